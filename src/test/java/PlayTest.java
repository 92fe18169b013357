/*
 * Plays games through Host taps to cover lifelines, the ways a game ends, the in-game menu (state
 * 47) and hiding the canvas. boot reaches the main menu with sound on. play types ADGJ or keeps a
 * stored name, then hands over to page, which fires through the paging states until a target
 * state. ready, pick, answer and reveal step through a single question. wait and lifeline move
 * answerStartTime back to stand for seconds the player spent, so no test sleeps that long.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.stream.IntStream;
import org.junit.Test;

/** Lifelines, the ends of a game, the in-game menu and hide/show, played with keys. */
public class PlayTest
{
	private static int state() throws Exception
	{
		return Host.getInt("state");
	}

	private static int call(String name, Object... args) throws Exception
	{
		// The first declared method with that name is used, private ones included; overloads are
		// not told apart, and the result must be an Integer.
		for (Method m : Host.cls("GameCanvas").getDeclaredMethods())
		{
			if (m.getName().equals(name))
			{
				m.setAccessible(true);
				return (Integer) m.invoke(Host.canvas(), args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static int track() throws Exception
	{
		return call("getPlayingTrack");
	}

	private static int correct() throws Exception
	{
		return call("getCorrectIndex", Host.getInt("questionNumber"));
	}

	/** The MIDlet (fresh, or restarted on its records) to the main menu with sound on. */
	private static void boot(boolean fresh) throws Exception
	{
		if (fresh)
		{
			Host.start();
		}
		else
		{
			Host.restart();
		}
		Host.intro(Host.LSOFT, 9);
	}

	/** Play from the main menu, the name ADGJ typed, then pages to the state. */
	private static void play(int until) throws Exception
	{
		Host.key(Host.FIRE);
		Host.waitFor("state", 10, 5000);
		Host.frames(2);
		// A name kept from the records is confirmed with fire. Otherwise one tap each of 2, 3, 4
		// and 5 types ADGJ, and left soft confirms it.
		if (((String) Host.get("playerName")).length() > 0)
		{
			Host.key(Host.FIRE);
		}
		else
		{
			for (char c : "2345".toCharArray())
			{
				Host.key(c);
			}
			Host.key(Host.LSOFT);
		}
		page(until);
	}

	/** Fire on host lines, boards and the continue choice until the state. */
	private static void page(int until) throws Exception
	{
		Host.waitUntil("state " + until + " from " + state(), 60000, () ->
		{
			int s = state();
			// Fire is sent only in the listed states, so a stray tap never locks an answer in
			// state 20.
			if (s != until && (s == 13 || s == 18 || s == 22 || s == 23 || s == 26 || s == 40))
			{
				Host.key(Host.FIRE);
			}
			return s == until;
		});
	}

	/** Waits until the answers are dealt and the clock runs. */
	private static void ready() throws Exception
	{
		Host.waitFor("phase", 1, 10000);
		Host.waitUntil("clock", 10000, () -> (Boolean) Host.get("animDone"));
	}

	/** In question phase 1: focus the answer and press fire. */
	private static void pick(int answer) throws Exception
	{
		ready();
		// Each poll moves focus down one row and relies on wrapping for lower indices.
		Host.waitUntil("focus", 10000, () ->
		{
			if (Host.getInt("focusedButton") != answer)
			{
				Host.key(Host.DOWN);
			}
			return Host.getInt("focusedButton") == answer;
		});
		Host.key(Host.FIRE);
	}

	/** Answers the question, then fire until the host speaks. */
	private static void answer(boolean right) throws Exception
	{
		pick(right ? correct() : (correct() + 1) % 3);
		reveal();
	}

	private static void reveal() throws Exception
	{
		Host.waitFor("phase", 3, 10000);
		// Fire is tapped until the game leaves state 20 for the host's lines.
		Host.waitUntil("host", 10000, () ->
		{
			Host.key(Host.FIRE);
			return state() != 20;
		});
	}

	/** The player waits s seconds on the clock of the question. */
	private static void wait(int s) throws Exception
	{
		// Pushing the start back s seconds charges them at once. wait(5) moves it back 5000 ms.
		Host.set("answerStartTime", (Long) Host.get("answerStartTime") - s * 1000L);
	}

	/** Opens the lifeline menu and takes its row. */
	private static void lifeline(int row) throws Exception
	{
		ready();
		Host.key('*');
		Host.waitFor("state", 30, 5000);
		// Five seconds are charged while the lifeline menu is open. lifelines then checks that
		// timeLeft fell by at most 4, so time in that menu is not counted.
		wait(5);
		Host.frames(3);
		for (int i = 0; i < row; i++)
		{
			Host.key(Host.DOWN);
		}
		Host.key(Host.FIRE);
		Host.waitUntil("lifeline", 10000, () -> state() != 30);
	}

	/** In the in-game menu: moves to the item and confirms it. */
	private static void item(int index) throws Exception
	{
		Host.waitUntil("item " + index, 10000, () ->
		{
			if (Host.getInt("pauseMenuIndex") != index)
			{
				Host.key(Host.DOWN);
			}
			return Host.getInt("pauseMenuIndex") == index;
		});
		Host.key(Host.FIRE);
	}

	private static void assertPhase(String what, int phase) throws Exception
	{
		// Every phase checked here belongs to state 47.
		assertEquals(what, 47, state());
		assertEquals(what, phase, Host.getInt("phase"));
	}

	/** Resumes from the in-game menu: same question, track 2 again, paused time not charged. */
	private static void resume(long time) throws Exception
	{
		// Five seconds are charged during the pause. timeLeft must still be within 2 of the value
		// before it.
		wait(5);
		item(0);
		Host.frames(3);
		assertEquals("resumed", 20, state());
		assertEquals(1, Host.getInt("phase"));
		assertEquals("track resumed", 2, track());
		assertTrue("pause not charged", Host.getInt("timeLeft") >= time - 2);
	}

	@Test
	public void lifelines() throws Exception
	{
		boot(true);
		play(20);
		ready();
		long time = Host.getInt("timeLeft");
		// Row 1 runs the poll (state 32), which fire pages through back to state 20.
		lifeline(1);
		assertEquals("poll", 32, state());
		Host.waitUntil("poll done", 10000, () ->
		{
			Host.key(Host.FIRE);
			return state() == 20;
		});
		// The same row then gives double chance, which returns straight to 20. A third '*' on this
		// question opens nothing.
		lifeline(1);
		assertEquals("double chance", 20, state());
		Host.key('*');
		Host.frames(3);
		assertEquals("two on this question", 20, state());
		assertTrue("clock paused in lifelines", Host.getInt("timeLeft") >= time - 4);
		int wrong = (correct() + 1) % 3;
		// A wrong pick under double chance only removes that answer and keeps phase 1, so the
		// right answer can still be locked.
		pick(wrong);
		Host.frames(3);
		assertFalse("wrong answer removed", ((boolean[]) Host.get("answerAvailable"))[wrong]);
		assertEquals(1, Host.getInt("phase"));
		answer(true);
		page(20);
		// Row 0 reveals the answer: phase 3 with focus on the right one. It counts as answered, so
		// questionNumber moves on to 3.
		lifeline(0);
		assertEquals("reveal", 3, Host.getInt("phase"));
		assertEquals(correct(), Host.getInt("focusedButton"));
		reveal();
		assertEquals("revealed answer counts", 3, Host.getInt("questionNumber"));
		page(20);
		ready();
		// With every lifeline used, '*' opens nothing for the rest of the game.
		Host.key('*');
		Host.frames(3);
		assertEquals("each once a game", 20, state());
	}

	@Test
	public void gameEnds() throws Exception
	{
		boot(true);
		play(20);
		ready();
		// 21 seconds are charged, then the test waits for 5 or fewer left. Focus still moves in
		// the last seconds, and the time-out puts focus on the right answer.
		wait(21);
		Host.waitUntil("last seconds", 5000, () -> Host.getInt("timeLeft") <= 5);
		int focus = Host.getInt("focusedButton");
		Host.key(Host.DOWN);
		Host.frames(2);
		assertEquals("one row down", (focus + 1) % 3, Host.getInt("focusedButton"));
		Host.waitFor("phase", 3, 8000);
		assertEquals("time-out shows the answer", correct(), Host.getInt("focusedButton"));
		reveal();
		// After a time-out the game passes state 26 and returns to the main menu.
		page(26);
		page(9);
		play(20);
		answer(true);
		page(23);
		Host.key(Host.LEFT);
		page(45);
		Host.frames(3);
		Host.key(Host.RSOFT);
		Host.waitFor("state", 9, 5000);
		boot(false);
		assertTrue("scores item after a restart", IntStream.of((int[]) Host.get("menuItems")).anyMatch(i -> i == 6));
		play(20);
		// With a single mob left, a right answer reaches state 46 with the score at 200000.
		Host.set("mobsLeft", 1);
		answer(true);
		page(46);
		assertEquals(200000, Host.getInt("score"));
		page(45);
	}

	@Test
	public void inGameMenu() throws Exception
	{
		boot(true);
		play(20);
		ready();
		Host.frames(3);
		// Track 2 plays during a question. The in-game menu stops it, and resume starts it again.
		assertEquals(2, track());
		long time = Host.getInt("timeLeft");
		Host.key(Host.RSOFT);
		assertPhase("menu", 0);
		assertEquals("music stopped", -1, track());
		// Item 1 shows controls (phase 1), left soft opens help (phase 2), and right soft returns
		// to the list.
		item(1);
		assertPhase("controls", 1);
		Host.key(Host.LSOFT);
		assertPhase("help", 2);
		Host.key(Host.RSOFT);
		assertPhase("list", 0);
		item(2);
		assertFalse("sound off", (Boolean) Host.get("soundEnabled"));
		item(2);
		assertTrue("sound on", (Boolean) Host.get("soundEnabled"));
		resume(time);
		Host.key(Host.RSOFT);
		// Items 4 and 3 each ask first, and right soft answers no. Left soft on item 3 goes to the
		// main menu.
		item(4);
		assertPhase("quit?", 4);
		Host.key(Host.RSOFT);
		assertPhase("NON", 0);
		item(3);
		assertPhase("main menu?", 3);
		Host.key(Host.RSOFT);
		assertPhase("NON", 0);
		item(3);
		Host.key(Host.LSOFT);
		Host.waitFor("state", 9, 10000);
		play(13);
		Host.key(Host.RSOFT);
		item(4);
		// After yes on quit the emulator puts a new MIDlet in place, which is what the wait
		// detects.
		Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
		Host.key(Host.LSOFT);
		Host.waitUntil("exit", 5000, () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void hideShow() throws Exception
	{
		boot(true);
		Host.frames(3);
		// Track 3 is the main-menu music. Hiding stops it, and showing plays it again in state 9.
		assertEquals(3, track());
		Host.hide();
		assertEquals("menu music stopped", -1, track());
		Host.show();
		Host.frames(3);
		assertEquals("menu music again", 3, track());
		assertEquals(9, state());
		play(20);
		ready();
		Host.frames(3);
		long time = Host.getInt("timeLeft");
		// Hidden during a question, the game comes back in the in-game menu with the music off.
		// The five seconds charged while hidden are then checked by resume.
		Host.hide();
		assertEquals("music stopped", -1, track());
		wait(5);
		Host.show();
		Host.frames(3);
		assertPhase("in-game menu", 0);
		assertEquals(-1, track());
		resume(time);
	}
}
