/*
 * Holds the fixed English and Hebrew labels used to show calendar data: month, weekday, weekly
 * portion, holiday, special Shabbat and daily time names, plus title fragments and two helpers
 * that phrase day and night counts. Arrays are read by position, so each array's order is part of
 * its meaning.
 */
package drarevo;

public class MText {

	/**
	 * Fourteen names indexed from Nissan at 0, so Tishri is at 6 and the three Adar forms fill
	 * slots 11 to 13.
	 */
	final static String [] MonthNamesHebrew = {
		"Nissan",    "Iyar",    "Sivan",    "Tammuz",    "Av",
		"Elul",    "Tishri",    "Cheshvan",    "Kislev",    "Tevet",    "Shevat",
		"Adar",    "AdarB",    "AdarA"
	};

	/**
	 * One entry per name in MonthNamesHebrew at the same index, so the two arrays must be edited
	 * together.
	 */
	static final byte [] MonthNamesHebrewShortLength = {
		3,0, 3,3, 0, 0,4,4,3, 3,4,0, 18,18 
	};

	final static String [] MonthNamesSecular = {
		"January",	"February",		"March",	"April",		"May",       "June",
		"July",    		"August",		    "September",		"October",    "November",		"December"
	};
	/**
	 * Parallel to MonthNamesSecular: twelve entries, each 3.
	 */
	static final byte[] MonthNamesSecularShortLength = {
		3,3,3,3,3,3,3,3,3,3,3,3
	};
		
	/**
	 * Index 0 is Sunday and 6 is Saturday; DowNamesHebrew below follows the same indexing.
	 */
	final static String [] DowNamesCommon = {
		"Sunday",    "Monday",    "Tuesday",    "Wednesday",    "Thursday",    "Friday",    "Saturday",
	};
	final static String [] DowNamesHebrew = {
		"Yom 1",    "Yom 2",    "Yom 3",    "Yom 4",    "Yom 5",    "Yom 6",    "Shabbat",
	};
	
	/**
	 * Fifty-four names in Hebrew script, in reading order from the first portion of Genesis to the
	 * last of Deuteronomy.
	 */
	final static String [] SedrotNames = {
		"בראשית",    "נח",    "לך לך",    "וירא",    "חיי שרה",    "תולדות",    
		"ויצא",    "וישלח",    "וישב",    "מקץ",    "ויגש",    "ויחי",
		"שמות",    "וארא",    "בא",    "בשלח",    "יתרו",    "משפטים",    "תרומה",    "תצוה",    "כי תשא",    "ויקהל",    "פקודי",
		"ויקרא",    "צו",    "שמיני",    "תזריע",    "מצורע",    "אחרי מות",    "קדושים",
		"אמר",    "בהר",    "בחקתי",
		"במדבר",    "נשא",    "בהעלתך",    "שלח",    "קרח",    "חקת",    "בלק",    "פינחס",    "מטות",    "מסעי",
		"דברים",    "ואתחנן",    "עקב",    "ראה",    "שפטים",    "כי תצא",    "כי תבא",    "נצבים",    "וילך",    "האזינו"
	}; 
	
	

	/**
	 * Each row holds a full name, then a shorter form; the trailing numbers give each row's index,
	 * so reordering rows changes which holiday an index yields.
	 */
	final static String [][] HolidayNames = {
		{"Rosh Chod.",     "Rosh"},         //0
		{"Ta'annit Bechorot", "T'nit Bechrt"}, //1
		{"Pesach",  "Pesach"},             //2 
		{"Yom HaShoah","Y.HaShoah"},          //3
		{"Yom HaZikaron","Y.Zikaron"},          //4
		{"Yom HaAtzmaut","Y.Atzmaut"},        //5
		{"L\"G BaOmer", "L\"G BaOmer"},        //6
		{"Yom Yerushalaim","Y.Yerush'm"},      //7
		{"Shavuot",  "Shavuot"},            //8 
		{"Shiva Asar B'Tammuz","17 b'Tammuz"}, //9
		{"Tisha b'Av", 	"Tisha b'Av"},      //10
		{"T\"U b'Av",  "T\"U b'Av"},         //11
		{"Rosh HaShanah","Rsh Shanah"},       //12
		{"Tzom Gedaliah","Tzm Gdliah"},       //13  
		{"Yom Kippur",   "Yom Kippur"},       //14
		{"Sukkot",       "Sukkot"},           //15     
		{"Hoshanah Rabah","Hshnah Rbah"},     //16
		{"Shmini Atzeret","Shmini Atz't"},    //17
		{"Simchat Torah", "Smch'Torah"},      //18
		{"Chanukah",      "Chanukah"},        //19 
		{"Asarah b'Tevet", "10 b'Tevet"},      //20  
		{"T\"U b'Shevat",  "T\"U b'Shevat"},     //21 
		{"Ta'annit Esther", "T'nit Esther"},   //22
		{"Purim",           "Purim"},          //23 
		{"Shushah Purim",   "Shshah Purim"},   //24
	}; 

	final static String TitleShabbat = "Shabbat ";
	
	public final static String TxtUnnamed = "Unnamed";
	public final static String TxtNameDefault = "Default";
	// special Shabbat and Special Torah readings: Pesach, Tisha b'Av, Shavuot(none): HaGadol, HaChodesh, Shekalim, parah, zahot, nahamu, hazon
	final static String [] ShabbathPesachNames = {"Shekalim", "Zahor", "Parah", "HaChodesh", "HaGadol"};
	final static String [] ShabbathTishaBAvNames = {"Hazon", "Nachamu"};
	final static String [] ShabbathRoshHaShanaNames = {"Shuva"};  

	// Erev, Katan
	public final static String TitleErev = "Erev "; 
	/**
	 * The leading space lets either form be appended straight after a name; as in HolidayNames,
	 * the full form comes first and the short form second.
	 */
	public final static String []TitleKatan = {" Katan", " Ktn"}; 

	// holiday day number prefix
	public final static String TxtHagDay = ",  day "; 
	
	/**
	 * Twenty-two labels, ordered from dawn through midnight.
	 */
	public final static String [] ZmanimNamesShort = {
		"Alot(Dawn)", "Early Talit",
		"Sunrise",
		"SZ Shma M A", "SZ Shma G\"H", "SZ Tfila M A", "SZ Tfila G\"H",
		"Midday", "Mincha Gdola","MinGdola M A", "Mincha Ktana", "MinKtana M A",
		"Plag Mincha", "Plag Min.M A",
		"Candle Light", "Shkia(Sunset)",
		"Dusk Gro", "Dusk Gaonim", "Chazon Ish",
		"Havdalah", "Dusk R\"Taam",
		"Midnight",
	};

	
	public static String getDaysText(int days) {
		// Uses singular only for exactly 1: 1 gives "1 day", 0 gives "0 days", -2 gives "-2 days".
		return ""+days+" "+ (days==1 ? "day" : "days");
	};
	public static String getInNightsText(int nights) {
		// Only 1 gets the special wording; 3 gives "in 3 nights" and 0 gives "in 0 nights".
		return nights==1 ? "next night" : "in "+nights+" nights";
	};	
	
	};
