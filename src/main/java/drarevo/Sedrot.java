/*
 * Finds the weekly reading by counting from the start of a cycle. getReading moves to the coming
 * Shabbat, picks the cycle that holds it, and steps through each earlier Shabbat of that cycle,
 * advancing one portion, or two when getJoins marked the portion joined. getJoins derives the
 * joins for the diaspora from counts of Shabbatot before Tisha b'Av and before Rosh HaShanah, then
 * separates some pairs for Israel. The result packs portion and join as twice the index plus one,
 * and MText.SedrotNames turns that into names.
 */
package drarevo;

/**
 * The weekly Torah portions. A cycle starts with Bereshit on the first Shabbat after Simchat
 * Torah; Shabbatot that are Yom Tov or Chol HaMoed read no portion, and pairs are read together
 * as the Shabbatot before the fixed points of the year require: Devarim on the last Shabbat
 * before Tisha b'Av, Nitzavim on the last before Rosh HaShanah. Where a second day of Yom Tov falls on Shabbat in the diaspora only, Israel reads
 * ahead and then separates a pair that the diaspora reads together.
 */
public class Sedrot {
	static final int VAYAKHEL = 21, TAZRIA = 26, ACHAREI = 28, BEHAR = 31, CHUKAT = 38,
		MATOT = 41, DEVARIM = 43, NITZAVIM = 50, HAAZINU = 52, VEZOT_HABERACHA = 53;

	/**
	 * The portion read on the coming Shabbat (the date itself on Shabbat), the first of a joined
	 * pair; 53 on Simchat Torah, -1 when that Shabbat reads no weekly portion.
	 */
	public static int getSedraIndex(DateHolder date, LocationHolder location) {
		DateData d = date.dateHebrew;
		// This is checked before getReading, so the day of Simchat Torah returns 53 whatever the
		// weekday.
		if (d.month == 6 && d.day == ((location.holidayStyle == 0) ? 22 : 23)) {
			return VEZOT_HABERACHA;
		}
		int reading = getReading(date, location);
		// Halving drops the join bit, leaving the first portion of a pair.
		return (reading < 0) ? -1 : reading / 2;
	}

	/**
	 * The names of the portion or joined pair read on the coming Shabbat, null when none.
	 */
	public static String[] getSedrotNames(DateHolder date, LocationHolder location) {
		int reading = getReading(date, location);
		if (reading < 0) {
			return null;
		}
		if (reading % 2 == 1) {
			// An odd reading names the portion and the one after it.
			return new String[] {MText.SedrotNames[reading / 2], MText.SedrotNames[reading / 2 + 1]};
		}
		return new String[] {MText.SedrotNames[reading / 2]};
	}

	/**
	 * Twice the portion's index, plus 1 when it is read with the next; -1 for none.
	 */
	private static int getReading(DateHolder date, LocationHolder location) {
		boolean israel = location.holidayStyle == 0;
		// This adds the days to Shabbat (6); for example, a Tuesday (2) adds 4, and Shabbat itself
		// adds 0.
		int shabbat = date.dateAbsolute + 6 - HebCalendar.getDayOfWeek(date.dateAbsolute);
		if (isHoliday(shabbat, israel)) {
			return -1;
		}
		int year = HebCalendar.absoluteToHebrew(shabbat).year;
		// Shabbatot between Rosh HaShanah and the cycle start still belong to the previous year's
		// cycle.
		if (shabbat < getCycleStart(year)) {
			year--;
		}
		boolean[] joined = getJoins(year, israel);
		int portion = 0;
		// Each Shabbat before the target that is not a holiday consumes the current portion, or
		// two when that portion is joined to the next.
		for (int s = getCycleStart(year); s < shabbat; s += 7) {
			if (!isHoliday(s, israel)) {
				portion += joined[portion] ? 2 : 1;
			}
		}
		return 2 * portion + (joined[portion] ? 1 : 0);
	}

	/**
	 * The first Shabbat after Simchat Torah of the year.
	 */
	private static int getCycleStart(int year) {
		int day = HebCalendar.hebrewToAbsolute(23, 6, year);
		// This gives the first Shabbat on or after 23 Tishrei, that day itself when it is Shabbat.
		return day + (6 - HebCalendar.getDayOfWeek(day));
	}

