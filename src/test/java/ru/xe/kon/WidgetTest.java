/*
 * Checks the home-screen widget: what it shows, its buttons, the hourly updater alarm and the
 * no-sound receivers that silence the ringer and restore it later. Each test registers a Widget
 * with the shadow AppWidgetManager and lets MainActivity or WidgetUpdater fill it, then reads the
 * view back. Alarms are found by the receiver class in their saved intent and fired by calling
 * that receiver's onReceive directly. The shadow installed through @Config lets provider-wide
 * updates reach the created widget.
 */
package ru.xe.kon;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.MessageFormat;
import java.util.Calendar;

import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.ui.FileFactoryAndroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ForwardingAppWidgetManager.class)
public class WidgetTest {

	/** The stock shadow drops updateAppWidget(ComponentName, RemoteViews); this one hands it to the widgets bound to the provider. */
	@Implements(AppWidgetManager.class)
	public static class ForwardingAppWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Looks up the ids bound to the provider and passes them to the per-id update, which
			// applies the views to each widget.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Beans.facade = null;
		MainActivity.connectioErrorString = "";
		// The application context is shared by the widget manager, the alarms and the audio
		// service in every test.
		app = RuntimeEnvironment.getApplication();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The widget shows today's date, times, hadith and an ad. */
	static void assertShowsToday(View widget) {
		// Expected date label: day and month padded to two digits, month from Calendar's
		// zero-based value plus one, e.g. day 5 and Calendar month 2 give "05" and "03".
		Calendar c = Calendar.getInstance();
		assertEquals(MessageFormat.format(widget.getContext().getString(R.string.timeTableForTwoline),
				String.format("%02d", c.get(Calendar.DAY_OF_MONTH)), String.format("%02d", c.get(Calendar.MONTH) + 1),
				String.valueOf(c.get(Calendar.YEAR))), text(widget, R.id.dateLabel));
		KonFacade facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(widget.getContext()));
		DayInfo day = facade.getDayInfo(c.get(Calendar.DAY_OF_MONTH));
		// Widget ids by DayInfo time index; the 0 entry means index 2 is not checked.
		int[] ids = { R.id.time0, R.id.time1, 0, R.id.time3, R.id.time4, R.id.time5, R.id.time6 };
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != 0) {
				assertEquals(KonUtils.getTimeFormat(day.getHours().get(i), day.getMinutes().get(i)), text(widget, ids[i]));
			}
		}
		assertEquals(day.getInfo(), text(widget, R.id.widgetinfo));
		// Only membership is checked, so the shown ad may be any stored one.
		assertTrue(facade.getAdvertisings().contains(text(widget, R.id.widgetadv)));
	}

	/**
	 * Returns the first scheduled alarm whose pending intent targets the given receiver class, or
	 * null when none does.
	 */
	static ShadowAlarmManager.ScheduledAlarm alarmFor(Context context, Class<?> receiver) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	static Intent intentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void mainScreenFillsTheWidgetWhoseButtonsOpenTheAppAndSilenceTheRinger() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
		Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(app));
		// No-sound choice 2 means a 15-minute silence, checked below through the restore alarm's
		// time.
		Beans.facade.setNoSoundTime(2);
		MainActivityTest.open();
		View widget = shadowOf(manager).getViewFor(id);
		assertShowsToday(widget);

		widget.findViewById(R.id.knButton).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(new ComponentName("ru.xe.kon", "ru.xe.kon.MainActivity"),
				shadowOf(app).getNextStartedActivity().getComponent());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting from normal makes both the switch to silent and the restore visible.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		long now = System.currentTimeMillis();
		widget.findViewById(R.id.nosoundButton).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		ShadowAlarmManager.ScheduledAlarm restore = alarmFor(app, NoSoundBCSound.class);
		// The restore alarm must fall 15 minutes after the click, allowing 5 seconds of slack.
		assertEquals(15 * 60, (restore.triggerAtTime - now) / 1000, 5);
		// Firing the restore receiver by hand must bring back the mode saved before silencing.
		new NoSoundBCSound().onReceive(app, intentOf(restore));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void hourlyUpdaterRefillsTheWidgetAndSetsItsNextAlarm() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
		MainActivityTest.open();
		// a full update replaces the widget's views, as on a device
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
		// Replays the updater alarm by calling its receiver, which must refill the widget and
		// schedule the next run.
		ShadowAlarmManager.ScheduledAlarm first = alarmFor(app, WidgetUpdater.class);
		long now = System.currentTimeMillis();
		new WidgetUpdater().onReceive(app, intentOf(first));
		View widget = shadowOf(manager).getViewFor(id);
		assertShowsToday(widget);
		// The next run comes one hour later, within 5 seconds.
		assertEquals(3600, (alarmFor(app, WidgetUpdater.class).triggerAtTime - now) / 1000, 5);

		// The button must still work on the view recreated by the full update.
		widget.findViewById(R.id.nosoundButton).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
	}

	@Test
	public void noSoundRestoresVibrateAndKeepsAModeTheUserChangedMeanwhile() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		long now = System.currentTimeMillis();
		new NoSoundBC().onReceive(app, new Intent(app, NoSoundBC.class));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		ShadowAlarmManager.ScheduledAlarm restore = alarmFor(app, NoSoundBCSound.class);
		// With no facade set in this test, the restore alarm comes 20 minutes later.
		assertEquals(20 * 60, (restore.triggerAtTime - now) / 1000, 5);
		new NoSoundBCSound().onReceive(app, intentOf(restore));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		// Second round: the user switches to normal while silenced, and the restore must leave
		// that mode as it is.
		new NoSoundBC().onReceive(app, new Intent(app, NoSoundBC.class));
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		new NoSoundBCSound().onReceive(app, intentOf(alarmFor(app, NoSoundBCSound.class)));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}
}
