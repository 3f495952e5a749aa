/*
 * Posts a prayer-time notification and then schedules itself again through AlarmManager for the
 * next time. Each run loads today's times from Beans.facade and appends one more entry, the first
 * time of the next day. It announces the time at the index saved by the previous run. It then has
 * getRemindTime pick the next index and alarm time, and stores that index back through the facade.
 * The static field ii carries the index from getRemindTime to the save step, so those two calls
 * must stay in that order. Sound keys, advance time and notification id come from protected
 * methods that a subclass may override.
 */
package ru.xe.kon;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.FileFactoryAndroid;

public class NamazReminder extends BroadcastReceiver {

	public static final String SOUND_PATH = "android.resource://ru.xe.kon/{0}";
	public static final String RAW_SOUND_PATH = "android.resource://ru.xe.kon/raw/{0}";

	/**
	 * Время за которое напоминать.
	 */
	protected int d = 0;

	/**
	 * Advance time in minutes, converted from the stored setting index by getTime; for example,
	 * setting 4 gives 15 minutes.
	 */
	protected int getD() {
		return getTime(Beans.facade.getRemindTime());
	}

	protected SystemDataField getSoundId() {
		return SystemDataField.REMIND_SOUND;
	}

	protected SystemDataField getSoundFajrId() {
		return SystemDataField.REMIND_SOUND_FAJR;
	}

	/**
	 * Номер того последнего времени напоминания.
	 */
	protected static int ii = 0;

	/**
	 * Index into hours/minutes of the time the pending alarm was set for, kept in the facade so it
	 * lasts between broadcasts.
	 */
	protected int getII() {
		return Beans.facade.getRemindII();
	}

	protected void setII(int ii) {
		Beans.facade.setRemindII(ii);
	}

	/**
	 * Used both as the notification id and as the log tag, so each new notification replaces the
	 * previous one with the same id.
	 */
	protected int getNotificationId() {
		return 1;
	}

	public NamazReminder() {
		super();
	}

