package drarevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The calendar as Manager calls it.
 */
public class CalendarTest {

	static DateHolder hebrew(int day, int month, int year) {
		DateHolder date = new DateHolder();
		date.acceptHebrewDate(new DateData(day, month, year), true);
		return date;
	}

	static DateHolder secular(int day, int month, int year) {
		// Any Hebrew date works as the start, because the holder is then moved by the difference
		// in absolute days to the requested secular day.
		DateHolder date = hebrew(1, 6, 5700);
		date.incrementDay(HebCalendar.secularToAbsolute(day, month, year) - date.dateAbsolute);
		return date;
	}

	static void assertDate(int day, int month, int year, DateData date) {
		// Compares one joined string, so a failure shows the whole date at once.
		assertEquals(day + "/" + month + "/" + year, date.day + "/" + date.month + "/" + date.year);
	}

	static LocationHolder place(int holidayStyle) {
		LocationHolder place = new LocationHolder();
		place.holidayStyle = holidayStyle;
		return place;
	}

	@Test
	public void hebrewAndSecularDatesConvertBothWays() {
		DateHolder date = hebrew(1, 6, 5786);
		assertDate(23, 8, 2025, date.dateSecular);
		// Day of week counts from Sunday as 0: 1 Tishrei 5786 fell on Tuesday 23 September 2025,
		// giving 2.
		assertEquals(2, HebCalendar.getDayOfWeek(date.dateAbsolute));
		date = hebrew(15, 0, 5785);
		assertDate(13, 3, 2025, date.dateSecular);
		assertEquals(0, HebCalendar.getDayOfWeek(date.dateAbsolute));
		// leap years: Adar I and Adar II
		assertTrue(HebCalendar.isLeapYear(5784) && !HebCalendar.isLeapYear(5785));
		assertDate(2, 2, 2005, hebrew(21, 11, 5765).dateSecular);
		assertDate(14, 12, 5784, secular(24, 2, 2024).dateHebrew);
		// across the end of a Hebrew year and of a secular year
		date = hebrew(29, 5, 5785);
		date.incrementDay(1);
		assertDate(1, 6, 5786, date.dateHebrew);
		date = secular(31, 11, 2025);
		date.incrementDay(1);
		assertDate(1, 0, 2026, date.dateSecular);
		assertDate(12, 9, 5786, date.dateHebrew);
		date.incrementDay(-2);
		assertDate(30, 11, 2025, date.dateSecular);
	}

	@Test
	public void aDayPastTheMonthRollsOverOnlyWhenAsked() {
		// 5784 is 383 days long, so its Kislev has 29 days; 5786's has 30
		assertDate(1, 9, 5784, hebrew(30, 8, 5784).dateHebrew);
		assertDate(30, 8, 5786, hebrew(30, 8, 5786).dateHebrew);
		DateHolder date = new DateHolder();
		// With false, an overlong day is clamped to the month's last day instead of rolling into
		// the next month.
		date.acceptHebrewDate(new DateData(30, 8, 5784), false);
		assertDate(29, 8, 5784, date.dateHebrew);
	}

	@Test
	public void theOmerIsCountedFromTheSecondDayOfPesach() {
		assertEquals(0, HebCalendar.getOmerDay(hebrew(15, 0, 5786)));
		assertEquals(1, HebCalendar.getOmerDay(hebrew(16, 0, 5786)));
		// Nisan has 30 days, so 16 to 30 Nisan count 1 to 15, and 1 Iyar is day 16.
		assertEquals(16, HebCalendar.getOmerDay(hebrew(1, 1, 5786)));
		assertEquals(49, HebCalendar.getOmerDay(hebrew(5, 2, 5786)));
		assertEquals(0, HebCalendar.getOmerDay(hebrew(6, 2, 5786)));
	}

