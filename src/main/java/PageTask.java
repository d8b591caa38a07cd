/*
 * Timer task holding a Page reference, with a run method that does nothing.
 */
import java.util.TimerTask;

class PageTask extends TimerTask {
	private final Page page;

	PageTask(Page p) {
		page = p;
	}

	public void run() {
	}
}
