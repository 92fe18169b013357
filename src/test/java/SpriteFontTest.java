import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/**
 * The rules the screens rest on. SpriteFont objects are made in the running MIDlet and
 * drawn into a MIDP image; the animation is played by GameCanvas.drawAnimation.
 */
public class SpriteFontTest
{
	private static final int[] COLORS = {0xFF0000, 0x00FF00, 0x0000FF};

	@Test(timeout = 60000)
	public void wrapAnchorsAndAnimationTiming() throws Throwable
	{
		Host.start();
		Host.intro(0, 6);
		// State 6 waits for a key and plays no animation, so drawAnimation is the test's alone.

		// Word wrap: greedy on spaces, within the width, an over-wide word alone on its line.
		Object font = Host.cls("SpriteFont").getConstructor(String.class).newInstance("ABC");
		String text = "UN DEUX TROIS QUATRE CINQ SIX SEPT HUIT NEUF DIX";
		int width = (Integer) call(font, "stringWidth", "UN DEUX TROIS");
		String[] lines = (String[]) call(font, "wrapText", text, width);
		assertEquals("UN DEUX TROIS", lines[0]);
		assertEquals(text, String.join(" ", lines));
		for (int i = 0; i < lines.length; i++)
		{
			assertTrue(lines[i], (Integer) call(font, "stringWidth", lines[i]) <= width);
			if (i > 0)
			{
				String joined = lines[i - 1] + " " + lines[i].split(" ")[0];
				assertTrue(joined, (Integer) call(font, "stringWidth", joined) > width);
			}
		}
		assertArrayEquals(new String[] {"A", "ANTICONSTITUTIONNELLEMENT", "B"},
			(String[]) call(font, "wrapText", "A ANTICONSTITUTIONNELLEMENT B", 20));
		assertArrayEquals(new String[] {""}, (String[]) call(font, "wrapText", "", 20));

		// Text drawn twice in place looks as drawn once, as a bitmap font would.
		int[][] drawn = new int[3][];
		for (int times = 0; times < 3; times++)
		{
			Image image = Image.createImage(60, 20);
			image.getGraphics().fillRect(0, 0, 60, 20);
			for (int i = 0; i < times; i++)
			{
				call(font, "drawString", image.getGraphics(), "OBO 80", 2, 4);
			}
			drawn[times] = pixels(image);
		}
		assertTrue(!Arrays.equals(drawn[0], drawn[1]));
		assertArrayEquals(drawn[1], drawn[2]);

		// Frames: frame i is a 10x6 module in COLORS[i] at offset (-2,-1); anim 0 plays the three
		// frames for 300, 600 and 100 ms.
		Object sprite = Host.cls("SpriteFont").getConstructor(String.class).newInstance((String) null);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		u16(data, 3);
		for (int c : COLORS)
		{
			u16(data, 10);
			u16(data, 6);
			u16(data, c & 0xFFFF);
			u16(data, 0xFF00 | c >>> 16);
			u16(data, 0);
			u16(data, 0);
		}
		u16(data, 3);
		for (int f = 0; f < 3; f++)
		{
			u16(data, 1);
			u16(data, f);
			u16(data, -2);
			u16(data, -1);
		}
		u16(data, 1);
		u16(data, 3);
		for (int f = 0; f < 3; f++)
		{
			u16(data, f);
			u16(data, new int[] {300, 600, 100}[f]);
			u16(data, 0);
			u16(data, 0);
		}
		call(sprite, "load", data.toByteArray(), 0);

		// Anchor 0 puts the origin at (x,y); otherwise the frame's box is placed by the anchor.
		assertBox(sprite, 0, 0, 48, 39);
		assertBox(sprite, 0, Graphics.VCENTER | Graphics.RIGHT, 40, 37);
		assertBox(sprite, 0, Graphics.VCENTER | Graphics.LEFT, 50, 37);
		assertBox(sprite, 0, Graphics.HCENTER | Graphics.BOTTOM, 45, 34);

		// drawAnimation, not looping: frame 0 for 300 ms, frame 1 for 600 ms, frame 2 for one
		// call (the end test is against the count minus one), then nothing.
		Object canvas = Host.canvas();
		List<long[]> shown = new ArrayList<>();
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < 1500)
		{
			Image image = Image.createImage(100, 80);
			call(canvas, "drawAnimation", image.getGraphics(), sprite, 0, 4321, 50, 40, 0, 0, 0, false);
			int frame = frameAt(image, 50, 40);
			if (shown.isEmpty() || shown.get(shown.size() - 1)[0] != frame)
			{
				shown.add(new long[] {frame, System.currentTimeMillis() - start});
			}
			Thread.sleep(10);
		}
		assertEquals(4, shown.size());
		assertEquals(0, shown.get(0)[0]);
		assertEquals(1, shown.get(1)[0]);
		assertEquals(2, shown.get(2)[0]);
		assertEquals(-1, shown.get(3)[0]);
		assertDuration(300, shown.get(1)[1] - shown.get(0)[1]);
		assertDuration(600, shown.get(2)[1] - shown.get(1)[1]);
		assertTrue(shown.get(3)[1] - shown.get(2)[1] < 100);
	}

	private static void assertDuration(long expected, long actual)
	{
		assertTrue(expected + " ms, was " + actual, actual >= expected && actual < expected + 150);
	}

	/** The frame drawn at its anchor covers 10x6 pixels from (left,top), no more. */
	private static void assertBox(Object sprite, int frame, int anchor, int left, int top) throws Throwable
	{
		Image image = Image.createImage(100, 80);
		call(sprite, "drawFrame", image.getGraphics(), frame, 50, 40, 0, 0, anchor);
		String where = "anchor " + anchor;
		assertEquals(where, frame, frameAt(image, left, top));
		assertEquals(where, frame, frameAt(image, left + 9, top + 5));
		assertEquals(where, -1, frameAt(image, left - 1, top));
		assertEquals(where, -1, frameAt(image, left + 10, top + 5));
		assertEquals(where, -1, frameAt(image, left, top + 6));
		assertEquals(where, -1, frameAt(image, left + 9, top - 1));
	}

	private static int frameAt(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		for (int i = 0; i < COLORS.length; i++)
		{
			if ((rgb[0] & 0xFFFFFF) == COLORS[i])
			{
				return i;
			}
		}
		return -1;
	}

	private static int[] pixels(Image image)
	{
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	private static void u16(ByteArrayOutputStream out, int v)
	{
		out.write(v & 0xFF);
		out.write(v >> 8 & 0xFF);
	}

	private static Object call(Object target, String name, Object... args) throws Throwable
	{
		for (Method m : target.getClass().getDeclaredMethods())
		{
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				// A method handle: generated reflection accessors cannot see the MIDlet's loader.
				m.setAccessible(true);
				return MethodHandles.lookup().unreflect(m).bindTo(target).invokeWithArguments(args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
