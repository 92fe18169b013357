import java.awt.image.RenderedImage;
import java.io.File;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test host: MicroEmulator 2.0.4 without a window (its Headless entry, record stores in memory)
 * runs the MIDlet from target/quiz.jar through its MIDletClassLoader, as the start command does.
 * The game's classes live in that loader, so they are reached by name. Keys go through the host's
 * event queue: GameCanvas.keyPressed/keyReleased run on the event thread between paints.
 */
public class Host
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
	private static Common common;
	private static volatile int painted;

	/** Starts the game with empty record stores. */
	public static void start()
	{
		if (common == null)
		{
			Headless.main(new String[] {new File("target/quiz.jar").getAbsolutePath()});
			common = (Common) MIDletBridge.getMicroEmulator();
			DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener()
			{
				public void repaintInvoked(MutableImage image)
				{
					painted++;
				}
			});
			return;
		}
		common.setRecordStoreManager(new MemoryRecordStoreManager());
		restart();
	}

	/**
	 * From a started or restarted MIDlet to state until (6 the sound question, 8 the title or 9
	 * the main menu): a key skips each intro screen well before its timer, soundKey answers the
	 * sound question and fire leaves the title.
	 */
	public static void intro(int soundKey, int until) throws Exception
	{
		waitFor("state", 2, 30000);
		for (int s = 3; s <= 6 && s <= until; s += s == 4 ? 2 : 1)
		{
			key(FIRE);
			waitFor("state", s, 1500);
		}
		if (until >= 8)
		{
			key(soundKey);
			waitFor("state", 8, 20000);
		}
		if (until == 9)
		{
			key(FIRE);
			waitFor("state", 9, 3000);
		}
	}

	/** Ends the running MIDlet and starts it again in a new class loader; the records stay. */
	public static void restart()
	{
		common.initMIDlet(true);
	}

	public static Class cls(String name) throws ClassNotFoundException
	{
		return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
	}

	/** A static field: "state" (of GameCanvas) or "Class.field". */
	private static Field field(String name)
	{
		int dot = name.indexOf('.');
		try
		{
			Field f = cls(dot < 0 ? "GameCanvas" : name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
			f.setAccessible(true);
			return f;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(name, e);
		}
	}

	public static Object get(String name) throws IllegalAccessException
	{
		return field(name).get(null);
	}

	public static int getInt(String name) throws IllegalAccessException
	{
		return ((Number) get(name)).intValue();
	}

	public static void set(String name, Object value) throws IllegalAccessException
	{
		field(name).set(null, value);
	}

	public static Displayable canvas() throws Exception
	{
		return (Displayable) get("Gloft1Ctr100.canvas");
	}

	private static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the host's event thread has handled everything queued so far. */
	public static void sync() throws Exception
	{
		final Object done = new Object();
		synchronized (done)
		{
			display().getDisplay().callSerially(new Runnable()
			{
				public void run()
				{
					synchronized (done)
					{
						done.notify();
					}
				}
			});
			done.wait(5000);
		}
	}

	/** Raw MIDP key codes: UP..RSOFT above, '0'..'9', '*', '#'. */
	public static void press(int key) throws Exception
	{
		display().keyPressed(key);
		sync();
	}

	public static void release(int key) throws Exception
	{
		display().keyReleased(key);
		sync();
	}

	/** Waits until the host has painted n more frames (at most a second a frame). */
	public static void frames(int n) throws Exception
	{
		final int end = painted + n;
		waitUntil(n + " frames", 1000L * n, () -> painted >= end);
	}

	/** A tap: held for two painted frames, so the game's loop sees it once. */
	public static void key(int key) throws Exception
	{
		press(key);
		frames(2);
		release(key);
	}

	/**
	 * Shows another screen over the canvas (hideNotify), or the canvas again (showNotify). The
	 * host shows the next screen first, then queues the hide of the previous one: two syncs.
	 */
	public static void hide() throws Exception
	{
		display().setCurrent(new Form(""));
		sync();
		sync();
	}

	public static void show() throws Exception
	{
		display().setCurrent(canvas());
		sync();
		sync();
	}

	public interface Check
	{
		boolean ok() throws Exception;
	}

	public static void waitUntil(String what, long ms, Check check) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!check.ok())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the static int field equals value. */
	public static void waitFor(String name, int value, long ms) throws Exception
	{
		try
		{
			waitUntil(name + " == " + value, ms, () -> getInt(name) == value);
		}
		catch (AssertionError e)
		{
			throw new AssertionError(e.getMessage() + ", is " + get(name));
		}
	}

	/** Writes the last frame the host painted (176x220) as a PNG. */
	public static void screenshot(String png) throws Exception
	{
		sync();
		MutableImage image = DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
		ImageIO.write((RenderedImage) ((J2SEMutableImage) image).getImage(), "png", new File(png));
	}
}