	/**
	 * Rosh HaShanah, Yom Kippur, Sukkot to Shemini Atzeret, Pesach and Shavuot, with the second
	 * days of the diaspora.
	 */
	private static boolean isHoliday(int absolute, boolean israel) {
		DateData d = HebCalendar.absoluteToHebrew(absolute);
		int extra = israel ? 0 : 1;
		// Outside Israel, extra adds 23 Tishrei, 22 Nisan and 7 Sivan.
		return (d.month == 6 && (d.day <= 2 || d.day == 10 || (d.day >= 15 && d.day <= 22 + extra)))
			|| (d.month == 0 && d.day >= 15 && d.day <= 21 + extra)
			|| (d.month == 2 && d.day >= 6 && d.day <= 6 + extra);
	}

	/**
	 * Shabbatot that read a portion from first to last, both included.
	 */
	private static int countShabbatot(int first, int last, boolean israel) {
		int count = 0;
		// The start is moved to its Shabbat, or kept when first is already Shabbat.
		for (int s = first + (6 - HebCalendar.getDayOfWeek(first)); s <= last; s += 7) {
			if (!isHoliday(s, israel)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Joins as many of the pairs, in that order, as the portions from first to last exceed the
	 * Shabbatot.
	 */
	private static void join(boolean[] joined, int[] pairs, int first, int last, int shabbatot) {
		// The number of joins is the portions in the range minus the Shabbatot, capped by the
		// list. For example, portions 0..DEVARIM are 44, so 40 Shabbatot join the first four pairs
		// listed, and 44 or more join none.
		for (int i = 0; i < pairs.length && i < (last - first + 1) - shabbatot; i++) {
			joined[pairs[i]] = true;
		}
	}

	/**
	 * For each portion of the cycle that starts in the year, whether it is read with the next.
	 */
	private static boolean[] getJoins(int year, boolean israel) {
		// Size 54 covers every index 0..53, though the loops can test one past a final join.
		boolean[] joined = new boolean[VEZOT_HABERACHA + 1];
		boolean leap = HebCalendar.isLeapYear(year);
		int pesach = HebCalendar.hebrewToAbsolute(15, 0, year);
		int shavuot = HebCalendar.hebrewToAbsolute(6, 2, year);
		int tishaBeav = HebCalendar.hebrewToAbsolute(9, 4, year);
		int roshHashana = HebCalendar.getNewYear(year + 1);
		// Pesach + 7 is 22 Nisan, the eighth day kept only outside Israel.
		boolean pesachOnShabbat = HebCalendar.getDayOfWeek(pesach + 7) == 6;
		// If 6 Sivan is a Friday, 7 Sivan, a diaspora holiday, falls on Shabbat.
		boolean shavuotOnFriday = HebCalendar.getDayOfWeek(shavuot) == 5;

		int[] pairs;
		if (leap) {
			pairs = shavuotOnFriday ? new int[] {CHUKAT, MATOT} : new int[] {MATOT, CHUKAT};
		} else {
			pairs = shavuotOnFriday ? new int[] {TAZRIA, ACHAREI, BEHAR, CHUKAT, MATOT, VAYAKHEL}
				: new int[] {TAZRIA, ACHAREI, BEHAR, MATOT, VAYAKHEL, CHUKAT};
		}
		// The count passes false, so the joins fit the diaspora's Shabbatot, and the Israel
		// adjustments below start from them.
		join(joined, pairs, 0, DEVARIM, countShabbatot(getCycleStart(year), tishaBeav, false));
		// Vayelech and Haazinu take the Shabbatot between Rosh HaShanah and Sukkot; with one only,
		// Vayelech is read with Nitzavim.
		join(joined, new int[] {NITZAVIM}, NITZAVIM + 1, HAAZINU,
			countShabbatot(roshHashana, roshHashana + 13, false));
		if (israel && pesachOnShabbat) {
			// In Israel that extra Shabbat reads ahead, so one pair is read apart: Matot in a leap
			// year, Behar otherwise.
			joined[leap ? MATOT : BEHAR] = false;
		}
		if (israel && shavuotOnFriday) {
			joined[CHUKAT] = false;
		}
		return joined;
	}
}
