/*
 * Drives the MIDlet from its start through the intro and each main-menu entry with Host taps. It
 * reads GameCanvas and GameController statics through Host and checks what is on screen with band.
 * menu brings a fresh or restarted MIDlet to state 9, and open moves the selection to an item's
 * text id and confirms it. Record checks open the game's store directly, so they see what the game
 * itself saved or deleted.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** Start and the main-menu items, more games (item 5) included. */
public class MenuTest
{
	/** Fresh MIDlet (empty RMS, or the kept RMS after a restart) to the main menu. */
	private static void menu(boolean fresh, int soundKey) throws Exception
	{
		// A fresh start empties the record stores, while a restart keeps them.
		if (fresh)
		{
			Host.start();
		}
		else
		{
			Host.restart();
		}
		Host.intro(soundKey, 8);
		// Key '5' rather than fire leaves the title here.
		Host.key('5');
		Host.waitFor("state", 9, 3000);
		Host.frames(2);
	}

	/** An instance field of the game's canvas. */
	private static int field(String name) throws Exception
	{
		Object game = Host.get("Gloft1Ctr100.canvas");
		// getDeclaredField is called on the canvas's own runtime class, and getInt needs the field
		// to be an int.
		Field f = game.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(game);
	}

	private static int[] items() throws Exception
	{
		// menuItems holds the text ids of the items shown; selectedItem indexes into it.
		return (int[]) Host.get("menuItems");
	}

	/** Selects the menu item with that text id and confirms it. */
	private static void open(int item) throws Exception
	{
		// The loop has no limit: the item must be in the menu, and DOWN wraps back to the top.
		while (items()[Host.getInt("selectedItem")] != item)
		{
			Host.key(Host.DOWN);
		}
		Host.key(Host.FIRE);
	}

	/** Where the bright pixels (text) of a band of the last painted frame are: 0 if none. */
	private static long band(int y, int h) throws Exception
	{
		// The frame goes through a temporary PNG and is read back with ImageIO.
		File f = File.createTempFile("menu", ".png");
		Host.screenshot(f.getPath());
		BufferedImage img = ImageIO.read(f);
		f.delete();
		long n = 0;
		for (int j = y; j < y + h; j++)
		{
			for (int i = 0; i < 176; i++)
			{
				// The 0x808080 mask tests the top bit of each channel. Each bright pixel adds 1
				// plus its index, so the sum changes when text moves as well as when it appears. A
				// lone bright pixel at (0,150) adds 26401.
				n += (img.getRGB(i, j) & 0x808080) != 0 ? 1 + i + 176 * j : 0;
			}
		}
		return n;
	}

