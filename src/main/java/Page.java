/*
 * Loads a text file through Manager, maps each of its characters through a lookup table read from
 * the file "ab", and shows the result on a scrolling canvas. The first paint cuts the text at its
 * newlines and starts a worker thread (run) that expands that same Vector in place. In that
 * expansion, parse turns marker lines into colour ranges and jump commands and pulls in other
 * files or generated text at brace markers, and plain lines are wrapped to the screen width. paint
 * draws pageSize lines from topLine, sleeping until the worker's reached index has passed each
 * line, and takes each line's colour from the start/end pairs in coloreds. Keys, pointer drags and
 * commands change topLine or the full-screen flag and then repaint, while the locked flag holds
 * key and drag handling back during a paint.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that shows a text file page by page after mapping its characters through a table,
 * colouring line ranges listed in coloreds. Lines are shown only up to reached, and the first page
 * starts at index topLine.
 */
public class Page
    extends Canvas
    implements CommandListener, Runnable {

    /**
     * Name passed to mgr.readFile for the body text; commandAction also compares it to pick the
     * menu that Back returns to.
     */
    String fname;
    String fileContents;
    /**
     * Supplies file reading, layout sizes (letterHeight, font, ratio), colours, display flags and
     * the drawString and split calls used below.
     */
    Manager mgr;

    Command cmdBack = new Command("\u05d7\u05d6\u05d5\u05e8", Command.BACK, 0);
    Command cmdFull = new Command("\u05d4\u05d7\u05dc\u05e3 \u05de\u05e6\u05d1 \u05de\u05e1\u05da (#)", Command.SCREEN, 100);

    /**
     * Lines of the text, built by the first paint and then rewritten in place by the worker while
     * paint reads it; the worker only changes entries from its current index on, so entries up to
     * reached no longer change.
     */
    Vector splitByLines;

    /**
     * Worker running run(); started once, from the first paint, after splitByLines and g are set.
     */
    Thread t = new Thread(this);
    /**
     * Set by Back; run checks it at the top of each pass and stops.
     */
    boolean stopThread = false;
    /**
     * Lines drawn per page, from the clip height; also the step for LEFT/RIGHT paging and, times
     * five, the line count the worker prepares before drawing starts.
     */
    int pageSize;

    boolean firstTime = true;
    /**
     * True while paint runs; keyPressed and pointerDragged spin until it clears, so topLine does
     * not change mid-paint.
     */
    boolean locked = false;

    /**
     * Stays false until the worker has prepared five pages or finished; until then paint only
     * clears the background.
     */
    boolean startShowing = false;
    /**
     * Graphics from the first paint, kept so the worker can read the clip width for wrapping.
     */
    Graphics g;
    /**
     * Index of the last line the worker has finished; volatile because paint reads it from another
     * thread to know how far it may draw.
     */
    volatile int reached = 0;

    /**
     * Colored marks appended by parse in text order, so even positions open a range and the
     * following odd position holds the range's last line.
     */
    Vector coloreds = new Vector();

    boolean full;
    /**
     * Asks the next paint to recompute pageSize; set again when full-screen mode changes the clip
     * height.
     */
    boolean setPageSize = true;
    /**
     * Index in splitByLines of the first line drawn; changed by scrolling, paging and Skip
     * commands.
     */
    int topLine = 0;

    /**
     * State of the width-based splitter shared by split, nextLine and next: the text, its length,
     * the pixel width, the scan position and the start of the current line.
     */
    Font m_font;
    String m_txt;
    int m_length;
    int m_width;
    int m_position;
    int m_start;

    /**
     * Target characters: the character at position n of the file "ab" is shown as hebrew[n].
     */
    static char[] hebrew = "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05da\u05dd\u05df\u05e3\u05e5.,:'()[]-\"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05c2\u05c1\u05b9\u05bc\u05bbK?;~".toCharArray();
    char[] hebrewFromFile;
    /**
     * Maps each character of hebrewFromFile to the character at the same index in hebrew; filled
     * once in the constructor.
     */
    Hashtable hebrewLetters = new Hashtable(60);
    /**
     * Y of the last pointer press, or of the last drag step that scrolled.
     */
    private int py;

    public Page(String fname, Manager mgr) {
        this.fname = fname;
        this.mgr = mgr;

        // The table must be built before the body is read, since toReadableHebrew uses it; a
        // character listed twice in "ab" keeps its later position, because put replaces the
        // earlier entry.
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
        // The extra line break gives the last line the same trailing "\r" as the others and leaves
        // an empty last piece after splitting.
        fileContents += "\r\n";

        addCommand(new Skip("\u05dc\u05d4\u05ea\u05d7\u05dc\u05d4", 0));

        full = mgr.full;
        // Full-screen mode starts from the Manager setting and is toggled per page afterwards.
        setFullScreenMode(full); //setting full-screen mode
    }

    public void paint(Graphics g) {
        int r = 0, gr = 0, b = 0;
        // Raised for the whole paint so key and drag handlers wait until drawing ends.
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
            // Only the clip area is cleared; its height and width also drive page size, wrapping
            // width and line spacing below.
            g.fillRect(g.getClipX(),
                       g.getClipY(),
                       g.getClipWidth(),
                       g.getClipHeight());
            g.setColor(0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

            // First call only: the Graphics is kept for the worker, the text is cut at its
            // newlines, and the worker starts expanding those lines.
            if (firstTime) {
                this.g = g;
                splitByLines = splitByNL(fileContents);
                startShowing = false;
                t.start();
                firstTime = false;
            }

            if (setPageSize) {
                // Lines per page is the clip height less the top margin, over a line height plus
                // gap. Example: clip 300, font 1, ratio 2, letterHeight 16 gives (300 - 4) / (16 +
                // 8) = 12.33, so 12 lines.
                pageSize = (int) ( ( (float) g.getClipHeight() -
                            (3 - mgr.font) * mgr.ratio) /
                    ( (float) mgr.letterHeight +
                           (5 - mgr.font) * mgr.ratio));
                setPageSize = false;
            }

            if (startShowing) {
                // Top margin of (3 - font) * ratio pixels: 4 with font 1 and ratio 2.
                int y = (3 - mgr.font) * mgr.ratio;
                for (int k = topLine;
                     (k < pageSize + topLine) && k < splitByLines.size();
                     k++) {
                    // waiting until the line has been prepared
                    while ( (reached < splitByLines.size()) && (k > reached)) {
                        // paint sleeps here in 10 ms steps until the worker reports line k as
                        // prepared.
                        Thread.sleep(10);
                    }
                    if (k <= reached) {
                        // With no marks at all, every line is black.
                        if (coloreds.isEmpty()) {
                            g.setColor(0, 0, 0);
                        }
                        else {
                            Colored cc = null;
                            int i = 0;
                            // Finds the first mark whose index is at or after k; the parity of its
                            // position i tells whether k can lie in an open range.
                            while ( (i < coloreds.size()) &&
                                   ( (cc = (Colored) coloreds.elementAt(i)).
                                     index < k)) {
                                i++;
                            }
                            if (i != coloreds.size()) {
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
                                    // Waits while the worker has yet to read the end of the
                                    // range that cc starts.
                                    while(i+1==coloreds.size() && t.isAlive()){
                                        Thread.sleep(10);
                                    }
                                    // Even position: cc starts a range at or after k, so k is
                                    // coloured only when cc.index equals k. A range whose end the
                                    // text never gives is taken to reach k.
                                    int br = cc.index;
                                    int ft = (i + 1 < coloreds.size()) ?
                                        ( (Colored) coloreds.elementAt(i + 1)).index : k;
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
                                // k lies after every mark, so it is outside all ranges.
                                g.setColor(0, 0, 0);
                                r = gr = b = 0;
                            }
                        }

                        // The chosen colour is passed as numbers as well as set on g.
                        mgr.drawString( ( (String) splitByLines.elementAt(k)),
                                       g, g.getClipWidth(), y, r, gr, b);
                    }
                    // The gap spreads the height left over after pageSize lines and the top margin
                    // evenly between lines. Example: clip 300, pageSize 12, letterHeight 16,
                    // margin 4 gives (300 - 192 - 4) / 11 = 9, so each step is 25 pixels; a
                    // one-line page gets no gap.
                    y += mgr.letterHeight + ( (pageSize != 1) ?
                                             ( (g.getClipHeight() -
                                                pageSize * mgr.letterHeight -
                                                (3 - mgr.font) * mgr.ratio) /
                                              (pageSize - 1)) : 0);
                }
            }

        }
        catch (Exception ex) {
            // Any error, including an interrupted sleep, ends this paint with the lines drawn so
            // far.
            ex.printStackTrace();
        }
        System.gc();
        Thread.yield();

        // Cleared last, so waiting key and drag handlers run only after drawing.
        locked = false;
    } //method paint end

    /**
     * The clip height changes with full-screen mode, so the page size is recomputed on the
     * repaint.
     */
    public void toggleFullscreen(){
        full = !full;
        setFullScreenMode(full);
        setPageSize = true;
        this.repaint();
    }
    /**
     * Builds the text for omerDay from fixed phrases and the words in daysOfWeek (indexes 1 to 9)
     * and weeks (1 to 4), so omerDay must stay within those indexes. From day 3 on, type "em" puts
     * a fixed word right after the day part and "a" puts it at the end.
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
        // Days 1, 2 and 10 use whole fixed strings, with two variants by type for day 10.
        if (omerDay==1) str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05d9\u05d5\u05b9\u05dd \u05d0\u05b6\u05d7\u05b8\u05d3 \u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";
        else if (omerDay==2) str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd \u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";
        else if (omerDay<10){
            str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd "+daysOfWeek[omerDay]+" \u05d9\u05b8\u05de\u05b4\u05d9\u05dd ";
            if (type.equals("em")) str+="\u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";
            // From day 7 a one-week phrase follows, plus one or two extra days for 8 and 9.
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
            // From day 11 the day part is the units word then the tens word; an exact ten uses the
            // tens word without its first two characters. Example: 23 gives daysOfWeek[3] then
            // weeks[2].
            if (omerDay%10==0) str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd "+weeks[omerDay/10].substring(2)+" \u05d9\u05d5\u05b9\u05dd ";
            else str="\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd "+daysOfWeek[omerDay%10]+" "+weeks[omerDay/10]+" \u05d9\u05d5\u05b9\u05dd ";
            if (type.equals("em")) str+="\u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8 ";
            str+="\u05e9\u05c1\u05b6\u05d4\u05b5\u05dd ";
            // Week part: one week for 11 to 13, two weeks for 14 to 20, and daysOfWeek[omerDay /
            // 7] weeks from 21, followed by the leftover omerDay % 7 days unless zero; the prefix
            // vowel depends on that remainder. Example: 23 gives three weeks and the fixed two-day
            // phrase.
            if (omerDay<14){
                str+="\u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5";
                if (omerDay%7==4 || omerDay%7==6) str+="\u05b0"+daysOfWeek[omerDay%7]+" \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
                else str += "\u05b7"+daysOfWeek[omerDay%7]+" \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
            }
            else if (omerDay>=14 && omerDay<21){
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
        // Every form ends with a full stop.
        str+=".";
        return str;
    }

    /**
     * Wraps s into lines no wider than width pixels in font, breaking at spaces and newlines, and
     * trims each line; the m_ fields are reset here and carry the scan from line to line.
     */
    public Vector split(String s, int width, Font font) {
        m_font = font;
        m_txt = s;
        m_length = s.length();
        m_width = width;
        m_position = 0;
        m_start = 0;

        Vector vector = new Vector();
        while (hasMoreLines()) {
            vector.addElement(nextLine().trim());
        }
        return vector;
    }

    private boolean hasMoreLines() {
        // Scanning stops once at most one character is left unread.
        return (m_position < m_length - 1);
    }

    /**
     * Returns the text from m_start to the break next() found, then steps past one space or
     * newline at the break so the next line does not begin with it.
     */
    private String nextLine() {
        int txtLength = m_txt.length();
        int end = next();
        if (m_start >= txtLength || end > txtLength) {
            return null;
        }
        String s = m_txt.substring(m_start, end);
        //Skip the space or the \n
        m_start = end;

        if (m_txt.length() - 1 > m_start && (m_txt.charAt(m_start) == '\n' || m_txt.charAt(m_start) == ' ')) {
            m_position++;
            m_start++;
        }
        return s;
    }

    /**
     * Grows the candidate line word by word from m_position while its pixel width fits, recording
     * the last space or newline; a newline ends the line at once. Example: "ab cd ef" where "ab
     * cd" fits but the whole does not: i goes 2, 5, 8, lastpos ends at 5, the line is "ab cd", and
     * nextLine skips the space at 5.
     */
    private int next() {
        int lastpos = -1;

        int i = getNextWord(m_position);
        String stmp = m_txt.substring(m_position, i);
        int k = m_font.stringWidth(stmp);

        while (i < m_length && k <= m_width) {
            if (m_txt.charAt(i) == ' ') {
                lastpos = i;
            } else if (m_txt.charAt(i) == '\n') {
                lastpos = i;
                break;
            }
            i++;
            if (i < m_length) {
                i = getNextWord(i);
                stmp = m_txt.substring(m_position, i);
                k = m_font.stringWidth(stmp);
            }
        }
        //Calc final position is not at end of the string
        if (i == m_length && k <= m_width) {
            m_position = i;
        } else if (lastpos == m_position) {
            // To make sure to pass long word
            m_position++;
        } else if (lastpos < m_position) {
            // No break was recorded, which happens when the first word alone is too wide: the line
            // ends after that word, keeping it whole.
            m_position = i;
        } else {
            // Otherwise break at the last space or newline that still fitted.
            m_position = lastpos;
        }
        return m_position;
    }

    /**
     * Index of the next space or newline at or after pindex, or m_length when neither follows.
     */
    private int getNextWord(int pindex) {
        int nxtpos = m_txt.indexOf(' ', pindex);
        int nxtNLpos = m_txt.indexOf('\n', pindex);
        if (nxtpos == -1) {
            nxtpos = m_length;
        }
        if (nxtNLpos == -1) {
            nxtNLpos = m_length;
        }
        return nxtpos < nxtNLpos ? nxtpos : nxtNLpos;
    }

    /**
     * Down and up move one line; left moves a page forward and right a page back, in pageSize
     * single steps; '#' toggles full-screen mode.
     */
    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // Waits for any running paint to finish before topLine changes.
        while (locked) {
        }
        if (getGameAction(keyCode) == DOWN) {
            scrollOne(DOWN);
            repaint();
        } else if (getGameAction(keyCode) == UP) {
            scrollOne(UP);
            repaint();
        } else if (getGameAction(keyCode) == LEFT) {
            int i = 0;
            while (i < pageSize) {
                scrollOne(DOWN);
                i++;
            }
            repaint();
        } else if (getGameAction(keyCode) == RIGHT) {
            int i = 0;
            while (i < pageSize) {
                scrollOne(UP);
                i++;
            }
            repaint();
        } else if (keyCode == '#') {
            toggleFullscreen();
        }
    }

    /**
     * Each repeat event moves twice, so a held key scrolls two lines or two pages per repeat.
     */
    protected void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
        keyPressed(keyCode);
        keyPressed(keyCode);
        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
