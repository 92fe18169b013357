/*
 * Plays whole games through Host key taps and checks GameCanvas fields read by reflection, because
 * the game's classes live in the emulator's class loader. The helpers build on each other: f and i
 * read fields, type and play go from the main menu through name entry to state 13, fireUntil pages
 * with fire, and answer focuses and locks an answer once all are dealt. Every test begins with
 * Host.start, so the record stores start empty. nameEntry and scoresSaved then call Host.restart,
 * which keeps the records, so their second half can check what the first half stored.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** Name entry, game start, question, right answer and saved scores, played through the keys. */
public class GameTest
{
	/** A GameCanvas field, static or of the running canvas. */
	private static Object f(String name) throws Exception
	{
		// getDeclaredField finds private fields, but only those declared on GameCanvas itself;
		// setAccessible lets a private one be read.
		Field fl = Host.cls("GameCanvas").getDeclaredField(name);
		fl.setAccessible(true);
		// A static field is read with a null receiver. An instance field needs the current canvas,
		// which is replaced on every restart, so it is looked up again on each call.
		return fl.get(Modifier.isStatic(fl.getModifiers()) ? null : Host.canvas());
	}

	private static int i(String name) throws Exception
	{
		// Unboxing through Number accepts a byte, short, int or long field alike.
		return ((Number) f(name)).intValue();
	}

	private static void type(String keys, String name) throws Exception
	{
		// Each char widens to its own code, so '2' is sent as key code 50, the raw MIDP code of
		// that key.
		for (char c : keys.toCharArray())
		{
			Host.key(c);
		}
		// A typed letter only commits after an idle delay (see the "B_" wait in nameEntry), so the
		// name is polled for up to five seconds instead of read at once.
		Host.waitUntil("name " + name, 5000, () -> name.equals(f("playerName")));
	}

	/** Menu item 1 (play): types the name (or keeps the stored one), then waits for the host. */
	private static void play(String keys, String name) throws Exception
	{
		Host.key(Host.FIRE);
		Host.waitFor("state", 10, 5000);
		// With a stored name the screen opens already filled and typing is skipped, so keys may be
		// null in that case.
		if (!(Boolean) f("hasName"))
		{
			type(keys, name);
		}
		// hasName is read again after typing: fire confirms a name that is already set, left soft
		// confirms one just typed, the same keys nameEntry uses.
		Host.key((Boolean) f("hasName") ? Host.FIRE : Host.LSOFT);
		Host.waitFor("state", 13, 20000);
	}

	/** Turns the host's pages with fire until the game reaches state s. */
	private static void fireUntil(int s) throws Exception
	{
		// Fire is tapped only while the state still differs, so no extra tap lands after the
		// target is reached. A tap waits two painted frames, so each poll turns at most one page.
		Host.waitUntil("state " + s, 60000, () ->
		{
			if (Host.getInt("state") != s)
			{
				Host.key(Host.FIRE);
			}
			return Host.getInt("state") == s;
		});
	}

	private static int correct() throws Exception
	{
		// getMethod only finds public methods, so getCorrectIndex must be public; it is asked
		// about the current question number.
		Method m = Host.cls("GameCanvas").getMethod("getCorrectIndex", int.class);
		return (Integer) m.invoke(Host.canvas(), i("questionNumber"));
	}

	/** In state 20: focuses the right (or a wrong) answer with up/down and locks it with fire. */
	private static void answer(boolean right) throws Exception
	{
		// Focus moves are only checked once phase 1 is reached and the dealing animation is done.
		Host.waitUntil("answers dealt", 10000, () -> Host.getInt("phase") == 1 && (Boolean) f("animDone"));
		// Three answers: the wrong pick is the next index mod 3. With the right answer at 2, the
		// target is 0.
		int target = right ? correct() : (correct() + 1) % 3;
		// The loop has no limit and moves one row per DOWN tap, so a target above the current
		// focus is reached only by wrapping from the last row.
		while (i("focusedButton") != target)
		{
			Host.key(Host.DOWN);
		}
		Host.key(Host.FIRE);
		Host.waitFor("phase", 3, 10000);
		// Two frames pass before the track is read. Track 12 follows a right answer and track 13 a
		// wrong one.
		Host.frames(2);
		assertEquals(right ? 12 : 13, i("loadedTrack"));
	}

