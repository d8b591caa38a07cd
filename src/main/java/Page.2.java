import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
this is the screen that shows and scrolls the wrapped text.
*/

public class Page extends Canvas implements CommandListener, Runnable {
    Manager mgr;
    String fname;
    Vector splitByLines;
    boolean stopThread = false;
    int pageSize;
    boolean locked = false;
    Command cmdBack = new Command("חזור", Command.BACK, 0);
    Command cmdFull = new Command("החלף מצב מסך (#)", Command.SCREEN, 100);

    boolean startShowing = false;
    Graphics g;
    int reached = 0;
    int I = 0;

////////////////////////////////////  SPLITTING & WRAPPING //////////////////////////////////////
    Font m_font;                  // the font used for text
    String m_txt;                 // the String
    int m_length;                 // the String's length
    int m_width;                  // the max width which the wrapped text can reach
    int m_position;               // the current position in the String
    int m_start;

    /**
     * Wraps s into lines no wider than width pixels in font, each trimmed; the m_ fields hold the
     * scan state, so calls must not overlap.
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

    /**
     * Stops one character early, so an empty or one-character string yields no lines.
     */
    private boolean hasMoreLines() {
        return (m_position < m_length - 1);
    }

    private String nextLine() {
        int txtLength = m_txt.length();
        int end = next();
        if (m_start >= txtLength || end > txtLength) {
            return null;
        }
        String s = m_txt.substring(m_start, end);
        //Skip the space or the \n
        m_start = end;

        // Steps past the single space or newline that ended the line so the next line does not
        // start with it; both cursors move together.
        if (m_txt.length() - 1 > m_start && (m_txt.charAt(m_start) == '\n' || m_txt.charAt(m_start) == ' ')) {
            m_position++;
            m_start++;
        }
        return s;
    }

    /**
     * Advances m_position word by word until the text no longer fits m_width, then backs up to the
     * last space or stops at a newline.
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
            // No break was seen, so the whole first word forms the line even when wider than
            // m_width.
            m_position = i;
        } else {
            m_position = lastpos;
        }
        return m_position;
    }

    /**
     * Returns the index of the next space or newline at or after pindex, or m_length when there is
     * none.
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

    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        while (locked) {
        }
        if (getGameAction(keyCode) == DOWN) {
            scrollOne(DOWN);
            repaint();
        } else if (getGameAction(keyCode) == UP) {
            scrollOne(UP);
            repaint();
        } else if (getGameAction(keyCode) == LEFT) {
            // LEFT moves forward one page and RIGHT moves back one page.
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

    protected void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
        // Each repeat event scrolls two steps.
        keyPressed(keyCode);
        keyPressed(keyCode);
        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
////////////////////////////////  HEBREW //////////////////////////////////////////
    Hashtable hebrewLetters = new Hashtable(60);
    private int py;

    public void scrollOne(int dir) {
        if (dir == DOWN) {
            I++;
        } else if (I >= 1) {
            I--;
        }
    }

    public void commandAction(Command command, Displayable d) {
        if (command == cmdBack) {
            stopThread = true;
            System.gc();
            // These three texts return to the first menu; all others go to the main menu.
            if (fname.equals("help") | fname.equals("tzahal") | fname.equals("yortzait")) {
                mgr.showFirstMenu();
            } else {
                mgr.showMainMenu();
            }
        } else if (command instanceof Skip) {
            int locI = ((Skip) command).index;
            I = locI;
            repaint();
        } else if (command == cmdFull) {
            toggleFullscreen();
        }
    }

    /*
    this part supports Hebrew.
    */

    public String toReadableHebrew(String s) {
        char[] cs = s.toCharArray();
        // Boxed because Hashtable keys are objects; characters with no entry are left unchanged.
        Character[] cs1 = new Character[cs.length];
        for (int i = 0; i < cs.length; i++) {
            cs1[i] = new Character(cs[i]);
        }
        for (int i = 0; i < cs.length; i++) {
            Object letter = hebrewLetters.get(cs1[i]);
            if (letter != null) {
                cs[i] = ((Character) letter).charValue();
            }
        }
        return new String(cs);
    }

    /**
     * An empty string gives an empty vector; a trailing newline gives a trailing empty entry, so
     * "a\nb\n" gives "a", "b", "".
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

    public void pointerPressed(int x, int y) {
        py = y;
    }

    public void pointerDragged(int x, int y) {
        while (locked) {
        }
        // A drag of over half a line scrolls one line, then py resets; with letterHeight 12 and
        // ratio 1 that is more than 7 pixels.
        int indexLineHeight = (mgr.letterHeight + 2 * mgr.ratio);
        // Dragging down moves back toward the top.
        if (y > py + indexLineHeight / 2) {
            scrollOne(UP);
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
        for (int i = 0; i < splitByLines.size(); i++) {
            if (stopThread) {
                break; //stop the thread
            }
            if (!startShowing) {
                // Painting starts once five pages of entries have been processed, so the first
                // screen is already filled.
                if (i >= pageSize * 5) {
                    startShowing = true;
                    repaint();
                }
            }
            String o = parse(splitByLines, i);
            if (o == null) {
                String b = (String) splitByLines.elementAt(i);
                if (b.compareTo("\r") != 0) {
                    // Wraps to 4 pixels less than the clip width; g must be set before this thread
                    // runs.
                    Vector vector = mgr.split(b, g.getClipWidth() - 4);
                    splitByLines.removeElementAt(i);
                    int j = 0;
                    for (j = 0; j < vector.size(); j++) {
                        splitByLines.insertElementAt(vector.elementAt(j), i + j);
                    }
                    if (b.compareTo("") == 0) { //this is an empty line
                        // Steps back so the loop increment lands on index i again.
                        i--;            //the same index now holds the next line
                    } else {
                        // Skips over the inserted lines so they are not wrapped a second time.
                        i += (j - 1);
                    }
                } else {
                    splitByLines.removeElementAt(i);
                    // A lone carriage return becomes a single space.
                    splitByLines.insertElementAt(" ", i);
                }
                reached = i;
            } else {
                if (o.compareTo("\r") != 0) {
                    Vector vector = splitByNL(o);
                    splitByLines.removeElementAt(i);
                    for (int j = 0; j < vector.size(); j++) {
                        splitByLines.insertElementAt(vector.elementAt(j), i + j);
                    }
                    // Steps back so the first inserted piece is examined again on the next pass.
                    i--;
                } else {
                    splitByLines.removeElementAt(i);
                    splitByLines.insertElementAt(" ", i);
                }
            }
        }
        // Shows the text even when it is shorter than five pages.
        startShowing = true;
        System.gc();
        repaint();
    }
}