////////////////////////////////  HEBREW //////////////////////////////////////////

    public void scrollOne(int dir) {
        // Down has no upper limit here, and paint's k < size test draws nothing past the end; up
        // stops at 0.
        if (dir == DOWN) {
            topLine++;
        } else if (topLine >= 1) {
            topLine--;
        }
    }

    public void commandAction(Command command, Displayable d) {
        if (command == cmdBack) {
            // Lets the worker stop at its next line instead of preparing text no longer shown.
            stopThread = true;
            System.gc();
            // These three pages return to the first menu, all others to the main menu.
            if (fname.equals("help") | fname.equals("tzahal") | fname.equals("yortzait")) {
                mgr.showFirstMenu();
            } else {
                mgr.showMainMenu();
            }
        } else if (command instanceof Skip) {
            // Skip commands jump to the line index stored when they were made.
            topLine = ((Skip) command).index;
            repaint();
        } else if (command == cmdFull) {
            toggleFullscreen();
        }
    }

    /*
    this part supports Hebrew.
    */

    public String toReadableHebrew(String s) {
        // Characters missing from the table stay as they are.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            Object letter = hebrewLetters.get(new Character(cs[i]));
            if (letter != null) {
                cs[i] = ((Character) letter).charValue();
            }
        }
        return new String(cs);
    }

    /**
     * Cuts at each "\n" only, so a "\r" before it stays at the end of the piece. Example:
     * "a\r\nb\r\n" gives "a\r", "b\r" and a last empty piece; an empty string gives no pieces.
     */
    private Vector splitByNL(String t) {
        Vector vector = new Vector();
        if (t.compareTo("") != 0) {
            String s = "\n";
            int index = t.indexOf(s);
            while (index >= 0) {
                vector.addElement(t.substring(0, index));
                t = t.substring(index + s.length());
                index = t.indexOf(s);
            }
            vector.addElement(t);
        }
        return vector;
    }

    /*
     * examines line i before run() wraps it: null leaves a plain line, "\r" makes an empty line, and
     * any other string replaces the line and is examined again, so "" drops it.
     */
    private String parse(Vector lines, int i) {
        String line = (String) lines.elementAt(i);
        String mark = line.trim();
        // "([" ... "])" marks headings and instructions, "((" ... "))" special text; the start keeps
        // the index of the range's first line, the end that of its last line.
        if (mark.equals("([") || mark.equals("((")) {
            Colored c = mark.equals("([") ? mgr.koteretText : mgr.specialText;
            // The start is recorded at i; run then drops this marker line, so the range's first
            // line moves into index i.
            coloreds.addElement(new Colored(i, c.red, c.green, c.blue));
            return "";
        }
        if (mark.equals("])") || mark.equals("))")) {
            Colored c = mark.equals("])") ? mgr.koteretText : mgr.specialText;
            // i - 1 is the line just before this marker, the last line in the range.
            coloreds.addElement(new Colored(i - 1, c.red, c.green, c.blue));
            return "";
        }
        if (mark.startsWith("#")) {
            // A '#' line adds a jump command named by the rest of the line, aimed at index i, and
            // keeps that rest as the line's text.
            addCommand(new Skip(mark.substring(1), i));
            return mark.substring(1);
        }
        // Only the first {...} is handled per call; run examines the result again, so later ones,
        // and markers inside included text, are reached on later passes.
        int open = line.indexOf('{');
        int close = line.indexOf('}', open);
        if (open < 0 || close < 0) {
            return null;
        }
        String name = line.substring(open + 1, close);
        int comma = name.indexOf(',');
        String text;
        // Names starting with "=" produce generated text from Manager, "file,arg" passes two
        // arguments to readFile, and any other name reads that file.
        if (name.equals("=omer")) {
            text = getOmerString(mgr.getOmerDay(), mgr.nusach);
        } else if (name.equals("=kria")) {
            text = (mgr.getNowKria() == null) ? "" : mgr.readFile(mgr.getNowKria());
        } else if (name.equals("=doctor")) {
            text = mgr.doctorNames;
        } else if (comma >= 0) {
            text = mgr.readFile(name.substring(0, comma), name.substring(comma + 1));
        } else {
            text = mgr.readFile(name);
        }
        text = toReadableHebrew(text);
        // A line that holds only the include becomes the included text, so an empty include
        // leaves no empty line behind.
        if (mark.length() == close - open + 1) {
            return text;
        }
        // Example: "ab{x}cd" with x holding "Q" becomes "abQcd".
        return line.substring(0, open) + text + line.substring(close + 1);
    }

    public void pointerPressed(int x, int y) {
        // Records where a drag starts.
        py = y;
    }

    public void pointerDragged(int x, int y) {
        while (locked) {
        }
        // One line step in pixels; a drag of more than half of it scrolls one line. Example:
        // letterHeight 16 and ratio 2 give 20, so 11 pixels down moves topLine back one.
        int indexLineHeight = (mgr.letterHeight + 2 * mgr.ratio);
        if (y > py + indexLineHeight / 2) {
            scrollOne(UP);
            // Resetting py makes each further half-line of movement scroll again.
            py = y;
            repaint();
        } else if (y < py - indexLineHeight / 2) {
            scrollOne(DOWN);
            py = y;
            repaint();
        }
    }

    /*
     * this thread goes over every entry of splitByLines and expands it in place:
     * parsed text is split at its newlines, plain text is wrapped to the screen width.
     */
    public void run() {
        // size() is read on every pass because lines are inserted and removed while looping.
        for (int i = 0; i < splitByLines.size(); i++) {
            if (stopThread) {
                break; //stop the thread
            }
            if (!startShowing) {
                // Once i reaches five pages of lines, paint may start drawing while the rest is
                // prepared.
                if (i >= pageSize * 5) {
                    startShowing = true;
                    repaint();
                }
            }
            String o = parse(splitByLines, i);
            if (o == null) {
                String b = (String) splitByLines.elementAt(i);
                if (b.compareTo("\r") != 0) {
                    // Plain line: replaced by its wrapped pieces, four pixels narrower than the
                    // clip; i then moves to the last piece so those pieces are not wrapped again.
                    Vector vector = mgr.split(b, g.getClipWidth() - 4);
                    splitByLines.removeElementAt(i);
                    int j = 0;
                    for (j = 0; j < vector.size(); j++) {
                        splitByLines.insertElementAt(vector.elementAt(j), i + j);
                    }
                    if (b.compareTo("") == 0) { //this is an empty line
                        i--;            //the same index now holds the next line
                    } else {
                        i += (j - 1);
                    }
                } else {
                    // A lone "\r", an empty line of the file, becomes a space so the blank line
                    // keeps its slot.
                    splitByLines.removeElementAt(i);
                    splitByLines.insertElementAt(" ", i);
                }
                // Published after the pieces are in place, so paint draws only finished lines.
                reached = i;
            } else {
                // Parsed text is split at its newlines and put back from index i; i-- makes the
                // next pass examine the first piece at the same index, so markers and braces in it
                // are handled too, and an empty result drops the line.
                if (o.compareTo("\r") != 0) {
                    Vector vector = splitByNL(o);
                    splitByLines.removeElementAt(i);
                    for (int j = 0; j < vector.size(); j++) {
                        splitByLines.insertElementAt(vector.elementAt(j), i + j);
                    }
                    i--;
                } else {
                    splitByLines.removeElementAt(i);
                    splitByLines.insertElementAt(" ", i);
                }
            }
        }
        // Texts shorter than five pages, or a stopped worker, still end with drawing enabled, and
        // the final repaint shows the last prepared lines.
        startShowing = true;
        System.gc();
        repaint();
    }
}
