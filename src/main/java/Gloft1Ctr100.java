import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameCanvas on the first startApp and shows it.
 */
public class Gloft1Ctr100 extends MIDlet
{
	public static Gloft1Ctr100 instance;
	public static GameCanvas canvas;
	private static boolean destroyed;

	protected void startApp()
	{
		if (canvas == null)
		{
			instance = this;
			canvas = new GameCanvas();
		}
		// MicroEmulator answers setCurrent of the current screen with showNotify then hideNotify,
		// so a resume that finds the canvas shown leaves it alone.
		Display display = Display.getDisplay(this);
		if (display.getCurrent() != canvas)
		{
			display.setCurrent(canvas);
		}
	}

	protected void pauseApp()
	{
	}

	// Called by the AMS and again by GameCanvas.run() when its loop ends: runs once.
	public void destroyApp(boolean unconditional)
	{
		if (destroyed)
		{
			return;
		}
		destroyed = true;
		GameCanvas.exitRequested = true;
		GameCanvas.stopSound();
		notifyDestroyed();
	}
}
