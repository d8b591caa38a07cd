/*
 * Stores a place's coordinates, height, zone and summer-time flag, and turns SunRiseSet's UTC
 * results into local seconds since midnight. Sunrise and sunset use the same SunRiseSet call: the
 * horizon angle is negated for the morning and enlarged with elevation.
 */
package drarevo;

/**
 * A place: latitude, longitude, elevation and time zone, and how its holidays are kept
 * (holidayStyle 0 in Israel, 1 in the diaspora).
 */
public class LocationHolder {
	public int holidayStyle;
	/** 1 adds an hour of summer time to local times. */
	public int dstMode;

	/** Degrees, north positive. */
	double latitude;
	/** Degrees, east positive. */
	double longitude;
	int elevation;
	/** Seconds east of Greenwich. */
	int zoneOffset;

	/** Sunrise and sunset: the sun's centre 90°50' from the zenith, in arc-seconds. */
	static final int HORIZON = 327000;

	/**
	 * {degrees, minutes, seconds, 1 for south}.
	 */
	public void acceptLatitude(int[] latitude) {
		this.latitude = toDegrees(latitude);
	}

	/**
	 * {degrees, minutes, seconds, 1 for west}.
	 */
	public void acceptLongitude(int[] longitude) {
		this.longitude = toDegrees(longitude);
	}

	private static double toDegrees(int[] value) {
		double degrees = value[0] + value[1] / 60.0 + value[2] / 3600.0;
		// Only 1 in the last slot makes the value negative; any other value keeps it positive.
		return (value[3] == 1) ? -degrees : degrees;
	}

	/**
	 * Metres above the sea.
	 */
	public void acceptElevation(int metres) {
		elevation = metres;
	}

	/**
	 * {hours, minutes, 1 for west of Greenwich}.
	 */
	public void acceptTimeZone(int[] zone) {
		// For example, {2, 0, 0} gives 7200, and {5, 30, 1} gives −19800.
		zoneOffset = (zone[0] * 3600 + zone[1] * 60) * ((zone[2] == 1) ? -1 : 1);
	}

	/**
	 * Local seconds since midnight; from a height the horizon is lower, so the sun rises earlier.
	 */
	public int getSunRiseTime(DateHolder date) {
		return timeUTCtoLocal(SunRiseSet.getTimeUTC(date, this, -horizon()));
	}

	public int getSunSetTime(DateHolder date) {
		return timeUTCtoLocal(SunRiseSet.getTimeUTC(date, this, horizon()));
	}

	/**
	 * The horizon's dip is 0.0347° for the square root of the height in metres.
	 */
	private int horizon() {
		// Here 0.0347° is 124.92 arc-seconds. For example, 100 m adds 124.92 × 10 ≈ 1249
		// arc-seconds.
		return HORIZON + (int) (124.92 * Math.sqrt(elevation));
	}

	public int timeUTCtoLocal(int utcSeconds) {
		// The sum wraps into 0..86399; for example, UTC 82800 plus a 7200 offset gives 3600.
		int local = (utcSeconds + zoneOffset + dstMode * 3600) % 86400;
		return (local < 0) ? local + 86400 : local;
	}
}
