import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.midlet.MIDlet;

public class MainMIDLet  extends MIDlet
{
	protected void pauseApp() 
	{
	}

	protected void startApp() 
	{
	}

	protected void destroyApp(boolean unconditional) 
	{
	}

	public MainMIDLet()throws Exception
	{
		// Built in the constructor, so the splash is shown before startApp runs.
		final Manager manager = new Manager(this);
		//Show splash screen for 2000 milliseconds.
		manager.showSplashScreen();
		//Display first menu after timeout milliseconds.
		Timer t = new Timer();
		// Runs once, 2000 ms later, on the Timer's own thread rather than the UI event thread.
		t.schedule(new TimerTask() 
		{
			public void run() 
			{
				//Switch to first menu.
				manager.showFirstMenu();
			}
		}, 2000);
	}

}
