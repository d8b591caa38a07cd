/*
 * Checks the daf yomi cycle and the ticker text. getDaf maps a day offset onto the cycle of 2711
 * dapim, wrapping at both ends. The ticker is built by setTickerAndSun on a Manager from
 * Host.start, and is matched field by field: Hebrew date, daf yomi, then the sun times, with
 * eight-space gaps between fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShasTest {

	@Test
	public void dafYomiGoesThroughTheTractatesAndStartsAgain() {
		// setLengthOfShas is called before any getDaf.
		Shas.setLengthOfShas();
		assertEquals("ברכות ב", Shas.getDaf(0));
		// Berachot runs from daf 2 to 64, so it fills offsets 0 to 62 and Shabbat starts at 63.
		assertEquals("ברכות סד", Shas.getDaf(62));
		assertEquals("שבת ב", Shas.getDaf(63));
		assertEquals("שבת קנז", Shas.getDaf(63 + 155));
		assertEquals("שבת טו", Shas.getDaf(63 + 13));
		assertEquals("מעילה כב", Shas.getDaf(2711 - 72 - 4 - 8 - 3 - 1));
		assertEquals("קינים כג", Shas.getDaf(2711 - 72 - 4 - 8 - 3));
		assertEquals("נדה עג", Shas.getDaf(2710));
		// Offsets reduce modulo 2711: 5422 returns to Berachot 2, and -1 lands on the last daf,
		// Niddah 73.
		assertEquals("ברכות ב", Shas.getDaf(2711 * 2));
		assertEquals("נדה עג", Shas.getDaf(-1));
	}

	@Test
	public void theTickerCarriesTheHebrewDateDafYomiAndTheTimes() throws Exception {
		Manager mgr = Host.start();
		mgr.setTickerAndSun();
		String ticker = mgr.ticker.getString();
		assertTrue(ticker.matches("(אור ל)?[א-ת\"']+ ב(ניסן|אייר|סיוון|תמוז|אב|אלול|תשרי|מרחשוון|כסלו|טבת|שבט|אדר|אדר א'|אדר ב') .*"));
		assertTrue(ticker.matches(".* {8}דף יומי: [א-ת ]+ [א-ת]+ {8}.*"));
		assertTrue(ticker.matches(".* {8}הנץ החמה: \\d+:\\d\\d {8}.*שקיעה: \\d+:\\d\\d {8}צאה\"כ: \\d+:\\d\\d"));
	}
}
