package ru.xe.kon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.Calendar;
import java.util.Date;

/**
 * ВремяНаМолчание. Устанавливает режим "без звука" и ставит будильник на включение звука.
 * @see NoSoundBCSound
 */
public class NoSoundBC extends BroadcastReceiver {

	/**
	 * Параметр, кроторый берется из интента.
	 */
	public static final String NOSOUND_TIME_NAME = "ru.xe.kon.nosound.time"; 

	/*
	 * Принимает в себя время молчания и ставит его в будильник с типом включиния звука.
	 */
	@Override
	public void onReceive(Context context, Intent beforeIntent) {
		AudioManager audiomanage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NoSoundBCSound.class);
		//В зависимости от того, какой режим рингера был включен, запоминается режим для восстановления.
		if (audiomanage.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			intent.putExtra(NoSoundBCSound.BACK_SOUND_TYPE, 1);
		}
		if (audiomanage.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			intent.putExtra(NoSoundBCSound.BACK_SOUND_TYPE, 2);
		}
		if (intent != null) {
			// Already silent: a pending restore keeps the mode it saved.
			int flags = audiomanage.getRingerMode() == AudioManager.RINGER_MODE_SILENT ? 0 : PendingIntent.FLAG_UPDATE_CURRENT;
			audiomanage.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
			// Cancels any pending restore, so only one exists and the silent period restarts from
			// now.
			am.cancel(pendingIntent);
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			// Minutes of silence, 20 when the extra is absent.
			int mins = beforeIntent.getIntExtra(NOSOUND_TIME_NAME, 20);
			c.add(Calendar.MINUTE, mins);
			am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
		}
	};
}