	private static String dialog() throws Exception
	{
		// dialogLines stays null until the host's text has been laid out.
		Host.waitUntil("host text", 5000, () -> f("dialogLines") != null);
		// Wrapped lines are joined with spaces, so a contains check also matches text that spans a
		// line break.
		return String.join(" ", (String[]) f("dialogLines"));
	}

	@Test
	public void nameEntry() throws Exception
	{
		Host.start();
		Host.intro(Host.LSOFT, 9);
		Host.key(Host.FIRE);
		Host.waitFor("state", 10, 5000);
		// Right soft leaves name entry for the main menu (state 9), and fire opens it again.
		Host.key(Host.RSOFT);
		Host.waitFor("state", 9, 5000);
		Host.key(Host.FIRE);
		Host.waitFor("state", 10, 5000);
		assertFalse((Boolean) f("hasName"));
		// Repeated taps of one key cycle the pending letter: two taps of 2 give B.
		Host.key('2');
		Host.key('2');
		assertEquals('B', f("pendingChar"));
		// A different key commits B and starts that key's first letter, '_' for key 1, as the
		// pending one.
		Host.key('1');
		assertEquals("B", f("playerName"));
		assertEquals('_', f("pendingChar"));
		// With no further key the pending '_' commits by itself after an idle delay.
		Host.waitUntil("idle commit", 3000, () -> "B_".equals(f("playerName")));
		// '#' removes the last letter, leaving B.
		Host.key('#');
		assertEquals("B", f("playerName"));
		// Left soft here leaves the game in state 10 and keeps B, so 3366 then adds E (33) and N
		// (66).
		Host.key(Host.LSOFT);
		Host.frames(3);
		assertEquals(10, Host.getInt("state"));
		type("3366", "BEN");
		Host.key(Host.LSOFT);
		Host.waitFor("state", 13, 20000);

		Host.restart();
		Host.intro(Host.LSOFT, 9);
		Host.key(Host.FIRE);
		Host.waitFor("state", 10, 5000);
		assertTrue((Boolean) f("hasName"));
		assertEquals("BEN", f("playerName"));
		// Down then fire on this screen clears the stored name, and right soft brings it back.
		Host.key(Host.DOWN);
		Host.key(Host.FIRE);
		assertFalse((Boolean) f("hasName"));
		assertEquals("", f("playerName"));
		Host.key(Host.RSOFT);
		assertTrue((Boolean) f("hasName"));
		Host.key(Host.FIRE);
		Host.waitFor("state", 13, 20000);
		assertTrue(dialog(), dialog().contains("BEN"));
	}

	@Test
	public void gameStart() throws Exception
	{
		Host.start();
		Host.intro(Host.LSOFT, 9);
		// "223366" types BEN: 22 is B, 33 E, 66 N.
		play("223366", "BEN");
		assertEquals(31, Host.getInt("hostTextId"));
		fireUntil(40);
		// After the pages up to state 40, the game goes through currentGroup 2 before it returns
		// to state 13 with text 35.
		Host.waitUntil("third group", 10000, () -> i("currentGroup") == 2);
		Host.waitFor("state", 13, 10000);
		assertEquals(35, Host.getInt("hostTextId"));
		fireUntil(18);
		assertEquals(100, i("valuePerMob"));
		fireUntil(13);
		Host.waitUntil("value text", 5000, () -> dialog().contains("100"));
	}

