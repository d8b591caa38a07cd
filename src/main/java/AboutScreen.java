/*
 * Builds a read-only information form whose text lines and spacers are appended in display order,
 * with the version taken from the MIDlet-Version application property of the passed MIDlet. Its
 * single back command hands control to the Manager's first menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;

public class AboutScreen  extends Form implements CommandListener 
{	

	private Manager mgr;
	public AboutScreen(Manager M,MainMIDLet m) {
		super("אודות");
		mgr = M;
		append("אודות סידור בית אהרן וישראל\n");
		append(new Spacer(1,20));
		// getAppProperty returns null when the descriptor lacks MIDlet-Version, and string
		// concatenation then shows the word null in the text.
		append("\nגרסה " + m.getAppProperty("MIDlet-Version") + "\n");
		append("© כל הזכויות שמורות למוציאים לאור \n");
		append(new Spacer(1,5));
		append("\nניתן לשלוח הערות ותיקונים למייל:\n");
		append("\nfeedback@mail.example\n");
		append(new Spacer(1,20));
		append("\nמהדורה זו של סידור בית אהרן וישראל מבית תפילון המיוחדת לחסידות קארלין סטאלין נעשתה ברשותו של דוד לוי יוצר תוכנת הסידור החינמי \"תפילון\" תודתנו נתונה לו וחן חן לו על הסכמתו.\n");
		append(new Spacer(1,30));
		append("\nהתוכנה מוקדשת לכבוד ולזכר נשמת\n");
		append(new Spacer(1,5));
		append("\nרבותינו הקדושים והטהורים מסטאלין קארלין נבג\"מ.\n");
        append(new Spacer(1,5));
        append("\nת.נ.צ.ב.ה\n");
		addCommand(new Command("חזור",Command.BACK,0));
        setCommandListener(this);
	}

	public void commandAction(Command c,Displayable s)
	{
		// Only the back command is added, so every command returns to the first menu.
		mgr.showFirstMenu();
	}
}
