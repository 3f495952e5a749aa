// Stand-in for the app's server (not available): answers yananiqabulitu.php, shaharlarisemlege.php
// and waqitcibaru.php on 127.0.0.1 in the line format that ru.xe.kon.core.KonHttpFacadeImpl reads.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicLong;

import ru.xe.kon.core.KonComputingNamazFacadeImpl;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.praytime.PrayTimeAsrMethod;
import ru.xe.kon.core.praytime.PrayTimeMethod;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class KonServer {
	private static final String DEFAULT_CITY_ID = "820";
	private static final AtomicLong nextApplicationId = new AtomicLong(System.currentTimeMillis());

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("KonServer on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port (see getAddress().getPort()). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				StringBuilder sb = new StringBuilder();
				int code = 200;
				try {
					if (path.endsWith("/yananiqabulitu.php")) {
						line(sb, 1);
						line(sb, nextApplicationId.incrementAndGet());
					} else if (path.endsWith("/shaharlarisemlege.php")) {
						cities(sb);
					} else if (path.endsWith("/waqitcibaru.php")) {
						code = data(sb, getParams(exchange.getRequestURI().getQuery()));
					} else {
						code = 404;
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					code = 500;
				}
				if (code != 200) {
					sb = new StringBuilder();
					line(sb, "error " + code);
				}
				byte[] bytes = sb.toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(code, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		return server;
	}

	private static void cities(StringBuilder sb) {
		List<String[]> cities = readTable("cities.txt");
		line(sb, cities.size());
		for (String[] city : cities) {
			line(sb, city[0]);
			line(sb, city[1]);
		}
		line(sb, cities.size());
		for (String[] city : cities) {
			line(sb, city[0]);
			line(sb, Double.parseDouble(city[2]));
			line(sb, Double.parseDouble(city[3]));
			line(sb, city[4]);
		}
		List<String[]> countries = readTable("countries.txt");
		line(sb, countries.size());
		for (String[] country : countries) {
			line(sb, country[0]);
			line(sb, country[1]);
		}
	}

	// ads, the month's times (none for city -1), a text per day, emergency, date, big hadith, big ads
	private static int data(StringBuilder sb, Map<String, String> params) {
		String cityId = params.get("CITY");
		cityId = cityId == null || cityId.trim().isEmpty() ? DEFAULT_CITY_ID : cityId.trim();
		String[] city = null;
		for (String[] c : readTable("cities.txt")) {
			if (c[0].equals(cityId)) {
				city = c;
			}
		}
		if (city == null && !cityId.equals("-1")) {
			return 404; // unknown city
		}
		Calendar today = Calendar.getInstance();
		int days = today.getActualMaximum(Calendar.DAY_OF_MONTH);

		lines(sb, readLines("ads.txt"));
		if (city == null) {
			line(sb, 0);
		} else {
			line(sb, days);
			List<DayInfo> times = new ArrayList<DayInfo>();
			while (times.size() < days) {
				times.add(new DayInfo());
			}
			// The app's own computation: Fajr, Sunrise, -1, Dhuhr, Asr, Maghrib, Isha
			new KonComputingNamazFacadeImpl().settingPrayTimes(times, PrayTimeMethod.ISNA, PrayTimeAsrMethod.HANAFI,
					Double.parseDouble(city[3]), Double.parseDouble(city[2]), Double.parseDouble(city[5]));
			for (DayInfo day : times) {
				line(sb, joined(day.getHours()));
				line(sb, joined(day.getMinutes()));
			}
		}
		List<String> hadiths = readLines("hadiths.txt");
		line(sb, hadiths.isEmpty() ? 0 : days);
		for (int day = 0; day < days && !hadiths.isEmpty(); day++) {
			line(sb, hadiths.get(day % hadiths.size()));
		}
		firstLine(sb, "emergency.txt");
		line(sb, 1);
		line(sb, new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
		firstLine(sb, "big.txt");
		lines(sb, readLines("bigads.txt"));
		return 200;
	}

	private static Map<String, String> getParams(String query) {
		Map<String, String> result = new HashMap<String, String>();
		if (query != null) {
			StringTokenizer st = new StringTokenizer(query, "&");
			while (st.hasMoreTokens()) {
				String pair = st.nextToken();
				int i = pair.indexOf('=');
				if (i > 0) {
					result.put(pair.substring(0, i), pair.substring(i + 1));
				}
			}
		}
		return result;
	}

	private static void line(StringBuilder sb, Object value) {
		sb.append(value).append('\n');
	}

	private static String joined(List<Integer> values) {
		StringBuilder result = new StringBuilder();
		for (Integer value : values) {
			result.append(result.length() > 0 ? " " : "").append(value);
		}
		return result.toString();
	}

	private static void lines(StringBuilder sb, List<String> lines) {
		line(sb, lines.size());
		for (String s : lines) {
			line(sb, s);
		}
	}

	/** A count of 0 or 1, then the file's first line if it has one. */
	private static void firstLine(StringBuilder sb, String name) {
		List<String> lines = readLines(name);
		lines(sb, lines.isEmpty() ? lines : lines.subList(0, 1));
	}

	private static List<String[]> readTable(String name) {
		List<String[]> result = new ArrayList<String[]>();
		for (String s : readLines(name)) {
			result.add(s.split("\t"));
		}
		return result;
	}

	// The file's lines next to this class, without blank lines and '#' comments; none if it is missing.
	private static List<String> readLines(String name) {
		List<String> result = new ArrayList<String>();
		InputStream in = KonServer.class.getResourceAsStream(name);
		if (in == null) {
			return result;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String s;
				while ((s = br.readLine()) != null) {
					s = s.trim();
					if (!s.isEmpty() && !s.startsWith("#")) {
						result.add(s);
					}
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
}
