/*
 * Uses the PrayTime library to compute prayer times for each day of the current month and writes
 * them into the caller's DayInfo list. updateDayInfo turns the "HH:mm" strings into parallel hour
 * and minute lists with seven slots. For RDUM methods, updateRDUM then rewrites the first and last
 * slots relative to their neighbours.
 */
package ru.xe.kon.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.praytimes.PrayTime;

import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.praytime.PrayTimeAsrMethod;
import ru.xe.kon.core.praytime.PrayTimeMethod;

public class KonComputingNamazFacadeImpl implements KonComputingNamazFacade {
    
    //Получение дат и времен намаза
    @Override
    public void settingPrayTimes(List<DayInfo> result, PrayTimeMethod prayTimeMethod, PrayTimeAsrMethod prayTimeAsrMethod, double lon, double lat, double prayTimeZone) {
        PrayTime prayers = new PrayTime();
        // A 24-hour format makes each time an "HH:mm" string, which updateDayInfo splits into two
        // integers.
        prayers.setTimeFormat(prayers.getTime24());

        if (prayTimeMethod == null) {
            prayers.setCalcMethod(prayers.getISNA());
        } else {
            // The four RDUM methods are computed with ISNA here, and their own adjustments are
            // applied later in updateDayInfo.
            if (PrayTimeMethod.RDUM_130_130.equals(prayTimeMethod) || PrayTimeMethod.RDUM_140_130.equals(prayTimeMethod)
                    || PrayTimeMethod.RDUM_130_140.equals(prayTimeMethod) || PrayTimeMethod.RDUM_140_140.equals(prayTimeMethod)) {
                prayers.setCalcMethod(prayers.getISNA());
            } else {
                prayers.setCalcMethod(prayTimeMethod.getId());
            }
        }
        if (prayTimeAsrMethod == null) {
            // With no Asr method given, Hanafi is used.
            prayers.setAsrJuristic(prayers.getHanafi());
        } else {
            prayers.setAsrJuristic(prayTimeAsrMethod.getId());
        }
        prayers.setAdjustHighLats(prayers.getMidNight());

        int[] offsets = { 0, 0, 0, 0, 0, 0, 0 }; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
        prayers.tune(offsets);

        Calendar c = Calendar.getInstance();
        Date currDate = new Date();
        c.setTime(currDate);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;

        // The list size sets how many days are computed; entry i is day i + 1 of the current month
        // and year.
        for (int i = 0; i < result.size(); i++) {
            List<String> prayerTimes = prayers.getDatePrayerTimes(year, month, i + 1, lat, lon, prayTimeZone);
            updateDayInfo(result.get(i), prayerTimes, prayTimeMethod);
        }
    }

    
    private void updateDayInfo(DayInfo dayInfo, List<String> prayerTimes, PrayTimeMethod prayTimeMethod) {
        List<Integer> hours = new ArrayList<Integer>();
        List<Integer> mins = new ArrayList<Integer>();

        // Of the seven library times, Sunset (i = 4) is dropped and a -1 pair follows Sunrise. The
        // result is: 0 Fajr, 1 Sunrise, 2 -1, 3 Dhuhr, 4 Asr, 5 Maghrib, 6 Isha.
        for (int i = 0; i < prayerTimes.size(); i++) {
            if (i != 4) {
                String t = prayerTimes.get(i);
                StringTokenizer st = new StringTokenizer(t.trim(), ":");
                hours.add(Integer.parseInt(st.nextToken().trim()));
                mins.add(Integer.parseInt(st.nextToken().trim()));
            }
            if (i == 1) {
                hours.add(-1);
                mins.add(-1);
            }
        }

        // Methods RDUM_130_* put Fajr 90 minutes before Sunrise, and RDUM_140_* put it 100 minutes
        // before. The *_130 and *_140 suffixes put slot 6, 90 or 100 minutes after slot 5. Any
        // other method leaves the library times unchanged.
        if (PrayTimeMethod.RDUM_130_130.equals(prayTimeMethod) || PrayTimeMethod.RDUM_130_140.equals(prayTimeMethod)) {
            updateRDUM(hours, mins, 90, 1, 0, -1);
        }
        if (PrayTimeMethod.RDUM_140_130.equals(prayTimeMethod) || PrayTimeMethod.RDUM_140_140.equals(prayTimeMethod)) {
            updateRDUM(hours, mins, 100, 1, 0, -1);
        }
        if (PrayTimeMethod.RDUM_130_130.equals(prayTimeMethod) || PrayTimeMethod.RDUM_140_130.equals(prayTimeMethod)) {
            updateRDUM(hours, mins, 90, 5, 6, 1);
        }
        if (PrayTimeMethod.RDUM_130_140.equals(prayTimeMethod) || PrayTimeMethod.RDUM_140_140.equals(prayTimeMethod)) {
            updateRDUM(hours, mins, 100, 5, 6, 1);
        }

        dayInfo.setHours(hours);
        dayInfo.setMinutes(mins);
    }

    
    /**
     * Sets the target slot to the source slot plus k × dmins minutes, using Calendar so the result
     * wraps past midnight. For example, a Sunrise of 5:10 with dmins 90 and k -1 gives 3:40.
     */
    private void updateRDUM(List<Integer> hours, List<Integer> mins, int dmins, int sourceId, int targetId, int k) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, hours.get(sourceId));
        c.set(Calendar.MINUTE, mins.get(sourceId));
        c.add(Calendar.MINUTE, k * dmins);

        hours.set(targetId, c.get(Calendar.HOUR_OF_DAY));
        mins.set(targetId, c.get(Calendar.MINUTE));
    }
}
