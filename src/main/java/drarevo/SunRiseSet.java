/*
 * Computes sun times with the Almanac for Computers steps in degrees, using its own sine, cosine,
 * arctangent and arccosine built on CLDC's Math. getTimeUTC stores the day of the secular year and
 * the place's coordinates in static fields, and recalcZenithAngleUTC reads them.
 * recalcZenithAngleUTC must therefore follow a getTimeUTC call, and every caller shares that
 * state.
 */
package drarevo;

/**
 * The times at which the sun stands at a given angle from the zenith, by the sunrise and sunset
 * algorithm of the Almanac for Computers. It remembers the date and place of the last
 * computation, so recalcZenithAngleUTC can be asked for other angles on the same day.
 */
public class SunRiseSet {
	static int dayOfYear;
	static double latitude;
	static double longitude;

	static int getTimeUTC(DateHolder date, LocationHolder place, int angle) {
		// For 1 January this gives 1.
		dayOfYear = date.dateAbsolute - HebCalendar.secularToAbsolute(1, 0, date.dateSecular.year) + 1;
		latitude = place.latitude;
		longitude = place.longitude;
		return recalcZenithAngleUTC(angle);
	}

	/**
	 * UTC seconds since midnight at which the sun stands angle arc-seconds from the zenith: before
	 * noon for a negative angle, after noon for a positive one. Where the sun does not reach the
	 * angle that day, the time at which it comes nearest.
	 */
	public static int recalcZenithAngleUTC(int angle) {
		boolean morning = angle < 0;
		// For example, 327000 arc-seconds gives 90.833°.
		double zenith = Math.abs(angle) / 3600.0;
		double lngHour = longitude / 15;
		// The approximate moment is 6 or 18 local mean hours, shifted by the longitude in hours.
		double t = dayOfYear + ((morning ? 6 : 18) - lngHour) / 24;
		// the sun's mean anomaly and true longitude
		double m = 0.9856 * t - 3.289;
		double l = normalize(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634);
		double ra = normalize(Math.toDegrees(atan(0.91764 * Math.tan(Math.toRadians(l)))));
		// right ascension in the same quadrant as the longitude, in hours
		ra = (ra + Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90) / 15;
		double sinDec = 0.39782 * sin(l);
		double cosDec = Math.sqrt(1 - sinDec * sinDec);
		double cosH = (cos(zenith) - sinDec * sin(latitude)) / (cosDec * cos(latitude));
		// The clamp turns a sun that never reaches the angle into h = 0 or 180, its nearest
		// approach.
		double h = Math.toDegrees(acos(Math.max(-1, Math.min(1, cosH))));
		if (morning) {
			// Morning takes the hour angle east of the meridian.
			h = 360 - h;
		}
		double localMean = h / 15 + ra - 0.06571 * t - 6.622;
		// The cast truncates to whole seconds before wrapping into 0..86399.
		int seconds = (int) ((localMean - lngHour) * 3600) % 86400;
		return (seconds < 0) ? seconds + 86400 : seconds;
	}

	private static double normalize(double degrees) {
		degrees = degrees % 360;
		return (degrees < 0) ? degrees + 360 : degrees;
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}

	/**
	 * CLDC has no inverse trigonometric functions. The argument is brought under 1 and halved
	 * twice (atan x = 2 atan(x / (1 + sqrt(1 + x²)))), then the series is summed.
	 */
	static double atan(double x) {
		boolean negative = x < 0;
		x = Math.abs(x);
		boolean inverted = x > 1;
		if (inverted) {
			// For x > 1, atan x = π/2 − atan(1/x), which is applied after the series.
			x = 1 / x;
		}
		// Two halvings take x ≤ 1 down to at most tan(π/16) ≈ 0.2, so 20 odd terms (n = 1..39) of
		// the series converge well; multiplying by 4 undoes the halvings.
		for (int i = 0; i < 2; i++) {
			x = x / (1 + Math.sqrt(1 + x * x));
		}
		double sum = 0, term = x;
		for (int n = 1; n < 40; n += 2) {
			sum += term / n;
			term *= -x * x;
		}
		sum *= 4;
		if (inverted) {
			sum = Math.PI / 2 - sum;
		}
		return negative ? -sum : sum;
	}

	static double acos(double x) {
		// The endpoints are returned directly, because the formula below would divide by sqrt(0).
		if (x >= 1) {
			return 0;
		} else if (x <= -1) {
			return Math.PI;
		}
		return Math.PI / 2 - atan(x / Math.sqrt(1 - x * x));
	}
}
