/*
 * Lets the user pick a nusach from three list entries, stores the matching code through the
 * Manager and then opens the main menu, while back returns to the first menu.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class NusachMenu extends List implements CommandListener
{
	public Manager mgr;
	public Command cmdSelect = new Command("בחר",Command.ITEM,0);
	public Command cmdBack = new Command("חזור",Command.BACK,1);
	int ashkenazIndex;
	int sefardIndex;
	int emIndex;
	
	public NusachMenu(Manager M)
	{
		super("בחירת נוסח",Choice.IMPLICIT);
		mgr = M;			
		ashkenazIndex =  append("בית אהרן וישראל",null);
		sefardIndex =  append("בית אהרן וישראל",null);
		emIndex =  append("בית אהרן וישראל",null);
		setSelectCommand(cmdSelect);		
		addCommand(cmdBack);
		setCommandListener(this);
	}
	public void commandAction(Command c,Displayable s)
	{
		if(c==cmdBack)
			mgr.showFirstMenu();
		else
		{
			String selNusach="";
			int sel=getSelectedIndex();
			// Each index was captured from append, so entries 0, 1 and 2 map to the codes a, s and
			// em.
			if(sel==ashkenazIndex)
				selNusach ="a";
			if(sel==sefardIndex)
				selNusach = "s";
			if(sel==emIndex)
				selNusach = "em";
			mgr.setNusach(selNusach);
			mgr.showMainMenu();
		}
	}
}
