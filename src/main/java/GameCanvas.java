import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
	static
	{
		new Random();
		Font.getFont(0, 0, 0);
		new Vector();
		int[] sizes = {21, 32, 10};
		String[] letters = {"A", "B", "C"};
		int[][] fadeFrames = {{3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0}};
		int[] byteCounts = {1, 1, 1, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
		int[] sampleRates = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	private static int keyLock = 0;
	public static long startTime = 0L;
	public static int state = 0;
	public static int phase = 0;
	public static int savedState = 0;
	public static int level = 0;
	public static boolean needsRedraw = true;
	public static int score2 = 0;
	private static SpriteFont menuFont = null;
	private static SpriteFont iconSprites = null;
	private Image bannerImage = null;
	public static boolean isPaused = false;
	public static boolean musicOn = false;
	public static boolean pendingDownMove = false;
	private static SpriteFont dialogFont = null;
	private static SpriteFont frameSprites = null;
	private static SpriteFont smallFont = null;
	private static SpriteFont bodyFont = null;
	private static SpriteFont largeFont = null;
	private static SpriteFont hudSprite = null;
	private static SpriteFont buttonSprite = null;
	private static SpriteFont answerSprite = null;
	private static SpriteFont cursorSprite = null;
	private static SpriteFont arrowSprite = null;
	private static SpriteFont animationSprite = null;
	private static SpriteFont buttonFont = null;
	private static SpriteFont backgroundSprite = null;
	private static SpriteFont badgeSprite = null;
	private static SpriteFont captionFont = null;
	private static SpriteFont backdropSprite = null;
	private static SpriteFont headerFont = null;
	public static boolean isSecondPlayer = true;
	public Image cardImage = null;
	public static Image softkeyIcon = null;
	public Image loadingImage = null;
	public Image overlayImage = null;
	public Image backgroundImage = null;
	public Graphics frameGraphics = null;
	private Image logoImage = null;
	private Image iconImage = null;

	private static int[] layoutOffsets;
	private static int[] mobXOffsets;

	private static final int[] cellWidths = new int[] {
		14, 15, 14, 14, 12, 12, 10, 9
	};

	private static final int[] mobSizes = new int[] {
		1, 1, 2, 3, 4, 4, 5, 5
	};

	private static final int[][] cellLayouts = new int[][] {
		{
			18, 10
		}, {
			13, 10
		}, {
			10, 11
		}, {
			3, 12
		}, {
			10, 13
		}, {
			4, 14
		}, {
			17, 14
		}, {
			24, 14
		}
	};

	private static final int[] slotHeights = {
		12, 12, 14, 16, 17, 15, 14, 14
	};

	private static final int[] slotY = {
		35, 36, 36, 37, 37, 37, 37, 37, 37, 37, 36, 35, 35, 34, 47, 48, 49, 49, 49, 49, 49, 49, 49, 49,
		49, 48, 47, 46, 45, 59, 60, 61, 61, 61, 61, 61, 61, 61, 61, 61, 60, 59, 58, 72, 73, 74, 74, 74, 74, 74,
		74, 74, 74, 74, 74, 73, 73, 89, 88, 88, 88, 88, 88, 88, 88, 88, 88, 89, 89, 105, 105, 104, 103, 103,
		103, 103, 103, 103, 103, 104, 105, 120, 120, 118, 118, 118, 118, 118, 119, 120, 120, 136, 135, 135, 134,
		134, 134, 134, 135, 135
	};

	private static int rowBase 		= 25;
	private static int rowHeight 	= 48;
	private static int colBase 		= 49;
	private static int panelTop 	= 65;
	private static int animTick 	= 66;
	private static int panelBottom 	= 80;
	private static int animStep2 	= 5;
	private static int animCount 	= -40;

	public static int[][] buttonBounds = new int[][] {
		{
			79, 64
		}, {
			37, 101
		}, {
			79, 144
		}, {
			122, 101
		}, {
			79, 101
		}
	};

	private static int idleTicks2 = 0;
	private static int scrollOffset = 5;
	private static int cursorIndex = 13;

	private final int[][] keyRowsA = new int[][] {
			{78, 71, 76, 79, 70},
			{59, 52, 49, 50, 56},
			{25, 41, 40, 29, 34},
	};

	private final int[][] keyRowsB = new int[][] {
			{163, 165, 157, 159, 161},
			{153, 155, 147, 149, 151},
			{137, 139, 141, 143, 145}
	};

	private static int playerIndex = 0;
	private static int hintItem = 29;
	private static int lastItem = 67;
	private static int betAmount = 100;
	private static int score = 0;
	private static int optionCount = 0;
	private static int cursorIndex2 = 1;
	private static int bankRoll = 100;
	private static int aliveCount = 0;

	private static boolean[]
		disabledFlags = null,
	    levelFlags2 = null,
	    levelFlags3 = null;

	private static boolean gameOver = false;

	private static String[]
			menuLabels = null,
			menuHints = null,
			buttonLabels = null,
			ruleTexts = null,
			messageTexts = null,
			helpTexts = null;

	public static String playerName = "";

	public static int[]
			cellValues = null,
			soundIds = null;

	public static boolean
			musicOn2 = true;

	public static String[]
			creditNames,
			creditValues,
			creditLabels;

	public static int[]
			rankCounts,
			distanceSlots,
			payoutTable;
	public static int[]
			paramsA = null,
			paramsB = null,
			distances = null;
	public static int fontColor = 4;
	public static boolean
			wasHidden = false,
			gameOver2 = false;
	private static int pendingSound = -1;
	private static int clipCount = -1;
	public int hideCount = 0;
	public int showCount = 0;
	public int keyRepeatCount = 0;
	public static boolean
			paused = false,
			exitRequested = false;
	public static Graphics graphics = null;
	public static long
			answerStartTime = 0L,
			answerElapsed = 0L,
			nowTime = 0L,
			hideTime = 0L,
			nowTime2 = 0L,
			deadline = 0L;

	public static boolean
			scrollPending = false,
			animPending = false;

	public static int animFrame2 = 0;
	public static boolean
		dirtyFlag2 = false;
	public Image backBuffer = null;
	public Graphics backGraphics;
	public String[] helpLines;
	private static boolean firstRun = true;
	public static int coinCount = 0;

	public static int[] menuItems;

	public static int
			selectedItem = 0,
			menuTop = 0,
			menuLeft = 0;

	public static boolean
			hasContinue = true,
			reloadRequired = false;

	public static int
		lastSpinIndex = -1,
		lastPressedKey = -1,
		pressedKeyCode;

	public static int[] bonusPoints;
	public static byte[][] compressedText;
	public static InputStream resourceStream;
	public static String[] labels;
	public static String[] groupNames;
	public static int[] randomIndices;

	private static int cursor = 0;
	public int frameTick2 = 0;

	public boolean
			hasName = false,
			confirmPressed = false;
	public char fillChar = ' ';

	/**
	 * Indexed by digit key, each row lists that key's letters and ends with the digit itself. Key
	 * 1 holds '_' and '1'.
	 */
	public static final char[][] charTable = {
			{
				'0'
			}, {
				'_', '1'
			}, {
				'A', 'B', 'C', '2'
			}, {
				'D', 'E', 'F', '3'
			}, {
				'G', 'H', 'I', '4'
			}, {
				'J', 'K', 'L', '5'
			}, {
				'M', 'N', 'O', '6'
			}, {
				'P', 'Q', 'R', 'S', '7'
			}, {
				'T', 'U', 'V', '8'
			}, {
				'W', 'X', 'Y', 'Z', '9'
			}
	};

	public int charCount = 0;
	public int charCursor = 0;
	public int charIndex = 0;
	public int lastKey = -1;

	public static final int[] labelOrder = new int[] {
		127, 128
	};

	public static boolean drawing = true;
	public static int currentScreen = -1;
	public static int barWidth = 9;
	public static int countLimit = 3;
	public static int frameCounter = 0;
	public static Random random = new Random();
	private static int levelIndex = 0;
	public static int prevState = -1;
	public static int prevOption = -1;
	public static int frameCount = -1;
	public static long elapsedMillis = 0L;
	public static int delayBase = 0;
	public static boolean isLastPage = false;
	public int keyState = 0;
	private static int fadeStep = 0;
	private static int attackRound = 1;
	private static final int[] payTable = {
		100, 150, 200, 250, 300, 350,
		400, 500, 600, 700, 1000
	};
	private static int answerCount = 0;
	private static int animOffset = 0;
	private static int animCounter = -1;
	private static int focusedButton = -1;
	private static int dealCount = 0;

	/**
	 * All six orderings of 0, 1 and 2, one per row.
	 */
	private byte answerTable[][] = {
		{
			0, 1, 2
		}, {
			0, 2, 1
		}, {
			1, 0, 2
		}, {
			1, 2, 0
		}, {
			2, 0, 1
		}, {
			2, 1, 0
		}
	};
	private static byte answerRow[] = {
		0, 0, 0, 0
	};
	private static boolean answerRowLoaded = false;
	private static boolean answerOk = false;

	public static boolean
		active2 = false;
	public static boolean[] answerAvailable = {
		true, true, true, true
	};

	public static boolean changed = true;
	public static boolean autoPlay = false;
	public static boolean helpTriggered = false;
	public static long timeLeft = 25L;
	public static int animStep = 0;
	private static int choiceSlot = -1;
	private static boolean cancelled = false;
	public static int animFrame = 0;
	private static boolean finished = false;
	private static boolean answered = false;
	private static int flashCount = 0;
	private static int handValues[] = null;
	private static int currentMob = 0;
	private static int dealerCards = 0;
	private static boolean endFlag = false;
	private static int playerCards = 0;
	private static boolean firstTurn = true;
	private static int bustCount = 0;
	private static int delayTicks = 0;
	private static boolean active = false;
	private static int lossCount = 0;
	private static int drawnCount = 0;
	private static int blinkTimer = 0;
	private static int bgFrame = 0;
	/**
	 * Static fields initialise in textual order, so this picks up the 5 already stored in
	 * animStep2. Moving this line above animStep2's declaration would start it at 0.
	 */
	private static int fadeLevel = animStep2;
	public static final int[][] chipColors = {
		{
			16777029, 12602367, 6801407
		}, {
			16777029, 12602367, 6801407
		}, {
			16777104, 15505919, 5878015
		}, {
			16777104, 15505919, 5878015
		}, {
			16771328, 8717055, 5869567
		}, {
			16771328, 8717055, 5869567
		}, {
			16764928, 8334541, 5075199
		}, {
			16764928, 8334541, 5075199
		}
	};
	public static int maxPlayers = 6;
	public static int activePlayers = 1;
	public static int currentPlayer = 0;
	public static int dealerSeat = 0;
	private static int playerChoice = 1;
	private static int idleTicks = 0;
	private static int finalPhase = 2;
	private static boolean dealerTurn = true;
	private static int hoverIndex = 3;
	private static boolean canDouble = false;
	private static boolean blink = false;
	private static boolean answered2[] = {
		false, false, false
	};
	private static int seatBets[] = {
		0, 0, 0
	};
	public static boolean insuranceOffered = false;
	public static boolean evenMoney = false;
	private static int gridColumns = 0;
	private static int gridRows = 0;
	private static boolean inputLocked = true;
	private static boolean fadeActive = false;
	private static boolean pauseFlag = true;
	private static boolean hasSave = false;
	private static boolean hudShown = true;
	private static boolean answerShown = true;
	private static boolean inputEnabled = false;
	private int currentGroup = 0;
	private static int groupMembers[][];
	private static int animFrames[] = {
		0, 1, 2
	};
	private static int cellGrid[][];
	private static boolean enableSound = true;
	private static boolean clipSet = false;
	private static boolean animating = true;
	private static int currentDifficulty = 0;
	/**
	 * Integer division at class load: fontColor is already 4 here, so this is 178 / 11 = 16. Cells
	 * are therefore square, 16 by 16.
	 */
	private static final int gridWidth = 178 / (7 + fontColor);
	private static final int gridHeight = gridWidth;
	private static String optionLabels[] = null;
	private static boolean scrollAtEnd = false;
	public static String nameOverride = " ";
	public static int fontSizes[] = {
		37, 38, 39, 40, 41, 42, 43,
		44, 45, 46, 47, 48, 49
	};
	public static int maxLives = 3;
	public static int endTime = -1;
	public static boolean gameEnded = false;
	public static int bonusTimer = 0;
	private static int comboCount;
	private static boolean musicLoop = true;
	private static boolean clearPending = true;
	private static boolean listDirty = false;
	private static boolean fxStarted = false;
	private static boolean confirmed = true;
	private static int bonusTicks = 0;
	private static int dialogY = 0;
	private static int cursorCol = 0;
	private static int cursorRow = 0;
	private static boolean vibrationOn = true;
	public String dialogLines[];
	private static int animState = 2;
	private static int frameIndex = 0;
	private static int frameTick = 0;
	public static final int[][] cardSlots = {
		{
			0, 0
		}, {
			1, 0
		}, {
			2, 0
		}
	};
	public static final int[][] pulseFrames = {
		{
			9, 0
		}, {
			10, 0
		}, {
			8, 0
		}, {
			9, 0
		}
	};
	private static boolean dirtyFlag = true;
	public static int animLoops = 0;
	private static int highScoreIndex = 0;

	public static final int[] itemIds = {
		100, 101, 4, 103, 8
	};

	private int columnCount = 10;
	private int fieldRows = 1;
	private int fieldDepth = 1;
	private static boolean gameStarted = true;
	private static boolean bodyDirty = true;
	private int lastRow = 0;
	private int lastCol = 0;
	private int moveCount = 0;
	private int textX = 0;
	private int lastMove = 0;
	private int lastStep = 0;
	private static boolean aborted = false;
	private int rowsBuffer[] = null;
	private int colsBuffer[] = null;
	private int menuOption = 100;
	private static RecordStore recordStore = null;
	private static String pendingName = "";
	private int recordCount = 0;
	private int recordSlot = 0;
	private int recordCursor = 0;
	private int recordTemp = 0;

	private static boolean recordDirty = false;
	private static int gameTurn = 0;
	private static int gameRound = 0;
	private static int gameLastTurn = -1;
	private static int gamePlayerCount = 0;
	private static int gameSeed = 0;
	private static int gameVersion = 0;
	private static long gameTimestamp = 0L;
	private static SpriteFont gameState = null;
	private static boolean scoreDirty = false;
	private static boolean rankDirty = false;

	public static int soundIndex = -1;

	public static final int stepTable[] = {
		0, 0, 0, 0, 0, 1,
		0, 0, 0, 0, 0, 1,
		0, 0, 1, 1, -1
	};

	public static byte[][] soundData;
	public static Player player;
	public static int lastPlayIndex = -1;

	/**
	 * The thread starts last, so run() never sees the fonts, resources or game data before they
	 * are loaded. state and startTime are also set before it can read them.
	 */
	public GameCanvas()
	{
		String[] prizeTexts = {"1CONTRE", "200000", "L'ARGENT", "\u00a3"};
		int[] prizeSizes = {14, 9, 8, 6};
		int[] stepSizes = {1, 1, 2, 1, 1, 2, 2, 2};
		setFullScreenMode(true);
		loadResources("/s");
		dialogFont = loadFont(0, 0, null);
		arrowSprite = createFont(1, 0, null, false);
		initGame();
		SubScreen.init();
		state = 0;
		startTime = System.currentTimeMillis();
		new Thread(this).start();
	}

	/**
	 * Anchor 0 is treated by MIDP as top-left.
	 */
	private static void drawSoftkeyIcon()
	{
		graphics.drawImage(softkeyIcon, 163, 211, 0);
	}

	// Draws the left and right softkey labels along the bottom edge.
	private static void drawSoftkeys(int rightLabel, int leftLabel)
	{
		int offsetX = 0;
		int offsetY = 0;
		bodyFont.setPalette(1);
		bodyFont.drawString(graphics, labels[leftLabel], 2, 212);
		// Right-aligns with a 2-pixel margin on the 176-pixel-wide screen. For example, a 30-pixel
		// label starts at x = 144.
		int x = 176 - bodyFont.stringWidth(labels[rightLabel]) - 2;
		bodyFont.drawString(graphics, labels[rightLabel], x, 212);
		bodyFont.setPalette(0);
	}

	private static void drawSoftkeysWithFont(int rightLabel, int leftLabel, SpriteFont font, int unused)
	{
		int offsetX = 0;
		int offsetY = 0;
		bodyFont.setPalette(1);
		font.drawString(graphics, labels[leftLabel], 2, 211);
		// Right-aligned like drawSoftkeys, but one pixel higher at y = 211.
		int x = 176 - font.stringWidth(labels[rightLabel]) - 2;
		font.drawString(graphics, labels[rightLabel], x, 211);
		bodyFont.setPalette(0);
	}

	public final void keyPressed(int keyCode)
	{
		// In state 50 raw key codes go to SubScreen unmapped, and currentScreen is left unchanged.
		if (state != 50)
		{
			handleKey(keyCode);
			return;
		}
		SubScreen.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode)
	{
		// Any release clears the current mapped key, even in state 50.
		currentScreen = -1;
		if (state == 50)
		{
			SubScreen.keyReleased(keyCode);
		}
	}

	public final void handleKey(int keyCode)
	{
		// While keyLock is positive, presses are dropped without being mapped.
		if (keyLock > 0)
		{
			return;
		}
		currentScreen = mapKeyCode(keyCode);
	}

	// Translates device key codes into the game's own key indices.
	public final int mapKeyCode(int keyCode)
	{
		switch (keyCode)
		{
			case -7:
				return 18;
			case -6:
				return 19;
			case -5:
				return 17;
			case -4:
				return 16;
			case -3:
				return 15;
			case -2:
				return 14;
			case -1:
				return 13;
			case 35:
				return 12;
			case 42:
				return 11;
			case 48:
				return 1;
			case 49:
				return 2;
			case 50:
				return 3;
			case 51:
				return 4;
			case 52:
				return 5;
			case 53:
				return 6;
			case 54:
				return 7;
			case 55:
				return 8;
			case 56:
				return 9;
			case 57:
				return 10;
			default:
				return -1;
		}
	}

	public final void hideNotify()
	{
		System.out.println("------HydeNotify-------");
		wasHidden = true;
		needsRedraw = true;
		// && binds tighter than ||, so the phase check applies only to state 32; states 20 and 37
		// record the hide time whatever the phase.
		if (state == 20 || state == 37 || state == 32 && phase == 1)
		{
			hideTime = nowTime2;
		}
		// The phase is remembered only for state 47. Every other state clears it to -1.
		if (state == 47)
		{
			clipCount = phase;
		}
		else
		{
			clipCount = -1;
		}
		// The index of the playing sound is kept in pendingSound, and playback is stopped while
		// the canvas is hidden.
		if (getPlayingSoundIndex() != -1)
		{
			hideCount++;
			pendingSound = getPlayingSoundIndex();
			System.out.println(new StringBuffer().append("soundPlayingIndex : ").append(pendingSound).toString());
			stopSound();
		}
	}

	public final void showNotify()
	{
		// wasHidden is set only in hideNotify, so a show without an earlier hide changes nothing.
		if (!wasHidden)
		{
			return;
		}
		System.out.println("------ShowNotify-------");
		currentScreen = -1;
		wasHidden = false;
		paused = false;
		needsRedraw = true;
		restoreAfterPause();
		if (state == 44)
		{
			scrollAtEnd = false;
		}
		// Leaving state 47 on return: the state comes back from savedState and the phase from
		// level.
		if (state == 47)
		{
			state = savedState;
			phase = level;
		}
		if (state == 10)
		{
			frameTick2 = 0;
		}
		gameOver2 = true;
	}

	/**
	 * Game loop on its own thread. Each pass runs one tick, then repaints and waits for the paint
	 * to finish through serviceRepaints, then sleeps 100 ms, so at most about ten frames a second.
	 * While paused it only yields and spins, without sleeping.
	 */
	public final void run()
	{
		int frame = 0;
		while (!exitRequested)
		{
			Thread.yield();
			if (paused)
			{
				continue;
			}
			System.currentTimeMillis();
			try
			{
				tick();
				repaint();
				serviceRepaints();
				Thread.sleep(100L);
				// Below 20480 bytes (20 KB) of free heap, a collection is requested between
				// frames.
				if (Runtime.getRuntime().freeMemory() < 20480L)
				{
					System.gc();
				}
			}
			catch (Exception e) {}
			if (SubScreen.quitRequested)
			{
				exitRequested = true;
			}
		}
		// Reached only once exitRequested is set, either directly or through
		// SubScreen.quitRequested after an iteration.
		Gloft1Ctr100.instance.destroyApp(true);
	}

	public final void paint(Graphics graphics)
	{
		if (backBuffer == null)
		{
			// Created on the first paint only, at a fixed 176 x 220 size. All later frames draw
			// into this same image.
			backBuffer = Image.createImage(176, 220);
			backGraphics = backBuffer.getGraphics();
		}
		render(backGraphics);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
		graphics.drawImage(backBuffer, 0, 0, 20);
	}

	public final void render(Graphics target)
	{
		// Static draw helpers such as drawSoftkeys use this field, so it must be set before the
		// state update and redraw below.
		graphics = target;
		updateCurrentState();
		if (needsRedraw)
		{
			needsRedraw = false;
			redraw(target);
		}
		// In state 47 these sound requests stay pending and play on the first render after leaving
		// that state.
		if (state != 47)
		{
			if (isPaused)
			{
				isPaused = false;
				playSound(1, -1);
			}
			if (pendingDownMove)
			{
				pendingDownMove = false;
				playSound(3, 1);
			}
			if (musicOn)
			{
				musicOn = false;
				playSound(2, -1);
			}
		}
		// In states 8, 9 and 50 this counts three renders (animFrame2 goes 1, 2, 3) and then plays
		// sound 3. Any other state cancels it silently.
		if (animPending)
		{
			if (state != 8 && state != 9 && state != 50)
			{
				animFrame2 = 0;
				animPending = false;
			}
			else
			{
				keyRepeatCount += 10;
				if (++animFrame2 > 2)
				{
					playSound(3, 1);
					animFrame2 = 0;
					animPending = false;
				}
			}
		}
		// A mapped key lasts for a single render, so holding a key does not repeat the action.
		currentScreen = -1;
	}

	public final void updateCurrentState()
	{
		// Only state 13 needs a per-frame update before drawing; every other state just redraws.
		switch (state)
		{
			case 13:
				updateTransition();
				break;
			default:
				break;
		}
	}
}
