/*
 * Talks to a line-based HTTP server: each public method builds a GET URL under SERVER_URL, reads
 * the reply line by line and maps it onto model objects. getData and getCities share
 * getRequestProperties to build their query parameters, and getData also adds the city and month
 * flag. registration sends a fixed query and stores the returned id in the caller's map. Replies
 * are read as counted sections, where a number line is followed by the lines it describes, and
 * non-numeric lines before the first count are skipped. Read and parse failures inside each
 * request surface as KonConnectException, and the reader is closed in each method's finally block.
 */
package ru.xe.kon.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import ru.xe.common.lang.Util;
import ru.xe.kon.Beans;
import ru.xe.kon.core.model.BigInfo;
import ru.xe.kon.core.model.City;
import ru.xe.kon.core.model.CityExtention;
import ru.xe.kon.core.model.ConnectionResult;
import ru.xe.kon.core.model.Country;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;

public class KonHttpFacadeImpl implements KonHttpFacade {
	/**
	 * Base URL of every request; the kon.server.url system property overrides the default, and
	 * script names are appended directly, so the value needs its trailing slash.
	 */
	private static final String SERVER_URL=System.getProperty("kon.server.url", "http://www.server.example/");
	/**
	 * Optional sink for the step-by-step diagnostics written through log; the no-argument
	 * constructor leaves it null.
	 */
	private KonFacadeImplFile logFacade = null;
	/**
	 * Protocol version, sent as VERSION=1 in every query built by getRequestProperties.
	 */
	private static final String VERSION = String.valueOf(1);
	private static final String VERSION_NAME = "VERSION";
	private static final String LANG = "LANG";
	private static final String MONTH_BEGIN = "MONTH_BEGIN";
	

	public KonHttpFacadeImpl() {
		super();
	}
	
	public KonHttpFacadeImpl(KonFacadeImplFile logFacade) {
		super();
		this.logFacade = logFacade;
	}

	/** Logs nowhere when made with the no-argument constructor. */
	private void log(String s) {
		if (logFacade != null) {
			logFacade.log(s);
		}
	}

