/*
 * A screen command at priority 5 that keeps its label and an integer index in public fields.
 */
import javax.microedition.lcdui.Command;

public class Skip extends Command {
    public int index;
    public String text;
    
    public Skip(String text, int index) {
        super(text, Command.SCREEN, 5);
        this.index = index;
        this.text = text;
    }
    
}
