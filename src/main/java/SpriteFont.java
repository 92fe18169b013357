import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Placeholder sprites and fonts. A sprite (charset null) holds modules, frames and animations and
 * draws its modules as rectangles. A font (charset set) holds a colour table and draws text with
 * the system font. Entry data, all little-endian:
 * sprite: u16 nModules, {u16 w, u16 h, u32 fillARGB, u32 lineARGB} (alpha 0 = not drawn);
 * u16 nFrames, {u16 n, n x {u16 module, s16 dx, s16 dy}};
 * u16 nAnims, {u16 n, n x {u16 frame, u16 durationMs, s16 dx, s16 dy}}.
 * font: u16 nColors, nColors x u32 0x00RRGGBB.
 */
public final class SpriteFont
{
	private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// The text colour index is shared by all fonts: callers set it on one font and draw with another.
	private static int palette = 0;

	public Image[] images = null;

	private final String charset;
	private String text = null;
	private int pos = 0;
	// Four ints per module: w, h, fill, line.
	private int[] modules = new int[0];
	// Three ints per frame module: module, dx, dy.
	private int[][] frames = new int[0][];
	// Four ints per step: frame, duration, dx, dy.
	private int[][] anims = new int[0][];
	private int[] colors = new int[0];

	public SpriteFont(String charset)
	{
		this.charset = charset;
	}

	/**
	 * Parses one pack entry; the index is unused. Null data leaves the object empty.
	 */
	public void load(byte[] data, int index)
	{
		pos = 0;
		if (data == null)
		{
			return;
		}
		if (charset != null)
		{
			colors = new int[read(data, 2)];
			for (int i = 0; i < colors.length; i++)
			{
				colors[i] = read(data, 4);
			}
			return;
		}
		modules = new int[read(data, 2) * 4];
		for (int i = 0; i < modules.length; i++)
		{
			modules[i] = read(data, i % 4 < 2 ? 2 : 4);
		}
		frames = readTable(data, 3);
		anims = readTable(data, 4);
	}

	// Reads n bytes little-endian at pos.
	private int read(byte[] data, int n)
	{
		int v = 0;
		for (int i = 0; i < n; i++)
		{
			v |= (data[pos++] & 0xFF) << (8 * i);
		}
		return v;
	}

	// A u16 count of lists, each a u16 count of records of u16 fields, the last two signed.
	private int[][] readTable(byte[] data, int fields)
	{
		int[][] table = new int[read(data, 2)][];
		for (int i = 0; i < table.length; i++)
		{
			table[i] = new int[read(data, 2) * fields];
			for (int j = 0; j < table[i].length; j++)
			{
				int v = read(data, 2);
				table[i][j] = j % fields < fields - 2 ? v : (short) v;
			}
		}
		return table;
	}

	public void setPalette(int p)
	{
		palette = p;
	}

	public void setText(String s)
	{
		text = s;
	}

