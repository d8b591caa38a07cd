/*
 * Lists the prayer sections and opens the chosen one by passing its one-based position to the
 * Manager as a page name. Two labels and an optional seasonal entry depend on a day-flag bitmask
 * from the Manager, using the next day's flags after sunset.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener
{
	public Manager mgr;
	public Command cmdSelect = new Command("בחר",Command.ITEM,0);
	public Command cmdBack = new Command("חזור",Command.BACK,1);
	int menora;


	Item[] items = new Item[11];

	public MainMenu(String title,Manager M)
	{
		super(title,Choice.IMPLICIT);
		mgr = M;
		long dd = (mgr.sunset ? mgr.nextDayData : mgr.dayData);
		
		setSelectCommand(cmdSelect);		
		append("השכמת הבוקר",null);
		append("שחרית" + ((dd & mgr.MUSAF) == mgr.MUSAF ? " ומוסף": ""),null);
		append("מנחה" + ((dd & mgr.KIPURKATAN) == mgr.KIPURKATAN ? " ותפילת יום כיפור קטן": ""),null);
		append("ערבית",null);
		append("קריאת שמע שעל המיטה",null);
		append("ברכת המזון",null);
		append("מעין שלוש",null);
		append("שבע ברכות",null);
		append("סדר ברית מילה",null);
		append("ברכות הנהנין",null);
		append("אשר יצר",null);
		append("תפילת הדרך",null);
		append("תפילות והוספות",null);
		append("קידוש לבנה",null);
		// Seasonal entry, highlighted when present.
		int highlighted =  ((dd & mgr.OMER) == mgr.OMER ?  append("ספירת העומר",null) : (((dd | (mgr.sunset ? mgr.dayData : mgr.nextDayData)) & mgr.CHANUKA) == mgr.CHANUKA)?append("הדלקת נרות חנוכה ומזמורים",null) :0);
		// Fourteen entries precede the seasonal one, so append returns 14 for it and 0 means none
		// was added; the Chanuka test ORs both days' flags, so either day qualifies.
		if(highlighted != 0)
		{
			Font f = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD | Font.STYLE_ITALIC,Font.SIZE_MEDIUM);
			setFont(highlighted,f);			
		}
		addCommand(cmdBack);
		setCommandListener(this);

	}
	public void commandAction(Command c,Displayable s)
	{
		if(c==cmdBack)
			mgr.showFirstMenu();
		else
		{			
			// Index 0 maps to page "1", so page names follow list order; the seasonal entry
			// becomes page "15".
			String num = String.valueOf(getSelectedIndex() + 1);
			mgr.showPage(num);
		}
	}
}
