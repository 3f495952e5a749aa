/*
 * Tests the GPS mode of the city settings from the screen through to the stored month and the main
 * screen. Every test starts the stub server and sets Beans.facade to a file-backed facade loaded
 * from it. chooseGps drives the settings screen and stored() reads back what reached the files.
 * Expected times come either from the PrayTime library or from compute, which calls the app's
 * calculator directly for the fixed coordinates. minutes turns a day's slots into minutes of the
 * day, so methods can be compared slot by slot.
 */
package ru.xe.kon;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.praytimes.PrayTime;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ru.xe.kon.core.KonComputingNamazFacadeImpl;
import ru.xe.kon.core.KonConnectException;
import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.StringConstants;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.core.praytime.PrayTimeAsrMethod;
import ru.xe.kon.core.praytime.PrayTimeMethod;
import ru.xe.kon.ui.FileFactoryAndroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsModeTest {

	// Dubai: low enough for every method's fajr and isha angle to be reached all year
	private static final double LAT = 25.2048, LON = 55.2708;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The field is static, so it is cleared before each test; the third test asserts on the
		// value chooseGps leaves in it.
		MainActivity.connectioErrorString = "";
		Beans.facade = stored();
		Beans.facade.initData();
	}

	/**
	 * A fresh facade over the application's files, used to read what the screens saved rather than
	 * what Beans.facade holds in memory.
	 */
	static KonFacade stored() {
		return new KonFacadeImplFile(FileFactoryAndroid.getInstance(RuntimeEnvironment.getApplication()));
	}

	/**
	 * The method, asr and zone are spinner positions; callers pass the enums' ids, and the first
	 * test checks that these ids equal the positions.
	 */
	static SettingsCityActivity chooseGps(int method, int asr, int zone) {
		SettingsCityActivity activity = Robolectric.buildActivity(SettingsCityActivity.class).setup().get();
		// The looper is idled after setup and again after OK, so queued main-looper work has run
		// before the clicks and before the caller reads the started activity or the stored data.
		shadowOf(getMainLooper()).idle();
		activity.findViewById(R.id.cityStyle_gps).performClick();
		((Spinner) activity.findViewById(R.id.prayTimeMethod)).setSelection(method);
		((Spinner) activity.findViewById(R.id.prayTimeAsrMethod)).setSelection(asr);
		((Spinner) activity.findViewById(R.id.prayTimeZone)).setSelection(zone);
		activity.findViewById(R.id.cityOkButton).performClick();
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	/** Minutes of the day of each slot (-1 stays -1). */
	static List<Integer> minutes(DayInfo day) {
		List<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < day.getHours().size(); i++) {
			int h = day.getHours().get(i);
			// For example, 5:07 gives 307, and a negative hour gives -1 whatever its minute slot
			// holds.
			result.add(h < 0 ? -1 : h * 60 + day.getMinutes().get(i));
		}
		return result;
	}

	/**
	 * Fills two empty days through the calculator for the fixed coordinates and zone 4; the
	 * calculator takes longitude before latitude. Callers read only index 1.
	 */
	static List<DayInfo> compute(PrayTimeMethod method, PrayTimeAsrMethod asr) {
		List<DayInfo> days = new ArrayList<DayInfo>(Arrays.asList(new DayInfo(), new DayInfo()));
		new KonComputingNamazFacadeImpl().settingPrayTimes(days, method, asr, LON, LAT, 4);
		return days;
	}

	@Test
	public void gpsModeComputesTheMonthForTheLocationMethodAsrAndZone() {
		// A last known GPS fix at the test coordinates, so GPS mode has a position to use.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Spinner position of the +4 zone, matching the 4 passed to PrayTime below.
		int zone = Arrays.asList(Beans.facade.getTimeZoneNames()).indexOf("GMT+4:00");
		SettingsCityActivity activity = chooseGps(PrayTimeMethod.MWL.getId(), PrayTimeAsrMethod.STANDART.getId(), zone);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		KonFacade stored = stored();
		// GPS mode stores the city as -1, the same marker the third test uses.
		assertEquals("-1", stored.getSysData().get(SystemDataField.CITY.name()));
		Calendar c = Calendar.getInstance();
		// The whole current month is computed, with one DayInfo per day.
		assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), stored.getDayInfos().size());
		PrayTime prayers = new PrayTime();
		prayers.setCalcMethod(PrayTimeMethod.MWL.getId());
		prayers.setAsrJuristic(PrayTimeAsrMethod.STANDART.getId());
		// The reference uses the midnight high-latitude adjustment, and the app must give the same
		// minutes.
		prayers.setAdjustHighLats(prayers.getMidNight());
		List<String> expected = prayers.getDatePrayerTimes(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), LAT, LON, 4);
		// The library's seven times lose the fifth (sunset in its order) and gain a -1:-1 slot at
		// index 2, which gives the app's seven-slot layout. %02d on -1 prints -1, so the empty
		// slot formats as -1:-1 and matches.
		expected.remove(4);
		expected.add(2, "-1:-1");
		DayInfo today = stored.getDayInfo(c.get(Calendar.DAY_OF_MONTH));
		List<String> actual = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			actual.add(String.format("%02d:%02d", today.getHours().get(i), today.getMinutes().get(i)));
		}
		assertEquals(expected.toString(), actual.toString());

		// Reopening the settings must restore GPS mode and the chosen method, with the method
		// spinner enabled.
		activity = Robolectric.buildActivity(SettingsCityActivity.class).setup().get();
		assertTrue(((RadioButton) activity.findViewById(R.id.cityStyle_gps)).isChecked());
		assertEquals(PrayTimeMethod.MWL.getId(), ((Spinner) activity.findViewById(R.id.prayTimeMethod)).getSelectedItemPosition());
		assertTrue(activity.findViewById(R.id.prayTimeMethod).isEnabled());

		// Cleared so the main screen has to build its own facade; its first time field must still
		// show today's slot 0 as stored.
		Beans.facade = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		assertEquals(KonUtils.getTimeFormat(today.getHours().get(0), today.getMinutes().get(0)),
				((TextView) main.findViewById(R.id.irtange)).getText().toString());
	}

	@Test
	public void methodAndAsrChangeTheTimesAndRdumMovesFajrAndIsha() {
		// Uses day index 1 for three combinations. ISNA and MWL must differ in slots 0 and 6,
		// Hanafi and standard asr must differ in slot 4, and slot 2 stays -1.
		List<Integer> isna = minutes(compute(PrayTimeMethod.ISNA, PrayTimeAsrMethod.HANAFI).get(1));
		List<Integer> mwl = minutes(compute(PrayTimeMethod.MWL, PrayTimeAsrMethod.HANAFI).get(1));
		List<Integer> standard = minutes(compute(PrayTimeMethod.ISNA, PrayTimeAsrMethod.STANDART).get(1));
		assertNotEquals(isna.get(0), mwl.get(0));
		assertNotEquals(isna.get(6), mwl.get(6));
		assertNotEquals(isna.get(4), standard.get(4));
		assertEquals(-1, (int) isna.get(2));

		// Each row holds a method, the minutes slot 0 is set before slot 1, and the minutes slot 6
		// is set after slot 5. Every other slot must equal the ISNA Hanafi times.
		Object[][] rdum = { { PrayTimeMethod.RDUM_130_130, 90, 90 }, { PrayTimeMethod.RDUM_140_130, 100, 90 },
				{ PrayTimeMethod.RDUM_130_140, 90, 100 }, { PrayTimeMethod.RDUM_140_140, 100, 100 } };
		for (Object[] row : rdum) {
			List<Integer> t = minutes(compute((PrayTimeMethod) row[0], PrayTimeAsrMethod.HANAFI).get(1));
			List<Integer> want = new ArrayList<Integer>(isna);
			// Adding 1440 before the modulo keeps a wrap non-negative: slot 1 at 0:40 (40) less 90
			// gives (40 - 90 + 1440) % 1440 = 1390, that is 23:10.
			want.set(0, (isna.get(1) - (Integer) row[1] + 1440) % 1440);
			want.set(6, (isna.get(5) + (Integer) row[2]) % 1440);
			assertEquals(row[0].toString(), want, t);
		}
	}

	@Test
	public void gpsModeWithoutStoredLocationIsRefusedAndKeepsTheCity() throws Exception {
		// The city is marked -1 and this test stores no fix, so loading must fail with the
		// no-coordinates message.
		Beans.facade.getSysData().put(SystemDataField.CITY.name(), "-1");
		try {
			Beans.facade.gettingDataFromServer(false);
			fail();
		} catch (KonConnectException e) {
			assertEquals(StringConstants.NO_GPS_COORDINATES, e.getMessage());
		}
		// A numeric city is saved so the end of the test can show that a refused GPS choice leaves
		// it in place.
		Beans.facade.getSysData().put(SystemDataField.CITY.name(), "820");
		Beans.facade.saveSysData();

		// No location is set up here, so choosing GPS must report noConnection through the static
		// field and keep 820 in the files.
		SettingsCityActivity activity = chooseGps(0, 0, 0);
		assertEquals(activity.getString(R.string.noConnection), MainActivity.connectioErrorString);
		assertEquals("820", stored().getSysData().get(SystemDataField.CITY.name()));
	}
}
