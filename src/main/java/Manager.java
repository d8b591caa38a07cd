/*
 * Computes Hebrew-calendar flags for today and tomorrow, builds a scrolling ticker of date labels
 * and sun-based times, picks text resources by those flags, and draws text from bitmap glyphs. The
 * constructor loads saved settings, the glyph images and the first two day masks, then calls
 * setTickerAndSun, which decides whether local sunset has passed and stores that in the shared
 * sunset flag. getNowDayData, getNowKria, readFile(fileName, command) and the getXxxDay helpers
 * read that flag, so after sunset they answer for the next Hebrew day. Screens receive this object
 * and switch the display through setDisplayed. drawString and split lay out right-to-left text
 * using widths measured from the same glyph table.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;

import drarevo.DateData;
import drarevo.DateHolder;
import drarevo.EventData;
import drarevo.HebCalendar;
import drarevo.LocationHolder;
import drarevo.Sedrot;
import drarevo.SunRiseSet;

/**
 * One instance is handed as this to FirstMenu, PreferencesForm, ZmanimForm, Page and AboutScreen,
 * which work from its public fields and methods.
 */
public class Manager{
  public MainMIDLet mainMIDLet;
  public boolean defaultPressed=false;

  MainMenu mainMenu;
  FirstMenu firstMenu;
  ZmanimForm zmanim;
  PreferencesForm prefForm;
  /**
   * Shared ticker whose whole text setTickerAndSun replaces on each call; it starts empty until
   * the constructor's first setTickerAndSun.
   */
  public Ticker ticker = new Ticker("");
  /**
   * Each constant is a single bit of the long masks built by getDayData and tested as (d&X)==X.
   * LAGBAOMER is 1L<<63, the sign bit, so a mask holding it is a negative number, yet the masked
   * equality tests still work because they compare bit patterns only.
   */
  public final long RH=1, KAPARAT_PASHA=2, LEAP=4, CHANUKA=8, PURIM=16, SUCOT=32, PESACH=64, AYT=128, TISHREI_11=256,
              SUMMER_TAL=512, WINTER_TAL=1024, SUMMER_BRACHA=2048, WINTER_BRACHA=4096, TISHAA_BEAV=8192, TAANIT=16384,
              HOSHANA_RABA=32768, OMER=65536, LEDAVID=131072, SHACHARIT_TACHANUN=262144, MINCHA_TACHANUN=524288, MON_THU=1048576,
              SUN=2097152, MON=4194304, TUE=8388608, WED=16777216, THU=33554432, FRI=67108864, HALLEL=134217728,
              FULL_HALLEL=268435456, BARUCH=536870912, BEER=1073741824, MIGDOL=1L<<31, MUSAF=1L<<31,
              LAMNATZEACH=1L<<32, TORA=1L<<33, TODA=1L<<34, THREE_WEEKS=1L<<35, KADOSH=1L<<36, CHONANTANU=1L<<37, SLICHOT=1L<<38,
              TAMMUZ_17=1L<<39, ESTER=1L<<40, TEVET_10=1L<<41, GEDALYA=1L<<42, FIRE=1L<<43, NISAN1=1L<<44, KIPURKATAN=1L<<45,
              NOLEAP=1L<<46, LEVANA=1L<<47, AHRON1=1L<<48, AHRON2=1L<<49, ASHER1=1L<<50, ASHER2=1L<<51, SHLOMO=1L<<52,
              YOCHANAN=1L<<53, YAKOVCH=1L<<54, ASHERVMOSHE=1L<<55, AHRON3=1L<<56, AVRAM=1L<<57, HATZALA=1L<<58, IGROT=1L<<59, LEMANTZION=1L<<60,
              SHOVVIM2=1L<<61, SLICHOTBAB=1L<<62, LAGBAOMER=1L<<63;

  /**
   * Flag masks for today and tomorrow, always recomputed as a pair by the constructor,
   * savePreferences and the end of setTickerAndSun; getNowDayData chooses between them.
   */
  public long dayData, nextDayData;
  /**
   * Reading names for the same two days: getDayData(i) writes slot i, so its argument must be 0 or
   * 1, and getNowKria picks the slot by the sunset flag.
   */
  public String[] kria = new String[2];
  /**
   * Prefix of page resource names in showPage; "s" followed by "_mincha" gives "s_mincha". The
   * constructor starts it at "s" and setNusach replaces it.
   */
  public String nusach;
  public static final int NO_NUSACH=0, ASHKENAZ=1, SFARD=2, EDOT_MIZRACH=3;
  /**
   * sunset is written only by setTickerAndSun here and makes the getNow and getXxxDay methods use
   * the next day; shatz is read here by the SHATZ and NOSHATZ commands of readFile.
   */
  public boolean shatz = false, sunset=false;
  public Preferences prefs;
  /**
   * Bit values combined in purimDay: 1, 2, or 3 for both.
   */
  public final int YD=1, TU=2;
  public int purimDay;
  public boolean vaanenu;
  public boolean doctor;
  public String doctorNames;
  public boolean avel, censor;
  /**
   * Chosen entry of cities, found by innerId in the constructor and stored by savePreferences;
   * setTickerAndSun sets chul from its isInIsrael and uses its coordinates, elevation, gmtOffset
   * and shabbatTime.
   */
  public City city;
  public City[] cities;
  public boolean summerTime;
  public boolean chul;  //specifies if we should show events that are different in chul

  /**
   * Glyph images indexed like getIndexOfChar, so the 54 slots match its 54-character table; widths
   * caches each glyph's scaled width for measuring and advancing.
   */
  public Image[] letters = new Image[54];
  public int[] widths = new int[54];
  /**
   * Height of the first glyph, taken as the common height when placing marks in getHeightOfNikud.
   */
  public int letterHeight;
  public int ratio;  //ratio of the size of the image from the original size
  public boolean full;
  /**
   * Selects the glyph folder "letters"+font and the extra gap (3-font)*ratio between letters; font
   * 1 also selects the first set of mark offsets.
   */
  public int font;
  /**
   * When true, glyphs are inverted once at load time and getDifferentColor recolors non-black
   * pixels instead of black ones.
   */
  public boolean night;
  /**
   * Colors for two kinds of text, chosen from the four constants below; an unrecognized stored
   * name leaves the field null.
   */
  public Colored specialText;
  public Colored koteretText;

  /**
   * savePreferences maps these back to names by reference comparison, so the color fields must
   * hold these exact objects, not equal copies.
   */
  final public Colored RED = new Colored (0, 255, 0, 0), BLUE = new Colored(0, 0, 0, 255), GREEN = new Colored(0, 0, 150, 0), PURPLE = new Colored(0, 190, 50, 215);

