import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that shows a text file page by page after mapping its characters through a table,
 * colouring line ranges listed in coloreds. Lines are shown only up to reached, and the first page
 * starts at index I.
 */
public class Page
    extends Canvas
    implements CommandListener, Runnable {

    String fname;
    String fileContents;
    Manager mgr;

    Command cmdBack = new Command("\u05d7\u05d6\u05d5\u05e8", Command.BACK, 0);
    Command cmdFull = new Command("\u05d4\u05d7\u05dc\u05e3 \u05de\u05e6\u05d1 \u05de\u05e1\u05da (#)", Command.SCREEN, 100);

    Vector splitByLines;

    Thread t = new Thread(this);
    boolean stopThread = false;
    int pageSize;

    boolean firstTime = true;
    boolean locked = false;

    boolean startShowing = false;
    Graphics g;
    int reached = 0;

    Vector coloreds = new Vector();

    boolean full;
    boolean setPageSize = true;
    int X = 0, Y = 0;
    int I = 0;

    Font m_font;
    String m_txt;
    int m_length;
    int m_width;
    int m_position;
    int m_start;

    /**
     * Order matters: position i of this array pairs with the i-th character read from "ab". Do not
     * reorder or insert in the middle.
     */
    static char[] hebrew = new String("\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05da\u05dd\u05df\u05e3\u05e5.,:'()[]-\"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05c2\u05c1\u05b9\u05bc\u05bbK?;~").toCharArray();
    char[] hebrewFromFile;
    Hashtable hebrewLetters = new Hashtable(60);
    private int py;

    public Page(String fname, Manager mgr) {
        this.fname = fname;
        this.mgr = mgr;

        // Builds the character map by position. The "ab" file must not be longer than hebrew, or
        // the loop throws ArrayIndexOutOfBoundsException. If a character repeats, the later
        // pairing replaces the earlier one.
        hebrewFromFile = mgr.readFile("ab").toCharArray();
        for (int i = 0; i < hebrewFromFile.length; i++) {
            hebrewLetters.put(new Character(hebrewFromFile[i]),
                              new Character(hebrew[i]));
        }

        addCommand(cmdBack); //adding back command
        addCommand(cmdFull); //adding full-screen command
        setCommandListener(this); //connecting the commands to the listener, i.e. choosing a command results in the commandAction() method

        fileContents = mgr.readFile(fname); //reading the content of the file as a string
        fileContents = toReadableHebrew(fileContents);
        // Makes the text end with a line break, so the last line is terminated like the others
        // when split.
        fileContents += "\r\n";

        addCommand(new Skip("\u05dc\u05d4\u05ea\u05d7\u05dc\u05d4", 0));

        full = mgr.full;
        setFullScreenMode(full); //setting full-screen mode
    }

    public void paint(Graphics g) {
        int r = 0, gr = 0, b = 0;
        // Cleared at the end of paint even after an exception, because the catch is inside.
        locked = true;
        System.gc();
        try {
            //creating the background of the display
            if (!mgr.night) {
                g.setColor(0xFFFFFF);
            }
            else {
                g.setColor(0x0);
            }
            // Fills only the clip area, so a partial repaint keeps the rest of the screen.
            g.fillRect(g.getClipX(),
                       g.getClipY(),
                       g.getClipWidth(),
                       g.getClipHeight());
            g.setColor(0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

            // Runs once. A Thread can be started only once, and splitByLines must exist before it
            // starts.
            if (firstTime) {
                this.g = g;
                splitByLines = splitByNL(fileContents);
                startShowing = false;
                t.start();
                firstTime = false;
            }

            // Recomputed only when flagged, for example after toggleFullscreen changes the
            // available height.
            if (setPageSize) {
                // Float division, then truncation. With height 300, font 1, ratio 2 and
                // letterHeight 20: (300-4)/(20+8) = 10.57, so 10 lines.
                pageSize = (int) ( ( (float) g.getClipHeight() -
                            (3 - mgr.font) * mgr.ratio) /
                    ( (float) mgr.letterHeight +
                           (5 - mgr.font) * mgr.ratio));
                setPageSize = false;
            }

            if (startShowing) {
                int y = (3 - mgr.font) * mgr.ratio;
                for (int k = I;
                     (k < pageSize + I) && k < splitByLines.size();
                     k++) {
                    if (k <= reached) {
                        if (coloreds.isEmpty()) {
                            g.setColor(0, 0, 0);
                        }
                        else {
                            Colored cc = null;
                            int i = 0;
                            // Finds the first entry whose index is not below k. Entries act as
                            // pairs (start at an even position, end at the next odd one), so the
                            // list is assumed to be ordered by index.
                            while ( (i < coloreds.size()) &&
                                   ( (cc = (Colored) coloreds.elementAt(i)).
                                     index < k)) {
                                i++;
                            }
                            if (i != coloreds.size()) {
                                // Odd position: k lies after the pair's start, so the range is
                                // elements i-1 and i.
                                if ( (i % 2) != 0) {
                                    int br = ( (Colored) coloreds.elementAt(i - 1)).index;
                                    int ft = cc.index;
                                    if (br <= k && k <= ft) {
                                        g.setColor(cc.red, cc.green, cc.blue);
                                        r = cc.red;
                                        gr = cc.green;
                                        b = cc.blue;
                                    }
                                    else {
                                        g.setColor(0, 0, 0);
                                        r = gr = b = 0;
                                    }
                                }
                                else {
                                    while(i+1==coloreds.size()){
                                        Timer timer = new Timer();
                                        timer.schedule(new TimerTask(){

                                            public void run() {
                                                try {
                                                    synchronized (Page.this) {
                                                        Page.this.wait();
                                                    }
                                                } catch (InterruptedException ex) {
                                                } catch (RuntimeException ex) {
                                                }
                                            }
                                            
                                        },10);
                                    }
                                    // Even position: cc starts a range at or after k, so k is
                                    // coloured only when cc.index equals k.
                                    int br = cc.index;
                                    int ft = ( (Colored) coloreds.elementAt(i + 1)).index;
                                    if (br <= k && k <= ft) {
                                        g.setColor(cc.red, cc.green, cc.blue);
                                        r = cc.red;
                                        gr = cc.green;
                                        b = cc.blue;
                                    }
                                    else {
                                        g.setColor(0, 0, 0);
                                        r = gr = b = 0;
                                    }
                                }
                            }
                            else {
                                // No entry at or after k, so the line is drawn in black.
                                g.setColor(0, 0, 0);
                                r = gr = b = 0;
                            }
                        }

                        // The colour is also passed as components, kept in step with g.setColor
                        // above.
                        mgr.drawString( ( (String) splitByLines.elementAt(k)),
                                       g, g.getClipWidth(), y, r, gr, b);
                    }
                    else {
                        // waiting until the line has been prepared
                        while ( (reached < splitByLines.size()) && (k > reached)) {
                        }
                    }
                    // Spreads the leftover height evenly over the pageSize-1 gaps. The pageSize==1
                    // case avoids division by zero. With the numbers above: (300-200-4)/9 = 10, so
                    // each step is 30.
                    y += mgr.letterHeight + ( (pageSize != 1) ?
                                             ( (g.getClipHeight() -
                                                pageSize * mgr.letterHeight -
                                                (3 - mgr.font) * mgr.ratio) /
                                              (pageSize - 1)) : 0);
                }
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        Thread.yield();

        locked = false;
    } //method paint end

    public void toggleFullscreen(){
        full = !full;
        setFullScreenMode(full);
        // The clip height changes with the mode, so the line count must be recomputed on the next
        // paint.
        setPageSize = true;
        this.repaint();
    }
    /**
     * Builds the text for day omerDay. With "em", one word follows the day count. With "a", it
     * goes at the end. Valid days are 1 to 49: from 50 up, weeks[omerDay/10] is out of range, and
     * negative days fail on the array index. type is not read for days 1 and 2.
     */
    private String getOmerString(int omerDay, String type) {
        String str="";
        String[] daysOfWeek={"","\u05d0\u05b6\u05d7\u05b8\u05d3","\u05e9\u05c1\u05b0\u05e0\u05b7\u05d9\u05b4\u05dd",
        "\u05e9\u05b0\u05c1\u05dc\u05b9\u05e9\u05c1\u05b8\u05d4","\u05d0\u05b7\u05e8\u05b0\u05d1\u05bc\u05b8\u05e2\u05b8\u05d4",
        "\u05d7\u05b2\u05de\u05b4\u05e9\u05c1\u05bc\u05b8\u05d4","\u05e9\u05c1\u05b4\u05e9\u05bc\u05c1\u05b8\u05d4",
        "\u05e9\u05c1\u05b4\u05d1\u05b0\u05e2\u05b8\u05d4","\u05e9\u05c1\u05b0\u05de\u05d5\u05b9\u05e0\u05b8\u05d4",
        "\u05ea\u05bc\u05b4\u05e9\u05c1\u05b0\u05e2\u05b8\u05d4"};
        String[] weeks={"","\u05e2\u05b8\u05e9\u05c2\u05b8\u05e8","\u05d5\u05b0\u05e2\u05b6\u05e9\u05c2\u05b0\u05e8\u05b4\u05d9\u05dd",
        "\u05d5\u05bc\u05e9\u05c1\u05b0\u05dc\u05b9\u05e9\u05b4\u05d9\u05dd","\u05d5\u05b0\u05d0\u05b7\u05e8\u05b0\u05d1\u05bc\u05b8\u05e2\u05b4\u05d9\u05dd"};
        String secondS=null;
        if (omerDay==1) str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05d9\u05d5\u05b9\u05dd \u05d0\u05b6\u05d7\u05b8\u05d3 \u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";
        else if (omerDay==2) str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd \u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";
        else if (omerDay<10){
            str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd "+daysOfWeek[omerDay]+" \u05d9\u05b8\u05de\u05b4\u05d9\u05dd ";
            if (type.equals("em")) str+="\u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";
            // Days 7 to 9 add a one-week clause, and 8 and 9 add their extra days.
            if (omerDay>=7){
                if (type.equals("em")) str+=" ";
                str+="\u05e9\u05c1\u05b6\u05d4\u05b5\u05dd \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3";
                if (omerDay==8) str+=" \u05d5\u05b0\u05d9\u05d5\u05b9\u05dd \u05d0\u05b6\u05d7\u05b8\u05d3";
                else if(omerDay==9) str+=" \u05d5\u05bc\u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
                if (type.equals("a")) str+=" ";
            }
            if (type.equals("a")) str+="\u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";
        }
        else if (omerDay==10){
            if (type.equals("em")) str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05e2\u05b2\u05e9\u05c2\u05b8\u05e8\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd \u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8 \u05e9\u05c1\u05b6\u05d4\u05b5\u05dd \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5\u05bc\u05e9\u05c1\u05b0\u05dc\u05b9\u05e9\u05c1\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
            else str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05e2\u05b2\u05e9\u05c2\u05b8\u05e8\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd \u05e9\u05c1\u05b6\u05d4\u05b5\u05dd \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5\u05bc\u05e9\u05c1\u05b0\u05dc\u05b9\u05e9\u05c1\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd \u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";
        }
        else {
            // Multiples of ten use the tens word without its first two characters, for example 20
            // uses weeks[2].substring(2).
            if (omerDay%10==0) str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd "+weeks[omerDay/10].substring(2)+" \u05d9\u05d5\u05b9\u05dd ";
            else str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd "+daysOfWeek[omerDay%10]+" "+weeks[omerDay/10]+" \u05d9\u05d5\u05b9\u05dd ";
            if (type.equals("em")) str+="\u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8 ";
            str+="\u05e9\u05c1\u05b6\u05d4\u05b5\u05dd ";
            // Days 11 to 13 are one week plus omerDay%7 days, for example 12 gives 1 week and 5
            // days. Remainders 4 and 6 take a different mark after the joining letter.
            if (omerDay<14){
                str+="\u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5";
                if (omerDay%7==4 || omerDay%7==6) str+="\u05b0"+daysOfWeek[omerDay%7]+" \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
                else str += "\u05b7"+daysOfWeek[omerDay%7]+" \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
            }
            else if (omerDay>=14 && omerDay<21){
                // Days 14 to 20 are two weeks. Day 14 adds no days, and 15 and 16 have fixed
                // wording.
                str+="\u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05d5\u05b9\u05ea";
                if (omerDay==15) str+=" \u05d5\u05b0\u05d9\u05d5\u05b9\u05dd \u05d0\u05b6\u05d7\u05b8\u05d3";
                else if(omerDay==16) str+=" \u05d5\u05bc\u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
                else if(omerDay!=14) {
                    str+=" \u05d5";
                    if (omerDay%7==4 || omerDay%7==6) str+="\u05b0"+daysOfWeek[omerDay%7]+" \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
                    else if (omerDay%7==5) str += "\u05b7"+daysOfWeek[omerDay%7]+
                        " \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
                    else str+="\u05bc"+daysOfWeek[omerDay%7]+" \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";

                }
            }
            else{
                // From 21 up, omerDay/7 gives 3 to 7 weeks, for example 45 gives 6 weeks and 3
                // days. A remainder of 0 adds no days.
                str+=daysOfWeek[omerDay/7]+" \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05d5\u05b9\u05ea";
                if (omerDay%7==1) str+=" \u05d5\u05b0\u05d9\u05d5\u05b9\u05dd \u05d0\u05b6\u05d7\u05b8\u05d3";
                else if (omerDay%7==2) str+=" \u05d5\u05bc\u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
                else if(omerDay%7!=0) {
                    str+=" \u05d5";
                    if (omerDay%7==4 || omerDay%7==6) str+="\u05b0"+daysOfWeek[omerDay%7]+" \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
                    else if (omerDay%7==5) str += "\u05b7"+daysOfWeek[omerDay%7]+
                        " \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
                    else str+="\u05bc"+daysOfWeek[omerDay%7]+" \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";

                }
            }
            if (type.equals("a")) str+=" \u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";
        }
        str+=".";
        return str;
    }


}
