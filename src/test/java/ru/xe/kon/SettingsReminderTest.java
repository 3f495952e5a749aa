/*
 * Exercises the reminder settings screen and its two sound dialogs, reminder and athan: spinners,
 * checkboxes, the file chooser and sound previews. The activity saves on OK or back, and a fresh
 * file-backed facade reads the values back. Playback is seen through ShadowMediaPlayer: setUp
 * makes every source a one-second clip and records each created player in players. play() compares
 * the player count before and after a click to tell whether a preview started.
 */
package ru.xe.kon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.FileFactoryAndroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsReminderTest {

	/**
	 * Shadows of every MediaPlayer created in the test, in creation order, filled by the create
	 * listener registered in setUp.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Beans.facade = null;
		MainActivity.connectioErrorString = "";
		// MediaInfo(1000, 0) lets any source prepare and start, as a 1000 ms clip with no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/**
	 * Opens the dialog behind the button and returns the newest dialog Robolectric has recorded.
	 */
	static AlertDialog openDialog(SettingsReminderActivity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void select(AlertDialog dialog, int spinnerId, int position) {
		((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
	}

	/** Clicks play and returns the URI the preview player got, null when none was started. */
	Uri play(AlertDialog dialog, int buttonId) {
		int before = players.size();
		dialog.findViewById(buttonId).performClick();
		if (players.size() == before) {
			return null;
		}
		ShadowMediaPlayer player = players.get(players.size() - 1);
		// A player created by the click must already be playing.
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		return player.getSourceUri();
	}

	static File mp3() throws Exception {
		// An empty file in external storage is enough for the chooser to list it; the media info
		// provider answers for any source.
		File mp3 = new File(Environment.getExternalStorageDirectory(), "azan.mp3");
		mp3.getParentFile().mkdirs();
		new FileOutputStream(mp3).close();
		return mp3;
	}

	/** Picks the file in the reminder dialog's file chooser. */
	static void pick(AlertDialog reminder, File mp3) {
		reminder.findViewById(R.id.customFileNameButton).performClick();
		// The chooser is now the newest dialog, and its view is a ListView of names; the scan
		// expects the file's name to be listed.
		ListView files = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		int position = 0;
		while (!mp3.getName().equals(files.getAdapter().getItem(position))) {
			position++;
		}
		files.performItemClick(null, position, position);
	}

	static void ok(AlertDialog dialog) {
		// Presses the positive button and idles so the dialog's values reach the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void settingsAndBothSoundDialogsAreSavedOnOk() throws Exception {
		File mp3 = mp3();
		SettingsReminderActivity activity = Robolectric.buildActivity(SettingsReminderActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.remindTime)).setSelection(3);
		((Spinner) activity.findViewById(R.id.remindFajr)).setSelection(2);
		((Spinner) activity.findViewById(R.id.remindAthan)).setSelection(1);
		((Spinner) activity.findViewById(R.id.remindFajrSound)).setSelection(4);
		((CheckBox) activity.findViewById(R.id.remindFajrVibro)).setChecked(true);

		AlertDialog reminder = openDialog(activity, R.id.reminderWindow);
		// Sound 5 is the custom choice. Picking the file fills the path text, and the athan
		// preview plays that file, while Fajr choice 3 plays the athan_fajr2 raw resource.
		select(reminder, R.id.remindTimeSound, 5);
		((CheckBox) reminder.findViewById(R.id.remindTimeVibro)).setChecked(true);
		select(reminder, R.id.remindTimeFajrNamaz, 3);
		pick(reminder, mp3);
		assertEquals(mp3.getAbsolutePath(), ((TextView) reminder.findViewById(R.id.customFileNameText)).getText().toString());
		assertEquals(Uri.fromFile(mp3), play(reminder, R.id.playAthanButton));
		assertEquals(Uri.parse("android.resource://ru.xe.kon/raw/athan_fajr2"), play(reminder, R.id.playFajrAthanButton));
		// Stop must release the player last created, leaving it in END.
		reminder.findViewById(R.id.stopFajrAthanButton).performClick();
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		ok(reminder);

		// The athan dialog uses the same spinner ids for its own sound and Fajr choices.
		AlertDialog athan = openDialog(activity, R.id.reminderAthanWindow);
		select(athan, R.id.remindTimeSound, 2);
		select(athan, R.id.remindTimeFajrNamaz, 1);
		ok(athan);

		// OK saves everything and opens SettingsNewActivity. The checks tie each widget to its
		// getter: the reminder dialog's vibration box reads as 1, and the athan dialog's untouched
		// one as 0.
		activity.findViewById(R.id.okReminderButton).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(SettingsNewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		KonFacade saved = new KonFacadeImplFile(FileFactoryAndroid.getInstance(activity));
		assertEquals(3, saved.getRemindTime());
		assertEquals(2, saved.getRemindFajr());
		assertEquals(1, saved.getRemindAthan());
		assertEquals(4, saved.getRemindFajrSound());
		assertEquals(1, saved.getRemindFajrVibro());
		assertEquals(5, saved.getRemindSound());
		assertEquals(mp3.getAbsolutePath(), saved.getSysData().get(SystemDataField.CUSTOM_ATHAN_FILENAME.name()));
		assertEquals(1, saved.getRemindVibro());
		assertEquals(3, saved.getRemindSoundFajrNamaz());
		assertEquals(2, saved.getRemindAthanSound());
		assertEquals(1, saved.getRemindAthanSoundFajrNamaz());
		assertEquals(0, saved.getRemindAthanVibro());
	}

	@Test
	public void previewPlaysEachBuiltInSoundAndACustomChoiceWithoutFileFallsBackToStandard() {
		SettingsReminderActivity activity = Robolectric.buildActivity(SettingsReminderActivity.class).setup().get();
		AlertDialog dialog = openDialog(activity, R.id.reminderWindow);
		// Expected raw resource per position. Null at 0 (no sound) and at 5 (custom with no file)
		// means no player may start.
		String[] sounds = { null, "bird", "athan", "athan1", "athan3", null };
		String[] fajrSounds = { null, "bird", "athan2", "athan_fajr2", "athan_fajr3" };
		for (int i = 0; i < sounds.length; i++) {
			select(dialog, R.id.remindTimeSound, i);
			assertEquals(sounds[i] == null ? null : Uri.parse("android.resource://ru.xe.kon/raw/" + sounds[i]),
					play(dialog, R.id.playAthanButton));
		}
		for (int i = 0; i < fajrSounds.length; i++) {
			select(dialog, R.id.remindTimeFajrNamaz, i);
			assertEquals(fajrSounds[i] == null ? null : Uri.parse("android.resource://ru.xe.kon/raw/" + fajrSounds[i]),
					play(dialog, R.id.playFajrAthanButton));
		}
		ok(dialog);
		// The last sound tried was custom, 5, with no file chosen; after back it is stored as 0
		// and no file name is saved.
		activity.onBackPressed();
		shadowOf(getMainLooper()).idle();
		KonFacade saved = new KonFacadeImplFile(FileFactoryAndroid.getInstance(activity));
		assertEquals(0, saved.getRemindSound());
		assertNull(saved.getSysData().get(SystemDataField.CUSTOM_ATHAN_FILENAME.name()));
	}

	@Test
	public void aFileChosenOnlyInTheAthanDialogIsSavedWithIt() throws Exception {
		File mp3 = mp3();
		SettingsReminderActivity activity = Robolectric.buildActivity(SettingsReminderActivity.class).setup().get();
		AlertDialog athan = openDialog(activity, R.id.reminderAthanWindow);
		// A custom sound with a file picked only in the athan dialog must save athan sound 5 and
		// the file name together.
		select(athan, R.id.remindTimeSound, 5);
		pick(athan, mp3);
		ok(athan);
		activity.onBackPressed();
		shadowOf(getMainLooper()).idle();
		KonFacade saved = new KonFacadeImplFile(FileFactoryAndroid.getInstance(activity));
		assertEquals(5, saved.getRemindAthanSound());
		assertEquals(mp3.getAbsolutePath(), saved.getSysData().get(SystemDataField.CUSTOM_ATHAN_FILENAME.name()));
	}

	@Test
	public void aPreviewWhoseSoundCannotBeOpenedReleasesItsPlayer() {
		// A provider answering null makes every source fail to open; the single player created by
		// play must end released, in END.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
		SettingsReminderActivity activity = Robolectric.buildActivity(SettingsReminderActivity.class).setup().get();
		AlertDialog dialog = openDialog(activity, R.id.reminderWindow);
		select(dialog, R.id.remindTimeSound, 1);
		dialog.findViewById(R.id.playAthanButton).performClick();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
