/*
 * JUnit tests of prayer pages on the MIDlet that Host keeps alive. They open pages from the prayer
 * menu and wait for Host.parse to finish reading them. They then check the parsed lines in
 * splitByLines, the coloured ranges, the Skip bookmarks, painted pixels and scrolling. Some tests
 * set Manager flags or fields by hand to reach cases that today's date does not give, and dayData
 * gets a future day's mask by passing getDayData its offset from today.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import drarevo.DateData;
import drarevo.DateHolder;
import drarevo.HebCalendar;

/**
 * Prayer pages: opened from the prayer menu, parsed from the resources, drawn and read.
 */
public class PageTest {

	/**
	 * The entry index is the position in the prayer menu, 0 for the first page.
	 */
	static Page open(Manager mgr, int entry) throws Exception {
		MainMenu menu = (MainMenu) Host.choose(mgr, ((FirstMenu) Host.current()).ITfila, MainMenu.class);
		menu.setSelectedIndex(entry, true);
		menu.commandAction(menu.cmdSelect, menu);
		Page page = (Page) Host.waitFor(Page.class);
		Host.parse(page);
		return page;
	}

	/**
	 * This takes two steps back, from the page to the prayer menu and then to the first menu.
	 */
	static void back(Page page) throws Exception {
		page.commandAction(page.cmdBack, page);
		MainMenu menu = (MainMenu) Host.waitFor(MainMenu.class);
		menu.commandAction(menu.cmdBack, menu);
		Host.waitFor(FirstMenu.class);
	}

	/**
	 * This returns null when no Skip command carries that title.
	 */
	static Skip bookmark(Page page, String title) throws Exception {
		Vector commands = Host.commands(page);
		for (int i = 0; i < commands.size(); i++) {
			if (commands.elementAt(i) instanceof Skip && ((Skip) commands.elementAt(i)).text.equals(title)) {
				return (Skip) commands.elementAt(i);
			}
		}
		return null;
	}