	@Test
	public void theWeeklyPortionInIsraelAndTheDiaspora() {
		LocationHolder israel = place(0), diaspora = place(1);
		// Tuesday before Shabbat Miketz, and the Shabbat itself
		assertEquals(9, Sedrot.getSedraIndex(secular(16, 11, 2025), diaspora));
		assertArrayEquals(new String[] {"מקץ"}, Sedrot.getSedrotNames(secular(20, 11, 2025), israel));
		// the eighth day of Pesach on Shabbat: Israel reads on, until it reads Matot and Masei apart
		assertEquals(-1, Sedrot.getSedraIndex(secular(23, 3, 2022), diaspora));
		assertNull(Sedrot.getSedrotNames(secular(23, 3, 2022), diaspora));
		assertEquals(28, Sedrot.getSedraIndex(secular(23, 3, 2022), israel));
		assertArrayEquals(new String[] {"מטות", "מסעי"}, Sedrot.getSedrotNames(secular(30, 6, 2022), diaspora));
		assertArrayEquals(new String[] {"מסעי"}, Sedrot.getSedrotNames(secular(30, 6, 2022), israel));
		// the second day of Shavuot on Shabbat: Chukat and Balak together in the diaspora only
		assertArrayEquals(new String[] {"חקת", "בלק"}, Sedrot.getSedrotNames(secular(1, 6, 2023), diaspora));
		assertEquals(39, Sedrot.getSedraIndex(secular(1, 6, 2023), israel));
		// a leap year with no pair read together: Naso before Shavuot, Devarim before Tisha b'Av
		assertEquals(34, Sedrot.getSedraIndex(secular(11, 5, 2005), diaspora));
		assertEquals(43, Sedrot.getSedraIndex(secular(13, 7, 2005), diaspora));
		// Nitzavim and Vayelech together when one Shabbat only comes before Sukkot
		assertArrayEquals(new String[] {"נצבים", "וילך"}, Sedrot.getSedrotNames(secular(28, 8, 2024), israel));
		// Shabbat of Chol HaMoed, and Simchat Torah
		assertNull(Sedrot.getSedrotNames(hebrew(18, 6, 5786), israel));
		assertEquals(-1, Sedrot.getSedraIndex(hebrew(18, 6, 5786), diaspora));
		// Index 53 is V'Zot HaBerachah, read on Simchat Torah: 22 Tishrei in Israel and 23 in the
		// diaspora. Israel is already at Bereshit on the 23rd.
		assertEquals(53, Sedrot.getSedraIndex(hebrew(22, 6, 5786), israel));
		assertEquals(53, Sedrot.getSedraIndex(hebrew(23, 6, 5786), diaspora));
		assertEquals(0, Sedrot.getSedraIndex(hebrew(23, 6, 5786), israel));
	}

	static LocationHolder jerusalem(int elevation) {
		LocationHolder place = place(0);
		place.acceptLatitude(new int[] {31, 46, 42, 0});
		place.acceptLongitude(new int[] {35, 14, 9, 0});
		place.acceptElevation(elevation);
		place.acceptTimeZone(new int[] {2, 0, 0});
		return place;
	}

	static void assertTime(int hour, int minute, int seconds) {
		// seconds / 60 truncates to whole minutes, and the delta allows up to 3 minutes either
		// way.
		assertEquals(hour * 60 + minute, seconds / 60, 3);
	}

	@Test
	public void sunriseSunsetAndTheSunAtAnAngle() {
		LocationHolder jerusalem = jerusalem(0);
		jerusalem.dstMode = 1;
		DateHolder summer = secular(21, 5, 2025), winter = secular(21, 11, 2025);
		assertTime(5, 33, jerusalem.getSunRiseTime(summer));
		assertTime(19, 48, jerusalem.getSunSetTime(summer));
		// 8.5° below the horizon, after the sunset just computed
		assertTime(20, 29, jerusalem.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(354600)));
		jerusalem.dstMode = 0;
		assertTime(6, 36, jerusalem.getSunRiseTime(winter));
		assertTime(16, 39, jerusalem.getSunSetTime(winter));
		// At an elevation of 766, sunrise must come more than 180 seconds earlier than at 0.
		assertTrue(jerusalem(766).getSunRiseTime(winter) < jerusalem.getSunRiseTime(winter) - 180);

		LocationHolder newYork = place(1);
		newYork.acceptLatitude(new int[] {40, 40, 12, 0});
		// The trailing 1 in the longitude and time-zone arrays, where Jerusalem has 0, gives the
		// westward longitude and the UTC−5 zone that these times require.
		newYork.acceptLongitude(new int[] {73, 56, 24, 1});
		newYork.acceptTimeZone(new int[] {5, 0, 1});
		assertTime(7, 17, newYork.getSunRiseTime(winter));
		assertTime(16, 32, newYork.getSunSetTime(winter));
		newYork.dstMode = 1;
		assertTime(5, 25, newYork.getSunRiseTime(summer));
		assertTime(20, 31, newYork.getSunSetTime(summer));
		// With the zone at −5 and DST adding an hour, 14399 UTC seconds becomes −1 local, which
		// wraps to 86399 instead of going negative.
		assertEquals(86399, newYork.timeUTCtoLocal(4 * 3600 - 1));
	}
}
