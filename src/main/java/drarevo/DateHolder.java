/*
 * Keeps the three forms of one day in step by routing every change through setAbsolute, which
 * derives the Hebrew and secular dates from the absolute number with HebCalendar. A new instance
 * has null dates and absolute 0 until an accept or increment method is called.
 */
package drarevo;

import java.util.Calendar;

/**
 * One day, held as a Hebrew date, a secular date and an absolute day number (day 1 is 1 January
 * of the year 1); the three always name the same day.
 */
public class DateHolder {
	public DateData dateHebrew;
	public DateData dateSecular;
	public int dateAbsolute;

	/**
	 * Today, by the device clock in its own time zone.
	 */
	public void acceptCurrentDate() {
		Calendar c = Calendar.getInstance();
		setAbsolute(HebCalendar.secularToAbsolute(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR)));
	}

	public void incrementDay(int days) {
		// A negative count moves the day backward.
		setAbsolute(dateAbsolute + days);
	}

	/**
	 * With rollOver a day past the end of the month is taken as a day of the next month; without
	 * it such a day is the month's last.
	 */
	public void acceptHebrewDate(DateData date, boolean rollOver) {
		int day = date.day;
		if (!rollOver) {
			// For example, day 30 of a 29-day month becomes 29 here. With rollOver it stays 30 and
			// lands on the 1st of the next month, because hebrewToAbsolute just adds day − 1.
			day = Math.min(day, HebCalendar.getMonthLength(date.month, date.year));
		}
		setAbsolute(HebCalendar.hebrewToAbsolute(day, date.month, date.year));
	}

	private void setAbsolute(int absolute) {
		dateAbsolute = absolute;
		dateHebrew = HebCalendar.absoluteToHebrew(absolute);
		dateSecular = HebCalendar.absoluteToSecular(absolute);
	}
}
