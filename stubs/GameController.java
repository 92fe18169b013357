import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A plain stand-in for the maker's more-games promotion module (main-menu item 5, state 50),
 * which can't be had: a loading text for a few frames, then a black page with one line and a
 * back hint. Any key after the loading text leaves: the next update() returns true once.
 */
public class GameController
{
	public static boolean quitRequested;
	public static boolean titleMusicPending;
	public static boolean stopSoundRequested;
	public static boolean bonusGameEnabled = true;
	private static String text = "";
	private static int loading;
	private static boolean leave;

	public static void init()
	{
	}

	public static void showLoading(String s, int n)
	{
		text = s;
		// update() counts down before each paint: n + 1 keeps the text up for n frames.
		loading = n + 1;
		leave = false;
		titleMusicPending = true;
	}

	public static boolean update()
	{
		if (loading > 0)
		{
			loading--;
			return false;
		}
		boolean b = leave;
		leave = false;
		return b;
	}

	public static void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setColor(0xFFFFFF);
		g.setFont(Font.getDefaultFont());
		if (loading > 0)
		{
			g.drawString(text, 88, 110, Graphics.HCENTER | Graphics.BASELINE);
			return;
		}
		g.drawString("PLUS DE JEUX BIENTOT", 88, 110, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("RETOUR", 174, 218, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public static void keyPressed(int keyCode)
	{
		if (loading <= 0)
		{
			leave = true;
		}
	}

	public static void keyReleased(int keyCode)
	{
	}
}
