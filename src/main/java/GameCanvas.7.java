import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
	public static long startTime                   = 0L;
	public static int state                        = 0;
	public static int phase                        = 0;
	public static int frameCount                   = 0;
	public static int level                        = 0;
	public static boolean needsRedraw              = false;
	public static int score2                       = 0;
	public static boolean musicOn;
	private static SpriteFont iconSprites;
	private static SpriteFont smallFont;
	private static SpriteFont bodyFont;
	private static SpriteFont hudSprite;
	private static SpriteFont buttonSprite;
	private static SpriteFont answerSprite;
	private static SpriteFont cursorSprite;
	private static SpriteFont arrowSprite;
	private static SpriteFont animationSprite;
	private static SpriteFont buttonFont;
	private static SpriteFont backgroundSprite;
	private static SpriteFont badgeSprite;
	private static SpriteFont captionFont;
	private static SpriteFont backdropSprite;
	private static SpriteFont headerFont;
	private Image logoImage                        = null;
	private Image iconImage                        = null;
	private static int[] itemIndices;
	private static final int[] slotHeights;
	private static final int[] slotY;
	private static int animStep2;
	public static int[][] buttonBounds;
	private static int cursorIndex2;
	private static int bankRoll;
	private static int aliveCount;
	private static boolean gameOver;
	public static String playerName;
	public static int cellValues[];
	public static int[] soundIds;
	public static String creditNames[];
	public static int fontColor;
	public static Graphics graphics;
	public static long hideTime;
	public static long nowTime2;
	private static boolean firstRun;
	public static InputStream resourceStream;
	public static String[] labels;
	public boolean confirmPressed                  = false;
	public char fillChar                           = 32;
	public int lastKey                             = -1;
	public static boolean drawing;
	public static int currentScreen;
	public static int barWidth;
	public static int countLimit;
	public static int frameCounter;
	public static int frameCountBase;
	public static boolean isLastPage;
	public int keyState;
	private static int fadeStep;
	private static int answerCount;
	private static int animOffset;
	private static int animCounter;
	private static int focusedButton;
	private static boolean answerOk;
	public static boolean[] answerAvailable;
	public static boolean changed;
	public static boolean autoPlay;
	public static boolean helpTriggered;
	public static long timeLeft;
	public static int animStep;
	private static int choiceSlot;
	private static boolean cancelled;
	private static boolean endFlag;
	private static int delayTicks;
	private static int lossCount;
	private static int drawnCount;
	private static int blinkTimer;
	private static int bgFrame;
	private static int fadeLevel;
	private static int playerChoice;
	private static int idleTicks;
	private static int finalPhase;
	private static int hoverIndex;
	private static boolean[] answered2;
	public static boolean insuranceOffered;
	private static int gridColumns;
	private static int gridRows;
	private static boolean inputLocked;
	private static boolean fadeActive;
	private static boolean pauseFlag;
	private static boolean hudShown;
	private static boolean answerShown;
	private static boolean inputEnabled;
	private int currentGroup;
	private static int[] animFrames;
	private static boolean enableSound;
	private static boolean clipSet;
	private static boolean animating;
	private static int currentDifficulty;
	private static final int gridWidth;
	private static final int gridHeight;
	private static String[] optionLabels;
	private static boolean scrollAtEnd;
	public static String nameOverride;
	public static int endTime;
	public static boolean gameEnded;
	public static int bonusTimer;
	private static boolean clearPending;
	private static boolean listDirty;
	private static boolean confirmed;
	private static int bonusTicks;
	private static int dialogY;
	private static int cursorCol;
	private static int cursorRow;
	public String[] dialogLines;
	private static int animState;
	private int columnCount;
	private int fieldRows;
	
	private int fieldDepth;
	private int menuOption;
	private static boolean answerLocked;

	// Header box with the wrapped text 168
	public final void drawHeader() {
		redrawAll();
		drawAnim();
		drawPanel(graphics, 8, 5, 160, 50, 16777215);   // white box
		bodyFont.setMode(0);
		String[] wrapped = smallFont.wrapText(lookupText(168), 160);
		drawWrappedList(graphics, wrapped, 8, 5, 160, 50, bodyFont);
	}

	// Key handling on the answer screen
	private void updateScreenState() {
		// With no focus yet, the first available answer takes it, and the method returns without
		// setting needsRedraw. If no answer is available, focus stays at -1.
		if (phase == 1 && focusedButton == -1) {
			for (int i = 0; i < answerAvailable.length; i++) {
				if (answerAvailable[i]) {
					focusedButton = i;
					return;
				}
			}
			return;
		}
		switch (currentScreen) {
			case 3:
			case 5:
			case 13:
				if (phase == 1) {
					moveSelection(0);
				}
				break;
			case 17:
			case 19:
			case 6: {
				startTime = System.currentTimeMillis();
				pauseFlag = true;
				// Phase 0 moves to 1. Phase 2 switches state and drops back to phase 1. Any other
				// phase moves forward and starts the fade timed from nowTime2.
				if (phase == 0) {
					changed = true;
					autoPlay = true;
					++phase;
					answerLocked = true;
					updatePlayTime();
					break;
				}
				if (phase == 2) {
					changed = true;
					setState(20);
					phase = 1;
					autoPlay = true;
					answerLocked = true;
					updatePlayTime();
					break;
				}
				++phase;
				System.out.println("-ppppppppppppppppppp");
				fadeActive = true;
				hideTime   = nowTime2;
				break;
			}
			case 7:
			case 9:
			case 14: {
				if (phase == 1) {
					moveSelection(1);
				}
				break;
			}
			case 11:
			{
				if (phase == 1) {
					for (int i = 0; i < answered2.length; ++i) {
						if (!answered2[i] && !hasPair()) {
							helpTriggered = true;
							inputLocked   = true;
							setState(30);
							hoverIndex  = 3;
							hideTime    = nowTime2;

							insuranceOffered = false;
							fadeActive        = false;
						}
					}
				}
				break;
			}
		}
		needsRedraw = true;
	}

	// Name entry screen with the blinking input character
	private void drawNameEntry() {
		// Graphics.setColor uses only the low 24 bits, so this value is black.
		graphics.setColor(-16777216);
		graphics.fillRect(0, 0, 176, 220);
		smallFont.setMode(1);
		String[] prompt = smallFont.wrapText(lookupText(144), 150);
		// The prompt is wrapped to 150 pixels, the same width as the block it is drawn into.
		drawLineBlock(prompt, 10, 40, 150, 35, 7, fontColor + 4, smallFont, false);
		graphics.drawImage(iconImage, 60, 150, 0);
		// The fill character acts as the cursor and is appended only until the name is confirmed.
		String inputText = !confirmPressed ? (new StringBuffer()).append(playerName).append(fillChar).toString() : playerName;
		drawCentered(graphics, inputText, 45, 150, 150, 25, 13, smallFont);
		smallFont.setMode(0);
	}

	public final void initScreen()
	{
		resetGame();
		resetSelection();
		resetSelection2();
		resetRound();
	}

	public final void refreshDisplay()
	{
		if (hudShown)
		{
			drawFigure();
			drawMobs(1);
			hudShown = false;
			drawLabelPair(125, 122);
		}
		animateBanner();
	}

	private void startMessage()
	{
		if (currentScreen == 6                ||
			currentScreen == 17           ||
			currentScreen == 19) {
			setState(13);
			// endTime is 88 when bankRoll is 1 and 86 otherwise.
			if (bankRoll == 1) {
				endTime = 88;
			} else {
				endTime = 86;
			}
			bonusTimer  = 14;
			gameEnded = true;
			drawing = true;
			startTime = System.currentTimeMillis();
			// -1 matches none of the screen cases in the key handlers here, so keys do nothing
			// until another screen is set.
			currentScreen = -1;
		}
		needsRedraw = true;
	}

	public final void paintGameScreen()
	{
		switch (phase) {
			case 1: {
				redrawAll();
				if (timeLeft <= 5L) {
					if (score2 > animStep) {
						// Fills a 50x50 ARGB buffer (2500 ints) with one colour, chosen by whether
						// score2 exceeds animStep. soundIds must hold at least 2500 entries.
						for (int i = 0; i < 2500; soundIds[i++] = 2018581409);
						// Tiles the buffer 5x5 at a 50-pixel step, covering 250x250, which is more
						// than the 176x220 screen. processAlpha is true, so the buffer is blended
						// over what is already drawn.
						for (int i = 0; i < 5; ++i)
							for (int j = 0; j < 5; ++j) {
								graphics.drawRGB(soundIds, 0, 50, i * 50, j * 50, 50, 50, true);
							}
					} else {
						for (int i = 0; i < 2500; soundIds[i++] = 2023824155);
						for (int i = 0; i < 5; ++i)
							for (int j = 0; j < 5; ++j) {
								graphics.drawRGB(soundIds, 0, 50, i * 50, j * 50, 50, 50, true);
							}
					}
				}
				backdropSprite.drawSprite(graphics, 73, 0, 0, 0, 0, 0);
				drawNumber(bankRoll, 5, 46, 20, 18, 12, iconSprites);
				drawHud();
				buttonSprite.drawSprite(graphics, 2, 88, 147, 0, 0, 0);
				graphics.setColor(0);
				graphics.fillRect(0, 200, 176, 20);
				if (focusedButton != -1) {
					buttonFont.drawSprite(graphics, 0, 88, 130, 0, 0, 0);
					// The answer columns sit 55 pixels apart, at x = 8, 63 and 118 for buttons 0,
					// 1 and 2.
					buttonFont.drawSprite(graphics, 28, 8 + focusedButton * 55, 160, 0, 0, 0);
				}
				drawMenuHint();
				for (int i = 0; i < 3; ++i) {
					if (answerAvailable[i]) {
						if (i == focusedButton) {
							drawSlot(i + 1, 4);
							continue;
						}
						drawSlot(i + 1, 1);
					}
				}
				bodyFont.setMode(1);
				// The break ends the loop at the first unanswered entry, so the help message is
				// drawn at most once per frame.
				for (int i = 0; i < answered2.length; ++i) {
					if (answered2[i]) continue;
					if (!hasPair()) {
						drawMessage(graphics, 146, 203, bodyFont);
					} else {
						System.out.println("help limit reached");
					}
					break;
				}
				bodyFont.setMode(0);
				drawLabelPair(125, 174);
				// A queued focus move is applied only after the full frame is drawn. It is then
				// cleared, and choiceSlot returns to -1.
				if (cancelled) {
					moveSelection3(choiceSlot);
					cancelled = false;
					choiceSlot = -1;
					return;
				}
				break;
			}
			case 2: {
				if (inputEnabled) {
					redrawAll();
					buttonSprite.drawSprite(graphics, 2, 88, 147, 0, 0, 0);
					inputEnabled = false;
				}
				if (focusedButton != -1) {
					// Limits drawing to the answer area (y from 125 down to 220) so the upper part
					// of the screen is kept. The full clip is restored below.
					graphics.setClip(0, 125, 176, 95);
					if (!answerLocked) {
						buttonSprite.drawSprite(graphics, 2, 88, 147, 0, 0, 0);
						graphics.setClip(0, 125, 176, 95);
						drawMenuBackground();
						buttonFont.drawSprite(graphics, 28, 8 + focusedButton * 55, 160, 0, 0, 0);
						drawSpriteAt(graphics, buttonFont, 0, 2, 8 + focusedButton * 55, 160, 0, 0, 0, false);
						drawMenuOptions();
					} else if (answerShown) {
						drawMenuBackground();
						buttonFont.drawSprite(graphics, 28, 8 + focusedButton * 55, 160, 0, 0, 0);
						// startTime is taken only once, the first time the locked answer is shown.
						if (!answerOk) {
							answerOk = true;
							startTime = System.currentTimeMillis();
						}
						buttonFont.drawSprite(graphics, 16, 8 + focusedButton * 55, 160, 0, 0, 0);
						drawMenuOptions();
						answerShown = false;
					}
					graphics.setClip(0, 0, 176, 220);
				}
				break;
			}
			case 3: {
				if (inputEnabled) {
					redrawAll();
					buttonSprite.drawSprite(graphics, 2, 88, 147, 0, 0, 0);
					inputEnabled = false;
				}
				if (!answerLocked) 
				{
					drawMenuBackground();
					drawSelectionMarker();
					drawMenuOptions();
					// getCorrectIndex gives a 0-based column, while drawSlot takes a 1-based slot,
					// hence the +1.
					drawSpriteAt(graphics, buttonFont, 1, 3, 8 + getCorrectIndex(cursorIndex2) * 55, 160, 0, 0, 0, false);
					drawSlot(getCorrectIndex(cursorIndex2) + 1, 2);
					if (focusedButton != getCorrectIndex(cursorIndex2))
					{
						drawSlot(focusedButton + 1, 3);
					}
				} 
				else if (answerShown) 
				{
					drawMenuBackground();
					drawSelectionMarker();
					drawMenuOptions();
					buttonFont.drawSprite(graphics, 27, 8 + getCorrectIndex(cursorIndex2) * 55, 160, 0, 0, 0);
					drawSlot(getCorrectIndex(cursorIndex2) + 1, 2);
					answerShown = false;
					if (focusedButton != getCorrectIndex(cursorIndex2))
					{
						drawSlot(focusedButton + 1, 3);
					}
				}
				drawLabelPair(125, 174);
				break;
			}
			default:
				break;
		}
	}

	// Marks the chosen answer and, if different, the correct one
	private void drawSelectionMarker() {
		if (focusedButton == getCorrectIndex(cursorIndex2)) {
			buttonFont.drawSprite(graphics, 1, 8 + focusedButton * 55, 160, 0, 0, 0);
			return;
		}
		buttonFont.drawSprite(graphics, 29, 8 + focusedButton * 55, 160, 0, 0, 0);
		buttonFont.drawSprite(graphics, 1, 8 + getCorrectIndex(cursorIndex2) * 55, 160, 0, 0, 0);
	}

	private void drawMenuBackground() {
		backdropSprite.drawSprite(graphics, 73, 0, 0, 0, 0, 0);
		drawNumber(bankRoll, 5, 46, 20, 18, 12, iconSprites);
		drawHud();
		buttonFont.drawSprite(graphics, 0, 88, 130, 0, 0, 0);
	}

	private void drawMenuOptions() {
		drawMenuHint();
		for (int i = 0; i < 3; ++i) {
			if (!answerAvailable[i]) continue;
			if (i == focusedButton) {
				drawSlot(i + 1, 4);
				continue;
			}
			drawSlot(i + 1, 1);
		}
	}

	// Moves the focus to the previous (0) or next (1) available answer
	private void moveSelection3(int action) {
		switch (action) {
			case 0: {
				// Steps backwards and wraps from 0 to 2, skipping answers that are not available.
				int next = focusedButton - 1;
				if (next < 0) next = 2;
				while (!answerAvailable[next]) {
					--next;
					if (next < 0) next = 2;
				}
				focusedButton = next;
				break;
			}
			case 1: {
				// Steps forwards modulo 3, so focus after slot 2 wraps to slot 0.
				int next = (focusedButton + 1) % 3;
				while (!answerAvailable[next]) {
					next = (next + 1) % 3;
				}
				focusedButton = next;
				break;
			}
		}
		if (focusedButton != -1) {
			buttonFont.drawSprite(graphics, 0, 88, 130, 0, 0, 0);
			buttonFont.drawSprite(graphics, 28, 8 + focusedButton * 55, 160, 0, 0, 0);
		}
		drawMenuHint();
		for (int i = 0; i < 3; ++i) {
			if (!answerAvailable[i]) continue;
			if (i == focusedButton) {
				drawSlot(i + 1, 4);
				continue;
			}
			drawSlot(i + 1, 1);
		}
	}

	private void drawSlot(int slot, int mode) {
		bodyFont.setMode(mode);
		// slot is 1-based. The text x is 13 + 55 * (slot - 1), giving 13, 68 and 123.
		drawPagedListAligned(graphics, getAnswerText(cursorIndex2, slot, 55),
			13 + 55 * (slot - 1), 160, 55, 40, bodyFont, true);
		bodyFont.setMode(0);
	}

	// Question text; a trailing "?" gets a space before it
	private void drawMenuHint() {
		bodyFont.setMode(2);
		String[] lines = getQuestionLines(146);
		if (lines[lines.length - 1].endsWith("?")) {
			String last = lines[lines.length - 1].substring(0, lines[lines.length - 1].length() - 1);
			lines[lines.length - 1] = new StringBuffer().append(last).append(" ?").toString();
		}
		drawPagedListAligned(graphics, lines, 8, 130, 146, 24, bodyFont, false);
		bodyFont.setMode(0);
	}

	private void drawSlots()
	{
		switch (phase) {
			case 0: {
				if (enableSound) {
					drawFigure();
					for (int i = 0; i < itemIndices.length; ++i) {
						// The returned row is not used here.
						rowOf(i);
					}
					enableSound = false;
					drawLabelPair(125, 122);
				}
				animateBanner();
				break;
			}
			case 1: {
				if (enableSound) {
					drawFigure();
					for (int i = 0; i < itemIndices.length; ++i) {
						rowOf(i);
					}
					backdropSprite.drawSprite(graphics, 91, 88, 185, 0, 0, 0);
					String label = labels[150 + animFrames[currentGroup]];
					smallFont.setMode(1);
					int lw = smallFont.measureText(label);
					// Centres the label on x = 88, half of the 176-pixel screen width.
					smallFont.drawText(graphics, label, 88 - (lw >> 1), 193);
					drawLabelPair(125, 122);
					enableSound = false;
				}
				// An empty clip hides everything drawn until the first item with index 4 sets a
				// 90x40 clip around itself. clipSet keeps later items from moving that clip.
				graphics.setClip(0, 0, 0, 0);
				int count = 0;
				for (int i = 0; i < itemIndices.length; ++i)
				{
					int row = rowOf(i);
					if (itemIndices[i] != 4) continue;
					if (!clipSet) {
						graphics.setClip(cellPosition(i + 1, row) - 15, slotY[i] - 4, 90, 40);
						clipSet = true;
					}
					drawMobBlink(row, i, count);
					++count;
				}
				animateBanner();
				graphics.setClip(0, 0, 176, 220);
				clipSet = false;
				break;
			}
		}
	}

	private void startTransition()
	{
		if (currentScreen == 6                 ||
			currentScreen == 17            ||
			currentScreen == 19) {
			bonusTimer = 1;
			setState(13);
			endTime = 35;
			gameEnded = true;
			drawing = true;
			initMobs();
			playSound(1, -1);
		}
	}

	public final void drawTitleText()
	{
		// animating is a one-time redraw flag. changePage sets it, and it is cleared once the page
		// is drawn.
		if (animating) {
			clearScreen();
			smallFont.setMode(1);
			drawCentered(graphics, lookupText(14), 0, 15, 176, 7, 7, smallFont);
			graphics.drawImage(logoImage, 88, 37, 3);
			graphics.drawImage(logoImage, 88, 198, 3);
			drawKeypad();
			drawLabelPairWith(1, 13, hudSprite, 7);
			smallFont.setMode(0);
			animating = false;
		}
	}

	private void handleBackKey() {
		switch (currentScreen) {
			case 18: {
				setState(9);
				fieldRows = 1;
				break;
			}
			case 19: {
				setState(43);
				break;
			}
		}
		needsRedraw = true;
	}

	// Boxes for the keys 2, 4, 8, 6 and 5 with their captions
	public final void drawKeypad()
	{
		String str2 = " ";
		graphics.setColor(-1);
		bodyFont.setMode(1);
		// Expects five entries. A row past the fifth would reuse the previous caption.
		for (int i = 0; i < buttonBounds.length; ++i) {
			graphics.drawRect(buttonBounds[i][0], buttonBounds[i][1], 21, 21);
			switch (i) {
				case 0:
					smallFont.drawText(graphics, "2", buttonBounds[i][0] + 5 + 1, buttonBounds[i][1] + 5);
					str2 = labels[115];
					break;
				case 1:
					smallFont.drawText(graphics, "4", buttonBounds[i][0] + 5 + 1, buttonBounds[i][1] + 5);
					str2 = labels[116];
					break;
				case 2:
					smallFont.drawText(graphics, "8", buttonBounds[i][0] + 5 + 1, buttonBounds[i][1] + 5);
					str2 = labels[118];
					break;
				case 3:
					smallFont.drawText(graphics, "6", buttonBounds[i][0] + 5 + 1, buttonBounds[i][1] + 5);
					str2 = labels[117];
					break;
				case 4:
					smallFont.drawText(graphics, "5", buttonBounds[i][0] + 5 + 1, buttonBounds[i][1] + 5);
					str2 = labels[119];
			}
			// Centres the caption under its 21-pixel box and places it 3 pixels below the box.
			bodyFont.drawText(graphics, str2, buttonBounds[i][0] + 10 - (bodyFont.measureText(str2) >> 1) + 2,
				buttonBounds[i][1] + 21 + 3);
		}
		bodyFont.setMode(0);
	}

	public final void redrawTitle()
	{
		if (animating) {
			drawWrappedText(0, 0, 176, 220);
			drawLabelPairWith(1, 14, hudSprite, 7);
			animating = false;
		}
	}

	// Title plus the current page of the wrapped text; arrows when there are several pages
	public final void drawWrappedText(int x, int y, int w, int h)
	{
		int widTitle = smallFont.measureText(lookupText(13));
		smallFont.setMode(1);
		// The shift binds more loosely than the minus, so this is x + (w - widTitle) / 2, which
		// centres the title.
		smallFont.drawText(graphics, lookupText(13), x + (w - widTitle >> 1), y + h / 15);
		String[] wrapped = hudSprite.wrapText(
			(new StringBuffer()).append(lookupText(16)).append(lookupText(17)).append(lookupText(18)).toString(), w * 8 / 9);

		// Lines per page. With h = 220 and fontColor = 7: 220*8/9 = 195, then (195 - 28) / 12 = 13
		// lines. The result must be above 0, or the division below fails.
		columnCount = (h * 8 / 9 - 28) / (5 + fontColor);

		// Page count, rounded up. For example, 30 lines at 13 per page gives 3 pages.
		fieldDepth = wrapped.length / columnCount;
		if (wrapped.length % columnCount != 0) {
			++fieldDepth;
		}
		// Index of the first line on page fieldRows, which is 1-based.
		currentDifficulty = columnCount * (fieldRows - 1);
		if (fieldDepth == 1) {
			drawTextLines(wrapped, 5, fontColor, hudSprite, false);
		} else {
			int arX = x + (w - widTitle >> 1) + widTitle + 7;               // right arrow
			int arY = y + h / 15;
			int triArrX = 0, triArrY = 0;
			graphics.setColor(16711680);                             // 0xff0000=RED
			graphics.fillTriangle(arX, arY, arX, arY + 6, arX + 8, arY + 3);
			int leftX = x + (w - widTitle >> 1) - 12;                // left arrow
			graphics.fillTriangle(leftX, arY, leftX, arY + 6, leftX - 8, arY + 3);
			for (int i = 0; i < columnCount; ++i) {
				if (currentDifficulty + i >= wrapped.length) continue;
				drawCentered(graphics, wrapped[currentDifficulty + i], x, y + h / 9 + 14 + (fontColor + 5) * i, w, 5, 5,
					hudSprite);
			}
		}
		smallFont.setMode(0);
	}

	private void changePage()
	{
		switch (currentScreen) {
			case 5:
			case 15:
				// fieldRows stays within 1..fieldDepth and wraps at either end.
				if (fieldRows != 1) {
					--fieldRows;
				} else {
					fieldRows = fieldDepth;
				}
				animating = true;
				needsRedraw = true;
				break;
			case 16:
			case 7:
				if (fieldRows != fieldDepth) {
					++fieldRows;
				} else {
					fieldRows = 1;
				}
				animating = true;
				needsRedraw = true;
				break;
			case 18:
				setState(9);
				fieldRows = 1;
				currentDifficulty = 0;
				fieldDepth = 0;
				break;
			case 19:
				setState(42);
				fieldRows = 1;
		}
		needsRedraw = true;
	}

	public final void loadVersionText()
	{
		if (!scrollAtEnd) {
			clearScreen();
			nameOverride = ((MIDlet)Gloft1Ctr100.instance).getAppProperty("MIDlet-Version");
			// The wrapped text is built once and cached until scrollText on screen 18 sets it back
			// to null.
			if (optionLabels == null)
			{
				optionLabels = hudSprite.wrapText(
					(new StringBuffer())
							.append(lookupText(19)).
							append(lookupText(20)).
							append(lookupText(21)).
							append(lookupText(22)).
							append(lookupText(23)).
							append(lookupText(24)).toString(),
							176
				);
			}
			drawScrollPage(hudSprite);
			if (currentDifficulty + gridWidth <= optionLabels.length + gridHeight) {
				drawLabelPairWith(123, 122, hudSprite, 7);
			} else {
				drawLabelPairWith(123, 125, hudSprite, 7);
			}
		}
	}

	private void scrollText()
	{
		switch (currentScreen) {
			case 18: {
				currentDifficulty = 0;
				optionLabels = null;
				scrollAtEnd = false;
				setState(9);
				break;
			}
			case 19: {
				// Advances by gridHeight lines, and returns to the top once the window would pass
				// the end of the text.
				currentDifficulty += gridHeight;
				scrollAtEnd = false;
				needsRedraw = true;
				if (currentDifficulty + gridWidth <= optionLabels.length + gridHeight)
					break;
				currentDifficulty = 0;
				break;
			}
		}
	}

	// Draws the visible lines of the scrolling text, centered
	private void drawScrollPage(SpriteFont fnt)
	{
		if (currentDifficulty + gridWidth < optionLabels.length + gridHeight)
		{
			graphics.setColor(-16777216);
			graphics.fillRect(0, 20, 176, 178);
			System.out.println((new StringBuffer()).append("LL : ").append(optionLabels.length).toString());
			int rowIdx = 0;
			// Shows gridWidth lines starting at currentDifficulty. Rows past the end of the text
			// are left blank but still take up space.
			for (int i = currentDifficulty; i < currentDifficulty + gridWidth; ++i) {
				if (i < optionLabels.length) {
					fnt.drawText(graphics, optionLabels[i], 88 - (fnt.measureText(optionLabels[i]) >> 1),
						20 + fontColor + rowIdx * (fontColor + 7));
				}
				++rowIdx;
			}
			if (currentDifficulty + gridWidth >= optionLabels.length + gridHeight) {
				scrollAtEnd = true;
			}
		}
	}

	public final void drawGameFrame()
	{
		if (clearPending) {
			// A one-time full redraw. It also sets gameEnded so the dialog is drawn again over the
			// new background.
			redrawAll();
			clearPending = false;
			gameEnded = true;
		} else if ((animState & 2) != 0) {
			// Only the animated region is repainted while bit 2 of animState is set.
			repaintRegion(37 + animOffset, 52, 100, 168);
		}
		if (bonusTimer == 15 && bankRoll == 0 && headerFont != null) {
			redrawAll();
			computeOffset(menuOption);
			drawSparks();
			buttonSprite.drawSprite(graphics, 2, 88, 147, 0, 0, 0);
			if (!drawing) {
				drawPanel(graphics, bonusTicks, dialogY, cursorCol, cursorRow, 16777215);   // white box
				bodyFont.setMode(0);
				drawWrappedList(graphics, dialogLines, bonusTicks, dialogY, cursorCol, cursorRow, bodyFont);
			}
		}
		drawAnim();
		// This is the same condition as above, checked again so the header sprite is drawn after
		// drawAnim and ends up on top of it.
		if (bonusTimer == 15 && bankRoll == 0 && headerFont != null) {
			drawSpriteAt(graphics, headerFont, 0, state, 88, 190, 0, 0, 0, true);
		}
		if (bonusTimer != 9 && gameEnded) {
			drawLabelPair(125, 122);
			drawDialog();
		} else {
			drawLabelPair(125, 122);
		}
		if (bonusTimer == 0 && listDirty) {
			captionFont.drawSprite(graphics, 0, 88, 185, 0, 0, 0);
		}
		needsRedraw = true;
		// gameEnded makes drawDialog repaint the dialog on the next frame. It keeps being set
		// until the dialog is confirmed or on its last page.
		if (!confirmed && !isLastPage) {
			gameEnded = true;
		}
	}

	public final void drawDialog()
	{
		if (gameEnded) {
			// drawing is a one-time request to open the dialog for endTime. It is cleared so the
			// dialog is opened only once.
			if (drawing) {
				openDialog(endTime, 150, -1);
				drawing = false;
			}
			drawPanel(graphics, bonusTicks, dialogY, cursorCol, cursorRow, 16777215);   // white box
			bodyFont.setMode(0);
			drawWrappedList(graphics, dialogLines, bonusTicks, dialogY, cursorCol, cursorRow, bodyFont);
			// Cleared so the dialog is not repainted until something sets gameEnded again.
			gameEnded = false;
		}
		updateTimer2();
	}

	public final void updateTimer2()
	{
		System.currentTimeMillis();
	}

	public final void handlePending()
	{
		// When bonusTimer is 9, the key acts as the choice toggle instead.
		if (bonusTimer != 9) {
			if (currentScreen == 6                 ||
				currentScreen == 17            ||
				currentScreen == 19) {
				// Until the last page is reached, the key only clears confirmed. The state
				// advances only on the last page, and only while bit 2 of animState is clear.
				if (!isLastPage) {
					confirmed = false;
					return;
				}
				if ((animState & 2) == 0) {
					advanceState();
					return;
				}
			}
		} else {
			handleToggleKey();
		}
	}

	// Toggles between the two choices, or confirms the current one
	public final void handleToggleKey()
	{
		switch (currentScreen) {
			case 5:
			case 7:
			case 15:
			case 16:
				// Any value other than 1 becomes 1, so playerChoice only ever alternates between 1
				// and 2.
				if (playerChoice == 1) {
					playerChoice = 2;
				} else {
					playerChoice = 1;
				}
				needsRedraw = true;
				break;
			case 17:
			case 6:
				setState(13);
				startTime = System.currentTimeMillis();
				drawing = true;
				gameEnded = true;
				if (playerChoice == 1) {
					bonusTimer = 10;
					endTime = 76;
				} else {
					bonusTimer = 11;
					// playerChoice is reset to 1 so the next prompt starts on the first choice.
					endTime = computeOffsetValue(bankRoll, 71);
					playerChoice = 1;
				}
				needsRedraw = true;
		}
	}
}
