/*
 * The single entry point the widget and UI use for stored and loaded data. It covers the month's
 * DayInfo list, city and country lists, prayer calculation settings, reminder and no-sound
 * settings held as ints with boolean is* companions, advertising lines, location, skin and a
 * string map of system data. WidgetUpdater builds it as KonFacadeImplFile over a FileFactory and
 * reads getDayInfo, getAdvertisings and getNoSoundTimeMinutes. Loading and refresh methods declare
 * KonConnectException.
 */
package ru.xe.kon.core;

import android.location.Location;

import java.util.List;
import java.util.Map;

import ru.xe.kon.core.model.BigInfo;
import ru.xe.kon.core.model.City;
import ru.xe.kon.core.model.CityExtention;
import ru.xe.kon.core.model.CityFull;
import ru.xe.kon.core.model.Country;
import ru.xe.kon.core.model.DayInfo;

public interface KonFacade {
    
    /**
     * An interface field, so it is implicitly public static final.
     */
    int DEFAULT_CITY_ID = 820;
    
    public double getPrayTimeZoneValue();
    
    public BigInfo getBigInfo();

    public CityFull getCurrentCity();

    public List<DayInfo> getDayInfos();

    /**
     * WidgetUpdater passes the day of month (1 to 31) and reads hour and minute slots 0 to 6 from
     * the result.
     */
    public DayInfo getDayInfo(Integer day);

    public List<City> getCities();

    public List<CityExtention> getCityExtentions();

    public List<Country> getCountries();

    public String getEmagencyInfo();

    public int getPrayTimeMethod();

    public int getPrayTimeZone();

    public int getPrayTimeAsrMethod();

    public int getRemindSound();
    
    public int getRemindSoundFajrNamaz();

    public int getRemindTime();

    public int getRemindFajr();
    
    public int getRemindFajrSound();
    
    public int getRemindVibro();
    
    public boolean isRemindVibro();
    
    public int getRemindFajrVibro();
    
    public boolean isRemindFajrVibro();
    
    public void setRemindFajr(int value);
    
    public void setRemindVibro(int value);
    
    public void setRemindFajrVibro(int value);

    public void setRemindTime(int value);

    public boolean clearAndInitData() throws KonConnectException;
    
    public boolean initData() throws KonConnectException;
    
    public boolean initData(String cityId) throws KonConnectException;
    
    public boolean initData(boolean fromSource) throws KonConnectException;

    public void gettingDataFromServer(boolean fromSource) throws KonConnectException;

    int getRemindAthanSound();
    
    public int getRemindAthanSoundFajrNamaz();
    
    void setRemindAthanII(int remindAthanII);

    int getRemindAthanII();

    void setRemindII(int remindII);

    int getRemindII();
    
    void setRemindAthanVibro(int remindAthanVibro);

    int getRemindAthanVibro();

    public boolean isRemindAthanVibro();
    
    void setRemindAthanTime(int remindAthanTime);

    int getRemindAthan();

    public String getCurrentCityName();

    public int getCurrentAdv();

    public void setCurrentAdv(int currentAdv);

    public boolean isIsNewApp();

    public void setIsNewApp(boolean isNewApp);

    /**
     * WidgetUpdater picks a random entry from this list, so the list must not be empty when the
     * widget updates.
     */
    public List<String> getAdvertisings();

    public void log(String msg);

    public void setNoSoundTime(int noSoundTime);

    public int getNoSoundTime();
    
    /**
     * WidgetUpdater puts this value into the intent for NoSoundBC under
     * NoSoundBC.NOSOUND_TIME_NAME.
     */
    public int getNoSoundTimeMinutes();

    public Location getLocation();

    public void saveLocation(Location location);
    
    public void setSkin(int skin);
    
    public int getSkin();

    public String[] getTimeZoneNames();
    
    public void setPrayTimeMethod(int prayTimeMethod);
    
    public void setPrayTimeZone(int prayTimeZone);
    
    public void setPrayTimeAsrMethod(int prayTimeAsrMethod);
    
    /**
     * Keys and values are both strings; saveSysData(Map) takes the same shape.
     */
    public Map<String, String> getSysData();
    
    public void saveSysData(Map<String, String> data);
    
    public void saveData(List<String> advs, List<DayInfo> dayInfos, String emagencyInfo);
    
    public void saveSysData();
    
    public CityFull getCityFull(Integer cityId);
    
    public void updateCities() throws KonConnectException;
    
    public void dontSaveSysData();
    
    public void needSaveSysData();
    
}
