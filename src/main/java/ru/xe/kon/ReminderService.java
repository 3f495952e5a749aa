package ru.xe.kon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.xe.kon.ui.reminderService.RemindersStarter;

/**
 * Sets the reminder and athan alarms off the main thread, since the day's data may be awaited,
 * and then stops.
 */
public class ReminderService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			public void run() {
				new RemindersStarter(ReminderService.this).start();
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