  /**
   * Order matters: settings must be read before the glyphs (font, ratio, night) and before
   * getDayData (city), and dayData must exist before setTickerAndSun reads it.
   */
  public Manager(MainMIDLet mainMIDLet) throws Exception{
    this.mainMIDLet=mainMIDLet;
    firstMenu = new FirstMenu(this);
    nusach="s";
    // Fixed city table. The stored "city" text is parsed and compared with each entry's innerId
    // below, and entries whose isInIsrael is true make setTickerAndSun clear chul.
    cities = new City[] {new City(1, new int[] {32, 49, 25, 0}, new int[] {35, 45, 57, 0}, "אבני איתן, ישראל", 21, true, 2., 385),
                  new City(2, new int[] {32, 17, 9, 0}, new int[] {35, 4, 20, 0}, "אבני חפץ, ישראל", 21, true, 2., 200),
                  new City(3, new int[] {29, 33, 26, 0}, new int[] {34, 57, 46, 0}, "אילת, ישראל", 21, true, 2., 1),
                  new City(4, new int[] {32, 14, 10, 0}, new int[] {35, 19, 54, 0}, "אלון מורה, ישראל", 21, true, 2., 635),
                  new City(5, new int[] {31, 39, 17, 0}, new int[] {35, 7, 32, 0}, "אלון שבות, ישראל", 21, true, 2., 965),
                  new City(6, new int[] {33, 2, 35, 0}, new int[] {35, 50, 16, 0}, "אלוני הבשן, ישראל", 21, true, 2., 960),
                  new City(7, new int[] {32, 3, 0, 0}, new int[] {34, 57, 18, 0}, "אלעד, ישראל", 21, true, 2., 120),
                  new City(8, new int[] {31, 39, 29, 0}, new int[] {35, 9, 11, 0}, "אפרת, ישראל", 21, true, 2., 910),
                  new City(9, new int[] {32, 6, 22, 0}, new int[] {35, 11, 16, 0}, "אריאל, ישראל", 21, true, 2., 560),
                  new City(10, new int[] {31, 48, 0, 0}, new int[] {34, 38, 24, 0}, "אשדוד, ישראל", 21, true, 2., 23),
                  new City(11, new int[] {31, 40, 11, 0}, new int[] {34, 34, 28, 0}, "אשקלון, ישראל", 21, true, 2., 10),
                  new City(12, new int[] {31, 15, 1, 0}, new int[] {34, 47, 53, 0}, "באר שבע, ישראל", 30, true, 2., 247),
                  new City(13, new int[] {31, 56, 30, 0}, new int[] {35, 13, 22, 0}, "בית אל, ישראל", 21, true, 2., 860),
                  new City(14, new int[] {32, 29, 48, 0}, new int[] {35, 29, 55, 0}, "בית שאן, ישראל", 21, true, 2., 0),
                  new City(15, new int[] {31, 44, 49, 0}, new int[] {34, 59, 17, 0}, "בית שמש, ישראל", 21, true, 2., 219),
                  new City(16, new int[] {31, 41, 52, 0}, new int[] {35, 6, 56, 0}, "ביתר עילית, ישראל", 21, true, 2., 870),
                  new City(17, new int[] {32, 5, 24, 0}, new int[] {34, 51, 0, 0}, "בני ברק, ישראל", 21, true, 2., 24),
                  new City(18, new int[] {32, 4, 41, 0}, new int[] {34, 50, 56, 0}, "גבעת שמואל, ישראל", 21, true, 2., 50),
                  new City(19, new int[] {32, 4, 7, 0}, new int[] {34, 48, 28, 0}, "גבעתיים, ישראל", 21, true, 2., 10),
                  new City(20, new int[] {31, 49, 3, 0}, new int[] {34, 47, 6, 0}, "גדרה, ישראל", 21, true, 2., 39),
                  new City(21, new int[] {31, 55, 38, 0}, new int[] {34, 56, 28, 0}, "גמזו, ישראל", 21, true, 2., 161),
                  new City(22, new int[] {32, 11, 34, 0}, new int[] {35, 15, 55, 0}, "הר ברכה, ישראל", 21, true, 2., 850),
                  new City(23, new int[] {32, 9, 15, 0}, new int[] {34, 50, 41, 0}, "הרצליה, ישראל", 21, true, 2., 20),
                  new City(24, new int[] {31, 31, 57, 0}, new int[] {35, 5, 59, 0}, "חברון, ישראל", 21, true, 2., 927),
                  new City(25, new int[] {32, 26, 9, 0}, new int[] {34, 55, 12, 0}, "חדרה, ישראל", 21, true, 2., 25),
                  new City(26, new int[] {32, 50, 42, 0}, new int[] {35, 47, 33, 0}, "חיספין, ישראל", 21, true, 2., 415),
                  new City(27, new int[] {32, 49, 12, 0}, new int[] {34, 59, 24, 0}, "חיפה, ישראל", 30, true, 2., 290),
                  new City(28, new int[] {31, 58, 54, 0}, new int[] {35, 32, 31, 0}, "חצור הגלילית, ישראל", 21, true, 2., 340),
                  new City(29, new int[] {31, 55, 59, 0}, new int[] {35, 1, 29, 0}, "חשמונאים, ישראל", 21, true, 2., 190),
                  new City(30, new int[] {32, 47, 20, 0}, new int[] {35, 31, 20, 0}, "טבריה, ישראל", 21, true, 2., 0),
                  new City(31, new int[] {31, 55, 48, 0}, new int[] {35, 7, 12, 0}, "טלמון, ישראל", 21, true, 2., 560),
                  new City(32, new int[] {31, 52, 35, 0}, new int[] {34, 44, 16, 0}, "יבנה, ישראל", 21, true, 2., 30),
                  new City(33, new int[] {31, 47, 50, 0}, new int[] {34, 49, 17, 0}, "יד בנימין, ישראל", 21, true, 2., 70),
                  new City(34, new int[] {30, 59, 20, 0}, new int[] {34, 56, 2, 0}, "ירוחם, ישראל", 21, true, 2., 0),
                  new City(35, new int[] {31, 46, 42, 0}, new int[] {35, 14, 9, 0}, "ירושלים, ישראל", 40, true, 2., 766),
                  new City(36, new int[] {31, 12, 22, 0}, new int[] {34, 19, 36, 0}, "יתד, ישראל", 21, true, 2., 82),
                  new City(37, new int[] {31, 59, 23, 0}, new int[] {34, 50, 57, 0}, "כפר חב\"ד, ישראל", 21, true, 2., 57),
                  new City(38, new int[] {31, 36, 31, 0}, new int[] {35, 6, 0, 0}, "כרמי צור, ישראל", 21, true, 2., 950),
                  new City(39, new int[] {32, 54, 48, 0}, new int[] {35, 17, 56, 0}, "כרמיאל, ישראל", 21, true, 2., 262),
                  new City(40, new int[] {31, 56, 55, 0}, new int[] {34, 53, 20, 0}, "לוד, ישראל", 21, true, 2., 0),
                  new City(41, new int[] {31, 54, 18, 0}, new int[] {35, 0, 39, 0}, "מודיעין, ישראל", 21, true, 2., 262),
                  new City(42, new int[] {32, 49, 40, 0}, new int[] {35, 14, 7, 0}, "מורשת, ישראל", 21, true, 2., 309),
                  new City(43, new int[] {31, 46, 38, 0}, new int[] {35, 18, 9, 0}, "מעלה אדומים, ישראל", 21, true, 2., 500),
                  new City(44, new int[] {31, 48, 58, 0}, new int[] {35, 23, 39, 0}, "מצפה יריחו, ישראל", 21, true, 2., 160),
                  new City(45, new int[] {33, 0, 13, 0}, new int[] {35, 5, 33, 0}, "נהריה, ישראל", 21, true, 2., 15),
                  new City(46, new int[] {31, 40, 43, 0}, new int[] {35, 8, 37, 0}, "נווה דניאל, ישראל", 21, true, 2., 930),
                  new City(47, new int[] {31, 52, 16, 0}, new int[] {34, 59, 29, 0}, "נוף איילון, ישראל", 21, true, 2., 164),
                  new City(48, new int[] {31, 37, 48, 0}, new int[] {34, 57, 16, 0}, "נחושה, ישראל", 21, true, 2., 421),
                  new City(49, new int[] {31, 44, 15, 0}, new int[] {34, 37, 21, 0}, "ניצן, ישראל", 21, true, 2., 43),
                  new City(50, new int[] {31, 44, 42, 0}, new int[] {35, 3, 29, 0}, "נס הרים, ישראל", 21, true, 2., 575),
                  new City(51, new int[] {31, 25, 23, 0}, new int[] {34, 35, 43, 0}, "נתיבות, ישראל", 21, true, 2., 41),
                  new City(52, new int[] {32, 19, 48, 0}, new int[] {34, 51, 36, 0}, "נתניה, ישראל", 21, true, 2., 60),
                  new City(53, new int[] {31, 23, 32, 0}, new int[] {35, 6, 48, 0}, "סוסיא, ישראל", 21, true, 2., 800),
                  new City(54, new int[] {31, 21, 43, 0}, new int[] {34, 54, 10, 0}, "סנסנה, ישראל", 21, true, 2., 526),
                  new City(55, new int[] {31, 28, 13, 0}, new int[] {34, 32, 6, 0}, "סעד, ישראל", 21, true, 2., 0),
                  new City(56, new int[] {32, 0, 2, 0}, new int[] {35, 10, 38, 0}, "עטרת, ישראל", 21, true, 2., 720),
                  new City(57, new int[] {32, 55, 44, 0}, new int[] {35, 4, 35, 0}, "עכו, ישראל", 21, true, 2., 10),
                  new City(58, new int[] {32, 4, 12, 0}, new int[] {35, 16, 12, 0}, "עלי, ישראל", 21, true, 2., 710),
                  new City(59, new int[] {31, 15, 37, 0}, new int[] {35, 12, 49, 0}, "ערד, ישראל", 21, true, 2., 570),
                  new City(60, new int[] {32, 36, 34, 0}, new int[] {35, 17, 27, 0}, "עפולה, ישראל", 21, true, 2., 60),
                  new City(61, new int[] {32, 3, 45, 0}, new int[] {35, 3, 11, 0}, "פדואל, ישראל", 21, true, 2., 400),
                  new City(62, new int[] {31, 53, 57, 0}, new int[] {35, 13, 26, 0}, "פסגות, ישראל", 21, true, 2., 860),
                  new City(63, new int[] {32, 5, 24, 0}, new int[] {34, 52, 48, 0}, "פתח תקוה, ישראל", 40, true, 2., 56),
                  new City(64, new int[] {32, 59, 11, 0}, new int[] {35, 29, 34, 0}, "צפת, ישראל", 21, true, 2., 642),
                  new City(65, new int[] {32, 59, 32, 0}, new int[] {35, 41, 30, 0}, "קצרין, ישראל", 21, true, 2., 320),
                  new City(66, new int[] {32, 3, 23, 0}, new int[] {34, 51, 38, 0}, "קריית אונו, ישראל", 21, true, 2., 65),
                  new City(67, new int[] {31, 36, 22, 0}, new int[] {34, 46, 18, 0}, "קריית גת, ישראל", 21, true, 2., 125),
                  new City(68, new int[] {33, 12, 30, 0}, new int[] {35, 34, 21, 0}, "קריית שמונה, ישראל", 21, true, 2., 80),
                  new City(69, new int[] {32, 10, 18, 0}, new int[] {35, 5, 52, 0}, "קרני שומרון, ישראל", 21, true, 2., 340),
                  new City(70, new int[] {32, 58, 44, 0}, new int[] {35, 48, 33, 0}, "קשת, ישראל", 21, true, 2., 710),
                  new City(71, new int[] {32, 5, 42, 0}, new int[] {34, 57, 29, 0}, "ראש העין, ישראל", 21, true, 2., 30),
                  new City(72, new int[] {31, 57, 40, 0}, new int[] {34, 48, 38, 0}, "ראשון לציון, ישראל", 21, true, 2., 40),
                  new City(73, new int[] {31, 53, 34, 0}, new int[] {34, 48, 41, 0}, "רחובות, ישראל", 21, true, 2., 49),
                  new City(74, new int[] {31, 55, 43, 0}, new int[] {34, 51, 52, 0}, "רמלה, ישראל", 21, true, 2., 0),
                  new City(75, new int[] {31, 42, 53, 0}, new int[] {34, 59, 58, 0}, "רמת בית שמש, ישראל", 21, true, 2., 422),
                  new City(76, new int[] {32, 4, 14, 0}, new int[] {34, 49, 36, 0}, "רמת גן, ישראל", 21, true, 2., 5),
                  new City(77, new int[] {32, 11, 0, 0}, new int[] {34, 53, 0, 0}, "רעננה, ישראל", 21, true, 2., 49),
                  new City(78, new int[] {32, 3, 15, 0}, new int[] {35, 18, 39, 0}, "שבות רחל, ישראל", 21, true, 2., 700),
                  new City(79, new int[] {32, 15, 50, 0}, new int[] {35, 11, 6, 0}, "שבי שומרון, ישראל", 21, true, 2., 350),
                  new City(80, new int[] {32, 26, 25, 0}, new int[] {35, 30, 54, 0}, "שדה אליהו, ישראל", 21, true, 2., 0),
                  new City(81, new int[] {31, 31, 22, 0}, new int[] {34, 35, 44, 0}, "שדרות, ישראל", 21, true, 2., 103),
                  new City(82, new int[] {32, 3, 14, 0}, new int[] {35, 17, 52, 0}, "שילה, ישראל", 21, true, 2., 700),
                  new City(83, new int[] {32, 4, 12, 0}, new int[] {34, 46, 12, 0}, "תל אביב, ישראל", 21, true, 2., 0),
                  new City(84, new int[] {33, 51, 36, 1}, new int[] {151, 12, 40, 0}, "סידני, אוסטרליה", 18, false, 10., 0),
                  new City(85, new int[] {34, 52, 0, 1}, new int[] {56, 10, 0, 1}, "מונטווידאו, אורוגוואי", 18, false, -3., 43),
                  new City(86, new int[] {51, 30, 26, 0}, new int[] {0, 7, 39, 1}, "לונדון, אנגליה", 18, false, 0., 24),
                  new City(87, new int[] {53, 28, 0, 0}, new int[] {2, 13, 0, 1}, "מנצ'סטר, אנגליה", 18, false, 0., 38),
                  new City(88, new int[] {34, 36, 13, 1}, new int[] {58, 22, 54, 1}, "בואנוס איירס, ארגנטינה", 18, false, -3., 10),
                  new City(89, new int[] {30, 18, 1, 0}, new int[] {97, 44, 50, 1}, "אוסטין, ארה\"ב", 18, false, -6., 149),
                  new City(90, new int[] {39, 17, 11, 0}, new int[] {76, 36, 54, 1}, "בולטימור, ארה\"ב", 18, false, -5., 10),
                  new City(91, new int[] {39, 45, 3, 0}, new int[] {104, 54, 35, 1}, "דנוור, ארה\"ב", 18, false, -7., 1600),
                  new City(92, new int[] {42, 19, 54, 0}, new int[] {83, 2, 51, 1}, "דטרויט, ארה\"ב", 18, false, -5., 183),
                  new City(93, new int[] {38, 54, 36, 0}, new int[] {77, 1, 12, 1}, "וושינגטון די. סי., ארה\"ב", 18, false, -5., 60),
                  new City(94, new int[] {34, 3, 8, 0}, new int[] {118, 14, 36, 1}, "לוס אנג'לס, ארה\"ב", 18, false, -8., 71),
                  new City(95, new int[] {25, 46, 48, 0}, new int[] {80, 12, 36, 1}, "מיאמי, ארה\"ב", 18, false, -5., 2),
                  new City(96, new int[] {44, 58, 48, 0}, new int[] {93, 15, 7, 1}, "מיניאפוליס, ארה\"ב", 18, false, -6., 264),
                  new City(97, new int[] {35, 7, 3, 0}, new int[] {89, 58, 16, 1}, "ממפיס, ארה\"ב", 18, false, -6., 103),
                  new City(98, new int[] {40, 40, 12, 0}, new int[] {73, 56, 24, 1}, "ניו יורק, ארה\"ב", 18, false, -5., 10),
                  new City(99, new int[] {37, 46, 45, 0}, new int[] {122, 25, 9, 1}, "סן פרנסיסקו, ארה\"ב", 18, false, -8., 16),
                  new City(100, new int[] {41, 54, 0, 0}, new int[] {87, 39, 0, 1}, "שיקגו, ארה\"ב", 18, false, -6., 182),
                  new City(101, new int[] {45, 30, 0, 0}, new int[] {9, 15, 0, 0}, "מילאנו, איטליה", 18, false, 1., 120),
                  new City(102, new int[] {41, 53, 44, 0}, new int[] {12, 28, 56, 0}, "רומא, איטליה", 18, false, 1., 20),
                  new City(103, new int[] {51, 13, 0, 0}, new int[] {4, 24, 0, 0}, "אנטוורפן, בלגיה", 18, false, 1., 0),
                  new City(104, new int[] {23, 33, 1, 1}, new int[] {46, 38, 2, 1}, "סאו פאולו, ברזיל", 18, false, -3., 760),
                  new City(105, new int[] {52, 22, 29, 0}, new int[] {4, 53, 32, 0}, "אמסטרדם, הולנד", 18, false, 1., 2),
                  new City(106, new int[] {29, 6, 0, 1}, new int[] {26, 13, 0, 0}, "בלומפונטיין, דרום אפריקה", 18, false, 2., 1395),
                  new City(107, new int[] {29, 51, 0, 1}, new int[] {31, 1, 0, 0}, "דרבן, דרום אפריקה", 18, false, 2., 0),
                  new City(108, new int[] {26, 12, 16, 1}, new int[] {28, 2, 44, 0}, "יוהנסבורג, דרום אפריקה", 18, false, 2., 1753),
                  new City(109, new int[] {33, 55, 0, 1}, new int[] {18, 25, 0, 0}, "קייפטאון, דרום אפריקה", 18, false, 2., 0),
                  new City(110, new int[] {42, 9, 18, 0}, new int[] {19, 7, 15, 0}, "זאבליאק, מונטנגרו", 18, false, 1., 1435),
                  new City(111, new int[] {55, 51, 29, 0}, new int[] {4, 15, 32, 1}, "גלאזגו, סקוטלנד", 18, false, 0., 0),
                  new City(112, new int[] {52, 13, 47, 0}, new int[] {21, 0, 44, 0}, "ורשה, פולין", 18, false, 1., 100),
                  new City(113, new int[] {50, 3, 53, 0}, new int[] {19, 56, 42, 0}, "קראקוב, פולין", 18, false, 1., 219),
                  new City(114, new int[] {8, 59, 0, 0}, new int[] {79, 31, 0, 1}, "פנמה סיטי, פנמה", 18, false, -5., 2),
                  new City(115, new int[] {43, 17, 51, 0}, new int[] {5, 22, 38, 0}, "מרסיי, צרפת", 18, false, 1., 0),
                  new City(116, new int[] {48, 51, 36, 0}, new int[] {2, 20, 24, 0}, "פריז, צרפת", 18, false, 1., 100),
                  new City(117, new int[] {43, 39, 0, 0}, new int[] {79, 23, 0, 1}, "טורונטו, קנדה", 18, false, -5., 76),
                  new City(118, new int[] {45, 30, 32, 0}, new int[] {73, 33, 15, 1}, "מונטריאול, קנדה", 18, false, -5., 0),
                  new City(119, new int[] {42, 38, 27, 0}, new int[] {18, 6, 32, 0}, "דוברובניק, קרואטיה", 18, false, 1., 21),
                  new City(120, new int[] {47, 22, 48, 0}, new int[] {8, 32, 24, 0}, "ציריך, שוויץ", 18, false, 1., 408)};
    // Settings store named "tfilonPrefs"; every value is written and read as a string.
    prefs = new Preferences("tfilonPrefs");
    // An empty store is seeded with defaults and saved once, so later starts read stored values;
    // each read below still falls back to the same default when its key is absent.
    if(prefs.isEmpty()){
      prefs.put("purim", "YD");
      prefs.put("censor", "true");
      prefs.put("vaanenu", "false");
      prefs.put("doctor", "false");
      prefs.put("doctorNames", "");
      prefs.put("city", "1");
      prefs.put("summerTime", "false");
      prefs.put("font", "1");
      prefs.put("ratio", "1");
      prefs.put("full", "false");
      prefs.put("night", "false");
      prefs.put("specialText", "red");
      prefs.put("koteretText", "blue");
      prefs.save();
    }
    String s=prefs.get("purim");
    if(s==null){
      s="YD";
    }
    // Stored text to bits: "YD" gives 1, "TU" gives 2, and anything else, including the "YDTU"
    // that savePreferences writes, gives 3.
    purimDay=(s.compareTo("YD")==0?YD:(s.compareTo("TU")==0?TU:YD+TU));

    s=prefs.get("censor");
    if(s==null){
      s="true";
    }
    censor=(s.compareTo("true")==0);

    s=prefs.get("vaanenu");
    if(s==null){
      s="false";
    }
    vaanenu=(s.compareTo("true")==0);

    s=prefs.get("doctor");
    if(s==null){
      s="false";
    }
    doctor=(s.compareTo("true")==0);

    doctorNames=prefs.get("doctorNames");
    if(doctorNames==null){
      doctorNames="";
    }

    s=prefs.get("city");
    if(s==null){
      s="1";
    }
    // Linear search comparing the parsed id with each innerId; the first match wins.
    for(int i=0;i<cities.length;++i){
      if(cities[i].innerId==Integer.parseInt(s)){
        city=cities[i];
        break;
      }
    }

    s=prefs.get("summerTime");
    if(s==null){
      s="false";
    }
    summerTime=(s.compareTo("true")==0);

    s=prefs.get("font");
    if(s==null){
      s="1";
    }
    // font becomes part of the resource folder name, so a stored "1" loads glyphs from
    // "letters1/".
    font=Integer.parseInt(s);

    s=prefs.get("ratio");
    if(s==null){
      s="1";
    }
    // Integer scale factor applied to every glyph and to all spacing and mark offsets.
    ratio=Integer.parseInt(s);

    s=prefs.get("full");
    if(s==null){
      s="false";
    }
    full=(s.compareTo("true")==0);

    s=prefs.get("night");
    if(s==null){
      s="false";
    }
    night=(s.compareTo("true")==0);

    s=prefs.get("specialText");
    if(s==null){
      s="red";
    }
    // Nested comparison: "red", "blue", "green" and "purple" map to the matching constant,
    // anything else to null; koteretText below uses the same mapping.
    specialText=(s.compareTo("red")==0?RED:(s.compareTo("blue")==0?BLUE:(s.compareTo("green")==0?GREEN:(s.compareTo("purple")==0?PURPLE:null))));

    s=prefs.get("koteretText");
    if(s==null){
      s="blue";
    }
    koteretText=(s.compareTo("red")==0?RED:(s.compareTo("blue")==0?BLUE:(s.compareTo("green")==0?GREEN:(s.compareTo("purple")==0?PURPLE:null))));

    try{
      // Glyph i comes from resource (i+1).PNG in the font folder, so index 0, the first character
      // of getIndexOfChar's table, is "letters1/1.PNG" when font is 1; it is scaled by ratio
      // before anything else.
      for(int i=0; i<54; ++i){
        letters[i]=getImageByRatio(Image.createImage(getClass().getResourceAsStream("letters"+font+"/"+(i+1)+".PNG")), ratio);
        // Night mode swaps dark and light pixels once here, so the drawing code treats glyphs as
        // already inverted.
        if(night){
          int[] rgb=new int[letters[i].getWidth()*letters[i].getHeight()];
          letters[i].getRGB(rgb, 0, letters[i].getWidth(), 0, 0, letters[i].getWidth(), letters[i].getHeight());

          for(int j=0;j<rgb.length;++j){
            // A pixel whose RGB part is not black keeps only its alpha and turns black; a black
            // pixel keeps its alpha and turns white. Alpha is never changed, so transparent areas
            // stay transparent.
            if((rgb[j]&0xffffff)!=0x000000){
              rgb[j]&=0xff000000;
            }else{
              rgb[j]|=0x00ffffff;
            }
          }

          letters[i]=Image.createRGBImage(rgb, letters[i].getWidth(), letters[i].getHeight(), true);
        }
        // Width is read after scaling and inversion, so measuring matches what drawString draws.
        widths[i]=letters[i].getWidth();
      }
      // All glyphs are treated as sharing this height.
      letterHeight=letters[0].getHeight();
    }catch (Exception e){
      // A load failure ends the loop: glyphs from the failing index on stay null, and letterHeight
      // is left unset if the first glyph failed.
      e.printStackTrace();
    }

    // Built once here and reused by every showPreferencesForm call.
    prefForm=new PreferencesForm(this);

    // First computation of both masks. chul still holds its default false here, since only
    // setTickerAndSun sets it; the recompute at the end of setTickerAndSun refreshes both masks
    // with chul taken from the city.
    dayData=getDayData();
    nextDayData=getDayData(1);

    // Sets sunset, the ticker text and the zmanim form, so showZmanim has a form to show from the
    // start.
    setTickerAndSun();
  }