	/**
	 * Reads the reply as ordered sections: advertising count and lines; day count, then an hours
	 * line and a minutes line per day; info count and lines; emergency flag and line; server-date
	 * flag and line; hadith flag and line; then an ads flag after which every remaining line is an
	 * ad. The order matters because each count tells how many of the following lines belong to its
	 * section, and a missing day-count line raises KonConnectException.
	 */
	@Override
	public ConnectionResult getData(final Map<String, String> sysData, final boolean monthBegin) throws KonConnectException {
		ConnectionResult result = new ConnectionResult();
		Map<String, String> requestProperties = getRequestProperties(sysData, monthBegin);
		BufferedReader br = null;
		try {
			StringBuilder data = new StringBuilder();
			// Joins entries as key=value& in HashMap order, so the query ends with a trailing
			// ampersand; values are appended as they are, without URL encoding.
			for (String key : requestProperties.keySet()) {
				data.append(key);
				data.append("=");
				data.append(requestProperties.get(key));
				data.append("&");
			}
			URL url = new URL(SERVER_URL+"waqitcibaru.php?"+data.toString());
			URLConnection cn = url.openConnection();
			InputStream in = cn.getInputStream();
			br = new BufferedReader(new InputStreamReader(in));
			String line = br.readLine();
			result.setAdvertisings(new ArrayList<String>());
			int adv = 0; 
			if (line != null) {
				try {
					adv = Integer.parseInt(line);
				} catch (NumberFormatException e ) {
					// skip lines until the first number
					boolean parsed = false;
					while (!parsed && line != null) {
						line = br.readLine();
						if (line != null) {
							try {
								adv = Integer.parseInt(line);
								parsed = true;
							} catch (NumberFormatException e1 ) {
							}
						}
					}
				}
			}
			// Stops early if the stream ends before adv lines arrive, keeping the ads read so far.
			for (int i=0; i<adv; i++ ){
				line = br.readLine();
				if (line ==null) {
					break;
				}
				result.getAdvertisings().add(line);
			}
			line = br.readLine();

			result.setDayInfos(new ArrayList<DayInfo>());
			if (line==null) {
				throw new KonConnectException();
			}
			// Unlike the ad count, this line must be numeric; a non-number raises
			// NumberFormatException, which the catch below wraps.
			int days = Integer.parseInt(line);
			for (int i=0; i<days; i++) {
				line = br.readLine();
				if (line ==null) {
					break;
				}
				DayInfo d = new DayInfo();
				// Hours and minutes lines hold space-separated integers, e.g. "5 7 12" gives [5,
				// 7, 12]; a missing minutes line leaves minutes unset.
				d.setHours(getListFromString(line));
				line = br.readLine();
				if (line != null) {
					d.setMinutes(getListFromString(line));
				}
				result.getDayInfos().add(d);
			}
			line = br.readLine();
			if (line != null) {
				days = Integer.parseInt(line);
			} else {
				days = 0;
			}
			for (int i=0; i<days; i++) {
				line = br.readLine();
				if (line ==null) {
					break;
				}
				// Info line i is attached to day i; surplus info lines become new DayInfo objects
				// with only the info set, so the list can grow past the schedule days.
				if (i<result.getDayInfos().size()) {
					result.getDayInfos().get(i).setInfo(line);
				} else {
					DayInfo d = new DayInfo();
					d.setInfo(line);
					result.getDayInfos().add(d);
				}
			}
			// tut vyzyvat normilizovat dayInfo daje ot -1
			normilizeDayInfos(result.getDayInfos());

			line = br.readLine();
			if (line != null) {
				days = Integer.parseInt(line);
			} else {
				days = 0;
			}
			// A positive count acts only as a flag: exactly one line follows it, whatever the
			// number.
			if (days> 0) {
				line = br.readLine();
				result.setEmagencyInfo(line);
			}
			
			line = br.readLine();
			if (line != null) {
				days = Integer.parseInt(line);
			} else {
				days = 0;
			}
			if (days> 0) {
				line = br.readLine();
				result.setServerDate(line);
				// Goes through the shared Beans.facade logger rather than logFacade, so it logs
				// even when this instance has no sink.
				Beans.facade.log("date:" + line);
			}
			Beans.facade.log("date number:" + days);

			result.setBigInfo(new BigInfo());
				line = br.readLine();
				if (line != null) {
					days = Integer.parseInt(line);
				} else {
					days = 0;
				}
				log("BigInfo Read n="+days+" line="+line);
				if (days> 0) {
					line = br.readLine();
					result.getBigInfo().setHadith(line);
					log("BigInfo hadith line="+line);
				}
				line = br.readLine();
				if (line != null) {
					days = Integer.parseInt(line);
				} else {
					days = 0;
				}
				log("BigInfo Read ads n="+days+" line="+line);
				result.getBigInfo().setAds(new ArrayList<String>());
				// After a positive ads count every remaining line is taken as an ad, so this
				// section must come last and its count works only as a flag.
				if (days> 0) {
					line = br.readLine();
					while (line != null) {
						result.getBigInfo().getAds().add(line);
						line = br.readLine();						
					}
					
				}
				log("BigInfo hadith size="+result.getBigInfo().getAds().size()+" ads="+result.getBigInfo().getAds());
		} catch (IOException | NumberFormatException e) {
			throw new KonConnectException(e);
		} catch (KonConnectException konEx) {
			throw new KonConnectException(konEx);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// A failure to close escapes as an unchecked RuntimeException rather than
					// KonConnectException.
					throw new RuntimeException(e);
				}
			}
		}
		return result;
	}
	
	/**
	 * Asks the server for a new application id with a fixed query. After a positive count, it
	 * stores the trimmed next line under APPLICATION_ID in sysData itself, so the returned map is
	 * the caller's own instance. A zero or missing count leaves sysData unchanged.
	 */
	@Override
	public Map<String, String> registration(	Map<String, String> sysData)	throws KonConnectException {
		Map<String, String> result = sysData;
		BufferedReader br = null;
		try {
			log("registration 1");
			URL url = new URL(SERVER_URL+"yananiqabulitu.php?YANGA_QULLANICI=BISMILLAAHIRRAXMAANIRRAXIIM");
			log("registration 2");
			URLConnection cn = url.openConnection();
			log("registration 3");
			InputStream in = cn.getInputStream();
			log("registration 3.1");
			br = new BufferedReader(new InputStreamReader(in));
			log("registration 4");
			String line = br.readLine();
			Integer days = 0;
			if (line != null) {
				try {
					days = Integer.parseInt(line);
					log("registration 5 n = "+days);
				} catch (NumberFormatException e ) {
					// skip lines until the first number
					boolean parsed = false;
					while (!parsed && line != null) {
						line = br.readLine();
						if (line != null) {
							try {
								days = Integer.parseInt(line);
								parsed = true;
							} catch (NumberFormatException e1 ) {
							}
						}
					}
				}
			}
			if (days > 0) {
				log("registration 6");
				line = br.readLine();
				log("registration 7 line = "+line);
					if (line != null) {
						result.put(SystemDataField.APPLICATION_ID.name(), line.trim());
					}
			}	
		} catch (Exception e) {
			// Any failure, including runtime exceptions, is logged with its stack trace, one frame
			// per line, before being wrapped in KonConnectException.
			log("registration 8 : ex = " + e.getMessage());
			String s = "";
			for (StackTraceElement st : e.getStackTrace()) {
				s = s + st.toString() + '\n';
			}
			log(s);
			throw new KonConnectException(e);
		} finally {
			log("registration 9");
			if (br != null) {
				try {
					log("registration 10");
					br.close();
				} catch (IOException e) {
					throw new KonConnectException(e);
				}
			}
		}
		log("registration 11 result="+result);
		return result;
	}
	/**
	 * Reads three counted sections in order: cities as id/name line pairs, extensions as four
	 * lines each (city id, latitude, longitude, country id), and countries as id/name pairs. Any
	 * count may be preceded by non-numeric lines. The query uses the short request properties,
	 * without city or month flag.
	 */
	@Override
	public CityResult getCities(Map<String, String> sysData) throws KonConnectException {
		List<City> result = new ArrayList<City>();
		List<CityExtention> resultExtention = new ArrayList<CityExtention>();
		List<Country> resultCountry = new ArrayList<Country>();

		Map<String, String> requestProperties = getRequestProperties(sysData);
		BufferedReader br = null;
		Locale l = Locale.getDefault();
		try {
			StringBuilder data = new StringBuilder();
			for (String key : requestProperties.keySet()) {
				data.append(key);
				data.append("=");
				data.append(requestProperties.get(key));
				data.append("&");
			}
			URL url = new URL(SERVER_URL+"shaharlarisemlege.php?"+data.toString());
			URLConnection cn = url.openConnection();
			InputStream in = cn.getInputStream();
			br = new BufferedReader(new InputStreamReader(in));
			String line = br.readLine();
			int n = 0; 
			if (line != null) {
				try {
					n = Integer.parseInt(line);
				} catch (NumberFormatException e ) {
					// skip lines until the first number
					boolean parsed = false;
					while (!parsed && line != null) {
						line = br.readLine();
						if (line != null) {
							try {
								n = Integer.parseInt(line);
								parsed = true;
							} catch (NumberFormatException e1 ) {
							}
						}
					}
				}
			}
			for (int i=0; i<n; i++ ){
				line = br.readLine();
				if (line ==null) {
					break;
				}
				int cityId = Integer.parseInt(line.trim());
				line = br.readLine();
				if (line ==null) {
					break;
				}
				result.add(new City (cityId, line.trim()));
			}

			line = br.readLine();
			n = 0;
			if (line != null) {
				try {
					n = Integer.parseInt(line);
				} catch (NumberFormatException e ) {
					// skip lines until the first number
					boolean parsed = false;
					while (!parsed && line != null) {
						line = br.readLine();
						if (line != null) {
							try {
								n = Integer.parseInt(line);
								parsed = true;
							} catch (NumberFormatException e1 ) {
							}
						}
					}
				}
			}
			// The JVM-wide default locale is switched to US for the extension section and restored
			// in the finally block, even when parsing fails; other threads see the change in the
			// meantime.
			Locale.setDefault(Locale.US);
			for (int i=0; i<n; i++ ){
				// cityId
				line = br.readLine();
				if (line ==null) {
					break;
				}
				int cityId = Integer.parseInt(line.trim());
				CityExtention cityExtention = new CityExtention();
				// The extension is added to the list before its fields are read, so a stream that
				// ends mid-record leaves a partly filled entry behind.
				resultExtention.add(cityExtention);
				
				// lantitude
				line = br.readLine();
				if (line ==null) {
					break;
				}
				cityExtention.setLantitude(Double.parseDouble(line.trim()));
				// longitude
				line = br.readLine();
				if (line ==null) {
					break;
				}
				cityExtention.setLongitude(Double.parseDouble(line.trim()));
				
				// countryId
				line = br.readLine();
				if (line ==null) {
					break;
				}
				cityExtention.setCountryId(Integer.parseInt(line.trim()));
			}


			line = br.readLine();
			n = 0;
			if (line != null) {
				try {
					n = Integer.parseInt(line);
				} catch (NumberFormatException e ) {
					// skip lines until the first number
					boolean parsed = false;
					while (!parsed && line != null) {
						line = br.readLine();
						if (line != null) {
							try {
								n = Integer.parseInt(line);
								parsed = true;
							} catch (NumberFormatException e1 ) {
							}
						}
					}
				}
			}
			for (int i=0; i<n; i++ ){
				line = br.readLine();
				if (line ==null) {
					break;
				}
				int countryId = Integer.parseInt(line.trim());
				line = br.readLine();
				if (line ==null) {
					break;
				}
				resultCountry.add(new Country (countryId, line.trim()));
			}
			
		} catch (IOException | NumberFormatException e) {
			throw new KonConnectException(e);
		} finally {
			Locale.setDefault(l);
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					throw new KonConnectException(e);
				}
			}
		}
		return new CityResult(result, resultExtention, resultCountry);
	}
	
	private Map<String, String> getRequestProperties(final Map<String, String> sysData, final boolean monthBegin) {
		return getRequestProperties(sysData, monthBegin, true);
	}

	private Map<String, String> getRequestProperties(final Map<String, String> sysData) {
		return getRequestProperties(sysData, false, false);
	}
	
	/**
	 * APPLICATION_ID, LANG and VERSION are always sent. The full form used by getData also adds
	 * CITY, falling back to KonFacade.DEFAULT_CITY_ID when the stored city is empty, and
	 * MONTH_BEGIN as "true" or "false".
	 */
	private Map<String, String> getRequestProperties(final Map<String, String> sysData, final boolean monthBegin, final boolean isFull) {
		Map<String, String> result = new HashMap<String, String>();
		result.put(SystemDataField.APPLICATION_ID.name(), sysData.get(SystemDataField.APPLICATION_ID.name()));
		result.put(LANG, StringConstants.LANG);
		result.put(VERSION_NAME, VERSION);
		if (isFull) {
			String cityId = sysData.get(SystemDataField.CITY.name());
			if (Util.isEmpty(cityId)) {
				cityId = String.valueOf(KonFacade.DEFAULT_CITY_ID);
			}
			result.put(SystemDataField.CITY.name(), cityId);
			result.put(MONTH_BEGIN, String.valueOf(monthBegin));
		}
		return result;
	}
	
	/**
	 * A token that is not an integer throws NumberFormatException; an empty or all-space line
	 * gives an empty list.
	 */
	private List<Integer> getListFromString(final String line) {
		List<Integer> result = new ArrayList<Integer>();
		StringTokenizer st = new StringTokenizer(line, " ");
		while (st.countTokens() > 0) {
			result.add(Integer.parseInt(st.nextToken()));
		}
		return result;
	}
	
	/**
	 * Pads hours and minutes with -1 up to seven entries. Each loop starts at size-1 and runs to
	 * 5, adding 7-size values, so 4 hours gain three -1s and an empty list gains seven. Lists with
	 * seven or more entries are left as they are.
	 */
	private void normilizeDayInfos(List<DayInfo> dayInfos) {
		for (DayInfo dayInfo : dayInfos) {
			for (int i=dayInfo.getHours().size()-1; i<6; i++) {
				dayInfo.getHours().add(-1);
			}
			for (int i=dayInfo.getMinutes().size()-1; i<6; i++) {
				dayInfo.getMinutes().add(-1);
			}
		}
	}
}