	@Test
	public void question() throws Exception
	{
		Host.start();
		Host.intro(Host.LSOFT, 9);
		play("223366", "BEN");
		fireUntil(20);
		// The second answer is revealed while phase is still 0, so answers are dealt one at a time
		// before phase 1.
		Host.waitUntil("second answer dealt", 5000, () -> i("answersRevealed") == 2);
		assertEquals(0, Host.getInt("phase"));
		Host.waitUntil("answers dealt", 10000, () -> Host.getInt("phase") == 1 && (Boolean) f("animDone"));
		assertEquals(0, i("focusedButton"));
		Host.key(Host.DOWN);
		assertEquals(1, i("focusedButton"));
		Host.key(Host.UP);
		assertEquals(0, i("focusedButton"));
		// timeLeft falling below 25 shows that the clock is running before the wrong answer is
		// locked.
		Host.waitUntil("countdown", 3000, () -> i("timeLeft") < 25);
		answer(false);
		fireUntil(13);
		assertEquals(12, Host.getInt("hostStep"));

		// Back at the main menu the name is already stored, so play takes null keys.
		fireUntil(9);
		play(null, "BEN");
		fireUntil(20);
		Host.waitUntil("answers dealt", 10000, () -> Host.getInt("phase") == 1 && (Boolean) f("animDone"));
		// Moving answerStartTime 25 s into the past uses up the clock. The game reaches phase 3 on
		// its own with timeLeft 0 and ends at the same hostStep 12 as a wrong answer, here with
		// text 96.
		Host.set("answerStartTime", System.currentTimeMillis() - 25000);
		Host.waitFor("phase", 3, 5000);
		assertEquals(0, i("timeLeft"));
		fireUntil(13);
		assertEquals(12, Host.getInt("hostStep"));
		assertEquals(96, Host.getInt("hostTextId"));
	}

	@Test
	public void rightAnswer() throws Exception
	{
		Host.start();
		Host.intro(Host.LSOFT, 9);
		play("223366", "BEN");
		fireUntil(20);
		answer(true);
		fireUntil(22);
		Host.waitFor("phase", 2, 10000);
		// chosenCount is the number put out this round. With 100 at the start, mobsLeft becomes
		// 100 minus that, while mobsBeforeRoll keeps 100 for the count-up.
		int out = i("chosenCount");
		assertEquals(100 - out, i("mobsLeft"));
		assertEquals(100, i("mobsBeforeRoll"));
		Set<Integer> counts = new HashSet<>();
		// currentMob is sampled every 20 ms while it counts up, so values can be missed. Only out
		// - 1 distinct values are required.
		Host.waitUntil("count-up", 10000, () ->
		{
			counts.add(i("currentMob"));
			return Host.getInt("phase") == 4;
		});
		assertTrue(counts.toString(), counts.size() >= out - 1);
		Host.frames(2);
		assertEquals(out, i("roundEliminated"));
		Host.key(Host.FIRE);
		Host.waitFor("phase", 5, 5000);
		// At 100 per mob the first round scores out * 100, for example 3100 for 31 out.
		assertEquals(out * 100, i("score"));
		fireUntil(23);
		// At state 23, left then right before fire continues play (hostStep 10). scoresSaved
		// presses left alone, and that leads to state 45.
		Host.key(Host.LEFT);
		Host.key(Host.RIGHT);
		fireUntil(13);
		assertEquals(10, Host.getInt("hostStep"));
		fireUntil(18);
		// The second round is worth 150 per mob, and its count-up starts from the mobs left after
		// round one.
		assertEquals(150, i("valuePerMob"));
		fireUntil(20);
		answer(true);
		fireUntil(22);
		Host.waitFor("phase", 4, 20000);
		Host.frames(2);
		assertEquals(100 - out, i("mobsBeforeRoll"));
		assertEquals(i("chosenCount"), i("roundEliminated"));
		Host.key(Host.FIRE);
		Host.waitFor("phase", 5, 5000);
		assertEquals(out * 100 + i("chosenCount") * 150, i("score"));
	}

