import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/**
 * The game's loaders read the packs, the string table and the three question files, and
 * pick questions without repeats until a level's flags reset.
 */
public class ResourcesTest
{
	@Test(timeout = 120000)
	public void gameLoadsPacksStringsAndQuestionsWithoutRepeats() throws Throwable
	{
		Host.start();
		Host.intro(Host.RSOFT, 9);
		Host.key(Host.FIRE);
		Host.waitFor("state", 10, 10000);
		for (char c : "2345".toCharArray())
		{
			Host.key(c);
		}
		Host.key(Host.LSOFT);
		Host.waitFor("state", 13, 20000);

		// String table: 179 Latin-1 texts, read through lookupText as the screens do.
		String[] labels = (String[]) Host.get("labels");
		assertEquals(179, labels.length);
		assertEquals("À PROPOS", labels[7]);
		assertEquals("Chargement...", call("lookupText", null, 105));
		assertEquals("", labels[178]);

		// Packs: every entry loaded in states 1, 7 and 12 went to its font or sprite, at the offsets
		// of its table.
		for (String font : "textFont numberFont smallFont bodyFont largeFont".split(" "))
		{
			assertEquals(font, 5, ((int[]) data(font, "colors")).length);
		}
		for (String sprite : ("loaderSprite menuSprite boxSprite boxTailSprite hostSprite mobSprite"
			+ " hudBoxSprite questionSprite captionSprite valueSprite answerColumnSprite lifelineSprite").split(" "))
		{
			assertTrue(sprite, ((int[][]) data(sprite, "frames")).length > 0);
		}
		assertEquals(176, call("frameWidth", Host.get("mobSprite"), 0));
		assertEquals(5, call("getFrameCount", Host.get("hudBoxSprite"), 4));
		assertEquals(12, call("getFrameCount", Host.get("valueSprite"), 11));
		assertEquals(3, call("getFrameCount", Host.get("answerColumnSprite"), 0));
		assertEquals(2, call("getFrameCount", Host.get("lifelineSprite"), 0));

		// Questions 1-4, 5-8 and 9-21 come from the easy, medium and hard files, each with its
		// three answers, and the answer the game scores as right is the sum.
		Object canvas = Host.canvas();
		for (int q = 1; q <= 21; q++)
		{
			String[] questions = (String[]) Host.get(q < 5 ? "easyQuestions" : q < 9 ? "mediumQuestions" : "hardQuestions");
			String[] answers = (String[]) Host.get(q < 5 ? "easyAnswers" : q < 9 ? "mediumAnswers" : "hardAnswers");
			int k = q < 5 ? q - 1 : q < 9 ? q - 5 : q - 9;
			String question = questions[k];
			assertEquals(question, q < 5, question.matches("COMBIEN FONT \\d+ \\+ \\d+\\?"));
			assertEquals(question, q > 8, question.matches(".* × \\d+ [-+] \\d+\\?"));
			int right = (Integer) call("getStoredCorrectIndex", canvas, q);
			assertEquals(question, value(question), Integer.parseInt(answers[k * 4 + right]));
		}

		// 4 easy questions are used; 45 more picks of 4 take 180 of the other 181 without a
		// repeat. The next pick finds fewer than 4 unused: the flags reset and hold its 4 only.
		Set<String> used = new HashSet<>();
		for (int i = 0; i < 4; i++)
		{
			used.add(((String[]) Host.get("easyQuestions"))[i]);
		}
		for (int pick = 0; pick < 45; pick++)
		{
			for (String s : (String[]) call("loadRandomStrings", null, "/Questions_Easy0.str", 4, 185, 1))
			{
				assertTrue("repeated " + s, used.add(s));
			}
		}
		assertEquals(184, flags());
		call("loadRandomStrings", null, "/Questions_Easy0.str", 4, 185, 1);
		assertEquals(4, flags());
	}

	private static Object data(String field, String name) throws Throwable
	{
		Field f = Host.cls("SpriteFont").getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Host.get(field));
	}

	private static int flags() throws Throwable
	{
		int n = 0;
		for (boolean b : (boolean[]) Host.get("easyUsed"))
		{
			n += b ? 1 : 0;
		}
		return n;
	}

	private static Object call(String name, Object target, Object... args) throws Throwable
	{
		Class<?> c = target == null ? Host.cls("GameCanvas") : target.getClass();
		for (Method m : c.getDeclaredMethods())
		{
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				// A method handle: generated reflection accessors cannot see the MIDlet's loader.
				m.setAccessible(true);
				MethodHandle h = MethodHandles.lookup().unreflect(m);
				return target == null ? h.invokeWithArguments(args) : h.bindTo(target).invokeWithArguments(args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** "COMBIEN FONT a + b?", "a × b?" or "a × b ± c?". */
	private static int value(String question)
	{
		String[] t = question.substring(13, question.length() - 1).split(" ");
		int v = Integer.parseInt(t[0]);
		for (int i = 1; i < t.length; i += 2)
		{
			int n = Integer.parseInt(t[i + 1]);
			v = t[i].equals("+") ? v + n : t[i].equals("-") ? v - n : v * n;
		}
		return v;
	}
}
