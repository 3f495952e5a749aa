/*
 * Drives the city settings screen under Robolectric against the local HTTP server that StubServer
 * starts. Each test resets the shared facade and the static connection error, then builds the
 * activity. After every click or spinner change it idles the main looper, so queued results land
 * before any check. A fresh file-backed facade then reads back what was saved. The tests cover the
 * country filter with OK, which controls GPS and server mode enable, refilling the list after a
 * failed connection, and both update buttons.
 */
package ru.xe.kon;

import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.FileFactoryAndroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsCityTest {

	@Before
	public void setUp() throws Exception {
		// The server must be up before the activity loads its city list. A null Beans.facade lets
		// the screen create its own unless a test sets one first.
		StubServer.start();
		Beans.facade = null;
		// The static error string lives across tests in one JVM, so it is cleared here; the
		// refresh test later expects it back to empty.
		MainActivity.connectioErrorString = "";
	}

	/**
	 * setup() runs the whole lifecycle, and the idle applies results posted to the main looper,
	 * such as the loaded city list.
	 */
	static SettingsCityActivity open() {
		SettingsCityActivity activity = Robolectric.buildActivity(SettingsCityActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	/**
	 * Idles after the click so whatever it posted (saving, starting an activity, dialogs) has run
	 * before the next check.
	 */
	static void click(SettingsCityActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Idles so the work that follows a selection, such as refilling the city spinner for a new
	 * country, is done before reading the spinners.
	 */
	static void select(SettingsCityActivity activity, int id, int position) {
		((Spinner) activity.findViewById(id)).setSelection(position);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Turns every spinner entry into text, so a whole list can be compared as one bracketed,
	 * comma-separated string.
	 */
	static List<String> items(SettingsCityActivity activity, int id) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			result.add(String.valueOf(spinner.getItemAtPosition(i)));
		}
		return result;
	}

	/**
	 * Each call builds a new facade over the app's files, so its reads show what was written to
	 * storage, not the state held in Beans.facade.
	 */
	static KonFacade stored() {
		return new KonFacadeImplFile(FileFactoryAndroid.getInstance(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void countryFilterAndCityChoiceOkLoadsTheCityMonthAndOpensMain() throws Exception {
		// The initial data gives the default city's times; day 1 is kept to prove the times change
		// after switching city.
		Beans.facade = stored();
		Beans.facade.initData();
		DayInfo kazan = Beans.facade.getDayInfo(1);
		SettingsCityActivity activity = open();
		assertEquals("Казань", ((Spinner) activity.findViewById(R.id.city)).getSelectedItem());
		// the filter starts on the city's country
		assertEquals("Россия", ((Spinner) activity.findViewById(R.id.country)).getSelectedItem());
		// 13 is the full, unfiltered city list from the server.
		assertEquals(13, items(activity, R.id.city).size());

		// Country position 2 narrows the list to that country's city plus the currently selected
		// one, which is shown with its country in parentheses.
		select(activity, R.id.country, 2);
		assertEquals("[Казань (Россия), Алматы]", items(activity, R.id.city).toString());
		select(activity, R.id.city, 1);
		// back to all countries: the city just picked stays
		select(activity, R.id.country, 0);
		assertEquals("Алматы", ((Spinner) activity.findViewById(R.id.city)).getSelectedItem());
		// OK has to save the choice and start MainActivity.
		click(activity, R.id.cityOkButton);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Reading through a new facade checks that the city id, name and month were written: one
		// DayInfo for each day of the current month, and day 1 times unlike the earlier city's.
		KonFacade stored = stored();
		assertEquals("901", stored.getSysData().get(SystemDataField.CITY.name()));
		assertEquals("Алматы", stored.getCurrentCityName());
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), stored.getDayInfos().size());
		assertNotEquals(kazan.getHours() + "" + kazan.getMinutes(),
				stored.getDayInfo(1).getHours() + "" + stored.getDayInfo(1).getMinutes());
		// with no stored location the new city's coordinates become the location
		assertEquals(43.222, stored.getLocation().getLatitude(), 1e-6);

		// Reopening shows the stored location with at most two decimals under ###.##, e.g. 43.222
		// becomes 43.22 and 76.8512 becomes 76.85.
		activity = open();
		DecimalFormat frm = new DecimalFormat("###.##");
		assertEquals(MessageFormat.format(activity.getString(R.string.yourCoordinates), frm.format(43.222),
				frm.format(76.8512)) + activity.getString(R.string.yourCoordinates2),
				((TextView) activity.findViewById(R.id.yourCoordinatesMessage)).getText().toString());
	}

	@Test
	public void gpsModeEnablesMethodAsrAndTimeZoneInsteadOfTheCityList() {
		// With no location stored yet, the coordinates message contains the unknown text.
		SettingsCityActivity activity = open();
		assertTrue(((TextView) activity.findViewById(R.id.yourCoordinatesMessage)).getText().toString()
				.contains(activity.getString(R.string.unknown)));
		int[] gpsOnly = { R.id.prayTimeMethod, R.id.prayTimeAsrMethod, R.id.prayTimeZone };
		int[] serverOnly = { R.id.country, R.id.city, R.id.refreshButton };
		// GPS mode must enable only the method, Asr and time zone spinners and disable country,
		// city and refresh; server mode must do the reverse.
		for (int mode : new int[] { R.id.cityStyle_gps, R.id.cityStyle_server }) {
			click(activity, mode);
			for (int id : gpsOnly) {
				assertEquals(mode == R.id.cityStyle_gps, activity.findViewById(id).isEnabled());
			}
			for (int id : serverOnly) {
				assertEquals(mode == R.id.cityStyle_server, activity.findViewById(id).isEnabled());
			}
		}
	}

	@Test
	public void refreshLoadsTheCityListThatFailedWithoutConnection() throws Exception {
		// With the server down the first load fails, so the list holds only the default city and
		// the no-connection text is recorded.
		StubServer.stop();
		SettingsCityActivity activity;
		try {
			activity = open();
			assertEquals("[Казань]", items(activity, R.id.city).toString());
			assertEquals(activity.getString(R.string.noConnection), MainActivity.connectioErrorString);
		} finally {
			StubServer.start();
		}
		// Refresh, with the server back, must load all 13 cities, keep the selection and clear the
		// error string.
		click(activity, R.id.refreshButton);
		assertEquals(13, items(activity, R.id.city).size());
		assertEquals("Казань", ((Spinner) activity.findViewById(R.id.city)).getSelectedItem());
		assertEquals("", MainActivity.connectioErrorString);
	}

	@Test
	public void updateAndFullUpdateReloadTheMonthAndFullUpdateEndsInItsDialog() throws Exception {
		Beans.facade = stored();
		// Stores initial data for city id "820", so both update buttons have a city to reload.
		Beans.facade.initData("820");
		SettingsCityActivity activity = open();
		int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);

		// Saving an empty day list clears the stored month, so the size check after the click
		// proves the button reloaded it.
		Beans.facade.saveData(Beans.facade.getAdvertisings(), new ArrayList<DayInfo>(), "");
		click(activity, R.id.updateDataButton);
		assertEquals(days, stored().getDayInfos().size());

		Beans.facade.saveData(Beans.facade.getAdvertisings(), new ArrayList<DayInfo>(), "");
		// The full update must also refill the month, then show the clear-settings dialog while
		// the activity stays open.
		click(activity, R.id.updateDataFullButton);
		assertEquals(days, stored().getDayInfos().size());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.firstDialogClearSettings), shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}
}