  /**
   * After sunset the next Hebrew day applies, so tomorrow's mask is returned.
   */
  public long getNowDayData(){
    long res;
    if(sunset){
      res=nextDayData;
    }else{
      res=dayData;
    }
    return res;
  }

  /**
   * Same sunset rule as getNowDayData, applied to the reading name.
   */
  public String getNowKria(){
    String res;
    if(sunset){
      res=kria[1];
    }else{
      res=kria[0];
    }

    return res;
  }

  /**
   * Every screen change in this class goes through this single call.
   */
  public void setDisplayed(Displayable d){
    Display.getDisplay(mainMIDLet).setCurrent(d);
  }

  /**
   * Blank white canvas; any key press moves on to whichever firstMenu is current at that moment.
   */
  public void showSplashScreen(){
    setDisplayed(new Canvas(){
      protected void paint(Graphics g){
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
      }

      protected void keyPressed(int keyCode){
        setDisplayed(firstMenu);
      }
    });
  }

  public void setNusach(String s){
    nusach=s;
  }

  /**
   * Refreshes ticker and sunset before building the menu so the new MainMenu sees current data;
   * the System.gc calls request collection while the previous menu is being replaced.
   */
  public void showMainMenu(){
    System.gc();

    String s="";

    // All three known nusach values give the same title; any other value leaves it empty.
    if(nusach.compareTo("a")==0){
      s="בית אהרן וישראל";
    }else if(nusach.compareTo("s")==0){
      s="בית אהרן וישראל";
    }else if(nusach.compareTo("em")==0){
      s="בית אהרן וישראל";
    }

    setTickerAndSun();
    mainMenu = new MainMenu(s, this);

    System.gc();

    setDisplayed(mainMenu);
  }

  /**
   * Rebuilds the first menu from scratch and restores the selected row, so the new instance keeps
   * the user's position.
   */
  void showFirstMenu(){
    int index=firstMenu.getSelectedIndex();
    firstMenu = null;
    System.gc();
    firstMenu = new FirstMenu(this);
    firstMenu.setSelectedIndex(index, true);
    setDisplayed(firstMenu);
  }

  /**
   * setTickerAndSun replaces zmanim with a fresh form, so the shown times are recomputed on each
   * visit.
   */
  void showZmanim(){
    setTickerAndSun();
    setDisplayed(zmanim);
  }

  void showPreferencesForm(){
    setDisplayed(prefForm);
  }

  /**
   * These screens open a new Page for a fixed resource name that does not depend on nusach.
   */
  void showHelpScreen(){
    setDisplayed(new Page("help", this));
  }

  void showYortzaitScreen(){
    setDisplayed(new Page("yortzait", this));
  }

  void showTzahalScreen(){
    setDisplayed(new Page("tzahal", this));
  }

  void showAboutScreen(){
    setDisplayed(new AboutScreen(this, mainMIDLet));
  }

  /**
   * Labels "1" to "15" choose a resource named nusach plus a suffix; with nusach "a", label "3"
   * opens "a_mincha". setTickerAndSun runs first so sunset and both masks are current.
   */
  public void showPage(String label){
    Page page=null;

    setTickerAndSun();
    if(label.compareTo("1")==0){
      page = new Page(nusach+"_ashkama", this);
    }else if(label.compareTo("2")==0){
      page = new Page(nusach+"_shacharit", this);
    }else if(label.compareTo("3")==0){
      page = new Page(nusach+"_mincha", this);
    }else if(label.compareTo("4")==0){
      page = new Page(nusach+"_arvit", this);
    }else if(label.compareTo("5")==0){
      page = new Page(nusach+"_mita", this);
    }else if(label.compareTo("6")==0){
      page = new Page(nusach+"_mazon", this);
    }else if(label.compareTo("7")==0){
      page = new Page(nusach+"_shalosh", this);
    }else if(label.compareTo("8")==0){
      page = new Page(nusach+"_shevaBrachot", this);
    }else if(label.compareTo("9")==0){
      page = new Page(nusach+"_brit", this);
    }else if(label.compareTo("10")==0){
      page = new Page(nusach+"_nefashot", this);
    }else if(label.compareTo("11")==0){
      page = new Page(nusach+"_yatzar", this);
    }else if(label.compareTo("12")==0){
      page = new Page(nusach+"_derech", this);
    }else if(label.compareTo("13")==0){
      page = new Page(nusach+"_tfilot", this);
    }else if(label.compareTo("14")==0){
      page = new Page(nusach+"_levana", this);
    }else if(label.compareTo("15")==0){
      // Label 15 depends on the day: after sunset tomorrow's mask decides, and the OMER flag picks
      // the "_omer" page over "_nerot".
      long dd=(sunset?nextDayData:dayData);
      if((dd&OMER)==OMER){
        page = new Page(nusach+"_omer", this);
      }else{
        page = new Page(nusach+"_nerot", this);
      }
    }

    // An unknown label leaves page null, and that null is passed on to setCurrent.
    setDisplayed(page);
  }

  /**
   * Reads a whole class-path resource into a byte array and decodes it with the platform default
   * encoding through new String(byte[]).
   */
  public String readFile(String fileName){
    //returns the content of the file whose name is 'fileName'.

    InputStream input = this.getClass().getResourceAsStream(fileName);
    byte[] fileData = null;
    // Returned in place of content on failure; a missing resource makes getResourceAsStream return
    // null, so available() throws and the first catch returns this text.
    String s="([\r\nשגיאה: בעיה בקריאה מקובץ.\r\n])\r\n";

    try{
      // The buffer size is what available() reports on a freshly opened resource stream.
      fileData=new byte[input.available()];
    }catch(Exception e1){
      input=null;
      System.out.println(fileName);
      return s;
    }

    try{
      // read() may return fewer bytes than asked, so it is called until the array is full.
      int n=0;
      while(n<fileData.length){
        int r=input.read(fileData, n, fileData.length-n);
        if(r<0) break;
        n+=r;
      }
    }catch(Exception e2){
      e2.printStackTrace();
      System.out.println(fileName);
      return s;
    }finally{
      try{
        input.close();
      }catch(Exception e3){
      }
    }
    return new String(fileData);
  }

