// Stand-in for org.praytimes.PrayTime (no registry serves it): the members the app calls, with the
// astronomy handed on to com.batoulapps.adhan.
package org.praytimes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SimpleTimeZone;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.HighLatitudeRule;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

public class PrayTime {
	// Method ids, as in ru.xe.kon.core.praytime.PrayTimeMethod
	private static final int JAFARI = 0;
	private static final int KARACHI = 1;
	private static final int ISNA = 2;
	private static final int MWL = 3;
	private static final int MAKKAH = 4;
	private static final int EGYPT = 5;
	private static final int TEHRAN = 6;
	// Asr ids, as in PrayTimeAsrMethod
	private static final int HANAFI = 1;
	private static final int TIME24 = 0;
	private static final int MIDNIGHT = 1;

	private int timeFormat = TIME24; // only the 24-hour "HH:mm" form is produced
	private int calcMethod = ISNA;
	private int asrJuristic = 0;
	private int adjustHighLats = MIDNIGHT;
	private int[] offsets = new int[7];

	public int getTime24() {
		return TIME24;
	}

	public int getISNA() {
		return ISNA;
	}

	public int getHanafi() {
		return HANAFI;
	}

	public int getMidNight() {
		return MIDNIGHT;
	}

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setCalcMethod(int calcMethod) {
		this.calcMethod = calcMethod;
	}

	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}

	public void setAdjustHighLats(int adjustHighLats) {
		this.adjustHighLats = adjustHighLats;
	}

	/** Minutes added to Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha. */
	public void tune(int[] offsets) {
		for (int i = 0; i < 7; i++) {
			this.offsets[i] = (offsets != null && i < offsets.length) ? offsets[i] : 0;
		}
	}

	private CalculationParameters getParameters() {
		CalculationParameters params;
		switch (calcMethod) {
		case JAFARI:
			params = new CalculationParameters(16.0, 14.0);
			break;
		case TEHRAN:
			params = new CalculationParameters(17.7, 14.0);
			break;
		case KARACHI:
			params = CalculationMethod.KARACHI.getParameters();
			break;
		case MWL:
			params = CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters();
			break;
		case MAKKAH:
			params = CalculationMethod.UMM_AL_QURA.getParameters();
			break;
		case EGYPT:
			params = CalculationMethod.EGYPTIAN.getParameters();
			break;
		default:
			params = CalculationMethod.NORTH_AMERICA.getParameters();
		}
		params.madhab = asrJuristic == HANAFI ? Madhab.HANAFI : Madhab.SHAFI;
		if (adjustHighLats == MIDNIGHT) {
			params.highLatitudeRule = HighLatitudeRule.MIDDLE_OF_THE_NIGHT;
		}
		return params;
	}

	/**
	 * Seven "HH:mm" strings: Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha, in a fixed zone of
	 * tZone hours. adhan's maghrib is sunset, so Sunset and Maghrib share it. Where adhan finds no
	 * sunrise or sunset (polar day or night) the times of the nearest latitude, one degree at a
	 * time towards the equator, that has them are given instead.
	 */
	public ArrayList<String> getDatePrayerTimes(int year, int month, int day, double latitude, double longitude, double tZone) {
		CalculationParameters params = getParameters();
		DateComponents date = new DateComponents(year, month, day);
		double lat = latitude;
		PrayerTimes times = new PrayerTimes(new Coordinates(lat, longitude), date, params);
		while (times.fajr == null && Math.abs(lat) > 1) {
			lat = lat - Math.signum(lat);
			times = new PrayerTimes(new Coordinates(lat, longitude), date, params);
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		format.setTimeZone(new SimpleTimeZone((int) Math.round(tZone * 3600000), "GMT"));
		Date[] all = { times.fajr, times.sunrise, times.dhuhr, times.asr, times.maghrib, times.maghrib, times.isha };
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < all.length; i++) {
			result.add(format.format(new Date(all[i].getTime() + offsets[i] * 60000L)));
		}
		return result;
	}
}
