/*
 * Tests the main screen's first and second start, and a load that ends after the screen is gone.
 * open builds the screen and idles the main looper so loading and dialogs settle, and text reads a
 * TextView; other tests reuse both. Beans.facade is cleared before each test, and the assertions
 * read the facade the screen sets up.
 */
package ru.xe.kon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Beans.facade = null;
		MainActivity.connectioErrorString = "";
	}

	static MainActivity open() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartRegistersAndShowsTheMonthFromTheServer() {
		MainActivity activity = open();
		// On a first start the latest dialog is the first-start one, and registration has stored a
		// non-empty application id.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.firstDialog), shadowOf(dialog).getTitle().toString());
		assertTrue(Beans.facade.getSysData().get(SystemDataField.APPLICATION_ID.name()).length() > 0);

		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		DayInfo day = Beans.facade.getDayInfo(today);
		// The server month must fill every day of the current month.
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), Beans.facade.getDayInfos().size());
		// irtange shows slot 0 and yastu shows slot 6 of today's times, in KonUtils' format.
		assertEquals(KonUtils.getTimeFormat(day.getHours().get(0), day.getMinutes().get(0)), text(activity, R.id.irtange));
		assertEquals(KonUtils.getTimeFormat(day.getHours().get(6), day.getMinutes().get(6)), text(activity, R.id.yastu));
		assertTrue(text(activity, R.id.timeLabel).contains("Казань"));
		// (?s) lets . match across line breaks, so the text only has to contain an hh:mm
		// somewhere.
		assertTrue(text(activity, R.id.nextNamazTimeLeft).matches("(?s).*\\d\\d:\\d\\d.*"));
		assertEquals(day.getInfo(), text(activity, R.id.info));
		// The head and body shown together must equal one of the stored advertisements.
		String ad = text(activity, R.id.advertisingHead) + text(activity, R.id.advertising);
		assertTrue(Beans.facade.getAdvertisings().contains(ad));
		assertFalse(text(activity, R.id.emagencyInfo).isEmpty());

		// Confirming the first-start dialog opens the general settings.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(SettingsNewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondStartReadsTheStoredMonthWithoutTheFirstDialog() throws Exception {
		open();
		String appId = Beans.facade.getSysData().get(SystemDataField.APPLICATION_ID.name());
		// With the server down, the second start must use stored data: no dialog stays showing,
		// the application id is kept, and the time field is filled.
		StubServer.stop();
		try {
			Beans.facade = null;
			MainActivity activity = open();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(appId, Beans.facade.getSysData().get(SystemDataField.APPLICATION_ID.name()));
			assertTrue(text(activity, R.id.irtange).matches("\\d\\d:\\d\\d"));
		} finally {
			// The server is restarted in finally, so a failed assertion does not leave later tests
			// without it.
			StubServer.start();
		}
	}

	@Test
	public void aLoadEndingAfterTheScreenIsClosedLeavesItAlone() {
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTask work is queued in the list instead of being run, so the load can be finished
		// after the screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The dialog shown while loading. After the queued loads run against the destroyed screen,
		// no newer dialog may appear.
		Dialog waiting = ShadowDialog.getLatestDialog();
		controller.pause().stop().destroy();
		loads.forEach(Runnable::run);
		shadowOf(getMainLooper()).idle();
		assertSame(waiting, ShadowDialog.getLatestDialog());
	}
}