	/** The first colour drawn in the rows from top to bottom, other than the background. */
	static int ink(Image img, int top, int bottom) {
		// The rows are scanned top to bottom and left to right; only fully opaque, non-white
		// pixels count, and −1 means none.
		int[] rgb = new int[176 * (bottom - top)];
		img.getRGB(rgb, 0, 176, 0, top, 176, bottom - top);
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xffffff) != 0xffffff && (rgb[i] >>> 24) == 0xff) {
				return rgb[i] & 0xffffff;
			}
		}
		return -1;
	}

	@Test
	public void everyPrayerMenuEntryOpensItsPageAndBackReturns() throws Exception {
		Manager mgr = Host.start();
		// The names are in the order of prayer menu entries 0 to 13.
		String[] pages = {"ashkama", "shacharit", "mincha", "arvit", "mita", "mazon", "shalosh", "shevaBrachot", "brit",
			"nefashot", "yatzar", "derech", "tfilot", "levana"};
		for (int i = 0; i < pages.length; i++) {
			Page page = open(mgr, i);
			assertEquals("s_" + pages[i], page.fname);
			// Error lines start with this word, as the t_include test shows.
			assertFalse(page.splitByLines.toString().contains("שגיאה"));
			back(page);
		}
		mgr.showPage("15");
		Page page = (Page) Host.waitFor(Page.class);
		// Page "15" opens the omer page or the candle page according to today's OMER flag, like
		// the menu's last entry.
		assertEquals((mgr.getNowDayData() & mgr.OMER) != 0 ? "s_omer" : "s_nerot", page.fname);
	}

	@Test
	public void sectionsFollowTheConditionsOfTheDay() throws Exception {
		Manager mgr = Host.start();
		// The doctor names appear in the text only while doctor is true, which the second opening
		// checks.
		mgr.doctor = true;
		mgr.doctorNames = "ראובן";
		Page page = open(mgr, 1);
		String text = page.splitByLines.toString();
		long d = mgr.getNowDayData();
		// Each assertion ties one of today's flags to a phrase, so the test holds on any day.
		assertEquals((d & mgr.WINTER_TAL) != 0, text.contains("משיב הרוח ומוריד הגשם."));
		assertEquals((d & mgr.SUMMER_TAL) != 0, text.contains("מוריד הטל."));
		assertEquals((d & mgr.TORA) != 0 && mgr.getNowKria() != null, text.contains("קריאת התורה: "));
		assertEquals((d & mgr.SUN) != 0, text.contains("השיר של יום ראשון."));
		assertEquals((d & mgr.FRI) != 0, text.contains("השיר של יום שישי."));
		assertTrue(text.contains("ראובן"));
		assertTrue(text.contains("אל~הינו"));
		back(page);

		mgr.doctor = false;
		page = open(mgr, 1);
		assertFalse(page.splitByLines.toString().contains("ראובן"));
		back(page);
	}

	/**
	 * The day mask of a Hebrew date to come, as getDayData builds it for that many days from now;
	 * kria is made long enough for the index meanwhile.
	 */
	static long dayData(Manager mgr, DateHolder date) {
		DateHolder today = new DateHolder();
		today.acceptCurrentDate();
		String[] kria = mgr.kria;
		// kria is sized to the offset plus one so getDayData can index it, and the old array is
		// put back in finally.
		mgr.kria = new String[date.dateAbsolute - today.dateAbsolute + 1];
		try {
			return mgr.getDayData(date.dateAbsolute - today.dateAbsolute);
		} finally {
			mgr.kria = kria;
		}
	}

	static DateHolder date(int day, int month, int year) {
		DateHolder date = new DateHolder();
		date.acceptHebrewDate(new DateData(day, month, year), true);
		return date;
	}

	@Test
	public void tachanunAndKadoshFollowTheDaysOfAdar() throws Exception {
		Manager mgr = Host.start();
		DateHolder today = new DateHolder();
		today.acceptCurrentDate();
		// This finds the first leap year after the current one, since Adar II exists only then.
		int year = today.dateHebrew.year + 1;
		while (!HebCalendar.isLeapYear(year)) {
			year++;
		}
		// Adar II: Tachanun on its ordinary days, none on Purim
		DateHolder day = date(2, 12, year);
		if (HebCalendar.getDayOfWeek(day.dateAbsolute) == 5) {
			day.incrementDay(1);
		}
		long d = dayData(mgr, day);
		assertTrue((d & mgr.SHACHARIT_TACHANUN) != 0 && (d & mgr.MINCHA_TACHANUN) != 0);
		// 14 Adar II is Purim in a leap year.
		assertEquals(0, dayData(mgr, date(14, 12, year)) & mgr.SHACHARIT_TACHANUN);

		// Purim on a Sunday
		int purimDay = mgr.purimDay;
		mgr.purimDay = mgr.YD;
		try {
			DateHolder purim;
			year = today.dateHebrew.year;
			// Years are tried from next year on until 14 Adar, or Adar II in a leap year, falls on
			// Sunday (0).
			do {
				year++;
				purim = date(14, HebCalendar.isLeapYear(year) ? 12 : 11, year);
			} while (HebCalendar.getDayOfWeek(purim.dateAbsolute) != 0);
			d = dayData(mgr, purim);
			assertTrue((d & mgr.PURIM) != 0 && (d & mgr.SUN) != 0);
			assertEquals(0, d & mgr.KADOSH);
		} finally {
			mgr.purimDay = purimDay;
		}
	}

	@Test
	public void theOmerPageCountsTheDay() throws Exception {
		Manager mgr = Host.start();
		// Both masks are set, so the page counts the omer whichever of them it consults.
		mgr.dayData = mgr.nextDayData = mgr.OMER;
		mgr.sunset = false;
		Page page = new Page("s_omer", mgr);
		Host.parse(page);
		assertTrue(page.splitByLines.toString().contains("\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd "));
	}

	@Test
	public void headingsAreDrawnInTheirColourAndIncludesAreReplaced() throws Exception {
		Manager mgr = Host.start();
		Page page = open(mgr, 0);
		Image img = Host.paint(page);
		assertEquals("השכמת הבוקר", page.splitByLines.elementAt(0));
		// The first line ends after a top margin of (3 − font) × ratio rows plus one letter
		// height; for example, font 1 and ratio 1 give 2 + letterHeight. The heading is blue above
		// that row, the text below black.
		int line = (3 - mgr.font) * mgr.ratio + mgr.letterHeight;
		assertEquals(0x0000ff, ink(img, 0, line));
		assertEquals(0x000000, ink(img, line, 400));
		back(page);

		mgr.doctorNames = "שמעון";
		Page included = new Page("t_include", mgr);
		Host.parse(included);
		Vector lines = included.splitByLines;
		assertEquals("שגיאה: בעיה בקריאה מקובץ.", lines.elementAt(0));
		assertEquals(2, included.coloreds.size());
		assertEquals(0, ((Colored) included.coloreds.elementAt(0)).index);
		assertEquals(0, ((Colored) included.coloreds.elementAt(1)).index);
		assertEquals("אשר יצר", lines.elementAt(1));
		assertEquals(1, bookmark(included, "אשר יצר").index);
		assertEquals("ברכת אשר יצר.", lines.elementAt(2));
		// The name placeholder is replaced by doctorNames.
		assertEquals("לפני " + mgr.doctorNames + " אחרי", lines.elementAt(3));
	}

	static int[] rgb(Image img) {
		int[] rgb = new int[176 * 400];
		img.getRGB(rgb, 0, 176, 0, 0, 176, 400);
		return rgb;
	}

	@Test(timeout = 20000)
	public void aRangeOrLineStillBeingReadIsDrawnOnceKnown() throws Exception {
		Manager mgr = Host.start();
		// a heading whose end the text never gives
		Page open = new Page("t_open", mgr);
		Host.parse(open);
		// Only the start is recorded, yet the painting still colours the heading.
		assertEquals(1, open.coloreds.size());
		int line = (3 - mgr.font) * mgr.ratio + mgr.letterHeight;
		assertEquals(0x0000ff, ink(Host.paint(open), 0, line));

		// lines the worker has yet to prepare are drawn once it has
		final Page page = new Page("t_include", mgr);
		Host.parse(page);
		int[] whole = rgb(Host.paint(page));
		page.reached = 0;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				page.reached = page.splitByLines.size() - 1;
			}
		}.start();
		assertArrayEquals(whole, rgb(Host.paint(page)));
	}

	static void key(final Page page, final int keyCode) throws Exception {
		// Keys go through serially so the handler runs on the event thread, as on a device.
		Host.serially(new Runnable() {
			public void run() {
				page.keyPressed(keyCode);
			}
		});
	}

	static void drag(final Page page, final int from, final int to) throws Exception {
		Host.serially(new Runnable() {
			public void run() {
				page.pointerPressed(50, from);
				page.pointerDragged(50, to);
			}
		});
	}

	@Test
	public void keysPointerAndBookmarksMoveThePage() throws Exception {
		Manager mgr = Host.start();
		Page page = open(mgr, 1);
		Skip amida = bookmark(page, "שמונה עשרה");
		assertNotNull(amida);
		assertEquals("שמונה עשרה", page.splitByLines.elementAt(amida.index));
		page.commandAction(amida, page);
		// A bookmark command sets topLine to its index.
		assertEquals(amida.index, page.topLine);
		page.commandAction(bookmark(page, "להתחלה"), page);
		assertEquals(0, page.topLine);

		key(page, page.getKeyCode(Canvas.DOWN));
		assertEquals(1, page.topLine);
		key(page, page.getKeyCode(Canvas.UP));
		key(page, page.getKeyCode(Canvas.UP));
		assertEquals(0, page.topLine);
		key(page, page.getKeyCode(Canvas.LEFT));
		// LEFT moves one page forward and RIGHT one page back.
		assertEquals(page.pageSize, page.topLine);
		key(page, page.getKeyCode(Canvas.RIGHT));
		assertEquals(0, page.topLine);

		boolean full = page.full;
		// '#' toggles full, and cmdFull toggles it back.
		key(page, '#');
		assertEquals(!full, page.full);
		page.commandAction(page.cmdFull, page);
		assertEquals(full, page.full);

		// Dragging up by one letter height scrolls down one line, and dragging down by the same
		// amount scrolls back.
		drag(page, 100, 100 - page.mgr.letterHeight);
		assertEquals(1, page.topLine);
		drag(page, 100, 100 + page.mgr.letterHeight);
		assertEquals(0, page.topLine);
		back(page);
	}
}
