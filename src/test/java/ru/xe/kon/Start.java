/*
 * Launches MainActivity against the local server and prints the title of any dialog shown at
 * start, or "-" when there is none. If kon.city is set, it selects the matching city, presses OK
 * and builds MainActivity again so the screen shows the saved city. It then prints the text of
 * each listed view by resource name. Finally it draws the window's decor view into an ARGB bitmap
 * and writes it as a PNG.
 */
package ru.xe.kon;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launcher, not a test: runs the app as a user opens it, against the server stand-in, prints the
 * main screen and writes it to target/main-screen.png. With -Dkon.city=<name> it first chooses
 * that city in the city settings and presses OK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		StubServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("Dialog: " + (dialog == null ? "-" : shadowOf(dialog).getTitle()));
		String city = System.getProperty("kon.city");
		if (city != null) {
			SettingsCityActivity settings = Robolectric.buildActivity(SettingsCityActivity.class).setup().get();
			Spinner spinner = settings.findViewById(R.id.city);
			for (int i = 0; i < spinner.getCount(); i++) {
				// Every matching entry is selected in turn, so the last match wins.
				if (spinner.getItemAtPosition(i).toString().startsWith(city)) {
					spinner.setSelection(i);
				}
			}
			settings.findViewById(R.id.cityOkButton).performClick();
			shadowOf(getMainLooper()).idle();
			// The first MainActivity was built before the city was saved, so a new one is needed
			// to show it.
			main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
			shadowOf(getMainLooper()).idle();
		}
		int[] ids = { R.id.timeLabel, R.id.irtange, R.id.sunRice, R.id.oyla, R.id.ikende, R.id.ahsham, R.id.yastu,
				R.id.nextNamazTimeLeft, R.id.info, R.id.advertisingHead, R.id.advertising, R.id.emagencyInfo };
		for (int id : ids) {
			System.out.println(main.getResources().getResourceEntryName(id) + ": "
					+ ((TextView) main.findViewById(id)).getText());
		}
		View view = main.getWindow().getDecorView();
		// visible() attaches the window, which gives the decor view a size; the native graphics
		// mode makes drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