	/** Name and value of the score records (ids above 4) of the given type. */
	private static String scores(int type) throws Exception
	{
		// Passing false opens the existing store without creating one.
		RecordStore rs = RecordStore.openRecordStore("1Contre100_GL", false);
		StringBuilder out = new StringBuilder();
		// Ids run from 5 up to the last id handed out.
		for (int id = 5; id <= rs.getNextRecordID() - 1; id++)
		{
			byte[] b = rs.getRecord(id);
			// Byte 1 is the record type. The value is 3 bytes little-endian at 2 + 8 * (type - 1),
			// so type 3 reads bytes 18 to 20. Byte 26 holds the name length and the name starts at
			// byte 28.
			if (b[1] == type)
			{
				int at = 2 + 8 * (type - 1);
				out.append(new String(b, 28, b[26], "ISO-8859-1")).append(' ')
					.append((b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16);
			}
		}
		rs.closeRecordStore();
		return out.toString();
	}

	/** Flags set in record id (bytes 2..37). */
	private static int flags(int id, byte[] set) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("1Contre100_GL", false);
		if (set != null)
		{
			// When set is given it replaces the whole record before the bits of bytes 2 to 37 (36
			// bytes) are counted.
			rs.setRecord(id, set, 0, set.length);
		}
		int n = 0;
		for (byte b : Arrays.copyOfRange(rs.getRecord(id), 2, 38))
		{
			n += Integer.bitCount(b & 255);
		}
		rs.closeRecordStore();
		return n;
	}

	@Test
	public void scoresSaved() throws Exception
	{
		Host.start();
		Host.intro(Host.LSOFT, 9);
		play("223366", "BEN");
		// Copies the easy questions of this first game, for the check after the restart.
		Set<Object> asked = new HashSet<>(Arrays.asList((Object[]) f("easyQuestions")));
		fireUntil(20);
		answer(true);
		fireUntil(23);
		int won = i("score");
		int out = 100 - i("mobsLeft");
		// Left alone at state 23 ends the game and goes to the scores, state 45.
		Host.key(Host.LEFT);
		fireUntil(45);
		assertEquals("BEN " + won, scores(1));
		// The three tables hold the money won, 1 in the second, and the number put out.
		assertEquals("BEN 1", scores(2));
		assertEquals("BEN " + out, scores(3));

		Host.restart();
		// Bytes 2 to 34 are set to 0xFF: 33 bytes, 264 bits. This marks every tracked question as
		// asked before the next game.
		byte[] allAsked = new byte[38];
		Arrays.fill(allAsked, 2, 35, (byte) -1);
		assertTrue(flags(2, allAsked) >= 262);
		Host.intro(Host.LSOFT, 9);
		// Three taps of up from the first menu item reach the scores item, which opens state 45
		// with the saved name and money on top.
		for (int k = 0; k < 3; k++)
		{
			Host.key(Host.UP);
		}
		Host.key(Host.FIRE);
		Host.waitFor("state", 45, 5000);
		assertEquals("BEN", ((String[]) f("topMoneyNames"))[0]);
		assertEquals(won, ((int[]) f("topMoneyScores"))[0]);
		Host.key(Host.RSOFT);
		Host.waitFor("state", 9, 5000);
		// Three taps of down bring the selection back to the first item for play.
		for (int k = 0; k < 3; k++)
		{
			Host.key(Host.DOWN);
		}
		play(null, "BEN");
		// The new game asks none of the first game's easy questions. Afterwards record 1 has 8
		// bits set, and record 2, filled above, is down to 4.
		for (Object q : (Object[]) f("easyQuestions"))
		{
			assertFalse(q + " asked again", asked.contains(q));
		}
		assertEquals(8, flags(1, null));
		assertEquals(4, flags(2, null));
	}
}