	/**
	 * Draws s in the palette colour, with the top of a 7-pixel cell at y. The glyphs are drawn
	 * without antialiasing, as a bitmap font would, so text drawn again in place stays the same.
	 */
	public void drawString(Graphics g, String s, int x, int y)
	{
		int w = FONT.stringWidth(s);
		int h = FONT.getHeight();
		if (w <= 0)
		{
			return;
		}
		Image image = Image.createImage(w, h);
		Graphics ig = image.getGraphics();
		ig.setColor(0);
		ig.fillRect(0, 0, w, h);
		ig.setColor(0xFFFFFF);
		ig.setFont(FONT);
		ig.drawString(s, 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		int color = 0xFF000000 | (colors.length == 0 ? 0xFFFFFF : colors[palette < colors.length ? palette : 0]);
		for (int i = 0; i < rgb.length; i++)
		{
			rgb[i] = (rgb[i] & 0xFF) >= 0x80 ? color : 0;
		}
		g.drawImage(Image.createRGBImage(rgb, w, h, true), x, y + 7 - FONT.getBaselinePosition(),
			Graphics.TOP | Graphics.LEFT);
	}

	public int stringWidth(String s)
	{
		return FONT.stringWidth(s);
	}

	/**
	 * Draws one line placed in the box by a Graphics anchor, lineH being the line height.
	 */
	public void drawStringInBox(Graphics g, String s, int x, int y, int w, int h, int lineH, int anchor)
	{
		drawString(g, s, align(x, w - stringWidth(s), anchor, Graphics.HCENTER, Graphics.RIGHT),
			align(y, h - lineH, anchor, Graphics.VCENTER, Graphics.BOTTOM));
	}

	// Moves v by all of free for the end anchor, half of it for the centre anchor.
	private static int align(int v, int free, int anchor, int center, int end)
	{
		if ((anchor & center) != 0)
		{
			return v + free / 2;
		}
		return (anchor & end) != 0 ? v + free : v;
	}

	/**
	 * Greedy word wrap on spaces. Always returns at least one line.
	 */
	public String[] wrapText(String s, int maxWidth)
	{
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start <= s.length())
		{
			int end = s.indexOf(' ', start);
			if (end < 0)
			{
				end = s.length();
			}
			String word = s.substring(start, end);
			start = end + 1;
			if (word.length() == 0)
			{
				continue;
			}
			String next = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && stringWidth(next) > maxWidth)
			{
				lines.addElement(line);
				next = word;
			}
			line = next;
		}
		lines.addElement(line);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws a frame. Flags bit 0 mirrors horizontally and bit 1 vertically, around the origin.
	 * Anchor 0 puts the origin at (x,y); otherwise the bounding box is placed by the anchor.
	 */
	public void drawFrame(Graphics g, int frame, int x, int y, int flags, int unused, int anchor)
	{
		if (anchor != 0)
		{
			int[] box = bounds(null, frame, 0, 0, flags);
			x = align(x, box[0] - box[2], anchor, Graphics.HCENTER, Graphics.RIGHT) - box[0];
			y = align(y, box[1] - box[3], anchor, Graphics.VCENTER, Graphics.BOTTOM) - box[1];
		}
		int color = g.getColor();
		bounds(g, frame, x, y, flags);
		g.setColor(color);
	}

	// Returns the frame's box {left, top, right, bottom} relative to its origin, drawing the
	// modules at (x,y) when g is not null. A frame out of range is empty.
	private int[] bounds(Graphics g, int frame, int x, int y, int flags)
	{
		int[] box = new int[4];
		int[] f = frame >= 0 && frame < frames.length ? frames[frame] : new int[0];
		for (int i = 0; i < f.length; i += 3)
		{
			int m = f[i] * 4;
			int w = modules[m];
			int h = modules[m + 1];
			int mx = (flags & 1) != 0 ? -f[i + 1] - w : f[i + 1];
			int my = (flags & 2) != 0 ? -f[i + 2] - h : f[i + 2];
			if (i == 0)
			{
				box[0] = mx;
				box[1] = my;
				box[2] = mx + w;
				box[3] = my + h;
			}
			box[0] = Math.min(box[0], mx);
			box[1] = Math.min(box[1], my);
			box[2] = Math.max(box[2], mx + w);
			box[3] = Math.max(box[3], my + h);
			if (g != null && (modules[m + 2] >>> 24) != 0)
			{
				g.setColor(modules[m + 2] & 0xFFFFFF);
				g.fillRect(x + mx, y + my, w, h);
			}
			if (g != null && (modules[m + 3] >>> 24) != 0)
			{
				g.setColor(modules[m + 3] & 0xFFFFFF);
				g.drawRect(x + mx, y + my, w - 1, h - 1);
			}
		}
		return box;
	}

	/**
	 * Draws step aframe of animation anim; nothing when either is out of range.
	 */
	public void drawAnimFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int unused, int anchor)
	{
		if (aframe >= 0 && aframe < getFrameCount(anim))
		{
			int[] a = anims[anim];
			int k = aframe * 4;
			drawFrame(g, a[k], x + a[k + 2], y + a[k + 3], flags, unused, anchor);
		}
	}

	public int getFrameCount(int anim)
	{
		return anim >= 0 && anim < anims.length ? anims[anim].length / 4 : 0;
	}

	public int getFrameDuration(int anim, int aframe)
	{
		return aframe >= 0 && aframe < getFrameCount(anim) ? anims[anim][aframe * 4 + 1] : 100;
	}

	public int frameWidth(int frame)
	{
		int[] box = bounds(null, frame, 0, 0, 0);
		return Math.max(1, box[2] - box[0]);
	}

	public int frameHeight(int frame)
	{
		int[] box = bounds(null, frame, 0, 0, 0);
		return Math.max(1, box[3] - box[1]);
	}
}
