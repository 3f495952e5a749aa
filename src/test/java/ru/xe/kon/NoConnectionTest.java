/*
 * Tests the main screen when the server is stopped or answers with an error page: the
 * no-connection text in the message block, the dialog that leads to the city settings, and a retry
 * on the next start. Three of the tests first open the screen with the server up so data is
 * stored. They then mark it not loaded with notLoaded and stop the server, restarting it in
 * finally.
 */
package ru.xe.kon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URL;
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
		// Reads through a new facade, so the value is what reached the files and not what the
		// screen holds.
		return new KonFacadeImplFile(FileFactoryAndroid.getInstance(activity)).getSysData()
				.get(SystemDataField.DATA_LOADED.name());
	}

	/** Asserts the no-connection dialog is showing and that its button opens the city settings. */
	static void assertNoConnectionDialog(MainActivity activity) {
		// The dialog's message is its content view, read as a TextView.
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
		notLoaded();
		StubServer.stop();
		try {
			Beans.facade = null;
			MainActivity activity = open();
			assertTrue(text(activity, R.id.emagencyInfo).startsWith(activity.getString(R.string.noConnection)));
			// The failed load leaves DATA_LOADED false, and the next start relies on that to try
			// the server again.
			assertEquals("false", storedDataLoaded(activity));
			assertNoConnectionDialog(activity);
		} finally {
			StubServer.start();
		}
		Beans.facade = null;
		MainActivity activity = open();
		// With the server back, the next start loads, marks the data loaded, and shows neither the
		// dialog nor the message.
		assertEquals("true", storedDataLoaded(activity));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(text(activity, R.id.emagencyInfo).startsWith(activity.getString(R.string.noConnection)));
	}

	@Test
	public void firstStartWithServerDownShowsTheDialogAndRegistersOnTheNextStart() throws Exception {
		StubServer.stop();
		try {
			MainActivity activity = open();
			// A first start with no server stores false. The next start then registers and shows
			// the first-start dialog.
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

	/** Stores the month as not loaded for this month, so the next load asks the server. */
	static void notLoaded() {
		Map<String, String> sysData = Beans.facade.getSysData();
		// Only DATA_LOADED changes; the rest of the system data is written back as read.
		sysData.put(SystemDataField.DATA_LOADED.name(), "false");
		Beans.facade.saveSysData(sysData);
	}

	@Test
	public void aMessageAfterALoadWithoutOneIsShown() throws Exception {
		open();
		// Stores the same advertisements and days with an empty text, after which the next start
		// must show the block collapsed to height 0.
		Beans.facade.saveData(Beans.facade.getAdvertisings(), Beans.facade.getDayInfos(), "");
		Beans.facade = null;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		MainActivity activity = controller.get();
		View block = activity.findViewById(R.id.emagencyInfoLayout);
		assertEquals(0, block.getLayoutParams().height);
		notLoaded();
		StubServer.stop();
		try {
			// The resume must load again. With the data not loaded and the server down, the
			// no-connection text fills the block, the label is set, and the block grows to
			// WRAP_CONTENT.
			controller.pause().resume();
			shadowOf(getMainLooper()).idle();
		} finally {
			StubServer.start();
		}
		assertTrue(text(activity, R.id.emagencyInfo).startsWith(activity.getString(R.string.noConnection)));
		assertEquals(activity.getString(R.string.emagencyInfoLabel), text(activity, R.id.emagencyInfoLabel));
		assertEquals(LayoutParams.WRAP_CONTENT, block.getLayoutParams().height);
	}

	@Test
	public void anErrorPageInPlaceOfTheDataShowsTheNoConnectionMessage() throws Exception {
		open();
		notLoaded();
		StubServer.stop();
		// A plain HTTP server on the port of the configured server URL. It answers every path with
		// status 200 and a body that starts with 0 and carries an error text, and the screen must
		// treat this like no connection.
		HttpServer page = HttpServer.create(
				new InetSocketAddress("127.0.0.1", new URL(System.getProperty("kon.server.url")).getPort()), 0);
		page.createContext("/", exchange -> {
			byte[] body = "0\n<b>Fatal error</b>: database is down\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		try {
			Beans.facade = null;
			MainActivity activity = open();
			assertTrue(text(activity, R.id.emagencyInfo).startsWith(activity.getString(R.string.noConnection)));
			assertNoConnectionDialog(activity);
		} finally {
			// The error server stops before the stub server starts again, since both use the same
			// port.
			page.stop(0);
			StubServer.start();
		}
	}
}
