/*
 * Converts between Hebrew dates, Gregorian dates and absolute day numbers. The Hebrew side rests
 * on elapsedDays and getNewYear, which caches each 1 Tishrei in EventData.newYears. Month lengths
 * follow from the year's length, and both Hebrew converters walk month by month from Tishrei. The
 * secular side has a closed formula in one direction and, in the other, a search around an
 * estimate.
 */
package drarevo;

/**
 * The Hebrew calendar: leap years, month lengths, the day of the week and the conversions of
 * Hebrew and secular (Gregorian) dates to and from absolute day numbers.
 */
public class HebCalendar {
	/** Absolute day number of 1 Tishrei of the year 1. */
	static final int EPOCH = -1373427;

	public static boolean isLeapYear(int year) {
		// This picks seven years of every nineteen. For example, 5784 gives 40489, which is
		// exactly 2131 × 19, so the remainder is 0 and the year is leap.
		return (7 * year + 1) % 19 < 7;
	}

	/**
	 * 0 for Sunday through 6 for Shabbat.
	 */
	public static int getDayOfWeek(int absolute) {
		// Day 1 is a Monday, so 1 is Monday and 0 is Sunday. This holds only for positive day
		// numbers, since % keeps the sign.
		return absolute % 7;
	}

	/**
	 * The day of the omer counted on that date: 1 on 16 Nisan through 49 on 5 Sivan, 0 otherwise.
	 */
	public static int getOmerDay(DateHolder date) {
		DateData d = date.dateHebrew;
		// Nisan's 30 days put 1 Iyar at day 16, and Iyar's 29 days put 1 Sivan at 45 and 5 Sivan
		// at 49.
		if (d.month == 0 && d.day >= 16) {
			return d.day - 15;
		} else if (d.month == 1) {
			return d.day + 15;
		} else if (d.month == 2 && d.day <= 5) {
			return d.day + 44;
		}
		return 0;
	}

	/**
	 * Days from the epoch to the molad of Tishrei of the year, moved a day when the molad is at or
	 * after noon or when the new year would fall on Sunday, Wednesday or Friday.
	 */
	static int elapsedDays(int year) {
		// There are 235 months in 19 years; for example, year 1 gives 1/19 = 0 months before it.
		// Time is counted in parts, 25920 to a day, with 13753 parts beyond 29 days in each month.
		long months = (235L * year - 234) / 19;
		long parts = 12084 + 13753 * months;
		long days = 29 * months + parts / 25920;
		if ((3 * (days + 1)) % 7 < 3) {
			days++;
		}
		return (int) days;
	}

	/**
	 * Absolute day number of 1 Tishrei of the year.
	 */
	static int getNewYear(int year) {
		// Each year is computed once and then served from the cache until
		// EventData.resetDisplaySettings clears it; a miss costs three elapsedDays calls.
		Integer kept = (Integer) EventData.newYears.get(new Integer(year));
		if (kept != null) {
			return kept.intValue();
		}
		int before = elapsedDays(year - 1), now = elapsedDays(year), after = elapsedDays(year + 1);
		// keeps every year 353 to 355 or 383 to 385 days long
		int delay = (after - now == 356) ? 2 : ((now - before == 382) ? 1 : 0);
		int newYear = EPOCH + now + delay;
		EventData.newYears.put(new Integer(year), new Integer(newYear));
		return newYear;
	}

	static int getMonthLength(int month, int year) {
		// The last digit of the year length tells the kinds apart: 353/383 end in 3, 354/384 in 4,
		// 355/385 in 5. Month 7 has 30 days only in a 5-year, and month 8 has 29 only in a 3-year.
		int yearLength = getNewYear(year + 1) - getNewYear(year);
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 9:
			case 12:
				return 29;
			case 7:
				return (yearLength % 10 == 5) ? 30 : 29;
			case 8:
				return (yearLength % 10 == 3) ? 29 : 30;
			case 11:
				return isLeapYear(year) ? 30 : 29;
			default:
				return 30;
		}
	}

	/**
	 * The month after this one in the order of the year: Tishrei (6) … Adar (11), Adar II (12) in a
	 * leap year, Nisan (0) … Elul (5).
	 */
	private static int nextMonth(int month, int year) {
		if (month == 11) {
			return isLeapYear(year) ? 12 : 0;
		}
		return (month == 12) ? 0 : month + 1;
	}

	static int hebrewToAbsolute(int day, int month, int year) {
		int absolute = getNewYear(year);
		int m = 6;
		// This adds whole months from Tishrei until the target month, so Nisan (0) comes after
		// Adar in the same year number. The k < 13 bound stops the walk after one round when the
		// year has no such month, such as 12 in a common year.
		for (int k = 0; m != month && k < 13; k++) {
			absolute += getMonthLength(m, year);
			m = nextMonth(m, year);
		}
		return absolute + day - 1;
	}

	static DateData absoluteToHebrew(int absolute) {
		// This divides by an average Hebrew year length to get an estimate, which the two loops
		// then correct by at most a few years against exact new-year days.
		int year = (int) ((absolute - EPOCH) / 365.2468) + 1;
		while (getNewYear(year + 1) <= absolute) {
			year++;
		}
		while (getNewYear(year) > absolute) {
			year--;
		}
		int start = getNewYear(year);
		int month = 6;
		// Each full month before the date is consumed; the remainder gives the 1-based day.
		while (absolute >= start + getMonthLength(month, year)) {
			start += getMonthLength(month, year);
			month = nextMonth(month, year);
		}
		return new DateData(absolute - start + 1, month, year);
	}

	static int secularToAbsolute(int day, int month, int year) {
		int y = year - 1;
		// This counts the days of earlier years by the Gregorian leap rules, plus the days before
		// the month with February taken as 30 days. For example, March gives (1101 − 362)/12 = 61,
		// and the step below takes 2 off in a common year, giving 59.
		int absolute = 365 * y + y / 4 - y / 100 + y / 400 + (367 * (month + 1) - 362) / 12 + day;
		if (month > 1) {
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			absolute -= leap ? 1 : 2;
		}
		return absolute;
	}

	static DateData absoluteToSecular(int absolute) {
		// This estimates the year from the mean Gregorian year, then corrects it against exact 1
		// January days.
		int year = (int) (absolute / 365.2425) + 1;
		while (secularToAbsolute(1, 0, year + 1) <= absolute) {
			year++;
		}
		while (secularToAbsolute(1, 0, year) > absolute) {
			year--;
		}
		// This searches down from December for the first month that starts on or before the day.
		int month = 11;
		while (secularToAbsolute(1, month, year) > absolute) {
			month--;
		}
		return new DateData(absolute - secularToAbsolute(1, month, year) + 1, month, year);
	}
}
