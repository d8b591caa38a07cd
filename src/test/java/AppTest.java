/*
 * JUnit tests that drive the running MIDlet through its first menu, using Host to start it once,
 * pick entries and wait for the screens they open. Assertions about today's content compare labels
 * with the day flags Manager reports, so they hold on any date. Tests that change Manager settings
 * write fixed values back and save them in finally blocks, so a failure still leaves the record
 * store as later tests expect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Properties;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * The jobs of the first menu, through the MIDlet as the host runs it.
 */
public class AppTest {

	@Test
	public void startShowsTheFirstMenuAfterTheSplash() throws Exception {
		Manager mgr = Host.start();
		FirstMenu menu = (FirstMenu) Host.current();
		assertEquals("תפריט ראשי", menu.getTitle());
		assertEquals(7, menu.size());
		assertEquals("לבחירת תפילה", menu.getString(menu.ITfila));
	}

	@Test
	public void prayerMenuLabelsFollowTheDayFlags() throws Exception {
		Manager mgr = Host.start();
		// The menu is built from the current day flags, and each assertion ties one label to one
		// flag bit.
		MainMenu menu = (MainMenu) Host.choose(mgr, ((FirstMenu) Host.current()).ITfila, MainMenu.class);
		long dd = mgr.getNowDayData();
		assertEquals((dd & mgr.MUSAF) != 0, menu.getString(1).endsWith(" ומוסף"));
		assertEquals((dd & mgr.KIPURKATAN) != 0, menu.getString(2).endsWith("יום כיפור קטן"));
		assertTrue(menu.size() == 14 || menu.size() == 15);

		// With sunset cleared and the masks set by hand, each freshly built MainMenu shows labels
		// that no longer depend on the clock.
		mgr.sunset = false;
		mgr.dayData = mgr.MUSAF | mgr.OMER;
		menu = new MainMenu("", mgr);
		assertEquals("שחרית ומוסף", menu.getString(1));
		assertEquals("ספירת העומר", menu.getString(14));
		mgr.dayData = mgr.KIPURKATAN;
		mgr.nextDayData = mgr.CHANUKA;
		menu = new MainMenu("", mgr);
		assertEquals("מנחה ותפילת יום כיפור קטן", menu.getString(2));
		assertEquals("הדלקת נרות חנוכה ומזמורים", menu.getString(14));
		mgr.nextDayData = 0;
		// With no next-day flags the menu has 14 entries, so the 15th seen above comes only from
		// those flags.
		assertEquals(14, new MainMenu("", mgr).size());

		menu.commandAction(menu.cmdBack, menu);
		Host.waitFor(FirstMenu.class);
	}

	@Test
	public void helpYortzaitAndTzahalPagesReturnToTheFirstMenu() throws Exception {
		Manager mgr = Host.start();
		FirstMenu first = (FirstMenu) Host.current();
		int[] entries = {first.IHelp, first.IYortzait, first.ITzahal};
		String[] names = {"help", "yortzait", "tzahal"};
		for (int i = 0; i < entries.length; i++) {
			Page page = (Page) Host.choose(mgr, entries[i], Page.class);
			assertEquals(names[i], page.fname);
			// This waits for parsing to end so the back command does not race the page's worker
			// thread.
			Host.parse(page);
			page.commandAction(page.cmdBack, page);
			Host.waitFor(FirstMenu.class);
		}
	}