  /**
   * Builds the flag mask for today plus i days and stores that day's reading name in kria[i].
   * Later checks overwrite kria[i], so the last matching holiday block wins over the weekly
   * reading. Hebrew months are numbered as DateData gives them, with month 0 matching the first
   * entry of the month table in setTickerAndSun.
   */
  public long getDayData(int i){
    long d=0;

    // Each date computation in this class begins with this static reset before creating a new
    // DateHolder.
    EventData.resetDisplaySettings();
    LocationHolder location = new LocationHolder();
    // holidayStyle 0 for cities with isInIsrael, 1 otherwise; here the location is used only by
    // the weekly-reading lookup.
    if(city.isInIsrael){
      location.holidayStyle=0;
    }else{
      location.holidayStyle=1;
    }

    DateHolder date = new DateHolder();

    // Current date moved forward i days, so getDayData(1) describes tomorrow.
    date.acceptCurrentDate();
    date.incrementDay(i);

    //get the sedra of the day
    int sedraIndex = Sedrot.getSedraIndex(date, location);
    // Names indexed by the value getSedraIndex returns; -1 means no weekly reading and leaves
    // kria[i] unchanged, holding whatever an earlier call stored there.
    String[] sedrot=new String[]{
      "bereshit",
      "noach",
      "lech_lecha",
      "vayera",
      "chayei_sara",
      "toledot",
      "vayetze",
      "vayishlach",
      "vayeshev",
      "miketz",
      "vayigash",
      "vaychi",
      "shemot",
      "vaera",
      "bo",
      "beshalach",
      "yitro",
      "mishpatim",
      "teruma",
      "tetzave",
      "ki_tisa",
      "vayakhel",
      "pekudei",
      "vayikra",
      "tzav",
      "shemini",
      "tazria",
      "metzora",
      "acharei_mot",
      "kedoshim",
      "emor",
      "behar",
      "bechukotai",
      "bemidbar",
      "naso",
      "behaalotecha",
      "shelach_lecha",
      "korach",
      "chukat",
      "balak",
      "pinechas",
      "matot",
      "masei",
      "devarim",
      "vaetchanan",
      "ekev",
      "ree",
      "shofetim",
      "ki_tetze",
      "ki_tavo",
      "nitzavim",
      "vayelech",
      "haazinu",
      "vezot_haberacha"};
    if(sedraIndex!=-1){
      kria[i]=sedrot[sedraIndex];
    }

    // All rules below use only the Hebrew day, month and year, plus weekDay and, for the BRACHA
    // pair outside Israel, the secular date.
    DateData dateHebrew=date.dateHebrew;
    int day=dateHebrew.day, month=dateHebrew.month, year=dateHebrew.year;

    boolean leap=HebCalendar.isLeapYear(year);
    if(leap){
      d|=LEAP;
    }
    // Values 0 to 5 each set one weekday flag below; any other value sets none of them.
    int weekDay=HebCalendar.getDayOfWeek(date.dateAbsolute);

    if(weekDay==0){
      d|=SUN|CHONANTANU|FIRE;
    }

    if(weekDay==1){
      d|=MON|MON_THU|TORA;
    }
    if(weekDay==2){
      d|=TUE;
    }
    if(weekDay==3){
      d|=WED;
    }
    if(weekDay==4){
      d|=THU|MON_THU|TORA;
    }
    if(weekDay==5){
      d|=FRI;
    }
    // CHONANTANU on the listed dates, with the second-day dates added only when chul is true;
    // weekday 0 has already set it above.
    if((month==0 && (day==16 || day==22 || (chul && (day==17 || day==23))))
         || (month==2 && (day==7 || (chul && day==8)))
         || (month==6 && (day==3 || day==11 || day==16 || day==23 || (chul && (day==17 || day==24)))))
    {
      d|=CHONANTANU;
    }
    // Day 30 counts too, so both the 30th of a long month and the 1st of the next get RH and TORA.
    if(day==1 || day==30){
      d|=RH|TORA;
      kria[i]="rh";
    }
    if(month==6 && day>=16 && day<=21){  //סוכות
      d|=TORA|SUCOT;
      if(day==21){
        d|=HOSHANA_RABA;
      }
      // Day 16 gives "sucot1" and day 21 gives "sucot6".
      kria[i]="sucot"+(day-15);
    }
    // Exactly one of WINTER_TAL and SUMMER_TAL is set: winter runs from day 23 of month 6, through
    // months 7 and up, to day 14 of month 0.
    if((month==6 && day>=23) || (month>=7) || (month==0 && day<=14)){
      d|=WINTER_TAL;
    }else{
      d|=SUMMER_TAL;
    }
    // Outside Israel the winter start follows the secular date: secular month 11 from day 6 when
    // yearSecular%4 is 3, otherwise from day 5, plus secular months 0 and 1; Hebrew month 10 and
    // later and the first 14 days of month 0 also count. Exactly one BRACHA flag is set either
    // way.
    if(chul){
      DateData dates = date.dateSecular;
      int daySecular=dates.day, monthSecular=dates.month, yearSecular=dates.year;
      if((monthSecular==11 && daySecular>=(yearSecular%4==3?6:5)) || (monthSecular==0) || (monthSecular==1) || (month>=10) || (month==0 && day<=14)){
        d|=WINTER_BRACHA;
      }else{
        d|=SUMMER_BRACHA;
      }
    }else{
      // In Israel winter runs from day 7 of month 7 through day 14 of month 0; every other day is
      // summer.
      if(!(month==7 && day>=7) && !(month>=8) && !(month==0 && day<=14)){
        d|=SUMMER_BRACHA;
      }else{
        d|=WINTER_BRACHA;
      }
    }
    // Leap years apply the same rules to month 12, other years to month 11. Day 14 needs the YD
    // bit and day 15 the TU bit, but day 14 on weekDay 5 qualifies whatever purimDay holds; with
    // purimDay 2 both day 15 and such a day 14 get PURIM.
    if(leap){
      if(month==12 && ((day==14 && (purimDay&YD)!=0) || (day==15 && (purimDay&TU)!=0) || (day==14 && weekDay==5))){
        d|=TORA|PURIM;
        kria[i]="purim";
      }
      // ESTER on day 13, or on day 11 when that day is weekDay 4; it also sets SLICHOT, TORA and
      // TAANIT.
      if(month==12 && ((day==13 || (day==11 && weekDay==4)))){
        d|=ESTER|SLICHOT|TORA|TAANIT;
        kria[i]="taanit";
      }
    }else{
      if(month==11 && ((day==14 && (purimDay&YD)!=0) || (day==15 && (purimDay&TU)!=0) || (day==14 && weekDay==5))){
        d|=TORA|PURIM;
        kria[i]="purim";
      }
      if(month==11 && ((day==13 || (day==11 && weekDay==4)))){
        d|=ESTER|SLICHOT|TORA|TAANIT;
        kria[i]="taanit";
      }
    }
    // Reads PURIM, so it must stay after the Purim blocks.
    if(weekDay==0 && !((month==0 && day>=10 && day<=21) || (month==2 && day<=6) ||
         (month==5 && day>=25) || (month==4 && (day==9 || day==10)) || (d&PURIM)==PURIM || (month==6 && ((day>=5 && day<10) || (day>=10 && day<=22 && day!=16)))))
    {
      d|=KADOSH;
    }
    if(month==0 && day>=15 && day<=21){   //פסח
      d|=TORA|PESACH;
      // Day 15 gives "pesach0" and day 21 "pesach6"; day 18 on weekDay 0 and day 19 on weekDay 1
      // are renamed right after.
      kria[i]="pesach"+(day-15);
      if(day==18 && weekDay==0){
        kria[i]="pesach2";
      }
      if(day==19 && weekDay==1){
        kria[i]="pesach3";
      }
    }
    // AYT covers days 1 to 10 of month 6.
    if(month==6 && day>=1 && day<=10){   //עשייה
      d|=AYT;
      if(day==9){
        d|=AYT;
      }
    }
    if(month==6 && day==11){
      d|=FIRE|TISHREI_11;
    }
    if(month==8 && day==18){
      d|=BARUCH;
    }
    // KIPURKATAN on day 29 of month 12 in leap years or month 11 otherwise, and on day 27 or 28
    // when that day is weekDay 4; month 4 below uses the same rule.
    if(leap){
      if(month==12 && (day==29 || ((day==27 || day==28) && weekDay==4))){
        d|=KIPURKATAN;
      }
    }else{
      if(month==11 && (day==29 || ((day==27 || day==28) && weekDay==4))){
        d|=KIPURKATAN;
      }
    }
    if(month==4 && (day==29 || ((day==27 || day==28) && weekDay==4))){
      d|=KIPURKATAN;
    }
    // SHOVVIM2 marks weekDay 1 and weekDay 4 within the given day ranges of months 9 and 10.
    if((month==9 && (day>=14 && weekDay==1)) ||
         (month==10 && (day<=26 && weekDay==1)) ||
         (month==9 && (day>=17 && weekDay==4)) ||
         (month==10 && (day<=29 && weekDay==4)))
    {
      d|=SHOVVIM2;
    }
    // From here single dates set their own flags, read by readFile's commands and by the ticker
    // labels in setTickerAndSun.
    if(month==0){
      d|=NISAN1;
    }
    if(month==0 && day==19){
      d|=AHRON1;
    }
    if(month==2 && day==17){
      d|=AHRON2;
    }
    if(month==6 && day==26){
      d|=ASHER1;
    }
    if(month==4 && day==15){
      d|=ASHER2;
    }
    if(month==3 && day==22){
      d|=SHLOMO;
    }
    if(month==8 && day==21){
      d|=YOCHANAN;
    }
    if(month==7 && day==14){
      d|=AVRAM;
    }
    if(month==1 && day==23){
      d|=HATZALA;
    }
    if(month==2 && day==23){
      d|=IGROT;
    }
    if(month==5 && day==29){
      d|=ASHERVMOSHE;
    }
    // LEMANTZION on three dates, each also matched one day earlier on weekDay 5, and for the last
    // two also one day later on weekDay 0.
    if((month==8 && (day==21 || (day==20 && weekDay==5))) ||
        (month==2 && (day==17 || (day==16 && weekDay==5) || (day==18 && weekDay==0))) ||
        (month==1 && (day==6 || (day==5 && weekDay==5) || (day==7 && weekDay==0))))
    {
      d|=LEMANTZION;
    }
    // SLICHOTBAB on a weekDay 1, weekDay 4, weekDay 1 sequence in months 1 and 7; each window
    // spans six days, so a given weekday matches at most once inside it.
    if((month==1 && (day>=5 && day<=10 && weekDay==1)) ||
        (month==1 && (day>=8 && day<=13 && weekDay==4)) ||
        (month==1 && (day>=12 && day<=17 && weekDay==1)) ||
        (month==7 && (day>=5 && day<=10 && weekDay==1)) ||
        (month==7 && (day>=8 && day<=13 && weekDay==4)) ||
        (month==7 && (day>=12 && day<=17 && weekDay==1)))
    {
      d|=SLICHOTBAB;
    }
    if(month==4 && day==11){
      d|=AHRON3;
    }
    if(month==8 && day==19){
      d|=BEER;
    }
    if(month==1 && day==6){
      d|=YAKOVCH;
    }
    if(month==1 && day==18){
      d|=LAGBAOMER;
    }
    // LEVANA on days 6 to 17 of every month.
    if(day>=6 && day<=17){
      d|=LEVANA;
    }
    // KAPARAT_PASHA on day 30 of month 11 and day 1 of month 12, whether or not the year is a leap
    // year.
    if((month==11 && day==30) || (month==12 && day==1)){
      d|=KAPARAT_PASHA;
    }
    if((month==4 && (day==9 || (day==10 && weekDay==0)))){  //תשעה באב
      d|=TORA|TAANIT|TISHAA_BEAV;
      kria[i]="tishaa_beav";
    }
    // OMER from day 16 of month 0 through day 5 of month 2; getOmerDay supplies the count that the
    // ticker shows.
    if(month==1 || (month==0 && day>=16) || (month==2 && day<=5)){
      d|=OMER;
    }
    if((month==6 && (day==3 || (day==4 && weekDay==0))) ||
        (month==9 && day==10) ||
        (month==3 && (day==17 || (day==18 && weekDay==0))))       //שאר צומות
    {
      d|=SLICHOT|TORA|TAANIT;
      // Each fast also gets its own flag for readFile's 17TAMMUZ, GEDALYA and 10TEVET commands.
      if(month==3){
        d|=TAMMUZ_17;
      }else if(month==6){
        d|=GEDALYA;
      }else if(month==9){
        d|=TEVET_10;
      }
      kria[i]="taanit";
    }
    if(month==8 && day>=25){    //חנוכה
      d|=TORA|CHANUKA;
      // Day 25 gives "chanuka1"; day 30 is renamed "rhTevet6", and RH was already set for it
      // above.
      kria[i]="chanuka"+(day-24);
      if(day==30){
        kria[i]="rhTevet6";
      }
    }
    // Whether month 8 has a 30th day decides which days of month 9 get CHANUKA. A date built as
    // day 30 of month 8 is converted and read back: if its day is still 30, days 1 and 2 become
    // days 7 and 8 (day+6); otherwise days 1 to 3 become days 6 to 8 (day+5). getChanukaDay
    // repeats this test.
    if(month==9){
      DateData kislev30=new DateData(30, 8, year);
      DateHolder dHKislev30=new DateHolder();
      dHKislev30.acceptHebrewDate(kislev30, true);
      DateData kislev30Hebrew=dHKislev30.dateHebrew;
      if(kislev30Hebrew.day==30){
        if(day<=2){
          d|=TORA|CHANUKA;
          kria[i]="chanuka"+(day+6);
          if(day==1){
            kria[i]="rhTevet7";
          }
        }
      }else{
        if(day<=3){
          d|=TORA|CHANUKA;
          kria[i]="chanuka"+(day+5);
          if(day==1){
            kria[i]="rhTevet6";
          }
        }
      }
    }
    // LEDAVID covers all of month 5 and month 6 up to day 21.
    if((month==5 && day==29) || month==5 || (month==6 && day<=21)){
      d|=LEDAVID;
    }
    // SHACHARIT_TACHANUN is set unless the day is in this exclusion list, which includes every RH
    // day, all of months 0 and 6, CHANUKA days and the listed dates; it reads CHANUKA, so it must
    // stay after the CHANUKA blocks.
    if(!(day==1 || day==30 || month==0 ||
         (month==1 && (day<=6 || day==23 || day==18 || (day>=14) || (day<=19 && day>=28))) ||
         (month==2 && day<=16) || (month==2 && day==23) ||
         (month==4 && (day==9 || (day==10 && weekDay==0) || day==11 || day==15)) ||
         (month==5 && day==29) ||
         (month==3 && day==22) ||
         (month==7 && day==14) ||
         (month==8 && (day==18 || day==10)) ||
         (month==8 && day==19) ||
         (month==8 && day==21) ||
         (month==6) ||
         (d&CHANUKA)==CHANUKA ||
         (month==10 && day==15) ||
         (month==11 && (day==14 || day==15)) ||
         ((d&NOLEAP)==NOLEAP && (day>=11 && day<=17)) ||
         ((month==12 && (day>=11 && day<=17)))))
    {
      d|=SHACHARIT_TACHANUN;
    }
    // The afternoon list repeats every morning exclusion, with day 29 covering day 29 of month 5,
    // and adds more, among them weekDay 5 and KIPURKATAN days, so MINCHA_TACHANUN is only set
    // where SHACHARIT_TACHANUN is; it reads KIPURKATAN and CHANUKA, so it must stay after both.
    if(!(day==1 || day==30 || day==29 || month==0 ||
         (month==1 && (day<=6 || day==23 || day==18 || (day>=14) || (day<=19 && day>=28))) ||
         (month==2 && day<=16) || (month==2 && day==23) || (month==3 && day==22) ||
         (month==4 && (day==9 || (day==10 && weekDay==0) || day==8 || day==15 || day==11 || day==14)) ||
         (month==6) ||    //סוכות
         (d&CHANUKA)==CHANUKA || (month==7 && day==14) || (month==8 && (day==18 || day==10)) || (month==8 && day==19) ||
         (month==8 && day==21) || (d&KIPURKATAN)==KIPURKATAN || (month==8 && day==24) || (month==10 && (day==15 || day==14)) ||
         (month==11 && (day==13 || day==14 || day==15)) || ((d&NOLEAP)==NOLEAP && (day>=11 && day<=17)) || (month==12 && (day>=11 && day<=17)) || (weekDay==5)))
    {
      d|=MINCHA_TACHANUN;
    }

    // HALLEL on RH days that are not CHANUKA and on PESACH days; CHANUKA and SUCOT add FULL_HALLEL
    // as well. These read flags set above, so they must stay after them.
    if(((d&RH)==RH && (d&CHANUKA)!=CHANUKA) || (d&PESACH)==PESACH){
      d|=HALLEL;
    }
    if(((d&CHANUKA)==CHANUKA) || ((d&SUCOT)==SUCOT)){
      d|=FULL_HALLEL|HALLEL;
    }
    // MUSAF on SUCOT, RH and PESACH days.
    if(((d&SUCOT)==SUCOT) || ((d&RH)==RH) || ((d&PESACH)==PESACH)){
      d|=MUSAF;
    }
    // LAMNATZEACH is set unless the day is a CHANUKA day or one of the listed dates; the
    // second-day dates count only when chul is true.
    if(!((d&CHANUKA)==CHANUKA || (month==4 && (day==9 || (day==10 && weekDay==0))) || (d&MIGDOL)==MIGDOL ||
          (month==11 && (day==14 || day==15)) ||
          (month==12 && (day==14 || day==15)) ||
          (month==6 && (day==9 || day==21 || day==23 || (chul && day==24))) ||
          (month==2 && (day==7 || (chul && day==8))) ||
          (month==0 && (day==14 || day==22 || (chul && day==23)))))
    {
      d|=LAMNATZEACH;
    }
    // TODA on every day except days 14 to 21 of month 0 and day 9 of month 6.
    if(!((month==0 && (day>=14 && day<=21)) || (month==6 && day==9))){
      d|=TODA;
    }
    // THREE_WEEKS from day 17 of month 3 through day 9 of month 4.
    if(((month==3 && day>=17) || (month==4 && day<=9))){
      d|=THREE_WEEKS;
    }

    return d;
  }

