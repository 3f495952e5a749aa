/*
 * Schedules two wake-up alarms from a Service: one for NamazReminder and one for AthanReminder.
 * Both are built from prayer times held in the shared Beans.facade, which each entry point creates
 * on demand. Today's DayInfo is fetched once and cached in a field, then shared by both
 * schedulers. Each scheduler first cancels its existing alarm and reschedules only when its offset
 * is not -1. The next-day time list always ends with one extra entry, the next day's first time.
 */
package ru.xe.kon.ui.reminderService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import ru.xe.kon.AthanReminder;
import ru.xe.kon.Beans;
import ru.xe.kon.NamazReminder;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.ui.FileFactoryAndroid;

public class RemindersStarter
{
    /**
     * The owning service, used as the Context for the alarm service, the PendingIntents and the
     * file factory.
     */
    private Service parent;
    /**
     * Today's times, cached after the first successful lookup so later calls in the same instance
     * skip the wait.
     */
    private DayInfo dayInfo;

    public RemindersStarter(Service parent)
    {
        this.parent = parent;
    }

    private void initFacade()
    {
        if (Beans.facade == null)
        {
            Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(parent));
        }
    }

    /**
     * Стартуем напоминалки
     */
    public void start()
    {
        initFacade();
        // Both alarm setups run between dontSaveSysData and needSaveSysData, and a single
        // saveSysData call follows once both are done.
        Beans.facade.dontSaveSysData();
        initReminder();
        initReminderAthan();
        Beans.facade.needSaveSysData();
        Beans.facade.saveSysData();
    }

    private void setDayInfo(DayInfo dayInfo)
    {
        this.dayInfo = dayInfo;
    }

    private void settingDayInfo()
    {
        // Once set, the cache is never refreshed, so a long-lived instance keeps the day it first
        // loaded.
        if (dayInfo == null)
        {
            Date currentDate = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(currentDate);
            Integer day = calendar.get(Calendar.DAY_OF_MONTH);
            DayInfo dayInfo = null;
            // Ждем до 10 минут, пока данные за день не станут доступны
            for (int i = 0; i < 60; i++)
            {
                dayInfo = Beans.facade.getDayInfo(day);
                if (dayInfo != null)
                {
                    break;
                }
                try
                {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e)
                {
                }
            }
            if (dayInfo == null)
            {
                // One last try after the loop. If it still fails, null is cached and callers must
                // handle it.
                dayInfo = Beans.facade.getDayInfo(day);
            }
            setDayInfo(dayInfo);
        }
    }

    private void initReminder()
    {
        initFacade();
        int timeId = Beans.facade.getRemindTime();
        // The id chosen in settings maps to an offset. -1 means this reminder is off, so the call
        // below only cancels.
        Integer ti = NamazReminder.getTime(timeId);

        initReminder(ti);

    }

    private void initReminder(Integer d)
    {
        initFacade();

        AlarmManager am = (AlarmManager) (parent.getSystemService(Context.ALARM_SERVICE));
        Intent intent = new Intent(parent, NamazReminder.class);

        // The same component, request code 0 and flag are used each time, so the cancel below
        // matches the alarm set on an earlier run.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(parent, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pendingIntent);

        Beans.facade.log("Remind_d:" + d);
        if (d != -1)
        {
            settingDayInfo();
            // Without today's data no alarm can be set.
            if (dayInfo == null)
            {
                return;
            }

            List<Integer> hours = new ArrayList<Integer>();
            hours.addAll(dayInfo.getHours());
            List<Integer> minutes = new ArrayList<Integer>();
            minutes.addAll(dayInfo.getMinutes());

            //добавляем данные за следующий день
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int month = c.get(Calendar.MONTH);
            c.add(Calendar.DAY_OF_YEAR, 1);
            // Lookups use the day of the month only, so at a month boundary such as the 31st
            // becoming the 1st, today's first time stands in for tomorrow's.
            if (c.get(Calendar.MONTH) == month) //если можно перейти на следующий день
            {
                DayInfo dayInfo = null;
                // Ждем до 10 минут, пока данные за день не станут доступны
                for (int i = 0; i < 60; i++)
                {
                    dayInfo = Beans.facade.getDayInfo(c.get(Calendar.DAY_OF_MONTH));
                    if (dayInfo != null)
                    {
                        break;
                    }
                    try
                    {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e)
                    {
                    }
                }
                if (dayInfo == null)
                {
                    dayInfo = Beans.facade.getDayInfo(c.get(Calendar.DAY_OF_MONTH));
                }
                if (dayInfo == null)
                {
                    // If tomorrow's data never arrives, today's first time is used as an
                    // approximation.
                    dayInfo = this.dayInfo;
                }
                hours.add(dayInfo.getHours().get(0));
                minutes.add(dayInfo.getMinutes().get(0));
            } else
            {
                hours.add(this.dayInfo.getHours().get(0));
                minutes.add(this.dayInfo.getMinutes().get(0));
            }

            Date namazTime = NamazReminder.getRemindTimeAndSave(parent, hours, minutes, d);
            Beans.facade.log("Remind:" + namazTime.toString());
            am.set(AlarmManager.RTC_WAKEUP, namazTime.getTime(), pendingIntent);
        }
    }

    public void initReminderAthan()
    {
        if (Beans.facade == null)
        {
            Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(parent));
        }

        int athanTimeId = Beans.facade.getRemindAthan();
        int reminderTimeId = Beans.facade.getRemindTime();
        // Example: athan id 2 and remind id 3 give 0, an alarm at the moment the prayer time
        // begins. Athan id 0, or remind id 1, gives -1, which cancels without rescheduling.
        Integer ti = athanTimeId != 0 && reminderTimeId != 1 ? 0 : -1; //0 - присылает напоминание при входе намазового времени

        Beans.facade.log(ti+";"+athanTimeId+";" +reminderTimeId);
        initReminderAthan(ti);
    }

    private void initReminderAthan(Integer d)
    {
        if (Beans.facade == null)
        {
            Beans.facade = new KonFacadeImplFile(FileFactoryAndroid.getInstance(parent));
        }
        AlarmManager am = (AlarmManager) (parent.getSystemService(Context.ALARM_SERVICE));
        Intent intent = new Intent(parent, AthanReminder.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(parent, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pendingIntent);

        Beans.facade.log("Athan_d:" + d);
        if (d != -1)
        {
            settingDayInfo();
            // This check comes before getNextNamazTime because that method reads dayInfo without a
            // null check.
            if (dayInfo == null)
            {
                return;
            }
            Date namazTime = getNextNamazTime();

            Beans.facade.log("Athan:" + namazTime.toString());
            am.set(AlarmManager.RTC_WAKEUP, namazTime.getTime(), pendingIntent);
        }
    }

    /**
     *  Возвращаем следующее время намаза
     */
    private Date getNextNamazTime()
    {
        // With false the list holds only the Date, so element 0 is always the result.
        return (Date) getNextNamazTime(false).get(0);
    }

    /**
     * Returns a list whose element 0 is the next time as a Date. With useSunrice, element 1 is a
     * Boolean that is true when that time's hour and minute equal the entry at index 1 of today's
     * list.
     */
    private List<Object> getNextNamazTime(boolean useSunrice)
    {
        List<Object> resultList = new ArrayList<Object>();

        settingDayInfo();
        List<Integer> hours = new ArrayList<Integer>();
        hours.addAll(dayInfo.getHours());
        List<Integer> minutes = new ArrayList<Integer>();
        minutes.addAll(dayInfo.getMinutes());

        //добавляем данные за следующий день
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int month = c.get(Calendar.MONTH);
        c.add(Calendar.DAY_OF_MONTH, 1);
        if (c.get(Calendar.MONTH) == month) //если можно перейти на следующий день
        {
            // Unlike initReminder, tomorrow is looked up once without waiting. A miss falls back
            // to today's first time.
            DayInfo nextDayInfo = Beans.facade.getDayInfo(c.get(Calendar.DAY_OF_MONTH));
            if (nextDayInfo != null)
            {
                hours.add(nextDayInfo.getHours().get(0));
                minutes.add(nextDayInfo.getMinutes().get(0));
            } else
            {
                hours.add(dayInfo.getHours().get(0));
                minutes.add(dayInfo.getMinutes().get(0));
            }
        } else
        {
            hours.add(dayInfo.getHours().get(0));
            minutes.add(dayInfo.getMinutes().get(0));
        }

        Date result = AthanReminder.getRemindAthanTimeAndSave(parent, hours, minutes, 0, useSunrice);
        resultList.add(result);
        if (useSunrice)
        {
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTime(result);
            resultList.add(hours.get(1).equals(cal.get(Calendar.HOUR_OF_DAY))
                    && minutes.get(1).equals(cal.get(Calendar.MINUTE)));
        }

        return resultList;
    }

}