	@Test
	public void settingsAreStoredAndCancelDiscardsAnEdit() throws Exception {
		Manager mgr = Host.start();
		PreferencesForm form = (PreferencesForm) Host.choose(mgr, ((FirstMenu) Host.current()).IPrefs, PreferencesForm.class);
		City city = mgr.city;
		boolean censor = mgr.censor;
		String zmanim = mgr.ticker.getString();
		try {
			// Entry 97 is the city the assertions below expect, one outside Israel, so chul turns
			// true.
			form.cgCities.setSelectedIndex(97, true);
			// This flips censor so the stored value is sure to differ from the one before.
			form.cgCensor.setSelectedIndex(censor ? 0 : 1, true);
			form.tfDoctor.setString("ראובן בן שרה");
			form.cgKoteretText.setSelectedIndex(3, true);
			form.cgFont.setSelectedIndex(1, true);
			form.cgRatio.setSelectedIndex(1, true);
			form.cgTextMode.setSelectedIndex(1, true);
			form.commandAction(form.cmdOk, form);
			Host.waitFor(FirstMenu.class);
			assertEquals("ניו יורק, ארה\"ב", mgr.city.name);
			assertTrue(mgr.chul);
			// The ticker is rebuilt for the new city.
			assertNotEquals(zmanim, mgr.ticker.getString());

			// a restart reads the record store again
			Manager again = new Manager((MainMIDLet) Host.midlet());
			assertEquals(mgr.city.innerId, again.city.innerId);
			assertEquals(!censor, again.censor);
			assertEquals("ראובן בן שרה", again.doctorNames);
			assertTrue(again.koteretText == again.PURPLE);
			assertEquals(97, again.prefForm.cgCities.getSelectedIndex());
			// font, size and night mode take effect in the new Manager: Tahoma's glyphs, twice as
			// large, white
			assertEquals(2, again.font);
			assertEquals(2 * mgr.letterHeight, again.letterHeight);
			int[] pixel = new int[again.widths[0] * again.letterHeight];
			again.letters[0].getRGB(pixel, 0, again.widths[0], 0, 0, again.widths[0], again.letterHeight);
			// Some pixel of the first letter image is white and more than half opaque, as night
			// mode draws.
			assertTrue(java.util.Arrays.stream(pixel).anyMatch(p -> (p & 0xffffff) == 0xffffff && p >>> 24 > 0x80));
			assertEquals("ראובן בן שרה", again.prefForm.tfDoctor.getString());

			// Cancel must throw away these edits and reset the controls from the saved values,
			// leaving mgr unchanged.
			form.tfDoctor.setString("שמעון");
			form.cgCities.setSelectedIndex(0, true);
			form.commandAction(form.cmdCancel, form);
			Host.waitFor(FirstMenu.class);
			assertEquals("ראובן בן שרה", form.tfDoctor.getString());
			assertEquals(97, form.cgCities.getSelectedIndex());
			assertEquals("ראובן בן שרה", mgr.doctorNames);
		} finally {
			// This writes fixed settings back and saves them, then refreshes the form controls
			// from mgr.
			mgr.city = city;
			mgr.censor = censor;
			mgr.doctorNames = "";
			mgr.koteretText = mgr.BLUE;
			mgr.font = mgr.ratio = 1;
			mgr.night = false;
			mgr.savePreferences();
			form.setControls();
		}
	}

	@Test
	public void timesOfTheDayShowDateDafAndTimesForTheCity() throws Exception {
		Manager mgr = Host.start();
		ZmanimForm form = (ZmanimForm) Host.choose(mgr, ((FirstMenu) Host.current()).IZmanim, ZmanimForm.class);
		String text = Host.text(form);
		assertTrue(text.contains("זמני היום ל: " + mgr.city.name));
		assertTrue(text.contains("\nדף יומי: "));
		assertTrue(text.contains("\nעלות השחר: "));
		assertTrue(text.contains("\nהנץ החמה: "));
		assertTrue(text.contains("\nצאה\"כ: "));
		// With (?s), . also matches newlines, so the month name may sit on any line.
		assertTrue(text.matches("(?s).*(ניסן|אייר|סיוון|תמוז|אב|אלול|תשרי|מרחשוון|כסלו|טבת|שבט|אדר).*"));
		form.commandAction(form.cmdBack, form);
		Host.waitFor(FirstMenu.class);

		// Johannesburg and Bloemfontein keep one clock, so their sunrises lie close together
		City city = mgr.city;
		try {
			int[] sunrise = new int[2];
			for (int i = 0; i < 2; i++) {
				mgr.city = mgr.cities[i == 0 ? 107 : 105];
				mgr.setTickerAndSun();
				// This keeps only the hours and minutes after the sunrise label; for example,
				// "6:12" becomes "6 12", which is 372 minutes.
				String time = mgr.ticker.getString().replaceAll("(?s).*הנץ החמה: (\\d+):(\\d+).*", "$1 $2");
				sunrise[i] = Integer.parseInt(time.split(" ")[0]) * 60 + Integer.parseInt(time.split(" ")[1]);
			}
			assertEquals(sunrise[1], sunrise[0], 30);
		} finally {
			mgr.city = city;
			mgr.setTickerAndSun();
		}
	}

	@Test
	public void aboutShowsTheVersionOfTheManifest() throws Exception {
		Manager mgr = Host.start();
		Form about = (Form) Host.choose(mgr, ((FirstMenu) Host.current()).IAbout, AboutScreen.class);
		Properties manifest = new Properties();
		// This is the same manifest Host passes as the JAD, so the version shown must match it.
		manifest.load(new FileInputStream(Host.MANIFEST));
		assertTrue(Host.text(about).contains("גרסה " + manifest.getProperty("MIDlet-Version") + "\n"));
		((AboutScreen) about).commandAction(null, about);
		Host.waitFor(FirstMenu.class);
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		Manager mgr = Host.start();
		FirstMenu menu = (FirstMenu) Host.current();
		menu.commandAction(menu.cmdExit, menu);
		// After exit the bridge no longer holds a MainMIDLet, so the next Host.start launches a
		// new one.
		assertFalse(Host.midlet() instanceof MainMIDLet);
	}
}
