/*
 * Computes the great-circle distance in metres and the initial bearing in degrees between two
 * latitude and longitude points, treating the Earth as a sphere of radius EARTH_RADIUS. The class
 * holds no state.
 */
package ru.xe.kon.core;

public class GeoUtils {

	private static double EARTH_RADIUS = 6372795;

	/**
	 * Returns a new instance on each call.
	 */
	public static GeoUtils getInstance() {
		return new GeoUtils();
	}

	/**
	 * @param latitude1, longitude1 координаты 1-й точки 
	 * @param latitude2, longitude2 координаты 2-й точки 
	 * @return азимут в градусах 
	 */
	public double getAzimuth(double latitude1, double longitude1,
			double latitude2, double longitude2) {
		return azimuthAndDistance(latitude1, longitude1, latitude2, longitude2)[1];
	}

	
	public double getDistance(double latitude1, double longitude1,
			double latitude2, double longitude2) {
		return azimuthAndDistance(latitude1, longitude1, latitude2, longitude2)[0];
	}

	
	/**
	 * Returns {distance, azimuth}. getDistance and getAzimuth each pick one element, so each call
	 * repeats the whole computation.
	 */
	public double[] azimuthAndDistance(double latitude1, double longitude1,
			double latitude2, double longitude2) {
		double pi = Math.PI;
		// перевод координат в радианы 
		double lat1 = latitude1 * pi / 180;
		double lat2 = latitude2 * pi / 180;
		double long1 = longitude1 * pi / 180;
		double long2 = longitude2 * pi / 180;
		// косинусы и синусы широт и разницы долгот
		double cl1 = Math.cos(lat1);
		double cl2 = Math.cos(lat2);
		double sl1 = Math.sin(lat1);
		double sl2 = Math.sin(lat2);
		double delta = long2 - long1;
		double cdelta = Math.cos(delta);
		double sdelta = Math.sin(delta);
		// вычисления длины большого круга 
		double y = Math.sqrt(Math.pow(cl2 * sdelta, 2) + Math.pow(cl1 * sl2 - sl1 * cl2
				* cdelta, 2));
		double x = sl1 * sl2 + cl1 * cl2 * cdelta;
		double ad = Math.atan2(y, x);
		double dist = ad * EARTH_RADIUS;
		// вычисление начального азимута 
		x = (cl1 * sl2) - (sl1 * cl2 * cdelta);
		y = sdelta * cl2;
		// atan only covers -90..90, so adding 180 when x < 0 reaches the other half-plane.
		double z = Math.toDegrees(Math.atan(-y / x));
		if (x < 0) {
			z = z + 180;
		}
		// Wraps z into [-180, 180), negates it and maps it into [0, 2π), giving a clockwise
		// bearing from north. Due east from (0, 0) gives z = -90, which ends as 90.
		double z2 = (z + 180) % 360 - 180;
		z2 = -Math.toRadians(z2);
		double anglerad2 = z2 - ((2 * pi) * Math.floor((z2 / (2 * pi))));
		double angledeg = (180 * anglerad2) / pi;
		double[] result = new double[2];
		result[0] = dist;
		result[1] = angledeg;
		return result;
	}
}
