/*
 * Shows a read-only form containing a caution, the summer or winter time in use, mgr.city and the
 * text of mgr.ticker split into one line per entry. Its only command returns to the first menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ZmanimForm extends Form implements CommandListener {
    public Command cmdSetDate = new Command("קביעת מיקום ותאריך חלופיים", Command.SCREEN, 0);
    public Command cmdBack = new Command("חזור", Command.BACK, 0);
    private Manager mgr;
    
    public ZmanimForm(Manager m) {
        super("זמני היום");
        mgr = m;
        append("שים לב!\nאסור להשתמש בזמנים אלו להלכה למעשה וצריך לקחת בחשבון סטייה אפשרית של כמה דקות.\n");
        // The wording flips with mgr.summerTime and points the user to the settings when the other
        // clock applies.
        append("הזמנים מוצגים על פי שעון "+(mgr.summerTime?"קיץ":"חורף")+". אם עכשיו במדינתך נהוג שעון "+(mgr.summerTime?"חורף":"קיץ")+", אנא היכנס להגדרות התוכנה ובחר באפשרות זו.\n");
        append("זמני היום ל: "+mgr.city+"\n");
        String s = mgr.ticker.getString();
        // Entries are split on each run of eight spaces. For "a", then eight spaces, "b", eight
        // spaces and "c", the loop appends "a" and "b" with newlines, and "c" is appended after
        // the loop.
        String divider = "        ";
        int index=s.indexOf(divider);
        while (index>=0) {
            append(s.substring(0, index)+"\n");
            s=s.substring(index+divider.length());
            index=s.indexOf(divider);
        }
        append(s);
        addCommand(cmdBack);
        setCommandListener(this);
    }
    
    public void commandAction(Command c, Displayable d) {
        if (c==cmdBack) mgr.showFirstMenu();
    }        
}
