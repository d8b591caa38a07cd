/*
 * Presents the top-level implicit list and sends the chosen entry to the matching Manager screen
 * method, or exits on the exit command. Each entry's index is captured from append in the
 * constructor, so commandAction compares against the order of the appends rather than fixed
 * numbers.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class FirstMenu extends List implements CommandListener
{
	Manager mgr;
	public Command cmdSelect = new Command("בחר",Command.ITEM,0);
	public Command cmdExit = new Command("יציאה",Command.EXIT,0);
	int ITfila;
	int IPrefs;
	int IZmanim;
	int IYortzait;
	int IHelp;
	int IAbout;
	int ITzahal;

	FirstMenu(Manager M)
	{
		super("תפריט ראשי",Choice.IMPLICIT);
		mgr = M;			
		ITfila =  append("לבחירת תפילה",null);
		ITzahal =  append("תפילה לעת רצון",null);
		IYortzait =  append("לוח יארצייט",null);
		IPrefs =  append("הגדרות",null);
		IZmanim =  append("זמני היום",null);
		IHelp =  append("עזרה",null);
		IAbout =  append("אודות",null);
		setSelectCommand(cmdSelect);		
		addCommand(cmdExit);
		setCommandListener(this);
	}		


	public void commandAction(Command c,Displayable s)
	{
		int sel=getSelectedIndex();
		if(c==cmdSelect)
		{
			if(sel==ITfila)
				mgr.showMainMenu();
			else if(sel==IPrefs)
				mgr.showPreferencesForm();
			else if(sel==IZmanim)
				mgr.showZmanim();
			else if(sel==IHelp)
				mgr.showHelpScreen();
			else if(sel==IYortzait)
				mgr.showYortzaitScreen();
			else if(sel==ITzahal)
				mgr.showTzahalScreen();
			else
			{
				// Reached for IAbout and for any index not matched above, such as -1 when nothing
				// is selected.
				mgr.showAboutScreen();				
			}
		}
		else
		{
			// Only cmdSelect and cmdExit are attached, so any other command here is the exit
			// command.
			mgr.exit();
		}
	}
}
