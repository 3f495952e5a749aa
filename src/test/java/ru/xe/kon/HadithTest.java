/*
 * Tests hadith browsing on the main screen and copying the shown hadith to the clipboard.
 * hadith(day) reads the expected text from the facade the main screen set up, so it works only
 * after open.
 */
package ru.xe.kon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.xe.kon.AdsTest.click;
import static ru.xe.kon.MainActivityTest.open;
import static ru.xe.kon.MainActivityTest.text;

@RunWith(RobolectricTestRunner.class)
public class HadithTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Beans.facade = null;
		MainActivity.connectioErrorString = "";
	}

	static String hadith(int day) {
		return Beans.facade.getDayInfo(day).getInfo();
	}

	@Test
	public void leftAndRightBrowseDaysOneToTodayAndCopyCopiesTheShownHadith() {
		MainActivity activity = open();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		assertEquals(hadith(today), text(activity, R.id.info));
		click(activity, R.id.leftHadithButton);
		// Left moves back one day but stops at day 1: on the 1st, max(1, 0) keeps day 1.
		assertEquals(hadith(Math.max(1, today - 1)), text(activity, R.id.info));
		// today further clicks are more than enough to reach day 1, so this also checks that extra
		// clicks stay there.
		for (int i = 0; i < today; i++) {
			click(activity, R.id.leftHadithButton);
		}
		assertEquals(hadith(1), text(activity, R.id.info));
		click(activity, R.id.rightHadithButton);
		// Right cannot pass today: on the 1st, min(2, 1) keeps day 1.
		assertEquals(hadith(Math.min(2, today)), text(activity, R.id.info));
		for (int i = 0; i < today; i++) {
			click(activity, R.id.rightHadithButton);
		}
		assertEquals(hadith(today), text(activity, R.id.info));

		// One step left, so the copied text is not simply today's hadith unless today is the 1st.
		click(activity, R.id.leftHadithButton);
		String shown = text(activity, R.id.info);
		click(activity, R.id.copyHadithButton);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.copyHadithText), shadowOf(dialog).getTitle().toString());
		// Confirming the dialog copies the text, and the looper is idled so posted work finishes
		// before the clipboard is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shown, clipboard.getText().toString());
	}
}
