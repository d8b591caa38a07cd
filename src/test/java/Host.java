/*
 * Runs the MIDlet in MicroEmulator's headless launcher for the tests. start boots it from the
 * built classes with the manifest as its JAD, and later calls reuse the running instance and the
 * Manager kept in a static field. The other helpers poll the Display until a screen of the wanted
 * class is current, press menu entries, gather form text, force a page's first paint, run code on
 * the event thread, and read a Displayable's commands by reflection. All of them act on the MIDlet
 * that MIDletBridge reports as current, so start must come first.
 */
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless device, as the host starts it, and reads its screens.
 */
class Host {
	static final String MANIFEST = "target/classes/META-INF/MANIFEST.MF";

	/**
	 * The Manager of the running MIDlet, started (again, after an exit) when it is not running; it
	 * waits for the splash to give way to the first menu.
	 */
	static Manager start() throws Exception {
		if (!(MIDletBridge.getCurrentMIDlet() instanceof MainMIDLet)) {
			Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", MANIFEST, "MainMIDLet"});
			// The Manager is taken from the first menu once the splash has given way.
			mgr = ((FirstMenu) waitFor(FirstMenu.class)).mgr;
		} else if (!(current() instanceof FirstMenu)) {
			mgr.showFirstMenu();
		}
		waitFor(FirstMenu.class);
		return mgr;
	}

	/**
	 * This is set only when start boots the MIDlet, and kept for later calls while that MIDlet
	 * keeps running.
	 */
	static Manager mgr;

	static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current() {
		return Display.getDisplay(midlet()).getCurrent();
	}

	static Displayable waitFor(Class type) throws InterruptedException {
		// This polls every 50 ms up to 100 times, about five seconds, then fails naming the screen
		// that is current.
		for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
			Thread.sleep(50);
		}
		if (!type.isInstance(current())) {
			throw new AssertionError("expected " + type.getName() + " but the screen is " + current());
		}
		return current();
	}

	/**
	 * Chooses an entry of the first menu as the user does, and waits for the screen it opens.
	 */
	static Displayable choose(Manager mgr, int index, Class type) throws InterruptedException {
		FirstMenu menu = (FirstMenu) waitFor(FirstMenu.class);
		// Selecting and then sending the select command mimics the device's select key.
		menu.setSelectedIndex(index, true);
		menu.commandAction(menu.cmdSelect, menu);
		return waitFor(type);
	}

	/**
	 * The text of a form's string items, one after the other.
	 */
	static String text(Form form) {
		String s = "";
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) {
				s += ((StringItem) form.get(i)).getText();
			}
		}
		return s;
	}

	/**
	 * Waits until the device has painted a page, which starts its parsing thread, and until every
	 * line is ready.
	 */
	static void parse(Page page) throws Exception {
		// firstTime stays true until a paint; after two seconds without one, the page is painted
		// off-screen so its thread starts.
		for (int i = 0; i < 40 && page.firstTime; i++) {
			Thread.sleep(50);
		}
		if (page.firstTime) {
			paint(page);
		}
		// This waits up to ten seconds for the worker thread and returns even if it is still
		// running.
		page.t.join(10000);
	}

	static Image paint(Page page) {
		// The 176 × 400 size is the one PageTest's ink and rgb read back.
		Image img = Image.createImage(176, 400);
		page.paint(img.getGraphics());
		return img;
	}

	/**
	 * Runs the action on the device's event thread, between its paints, as the device delivers
	 * keys and pointer events, and waits for it.
	 */
	static void serially(final Runnable action) throws InterruptedException {
		final Object done = new Object();
		// The lock is taken before queuing, so notify cannot come before wait begins; the wait
		// gives up after five seconds.
		synchronized (done) {
			Display.getDisplay(midlet()).callSerially(new Runnable() {
				public void run() {
					action.run();
					synchronized (done) {
						done.notify();
					}
				}
			});
			done.wait(5000);
		}
	}

	static Vector commands(Displayable d) throws Exception {
		// getCommands is not public, so it is reached by reflection with setAccessible.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}
}
