/*
 * Restores the ringer when the alarm set by NoSoundBC fires, but only if the phone is still
 * silent. If the user has already changed the mode, it is left as it is.
 */
package ru.xe.kon;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Сам включатель звука при необходимости. Получает сигнал от будильника NoSoundBC.
 */
public class NoSoundBCSound extends BroadcastReceiver {

	public static final String BACK_SOUND_TYPE = "ru.xe.kon.nosound.backSoundType";

	@Override
	public void onReceive(Context context, Intent beforeIntent) {
		AudioManager audiomanage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (audiomanage.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			// Mode 1 or a missing extra restores normal ringing; any other value, such as 2,
			// restores vibrate.
			int mode = beforeIntent.getIntExtra(BACK_SOUND_TYPE, 1);
			if (mode == 1)
				audiomanage.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			else
				audiomanage.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}
	}
}