	protected List<Integer> hours;
	protected List<Integer> minutes;
	protected Date namazTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(context));
		}
		MainActivity.addLog("Run " + getNotificationId());
		try {
			// The saved ii is the index of the time that is due now; iiOld keeps it because
			// getRemindTimeAndSave2 overwrites ii.
			ii = getII();
			int iiOld = ii;

			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			DayInfo dayInfo = Beans.facade.getDayInfo(c.get(Calendar.DAY_OF_MONTH));
			hours = new ArrayList<Integer>();
			hours.addAll(dayInfo.getHours());
			minutes = new ArrayList<Integer>();
			minutes.addAll(dayInfo.getMinutes());
			int month = c.get(Calendar.MONTH);
			// The extra entry gives a slot after the day's last time; when tomorrow falls in
			// another month, today's first time is reused, since getDayInfo takes only the day
			// number.
			c.add(Calendar.DAY_OF_MONTH, 1);
			if (c.get(Calendar.MONTH) == month) {
				DayInfo nextDayInfo = Beans.facade.getDayInfo(c.get(Calendar.DAY_OF_MONTH));
				hours.add(nextDayInfo.getHours().get(0));
				minutes.add(nextDayInfo.getMinutes().get(0));
			} else {
				hours.add(dayInfo.getHours().get(0));
				minutes.add(dayInfo.getMinutes().get(0));
			}

			String message = MessageFormat.format(context.getResources().getString(R.string.namazAt), KonUtils.getTimeFormat(hours.get(ii), minutes.get(ii)));
			// если необходимо напоминать за время d перед намазом,
			// то время будильника смещается на n минут
			Date nextTime = getRemindTimeAndSave2(context, hours, minutes, getD());
			String subMessage = context.getResources().getString(R.string.visitApp);

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
			notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
			// нажатие на иконку откроет активити
			Intent intentTL = new Intent(context, MainActivity.class);
			notification.contentIntent = PendingIntent.getActivity(context, 0, intentTL, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.extras.putString(Notification.EXTRA_TITLE, message);
			notification.extras.putString(Notification.EXTRA_TEXT, subMessage);
			// FLAG_ONLY_ALERT_ONCE - звук и вибрация только один раз.
			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
			// Если нужна вибрация.
			if (isVibroNeeded(context)) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// Надо ли выставить звук звонка?
			Uri uri = getSoundUri(iiOld < 2 || iiOld == hours.size() - 1);
			// A null Uri means no specific sound is set, so the system default sound plays.
			if (uri == null) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = uri;
			}
			notification.defaults |= 8;
			nm.notify(getNotificationId(), notification);
			updateWidget(context, intent);

			// Установка следующего напоминания.
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// тут вызывется этот же обработчик, можно было бы и другой указать.
			Intent nextIntent = new Intent(context, this.getClass());
			// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so
			// setting the alarm replaces any earlier one for this class.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			namazTime = nextTime;
			MainActivity.addLog("Next " + getNotificationId() + " : " + nextTime);
			am.set(AlarmManager.RTC_WAKEUP, nextTime.getTime(), pendingIntent);
			// The saved index is written out, and the facade is cleared so the next broadcast
			// loads it fresh.
			Beans.facade.saveSysData();
			Beans.facade = null;
		} catch (Exception ex) {
			// Exceptions are only logged; in that case this run sets no next alarm.
			MainActivity.addLog("Exception " + getNotificationId() + " : " + ex.getMessage());
		}
	}

	/**
	 * Maps the stored setting to a Uri: 1 maps to bird, and 2 to 4 map to athan resources that
	 * differ for fajr. 5 maps to the custom file path, while 0, null or any other value gives
	 * null.
	 */
	private Uri getSoundUri(boolean isFajr) {
		Uri result = null;

		Map<String, String> sysData = Beans.facade.getSysData();
		MainActivity.addLog("key:" + getSoundId().name());
		String soundId;
		if (isFajr) {
			soundId = sysData.get(getSoundFajrId().name());
		} else {
			soundId = sysData.get(getSoundId().name());
		}
		String customAthanFileName = null;
		Beans.facade.log("222NamazReminder soundId = " + soundId);
		// Setting 5 selects a user file; with no stored file name it falls back to 0, the default
		// sound.
		if ("5".equals(soundId)) {
			// произвольный азан
			customAthanFileName = sysData.get(SystemDataField.CUSTOM_ATHAN_FILENAME.name());
			Beans.facade.log("222NamazReminder customAthanFileName = " + customAthanFileName);
			if (customAthanFileName != null) {
				Beans.facade.log("222NamazReminder Uri.parse(customAthanFileName) = " + Uri.parse(customAthanFileName));
			}
			if (customAthanFileName == null) {
				soundId = "0";
			}
		}

		MainActivity.addLog("soundId:" + soundId + ";" + (soundId != null && !"0".equals(soundId)));
		// When no fajr setting exists, fajr follows the main setting: main 1 stays 1, any other
		// nonzero value becomes 3, and 0 or null keeps the default.
		if (isFajr && soundId == null) {
			String soundMainId = sysData.get(getSoundId().name());
			if (soundMainId != null && !"0".equals(soundMainId) && !"1".equals(soundMainId))
				soundId = "3";
			if ("1".equals(soundMainId))
				soundId = "1";
		}

		if (soundId != null && !"0".equals(soundId)) {
			MainActivity.addLog("1:" + "1".equals(soundId) + ";2:" + "2".equals(soundId));
			if ("1".equals(soundId)) {
				result = Uri.parse(MessageFormat.format(RAW_SOUND_PATH, "bird"));
			}
			if ("2".equals(soundId)) {
				result = Uri.parse(MessageFormat.format(RAW_SOUND_PATH, (isFajr ? "athan2" : "athan")));
			}
			if ("3".equals(soundId)) {
				result = Uri.parse(MessageFormat.format(RAW_SOUND_PATH, (isFajr ? "athan_fajr2" : "athan1")));
			}
			if ("4".equals(soundId)) {
				result = Uri.parse(MessageFormat.format(RAW_SOUND_PATH, (isFajr ? "athan_fajr3" : "athan3")));
			}
			if ("5".equals(soundId)) {
				result = Uri.parse("file://" + customAthanFileName);
			}
		}
		MainActivity.addLog("result:" + result);
		return result;
	}

	/**
	 * Same as getRemindTimeAndSave, but it stores the index through the overridable setII.
	 */
	public Date getRemindTimeAndSave2(Context context, List<Integer> hours, List<Integer> minutes, int d) {
		Date result = getRemindTime(context, hours, minutes, d);
		setII(ii);
		return result;
	}

	/**
	 * Считает ближайшее время будильника и номер этого времени будильника в
	 * ii<br>
	 * d время на которое заранее поднимает
	 */
	public static Date getRemindTimeAndSave(Context context, List<Integer> hours, List<Integer> minutes, int d) {
		Date result = getRemindTime(context, hours, minutes, d);
		Beans.facade.setRemindII(ii);
		return result;
	}

	protected static Date getRemindTime(Context context, List<Integer> hours, List<Integer> minutes, int d) {
		return getRemindTime(context, hours, minutes, d, false);
	}

	/**
	 * @param useSunrice
	 *            - учитывать восход
	 */
	protected static Date getRemindTime(Context context, List<Integer> hours, List<Integer> minutes, int d, boolean useSunrice) {
		Calendar c = new GregorianCalendar();
		Date currentTime = new Date();
		int im = 7;
		// на существующее время
		int h = -1;
		int m = -1;
		// если заранее предупреждение после полуночи должно быть
		int dday = 0;
		// Walks indices 0 to 7 and takes the first reminder time (the prayer time minus d) still
		// ahead of now; if none is ahead, im stays 7.
		for (int i = 0; i < 8; i++) {
			// восход пропускается, если не учитывается; время 2 пропускается всегда
			if ((!useSunrice && i == 1) || i == 2)
				continue;
			int h1 = h;
			int m1 = m;
			h = hours.get(i);
			m = minutes.get(i);
			// если время придыдущего дня больше следующего,
			// то следующее время может быть после полуночи?
			if (h1 > h || (h1 == h && m1 > m)) {
				dday++;
			}
			c.setTime(new Date());
			if (dday != 0)
				c.add(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, h);
			c.set(Calendar.MINUTE, m);
			// With d=15, a time of 13:00 gives 12:45:01; with d=-1, it gives 13:01:01.
			c.set(Calendar.SECOND, 1);
			c.add(Calendar.MINUTE, -d);
			// в этом последнем случае время напоминания
			// может быть раньше и после полуночи
			// и времени намаза на самом деле,
			// но нас это не интересует, мы ставим будильник на это время.
			if (currentTime.before(c.getTime())) {
				im = i;
				break;
			}
		}
		// The chosen time is rebuilt the same way, using dday as the loop left it at the chosen
		// index, or at 7.
		h = hours.get(im);
		m = minutes.get(im);
		c.setTime(new Date());
		if (dday != 0)
			c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 1);
		c.add(Calendar.MINUTE, -d);

		// Makes sure a facade exists for callers that save ii right after this returns.
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(context));
		}
		ii = im;
		return c.getTime();
	}

	/**
	 * Setting index 3 gives 10 minutes and index 1 gives 0; index 0, negatives or values above 11
	 * give -1.
	 */
	public static int getTime(int timeId) {
		Integer[] timeValues = new Integer[] { -1, 0, 5, 10, 15, 20, 30, 40, 50, 60, 90, 120 };
		if (timeId > 0 && timeId < timeValues.length) {
			return timeValues[timeId];
		} else {
			return -1;
		}
	}

	// Обновление виджета: WidgetUpdater fills the whole widget, with the date line and the no-sound
	// button.
	public void updateWidget(Context context, Intent intent) {
		// Calls the widget receiver directly on a new instance, so the widget refreshes inside
		// this broadcast.
		new WidgetUpdater().onReceive(context, new Intent(context, WidgetUpdater.class));
	}

	protected boolean isVibroNeeded(Context context) {
		if (Beans.facade == null) {
			Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(context));
		}
		return Beans.facade.isRemindVibro();
	}
}
