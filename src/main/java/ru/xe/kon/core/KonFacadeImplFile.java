/*
 * Keeps the app's settings and the current month's prayer data in memory and mirrors them into
 * three object-stream files: the settings map, the month data, and the cities with their
 * extensions and countries. The constructor reads all three, giving most missing collections an
 * empty default. The integer setters and saveLocation rewrite the settings file unless
 * dontSaveSysData has switched saving off. initData decides whether to register, download cities
 * and refetch the month; gettingDataFromServer fetches through KonHttpFacadeImpl, recomputes times
 * locally in GPS mode, then saves the data and marks the month as loaded. Integer settings are
 * strings in the map, parsed with a default for each field.
 */
package ru.xe.kon.core;

import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.model.BigInfo;
import ru.xe.kon.core.model.City;
import ru.xe.kon.core.model.CityExtention;
import ru.xe.kon.core.model.CityFull;
import ru.xe.kon.core.model.ConnectionResult;
import ru.xe.kon.core.model.Country;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.core.praytime.PrayTimeAsrMethod;
import ru.xe.kon.core.praytime.PrayTimeMethod;

/**
 * Фасад, хранящий настройки и данные месяца в файлах, которые дает FileFactory.
 */
public class KonFacadeImplFile implements KonFacade {

	/**
	 * Each file holds its objects in a fixed order, and read must ask for them in the same order
	 * that write used.
	 */
	private static final String SYS_DATA_FILE = "sysData";
	private static final String DATA_FILE = "data";
	private static final String CITIES_FILE = "cities";
	/**
	 * Minutes of silence per NO_SOUND_TIME spinner position.
	 */
	private static final int[] NO_SOUND_MINUTES = { 5, 10, 15, 20, 30, 40, 50 };
	/**
	 * Hours of each PRAY_TIME_ZONE spinner position.
	 */
	private static final double[] TIME_ZONES = { -12, -11, -10, -9, -8, -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 3.5,
			4, 4.5, 5, 5.5, 6, 7, 8, 9, 10, 11, 12 };

	private FileFactory fileFactory;
	private Map<String, String> sysData;
	/**
	 * When false, saveSysData skips the file write, so settings changes stay in memory only.
	 */
	private boolean needSave = true;
	/**
	 * Set by initData after registration and held in memory only; it is not saved to any file.
	 */
	private boolean isNewApp = false;
	/**
	 * advertisings, emagencyInfo and bigInfo may stay null; the constructor gives the other
	 * collections an empty default.
	 */
	private List<String> advertisings;
	private List<DayInfo> dayInfos;
	private String emagencyInfo;
	private BigInfo bigInfo;
	private List<City> cities;
	private List<CityExtention> cityExtentions;
	private List<Country> countries;

	@SuppressWarnings("unchecked")
	public KonFacadeImplFile(FileFactory fileFactory) {
		this.fileFactory = fileFactory;
		// read returns an all-null array for a missing file, hence the defaults below.
		Object[] o = read(SYS_DATA_FILE, 1);
		sysData = o[0] == null ? new HashMap<String, String>() : (Map<String, String>) o[0];
		// DATA_FILE order is advertisings, the day list, emagencyInfo, then bigInfo, as saveData
		// writes them.
		o = read(DATA_FILE, 4);
		advertisings = (List<String>) o[0];
		dayInfos = o[1] == null ? new ArrayList<DayInfo>() : (List<DayInfo>) o[1];
		emagencyInfo = (String) o[2];
		bigInfo = (BigInfo) o[3];
		// CITIES_FILE order matches updateCities: cities, extensions, countries.
		o = read(CITIES_FILE, 3);
		cities = o[0] == null ? new ArrayList<City>() : (List<City>) o[0];
		cityExtentions = o[1] == null ? new ArrayList<CityExtention>() : (List<CityExtention>) o[1];
		countries = o[2] == null ? new ArrayList<Country>() : (List<Country>) o[2];
	}