  /**
   * Today's mask; the call also refreshes kria[0].
   */
  public long getDayData(){
    return getDayData(0);
  }

  /**
   * Weekday of the current Hebrew day, one day ahead after sunset, using sunset as last set by
   * setTickerAndSun.
   */
  public int getWeekDay(){
    EventData.resetDisplaySettings();
    DateHolder date = new DateHolder();

    date.acceptCurrentDate();

    if(sunset) date.incrementDay(1);

    return HebCalendar.getDayOfWeek(date.dateAbsolute);
  }

  /**
   * Omer count from HebCalendar for the same choice of day.
   */
  public int getOmerDay(){
    EventData.resetDisplaySettings();
    DateHolder date = new DateHolder();

    date.acceptCurrentDate();

    if(sunset) date.incrementDay(1);

    return HebCalendar.getOmerDay(date);
  }

  /**
   * Returns 1 to 7 for days 15 to 21 of month 6 (day 15 gives 1, day 21 gives 7) and 0 otherwise;
   * unlike getDayData's SUCOT range, day 15 is included.
   */
  public int getSucotDay(){
    EventData.resetDisplaySettings();
    DateHolder date = new DateHolder();

    date.acceptCurrentDate();

    if(sunset) date.incrementDay(1);

    DateData dateHebrew=date.dateHebrew;
    if(dateHebrew.month==6 && dateHebrew.day>=15 && dateHebrew.day<=21){
      return dateHebrew.day-14;
    }else{
      return 0;
    }
  }

  /**
   * Candle number for the current Hebrew day: in month 8, day 24 gives 0 and day 25 gives 1; month
   * 9 uses the same 30th-day test as getDayData; every other day gives -1.
   */
  public int getChanukaDay(){
    EventData.resetDisplaySettings();
    DateHolder date = new DateHolder();

    date.acceptCurrentDate();

    if(sunset) date.incrementDay(1);

    DateData dateHebrew=date.dateHebrew;
    if(dateHebrew.month==8 && dateHebrew.day>=24){
      return dateHebrew.day-24;
    }else if(dateHebrew.month==9){
      DateData kislev30=new DateData(30, 8, dateHebrew.year);
      DateHolder dHKislev30=new DateHolder();
      dHKislev30.acceptHebrewDate(kislev30, true);
      DateData kislev30Hebrew=dHKislev30.dateHebrew;
      if(kislev30Hebrew.day==30){
        if(dateHebrew.day<=2){
          return dateHebrew.day+6;
        }
      }else{
        if(dateHebrew.day<=3){
          return dateHebrew.day+5;
        }
      }
    }
    return -1;
  }

