/*
 * Builds a settings screen whose controls mirror fields of the shared Manager and copies values
 * between the two by choice index. The constructor appends the items, fills the city popup from
 * mgr.cities and then calls setControls to load Manager's current values into the controls. On the
 * OK command, commandAction reads each control back into Manager, derives chul from the chosen
 * city, saves and returns to the first menu. Any other command reloads the controls from Manager,
 * which discards unsaved edits. Most choice lists map to values by fixed position, so reordering
 * their entries changes what is stored.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PreferencesForm extends Form implements CommandListener{
    /**
     * Shared state: setControls only reads these Manager fields, and commandAction writes them.
     */
    public Manager mgr;
    public Command cmdOk = new Command("שמור", Command.OK, 0);
    public Command cmdCancel = new Command("ביטול", Command.CANCEL, 1); 
    /**
     * Indices 0, 1 and 2 stand for mgr.YD, mgr.TU and their union in both setControls and
     * commandAction.
     */
    public ChoiceGroup cgPurim = new ChoiceGroup("פורים", Choice.EXCLUSIVE, new String[] { "רק בי\"ד", "רק בט\"ו", "שניהם" }, null);
    public ChoiceGroup cgCensor = new ChoiceGroup("צנזור שמות ה'", Choice.EXCLUSIVE, new String[] { "אל תצנזר", "צנזר" }, null);
    public ChoiceGroup cgVaanenu = new ChoiceGroup("ועננו בורא עולם", Choice.EXCLUSIVE, new String[] { "הצג", "אל תציג" }, null);
    public ChoiceGroup cgDoctor = new ChoiceGroup("יה\"ר לחולים", Choice.EXCLUSIVE, new String[] { "הצג", "אל תציג" }, null);
    /**
     * Holds at most 300 characters; under MIDP, setString with a longer mgr.doctorNames throws
     * IllegalArgumentException.
     */
    public TextField tfDoctor = new TextField("שמות ליה\"ר לחולים", "", 300, TextField.NON_PREDICTIVE|TextField.ANY);
    /**
     * Starts with no entries; the constructor appends one per city.
     */
    public ChoiceGroup cgCities = new ChoiceGroup("מיקום", Choice.POPUP, new String[0], null);
    public ChoiceGroup cgSummerTime = new ChoiceGroup("שעון קיץ", Choice.EXCLUSIVE, new String[] { "כן", "לא" }, null);
    /**
     * Stored one-based: selecting index 1 saves mgr.font = 2, and mgr.font 1 selects index 0. The
     * same offset applies to cgRatio.
     */
    public ChoiceGroup cgFont = new ChoiceGroup("גופן (פונט)", Choice.EXCLUSIVE, new String[] { "System", "Tahoma" }, null);
    public ChoiceGroup cgRatio = new ChoiceGroup("גודל כתב", Choice.EXCLUSIVE, new String[] { "קטן", "בינוני", "גדול" }, null);
    public ChoiceGroup cgScreen = new ChoiceGroup("מצב מסך ברירת מחדל", Choice.EXCLUSIVE, new String[] { "רגיל", "מסך מלא" }, null);
    public ChoiceGroup cgTextMode = new ChoiceGroup("מצב תצוגה", Choice.EXCLUSIVE, new String[] { "רגיל", "מצב לילה" }, null);
    /**
     * The order of the four entries must match the colour chains in setControls and the switches
     * in commandAction.
     */
    public ChoiceGroup cgSpecialText = new ChoiceGroup("צבע טקסט מיוחד", Choice.POPUP, new String[] { "אדום", "כחול", "ירוק", "סגול" }, null);
    public ChoiceGroup cgKoteretText = new ChoiceGroup("צבע טקסט של הנחיות וכותרות", Choice.POPUP, new String[] { "אדום", "כחול", "ירוק", "סגול" }, null);
    
    public PreferencesForm(Manager m) {
        super("הגדרות");
        mgr = m;
        addCommand(cmdOk);
        addCommand(cmdCancel);
        setCommandListener(this);
        append("שים לב! המיקום חשוב בשביל זמני היום וכן בשביל לקבוע אם אתה בחו\"ל או בארץ.\n");
        append(cgCities);
        append(cgCensor);
        append(cgVaanenu);
        append(cgDoctor);
        append(tfDoctor);
        append("עליך לקבוע באיזה יום אתה חוגג את פורים. הגדרה זו תיכנס לתוקף בפעם הבאה שתפעיל את התוכנה.\n");
        append(cgPurim);
        // Each city's id is set to the index its name receives in cgCities. setControls and
        // commandAction both rely on an id matching its choice index.
        for (int i=0; i<mgr.cities.length; i++) mgr.cities[i].id=cgCities.append(mgr.cities[i].name, null);
        append("אם זמני היום המוצגים בתוכנה לא נכונים נסה לשחק עם הגדרת שעון קיץ וודא שהעיר שבחרת היא העיר שאתה נמצא בה.\n");
        append(cgSummerTime);
        append("ההגדרות הנוגעות לכתב ייכנסו לתוקף בפעם הבאה שתפעיל את התוכנה.\n");
        append(cgFont);
        append(cgRatio);
        append(cgScreen);
        append("הגדרת מצב תצוגה תיכנס לתוקף בפעם הבאה שתפעיל את התוכנה.\n");
        append(cgTextMode);
        append(cgSpecialText);
        append(cgKoteretText);
        // This must come after the city loop, because setControls selects cities by the ids that
        // the loop assigns.
        setControls();
    }
    
    /**
     * Loads every control from Manager. If purimDay or a colour matches none of the listed values,
     * that control keeps its previous selection.
     */
    public void setControls() {
        // purimDay flags: YD = day 14, TU = day 15
        if (mgr.purimDay == mgr.YD) cgPurim.setSelectedIndex(0, true);
        else if (mgr.purimDay == mgr.TU) cgPurim.setSelectedIndex(1, true);
        else if (mgr.purimDay == (mgr.YD|mgr.TU)) cgPurim.setSelectedIndex(2, true);
        if (mgr.censor) cgCensor.setSelectedIndex(1, true);
        else cgCensor.setSelectedIndex(0, true);
        if (mgr.vaanenu) cgVaanenu.setSelectedIndex(0, true);
        else cgVaanenu.setSelectedIndex(1, true);
        if (mgr.doctor) cgDoctor.setSelectedIndex(0, true);
        else cgDoctor.setSelectedIndex(1, true);
        tfDoctor.setString(mgr.doctorNames);
        // Selects the entry whose id equals mgr.city.id and deselects the others. With no cities,
        // nothing is selected.
        for (int i=0; i<mgr.cities.length; i++) {
            if (mgr.cities[i].id == mgr.city.id) {
                cgCities.setSelectedIndex(mgr.cities[i].id, true);
            } else cgCities.setSelectedIndex(mgr.cities[i].id, false);
        }
        if (mgr.summerTime) cgSummerTime.setSelectedIndex(0, true);
        else cgSummerTime.setSelectedIndex(1, true);
        // A mgr.font or mgr.ratio outside 1..2 or 1..3 gives an index out of range and throws.
        cgFont.setSelectedIndex(mgr.font-1, true);
        cgRatio.setSelectedIndex(mgr.ratio-1, true);
        cgScreen.setSelectedIndex(mgr.full?1:0, true);
        cgTextMode.setSelectedIndex(mgr.night?1:0, true);
        Colored c = mgr.specialText;
        if (c == mgr.RED) cgSpecialText.setSelectedIndex(0, true);
        else if (c == mgr.BLUE) cgSpecialText.setSelectedIndex(1, true);
        else if (c == mgr.GREEN) cgSpecialText.setSelectedIndex(2, true);
        else if (c == mgr.PURPLE) cgSpecialText.setSelectedIndex(3, true);
        c = mgr.koteretText;
        if (c == mgr.RED) cgKoteretText.setSelectedIndex(0, true);
        else if (c == mgr.BLUE) cgKoteretText.setSelectedIndex(1, true);
        else if (c == mgr.GREEN) cgKoteretText.setSelectedIndex(2, true);
        else if (c == mgr.PURPLE) cgKoteretText.setSelectedIndex(3, true);
    }
    
    /**
     * OK writes all controls into Manager and saves them. Every other command, such as cancel,
     * runs the reset at the end.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == cmdOk) {
            // purimDay is cleared before setting bits so earlier flags do not carry over. Index 2
            // gives YD|TU.
            mgr.purimDay = 0;
            if (cgPurim.getSelectedIndex() == 0) mgr.purimDay |= mgr.YD;
            else if (cgPurim.getSelectedIndex() == 1) mgr.purimDay |= mgr.TU;
            else mgr.purimDay |= (mgr.YD|mgr.TU);
            mgr.censor = (cgCensor.getSelectedIndex() != 0);
            mgr.vaanenu = (cgVaanenu.getSelectedIndex() == 0);
            mgr.doctor = (cgDoctor.getSelectedIndex() == 0);
            mgr.doctorNames = tfDoctor.getString();
            // Finds the city whose id equals the selected index. If none matches, such as when the
            // list is empty and the index is -1, mgr.city keeps its old value.
            for (int i=0; i<mgr.cities.length; i++) if (mgr.cities[i].id == cgCities.getSelectedIndex()) { mgr.city = mgr.cities[i]; break; }
            // chul is recomputed on every save, so it always follows the city just chosen.
            if (mgr.city.isInIsrael) mgr.chul=false; else mgr.chul=true;
            mgr.summerTime = (cgSummerTime.getSelectedIndex() == 0);
            mgr.font = cgFont.getSelectedIndex()+1;
            mgr.ratio = cgRatio.getSelectedIndex()+1;
            mgr.full = (cgScreen.getSelectedIndex() != 0);
            mgr.night = (cgTextMode.getSelectedIndex() != 0);
            // The index is always 0..3 for the four fixed entries, so exactly one colour is
            // assigned.
            switch (cgSpecialText.getSelectedIndex()) {
                case 0: mgr.specialText = mgr.RED; break;
                case 1: mgr.specialText = mgr.BLUE; break;
                case 2: mgr.specialText = mgr.GREEN; break;
                case 3: mgr.specialText = mgr.PURPLE; break;
            }
            switch (cgKoteretText.getSelectedIndex()) {
                case 0: mgr.koteretText = mgr.RED; break;
                case 1: mgr.koteretText = mgr.BLUE; break;
                case 2: mgr.koteretText = mgr.GREEN; break;
                case 3: mgr.koteretText = mgr.PURPLE; break;
            }
            // If savePreferences throws, the new values still stay in Manager for this run, and the
            // menu is shown with an alert that they were not stored.
            try {
                mgr.savePreferences();
            } catch (Exception e) {
                mgr.showFirstMenu();
                // setCurrent with an Alert and a next screen shows the error first and then
                // mgr.firstMenu once it is dismissed.
                mgr.getDisplay().setCurrent(new Alert("שגיאה", "שגיאה: בעיה בשמירת ההגדרות.", null, AlertType.ERROR), mgr.firstMenu);
                return;
            }
            mgr.showFirstMenu();
            return;
        }
        // Resets the controls to Manager's stored values so that discarded edits do not reappear
        // the next time the form is shown.
        setControls();
        mgr.showFirstMenu();
    }
}
