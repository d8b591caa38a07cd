/**
 * The daf yomi: the Talmud a daf a day, a cycle of all its tractates that starts with Berachot 2.
 */
public class Shas
{
	/**
	 * TRACTATES, FIRST and LAST are parallel arrays indexed alike. A tractate lasts LAST − FIRST +
	 * 1 days.
	 */
	static final String[] TRACTATES = {"ברכות", "שבת", "עירובין", "פסחים", "שקלים", "יומא", "סוכה", "ביצה",
		"ראש השנה", "תענית", "מגילה", "מועד קטן", "חגיגה", "יבמות", "כתובות", "נדרים", "נזיר", "סוטה", "גיטין",
		"קידושין", "בבא קמא", "בבא מציעא", "בבא בתרא", "סנהדרין", "מכות", "שבועות", "עבודה זרה", "הוריות",
		"זבחים", "מנחות", "חולין", "בכורות", "ערכין", "תמורה", "כריתות", "מעילה", "קינים", "תמיד", "מדות", "נדה"};
	/** The first and last daf of each tractate; Kinnim, Tamid and Middot go on from Meilah's numbers. */
	static final int[] FIRST = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 23, 26, 34, 2};
	static final int[] LAST = {64, 157, 105, 121, 22, 88, 56, 40, 35, 31, 32, 29, 27, 122, 112, 91, 66, 49, 90,
		82, 119, 119, 176, 113, 24, 49, 76, 14, 120, 110, 142, 61, 34, 34, 28, 22, 25, 33, 37, 73};

	/**
	 * This stays 0 until setLengthOfShas runs, and getDaf divides by it, so setLengthOfShas must
	 * be called first.
	 */
	static int lengthOfShas;

	/**
	 * Counts the days of a cycle.
	 */
	public static void setLengthOfShas()
	{
		lengthOfShas = 0;
		for (int i = 0; i < TRACTATES.length; i++)
		{
			lengthOfShas += LAST[i] - FIRST[i] + 1;
		}
	}

	/**
	 * The daf learnt the given number of days after the first day of a cycle, such as "שבת קנז".
	 */
	public static String getDaf(int days)
	{
		// Java's % keeps the sign of days, so a negative count is brought into 0..lengthOfShas−1;
		// for example, −1 becomes the last day of the cycle.
		int day = days % lengthOfShas;
		if (day < 0)
		{
			day += lengthOfShas;
		}
		int i = 0;
		// This subtracts whole tractates until the day fits. For example, day 62 stays in Berachot
		// and gives daf 64, while day 63 subtracts Berachot's 63 days and gives Shabbat daf 2.
		while (day > LAST[i] - FIRST[i])
		{
			day -= LAST[i] - FIRST[i] + 1;
			i++;
		}
		return TRACTATES[i] + " " + toHebrewNumber(FIRST[i] + day);
	}

	/**
	 * 15 and 16 are written טו and טז.
	 */
	static String toHebrewNumber(int n)
	{
		// The hundreds letter comes from the table, which covers n below 500; LAST reaches 176 at
		// most.
		String s = new String[] {"", "ק", "ר", "ש", "ת"}[n / 100];
		n %= 100;
		if (n == 15 || n == 16)
		{
			return s + "ט" + (n == 15 ? "ו" : "ז");
		}
		if (n >= 10)
		{
			// Tens and units letters are appended in turn; for example, 157 gives ק, then נ, then
			// ז.
			s += "יכלמנסעפצ".charAt(n / 10 - 1);
		}
		if (n % 10 != 0)
		{
			s += "אבגדהוזחט".charAt(n % 10 - 1);
		}
		return s;
	}
}
