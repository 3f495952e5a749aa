/*
 * Runs on each broadcast it receives: it gets the shared facade, looks up the DayInfo for today's
 * day of month, fills one RemoteViews built from R.layout.widget and passes it to AppWidgetManager
 * for the Widget component. The incoming intent is then wrapped in a PendingIntent and set as a
 * wake-up alarm, so the receiver triggers itself again. The facade lives in Beans.facade and is
 * created on first use.
 */
package ru.xe.kon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.ui.FileFactoryAndroid;

/**
 * Redraws every Widget instance with the date, today's day info, a random advertising line and
 * the no-sound button, then reschedules itself one hour later.
 */
public class WidgetUpdater extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KonFacade facade = getFacade(context);

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        ComponentName watchWidget = new ComponentName(context, Widget.class);

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        int day = c.get(Calendar.DATE);

        // The day of month (1 to 31) is passed straight to the facade, which decides which DayInfo
        // entry it maps to.
        DayInfo dayInfo = facade.getDayInfo(day);

        updateViews.setTextViewText(R.id.widgetinfo, dayInfo.getInfo());
        updateViews.setTextViewText(R.id.widgetadv, getAdv(facade));

        // Slots 0, 1, 3, 4, 5 and 6 are shown; slot 2 is the -1 placeholder that
        // KonComputingNamazFacadeImpl.updateDayInfo inserts after sunrise. Both lists must hold at
        // least seven entries, or get throws IndexOutOfBoundsException.
        updateViews.setTextViewText(R.id.time0, KonUtils.getTimeFormat(dayInfo.getHours().get(0), dayInfo.getMinutes().get(0)));
        updateViews.setTextViewText(R.id.time1, KonUtils.getTimeFormat(dayInfo.getHours().get(1), dayInfo.getMinutes().get(1)));
        updateViews.setTextViewText(R.id.time3, KonUtils.getTimeFormat(dayInfo.getHours().get(3), dayInfo.getMinutes().get(3)));
        updateViews.setTextViewText(R.id.time4, KonUtils.getTimeFormat(dayInfo.getHours().get(4), dayInfo.getMinutes().get(4)));
        updateViews.setTextViewText(R.id.time5, KonUtils.getTimeFormat(dayInfo.getHours().get(5), dayInfo.getMinutes().get(5)));
        updateViews.setTextViewText(R.id.time6, KonUtils.getTimeFormat(dayInfo.getHours().get(6), dayInfo.getMinutes().get(6)));

        updateViews.setOnClickPendingIntent(R.id.knButton, getMainIntent(context));
        // A full update replaces the views MainActivity.updateWidget set, so the date line and the
        // no-sound button are set here too.
        int month = c.get(Calendar.MONTH) + 1;
        // Day and month are zero-padded, so day 5 and month 3 become "05" and "03". The year is
        // passed as a plain string so MessageFormat does not format it as a number with digit
        // grouping.
        updateViews.setTextViewText(R.id.dateLabel, MessageFormat.format(context.getString(R.string.timeTableForTwoline),
                KonUtils.getTwoDigitFormat(day), KonUtils.getTwoDigitFormat(month), String.valueOf(c.get(Calendar.YEAR))));
        Intent noSound = new Intent(context, NoSoundBC.class);
        // FLAG_UPDATE_CURRENT on request code 0 makes an existing matching PendingIntent take this
        // current extra value.
        noSound.putExtra(NoSoundBC.NOSOUND_TIME_NAME, facade.getNoSoundTimeMinutes());
        updateViews.setOnClickPendingIntent(R.id.nosoundButton,
                PendingIntent.getBroadcast(context, 0, noSound, PendingIntent.FLAG_UPDATE_CURRENT));

        AppWidgetManager.getInstance(context).updateAppWidget(watchWidget, updateViews);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wrapping the received intent means the alarm redelivers the same broadcast here. Because
        // the PendingIntent matches, each set call replaces the earlier alarm instead of adding
        // another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // schedule the next widget update in one hour
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // Calendar carries the overflow, so 23:30 becomes 00:30 on the next day, across month and
        // year ends too.
        calendar.add(Calendar.HOUR_OF_DAY, +1);

        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }


    /**
     * Draws an index in [0, size), adds one and wraps the last index to 0. With three lines, draws
     * 0, 1 and 2 give 1, 2 and 0, so each line is still equally likely. An empty list makes
     * nextInt throw IllegalArgumentException.
     */
    private String getAdv(KonFacade facade) {
        List<String> advs = facade.getAdvertisings();
        Random rnd = new Random();
        int currIndex = rnd.nextInt(advs.size());
        currIndex++;

        if(advs.size()<=currIndex) {
            currIndex = 0;
        }

        return advs.get(currIndex);
    }

    /**
     * Creates the facade once and stores it in Beans.facade. Later calls return that same
     * instance.
     */
    private KonFacade getFacade(Context context) {
        if (Beans.facade == null) {
            Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(context));
        }
        return Beans.facade;
    }

    /**
     * Builds an explicit launcher intent for MainActivity. FLAG_ACTIVITY_NEW_TASK is required
     * because the activity is started from a widget, not from inside an activity.
     */
    private PendingIntent getMainIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName("ru.xe.kon", "ru.xe.kon.MainActivity");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, 0);

    }
}