	private static boolean recordExists(int id) throws Exception
	{
		// Passing true creates the store if it is absent. A missing id throws
		// InvalidRecordIDException, which is answered as false, and finally closes the store even
		// after a return.
		RecordStore rs = RecordStore.openRecordStore("1Contre100_GL", true);
		try
		{
			return rs.getRecord(id) != null;
		}
		catch (InvalidRecordIDException e)
		{
			return false;
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	@Test
	public void startShowsIntroSoundQuestionTitleThenMenu() throws Exception
	{
		Host.start();
		// State 0 is read right after start, before the game moves to state 1, where loadProgress
		// grows.
		assertEquals("splash first", 0, Host.getInt("state"));
		Host.waitFor("state", 1, 10000);
		Host.waitUntil("progress bar grows", 5000, () -> Host.getInt("loadProgress") >= 20);
		Host.intro(Host.LSOFT, 8);
		assertTrue("OUI turns sound on", (Boolean) Host.get("soundEnabled"));
		Host.waitFor("phase", 1, 3000);
		Host.frames(2);
		int changes = 0;
		// Samples the bottom band over 20 frames and counts on/off changes. Two or more show the
		// caption blinking.
		boolean shown = band(150, 60) > 0;
		for (int i = 0; i < 20; i++)
		{
			Host.frames(1);
			// The old value of shown is read before the assignment, so this counts one change
			// whenever the band switches between drawn and empty.
			changes += shown != (shown = band(150, 60) > 0) ? 1 : 0;
		}
		assertTrue("caption blinks", changes >= 2);
		Host.key(Host.FIRE);
		Host.waitFor("state", 9, 3000);
	}

	@Test
	public void menuMovesWithWrapAndShowsSoundState() throws Exception
	{
		menu(true, Host.LSOFT);
		int n = items().length;
		// From the first item, up wraps to the last and down wraps back to 0.
		Host.key(Host.UP);
		assertEquals("up wraps to the last", n - 1, Host.getInt("selectedItem"));
		Host.key(Host.DOWN);
		assertEquals("down wraps to the first", 0, Host.getInt("selectedItem"));
		// Key '8' moves down one. Two taps of '2' move up twice, from 1 past 0 to n - 1.
		Host.key('8');
		assertEquals(1, Host.getInt("selectedItem"));
		Host.key('2');
		Host.key('2');
		assertEquals(n - 1, Host.getInt("selectedItem"));
		open(4);
		Host.frames(2);
		// The band at y 112 holds item 4's label. Its sum changes when sound is toggled and comes
		// back after a second toggle.
		long off = band(112, 14);
		open(4);
		Host.frames(2);
		assertNotEquals("item 4 label follows the sound state", off, band(112, 14));
		open(4);
		Host.frames(2);
		assertEquals(off, band(112, 14));
	}

	@Test
	public void soundItemTogglesAndNoTrackPlaysWhileOff() throws Exception
	{
		menu(true, Host.RSOFT);
		assertFalse("NON turns sound off", (Boolean) Host.get("soundEnabled"));
		Host.frames(5);
		// soundIndex -1 means no track is playing. Turning sound on plays track 9, and fire on the
		// same item turns it off again.
		assertEquals("no title music with sound off", -1, Host.getInt("soundIndex"));
		open(4);
		assertTrue((Boolean) Host.get("soundEnabled"));
		assertEquals("blip on turning sound on", 9, Host.getInt("soundIndex"));
		Host.key(Host.FIRE);
		assertFalse((Boolean) Host.get("soundEnabled"));
		assertEquals("sound stopped", -1, Host.getInt("soundIndex"));
	}

	@Test
	public void controlsThenHelpPagesThenBack() throws Exception
	{
		menu(true, Host.RSOFT);
		open(3);
		Host.waitFor("state", 42, 2000);
		Host.key(Host.LSOFT);
		Host.waitFor("state", 43, 2000);
		Host.frames(2);
		int pages = field("helpPageCount");
		assertTrue("several help pages", pages > 1);
		// Help pages count from 1. '6' and RIGHT go forward, '4' and LEFT go back, and both ends
		// wrap.
		Host.key('6');
		assertEquals(2, field("helpPage"));
		Host.key(Host.LEFT);
		assertEquals(1, field("helpPage"));
		Host.key('4');
		assertEquals("wraps to the last page", pages, field("helpPage"));
		Host.key(Host.RIGHT);
		assertEquals(1, field("helpPage"));
		Host.key(Host.RSOFT);
		Host.waitFor("state", 9, 2000);
	}

	@Test
	public void aboutShowsVersionAndPages() throws Exception
	{
		menu(true, Host.RSOFT);
		open(7);
		Host.waitFor("state", 44, 2000);
		Host.frames(2);
		String text = String.join(" ", (String[]) Host.get("creditLines"));
		// The credits must show the version and have no "##" left in the text.
		assertTrue(text, text.contains("1.0.0") && !text.contains("##"));
		Host.key(Host.LSOFT);
		// Left soft moves topLine to the next page, and one more press wraps to 0.
		assertTrue("next page", Host.getInt("topLine") > 0);
		Host.key(Host.LSOFT);
		assertEquals("wraps to the first page", 0, Host.getInt("topLine"));
		Host.key(Host.RSOFT);
		Host.waitFor("state", 9, 2000);
	}

	@Test
	public void quitAsksNonStaysOuiEnds() throws Exception
	{
		menu(true, Host.RSOFT);
		open(8);
		Host.waitFor("state", 41, 2000);
		Host.key(Host.RSOFT);
		Host.waitFor("state", 9, 2000);
		open(8);
		Host.waitFor("state", 41, 2000);
		// The host starts the suite again once it is destroyed: watch this run's MIDlet class.
		Field destroyed = Host.cls("Gloft1Ctr100").getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		// press rather than key: the MIDlet ends, so no release or frame wait follows.
		Host.press(Host.LSOFT);
		Host.waitUntil("destroyApp", 3000, () -> destroyed.getBoolean(null));
		// Quitting from the menu writes no record 1.
		assertFalse("nothing loaded, nothing saved", recordExists(1));
	}

	@Test
	public void highScoresTablesAndReset() throws Exception
	{
		menu(true, Host.RSOFT);
		assertFalse("no item 6 without a score", contains(items(), 6));
		Object game = Host.get("Gloft1Ctr100.canvas");
		// Sets a score, then writes level flags and four slots straight through GameCanvas, so the
		// restart finds scores and adds item 6.
		Host.set("score", 1500);
		Host.cls("GameCanvas").getMethod("saveLevelFlags").invoke(null);
		for (int t = 4; t > 0; t--)
		{
			game.getClass().getMethod("saveToSlot", int.class, int.class).invoke(game, t == 4 ? 4 : -1, t);
		}
		menu(false, Host.RSOFT);
		open(6);
		Host.waitFor("state", 45, 2000);
		// Right from table 0 opens table 1. Left twice from table 1 passes table 0 and wraps to
		// table 2.
		Host.key(Host.RIGHT);
		assertEquals("questions table", 1, Host.getInt("phase"));
		Host.key(Host.LEFT);
		Host.key(Host.LEFT);
		assertEquals("opponents table", 2, Host.getInt("phase"));
		Host.key(Host.RSOFT);
		Host.waitFor("state", 9, 2000);
		open(6);
		Host.waitFor("state", 45, 2000);
		// Left soft on the table asks about reset (phase 3), and right soft answers no.
		Host.key(Host.LSOFT);
		assertEquals("reset question", 3, Host.getInt("phase"));
		Host.key(Host.RSOFT);
		assertEquals("NON: back to the table", 0, Host.getInt("phase"));
		assertTrue("NON keeps the scores", recordExists(5));
		assertNotEquals("NEW blinks beside item 5", -1, Host.getInt("newMarkerX"));
		// The more-games module may turn item 5 off before the menu is built again.
		Host.set("GameController.bonusGameEnabled", false);
		// The first left soft asks about reset, and the second confirms it and returns to the
		// menu.
		Host.key(Host.LSOFT);
		Host.key(Host.LSOFT);
		Host.waitFor("state", 9, 2000);
		assertFalse("OUI deletes them", recordExists(5));
		assertFalse("item 6 gone", contains(items(), 6));
		Host.frames(2);
		assertFalse(contains(items(), 5));
		assertEquals("no NEW left from the menu with item 5", -1, Host.getInt("newMarkerX"));
	}

	private static boolean contains(int[] a, int v)
	{
		for (int x : a)
		{
			if (x == v)
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void moreGamesLosesNewMarkerForGood() throws Exception
	{
		menu(true, Host.RSOFT);
		// On a fresh store the menu has not been visited, and NEW blinks beside item 5.
		assertFalse((Boolean) Host.get("bonusVisited"));
		assertNotEquals("NEW blinks on a fresh store", -1, Host.getInt("newMarkerX"));
		open(5);
		Host.waitFor("state", 50, 2000);
		Host.frames(1);
		assertEquals("loading text", "CHARGEMENT...", Host.get("GameController.text"));
		// The more-games page is ready when loading drops to 0, and fire leaves it.
		Host.waitUntil("page", 2000, () -> Host.getInt("GameController.loading") == 0);
		Host.key(Host.FIRE);
		Host.waitFor("state", 9, 2000);
		Host.key(Host.UP);
		assertEquals("no NEW after the visit", -1, Host.getInt("newMarkerX"));
		// bonusVisited survives the restart, so NEW stays gone.
		menu(false, Host.RSOFT);
		assertTrue((Boolean) Host.get("bonusVisited"));
		assertEquals("no NEW after a restart", -1, Host.getInt("newMarkerX"));
	}
}
