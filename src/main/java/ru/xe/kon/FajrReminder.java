/*
 * Posts the fajr notification when the broadcast arrives. It ensures the shared facade exists,
 * builds a notification that opens MainActivity, and applies the vibration and sound settings from
 * the facade. It then saves system data and clears Beans.facade. Any exception is swallowed, so a
 * failure ends the work silently.
 */
package ru.xe.kon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;

import java.text.MessageFormat;
import java.util.Map;

import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.FileFactoryAndroid;

public class FajrReminder extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(context));
		}
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon,
					context.getResources().getString(R.string.fajr),
					System.currentTimeMillis());

			Intent intentTL = new Intent(context, MainActivity.class);
			notification.extras.putString(Notification.EXTRA_TITLE,
					context.getResources().getString(R.string.fajr));
			notification.extras.putString(Notification.EXTRA_TEXT,
					context.getResources().getString(R.string.visitApp));
			notification.contentIntent = PendingIntent.getActivity(context, 0,
					intentTL,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Tapping dismisses the notification, and a repeat notify while it is still shown does
			// not alert again.
			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
			if (Beans.facade.isRemindFajrVibro()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// Plays on the alarm stream, so the alarm volume applies rather than the notification
			// volume.
			notification.audioStreamType = AudioManager.STREAM_ALARM;
			Uri uri = getSoundUri();
			// A null URI, from a missing or unrecognised setting, falls back to the default
			// notification sound.
			if (uri == null) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = uri;
			}
			nm.notify(2, notification);
			// Clearing the facade after saving makes the next receiver or activity reload it from
			// files.
			Beans.facade.saveSysData();
			Beans.facade = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Maps the stored setting to a sound: 0 gives the system default alarm tone, 1 to 4 pick
	 * bundled raw sounds named through RAW_SOUND_PATH, and anything else yields null.
	 */
	private Uri getSoundUri() {
		Uri uri = null;
		Map<String, String> sysData = Beans.facade.getSysData();
		String soundId = sysData.get(SystemDataField.REMIND_FAJR_SOUND.name());
		if (soundId != null) {
			if ("0".equals(soundId)) {
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			}
			if ("1".equals(soundId)) {
				uri = Uri.parse(MessageFormat.format(NamazReminder.RAW_SOUND_PATH, "bird"));
			}
			if ("2".equals(soundId)) {
				uri = Uri.parse(MessageFormat.format(NamazReminder.RAW_SOUND_PATH, "athan2"));
			}
			if ("3".equals(soundId)) {
				uri = Uri.parse(MessageFormat.format(NamazReminder.RAW_SOUND_PATH, "athan_fajr2"));
			}
			if ("4".equals(soundId)) {
				uri = Uri.parse(MessageFormat.format(NamazReminder.RAW_SOUND_PATH, "athan_fajr3"));
			}
		}
		return uri;
	}
}
