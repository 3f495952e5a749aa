package ru.xe.kon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.FileFactoryAndroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.xe.kon.MainActivityTest.open;
import static ru.xe.kon.MainActivityTest.text;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Beans.facade = null;
		MainActivity.connectioErrorString = "";
	}

	/** DATA_LOADED as stored in the app's files. */
	static String storedDataLoaded(MainActivity activity) {
		return new KonFacadeImplFile(FileFactoryAndroid.getInstance(activity)).getSysData()
				.get(SystemDataField.DATA_LOADED.name());
	}

	/** Asserts the no-connection dialog is showing and that its button opens the city settings. */
	static void assertNoConnectionDialog(MainActivity activity) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.noConnection2),
				((TextView) shadowOf(dialog).getView()).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(SettingsCityActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedMonthWithServerDownShowsTheMessageAndRetriesOnTheNextStart() throws Exception {
		open();
		// as at a month change: stored data that must be loaded again
		Map<String, String> sysData = Beans.facade.getSysData();
		sysData.put(SystemDataField.DATA_LOADED.name(), "false");
		Beans.facade.saveSysData(sysData);
		StubServer.stop();
		try {
			Beans.facade = null;
			MainActivity activity = open();
			assertTrue(text(activity, R.id.emagencyInfo).startsWith(activity.getString(R.string.noConnection)));
			assertEquals("false", storedDataLoaded(activity));
			assertNoConnectionDialog(activity);
		} finally {
			StubServer.start();
		}
		Beans.facade = null;
		MainActivity activity = open();
		assertEquals("true", storedDataLoaded(activity));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(text(activity, R.id.emagencyInfo).startsWith(activity.getString(R.string.noConnection)));
	}

	@Test
	public void firstStartWithServerDownShowsTheDialogAndRegistersOnTheNextStart() throws Exception {
		StubServer.stop();
		try {
			MainActivity activity = open();
			assertEquals("false", storedDataLoaded(activity));
			assertNoConnectionDialog(activity);
		} finally {
			StubServer.start();
		}
		Beans.facade = null;
		MainActivity activity = open();
		assertEquals("true", storedDataLoaded(activity));
		assertEquals(activity.getString(R.string.firstDialog),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}