  /**
   * Returns the resource text only when the command's condition holds for the current Hebrew day,
   * otherwise "". Commands are compared upper-cased, so "nofri" equals "NOFRI". Conditions read
   * getNowDayData, so after sunset tomorrow's flags decide; the first branch whose name and
   * condition both match wins, and an unknown command gives "".
   */
  public String readFile(String fileName, String command){
    //returns the content of the file whose name is 'fileName' if the condition named by 'command' holds for the current day.

    String s="";
    long d=getNowDayData();

    if(command.toUpperCase().equals("SUN") && (d&SUN)==SUN){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOSUN") && (d&SUN)!=SUN){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("MON") && (d&MON)==MON){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("TUE") && (d&TUE)==TUE){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("WED") && (d&WED)==WED){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("THU") && (d&THU)==THU){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("FRI") && (d&FRI)==FRI){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOFRI") && (d&FRI)!=FRI){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("KADOSH") && (d&KADOSH)==KADOSH){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOKADOSH") && (d&KADOSH)!=KADOSH){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("CHONANTANU") && (d&CHONANTANU)==CHONANTANU){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOCHONANTANU") && (d&CHONANTANU)!=CHONANTANU){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("FIRE") && (d&FIRE)==FIRE){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("MONTHU") && (d&MON_THU)==MON_THU){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOMONTHU") && (d&MON_THU)!=MON_THU){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("MONTHUTACHANUN") && (d&MON_THU)==MON_THU && (d&SHACHARIT_TACHANUN)==SHACHARIT_TACHANUN){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("RH") && (d&RH)==RH){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NORH") && (d&RH)!=RH){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("KAPARATPASHA") && (d&KAPARAT_PASHA)==KAPARAT_PASHA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOKAPARATPASHA") && (d&KAPARAT_PASHA)!=KAPARAT_PASHA){
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("LEAP")==0 && (d&LEAP)==LEAP){
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("NOLEAP")==0 && (d&LEAP)!=LEAP){
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("TFILIN")==0 && (d&TISHAA_BEAV)!=TISHAA_BEAV && (d&SUCOT)!=SUCOT && (d&PESACH)!=PESACH){
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("NOTFILIN")==0 &&
               ((d&TISHAA_BEAV)==TISHAA_BEAV || (d&SUCOT)==SUCOT || (d&PESACH)==PESACH))
    {
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("NOCHOLAMOED")==0 && (d&SUCOT)!=SUCOT && (d&PESACH)!=PESACH){
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("SHIRLAMAALOT")==0 && (d&CHANUKA)!=CHANUKA && (d&PURIM)!=PURIM && (d&SUCOT)!=SUCOT && (d&PESACH)!=PESACH){
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("ZMIROT")==0 &&
               ((d&AHRON1)==AHRON1 || (d&AHRON2)==AHRON2 || (d&SHLOMO)==SHLOMO || (d&YOCHANAN)==YOCHANAN ||
                (d&AVRAM)==AVRAM || (d&LAGBAOMER)==LAGBAOMER || (d&ASHER2)==ASHER2 ||
                (d&BEER)==BEER || (d&YAKOVCH)==YAKOVCH || (d&RH)==RH || (d&ASHER1)==ASHER1))
    {
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("ALACOL")==0 &&
               ((d&AHRON1)==AHRON1 || (d&AHRON2)==AHRON2 ||
                (d&SHLOMO)==SHLOMO || (d&YOCHANAN)==YOCHANAN || (d&AVRAM)==AVRAM || (d&ASHER2)==ASHER2 ||
                (d&LAGBAOMER)==LAGBAOMER || (d&BEER)==BEER || (d&YAKOVCH)==YAKOVCH || (d&ASHER1)==ASHER1))
    {
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SUCOT") && (d&SUCOT)==SUCOT){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("LULAV_SHEHECHEYANU") && (d&SUCOT)==SUCOT && getSucotDay()==2 && (d&SUN)==SUN){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("PESACH") && (d&PESACH)==PESACH){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("CHANUKA") && (d&CHANUKA)==CHANUKA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NISAN1") && (d&NISAN1)==NISAN1){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("AHRON1") && (d&AHRON1)==AHRON1){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("AHRON2") && (d&AHRON2)==AHRON2){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("AHRON3") && (d&AHRON3)==AHRON3){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("ASHER1") && (d&ASHER1)==ASHER1){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("ASHER2") && (d&ASHER2)==ASHER2){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SHLOMO") && (d&SHLOMO)==SHLOMO){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("YOCHANAN") && (d&YOCHANAN)==YOCHANAN){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("HATZALA") && (d&HATZALA)==HATZALA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("LEMANTZION") && (d&LEMANTZION)==LEMANTZION){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOLEMANTZION") && (d&LEMANTZION)!=LEMANTZION){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("AVRAM") && (d&AVRAM)==AVRAM){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("ASHERVMOSHE") && (d&ASHERVMOSHE)==ASHERVMOSHE){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("BEER") && (d&BEER)==BEER){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("IGROT") && (d&IGROT)==IGROT){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("YAKOVCH") && (d&YAKOVCH)==YAKOVCH){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("KIPURKATAN") && (d&KIPURKATAN)==KIPURKATAN){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("PURIM") && (d&PURIM)==PURIM){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOPURIM") && (d&PURIM)!=PURIM){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("LEVANA") && (d&LEVANA)==LEVANA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("AYT") && (d&AYT)==AYT){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOAYT") && (d&AYT)!=AYT){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SUMMERTAL") && (d&SUMMER_TAL)==SUMMER_TAL){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("WINTERTAL") && (d&WINTER_TAL)==WINTER_TAL){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SUMMERBRACHA") && (d&SUMMER_BRACHA)==SUMMER_BRACHA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("WINTERBRACHA") && (d&WINTER_BRACHA)==WINTER_BRACHA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("TISHAABEAV") && (d&TISHAA_BEAV)==TISHAA_BEAV){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOTISHAABEAV") && (d&TISHAA_BEAV)!=TISHAA_BEAV){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("TAANIT") && (d&TAANIT)==TAANIT){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SHOVVIM2") && (d&SHOVVIM2)==SHOVVIM2){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOTAANIT") && (d&TAANIT)!=TAANIT){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("HOSHANARABA") && (d&HOSHANA_RABA)==HOSHANA_RABA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOHOSHANARABA") && (d&HOSHANA_RABA)!=HOSHANA_RABA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("BARUCH") && (d&BARUCH)==BARUCH){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOBARUCH") && (d&BARUCH)!=BARUCH){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("OMER") && (d&OMER)==OMER){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("CHANUKA1") && (getChanukaDay()==1 || getChanukaDay()==0)){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("LEDAVID") && (d&LEDAVID)==LEDAVID){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SHACHARITTACHANUN") && (d&SHACHARIT_TACHANUN)==SHACHARIT_TACHANUN){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOSHACHARITTACHANUN") && (d&SHACHARIT_TACHANUN)!=SHACHARIT_TACHANUN){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("MINCHATACHANUN") && (d&MINCHA_TACHANUN)==MINCHA_TACHANUN){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOMINCHATACHANUN") && (d&MINCHA_TACHANUN)!=MINCHA_TACHANUN){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("HALLEL") && (d&HALLEL)==HALLEL){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("FULLHALLEL") && (d&FULL_HALLEL)==FULL_HALLEL){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("VAANENU") && vaanenu && (d&WINTER_BRACHA)==WINTER_BRACHA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("DOCTOR") && doctor){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SHATZ") && shatz){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOSHATZ") && !shatz){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("MAGDIL") && (d&MIGDOL)!=MIGDOL){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("MIGDOL") && (d&MIGDOL)==MIGDOL){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("LAMNATZEACH") && (d&LAMNATZEACH)==LAMNATZEACH){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOLAMNATZEACH") && (d&LAMNATZEACH)!=LAMNATZEACH){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SHIRSHELYOMATEND") && (d&TISHAA_BEAV)!=TISHAA_BEAV && (d&MIGDOL)!=MIGDOL){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SHIROPEND") && (d&MIGDOL)!=MIGDOL && (d&CHANUKA)!=CHANUKA && (d&PURIM)!=PURIM){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SHIROPENND") && ((d&MIGDOL)==MIGDOL || (d&CHANUKA)==CHANUKA || (d&PURIM)==PURIM)){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("TORA") && (d&TORA)==TORA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOTORA") && (d&TORA)!=TORA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("TODA") && (d&TODA)==TODA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOTODA") && (d&TODA)!=TODA){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOMUSAF") && (d&MUSAF)!=MUSAF){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("MUSAF") && (d&MUSAF)==MUSAF){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SLICHOT") && (d&SLICHOT)==SLICHOT){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("SLICHOTBAB") && (d&SLICHOTBAB)==SLICHOTBAB){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOSLICHOT") && (d&SLICHOT)!=SLICHOT){
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("17TAMMUZ")==0 && (d&TAMMUZ_17)==TAMMUZ_17){
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("GEDALYA")==0 && (d&GEDALYA)==GEDALYA){
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("10TEVET")==0 && (d&TEVET_10)==TEVET_10){
      s=readFile(fileName);
    }else if(command.toUpperCase().compareTo("ESTER")==0 && (d&ESTER)==ESTER){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("AVEL") && avel){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("NOAVEL") && !avel){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("CHUL") && chul){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("ISRAEL") && !chul){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("11TISHREI") && (d&TISHREI_11)==TISHREI_11){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("LAGBAOMER") && (d&LAGBAOMER)==LAGBAOMER){
      s=readFile(fileName);
    }else if(command.toUpperCase().equals("AVINU_MALKENU_KIPUR") && (d&AYT)==AYT && (d&FRI)==FRI){
      s=readFile(fileName);
    }
    return s;
  }

  /**
   * Writes every setting back as text, saves, then recomputes both masks and the ticker, so a
   * changed city or purim setting takes effect at once.
   */
  public void savePreferences() throws Exception{
    // Bits to text: purimDay 1 writes "YD", 2 writes "TU", 3 writes "YDTU", which the constructor
    // reads back as 3.
    prefs.put("purim", ((purimDay&YD)==0?"TU":((purimDay&TU)==0?"YD":"YDTU")));
    prefs.put("censor", censor?"true":"false");
    prefs.put("vaanenu", vaanenu?"true":"false");
    prefs.put("doctor", doctor?"true":"false");
    prefs.put("doctorNames", doctorNames);
    prefs.put("city", String.valueOf(city.innerId));
    prefs.put("summerTime", summerTime?"true":"false");
    prefs.put("font", String.valueOf(font));
    prefs.put("ratio", String.valueOf(ratio));
    prefs.put("night", night?"true":"false");
    prefs.put("full", full?"true":"false");
    // A color field holding none of the four constants is written as "", which the constructor
    // maps back to null.
    prefs.put("specialText", specialText==RED?"red":(specialText==BLUE?"blue":(specialText==GREEN?"green":(specialText==PURPLE?"purple":""))));
    prefs.put("koteretText", koteretText==RED?"red":(koteretText==BLUE?"blue":(koteretText==GREEN?"green":(koteretText==PURPLE?"purple":""))));

    prefs.save();

    // These masks use the current chul; setTickerAndSun then sets chul from the city and
    // recomputes them once more.
    dayData=getDayData();
    nextDayData=getDayData(1);

    setTickerAndSun();
  }

  public void exit(){
    mainMIDLet.destroyApp(true);
    mainMIDLet.notifyDestroyed();
  }

  /**
   * Builds the ticker text for the current moment and sets sunset. It computes sunrise and sunset
   * for the city at its elevation and at elevation 0, moves to tomorrow's Hebrew date and mask
   * once the clock reaches sunset, appends the date, flag labels, rest-day times and daily times,
   * then rebuilds the zmanim form and both masks. Times are seconds since midnight, formatted by
   * toTime.
   */
  public void setTickerAndSun(){
    String s = "";
    boolean nextDay=false, motzeiShabbatYomTov=false, motzeiYomTov=false;
    int sedrotDays=1;  //number of consecutive days of shabbat and yom tov
    // Starts from today's mask as it stands on entry; the masks recomputed at the end serve later
    // calls.
    long d=dayData;

    // Same static reset as in getDayData before the new DateHolder.
    EventData.resetDisplaySettings();
    DateHolder date = new DateHolder();
    date.acceptCurrentDate();

    LocationHolder location = new LocationHolder();
    location.acceptLatitude(city.latitude);
    location.acceptLongitude(city.longitude);
    location.acceptElevation(city.elevation);
    int[] timeZone = new int[3];

    // gmtOffset is split into hours, minutes and a sign flag: -3.5 gives {3, 30, 1} and 2.0 gives
    // {2, 0, 0}.
    double d1=city.gmtOffset;
    if(d1<0){
      d1=-d1;
      timeZone[2]=1;
    }else{
      timeZone[2]=0;
    }

    timeZone[0]=(int)d1;
    timeZone[1]=(int)(60*(d1-(int)d1));
    // dstMode follows the stored summerTime setting, not the device clock.
    if(summerTime){
      location.dstMode=1;
    }else{
      location.dstMode=0;
    }
    location.acceptTimeZone(timeZone);

    // Times at the city's elevation; sunSet drives the sunset switch, candle lighting and the
    // sunset line.
    int sunSet = location.getSunSetTime(date);
    int hourSunSet=toHour(sunSet), minSunSet=toMinute(sunSet);
    int sunRise = location.getSunRiseTime(date);

    // Elevation 0 from here on, except around sunSetRegular below.
    location.acceptElevation(0);
    int sunSetSL = location.getSunSetTime(date);
    int sunRiseSL = location.getSunRiseTime(date);

    // Device clock hour and minute, compared with the computed sunset.
    Calendar c = Calendar.getInstance();
    int hour=c.get(Calendar.HOUR_OF_DAY), min=c.get(Calendar.MINUTE);

    boolean friday=false, thursday=false, wednesday=false;
    if(HebCalendar.getDayOfWeek(date.dateAbsolute)==5){
      friday=true;
    }else if(HebCalendar.getDayOfWeek(date.dateAbsolute)==4){
      thursday=true;
    }else if(HebCalendar.getDayOfWeek(date.dateAbsolute)==3){
      wednesday=true;
    }

    // Seconds are ignored: with sunset at 19:05:40, hourSunSet is 19 and minSunSet is 5, so the
    // switch happens at 19:05. After it the label uses tomorrow's Hebrew date and d becomes
    // nextDayData.
    if(hour>hourSunSet || (hour==hourSunSet && min>=minSunSet)){
      sunset=true;
      date.incrementDay(1);
      d=nextDayData;
      s += "אור ל";
    }else{
      sunset=false;
    }

    // One twelfth of the elevation-0 daylight span, in seconds.
    float temporaryHourSL = temporaryHour(sunRiseSL, sunSetSL);
    String[] daysSerial = {"א'", "ב'", "ג'", "ד'", "ה'", "ו'", "ז'", "ח'", "ט'", "י'", "י\"א", "י\"ב", "י\"ג", "י\"ד", "ט\"ו", "ט\"ז", "י\"ז", "י\"ח", "י\"ט", "כ'", "כ\"א", "כ\"ב", "כ\"ג", "כ\"ד", "כ\"ה", "כ\"ו", "כ\"ז", "כ\"ח", "כ\"ט", "ל'"};
    String[] months={"ניסן", "אייר", "סיוון", "תמוז", "אב", "אלול", "תשרי", "מרחשוון", "כסלו", "טבת", "שבט", "אדר"};

    DateData dateHebrew=date.dateHebrew;
    int day=dateHebrew.day, month=dateHebrew.month;
    boolean leap=HebCalendar.isLeapYear(dateHebrew.year);

    // day-1 indexes the 30-entry table, so day runs 1 to 30. Month 12 gets its own label, month 11
    // a different one in leap years, and other months index the table.
    String daySerial=daysSerial[day-1];
    String monthSerial=(month==12?"אדר ב'":(leap&&(month==11)?"אדר א'":months[month]));

    // Steps the date back so the daily-page count and the rest-day block below use the civil day.
    if(sunset){   //restore the current date
      date.incrementDay(-1);
      day=dateHebrew.day;
      month=dateHebrew.month;
    }

    // chul is set here from the city, so any getDayData call made before the first setTickerAndSun
    // sees its default false.
    if(city.isInIsrael){
      chul=false;
      location.holidayStyle=0;
    }else{
      chul=true;
      location.holidayStyle=1;
    }

    String dateString = s+daySerial+" ב"+monthSerial;

    // Labels come from d, so after sunset they describe tomorrow; eight spaces separate entries in
    // the scrolling text.
    if((d&OMER)==OMER){
      dateString += "        "+getOmerDay()+" ימים לעומר";
    }
    if((d&THREE_WEEKS)==THREE_WEEKS){
      dateString += "        שלושת השבועות (בין המצרים)";
    }
    if((d&AYT)==AYT){
      dateString += "        עשרת ימי תשובה";
    }
    if((d&SLICHOTBAB)==SLICHOTBAB){
      dateString += "        תענית שני חמישי שני";
    }
    if((d&LAGBAOMER)==LAGBAOMER){
      dateString += "        ל\"ג בעומר";
    }
    if((d&BARUCH)==BARUCH){
      dateString += "        יומא דהילולא של הרה\"ק ר' ברוך ממז'יבוז' בהרה\"ק ר' יחיאל מיכל והצדקת אדל ע\"ה בת הבעש\"ט הק' זצוק\"ל זיע\"א - תקע\"ב>";
    }
    if((d&AHRON1)==AHRON1){
      dateString += "        יום ההילולא של כ\"ק אדמו\"ר הרה\"ק ר' אהרן הגדול מקארלין בן הרה\"צ ר' יעקב הנסתר זצוק\"ל זיע\"א - תקל\"ב";
    }
    if((d&AHRON2)==AHRON2){
      dateString += "        יום ההילולא של כ\"ק אדמו\"ר הזקן הרה\"ק ר' אהרן מקארלין בן הרה\"ק ר' אשר הזקן מסטאלין זצוק\"ל זיע\"א - תרל\"ב, ומנו\"כ במלינוב";
    }
    if((d&AHRON3)==AHRON3){
      dateString += "        יום זה נקבע ליום ההילולא של כ\"ק אדמו\"ר הרה\"ק ר' אהרן מסטאלין - וורשה הי\"ד בנו של מרו אור ישראל זצוק\"ל זיע\"א - תש\"ב";
    }
    if((d&ASHER1)==ASHER1){
      dateString += "        יום ההילולא של כ\"ק אדמו\"ר הרה\"ק ר' אשר הזקן מסטאלין בן מרן הרה\"ק ר' אהרן הגדול מקארלין זצוק\"ל זיע\"א - תקפ\"ז";
    }
    if((d&ASHER2)==ASHER2){
      dateString += "        יום ההילולא של כ\"ק אדמו\"ר הצעיר הרה\"ק ר' אשר מסטאלין בן מרן הרה\"ק ר' אהרן זצוק\"ל זיע\"א - תרל\"ג, ומנו\"כ בדרוהביטש";
    }
    if((d&SHLOMO)==SHLOMO){
      dateString += "        יומא דהילולא של כ\"ק מרן אדמו\"ר הרה\"ק ר' שלמה מקארלין ב\"ר מאיר (הנו\"מ יוטא) הי\"ד זצוק\"ל זיע\"א - תקנ\"ב, ומנו\"כ בלודמיר";
    }
    if((d&YOCHANAN)==YOCHANAN){
      dateString += "        יומא דהילולא של כ\"ק מרן אדמו\"ר הרה\"ק ר' יוחנן מסטאלין קארלין בנו של מרן הרה\"ק אור ישראל מסטאלין זצוק\"ל זיע\"א - תשט\"ז, ומנו\"כ בטבריה ת\"ו";
    }
    if((d&YAKOVCH)==YAKOVCH){
      dateString += "        יומא דהילולא של כ\"ק מרן אדמו\"ר הרה\"ק ר' יעקב חיים בנו של מרן הרה\"ק אור ישראל מסטאלין זצוק\"ל זיע\"א - תש\"ו, ומנו\"כ בדיטרויט";
    }
    if((d&BEER)==BEER){
      dateString += "        יומא דהילולא של הרה\"ק ר' דב בער ב\"ר אברהם 'המגיד ממעזריטש' זצ\"ל זיע\"א - תקל\"ג";
    }
    if((d&AVRAM)==AVRAM){
      dateString += "        יום זה נקבע ליום ההילולא של כ\"ק אדמו\"ר הרה\"ק ר' אברהם אלימלך מקארלין הי\"ד בנו של מרן אור ישראל זצוק\"ל זיע\"א - תש\"ג";
    }
    if((d&ASHERVMOSHE)==ASHERVMOSHE){
      dateString += "        יום הילולא של האדמורי\"ם הרה\"ק ר' אשר והרה\"ק ר' משה מסטאלין בני הרה\"ק מרו אור ישראל זצוק\"ל הי\"ד זיע\"א, ואמם הצדקנית מרת ברכה שיינדיל ע\"ה אשת מרן אור ישראל מסטאלין זצוק\"ל - תש\"ב";
    }
    if((d&HATZALA)==HATZALA){
      dateString += "        יום ההצלה - ביום זה עלה מרן אדמו\"ר הרה\"ק ר' יוחנן מסטאלין קארלין זצוק\"ל מעמק הבכא, לארץ ישראל להחיות עם רב";
    }
    if((d&IGROT)==IGROT){
      dateString += "        ביום זה נכתבו איגרות שניות ע\"י אסתר המלכה לבטל גזירת המן הרשע";
    }
    // Only one of the RH, SUCOT and PESACH labels is shown, RH first; all three add the same
    // closing label.
    if((d&RH)==RH || (d&SUCOT)==SUCOT || (d&PESACH)==PESACH){
      if((d&RH)==RH){
        dateString += "        ראש חודש";
      }else if((d&SUCOT)==SUCOT){
        dateString += "        סוכות";
        if((d&HOSHANA_RABA)==HOSHANA_RABA){
          dateString += "        הושענה רבה";
        }
      }else{
        dateString += "        פסח";
      }
      dateString += "        יעלה ויבא";
    }

    // CHANUKA takes precedence over PURIM; getChanukaDay supplies the number and is called again
    // to detect day 8.
    if((d&CHANUKA)==CHANUKA || (d&PURIM)==PURIM){
      if((d&CHANUKA)==CHANUKA){
        dateString += "        חנוכה נר "+getChanukaDay();
        if(getChanukaDay()==8){
          dateString += "        זאת חנוכה";
        }
      }else{
        dateString += "        פורים";
      }
      dateString += "        על הניסים";
    }

    // After sunset the generic fast label is dropped, while TISHAA_BEAV keeps its own label.
    if((d&TAANIT)==TAANIT){
      if((d&TISHAA_BEAV)==TISHAA_BEAV){
        dateString += "        תשעה באב";
      }else if(!sunset){
        dateString += "        תענית";
      }
    }

    // The second test shows the afternoon-only label when the morning flag is set but the
    // afternoon one is not, and only before sunset.
    if(!((d&SHACHARIT_TACHANUN)==SHACHARIT_TACHANUN)){
      dateString += "        א\"א תחנון";
    }

    if(!sunset && (d&SHACHARIT_TACHANUN)==SHACHARIT_TACHANUN && (d&MINCHA_TACHANUN)!=MINCHA_TACHANUN){
      dateString += "        א\"א תחנון במנחה";
    }

    // getDayData sets exactly one flag of each TAL and BRACHA pair, so one label of each pair
    // appears.
    if((d&WINTER_TAL)==WINTER_TAL){
      dateString += "        משיב הרוח ומוריד הגשם";
    }

    if((d&SUMMER_TAL)==SUMMER_TAL){
      dateString += "        מוריד הטל";
    }

    if((d&WINTER_BRACHA)==WINTER_BRACHA){
      dateString += "        ותן טל ומטר";
    }

    if((d&SUMMER_BRACHA)==SUMMER_BRACHA){
      dateString += "        ותן ברכה";
    }

    // The daily-page index is the number of days between date and a fixed Hebrew reference date,
    // passed to Shas.getDaf after setLengthOfShas.
    DateHolder refDate=new DateHolder();
    refDate.acceptHebrewDate(new DateData(21, 11, 5765), true);
    Shas.setLengthOfShas();
    dateString += "        דף יומי: "+Shas.getDaf(date.dateAbsolute-refDate.dateAbsolute);

    // Before sunset only: works out how many consecutive rest days follow (sedrotDays), whether
    // only the next day counts (nextDay), and which end-of-rest label to use.
    if(!sunset){
      // Day 29 of month 5: weekday 3 gives 3 days; weekday 4 gives 2 days with the combined label;
      // other weekdays give 2 days with motzeiYomTov.
      if(day==29 && month==5){  //erev rosh hashana
        if(wednesday){
          sedrotDays=3;
        }else{
          sedrotDays=2;
          if(thursday){
            motzeiShabbatYomTov=true;
          }else{
            motzeiYomTov=true;
          }
        }
      }else if((month==6 && (day==9 || day==14 || day==21)) || (month==0 && (day==14 || day==20)) || (month==2 && day==5)){  //erev yom tov
        if(chul && !(month==6 && day==9)){
          if(wednesday){
            sedrotDays=3;
          }else{
            sedrotDays=2;
            if(thursday){
              motzeiShabbatYomTov=true;
            }else{
              motzeiYomTov=true;
            }
          }
        }else{
          if(thursday){
            sedrotDays=2;
          }else{
            nextDay=true;
            if(friday){
              motzeiShabbatYomTov=true;
            }else{
              motzeiYomTov=true;
            }
          }
        }
      }else if(friday && ((month==0 && (day==13)) || (month==2 && (day==4)))){   //erev shabbat that is followed by yom tov
        if(!chul){
          sedrotDays=2;
          motzeiYomTov=true;
        }else{
          sedrotDays=3;
          motzeiYomTov=true;
        }
      }
    }

    // Runs on weekday 5 or when one of the cases above applied.
    if(friday || nextDay || sedrotDays>1){
      String[] sedrot=Sedrot.getSedrotNames(date, location);
      // With reading names on weekday 5, one name or two joined by "-" are shown, depending on the
      // length getSedrotNames returns.
      if(sedrot!=null && friday){
        dateString += ("        "+"ערב שבת "+sedrot[0]+((sedrot.length==2)?("-"+sedrot[1]):""));
      }else if(friday){
        if(nextDay){
          dateString += ("        "+"ערב שבת ויו\"ט");
        }else{
          dateString += ("        "+"ערב שבת חוה\"מ");
        }
      }else{
        dateString += ("        "+"ערב יו\"ט");
      }
      if(sedrotDays>1){
        dateString += ("        "+sedrotDays+" ימים רצופים");
      }

      // Candle time is sunset minus shabbatTime minutes: sunset at 66600 s (18:30) with
      // shabbatTime 40 gives 64200 s, shown as "17:50".
      dateString += ("        "+"הדלקת נרות: "+toTime(sunSet-city.shabbatTime*60));   //give them 'city.shabbatTime' minutes for shabbat

      // End date is today plus sedrotDays, so 1 means tomorrow and 3 means three days ahead.
      DateHolder motzeiDate=new DateHolder();
      motzeiDate.acceptCurrentDate();
      motzeiDate.incrementDay(sedrotDays);

      location.acceptElevation(city.elevation);
      // Sunset at the city's elevation on the end date; the second end time adds 72 minutes to it,
      // so 68400 s becomes 72720 s, "20:12".
      int sunSetRegular=location.getSunSetTime(motzeiDate);
      location.acceptElevation(0);

      dateString += ("        "+(motzeiYomTov?"מוציו\"ט":(motzeiShabbatYomTov?"מוצשויו\"ט":"מוצ\"ש"))+": "+toTime(location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(354600))));

      dateString += ("        "+(motzeiYomTov?"מוציו\"ט":(motzeiShabbatYomTov?"מוצשויו\"ט":"מוצ\"ש"))+" (רבינו תם): "+toTime(sunSetRegular+72*60));
      // The result is discarded: the call is made for the state it leaves before the
      // recalcZenithAngleUTC calls below, which receive no date.
      location.getSunSetTime(date);
    }

    // Daily times come from recalcZenithAngleUTC with fixed arguments, converted to local time;
    // the morning temporary hour spans from sunRiseEnd to the time for the positive counterpart of
    // its argument.
    int sunRiseEnd = location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(-395280));
    int sunSetEnd = location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(345420));
    float hourTemp = temporaryHour(sunRiseEnd, location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(395280)));

    dateString += ("        "+"עלות השחר: "+toTime(sunRiseEnd));

    int misheyakir = location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(-363600));
    dateString += ("        "+"משיכיר: "+toTime(misheyakir));

    dateString += ("        "+"הנץ החמה: "+toTime(sunRise));
    // Two sets of times: one adds multiples of hourTemp to sunRiseEnd, the other multiples of
    // temporaryHourSL to the elevation-0 sunrise; 3 temporary hours of 3000 s add 9000 s.
    dateString += ("        "+"סזק\"ש (מג\"א): "+toTime(sunRiseEnd+(int)(3*hourTemp)));
    dateString += ("        "+"סזק\"ש (גר\"א): "+toTime(sunRiseSL+(int)(3*temporaryHourSL)));
    dateString += ("        "+"סזת\"פ (מג\"א): "+toTime(sunRiseEnd+(int)(4*hourTemp)));
    dateString += ("        "+"סזת\"פ (גר\"א): "+toTime(sunRiseSL+(int)(4*temporaryHourSL)));
    dateString += ("        "+"חצות היום: "+toTime(sunRiseSL+(int)(6*temporaryHourSL)));
    // When the temporary hour is under 3600 s, 1800 s are added to six temporary hours instead of
    // taking six and a half: 3000 s gives an offset of 19800 s, 3900 s gives 25350 s.
    dateString += ("        "+"מנחה גדולה: "+toTime(sunRiseSL+((temporaryHourSL<3600)?((int)(6*temporaryHourSL)+1800):((int)(6.5*temporaryHourSL)))));
    dateString += ("        "+"מנחה קטנה: "+toTime(sunRiseSL+(int)(9.5*temporaryHourSL)));
    dateString += ("        "+"פלג המנחה: "+toTime(sunRiseSL+(int)(10.75*temporaryHourSL)));
    dateString += ("        "+"שקיעה: "+toTime(sunSet));
    dateString += ("        "+"צאה\"כ: "+toTime(sunSetEnd));

    // The whole ticker text is replaced at once.
    ticker.setString(dateString);
    // A new form is built from the values just computed; showZmanim displays it.
    zmanim=new ZmanimForm(this);

    // Recomputed with the chul set above, ready for getNowDayData and the next call.
    dayData=getDayData();
    nextDayData=getDayData(1);
  }

  /**
   * Pads to two digits: 5 gives "05".
   */
  public String toTwoDigits(int i){
    return ((i<10)?"0"+i:i+"");
  }

  /**
   * Temporary hour in seconds; an end before the start wraps past midnight: start 82800 and end
   * 3600 become 90000, giving 600.
   */
  public float temporaryHour(int start, int end){
    if(end<start){
      end+=24*60*60;
    }
    return (end-start)/12f;
  }

  /**
   * Whole hours, not reduced modulo 24.
   */
  public int toHour(int seconds){
    return seconds/60/60;
  }

  /**
   * Minutes within the hour: 45000 gives 30.
   */
  public int toMinute(int seconds){
    return (seconds%(60*60))/60;
  }

  /**
   * 45000 s gives "12:30"; hours are not zero-padded.
   */
  public String toTime(int seconds){
    return toHour(seconds)+":"+toTwoDigits(toMinute(seconds));
  }

  public Display getDisplay(){
    return Display.getDisplay(mainMIDLet);
  }

  /**
   * Nearest-neighbour upscale by an integer ratio: each destination pixel copies source pixel
   * (x*w/destW, y*h/destH). With ratio 2 a 10 by 12 glyph becomes 20 by 24 and each source pixel
   * fills a 2 by 2 block; ratio 1 gives a plain copy. Alpha survives because createRGBImage is
   * told to process it.
   */
  private Image getImageByRatio(Image image, int ratio){
    int w=image.getWidth();
    int h=image.getHeight();

    int destW=w*ratio;
    int destH=h*ratio;

    int[] imageRgb = new int[w*h];
    image.getRGB(imageRgb,0,w,0,0,w,h);

    int[] rgb=new int[destW*destH];
    for (int y = 0; y < destH; y++) {
      int offset = y*destW;
      int srcOffset = (y*h/destH)*w;
      for (int x = 0; x < destW; x++) {
        rgb[offset+x]=imageRgb[srcOffset+(x*w/destW)];
      }
    }
    return Image.createRGBImage(rgb, destW, destH, true);
  }  //getImageByRatio

  /**
   * Draws s right to left with x as the right edge: each glyph is anchored TOP|RIGHT and x moves
   * left by its width plus (3-font)*ratio, so font 1 at ratio 2 leaves 4 extra pixels between
   * letters. Marks accepted by isNikud are drawn relative to the previous letter and do not move
   * x.
   */
  final void drawString(final String s, final Graphics g, int x, final int y, final int r, final int gr, final int b){
    char lastLetter=0, letter=0;

    g.setColor(r,gr,b);
    // Shifts 2 pixels left, matching the 2 that getWidthOfString starts from.
    x-=2;

    // Start drawing the text
    char[] chars=s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // '~' is dropped when censor is false and drawn as '-' when it is true; getWidthOfChar
      // measures it the same way.
      if(chars[i]=='~'){
        if(!censor) continue;
        else chars[i]='-';
      }

      // A space only advances 4*ratio pixels and draws nothing.
      if(chars[i]==' '){
        x -= 4*ratio;
        continue;
      }

      if(!isNikud(chars[i])){
        g.drawImage(getDifferentColor(chars[i], r, gr, b), x, y, Graphics.TOP | Graphics.RIGHT);
        x -= (getWidthOfChar(chars[i])+(3-font)*ratio);
        lastLetter=chars[i];
      }else{
        letter=chars[i];
        // x has already moved past the previous letter; the offsets from getWidthOfNikud and
        // getHeightOfNikud place the mark on that letter, and adding (3-font)*ratio cancels the
        // letter gap.
        g.drawImage(getDifferentColor(chars[i], r, gr, b), x-getWidthOfNikud(letter, lastLetter)+(3-font)*ratio, y+getHeightOfNikud(letter, lastLetter), Graphics.TOP | Graphics.RIGHT);
      }
    }
  } //end drawString

  /**
   * Width in pixels as drawString would advance: starts at 2, adds 4*ratio per space, nothing for
   * '\r' or marks, and glyph width plus (3-font)*ratio for every other character.
   */
  private int getWidthOfString(String s){
    int ret=2;

    char[] chars=s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if(chars[i]==' '){
        ret+=4*ratio;
      }else if(chars[i]=='\r'){}
      else if(!isNikud(chars[i])){
        ret+=getWidthOfChar(chars[i])+(3-font)*ratio;
      }
    }
    return ret;
  }

  /**
   * Indices 37 to 51 of getIndexOfChar's table are the fourteen marks and 'K'; characters outside
   * the table give -1 and are not marks.
   */
  private boolean isNikud(char c){
    int i=getIndexOfChar(c);
    if((i>=37) && (i<=51)){
      return true;
    }
    return false;
  }

  /**
   * Glyph width for table characters, the '-' width or 0 for '~' depending on censor, and the
   * default font's width for anything else.
   */
  private int getWidthOfChar(char a){
    if(getIndexOfChar(a)!=-1){
      return widths[getIndexOfChar(a)];
    }else if(a=='~'){
      if(censor){
        return getWidthOfChar('-');
      }else{
        return 0;
      }
    }else{
      return Font.getDefaultFont().charWidth(a);
    }
  }

  /**
   * Horizontal offset of a mark relative to the current x, chosen by mark and previous letter,
   * with one table for font 1 and one for other fonts.
   */
  private int getWidthOfNikud(char n, char last){
    int res=0;

    if(font==1){
      switch(n){
        case (char)0x5b7: //patach
        case (char)0x5b8: //kamatz
        case (char)0x5b5: //tzere
        case (char)0x5b6: //segol
        case (char)0x5b3: //hataf kamatz
        case (char)0x5bb: //kubuts
        case (char)0x5b0: //shva
        case (char)0x5b1: //hataf segol
        case (char)0x5b2: //hataf patach
        case (char)0x5b4: //hiric
        case 'K':
          // Centers the mark under the previous letter: its drawn right edge becomes that letter's
          // right edge minus lastW/2 plus markW/2. A 12-pixel letter with a 4-pixel mark gives res
          // -8.
          res=-(getWidthOfChar(last)/2+widths[getIndexOfChar(n)]/2);
          break;

        // After 0x5d5 the mark shifts by -3*ratio; after any other letter res stays 0.
        case (char)0x5b9: //holam
          if(last==(char)0x5d5){  //ו
            res=-3*ratio;
          }else{
            res=0;
          }
          break;

        case (char)0x5c2: //sin dot
          if(last==(char)0x5e9){  //ש
            res=-2*ratio;
          }else{
            res=0;
          }
          break;

        case (char)0x5c1:   //shin dot
          res=-10*ratio;
          break;

        // Offsets per previous letter in ratio units; a previous letter not listed leaves res at
        // 0.
        case (char)0x5bc:   //dagesh
          switch(last){
            case (char)0x5e1:   //s
              res=-5*ratio;
              break;
            case (char)0x5dc:   //l
              res=-3*ratio;
              break;
            case (char)0x5e9:   //ש
              res=-8*ratio;
              break;
            case (char)0x5ea:   //ת
              res=-7*ratio;
              break;
            case (char)0x5e4:   //f
              res=-5*ratio;
              break;
            case (char)0x5da:   //final kaf
              res=-4*ratio;
              break;
            case (char)0x5db:   //kaf
              res=-4*ratio;
              break;
            case (char)0x5de:   //mem
              res=-5*ratio;
              break;
            case (char)0x5e0:   //num
              res=-2*ratio;
              break;
            case (char)0x5e6:   //tzadik
              res=-2*ratio;
              break;
            case (char)0x5d0:   //aleph
              res=-5*ratio;
              break;
            case (char)0x5d1:   //bet
              res=-4*ratio;
              break;
            case (char)0x5d2:   //gimel
              res=-2*ratio;
              break;
            case (char)0x5d3:   //dalet
              res=-3*ratio;
              break;
            case (char)0x5d4:   //he
              res=-5*ratio;
              break;
            case (char)0x5d6:   //zayin
              res=-1*ratio;
              break;
            case (char)0x5d8:   //tet
              res=-5*ratio;
              break;
            case (char)0x5d9:   //yud
              res=-1*ratio;
              break;
            case (char)0x5e7:   //kuf
              res=-5*ratio;
              break;
            case (char)0x5e8:   //resh
              res=-4*ratio;
              break;
            case (char)0x5d5:   //u
              res=-1*ratio;
              break;
          }
          break;

        // Every mark isNikud accepts has a case above, so drawString never reaches this default.
        default:
          res=-(getWidthOfChar(last)/2-widths[getIndexOfChar(n)]/2);
      }
    }else{
      // Same structure for other fonts, with several offsets differing by one or two ratio units.
      switch(n){
        case (char)0x5b7: //patach
        case (char)0x5b8: //kamatz
        case (char)0x5b5: //tzere
        case (char)0x5b6: //segol
        case (char)0x5b3: //hataf kamatz
        case (char)0x5bb: //kubuts
        case (char)0x5b0: //shva
        case (char)0x5b1: //hataf segol
        case (char)0x5b2: //hataf patach
        case (char)0x5b4: //hiric
        case 'K':
          res=-(getWidthOfChar(last)/2+widths[getIndexOfChar(n)]/2);
          break;

        case (char)0x5b9: //holam
          if(last==(char)0x5d5){  //ו
            res=-2*ratio;
          }else{
            res=0;
          }
          break;

        case (char)0x5c2: //sin dot
          if(last==(char)0x5e9){  //ש
            res=-1*ratio;
          }else{
            res=0;
          }
          break;

        case (char)0x5c1:   //shin dot
          res=-10*ratio;
          break;

        case (char)0x5bc:   //dagesh
          switch(last){
            case (char)0x5e1:   //s
              res=-6*ratio;
              break;
            case (char)0x5dc:   //l
              res=-3*ratio;
              break;
            case (char)0x5e9:   //ש
              res=-6*ratio;
              break;
            case (char)0x5ea:   //ת
              res=-6*ratio;
              break;
            case (char)0x5e4:   //f
              res=-6*ratio;
              break;
            case (char)0x5da:   //final kaf
              res=-4*ratio;
              break;
            case (char)0x5db:   //kaf
              res=-4*ratio;
              break;
            case (char)0x5de:   //mem
              res=-5*ratio;
              break;
            case (char)0x5e0:   //num
              res=-2*ratio;
              break;
            case (char)0x5e6:   //tzadik
              res=-1*ratio;
              break;
            case (char)0x5d0:   //aleph
              res=-4*ratio;
              break;
            case (char)0x5d1:   //bet
              res=-4*ratio;
              break;
            case (char)0x5d2:   //gimel
              res=-2*ratio;
              break;
            case (char)0x5d3:   //dalet
              res=-2*ratio;
              break;
            case (char)0x5d4:   //he
              res=-4*ratio;
              break;
            case (char)0x5d6:   //zayin
              res=-1*ratio;
              break;
            case (char)0x5d8:   //tet
              res=-5*ratio;
              break;
            case (char)0x5d9:   //yud
              res=-1*ratio;
              break;
            case (char)0x5e7:   //kuf
              res=-4*ratio;
              break;
            case (char)0x5e8:   //resh
              res=-4*ratio;
              break;
            case (char)0x5d5:   //u
              res=-1*ratio;
              break;
          }
          break;

        default:
          res=-(getWidthOfChar(last)/2-widths[getIndexOfChar(n)]/2);
      }
    }

    return res;
  }

  /**
   * Vertical offset from y for a mark: marks under the letter sit at letterHeight-3*ratio, dots
   * above use small negative offsets, and dagesh heights depend on the previous letter; an
   * unlisted previous letter leaves 0.
   */
  private int getHeightOfNikud(char n, char last){
    int res=0;

    if(font==1){
      switch(n){
        case (char)0x5b7: //patach
        case (char)0x5b8: //kamatz
        case (char)0x5b5: //tzere
        case (char)0x5b6: //segol
        case (char)0x5b3: //hataf kamatz
        case 'K':
        case (char)0x5b0: //shva
        case (char)0x5b1: //hataf segol
        case (char)0x5b2: //hataf patach
        case (char)0x5b4: //hiric
        case (char)0x5bb:   //kubuts
          res=letterHeight-3*ratio;
          break;

        case (char)0x5b9: //holam
          if(last==(char)0x5dc){  //l
            res=-4*ratio;
          }else{
            res=-2*ratio;
          }
          break;

        case (char)0x5c2: //sin dot
        case (char)0x5c1: //shin dot
          res=-2*ratio;
          break;

        case (char)0x5bc:   //dagesh
          switch(last){
            case (char)0x5e1:   //s
              res=letterHeight-11*ratio;
              break;
            case (char)0x5dc:   //l
              res=letterHeight-12*ratio;
              break;
            case (char)0x5e9:   //ש
              res=letterHeight-10*ratio;
              break;
            case (char)0x5ea:   //tav
              res=letterHeight-11*ratio;
              break;
            case (char)0x5e4:   //f
              res=letterHeight-13*ratio;
              break;
            case (char)0x5da:   //final kaf
              res=letterHeight-11*ratio;
              break;
            case (char)0x5db:   //kaf
              res=letterHeight-11*ratio;
              break;
            case (char)0x5de:   //mem
              res=letterHeight-10*ratio;
              break;
            case (char)0x5e0:   //num
              res=letterHeight-11*ratio;
              break;
            case (char)0x5e6:   //tzadik
              res=letterHeight-10*ratio;
              break;
            case (char)0x5d0:   //aleph
              res=letterHeight-7*ratio;
              break;
            case (char)0x5d1:   //bet
              res=letterHeight-11*ratio;
              break;
            case (char)0x5d2:   //gimel
              res=letterHeight-13*ratio;
              break;
            case (char)0x5d3:   //dalet
              res=letterHeight-11*ratio;
              break;
            case (char)0x5d4:   //he
              res=letterHeight-11*ratio;
              break;
            case (char)0x5d6:   //zayin
              res=letterHeight-11*ratio;
              break;
            case (char)0x5d8:   //tet
              res=letterHeight-10*ratio;
              break;
            case (char)0x5d9:   //yud
              res=letterHeight-13*ratio;
              break;
            case (char)0x5e7:   //kuf
              res=letterHeight-12*ratio;
              break;
            case (char)0x5e8:   //resh
              res=letterHeight-11*ratio;
              break;
            case (char)0x5d5:   //u
              res=letterHeight-11*ratio;
              break;
          }
          break;

        default:
          // As in getWidthOfNikud, every mark isNikud accepts has a case, so drawString does not
          // reach this.
          res=letterHeight-1000;
      }
    }else{
      switch(n){
        case (char)0x5b7: //patach
        case (char)0x5b8: //kamatz
        case (char)0x5b5: //tzere
        case (char)0x5b6: //segol
        case (char)0x5b3: //hataf kamatz
        case 'K':
        case (char)0x5b0: //shva
        case (char)0x5b1: //hataf segol
        case (char)0x5b2: //hataf patach
        case (char)0x5b4: //hiric
        case (char)0x5bb:   //kubuts
          res=letterHeight-3*ratio;
          break;

        case (char)0x5b9: //holam
          if(last==(char)0x5dc){  //l
            res=-2*ratio;
          }else{
            res=-ratio;
          }
          break;

        case (char)0x5c2: //sin dot
        case (char)0x5c1: //shin dot
          res=-ratio;
          break;

        case (char)0x5bc:   //dagesh
          switch(last){
            case (char)0x5e9:   //ש
            case (char)0x5e4:   //f
            case (char)0x5e6:   //tzadik
              res=letterHeight-9*ratio;
              break;
            case (char)0x5e1:   //s
            case (char)0x5ea:   //tav
            case (char)0x5da:   //final kaf
            case (char)0x5db:   //kaf
            case (char)0x5de:   //mem
            case (char)0x5e0:   //num
            case (char)0x5d1:   //bet
            case (char)0x5d3:   //dalet
            case (char)0x5d4:   //he
            case (char)0x5d6:   //zayin
            case (char)0x5d8:   //tet
            case (char)0x5dc:   //l
            case (char)0x5d2:   //gimel
            case (char)0x5e7:   //kuf
            case (char)0x5e8:   //resh
            case (char)0x5d5:   //u
              res=letterHeight-10*ratio;
              break;
            case (char)0x5d0:   //aleph
              res=letterHeight-7*ratio;
              break;
            case (char)0x5d9:   //yud
              res=letterHeight-11*ratio;
              break;
          }
          break;

        default:
          res=letterHeight-1000;
      }
    }

    return res;
  }

  /**
   * Position in a 54-character table: 27 letters at 0 to 26, ten punctuation characters at 27 to
   * 36, marks and 'K' at 37 to 51, then '?' and ';'. Index plus one also names the glyph file, and
   * an unknown character gives -1.
   */
  public int getIndexOfChar(char letter){
    return "אבגדהוזחטיכלמנסעפצקרשתךםןףץ.,:'()[]-\"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05c2\u05c1\u05b9\u05bc\u05bbK?;".indexOf(letter);
  }

  /**
   * Cursor state of split, shared by hasMoreLines, nextLine, next and getNextWord; split resets
   * it, so one split must finish before another begins.
   */
  String m_txt;
  int m_length;
  int m_width;
  int m_position;
  int m_start;

  /**
   * Wraps s into lines no wider than w pixels as measured by getWidthOfString, breaking at spaces
   * and at every '\n'; each line is trimmed before it is added.
   */
  public Vector split(String s, int w){
    m_txt = s;
    m_length = s.length();
    m_width= w;
    m_position = 0;
    m_start = 0;

    Vector t = new Vector();

    while(hasMoreLines()){
      String item = nextLine();
      item=item.trim();
      t.addElement(item);
    }

    return t;
  }

  /**
   * Continues while m_position is before the last index of the text.
   */
  private boolean hasMoreLines(){
    return (m_position < m_length-1);
  }

  /**
   * Returns the text from m_start to the break chosen by next, then steps over one following space
   * or newline so the next line does not start with it.
   */
  private String nextLine(){
    int l=m_txt.length();
    int n=next();
    if(m_start >= l || n > l)
      return null;
    else{
      String tempstr = m_txt.substring(m_start, n);
      m_start = n;

      // The step is taken only when the break character is not the last one in the text.
      if((m_txt.length()-1 > m_start) && (m_txt.charAt(m_start)=='\n' || m_txt.charAt(m_start)==' ')){
        ++m_position;
        ++m_start;  //skip the space/enter
      }
      return tempstr;
    }
  }

  /**
   * Greedy fit: grows n word by word while the text from m_position to n fits, recording the last
   * separator in sp and stopping at a newline. For "ab cd ef" where "ab cd" fits but the whole
   * does not, sp ends at 5 and the first line is "ab cd"; the next call starts at 6 and returns
   * "ef".
   */
  private int next(){
    int n = getNextWord(m_position);
    int sp=-1;
    int sw=getWidthOfString(m_txt.substring(m_position, n));
    while(n<m_length && sw<=m_width){
      if(m_txt.charAt(n) == ' '){
        sp=n;
      }else if(m_txt.charAt(n) == '\n'){
        sp=n;
        break;
      }
      ++n;
      if(n<m_length){
        n=getNextWord(n);
        sw=getWidthOfString(m_txt.substring(m_position, n));
      }
    }

    // Break choice: the rest of the text when it all fits; one step forward when sp equals
    // m_position; the end of the overflowing word when no separator was found, so a single
    // over-wide word gets its own line; otherwise the last space or newline.
    if(n==m_length && sw<=m_width){
      m_position = n;
    }else if(sp==m_position){  //just for safety
      ++m_position;
    }else if(sp<m_position){
      m_position = n;
    }else{
      m_position = sp;
    }

    return m_position;
  }

  /**
   * Index of the next space or '\n' at or after w, whichever comes first, or m_length when neither
   * remains.
   */
  private int getNextWord(int w){
    int a = m_txt.indexOf(' ', w); //space
    int b = m_txt.indexOf('\n', w); //enter
    if(a==-1){
      a=m_length;
    }
    if(b==-1){
      b=m_length;
    }

    if(a<b){
      return a;
    }else{
      return b;
    }
  }

  /**
   * Returns the glyph for c in color r,g,b. Black (0,0,0) returns the cached glyph itself; any
   * other color builds a new image on every call, keeping each pixel's alpha.
   */
  private Image getDifferentColor(char c, int r, int g, int b){
    int n=getIndexOfChar(c);
    if(r==0 && g==0 && b==0){
      return letters[n];
    }else{
      int[] rgb=new int[letters[n].getWidth()*letters[n].getHeight()];
      letters[n].getRGB(rgb, 0, letters[n].getWidth(), 0, 0, letters[n].getWidth(), letters[n].getHeight());

      for(int i=0;i<rgb.length;++i){
        // After the load-time inversion, the pixels that were black are non-black, so in night
        // mode those are recolored; in day mode the black pixels are.
        if(night){
          if((rgb[i]&0xffffff)!=0x000000){
            rgb[i]=(rgb[i]&0xff000000)|(r<<16)|(g<<8)|b;
          }
        }else{
          if((rgb[i]&0xffffff)==0x000000){
            rgb[i]=(rgb[i]&0xff000000)|(r<<16)|(g<<8)|b;
          }
        }
      }

      return Image.createRGBImage(rgb, letters[n].getWidth(), letters[n].getHeight(), true);
    }
  }
}
