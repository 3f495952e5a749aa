/*
 * Tests the reminder alarms and the notifications their receivers post. Alarms are read from the
 * shadowed AlarmManager with alarmFor. next works out their expected times from today's stored
 * times, and assertAt compares them to the minute. fire stores settings in the files, clears
 * Beans.facade and calls a receiver directly, so each receiver reads its settings as stored.
 * Settings stay in the files from one fire call to the next.
 */
package ru.xe.kon;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.FileFactoryAndroid;
import ru.xe.kon.ui.reminderService.RemindersStarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.xe.kon.WidgetTest.alarmFor;
import static ru.xe.kon.WidgetTest.intentOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ForwardingAppWidgetManager.class)
public class RemindersTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Beans.facade = null;
		MainActivity.connectioErrorString = "";
		app = RuntimeEnvironment.getApplication();
	}

	private KonFacade stored() {
		return new KonFacadeImplFile(FileFactoryAndroid.getInstance(app));
	}

	/** The first of today's times (by index) less d minutes that is still ahead, else tomorrow's first time less d. */
	private Calendar next(int d, int... indexes) {
		Calendar now = Calendar.getInstance();
		DayInfo today = stored().getDayInfo(now.get(Calendar.DAY_OF_MONTH));
		for (int i : indexes) {
			Calendar time = at(now, today, i, d);
			// Example: now 14:00, indexes 0, 3, 4, 5, 6 at 4:00, 12:30, 15:40, 18:00, 19:30 and d
			// = 10; the candidates are 3:50, 12:20 and 15:30, and 15:30 is the first still ahead.
			if (time.after(now)) {
				return time;
			}
		}
		Calendar tomorrow = (Calendar) now.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// When tomorrow falls in another month, today's times are used, since the stored days
		// cover only the current month.
		DayInfo day = tomorrow.get(Calendar.MONTH) == now.get(Calendar.MONTH) ? stored().getDayInfo(tomorrow.get(Calendar.DAY_OF_MONTH)) : today;
		return at(tomorrow, day, 0, d);
	}

	private static Calendar at(Calendar date, DayInfo day, int i, int d) {
		Calendar time = (Calendar) date.clone();
		time.set(Calendar.HOUR_OF_DAY, day.getHours().get(i));
		time.set(Calendar.MINUTE, day.getMinutes().get(i));
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		// Calendar carries the subtraction across midnight: 0:05 less 10 minutes gives 23:55 of
		// the day before.
		time.add(Calendar.MINUTE, -d);
		return time;
	}

	private static void assertAt(Calendar expected, ShadowAlarmManager.ScheduledAlarm alarm) {
		// The trigger time is cut to whole minutes, so 14:29:59.400 becomes 14:29:00, matching the
		// zeroed seconds from at.
		assertEquals(expected.getTime().toString(), new Date(alarm.triggerAtTime / 60000 * 60000).toString());
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void appSchedulesRemindersAndAFiredOneNotifiesRefreshesTheWidgetAndSetsTheNext() throws Exception {
		Beans.facade = stored();
		// a city far enough south that its times never pass midnight
		Beans.facade.getSysData().put(SystemDataField.CITY.name(), "981");
		// With these settings the test expects the fajr alarm 5 minutes before slot 0, the namaz
		// alarm 10 minutes before, and the athan alarm at the times of slots 0, 3, 4, 5 and 6.
		Beans.facade.setRemindTime(3);
		Beans.facade.setRemindAthanTime(1);
		Beans.facade.setRemindFajr(2);
		MainActivityTest.open();
		// Opening the main screen must start ReminderService and set the fajr alarm.
		assertEquals(ReminderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertAt(next(5, 0), alarmFor(app, FajrReminder.class));

		// The service finishes asynchronously and stops itself, so the loop waits up to 100 × 50
		// ms, that is 5 seconds.
		ServiceController<ReminderService> service = Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		Calendar namaz = next(10, 0, 3, 4, 5, 6);
		assertAt(namaz, alarmFor(app, NamazReminder.class));
		assertAt(next(0, 0, 3, 4, 5, 6), alarmFor(app, AthanReminder.class));

		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int widget = shadowOf(widgets).createWidget(Widget.class, R.layout.widget);
		ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(app, NamazReminder.class);
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		new NamazReminder().onReceive(app, intentOf(alarm));
		Notification notification = notification(1);
		// namaz held the alarm time, so adding the 10 minutes back gives the prayer time the title
		// must name.
		namaz.add(Calendar.MINUTE, 10);
		assertEquals(MessageFormat.format(app.getString(R.string.namazAt),
				KonUtils.getTimeFormat(namaz.get(Calendar.HOUR_OF_DAY), namaz.get(Calendar.MINUTE))),
				notification.extras.getString(Notification.EXTRA_TITLE));
		// With the default settings there is no sound URI, and of the two default flags only
		// DEFAULT_SOUND is set.
		assertNull(notification.sound);
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		WidgetTest.assertShowsToday(shadowOf(widgets).getViewFor(widget));
		assertAt(next(10, 0, 3, 4, 5, 6), alarmFor(app, NamazReminder.class));
	}

	/** Stores the settings (field, value pairs), fires the receiver as its alarm would and returns its notification. */
	private Notification fire(BroadcastReceiver receiver, int id, Object... settings) {
		KonFacade facade = stored();
		for (int i = 0; i < settings.length; i += 2) {
			// Settings are passed as field and value pairs, and a null value is stored as null.
			facade.getSysData().put(((SystemDataField) settings[i]).name(), (String) settings[i + 1]);
		}
		facade.saveSysData();
		Beans.facade = null;
		// The receiver is fired with a bare intent for its own class.
		receiver.onReceive(app, new Intent(app, receiver.getClass()));
		return notification(id);
	}

	private static Uri raw(String name) {
		return Uri.parse("android.resource://ru.xe.kon/raw/" + name);
	}

	@Test
	public void firedRemindersPlayTheChosenSoundAndVibrateWhenChosen() {
		MainActivityTest.open();
		// Each call keeps the earlier settings from the files. The fourth call still has
		// REMIND_SOUND 5 from the third and only clears the file name, which leaves no sound URI
		// and the default sound.
		Notification n = fire(new NamazReminder(), 1, SystemDataField.REMIND_II, "3", SystemDataField.REMIND_SOUND, "1",
				SystemDataField.REMIND_VIBRO, "1");
		assertEquals(raw("bird"), n.sound);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		// With REMIND_II 0, the sound comes from REMIND_SOUND_FAJR, whose 3 gives athan_fajr2.
		n = fire(new NamazReminder(), 1, SystemDataField.REMIND_II, "0", SystemDataField.REMIND_SOUND_FAJR, "3");
		assertEquals(raw("athan_fajr2"), n.sound);
		n = fire(new NamazReminder(), 1, SystemDataField.REMIND_II, "3", SystemDataField.REMIND_SOUND, "5",
				SystemDataField.CUSTOM_ATHAN_FILENAME, "/sdcard/azan.mp3");
		assertEquals(Uri.parse("file:///sdcard/azan.mp3"), n.sound);
		n = fire(new NamazReminder(), 1, SystemDataField.REMIND_II, "3", SystemDataField.CUSTOM_ATHAN_FILENAME, null);
		assertNull(n.sound);
		assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);

		// Athan and fajr reminders post under ids 3 and 2, and use their own sound and vibrate
		// fields.
		n = fire(new AthanReminder(), 3, SystemDataField.REMIND_ATHAN_II, "4", SystemDataField.REMIND_ATHAN_SOUND, "4",
				SystemDataField.REMIND_ATHAN_VIBRO, "1");
		assertEquals(raw("athan3"), n.sound);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		n = fire(new FajrReminder(), 2, SystemDataField.REMIND_FAJR_SOUND, "4", SystemDataField.REMIND_FAJR_VIBRO, "1");
		assertEquals(app.getString(R.string.fajr), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(raw("athan_fajr3"), n.sound);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void withoutTodaysTimesTheStarterEndsWithNoAlarm() throws Exception {
		KonFacade facade = stored();
		facade.setRemindTime(3);
		facade.setRemindAthanTime(1);
		Beans.facade = null;
		// Only created, with no start command, so the starter is run by hand on its own thread.
		ReminderService service = Robolectric.buildService(ReminderService.class).create().get();
		// A throwable in the starter thread would not fail the test, so it is kept here and
		// asserted once the thread ends.
		Throwable[] failure = new Throwable[1];
		Thread starter = new Thread(() -> {
			try {
				new RemindersStarter(service).start();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		starter.start();
		// each interrupt ends one ten-second wait for the day's data
		while (starter.isAlive()) {
			starter.interrupt();
			Thread.sleep(1);
		}
		// The starter must return normally and leave neither a namaz nor an athan alarm.
		assertNull(failure[0]);
		assertNull(alarmFor(app, NamazReminder.class));
		assertNull(alarmFor(app, AthanReminder.class));
	}
}
