/*
 * Fills an existing DayInfo list in place with prayer times, using a calculation method, an Asr
 * method, coordinates and a time zone offset.
 */
package ru.xe.kon.core;

import java.util.List;

import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.praytime.PrayTimeAsrMethod;
import ru.xe.kon.core.praytime.PrayTimeMethod;

public interface KonComputingNamazFacade {
    
    //Получение дат и времен намаза
    public void settingPrayTimes(List<DayInfo> result, PrayTimeMethod prayTimeMethod, PrayTimeAsrMethod prayTimeAsrMethod, double lon, double lat, double prayTimeZone);

}