	/**
	 * Reads n objects in order. Any exception, including a missing file or a class not found, is
	 * swallowed and leaves the slots not yet read as null, so a partial read keeps the objects
	 * read before the failure.
	 */
	private Object[] read(String fileName, int n) {
		Object[] result = new Object[n];
		try {
			ObjectInputStream in = new ObjectInputStream(fileFactory.openFileInput(fileName));
			try {
				for (int i = 0; i < n; i++) {
					result[i] = in.readObject();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// нет файла - нет данных
		}
		return result;
	}

	/**
	 * Writes the objects in argument order; an IOException is logged and not rethrown.
	 */
	private void write(String fileName, Object... objects) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(fileFactory.openFileOutput(fileName));
			try {
				for (Object o : objects) {
					out.writeObject(o);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			log("write " + fileName + ": " + e.getMessage());
		}
	}

	/**
	 * Values are strings in sysData. A missing key gives parseInt(null), which throws
	 * NumberFormatException just as any non-number does, so both cases return defaultValue.
	 */
	private int getInt(SystemDataField field, int defaultValue) {
		try {
			return Integer.parseInt(sysData.get(field.name()));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Every integer setter goes through here, so each one rewrites the settings file unless saving
	 * is switched off.
	 */
	private void setInt(SystemDataField field, int value) {
		sysData.put(field.name(), String.valueOf(value));
		saveSysData();
	}

	@Override
	public double getPrayTimeZoneValue() {
		// The index comes from getPrayTimeZone, which is already kept in range: index 16 gives 3.5
		// hours.
		return TIME_ZONES[getPrayTimeZone()];
	}

	@Override
	public BigInfo getBigInfo() {
		return bigInfo;
	}

	@Override
	public CityFull getCurrentCity() {
		// Falls back to DEFAULT_CITY_ID when no city is stored, and returns null if that id is not
		// in the city list.
		return getCityFull(getInt(SystemDataField.CITY, DEFAULT_CITY_ID));
	}

	@Override
	public List<DayInfo> getDayInfos() {
		return dayInfos;
	}

	@Override
	public DayInfo getDayInfo(Integer day) {
		// day is 1-based, so day 1 is index 0; null, 0 or a day past the end of the list give
		// null.
		if (day == null || day < 1 || day > dayInfos.size()) {
			return null;
		}
		return dayInfos.get(day - 1);
	}

	@Override
	public List<City> getCities() {
		return cities;
	}

	@Override
	public List<CityExtention> getCityExtentions() {
		return cityExtentions;
	}

	@Override
	public List<Country> getCountries() {
		return countries;
	}

	@Override
	public String getEmagencyInfo() {
		return emagencyInfo;
	}

	@Override
	public int getPrayTimeMethod() {
		return getInt(SystemDataField.PRAY_TIME_METHOD, PrayTimeMethod.ISNA.getId());
	}

	@Override
	public int getPrayTimeZone() {
		// A missing or out-of-range stored position falls back to the index whose offset is 3
		// hours, found by scanning: index 15.
		int zone = getInt(SystemDataField.PRAY_TIME_ZONE, -1);
		if (zone < 0 || zone >= TIME_ZONES.length) {
			for (zone = 0; TIME_ZONES[zone] != 3; zone++);
		}
		return zone;
	}

	@Override
	public int getPrayTimeAsrMethod() {
		return getInt(SystemDataField.PRAY_TIME_ASR, PrayTimeAsrMethod.HANAFI.getId());
	}

	@Override
	public int getRemindSound() {
		return getInt(SystemDataField.REMIND_SOUND, 0);
	}

	@Override
	public int getRemindSoundFajrNamaz() {
		return getInt(SystemDataField.REMIND_SOUND_FAJR, 0);
	}

	@Override
	public int getRemindTime() {
		return getInt(SystemDataField.REMIND_TIME, 0);
	}

	@Override
	public int getRemindFajr() {
		return getInt(SystemDataField.REMIND_FAJR, 0);
	}

	@Override
	public int getRemindFajrSound() {
		return getInt(SystemDataField.REMIND_FAJR_SOUND, 0);
	}

	@Override
	public int getRemindVibro() {
		return getInt(SystemDataField.REMIND_VIBRO, 0);
	}

	@Override
	public boolean isRemindVibro() {
		// Flags are stored as ints, and only 1 counts as on.
		return getRemindVibro() == 1;
	}

	@Override
	public int getRemindFajrVibro() {
		return getInt(SystemDataField.REMIND_FAJR_VIBRO, 0);
	}

	@Override
	public boolean isRemindFajrVibro() {
		return getRemindFajrVibro() == 1;
	}

	@Override
	public void setRemindFajr(int value) {
		setInt(SystemDataField.REMIND_FAJR, value);
	}

	@Override
	public void setRemindVibro(int value) {
		setInt(SystemDataField.REMIND_VIBRO, value);
	}

	@Override
	public void setRemindFajrVibro(int value) {
		setInt(SystemDataField.REMIND_FAJR_VIBRO, value);
	}

	@Override
	public void setRemindTime(int value) {
		setInt(SystemDataField.REMIND_TIME, value);
	}

	@Override
	public boolean clearAndInitData() throws KonConnectException {
		// The empty list and the false flag make initData refetch; the flag reaches the file only
		// when a later saveSysData runs.
		dayInfos = new ArrayList<DayInfo>();
		sysData.put(SystemDataField.DATA_LOADED.name(), "false");
		saveData(advertisings, dayInfos, emagencyInfo);
		return initData();
	}

	@Override
	public boolean initData() throws KonConnectException {
		// No application id means first run: register with sysData, mark the app as new and
		// persist the settings.
		if (Util.isEmpty(sysData.get(SystemDataField.APPLICATION_ID.name()))) {
			new KonHttpFacadeImpl(this).registration(sysData);
			setIsNewApp(true);
			saveSysData();
		}
		if (cities.isEmpty()) {
			// the date line shows the current city's name
			updateCities();
		}
		// Refetch when nothing is loaded or when the stored month or year differs from now.
		// Calendar.MONTH is 0-based, the same as the value gettingDataFromServer stores.
		Calendar c = Calendar.getInstance();
		if (!"true".equals(sysData.get(SystemDataField.DATA_LOADED.name()))
				|| getInt(SystemDataField.CURRENT_MONTH, -1) != c.get(Calendar.MONTH)
				|| getInt(SystemDataField.CURRENT_YEAR, -1) != c.get(Calendar.YEAR)) {
			gettingDataFromServer(false);
		}
		// True when at least one day is available, whether or not a fetch happened.
		return !dayInfos.isEmpty();
	}

	@Override
	public boolean initData(String cityId) throws KonConnectException {
		// The city is not saved here; gettingDataFromServer writes sysData once the fetch
		// succeeds.
		sysData.put(SystemDataField.CITY.name(), cityId);
		gettingDataFromServer(false);
		return !dayInfos.isEmpty();
	}

	@Override
	public boolean initData(boolean fromSource) throws KonConnectException {
		if (!fromSource) {
			return initData();
		}
		// Uses the bundled constant data without any network call and reports success.
		saveData(ConstantData.getAdvertisingsFromSource(), ConstantData.getDayInfosFromSource(),
				ConstantData.getEmagencyInfo());
		return true;
	}

	@Override
	public void gettingDataFromServer(boolean fromSource) throws KonConnectException {
		// City id -1 selects GPS mode, where the stored location is required before any request.
		boolean isGps = "-1".equals(sysData.get(SystemDataField.CITY.name()));
		Location location = getLocation();
		if (isGps && location == null) {
			throw new KonConnectException(StringConstants.NO_GPS_COORDINATES);
		}
		ConnectionResult result = new KonHttpFacadeImpl(this).getData(sysData, fromSource);
		if (isGps) {
			// In GPS mode the fetched days' times are recomputed from the stored coordinates with
			// the chosen method, Asr method and time zone before saving.
			new KonComputingNamazFacadeImpl().settingPrayTimes(result.getDayInfos(),
					PrayTimeMethod.getValue(getPrayTimeMethod()), PrayTimeAsrMethod.getValue(getPrayTimeAsrMethod()),
					location.getLongitude(), location.getLatitude(), getPrayTimeZoneValue());
		}
		// bigInfo must be set before saveData, which writes the current field into DATA_FILE.
		bigInfo = result.getBigInfo();
		saveData(result.getAdvertisings(), result.getDayInfos(), result.getEmagencyInfo());
		Calendar c = Calendar.getInstance();
		// Month and year are stamped only after the data is saved, so a fetch that throws leaves
		// initData retrying next time.
		sysData.put(SystemDataField.CURRENT_SERVER_DATE.name(), result.getServerDate());
		sysData.put(SystemDataField.CURRENT_MONTH.name(), String.valueOf(c.get(Calendar.MONTH)));
		sysData.put(SystemDataField.CURRENT_YEAR.name(), String.valueOf(c.get(Calendar.YEAR)));
		sysData.put(SystemDataField.DATA_LOADED.name(), "true");
		saveSysData();
	}

	@Override
	public int getRemindAthanSound() {
		return getInt(SystemDataField.REMIND_ATHAN_SOUND, 0);
	}

	@Override
	public int getRemindAthanSoundFajrNamaz() {
		return getInt(SystemDataField.REMIND_ATHAN_FAJR_SOUND, 0);
	}

	@Override
	public void setRemindAthanII(int remindAthanII) {
		setInt(SystemDataField.REMIND_ATHAN_II, remindAthanII);
	}

	@Override
	public int getRemindAthanII() {
		return getInt(SystemDataField.REMIND_ATHAN_II, 0);
	}

	@Override
	public void setRemindII(int remindII) {
		setInt(SystemDataField.REMIND_II, remindII);
	}

	@Override
	public int getRemindII() {
		return getInt(SystemDataField.REMIND_II, 0);
	}

	@Override
	public void setRemindAthanVibro(int remindAthanVibro) {
		setInt(SystemDataField.REMIND_ATHAN_VIBRO, remindAthanVibro);
	}

	@Override
	public int getRemindAthanVibro() {
		return getInt(SystemDataField.REMIND_ATHAN_VIBRO, 0);
	}

	@Override
	public boolean isRemindAthanVibro() {
		return getRemindAthanVibro() == 1;
	}

	@Override
	public void setRemindAthanTime(int remindAthanTime) {
		setInt(SystemDataField.REMIND_ATHAN, remindAthanTime);
	}

	@Override
	public int getRemindAthan() {
		return getInt(SystemDataField.REMIND_ATHAN, 0);
	}

	@Override
	public String getCurrentCityName() {
		CityFull city = getCurrentCity();
		// Returns an empty string when the current city id is not in the list.
		return city == null ? "" : city.getCity().getName();
	}

	@Override
	public int getCurrentAdv() {
		return getInt(SystemDataField.CURRENT_ADV, 0);
	}

	@Override
	public void setCurrentAdv(int currentAdv) {
		setInt(SystemDataField.CURRENT_ADV, currentAdv);
	}

	@Override
	public boolean isIsNewApp() {
		return isNewApp;
	}

	@Override
	public void setIsNewApp(boolean isNewApp) {
		this.isNewApp = isNewApp;
	}

	@Override
	public List<String> getAdvertisings() {
		// A null or empty stored list falls back to the bundled advertisements.
		if (Util.isEmpty(advertisings)) {
			return ConstantData.getAdvertisingsFromSource();
		}
		return advertisings;
	}

	@Override
	public void log(String msg) {
		Log.d("kon", String.valueOf(msg));
	}

	@Override
	public void setNoSoundTime(int noSoundTime) {
		setInt(SystemDataField.NO_SOUND_TIME, noSoundTime);
	}

	@Override
	public int getNoSoundTime() {
		return getInt(SystemDataField.NO_SOUND_TIME, 0);
	}

	@Override
	public int getNoSoundTimeMinutes() {
		// Position 0 gives 5 minutes and position 6 gives 50; a stored position outside 0..6
		// throws ArrayIndexOutOfBoundsException.
		return NO_SOUND_MINUTES[getNoSoundTime()];
	}

	@Override
	public Location getLocation() {
		try {
			// Any missing or unparsable coordinate raises a RuntimeException, since
			// parseDouble(null) throws NullPointerException, and that yields null.
			Location location = new Location("stored");
			location.setLatitude(Double.parseDouble(sysData.get(SystemDataField.LATITUDE.name())));
			location.setLongitude(Double.parseDouble(sysData.get(SystemDataField.LONGITUDE.name())));
			return location;
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public void saveLocation(Location location) {
		// Coordinates are kept as strings in sysData, which getLocation parses back.
		sysData.put(SystemDataField.LATITUDE.name(), String.valueOf(location.getLatitude()));
		sysData.put(SystemDataField.LONGITUDE.name(), String.valueOf(location.getLongitude()));
		saveSysData();
	}

	@Override
	public void setSkin(int skin) {
		setInt(SystemDataField.SKIN, skin);
	}

	@Override
	public int getSkin() {
		return getInt(SystemDataField.SKIN, 0);
	}

	@Override
	public String[] getTimeZoneNames() {
		String[] result = new String[TIME_ZONES.length];
		for (int i = 0; i < TIME_ZONES.length; i++) {
			// For example, 5.5 gives 330 minutes, shown as GMT+5:30; -3 gives GMT-3:00; 0 gives
			// GMT+0:00.
			int minutes = (int) Math.round(Math.abs(TIME_ZONES[i]) * 60);
			result[i] = String.format("GMT%s%d:%02d", TIME_ZONES[i] < 0 ? "-" : "+", minutes / 60, minutes % 60);
		}
		return result;
	}

	@Override
	public void setPrayTimeMethod(int prayTimeMethod) {
		setInt(SystemDataField.PRAY_TIME_METHOD, prayTimeMethod);
	}

	@Override
	public void setPrayTimeZone(int prayTimeZone) {
		setInt(SystemDataField.PRAY_TIME_ZONE, prayTimeZone);
	}

	@Override
	public void setPrayTimeAsrMethod(int prayTimeAsrMethod) {
		setInt(SystemDataField.PRAY_TIME_ASR, prayTimeAsrMethod);
	}

	@Override
	public Map<String, String> getSysData() {
		return sysData;
	}

	@Override
	public void saveSysData(Map<String, String> data) {
		// Replaces the map instance itself, so later reads and writes use the caller's map.
		sysData = data;
		saveSysData();
	}

	@Override
	public void saveData(List<String> advs, List<DayInfo> dayInfos, String emagencyInfo) {
		this.advertisings = advs;
		// A null day list is stored as empty, so the isEmpty checks in initData never meet null.
		this.dayInfos = dayInfos == null ? new ArrayList<DayInfo>() : dayInfos;
		this.emagencyInfo = emagencyInfo;
		write(DATA_FILE, advertisings, this.dayInfos, emagencyInfo, bigInfo);
	}

	@Override
	public void saveSysData() {
		if (needSave) {
			write(SYS_DATA_FILE, sysData);
		}
	}

	@Override
	public CityFull getCityFull(Integer cityId) {
		// Linear search. The extension is taken from the same index in cityExtentions, or is null
		// when that list is shorter; a null id matches nothing.
		for (int i = 0; i < cities.size(); i++) {
			if (cityId != null && cities.get(i).getId() == cityId.intValue()) {
				return new CityFull(cities.get(i), i < cityExtentions.size() ? cityExtentions.get(i) : null);
			}
		}
		return null;
	}

	@Override
	public void updateCities() throws KonConnectException {
		// Replaces all three lists with the server's and writes them in the order the constructor
		// reads them back.
		CityResult result = new KonHttpFacadeImpl(this).getCities(sysData);
		cities = result.getCities();
		cityExtentions = result.getCityExtentions();
		countries = result.getCountrires();
		write(CITIES_FILE, cities, cityExtentions, countries);
	}

	@Override
	public void dontSaveSysData() {
		needSave = false;
	}

	@Override
	public void needSaveSysData() {
		needSave = true;
	}

}
