/*
 * A plain mutable triple used for both Hebrew and secular dates; nothing checks that the values
 * form a real day.
 */
package drarevo;

/**
 * A day of a month of a year. Hebrew months count from 0 (Nisan) to 12 (Adar II), with 6 for
 * Tishrei and 11 for Adar (Adar I in a leap year); secular months count from 0 (January).
 */
public class DateData {
	public int day;
	public int month;
	public int year;

	public DateData(int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}
}
