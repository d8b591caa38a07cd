/*
 * Holds the cache that HebCalendar.getNewYear fills, mapping an Integer year to the Integer
 * absolute day of its 1 Tishrei.
 */
package drarevo;

import java.util.Hashtable;

/**
 * State that the calendar classes keep between calls: the first day of each Hebrew year
 * computed so far.
 */
public class EventData {
	static Hashtable newYears = new Hashtable();

	/**
	 * Forgets what was kept, so the next computations start afresh.
	 */
	public static void resetDisplaySettings() {
		newYears.clear();
	}
}
