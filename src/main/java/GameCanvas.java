/*
 * Runs a quiz game on a fixed 176x220 full-screen canvas. A background thread calls tick, which
 * passes the mapped key to the handler of the current state, then repaints; render draws that
 * state into an off-screen buffer, and paint copies the buffer to the screen. Key handlers,
 * per-state painters and updateState timers share nearly all state as static fields, chiefly
 * state, phase, currentKey, startTime and many dirty flags, and setState resets the per-screen
 * part of it on every screen change. A game loads random questions from string resources, runs a
 * 25-second answer clock with three lifelines, removes random members of a 100-slot board after
 * each answer and adds payouts to score. Progress, the player name and three high-score tables
 * live in one record store, sound plays through a single Player, and hide and show notifications
 * stop the clock and music and open an in-game menu.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Runnable supplies the game loop in run, which the constructor starts on its own thread.
 * PlayerListener lets playerUpdate queue a follow-up music track when the current one reaches its
 * end.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
	static
	{
		new Random();
		Font.getFont(0, 0, 0);
		new Vector();
	}

	private static final int ANSWER_COUNT = 3;           // number of answer options
	/**
	 * Screen where the host speaks. renderState draws it with drawGameFrame, dispatchKey sends its
	 * keys to handleHostDialogKey, and advanceState chooses the next screen from hostStep.
	 */
	private static final int STATE_HOST_DIALOG = 13;
	/**
	 * Screen for the lifeline menu. paintLifelineMenu draws it, handleLifelineKey takes its keys,
	 * and updateState toggles blink on it every 1.5 seconds.
	 */
	private static final int STATE_LIFELINES = 30;
	/**
	 * handleKey drops every key while this is above 0, so currentKey keeps its previous value.
	 */
	private static int keyLock = 0;
	/**
	 * Millisecond timestamp that most timed states measure their waits against. setState resets
	 * it, and many handlers reset it again to restart a wait from the current moment.
	 */
	public static long startTime = 0L;
	/**
	 * Current screen number. renderState, dispatchKey and updateState each switch on it, and
	 * setState is the usual way to change it because it also resets phase and the per-screen
	 * flags.
	 */
	public static int state = 0;
	/**
	 * Step within the current screen, reset to 0 by setState. Painters and handlers move it
	 * forward themselves, so callers that need another phase set it after calling setState.
	 */
	public static int phase = 0;
	/**
	 * Screen and step behind the in-game menu (state 47). dispatchKey and renderState fill them
	 * when the menu opens, and activatePauseItem or showNotify copy them back.
	 */
	public static int savedState = 0;
	public static int savedPhase = 0;
	/**
	 * render calls renderState only while this is set and clears it first, so a screen that must
	 * be drawn again on the next frame sets it again during its own drawing.
	 */
	public static boolean needsRedraw = true;
	/**
	 * Per-state frame counter that setState zeroes. Loading screens use it as their step number,
	 * and the title screen, menu marker and timer blink use it as a frame count.
	 */
	public static int stateTicks = 0;
	/**
	 * Edge, side and corner frames of the white dialog box that drawBox tiles; stepGameLoad loads
	 * both sprites from the "/d" bundle.
	 */
	private static SpriteFont boxSprite = null;
	private static SpriteFont boxTailSprite = null;
	/**
	 * Full-screen menu backdrop loaded by stepMenuLoad. setImagesLoaded(false) drops it before a
	 * game and setImagesLoaded(true) reloads it.
	 */
	private Image splashImage = null;
	/**
	 * These three flags are raised by playerUpdate when certain tracks end. render consumes them
	 * on the next frame and starts the follow-up track, but leaves them set while the in-game menu
	 * is showing.
	 */
	public static boolean gameMusicPending = false;
	public static boolean questionMusicPending = false;
	public static boolean themeMusicPending = false;
	// sprite fonts
	private static SpriteFont splashSprite = null;
	/**
	 * Font for counters and amounts. The other fonts below are built during the boot sequence in
	 * paintBoot from the "/fn" bundle.
	 */
	private static SpriteFont numberFont = null;
	private static SpriteFont smallFont = null;
	private static SpriteFont bodyFont = null;
	private static SpriteFont largeFont = null;
	private static SpriteFont textFont = null;
	/**
	 * Host character frames, drawn at 88,147 on most game screens; animOffset shifts it sideways
	 * during slide-ins.
	 */
	private static SpriteFont hostSprite = null;
	/**
	 * Animation sets for the question-value screen: set 0 for the intro, sets 1 to 11 for the
	 * per-level reveal, and frames from 26 upward for the result.
	 */
	private static SpriteFont valueSprite = null;
	private static SpriteFont menuSprite = null;
	private static SpriteFont loaderSprite = null;
	private static SpriteFont questionSprite = null;
	private static SpriteFont answerColumnSprite = null;
	private static SpriteFont mobSprite = null;
	private static SpriteFont lifelineSprite = null;
	private static SpriteFont captionSprite = null;
	private static SpriteFont hudBoxSprite = null;
	private static SpriteFont victorySprite = null;
	/**
	 * While false, playTrack and startTrack start nothing. It is set by the sound prompt (state 6)
	 * and toggled from the main menu and the pause menu.
	 */
	public static boolean soundEnabled = true;
	/**
	 * Logo drawn in state 2; dispatchKey drops it when the sound prompt is answered.
	 */
	public Image logoImage = null;
	/**
	 * Small icon drawn at 163,211 on in-game screens beside the softkey labels; it is loaded once
	 * and kept for the whole run.
	 */
	public static Image softkeyIcon = null;
	/**
	 * Blinking marker beside menu item 5, drawn while bonusVisited is false. The overlay image
	 * below is drawn over that same menu item.
	 */
	public Image newMarkerImage = null;
	public Image overlayImage = null;
	/**
	 * Full-screen board image built once per game by buildBackdrop from the board art and every
	 * member face. drawBoard copies it to the screen, and backgroundGraphics lets drawMobs paint
	 * removed members into it permanently.
	 */
	public Image backgroundImage = null;
	public Graphics backgroundGraphics = null;
	/**
	 * Divider image drawn above and below the controls screen.
	 */
	private Image separatorImage = null;
	private Image iconImage = null;

	/**
	 * Each slot is 0, 1 or 2. State 1 is skipped everywhere; state 2 marks the mobs taken in the
	 * current round. A member is 0 while in play and 2 once removed, and mobsLeft follows every
	 * change from 0 to 2.
	 */
	private static int[] mobStates;
	/**
	 * Sprite frame of each of the 100 board slots. initMobFaces fills it by row band, and
	 * initGroups overwrites the members of the three highlighted groups.
	 */
	private static int[] mobFaces;

	/**
	 * Slot count of each of the eight board rows. They add up to 100, which matches slotY and
	 * mobStates, so rowOf and cellPosition can find a slot's row and column from its index.
	 */
	private static final int[] mobsPerRow = new int[] {
		14, 15, 14, 14, 12, 12, 10, 9
	};

	/**
	 * Per-row size step. Drawing subtracts it from a base frame (5, 10, 15 or 20) to pick the body
	 * frame, so row 0 with size 1 uses base frame itself and row 7 with size 5 uses base minus 4.
	 */
	private static final int[] mobSizes = new int[] {
		1, 1, 2, 3, 4, 4, 5, 5
	};

	/**
	 * Per row: the x of the first slot and the width of one slot. cellPosition multiplies the
	 * column by the width and adds the first x.
	 */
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

	/**
	 * Clip height of a member cell in each row, used so a redraw touches only that cell.
	 */
	private static final int[] slotHeights = {
		12, 12, 14, 16, 17, 15, 14, 14
	};

	/**
	 * Top y of each of the 100 slots, listed row by row in the same order as mobsPerRow, 14 values
	 * for row 0, then 15 for row 1, and so on.
	 */
	private static final int[] slotY = {
		35, 36, 36, 37, 37, 37, 37, 37, 37, 37, 36, 35, 35, 34, 47, 48, 49, 49, 49, 49, 49, 49, 49, 49,
		49, 48, 47, 46, 45, 59, 60, 61, 61, 61, 61, 61, 61, 61, 61, 61, 60, 59, 58, 72, 73, 74, 74, 74, 74, 74,
		74, 74, 74, 74, 74, 73, 73, 89, 88, 88, 88, 88, 88, 88, 88, 88, 88, 89, 89, 105, 105, 104, 103, 103,
		103, 103, 103, 103, 103, 104, 105, 120, 120, 118, 118, 118, 118, 118, 119, 120, 120, 136, 135, 135, 134,
		134, 134, 134, 135, 135
	};

	/**
	 * Inclusive ranges of random face frames: initMobFaces uses the back range for rows 0 and 1,
	 * the mid range for rows 2 to 4 and the front range for rows 5 to 7.
	 */
	private static int frontFaceMin 		= 25;
	private static int frontFaceMax 	= 48;
	private static int midFaceMin 		= 49;
	private static int midFaceMax 	= 65;
	private static int backFaceMin 	= 66;
	private static int backFaceMax 	= 80;
	/**
	 * animateBanner counts fadeLevel down from fadeStart and wraps it back when it falls below
	 * fadeMin.
	 */
	private static int fadeStart 	= 5;
	private static int fadeMin 	= -40;

	/**
	 * Top-left corners of the five 21x21 key boxes that drawKeypad draws, in the order of the keys
	 * 2, 4, 8, 6 and 5.
	 */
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

	/**
	 * Group name ids that initGroups tests. A group named primaryPick uses column 0 of the frame
	 * tables, specialPick and secondaryPick use column 1, and any other name a random column from
	 * 2 to 4.
	 */
	private static int primaryPick = 0;
	private static int secondaryPick = 5;
	private static int specialPick = 13;

	/**
	 * Face frame for group 0, 1 and 2 (rows) by column; initGroups writes the chosen one into
	 * mobFaces for all five members of the group.
	 */
	private final int[][] faceFrameTable = new int[][] {
			{78, 71, 76, 79, 70},
			{59, 52, 49, 50, 56},
			{25, 41, 40, 29, 34},
	};

	/**
	 * Blink frames matching faceFrameTable; drawMobBlink adds bgFrame, 0 or 1, so each member
	 * alternates between two frames.
	 */
	private final int[][] blinkFrameTable = new int[][] {
			{163, 165, 157, 159, 161},
			{153, 155, 147, 149, 151},
			{137, 139, 141, 143, 145}
	};

	/**
	 * Lowest first slot of group 0, 1 and 2; initGroups pairs them with the upper bounds 14, 56
	 * and 85.
	 */
	private static int firstGroupMin = 0;
	private static int secondGroupMin = 29;
	private static int thirdGroupMin = 67;
	/**
	 * Money paid per removed member on the current question. getPayTableIndex sets it from
	 * payTable, and resetPayLevel and resetAll put it back to 100.
	 */
	private static int valuePerMob = 100;
	/**
	 * Money won so far. stepState adds roundEliminated times valuePerMob, and a cleared board sets
	 * it to 200000.
	 */
	private static int score = 0;
	private static int correctCount = 0;
	/**
	 * 1-based number of the current question. It chooses the easy, medium or hard table in
	 * getQuestionLines and the pay level, and nextRound raises it after a correct answer.
	 */
	private static int questionNumber = 1;
	/**
	 * Members still in play out of 100. markChosen lowers it by one per newly removed member,
	 * knockOutAllMobs sets it to 0, and many texts and branches depend on it.
	 */
	private static int mobsLeft = 100;
	/**
	 * Members counted as removed in this round; paintElimination rebuilds it from mobStates in
	 * phases 3 and 4, and the payout uses it.
	 */
	private static int roundEliminated = 0;

	/**
	 * Per-level flags of questions already asked. pickRandomIndices sets them,
	 * resetFlagsIfExhausted clears a level when too few are left, and they persist as bitsets in
	 * records 1 to 3.
	 */
	private static boolean[]
		easyUsed = null,
	    mediumUsed = null,
	    hardUsed = null;

	/**
	 * Set by prepareQuestionFlags after the stored flags are read. Saving flags on exit or on the
	 * score screen happens only when it is set, so flags loaded at start are never overwritten by
	 * empty arrays.
	 */
	private static boolean flagsLoaded = false;

	/**
	 * Text of the questions picked for this game, with four strings per question in the answer
	 * arrays: three answer texts and then the number of the correct one.
	 */
	private static String[]
			easyQuestions = null,
			easyAnswers = null,
			mediumQuestions = null,
			mediumAnswers = null,
			hardQuestions = null,
			hardAnswers = null;

	/**
	 * Name typed in state 10, at most nine characters. The ### placeholder inserts it, and it is
	 * stored in record 4 and in each high-score record.
	 */
	public static String playerName = "";

	/**
	 * edgeFlashPixels (880 values) and fullFlashPixels (2500 values) are created by resetAll and
	 * filled with a flash colour each time the last five seconds are drawn.
	 */
	public static int[]
			edgeFlashPixels = null, // pixel buffer for the drawRGB overlays
			fullFlashPixels = null;

	/**
	 * While true, paintHighScores saves the level flags and the name record once per run and then
	 * clears it.
	 */
	public static boolean
			sessionSavePending = true;

	/**
	 * Three high-score tables of ten names, record ids and values each. A record id of -1 marks an
	 * empty row that drawing, sorting and ranking skip; loadScoreLists fills them and
	 * clearScoreData drops them.
	 */
	public static String[]
			topMoneyNames,
			topQuestionNames,
			topEliminatedNames;

	public static int[]
			topMoneyRecords,
			topEliminatedRecords,
			topQuestionRecords;
	public static int[]
			topMoneyScores = null,
			topQuestionScores = null,
			topEliminatedScores = null;
	/**
	 * Vertical gap between text lines, normally 4. drawAnswerRow and drawQuestion set it to 2
	 * while they draw and put back 4 afterwards.
	 */
	public static int lineGap = 4;
	/**
	 * wasHidden is set by hideNotify and makes showNotify act. justShown is set by showNotify and
	 * consumed once by renderState, which then opens the in-game menu or resumes music.
	 */
	public static boolean
			wasHidden = false,
			justShown = false;
	/**
	 * Track that was playing when the game was hidden or paused, or -1; it is restarted when play
	 * resumes.
	 */
	private static int pendingSound = -1;
	/**
	 * Phase of the in-game menu at the moment the game was hidden, so renderState can reopen the
	 * same page, or -1 when the menu was not showing.
	 */
	private static int hiddenMenuPhase = -1;
	public int hideCount = 0;
	public int showCount = 0;
	public int keyRepeatCount = 0;
	/**
	 * run skips a whole loop pass while paused is set and leaves the loop once exitRequested is
	 * set, then destroys the MIDlet.
	 */
	public static boolean
			paused = false,
			exitRequested = false;
	/**
	 * Graphics of the frame being drawn. render stores the back-buffer graphics here, and most
	 * drawing helpers draw on this field and ignore their own Graphics parameter.
	 */
	public static Graphics graphics = null;
	// timer / focus state
	public static long
			answerStartTime = 0L,
			pausedSeconds = 0L,
			nowTime = 0L,
			hideTime = 0L,
			clockSeconds = 0L,
			extraSeconds = 0L;

	/**
	 * timeToppedUp marks a top-up of the answer clock by the lifeline menu; updateTimer takes one
	 * second back once. menuMusicRetry asks render to retry the menu music.
	 */
	public static boolean
			timeToppedUp = false,
			menuMusicRetry = false;

	/**
	 * Number of frames render has waited before retrying the menu music; the third frame plays it.
	 */
	public static int menuMusicWait = 0;
	/**
	 * When set, startTrack waits 500 ms once before starting a track and then clears it.
	 */
	public static boolean
		startDelayPending = false;
	/**
	 * 176x220 image created on the first paint. Each frame draws into it, so screens that redraw
	 * only part of themselves keep the rest of the previous frame.
	 */
	public Image backBuffer = null;
	public Graphics backGraphics;
	/**
	 * Cached wrapped text of the states 3 and 4 notices; whoever enters those states sets it to
	 * null so the new text is wrapped.
	 */
	public String[] introLines;
	/**
	 * Makes the title screen draw its backdrop once when phase 1 starts; restoreAfterPause sets it
	 * again after a return.
	 */
	private static boolean bannerDirty = true;
	public static int menuItemCount = 0;

	/**
	 * Text ids of the main-menu entries in display order, rebuilt by buildMenu; the ids also
	 * select the action in activateMainMenuItem.
	 */
	public static int[] menuItems; // holds the different menu items required by context

	/**
	 * Index into menuItems of the highlighted entry; handleMainMenuKey wraps it at both ends.
	 */
	public static int
			selectedItem = 0,
			menuTop = 0,
			menuLeft = 0;

	/**
	 * hasScores is false when the store holds no money record, which drops the scores entry from
	 * the menu. scoresFromMenu records whether the score screen was opened from the menu rather
	 * than after a game.
	 */
	public static boolean
			hasScores = true,
			scoresFromMenu = false;

	/**
	 * Top-left of the blinking marker, or -1 when no marker is shown. resourceCount is the entry
	 * count read by loadResourceFile.
	 */
	public static int
		newMarkerX = -1,
		newMarkerY = -1,
		resourceCount;

	/**
	 * Start offsets of the entries in the last resource file read; entry i spans from offset i to
	 * offset i + 1.
	 */
	public static int[] resourceOffsets;
	/**
	 * Bytes of each entry of the resource file currently loaded. Sprites are built from it right
	 * after loading and it is released afterwards to free memory.
	 */
	public static byte[][] resourceData;
	public static InputStream resourceStream;
	/**
	 * String table read from "/strings0.str", indexed by text id. lookupText expands placeholders
	 * in it, while some painters draw entries as they are.
	 */
	public static String[] labels;
	public static String[] lastAnswers;
	/**
	 * Sorted question indices chosen by pickRandomIndices; loadRandomStrings needs them in
	 * ascending order because it reads the file only forward.
	 */
	public static int[] randomIndices;

	/**
	 * Percent shown by the loading bars; the bar is loadProgress * 88 / 100 pixels wide, so 50
	 * gives 44 pixels.
	 */
	private static int loadProgress = 0;
	/**
	 * 0 or 1, the highlighted choice on the name confirmation screen; up and down keys flip it.
	 */
	public int confirmChoice = 0;

	/**
	 * hasName switches the name screen from typing to confirming an existing name. nameFull stops
	 * further typing once nine characters are reached.
	 */
	public boolean
			hasName = false,
			nameFull = false;
	/**
	 * Multi-tap character shown after the name but not yet part of it.
	 */
	public char pendingChar = ' ';

	/**
	 * Characters for each digit key. The mapped key index k (1 for '0' up to 10 for '9') uses row
	 * k - 1, and repeated presses walk the row: key 3 ('2') gives A, B, C, 2 and then A again.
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

	/**
	 * charCount is the length of the row being cycled, charCursor the next position in it,
	 * nameLength the committed length, and lastKey the key of the pending character or -1 when
	 * none is pending.
	 */
	public int charCount = 0;
	public int charCursor = 0;
	public int nameLength = 0;
	public int lastKey = -1;

	/**
	 * Label ids of the two choices on the name confirmation screen, in the order matching
	 * confirmChoice 0 and 1.
	 */
	public static final int[] labelOrder = new int[] {
		127, 128
	};

	/**
	 * One-time request for a full repaint on screens that otherwise redraw only their changing
	 * parts; in the host dialog it also makes drawDialog load the text of hostTextId.
	 */
	public static boolean fullRedraw = true;
	/**
	 * Mapped key of this frame, or -1. handleKey sets it, render clears it after drawing, and
	 * setState clears it, so each press is handled once and does not carry into a new screen.
	 */
	public static int currentKey = -1;
	/**
	 * textLineHeight is the caption strip height on the title screen; linesPerPage is how many
	 * rows a paged text box shows at once; pageFirstRow is the first row of the page shown.
	 */
	public static int textLineHeight = 9;
	public static int linesPerPage = 3;
	public static int pageFirstRow = 0;
	/**
	 * Shared generator for randomBetween; randomInt makes its own new Random on every call
	 * instead.
	 */
	public static Random random = new Random();
	private static int visibleLines = 0;
	/**
	 * Screen, dialog step and phase of the last paged draw. The paging helpers compare them to the
	 * current values and restart at the first page when they differ.
	 */
	public static int prevState = -1;
	public static int prevHostStep = -1;
	public static int prevPhase = -1;
	/**
	 * Time of the last page turn; the timed paging helpers and the lifeline menu turn a page when
	 * more than four seconds have passed.
	 */
	public static long pageStartTime = 0L;
	/**
	 * Extra milliseconds added to several waits in updateState. Every page turn adds 4000, so a
	 * screen with more text waits longer, and setState resets it.
	 */
	public static int delayBase = 0;
	/**
	 * True when the page shown is the last one; confirm keys only act once it is set, and before
	 * that they request a page turn.
	 */
	public static boolean isLastPage = false;
	/**
	 * Extra x added to the next words of a sentence, because drawWord inserts spaces into some
	 * highlighted words and those words become wider.
	 */
	public int wordOffset = 0;
	/**
	 * payLevelChosen is 1 once the pay level of the current question is chosen. payLevel is the
	 * 1-based index into payTable, which holds eleven payouts per member.
	 */
	private static int payLevelChosen = 0;
	private static int payLevel = 1;
	private static final int[] payTable = {
		100, 150, 200, 250, 300, 350,
		400, 500, 600, 700, 1000
	};
	/**
	 * revealFrame counts reveal frames on the value screen. animOffset is how far the host has
	 * slid sideways, in steps of 10 pixels.
	 */
	private static int revealFrame = 0;
	private static int animOffset = 0;
	/**
	 * -1 asks the value screen for a full redraw; 0 and 1 mark partial redraw steps.
	 */
	private static int redrawMode = -1;
	/**
	 * Index of the focused answer, 0 to 2, or -1 when none; resetRound sets -1 and handleInput
	 * focuses the first available answer.
	 */
	private static int focusedButton = -1;
	/**
	 * How many answer rows the answer screen has revealed during phase 0; updateState raises it
	 * every 700 ms plus delayBase.
	 */
	private static int answersRevealed = 0;

	/**
	 * All six orders of three answers. loadAnswerRow picks one row at random so the stored answers
	 * appear shuffled.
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
	/**
	 * Entries 0 to 2 map a shown column to a stored answer index, and entry 3 holds the column of
	 * the correct answer, which getCorrectIndex returns.
	 */
	private static byte answerRow[] = {
		0, 0, 0, 0
	};
	/**
	 * Makes getQuestionLines load the answer order once per question; resetRound and resetAll
	 * clear it for the next question.
	 */
	private static boolean answerRowLoaded = false;
	/**
	 * Set once the locked answer has been drawn in full after its animation; updateState waits for
	 * it before showing the result.
	 */
	private static boolean lockedAnswerDrawn = false;

	/**
	 * Set when an answer is locked in by the player, by the clock or by the reveal lifeline; it
	 * blocks further moves and confirms until resetRound.
	 */
	public static boolean
		answerCommitted = false;
	/**
	 * False for answers removed from choice, such as a wrong pick under the second-chance lifeline
	 * or the answer forced by the clock; focus moves skip them.
	 */
	public static boolean[] answerAvailable = {
		true, true, true, true
	};

	/**
	 * Request to redraw the question, answers and HUD of the answer screen; painters clear it once
	 * drawn.
	 */
	public static boolean changed = true;
	public static boolean redrawQuestion = false;
	/**
	 * Set when the lifeline menu opens. rollMobCount reads it for the last member and clears it on
	 * every roll.
	 */
	public static boolean helpTriggered = false;
	/**
	 * Seconds left on the answer clock, from 25 down to 0; updateTimer computes it from elapsed
	 * time and extraSeconds.
	 */
	public static long timeLeft = 25L;
	/**
	 * Number of frames the clock digits stay visible in one blink; drawHud sets it to the seconds
	 * left.
	 */
	public static int blinkLength = 0;
	/**
	 * Set by handleInput and consumed by the painter, which moves the focus in the drawing pass so
	 * the old and new rows are redrawn together.
	 */
	private static int moveDirection = -1; // pending selection move: 0 = previous, 1 = next
	private static boolean movePending = false;
	public static int animFrame = 0;
	/**
	 * stepState uses it to roll first and read keys only on later calls.
	 */
	private static boolean confirmArmed = false;
	/**
	 * True once the members to remove for the current question have been rolled; resetMobs and the
	 * poll lifeline clear it.
	 */
	private static boolean rollDone = false;
	/**
	 * Number shown on the poll result; rollMobCount sets it and markChosen uses it as the number
	 * of poll picks.
	 */
	private static int pollCount = 0;
	private static int pollWrongIds[] = null;
	/**
	 * currentMob counts members already counted up on the elimination screen, one every 600 ms;
	 * chosenCount is the number removed by this roll.
	 */
	private static int currentMob = 0;
	private static int chosenCount = 0;
	/**
	 * When set, drawMobs(2) paints removed members into the board image instead of the screen, so
	 * they stay marked in later frames.
	 */
	private static boolean endFlag = false;
	/**
	 * Frame offset of the count box while paintElimination phase 5 steps frame 73 down to 69.
	 */
	private static int countBoxStep = 0;
	private static boolean eliminationDirty = true;
	/**
	 * How many times the last-member branch of rollMobCount has rolled; after more than two rolls
	 * it always takes the member.
	 */
	private static int lastMobRolls = 0;
	/**
	 * Size of the last roll. While pollActive is set, drawNumber adds it to the count shown.
	 */
	private static int rolledCount = 0;
	/**
	 * The largest take band of rollMobCount can be chosen only once per game; resetAll clears
	 * this.
	 */
	private static boolean bigTakeUsed = false;
	/**
	 * Members not marked 1 when the last roll was made; the elimination screen shows it minus
	 * currentMob as the count left.
	 */
	private static int mobsBeforeRoll = 0;
	/**
	 * drawnCount is how many removed members have already been drawn by the count-up. rowEnd is
	 * the end of the last row found by rowOf, which cellPosition reads, so rowOf must run for a
	 * slot before cellPosition is called for it.
	 */
	private static int drawnCount = 0;
	private static int rowEnd = 0;
	/**
	 * 0 or 1; drawMobBlink adds it to the blink frame and flips it after each member.
	 */
	private static int bgFrame = 0;
	/**
	 * Static fields initialise in textual order, so this picks up the 5 already stored in
	 * fadeStart. Moving this line above fadeStart's declaration would start it at 0.
	 */
	private static int fadeLevel = fadeStart;
	/**
	 * Eight rows of three colours. animateBanner fills bands 0 to 6 from these rows, so the last
	 * row is not reached by its loop.
	 */
	public static final int[][] bannerColors = {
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
	/**
	 * bannerEdge is the band where the old colour column gives way to the new one; bannerTick
	 * counts calls between edge moves.
	 */
	public static int bannerEdge = 6;
	public static int bannerNewColor = 1;
	public static int bannerOldColor = 0;
	public static int bannerTick = 0;
	/**
	 * 1 or 2, the option highlighted on the cash-out choice; the toggle keys flip it.
	 */
	private static int playerChoice = 1;
	/**
	 * Frames of the cash-out intro arrow played so far; the choice cannot be confirmed before the
	 * sprite's set 5 has played out.
	 */
	private static int introFrame = 0;
	/**
	 * Host frame counter of the cash-out and value screens; checkSkipEvent sets it to 0 so the
	 * next frames draw host frames 1 and 2.
	 */
	private static int hostFrame = 2;
	private static boolean panelDirty = true;
	/**
	 * Highlighted row of the lifeline menu, counted among unused lifelines only, so it is mapped
	 * back to a lifeline index before use.
	 */
	private static int hoverIndex = 3;
	private static boolean lifelineBlocked = false;
	private static boolean blink = false;
	/**
	 * Which of the three lifelines has been used in this game; resetLifelines clears them.
	 */
	private static boolean lifelineUsed[] = {
		false, false, false
	};
	/**
	 * Question number on which each lifeline was used, or 0; hasTwoLifelinesThisQuestion counts
	 * matches with questionNumber.
	 */
	private static int lifelineQuestion[] = {
		0, 0, 0
	};
	/**
	 * Set by the second-chance lifeline. The next wrong confirm only removes that answer and plays
	 * on; the flag then clears.
	 */
	public static boolean secondChance = false;
	/**
	 * Set by the reveal lifeline, which shows the correct answer; the next confirm moves on to
	 * nextRound.
	 */
	public static boolean revealActive = false;
	/**
	 * Number of rows of the lifeline menu and the y of its first row, fixed at the last full
	 * redraw.
	 */
	private static int lifelineRows = 0;
	private static int lifelineTopY = 0;
	private static boolean lifelineMenuDirty = true;
	/**
	 * Set when the poll lifeline moves on from its question phase; drawNumber then adds
	 * rolledCount to the count shown.
	 */
	private static boolean pollActive = false;
	private static boolean pollScreenDirty = true;
	/**
	 * Whether a name record exists; typing mode uses it to decide whether the back key offers the
	 * stored name for confirmation.
	 */
	private static boolean hasSave = false;
	private static boolean boardDirty = true;
	private static boolean answerDirty = true;
	private static boolean gameScreenDirty = false;
	private int currentGroup = 0;
	/**
	 * Three groups of five slot indices that state 40 highlights one group at a time; initGroups
	 * fills them.
	 */
	private static int groupMembers[][];
	/**
	 * Offsets into labels from 150 that name each group; initGroups draws them from 0-4, 5-9 and
	 * 10-14.
	 */
	private static int groupNameIds[] = {
		0, 1, 2
	};
	/**
	 * Blink frame for each member of each group, chosen with the face in initGroups.
	 */
	private static int groupBlinkFrames[][];
	private static boolean groupsDirty = true;
	private static boolean clipSet = false;
	/**
	 * One-time redraw flag of the controls and help screens; changePage and setState set it.
	 */
	private static boolean pageDirty = true;
	/**
	 * First line of the page shown by the help and credits screens.
	 */
	private static int topLine = 0;
	/**
	 * Integer division at class load: lineGap is already 4 here, so this is 178 / 11 = 16 credit
	 * lines a page, and each page turn scrolls by the same 16.
	 */
	private static final int pageLines = 178 / (7 + lineGap);
	/**
	 * Number of lines a page turn scrolls the credits; it equals pageLines, so each turn shows the
	 * next full page.
	 */
	private static final int scrollStep = pageLines;
	/**
	 * Credits text wrapped to the screen width, cached until the credits screen is left.
	 */
	private static String creditLines[] = null;
	private static boolean scrollAtEnd = false;
	/**
	 * Version from the application property "MIDlet-Version", read on the credits screen and
	 * inserted by the ##* placeholder.
	 */
	public static String appVersion = " ";
	public static int fontSizes[] = {
		37, 38, 39, 40, 41, 42, 43,
		44, 45, 46, 47, 48, 49
	};
	/**
	 * Unused lifelines when the host dialog introduces a question; advanceState turns it into the
	 * text id 56 minus this count.
	 */
	public static int lifelinesLeft = 3;
	/**
	 * Label id of the text the host dialog shows; advanceState increments it on every confirm and
	 * some steps reset it.
	 */
	public static int hostTextId = -1;
	/**
	 * Request to draw the dialog box and its text again.
	 */
	public static boolean dialogDirty = false;
	/**
	 * Step of the host dialog sequence; advanceState switches on it to decide what the next
	 * confirm does.
	 */
	public static int hostStep = 0;
	/**
	 * Text id of the cash-out remark, picked from 67 to 68 while needsRemark is set; setState sets
	 * needsRemark again.
	 */
	private static int remarkTextId;
	private static boolean needsRemark = true;
	/**
	 * Makes drawGameFrame redraw the whole background once; stepFlashAnim sets it on each flash
	 * frame.
	 */
	private static boolean clearPending = true;
	/**
	 * Set when the flash animation finishes; the host dialog then shows the caption on step 0.
	 */
	private static boolean flashDone = false;
	/**
	 * When set, the last dialog step leads to the score screen through state 49; otherwise it
	 * returns to the menu through state 48.
	 */
	private static boolean showScores = false;
	/**
	 * False means a page turn is requested. Confirm keys and the lifeline timer clear it, and
	 * drawPagedText turns the page and sets it back.
	 */
	private static boolean pageAdvanced = true;
	/**
	 * Position and size of the host dialog box, set by loadMessage to 8,5 and 160x50.
	 */
	private static int dialogX = 0;
	private static int dialogY = 0;
	private static int dialogWidth = 0;
	private static int dialogHeight = 0;
	/**
	 * Chooses whether a new game starts with the host introduction (hostStep 0, text 31) or jumps
	 * to step 1 with text 34.
	 */
	private static boolean hostIntroOn = true;
	public String dialogLines[];
	/**
	 * Bit 2 plays the host flash frames and bit 1 the pulse frames; 4 plays neither, so drawAnim
	 * only draws the idle host when asked.
	 */
	private static int animState = 2;
	private static int frameIndex = 0;
	private static int frameTick = 0;
	/**
	 * Each row is {host frame, extra calls to hold}; with a hold of 0 each frame shows for two
	 * calls.
	 */
	public static final int[][] flashFrames = {
		{
			0, 0
		}, {
			1, 0
		}, {
			2, 0
		}
	};
	/**
	 * Pulse frames with the same layout as flashFrames; stepPulseAnim plays the four rows 2 *
	 * linesPerPage times.
	 */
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
	/**
	 * Makes drawAnim draw the idle host frame once when neither animation bit is set.
	 */
	private static boolean hostIdleDirty = true;
	public static int animLoops = 0;
	/**
	 * Highlighted entry of the in-game menu, wrapped at both ends by handlePauseMenuKey.
	 */
	private static int pauseMenuIndex = 0;

	/**
	 * In-game menu entries, also used as label ids: 100 resumes, 101 shows controls and help, 4
	 * toggles sound, 103 asks to return to the menu and 8 asks to exit.
	 */
	public static final int[] itemIds = {
		100, 101, 4, 103, 8
	};

	/**
	 * Help paging: lines per page, the 1-based page shown and the page count, all computed by
	 * drawHelpText.
	 */
	private int helpLinesPerPage = 10;
	private int helpPage = 1;
	private int helpPageCount = 1;
	/**
	 * scoreListDirty redraws the score table once; scoresPending makes the score screen record or
	 * sort the results once per entry.
	 */
	private static boolean scoreListDirty = true;
	private static boolean scoresPending = true;
	/**
	 * Layout of the score table, set while scoreListDirty is set and reused by later passes.
	 */
	private int scoreRowHeight = 0;
	private int scoreMarginX = 0;
	private int scoreTopY = 0;
	private int textX = 0;
	private int scoreFirstRowY = 0;
	/**
	 * Table to return to when the delete confirmation of the score screen is cancelled.
	 */
	private int returnTable = 0;
	/**
	 * Makes drawVictoryScreen load its sprite and start its music once per visit;
	 * restoreAfterPause and stepState clear it.
	 */
	private static boolean winSetupDone = false;
	/**
	 * Positions of the twinkling dots of the victory screen; sparkCount is how many there are.
	 */
	private int sparkX[] = null;
	private int sparkY[] = null;
	private int sparkCount = 100;
	/**
	 * Record store handle. Every persistence method opens it, and all except deleteScoreRecords
	 * close it and set it back to null in a finally block.
	 */
	private static RecordStore recordStore = null;
	/**
	 * Name read from or written to the last record; typing mode restores it on the back key.
	 */
	private static String recordName = "";
	/**
	 * The three values written by saveToSlot: money, questions answered and members removed;
	 * recordType says which one the record carries.
	 */
	private int recordMoney = 0;
	private int recordQuestions = 0;
	private int recordOpponents = 0;
	private int recordType = 0;

	/**
	 * Whether the bonus game has been visited. It is stored in byte 1 of record 1 and hides the
	 * menu marker once true.
	 */
	private static boolean bonusVisited = false;
	private static int recordNameLength = 0;
	/**
	 * State of the single animation drawAnimation can run: which set and key started it, its frame
	 * count, current frame and that frame's duration and start time.
	 */
	private static int animId = 0;
	private static int animKey = -1;
	private static int animFrameCount = 0;
	private static int animFrameIndex = 0;
	private static int animFrameDuration = 0;
	private static long animFrameStart = 0L;
	private static SpriteFont animSprite = null;
	private static boolean animLooping = false;
	/**
	 * Set when a non-looping animation has played its frames. Painters test it to move on, and
	 * setState clears it.
	 */
	private static boolean animDone = false;

	/**
	 * Track currently playing, or -1; playerUpdate uses it to decide which track follows.
	 */
	public static int soundIndex = -1;

	/**
	 * Player type of each track: 0 MIDI, 1 AMR and -1 for none. loadSounds stops copying at the
	 * first -1, so tracks 0 to 15 exist.
	 */
	public static final int trackTypes[] = {
		0, 0, 0, 0, 0, 1,
		0, 0, 0, 0, 0, 1,
		0, 0, 1, 1, -1
	};

	/**
	 * Bytes of each track, kept from loadSounds for the whole run; player is the only Player, and
	 * loadedTrack the track it holds or -1.
	 */
	public static byte[][] soundData;
	public static Player player;
	public static int loadedTrack = -1;

	public GameCanvas()
	{
		// Full-screen mode is requested before anything is drawn, so later drawing can rely on the
		// whole 176x220 area.
		setFullScreenMode(true);
		// The "/s" bundle holds the splash and loader sprites; it stays loaded until paintBoot
		// reads the next file over it.
		loadResourceFile("/s");
		splashSprite = createSprite(0, 0, null);
		loaderSprite = createSpriteWithFlag(1, 0, null, false);
		// GameController.init runs before state is set to 0 and before the game thread starts, so
		// the first tick sees a fully set-up controller.
		initGame();
		GameController.init();
		state = 0;
		startTime = System.currentTimeMillis();
		// The thread starts last, after every field the first tick reads has been set.
		new Thread(this).start();
	}

	private static void drawSoftkeyIcon()
	{
		// Anchor 0 is the top-left corner, so the icon's top-left sits at 163,211.
		graphics.drawImage(softkeyIcon, 163, 211, 0);
	}

	// Draws the left and right softkey labels along the bottom edge.
	private static void drawSoftkeys(int rightLabel, int leftLabel)
	{
		// Palette 1 is used for the labels and put back to 0 afterwards. The right label ends 2
		// pixels from the right edge: x is 176 minus its width minus 2, so a 40-pixel label starts
		// at 134.
		bodyFont.setPalette(1);
		bodyFont.drawString(graphics, labels[leftLabel], 2, 212);
		int x = 176 - bodyFont.stringWidth(labels[rightLabel]) - 2;
		bodyFont.drawString(graphics, labels[rightLabel], x, 212);
		bodyFont.setPalette(0);
	}

	/**
	 * Same as drawSoftkeys but with the caller's font and one pixel higher, at y 211.
	 */
	private static void drawSoftkeysWithFont(int rightLabel, int leftLabel, SpriteFont font, int unused)
	{
		bodyFont.setPalette(1);
		font.drawString(graphics, labels[leftLabel], 2, 211);
		int x = 176 - font.stringWidth(labels[rightLabel]) - 2;
		font.drawString(graphics, labels[rightLabel], x, 211);
		bodyFont.setPalette(0);
	}

	public final void keyPressed(int keyCode)
	{
		// In state 50 raw key codes go to GameController unmapped, and currentKey is left unchanged.
		if (state != 50)
		{
			// The key is only stored as currentKey; the next tick acts on it.
			handleKey(keyCode);
			return;
		}
		GameController.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode)
	{
		// Clearing currentKey on release means a key pressed and released within one 100 ms loop
		// sleep is not seen by the next tick.
		currentKey = -1;
		if (state == 50)
		{
			GameController.keyReleased(keyCode);
		}
	}

	/**
	 * Stores the mapped key for dispatchKey; nothing is acted on here.
	 */
	public final void handleKey(int keyCode)
	{
		if (keyLock > 0)
		{
			return;
		}
		currentKey = mapKeyCode(keyCode);
	}

	// Translates device key codes into the game's own key indices.
	public final int mapKeyCode(int keyCode)
	{
		// Digits '0' to '9' (codes 48 to 57) become 1 to 10, '*' becomes 11, '#' 12, and the
		// negative device codes 13 to 19. Handlers treat 13 and 3 as up, 14 and 9 as down, 15 and
		// 5 as left, 16 and 7 as right, 17 and 6 as select, 19 as the confirm softkey and 18 as
		// back. Unknown codes give -1, which no handler acts on.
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
		// Logs the notification to the console.
		System.out.println("------HydeNotify-------");
		wasHidden = true;
		needsRedraw = true;
		// In the timed answer states the running clock is kept in hideTime, so excludeHiddenTime
		// can later subtract the time spent hidden.
		if (state == 20 || state == 37 || state == 32 && phase == 1)
		{
			hideTime = clockSeconds;
		}
		if (state == 47)
		{
			hiddenMenuPhase = phase;
		}
		else
		{
			hiddenMenuPhase = -1;
		}
		// The playing track is kept in pendingSound before stopping, so the same track can restart
		// once play resumes.
		if (getPlayingTrack() != -1)
		{
			hideCount++;
			pendingSound = getPlayingTrack();
			System.out.println(new StringBuffer().append("soundPlayingIndex : ").append(pendingSound).toString());
			stopSound();
		}
	}

	public final void showNotify()
	{
		// A show without a prior hide, such as the first display, changes nothing.
		if (!wasHidden)
		{
			return;
		}
		System.out.println("------ShowNotify-------");
		currentKey = -1;
		wasHidden = false;
		paused = false;
		needsRedraw = true;
		// restoreAfterPause marks every screen dirty and, in timed states, removes the hidden time
		// from the clock.
		restoreAfterPause();
		if (state == 44)
		{
			scrollAtEnd = false;
		}
		// Leaving state 47 on return: the state comes back from savedState and the phase from
		// savedPhase.
		if (state == 47)
		{
			state = savedState;
			phase = savedPhase;
		}
		// The name confirmation screen always comes back with the first choice highlighted.
		if (state == 10)
		{
			confirmChoice = 0;
		}
		// renderState reads justShown on the next frame to open the in-game menu or resume the
		// music.
		justShown = true;
	}

	public final void run()
	{
		// Each pass runs one tick, one repaint and a 100 ms sleep, so the game advances at most
		// about ten steps a second; any exception in a pass is swallowed so the loop keeps
		// running.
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
				// Below 20480 bytes of free memory a garbage collection is requested before the
				// next pass.
				if (Runtime.getRuntime().freeMemory() < 20480L)
				{
					System.gc();
				}
			}
			catch (Exception e) {}
			// A quit asked for by GameController ends the loop after the current pass.
			if (GameController.quitRequested)
			{
				exitRequested = true;
			}
		}
		// Reached only once exitRequested is set, either directly or through
		// GameController.quitRequested after an iteration.
		Gloft1Ctr100.instance.destroyApp(true);
	}

	public final void paint(Graphics graphics)
	{
		// The back buffer is created on the first paint and kept; all frames are drawn into it and
		// copied at 0,0 with anchor 20 (top-left).
		if (backBuffer == null)
		{
			backBuffer = Image.createImage(176, 220);
			backGraphics = backBuffer.getGraphics();
		}
		render(backGraphics);
		graphics.drawImage(backBuffer, 0, 0, 20);
	}

	/**
	 * Runs a frame: state-specific updates, the drawing if needsRedraw is set, queued music, the
	 * menu music retry, and finally currentKey is cleared so a key is acted on in one frame only.
	 */
	public final void render(Graphics target)
	{
		graphics = target;
		updateCurrentState();
		if (needsRedraw)
		{
			needsRedraw = false;
			renderState(target);
		}
		// Queued follow-up tracks wait while the in-game menu is open. Tracks 1 and 2 loop forever
		// (loop count -1), track 3 plays once.
		if (state != 47)
		{
			if (gameMusicPending)
			{
				gameMusicPending = false;
				playTrack(1, -1);
			}
			if (themeMusicPending)
			{
				themeMusicPending = false;
				playTrack(3, 1);
			}
			if (questionMusicPending)
			{
				questionMusicPending = false;
				playTrack(2, -1);
			}
		}
		// In states 8, 9 and 50 this counts three renders (menuMusicWait goes 1, 2, 3) and then plays
		// sound 3. Any other state cancels it silently.
		if (menuMusicRetry)
		{
			if (state != 8 && state != 9 && state != 50)
			{
				menuMusicWait = 0;
				menuMusicRetry = false;
			}
			else
			{
				keyRepeatCount += 10;
				if (++menuMusicWait > 2)
				{
					playTrack(3, 1);
					menuMusicWait = 0;
					menuMusicRetry = false;
				}
			}
		}
		currentKey = -1;
	}

	public final void updateCurrentState()
	{
		switch (state)
		{
			case STATE_HOST_DIALOG:
				updateTransition();
				break;
			default:
				break;
		}
	}

	// One game-loop step: the key dispatch for every state, then the timers of the states that
	// renderState does not step.
	private void tick()
	{
		// Keys are handled before the timers, so a key and a timeout in the same step both act,
		// key first.
		dispatchKey();
		switch (state)
		{
			case 0:
			case 2:
			case 3:
			case 4:
			case 24:
			case 33:
			case 44:
				updateState();
				break;
			default:
				break;
		}
	}

	private void initGame()
	{
	}

	private void updateTransition()
	{
	}

	// A key on an intro screen does at once what its timer would do.
	private void skipIntro()
	{
		// No key pressed, so the timer in updateState decides when the intro screens move on.
		if (currentKey == -1)
		{
			return;
		}
		// Only states 2, 3 and 4 move forward on a key; states 0 and 5 reach this method but have
		// no case.
		switch (state)
		{
			case 2:
				setState(3);
				stateTicks = 0;
				break;
			case 3:
				setState(4);
				introLines = null;
				break;
			case 4:
				setState(6);
				introLines = null;
				break;
			default:
				break;
		}
	}

	/**
	 * Keys on the victory screen only ask for a redraw; the screen moves on by the timers in
	 * updateState and drawVictoryScreen.
	 */
	private void handleWinScreenKey()
	{
		needsRedraw = true;
	}

	private void clearTimers()
	{
	}

	private void lockAnswer()
	{
	}

	private void closePrompt()
	{
	}

	public static final boolean isMusicPlaying()
	{
		// True only while the Player is in the started state.
		return getPlayingTrack() != -1;
	}

	
		/**
		 * Draws the current state. Several cases also call updateState here, because tick steps
		 * only the states 0, 2, 3, 4, 24, 33 and 44; states 6, 8 and 50 redraw every frame.
		 */
		public final void renderState(final Graphics g)
		{
			switch (GameCanvas.state)
			{
				case 0:
					this.paintSplash(g);
					break;
				case 1:
					this.paintBoot(g);
					break;
				case 2:
					this.paintLogo(g);
					break;
				case 3:
					this.paintSoundNotice(g);
					break;
				case 4:
					this.paintWelcome(g);
					break;
				case 6:
					this.paintSoundPrompt(g);
					// The sound prompt is drawn again every frame.
					GameCanvas.needsRedraw = true;
					break;
				case 7:
					this.stepMenuLoad(g);
					break;
				case 8:
					this.paintTitleScreen(g);
					// The title screen redraws every frame, and updateState moves it from phase 0
					// to 1 after one second.
					updateState();
					break;
				case 9:
					this.paintMainMenu(g);
					break;
				case 10:
					this.drawNameEntry(g);
					updateState();
					break;
				case 12:
					this.stepGameLoad(g);
					break;
				case STATE_HOST_DIALOG:
					drawGameFrame();
					drawSoftkeyIcon();
					break;
				case 18:
					paintQuestionValue();
					drawSoftkeyIcon();
					break;
				case 20:
					paintAnswerScreen();
					drawSoftkeyIcon();
					drawSoftkeys(125, 174);
					updateState();
					break;
				case 22:
					paintElimination();
					drawSoftkeyIcon();
					updateState();
					break;
				case 23:
					paintCashOutChoice();
					drawSoftkeyIcon();
					updateState();
					break;
				case 26:
					refreshDisplay();
					drawSoftkeyIcon();
					updateState();
					break;
				case STATE_LIFELINES:
					paintLifelineMenu();
					drawSoftkeyIcon();
					updateState();
					break;
				case 32:
					paintPollScreen();
					drawSoftkeyIcon();
					updateState();
					break;
				case 36:
					drawNameDisplay();
					updateState();
					break;
				case 37:
					paintGameScreen();
					drawSoftkeyIcon();
					updateState();
					break;
				case 40:
					drawMobGroups();
					drawSoftkeyIcon();
					updateState();
					break;
				case 41:
					showTextDialog();
					break;
				case 42:
					drawControlsScreen();
					break;
				case 43:
					if (pageDirty) {
						this.clearScreen();
					}
					drawHelpScreen();
					break;
				case 44:
					drawAboutScreen();
					break;
				case 45:
					paintHighScores();
					break;
				case 46:
					drawVictoryScreen();
					drawSoftkeyIcon();
					updateState();
					break;
				case 47:
					paintPauseMenu();
					break;
				case 48:
					stepLoading(true);
					break;
				case 49:
					stepLoading(false);
					break;
				case 50:
				{
					if (GameController.titleMusicPending) {
						playTrack(3, 1);
						System.out.println("TItle playing");
						GameController.titleMusicPending = false;
					}
					// A true result from GameController.update ends the bonus game: bonusVisited
					// is saved with the level flags and the main menu opens.
					final boolean finished = GameController.update();
					GameController.paint(GameCanvas.graphics);
					// GameController can ask for the music to stop; the request is served and
					// cleared here.
					if (GameController.stopSoundRequested)
					{
						stopSound();
						GameController.stopSoundRequested = false;
					}
					if (finished) {
						bonusVisited = true;
						saveLevelFlags();
						this.setState(9);
					}
					GameCanvas.needsRedraw = true;
					break;
				}
				default:
					break;
			}
			// The in-game menu opens only from the states listed in isOverlayState. The current
			// state and phase are kept in savedState and savedPhase so play can resume.
			if (GameCanvas.justShown){
				// A return to the game while one of the playable screens is shown opens the
				// in-game menu over the dimmed screen.
				if (isOverlayState())
				{
					System.out.println(" in Update  -isIGMState-");
					
					GameCanvas.savedState = GameCanvas.state;
					GameCanvas.savedPhase = GameCanvas.phase;
					GameCanvas.state = 47;
			
					// dim the screen behind the in-game menu
					int []rgb = new int [2500];
					// A 50x50 tile with alpha processing, drawn on a 4x5 grid with the edge tiles
					// cut to the 176x220 screen, so one small buffer dims everything.
					for (int aa=0; aa<2500; aa++)
					    rgb[aa]=0xC41B1B25;

					for (int iii=0; iii<4; iii++)
					{
					    for (int jjj=0; jjj<5; jjj++)
					    {
						GameCanvas.graphics.drawRGB(rgb, 0, 50, iii * 50, jjj * 50, Math.min(50, 176 - iii * 50), Math.min(50, 220 - jjj * 50), true);
					    }
					}
					
					if(hiddenMenuPhase!=-1)
					{
						// Play resumes at phase hiddenMenuPhase when that is set, otherwise at phase 0.
						GameCanvas.phase = hiddenMenuPhase;
					}
					else{
					GameCanvas.phase = 0;	
					}
					
					GameCanvas.needsRedraw = true;
					
				    // Music that restarted in the meantime is stopped and kept in pendingSound, so
				    // the menu opens silent.
				    if (getPlayingTrack() != -1){
				    	System.out.println("Again Stop Sound in Ingame");
					pendingSound = getPlayingTrack();
					stopSound();
				    }
				}
				else
				{
					// Returning to a menu or other non-playing screen restarts the track that was
					// playing when the game was hidden; tracks 1 and 2 loop forever, others play
					// once.
					if(pendingSound != -1)
					{
					    showCount++;
					    if(pendingSound != 1 && pendingSound != 2)
					    {
						playTrack(pendingSound, 1);
					    }
					    else
					    {
						playTrack(pendingSound, -1);
					    }
					    pendingSound    = -1;
					    // If nothing is playing after the resume attempt in states 8, 9 or 50,
					    // menuMusicRetry is raised.
					    if(getPlayingTrack() == -1 &&
						(GameCanvas.state==8 ||
						    GameCanvas.state==9 ||
						    GameCanvas.state==50
						))
					    {
						menuMusicRetry = true;
					    }					
					}
				}
			}
			// Cleared on every frame, so a return is handled on the first frame after showNotify
			// only.
			GameCanvas.justShown = false;
		}

		private static boolean isOverlayState()
		{
		    // True for the playable screens from the host dialog to the victory screen; only these
		    // open the in-game menu after a return.
		    boolean pauseAllowed = false;

		    switch (state)
		    {
		    case STATE_HOST_DIALOG:
		    case 18:
		    case 20:
		    case 22:
		    case 23:
		    case 26:
		    case STATE_LIFELINES:
		    case 32:
		    case 37:
		    case 40:
		    case 46:
		    	pauseAllowed = true;
		    	break;
		    default:
		    	break;
		    }
		    return pauseAllowed;
		}
		
	
		private void clearScreen()
		{
			// fillRect obeys the current clip, so callers set a clip first to clear only part of
			// the screen, as drawNameEntry does.
			graphics.setColor(0x00000000);
			graphics.fillRect(0, 0, 176, 220);
		}
	
		private Image loadImage(String path )
		{
		    // Returns null when the image is missing or fails to load, and drawing a null image
		    // later depends on each caller.
		    Image image;
		    
		    try
		    {
			image = Image.createImage(path);
		    }catch (Exception e)
		    {
			image = null;
		    }  
		    return image;
		}
	
		public final void setState(final int state)
		{
		    // Resets the per-screen fields on each screen change: frame counter, timers, key,
		    // animation, phase, dirty flags and paging. Callers set any other phase or field after
		    // calling it, because it zeroes phase.
		    fullRedraw = true;
		    stateTicks = 0;
		    GameCanvas.state = state;
		    delayBase = 0;
		    currentKey = -1;
		    animKey = -1;
		    animDone = false;
		  	GameCanvas.phase = 0;
			startTime = System.currentTimeMillis();
			needsRemark = true;
			remarkTextId = 0;
			GameCanvas.needsRedraw = true;
		    clearPending = true;
			hostIdleDirty = true;
			movePending = false;
			redrawMode = -1;
			pageAdvanced = true;
			pageDirty = true;
		}
		
		public final void paintSplash(final Graphics g)
		{
		    // Clears the screen before drawing so the frames of the splash animation do not pile
		    // up.
		    clearBackground(g);
		    g.setClip(0, 0, 176, 220);
		    // setState clears animDone, so the frame-8 path runs once and hands over to state
		    // 1.
		    if(!animDone){
			// Plays set 0 of the splash sprite once, keyed by the state, until drawAnimation
			// reports it finished.
			drawAnimation(g, splashSprite, 0 , state, 88,110,0,0,0,false);
		    }	
		    else{
		    	// The last splash frame, 8, is drawn before moving to the boot screen, which keeps
		    	// drawing the same frame under its loading bar.
		    	splashSprite.drawFrame(g, 8 , 88,110,0,0,0);
		    	this.setState(1);
                        this.introLines        = null;
		    	stateTicks           = 0;
		    	needsRedraw  = true;
		    }
		}

		private void clearBackground(final Graphics g){
		    g.setColor(0);
		    g.fillRect(0, 0, 176, 220);    
		}
	
		public final void paintLogo(final Graphics g)
		{
		    clearBackground(g);
		    // Anchor VCENTER | HCENTER centres the logo on the screen centre 88,110.
		    g.drawImage(this.logoImage,88,110,Graphics.VCENTER| Graphics.HCENTER);
		}
	
		public final void paintSoundNotice(final Graphics g)
		{
		    clearBackground(g);
		    g.setClip(0, 0, 176, 220);
		    // Drops the splash sprite's image data, which later states no longer draw; dispatchKey
		    // drops the whole sprite when state 6 ends.
		    splashSprite.images=null;
		    // Wrapped text is cached in introLines, so it must be nulled before entering this state
		    // or the previous lines are reused.
		    if (introLines == null){
			// Text 11 is wrapped to the full screen width with the large font and drawn centred.
			introLines = largeFont.wrapText(GameCanvas.lookupText(11), 176);
		    }
		    largeFont.setPalette(1);
		    this.drawTextLines(introLines,6, lineGap, largeFont,false);
		    largeFont.setPalette(0);
		}
	
		public final void paintWelcome(final Graphics g)
		{
			clearBackground(g);
			g.setClip(0, 0, 176, 220);
			if (introLines == null)
			{
				// Text 12, wrapped once and then reused on every frame of state 4.
				introLines = largeFont.wrapText(GameCanvas.lookupText(12), 176);
			}
			largeFont.setPalette(1);
			this.drawTextLines(introLines,6, lineGap, largeFont,false);
			largeFont.setPalette(0);
		}
		
		public final void paintSoundPrompt(final Graphics g)
		{
		    clearBackground(g);
		    // Text 108 asks about sound; dispatchKey takes key 19 as yes and 18 as no.
		    this.paintMessage(g,108);
		}
	
		public final void paintMessage(final Graphics g, final int bundleId)
		{
		    bodyFont.setPalette(1);
		    // Wraps and draws the text on every call; the softkey labels 128 and 127 go at the
		    // bottom.
		    this.drawTextLines(bodyFont.wrapText(GameCanvas.lookupText(bundleId), 176),6, lineGap, bodyFont,false);
		    g.setClip(0, 0, 176, 220);
		    drawSoftkeys(128, 127);
		    bodyFont.setPalette(0);
		}
		
		public final void paintTitleScreen(final Graphics g)
		{
			// Phase 0 shows only the backdrop; updateState moves to phase 1 after one second,
			// where the caption blinks.
			switch (GameCanvas.phase)
			{
				case 0:
					g.drawImage(this.splashImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
					break;
				case 1:
				    if(bannerDirty){
					g.drawImage(this.splashImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
					bannerDirty = false;
				    }
				    // stateTicks is incremented even when the test fails. Ticks 0-4 run
				    // drawBottomCaption, ticks 5-8 repaint a strip textLineHeight high at
				    // 220 - 3*textLineHeight, and the tenth frame resets stateTicks.
				    if (stateTicks++< 5)
				    {
					this.drawBottomCaption();
				    }
				    else if (stateTicks < 10){
					g.setClip(0, 220 - 3 * textLineHeight, 176, textLineHeight);
					g.drawImage(this.splashImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
				    }else{
					stateTicks = 0;
				    }
				    break;
				default:
					break;
			}
		
			// The title screen asks to be drawn every frame so the caption keeps blinking.
			GameCanvas.needsRedraw = true;
		}
		
	
		public final void buildMenu()
		{
		    // Counts the entries: 6 normally, 7 with the bonus game, one fewer without stored
		    // scores.
		    hasScores = true;
		    menuItemCount = GameController.bonusGameEnabled?7:6 ;
		    // Loads the score tables so the first money record id shows whether any score has been
		    // stored.
		    this.loadScoreLists();
		    // Forgets the name of the last record read, so typing mode cannot offer an older name
		    // after a return to the menu.
		    GameCanvas.recordName = "";
		    //check if file is corrupted.
		    if(topMoneyRecords[0] == -1){
			hasScores = false;
			menuItemCount--; //if highscore record is corrupted remove 'continue' option
		    }
		    
		    // The fill below writes exactly menuItemCount items: 2, 3, optional 5, 4, optional 6, 7,
		    // 8. The last write has no increment, so the count must match the items written.
		    // Example: bonus on and a valid record give 7 items.
		    GameCanvas.menuItems = new int[menuItemCount];
		    int index = 0;
		    GameCanvas.menuItems[index++] = 2;
		    GameCanvas.menuItems[index++] = 3;
		    if(GameController.bonusGameEnabled)
		    GameCanvas.menuItems[index++] = 5;
		    GameCanvas.menuItems[index++] = 4;
		    if (hasScores) GameCanvas.menuItems[index++] = 6;
		    GameCanvas.menuItems[index++] = 7;
		    GameCanvas.menuItems[index] = 8;
		    // Both values are 136.
		    menuTop = menuLeft = 136;
		}
		
		public final void paintMainMenu(final Graphics g)
		{
			final String SPACE = " ";
			String itemText;
			int itemCount, itemY = 0, itemIndex, itemX, textWidth;
			// Every call starts with the full screen as clip, since the marker branch below
			// narrows it.
			g.setClip(0, 0, 176, 220);
			// fullRedraw requests a full repaint; otherwise only the blinking marker is updated.
			if (GameCanvas.fullRedraw)
			{
			    // Full redraw: backdrop, menu frame, every entry and the softkeys; the marker
			    // branch then only touches the marker area.
			    g.drawImage(this.splashImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
			    menuSprite.drawFrame(g, 0, 88, 110, 0, 0, Graphics.VCENTER | Graphics.HCENTER);
			    // The blink position is cleared on every full repaint, so a menu without item 5
			    // keeps none from an earlier one.
			    GameCanvas.newMarkerX = -1;
		
			    for (itemIndex = 0, itemCount = GameCanvas.menuItems.length; itemIndex < itemCount; ++itemIndex)
			    {
				// Entry texts come from lookupText, so placeholders in them are expanded; the
				// sound entry also gets the on or off word.
				itemText = GameCanvas.lookupText(GameCanvas.menuItems[itemIndex]);
				if (GameCanvas.menuItems[itemIndex] == 4){
				    itemText += (SPACE + (soundEnabled?lookupText(9):lookupText(10)));
				}
				textWidth = bodyFont.stringWidth(itemText);
				// itemX holds the x where the centred text starts.
				itemX = 88 - (textWidth >> 1);
				
				// Entries are 15 pixels apart and centred on y 110. With 7 entries (odd), entry 0
				// sits at 110 - 3*15 - 3 = 62 and entry 3 at 107; with 6 entries (even), entry 0
				// sits at 110 - 3*15 + 4 = 69.
				if ((itemCount % 2) == 1)
				{
				    itemY = 110 - ((itemCount >> 1) - itemIndex) * 15 - 3;
				}
				else
				{
				    itemY = 110 - ((itemCount >> 1) - itemIndex) * 15 + 4;
				}
		
				// The highlighted entry gets arrow frames 5 and 6 just outside its text, anchored
				// right and left of it.
				if (GameCanvas.selectedItem == itemIndex)
				{
				    menuSprite.drawFrame(g, 5, 88 - (textWidth >> 1), itemY + 3, 0, 0, Graphics.VCENTER | Graphics.RIGHT);
				    menuSprite.drawFrame(g, 6, 88 + (textWidth >> 1), itemY + 3, 0, 0, Graphics.VCENTER | Graphics.LEFT);
				}
				if(GameCanvas.menuItems[itemIndex]!=5){
				    bodyFont.setPalette(0);
				}	
				else{
				    // The blink position is set again only when the overlay image exists,
				    // bonusVisited is false and the item is not selected. A value of -1 skips the
				    // blink branch below.
				    bodyFont.setPalette(1);
				    g.drawImage(this.overlayImage, itemX -1 , itemY, Graphics.LEFT | Graphics.TOP);
				    // remember where the blinking marker goes
				    if(this.newMarkerImage!=null && !bonusVisited && GameCanvas.selectedItem!= itemIndex){
					newMarkerX=88-(textWidth >> 1)- newMarkerImage.getWidth()-3;
					newMarkerY = itemY;
				    }
				}
				bodyFont.drawString(g, itemText, itemX, itemY);
				
				// The overlay is drawn again after the text so it sits on top of the entry.
				if(GameCanvas.menuItems[itemIndex]==5){
				    g.drawImage(this.overlayImage, itemX -1 ,
					    itemY  , Graphics.LEFT | Graphics.TOP);
				}	
			    }
			    drawSoftkeys(125, 126);
			
			    GameCanvas.fullRedraw = false;
			}
			else
			{
				// Marker-only frame: the clip is narrowed to the marker, the menu frame is redrawn
				// under it, and the marker shows for four frames and is hidden for five, since
				// stateTicks runs from 0 to 9 before it resets.
				if (newMarkerX != -1)
				{
					g.setClip(newMarkerX, newMarkerY, newMarkerImage.getWidth(), newMarkerImage.getHeight());
					menuSprite.drawFrame(g, 0, 88, 110, 0, 0, Graphics.VCENTER | Graphics.HCENTER);
					if (stateTicks++ < 4)
					{
						g.drawImage(this.newMarkerImage, newMarkerX, newMarkerY, Graphics.LEFT | Graphics.TOP);
					}else if (stateTicks > 8){
						stateTicks           = 0;
					}
					g.setClip(0, 0, 176, 220);
				}
			}
		}
			
		
		public final void handleMainMenuKey()
		{
		    // Every key makes the menu redraw, including keys no case handles.
		    GameCanvas.needsRedraw = true; 
		    
		    switch (GameCanvas.currentKey)
	    	    {
			case 3:
			case 13:
	            	    // Moves up with wrap: from 0 to menuItemCount - 1.
	            	    GameCanvas.selectedItem = GameCanvas.selectedItem == 0
	                		? GameCanvas.menuItemCount-1
	                			: GameCanvas.selectedItem - 1;            	
				GameCanvas.needsRedraw = true;		
				GameCanvas.fullRedraw                = true;              
				return;
				
			case 6:
			case 17:
			case 19:
			    // Select acts on the highlighted entry; the menu is then redrawn in full if it
			    // stays.
			    activateMainMenuItem();
			    GameCanvas.fullRedraw                = true;	  
			    break;
		                
		        case 9:
		        case 14:
		            	// Moves down with wrap: from the last entry back to 0.
		            	GameCanvas.selectedItem = GameCanvas.selectedItem == GameCanvas.menuItemCount-1
		                		? 0
		                			: GameCanvas.selectedItem + 1;              	
		        	GameCanvas.needsRedraw = true;
				GameCanvas.fullRedraw                = true;                 
				return;
			default:
				break;
		    }	    
		}
	
		public final void activateMainMenuItem()
		{
		    // Switches on the entry's text id, not its position, so the menu can leave out entries
		    // without changing the actions.
		    switch (GameCanvas.menuItems[GameCanvas.selectedItem])
		    {
			case 2:
		            	// setState runs first because it resets stateTicks and fullRedraw; the name-entry
		            	// fields are set after it.
		            	setState(10);    	
			// A name already typed in this run is offered for confirmation; otherwise the stored
			// name record is read first.
			if (GameCanvas.playerName.length() > 0)
			{
				this.hasName = true;
				System.out.println("---PN1--");
		    	    }else
		            	{
		            		System.out.println("PlayerName is ::"+GameCanvas.recordName);
		            		this.loadPlayerName();

		            		if (GameCanvas.playerName.length() > 0)
		            		{
		            			this.hasName = true;
		            			System.out.println("---PN2--");
		            		}else
		            		{
		            			this.hasName = false;
		            			System.out.println("---PN3--");
		            		}
		            	}

		                // The name-entry fields are reset after setState because setState does not
		                // know about them.
		                this.confirmChoice        = 0;
		                stateTicks           = 0;
		                GameCanvas.fullRedraw      = true;
		                this.charCount     = 0;
		                this.charCursor       = 0;
		                this.nameLength    = 0;
		                this.lastKey        = -1;
		                this.nameFull  = false;
		    	    GameCanvas.needsRedraw = true;
		    	    // Track 16 plays once on most menu selections.
		    	    playTrack(16, 1);
		    	    return;
		        
		        case 3:
		            setState(42);  
		            playTrack(16, 1);
		            return;

		        case 4:
		        	// Sound 9 starts when soundEnabled turns on; any sound stops when it turns
		        	// off.
		        	soundEnabled = !soundEnabled;
		        	if (soundEnabled) {
		        		playTrack(9, 1);	
		        	}else{
		        		stopSound();
		        	}
				GameCanvas.needsRedraw = true;		
		        	return;

		        case 5:
		        	// The saved game is cleared and slot data written only while bonusVisited is
		        	// false. bonusVisited is set here, and again when state 50 finishes.
		        	if (!bonusVisited) {
		        		bonusVisited = true;
		                	saveLevelFlags();
		                	this.loadPlayerName();
		                	this.saveToSlot(4,4);
		        	}
		                // GameController shows its own loading screen before state 50 hands
		                // control to it.
		                GameController.showLoading("CHARGEMENT...", 2);
		                this.setState(50);
		            	GameCanvas.needsRedraw = true;		
				playTrack(16, 1);
		            return;

                        case 6:    
			    // Opening scores from the menu: the tables are only sorted and shown, and the back
			    // key does not restart the menu music.
			    setState(45);
			    GameCanvas.scoreListDirty = true;
			    scoresPending =true;
			    showScores = false;
		            GameCanvas.scoresFromMenu = true;
		            playTrack(16, 1);
		            return;

		        case 7:
			    // Credits are wrapped again from scratch on entry.
			    introLines =null;
			    setState(44);
			    playTrack(16, 1);
			    return;

		        case 8:
		            // State 41 asks whether to exit.
		            setState(41);
		            playTrack(16, 1);
		            break;

		        default:
		            break;
		    }    
		}

		private SpriteFont createSprite(final int bundle, final int index, final String path)
		{
		    // Builds a sprite from an entry of the resource file currently loaded, so the file
		    // must be loaded first; callers may release it afterwards.
		    return createSpriteWithFlag(bundle, index, path, true);
		}

		private SpriteFont createSpriteWithFlag(final int bundle, final int index, final String path, final boolean b)
		{
		    // The string lists the characters of a font in glyph order; null is used for image
		    // sprites.
		    final SpriteFont f = new SpriteFont(path);
			// getResource(bundle) is the entry of the loaded file; index selects the image inside
			// it.
			f.load(GameCanvas.getResource(bundle), index);
		    return f;
		}

		public static final void loadResourceFile(final String aFilename)
		{
			// The file starts with a two-byte little-endian count, then count four-byte
			// little-endian offsets, then the data. Entry i is offset[i+1] - offset[i] bytes, so
			// the last offset only marks the end: offsets 0, 10 and 25 give entries of 10 and 15
			// bytes and a null third entry.
			int size = 0;
		//LIBRARY FILE FORMAT DESCRIPTION
		/*
		 * short Number of resources
		 * long Resource address table {
		 * ...
		 * }
		 * long Resource table {
		 * ...
		 * }
		 */
			try
	        {
			// The leading slash makes the path absolute inside the application's resources.
			resourceStream = "".getClass().getResourceAsStream(aFilename);
	
			// first we read the number of table entries
			GameCanvas.resourceCount =  resourceStream.read() & 0xFF ;
			GameCanvas.resourceCount += (resourceStream.read() & 0xFF) << 8;
	
			// resourceCount holds the entry count for the rest of the loader.
			resourceOffsets = new int[GameCanvas.resourceCount];
			// Then we read table entries
			for (int i = 0; i < GameCanvas.resourceCount; ++i){
			
				resourceOffsets[i]    =  resourceStream.read() & 0xFF;
				resourceOffsets[i]  += (resourceStream.read() & 0xFF) << 8;
				resourceOffsets[i] += (resourceStream.read() & 0xFF) << 16;
				resourceOffsets[i] += (resourceStream.read() & 0xFF) << 24;
			}
	
			GameCanvas.resourceData = new byte[GameCanvas.resourceCount][];
	
			// Then we read resources themselves
			for (int i = 0; i < (GameCanvas.resourceCount - 1); ++i){
			
				size = resourceOffsets[i + 1] - resourceOffsets[i];
				// An entry of zero bytes stays null, so getResource returns null for it.
				if (size > 0 ){
				    // Create resource buffer
				    GameCanvas.resourceData[i] = new byte[size];
				    // Entries are read back to back in order; readFully blocks until each buffer
				    // is full.
				    new DataInputStream(resourceStream).readFully( GameCanvas.resourceData[i] );
				}
			}
			resourceStream.close();
			resourceStream = null;
	        }catch (Exception e){        
			// Any failure is only logged, and the arrays keep whatever was read before it.
			System.out.println("Here is the problem:"+aFilename);
	        new StringBuffer().append( e.getMessage() ).append(" Library ").append( aFilename ).append(" Can not be loaded.").toString();
	        }
		}
		
		public static final void releaseResources()
		{
		    // Drops the loaded file so its bytes can be collected; getResource must not be called
		    // again before the next loadResourceFile.
		    resourceOffsets = null;
			GameCanvas.resourceData = null;
		    GameCanvas.resourceCount = 0;
		    System.gc();
		}
	
		/**
		 * Returns null for empty or last entries. After releaseResources, resourceData is null
		 * and this throws NullPointerException.
		 */
		public static final byte[] getResource(final int n)
		{
			return GameCanvas.resourceData[n];
		}
		
		public static final String[] loadStringTable(final String path)
		{	
			/*
		String file description
		{
		          short Number of strings
	                  short Length of following string
		          string ...
		          .
		          .
		}
		 */
			String [] dataString = null;
		    // The file starts with a two-byte string count, and each string is a two-byte length
		    // followed by that many bytes.
		    int numberOfStrings = 0;
		    int length = 0;
		   	StringBuffer strBuf = null;
			  try{
		        final DataInputStream input1 = new DataInputStream(path.getClass().getResourceAsStream(path));
		        byte uint8_strings[] = new byte[2];
		        
		        input1.readFully( uint8_strings );
		        dataString = new String[numberOfStrings = (readShort( uint8_strings ))];
		        for(int i=0; i <numberOfStrings;++i){
		        	uint8_strings = new byte[2];
		        	input1.readFully(uint8_strings);
		        	
		        	byte[] uint8_string = new byte[length =(readShortAt(uint8_strings,0))];
			        input1.readFully(uint8_string);
			        strBuf=new StringBuffer();
			        strBuf.setLength(length);
		            for ( int j = 0; j < length; ++j ){
		            	// Each byte becomes one character with code 0 to 255, so the file's bytes
		            	// map directly onto the first 256 Unicode characters.
		            	strBuf.setCharAt(j,(char)( uint8_string[j] & 0xFF ));
		            	}
		            dataString[i]= strBuf.toString();
		        }
		         input1.close();
		        
		    } catch ( final Exception localException1 ) {}
		    // On a read failure the array is returned as far as it was filled, or null if the
		    // count could not be read.
		    return dataString;
		}
		
		public static final int readShort(final byte src[])
		{
		    // Little-endian: src[0] is the low byte, so bytes 0x34 and 0x12 give 0x1234.
		    return ((src[0] & 0xFF)) | ((src[1] & 0xFF) << 8);
		}
		

		public static final int readShortAt(final byte []src, int index)
		{
		    return ((src[index] & 0xFF)) | ((src[index+1] & 0xFF) << 8);
		}

		public static final void prepareQuestionFlags(final int type,final int size,final int max)
		{
		    // The first call loads the stored level flags once. flagsLoaded then stays true, so flags
		    // set since are not overwritten.
		    int cnt = 0;
		    if(!GameCanvas.flagsLoaded){
		    	loadLevelFlags();
		    	GameCanvas.flagsLoaded= true;
		    }
		    // Type 1 is the easy set with 185 questions, type 2 medium with 262, type 3 hard with
		    // 225; size is the level's question count and max the number to be picked.
		    switch ( type ){
		        case 1:
		            if (GameCanvas.easyUsed == null)
		            {
		    	    GameCanvas.easyUsed = new boolean[185];
		    	    for (cnt=0;cnt<GameCanvas.easyUsed.length;cnt++)
		    		    GameCanvas.easyUsed[cnt]=false;
		            }
		    	    resetFlagsIfExhausted(GameCanvas.easyUsed,size,max);
		    	    break;
		        case 2:
		            if (GameCanvas.mediumUsed == null)
		            {
		    	    GameCanvas.mediumUsed = new boolean[262];
		    	    for (cnt=0;cnt<GameCanvas.mediumUsed.length;cnt++)
		    		    GameCanvas.mediumUsed[cnt]=false;
		            }
		    	    resetFlagsIfExhausted(GameCanvas.mediumUsed,size,max);
		    	    break;
		        case 3:
		            if (GameCanvas.hardUsed == null)
		            {
		    	    GameCanvas.hardUsed = new boolean[225];
		    	    for (cnt=0;cnt<GameCanvas.hardUsed.length;cnt++)
		    		    GameCanvas.hardUsed[cnt]=false;
		            }
		            resetFlagsIfExhausted(GameCanvas.hardUsed,size,max);
		            break;
		        default:
		            break;
		    }
		}
		
		public static final void resetFlagsIfExhausted(final boolean levelFlags[], int size, final int max)
		{
		    int cnt = 0;
		    // Counts unused entries and stops one past max, since only whether max are left
		    // matters.
		    for (int i=0; i <size;++i){
			
		        if (!levelFlags[i])
		            cnt++; 
		        if (cnt>max)
		            break;
		    }
		
		    // not enough unused entries left: start over
		    if (cnt < max)
		    {
			for (int i=0; i <size;++i) 
		            levelFlags[i] = false;
		    }
		}

		public static final String[] loadRandomStrings(final String path,final int noOfStrings, final int noOfGroups, final int type)
		{
			String dataString [] = null;
			// Four answer strings per picked question.
			GameCanvas.lastAnswers = new String[noOfStrings * 4];
			// Flags are prepared and, if needed, cleared before picking, so pickRandomIndices can
			// always find enough unused questions.
			prepareQuestionFlags(type,noOfGroups,noOfStrings);
			final byte [] uint8_string = new byte[2];
			int uint8_strings = 0;
			int noOfIndex =0;
			int index=0, index2 = 0, stride=0;
			pickRandomIndices(noOfStrings,noOfGroups,type);			
			// every entry is followed by four related strings
			stride = 5*GameCanvas.randomIndices[0];
			try{
		        DataInputStream input;
		        (input = new DataInputStream(path.getClass().getResourceAsStream(path))).readFully(uint8_string);
		        noOfIndex = readShort(uint8_string);
		        dataString = new String[noOfStrings];
		        // Every string is read, whether kept or not, because strings have variable length
		        // and can only be skipped by reading them.
		        for(int i=0; i <noOfIndex;++i){
		        	byte[] uint8_strings1 = new byte[2];
		            input.readFully(uint8_strings1);
		            byte[] uint8_string2 = new byte[uint8_strings=(readShortAt(uint8_strings1,0))];
			        input.readFully(uint8_string2);
			        // The start of a picked group: the question is kept, and the inner loop reads
			        // its four answers and adds 4 to i, so the outer i++ moves past the whole
			        // group.
			        if(i == stride){
			        	final StringBuffer strBuf = new StringBuffer();
			        	strBuf.setLength(uint8_string2.length);
			            for ( int j = 0, cnt = uint8_string2.length; j < cnt; ++j )
			            {
			            	strBuf.setCharAt(j,(char)( uint8_string2[j] & 0xFF ));
			            	}			        
			            dataString[index2]=strBuf.toString();
			            index2++;			            
			            // The next pick becomes the target; ascending picks let the single forward
			            // pass find them all.
			            if(index2<randomIndices.length){
			            	stride = 5*GameCanvas.randomIndices[(index2)];
			            	}
			            for(int j=0;j<4;j++){
			            	byte[] uint8_strings2 = new byte[2];
			            	input.readFully(uint8_strings2);
			            	byte[] uint8_string1 = new byte[readShortAt(uint8_strings2,0)];
					        input.readFully(uint8_string1);
					        final StringBuffer strBuf1=new StringBuffer();
					        strBuf1.setLength(uint8_string1.length);
					        for (int k = 0, cnt = uint8_string1.length; k < cnt; ++k ){
					        	strBuf1.setCharAt(k,(char)( uint8_string1[k] & 0xFF));
					        	}
					        // The answers of the index-th pick go to lastAnswers[index * 4] to
					        // [index * 4 + 3], in the order they appear in the file.
					        GameCanvas.lastAnswers[(index*4)+j] =strBuf1.toString();
			            	i++;
			            }
			            index++;			        	
			        } 
			   if(index2>=randomIndices.length){
				   break;
			   }
		        }
		        input.close();
		        return dataString;
		    } catch ( final Exception exception ) {}
		    return dataString;
		}
		
		public static final void pickRandomIndices(final int noOfrandomNums,final int range,final int type)
		{	
			int rand = 0;
			boolean[] levelFlags=null;
		    GameCanvas.randomIndices = new int[noOfrandomNums];
		    levelFlags = getFlagArray( type );
		    for (int cnta = 0; cnta < GameCanvas.randomIndices.length; ++cnta )
		    	GameCanvas.randomIndices[cnta]=-1;
			// Loops until enough distinct unflagged values are found, so the flag array must hold
			// at least noOfrandomNums false entries below range. resetFlagsIfExhausted, reached through
			// prepareQuestionFlags with the same limits, clears the array when fewer remain.
			for(int cnt=0; cnt<noOfrandomNums;){
			    // Candidates range over 0 to range - 1 and are redrawn until one is unflagged and
			    // not picked yet.
			    rand = randomInt(range);
				if(!levelFlags[rand]){
					int j=0;
					for(j=0;j<cnt;j++) {
				    	   if(rand == GameCanvas.randomIndices[j])
				    	    break;
					}
					if(j == cnt){
					// The pick is recorded in the shared flag array, so later calls skip it until
					// resetFlagsIfExhausted clears it.
					levelFlags[rand]=true;
					// keep the picked indices sorted
					for(int i=0;i<cnt; i++){
						if(rand<(GameCanvas.randomIndices[i])){
							int tempIndex= rand;
							rand = GameCanvas.randomIndices[i];
							GameCanvas.randomIndices[i] = tempIndex;
						}
					}
					GameCanvas.randomIndices[(cnt)]=rand;	
					cnt++;
					}			
				}
			}
			System.out.println("Random numbers selected are");
			for(int i=0; i<GameCanvas.randomIndices.length;i++)
			    System.out.print(" "+GameCanvas.randomIndices[i]);
		}

		public static final boolean[] getFlagArray(final int type)
		{
		    // Types other than 2 and 3 get the easy flags.
		    if(type==1)
		    {
		        return GameCanvas.easyUsed;
		    }else{
		    	if(type==2)
		    	{
		    		return GameCanvas.mediumUsed; 
		    	}else{
		    		if(type==3)
		    		{
		    			return GameCanvas.hardUsed;
		    		}
		    	}
		    }
		    return GameCanvas.easyUsed;
		}

		private void drawTextLines(final String [] aText,final int UIclosedHeight, final int aColour, final SpriteFont aFont, final boolean menuPaging)
		{
		    int startY = 0;
		    
		    // centre the block of lines vertically
		    if(aText.length%2 == 1)
		    {
		    startY= 110 - ((aText.length - 1) * (UIclosedHeight + aColour) >> 1) - (UIclosedHeight >> 1);
		    }
		    else
		    {
		    startY= 110 - ((aText.length) * (UIclosedHeight + aColour) >> 1);
		    }
		   for (int i = 0; i < aText.length; i++)
		    {
			// Each line is drawn in a 176x220 box: with menuPaging at x 4 with anchor 20 (TOP |
			// LEFT), otherwise at x 0 with anchor 17 (TOP | HCENTER).
			aFont.drawStringInBox(graphics, aText[i] , menuPaging?4:0, startY, 176, 220, UIclosedHeight, menuPaging?20:17);
			// Lines step by 6 plus aColour, independent of UIclosedHeight.
			startY += 6 + aColour;
		    }
		}

    private void drawCenteredLines(String[] rows, int x, int y, int width, int height, int lineHeight, int gap,
            SpriteFont font, boolean centered) {
        int lineY;
        // centre the block of rows vertically inside the box
        if (rows.length % 2 == 1) {
            // Centres the rows in the box. Three rows in a box at y 61 of height 56 with
            // lineHeight 7 and gap 2 start at 61 + 28 - 9 - 3 = 77.
            lineY = y + ((height >> 1) - ((rows.length - 1) * (lineHeight + gap) >> 1) - (lineHeight >> 1));
        } else {
            lineY = y + ((height >> 1) - (rows.length * (lineHeight + gap) >> 1));
        }
        for (int row = 0; row < rows.length; row++) {
            // Anchor 17 centres each row horizontally; the centered argument is not read.
            font.drawStringInBox(graphics, rows[row], x, lineY, width, height, lineHeight, 17);
            lineY += 6 + gap;
        }
    }

    public final void showTextDialog() {
        clearScreen();
        // Text 106 asks whether to quit the game.
        showMessage(106);
    }

    private void handleDialogKey() {
        switch (currentKey) {
            case 18:
                // Key 18 goes back to the menu and reloads the menu images first, since they may
                // have been dropped for a game.
                closePrompt();
                setImagesLoaded(true);
                setState(9);
                break;
            case 19:
                // Key 19 ends the run, saving the level flags and the name record first when they
                // were loaded.
                if (flagsLoaded) {
                    saveLevelFlags();
                    saveToSlot(4, 4);
                }
                exitRequested = true;
                break;
            default:
                break;
        }
        needsRedraw = true;
    }

    // commits the pending multi-tap character once the key has been idle for a second
    private void commitPendingChar() {
        // Commits only when a character is pending, the key has been idle for more than 1000 ms
        // and the name is not already at the 9-character cap. Setting lastKey to -1 afterwards
        // stops a second commit.
        if (lastKey > -1 && System.currentTimeMillis() - startTime > 1000L && playerName.length() != 9) {
            charCursor = 0;
            charCount = 0;
            playerName = new StringBuffer().append(playerName).append(pendingChar).toString();
            pendingChar = ' ';
            nameLength++;
            lastKey = -1;
            // A ninth committed character fills the name and stops further typing.
            if (nameLength > 8) {
                nameFull = true;
            }
            startTime = -1L;
            needsRedraw = true;
        }
    }

    private void handleNameEntryKey() {
        needsRedraw = true;
        // Typing mode: '#' (12) deletes, 19 accepts the name, 18 goes back, and the other keys go
        // to handleDigitKey.
        if (!hasName) {
            if (currentKey == 12) {
                if (playerName.length() > 0) {
                    nameFull = false;
                    // With no character pending (lastKey == -1), the last committed character
                    // is deleted. Otherwise only the pending character is dropped and the
                    // committed text is kept.
                    if (lastKey == -1) {
                        playerName = playerName.substring(0, playerName.length() - 1);
                        nameLength--;
                    }
                    lastKey = -1;
                    pendingChar = ' ';
                    charCursor = 0;
                    return;
                }
            } else if (currentKey == 19) {
                // A name is accepted only with three or more characters; a pending character is
                // appended first.
                if (playerName.length() > 2) {
                    if (lastKey != -1) {
                        charCursor = 0;
                        charCount = 0;
                        playerName = new StringBuffer().append(playerName).append(pendingChar).toString();
                    }
                    // Menu images are dropped before the game loads its own.
                    setImagesLoaded(false);
                    pendingChar = ' ';
                    hasSave = true;
                    // The name becomes the stored name and is saved with the level flags in record
                    // 4 before state 12 loads the game.
                    recordName = playerName;
                    playerName = recordName;
                    setState(12);
                    loadProgress = 0;
                    saveLevelFlags();
                    saveToSlot(4, 4);
                    stopSound();
                    return;
                }
            } else {
                if (currentKey != 18) {
                    handleDigitKey(currentKey);
                    return;
                }
                // Back with no stored name leaves for the menu; with one it restores the stored
                // name and, if a save exists, switches to confirming it.
                if (recordName.length() <= 0) {
                    setState(9);
                    playerName = "";
                    pendingChar = ' ';
                    return;
                }
                System.out.println(new StringBuffer().append("Player Name : ").append(recordName).toString());
                playerName = recordName;
                charCursor = 0;
                charCount = 0;
                pendingChar = ' ';
                nameLength = 0;
                lastKey = -1;
                nameFull = false;
                if (hasSave) {
                    hasName = true;
                    confirmChoice = 0;
                    fullRedraw = true;
                    return;
                }
            }
        } else {
            // Confirm mode: choice 0 starts the game with the name shown, choice 1 goes back to
            // typing and keeps the old name in recordName.
            if (currentKey == 19 || currentKey == 17 || currentKey == 6) {
                if (confirmChoice == 0) {
                    setImagesLoaded(false);
                    hasSave = true;
                    setState(12);
                    loadProgress = 0;
                    stopSound();
                    return;
                }
                recordName = playerName;
                playerName = "";
                hasName = false;
                nameFull = false;
                fullRedraw = true;
                return;
            }
            if (currentKey == 18) {
                setState(9);
                return;
            }
            // Any up or down key flips between the two choices.
            if (currentKey == 13 || currentKey == 14 || currentKey == 3 || currentKey == 9) {
                if (confirmChoice == 0) {
                    confirmChoice = 1;
                    return;
                }
                confirmChoice = 0;
            }
        }
    }

    // multi-tap text entry: repeated presses of one digit cycle through its characters
    public final void handleDigitKey(int key) {
        if (nameFull) {
            return;
        }
        // A different digit commits the pending character first: pressing key 3 ('2') and then key
        // 4 ('3') commits 'A' and starts 'D'.
        if (lastKey != key && lastKey > -1 && key >= 1 && key <= 10) {
            charCount = 0;
            playerName = new StringBuffer().append(playerName).append(pendingChar).toString();
            nameLength++;
            charCursor = 0;
            startTime = -1L;
        }
        // A name that already has nine characters takes no more input.
        if (playerName.length() >= 9) {
            lastKey = -1;
            nameFull = true;
            return;
        }
        if (key >= 1 && key <= 10) {
            lastKey = key;
            // The one-second wait of commitPendingChar restarts with each press.
            startTime = System.currentTimeMillis();
            // charCount 0 marks the start of a new cycle, so the length of this key's character
            // list is loaded. Keys 1 to 10 map to charTable[0] to charTable[9].
            if (charCount == 0) {
                charCount = charTable[key - 1].length;
                stateTicks = 0;
            }
            // If charCursor is past the end of this key's list, the first character is used
            // instead.
            try {
                pendingChar = charTable[key - 1][charCursor];
            } catch (Exception e) {
                pendingChar = charTable[key - 1][0];
            }
            // The cursor wraps to 0 after the last character of the row.
            charCursor++;
            if (charCursor >= charCount) {
                charCursor = 0;
            }
        }
    }

    private void drawNameEntry(Graphics graphics) {
        bodyFont.setPalette(1);
        // A full redraw draws the wrapped prompt, text 112 in confirm mode or 144 in typing mode,
        // centred from y 40.
        if (fullRedraw) {
            clearScreen();
            String[] promptLines = bodyFont.wrapText(lookupText(hasName ? 112 : 144), 150);
            int lineY = 40;
            for (int line = 0; line < promptLines.length; line++) {
                int lineX = 88 - (bodyFont.stringWidth(promptLines[line]) >> 1);
                bodyFont.drawString(graphics, promptLines[line], lineX, lineY);
                lineY += 7 + lineGap;
            }
        }
        // With lineGap 4 the name sits at y 122.
        int nameY = 110 + 3 * lineGap;
        if (!hasName) {
            int nameWidth = bodyFont.stringWidth(playerName);
            int nameX = 88 - (nameWidth >> 1);
            // Partial redraw: only the name strip and the softkey strip are cleared, then the
            // softkeys are drawn again.
            if (!fullRedraw) {
                graphics.setClip(-17, nameY, 210, 12);
                clearScreen();
                graphics.setClip(0, 0, 176, 220);
                graphics.setClip(0, 210, 176, 10);
                clearScreen();
                // The left softkey shows label 126 once the name is long enough to accept,
                // otherwise 125.
                drawSoftkeys(123, nameLength > 2 ? 126 : 125);
                graphics.setClip(0, 0, 176, 220);
            }
            // The underline below the pending character uses white.
            graphics.setColor(255, 255, 255);
            if (playerName.length() > 0) {
                bodyFont.setPalette(1);
                bodyFont.drawString(graphics, playerName, nameX, nameY);
                bodyFont.setPalette(0);
            }
            if (!nameFull) {
                bodyFont.setPalette(1);
                bodyFont.drawString(graphics, new StringBuffer().append("").append(pendingChar).toString(),
                        nameX + nameWidth, nameY);
                bodyFont.setPalette(0);
                // underline the character being typed
                graphics.drawLine(nameX + nameWidth, nameY + 7 + 2,
                        nameX + nameWidth
                                + bodyFont.stringWidth(new StringBuffer().append("").append(pendingChar).toString()),
                        nameY + 7 + 2);
            }
        } else {
            // The two choices start at y 144, 22 pixels below the name, and are 15 pixels apart.
            int choiceY = nameY + 2 * (7 + lineGap);
            graphics.setClip(28, choiceY - 8, 120, 2 * (7 + lineGap) + 16);
            clearScreen();
            graphics.setClip(0, 0, 176, 220);
            for (int choice = 0; choice < 2; choice++) {
                int choiceWidth = bodyFont.stringWidth(labels[labelOrder[choice]]);
                int choiceX = 88 - (choiceWidth >> 1);
                bodyFont.setPalette(1);
                bodyFont.drawString(graphics, labels[labelOrder[choice]], choiceX, choiceY);
                bodyFont.setPalette(0);
                if (confirmChoice == choice) {
                    graphics.setColor(16711680);
                    // The rectangle is 20 pixels wider than the text, starting at (176 - width) /
                    // 2 - 10, since the shift binds looser than the subtraction.
                    graphics.drawRect((176 - choiceWidth >> 1) - 10, choiceY - 4, choiceWidth + 20, 15);
                }
                choiceY += 7 + 2 * lineGap;
            }
        }
        if (fullRedraw) {
            if (!hasName) {
                // The hint is "3 - 9" followed by label 111, with a line above it three text lines
                // from the bottom.
                String hint = new StringBuffer().append("3 - 9 ").append(labels[111]).toString();
                int hintWidth = bodyFont.stringWidth(hint);
                int hintLineY = 220 - 3 * (lineGap + 7);
                graphics.drawLine(88 - (hintWidth >> 1), hintLineY, 88 + (hintWidth >> 1), hintLineY);
                int hintY = hintLineY + lineGap;
                bodyFont.setPalette(1);
                bodyFont.drawString(graphics, hint, 88 - (bodyFont.stringWidth(hint) >> 1), hintY);
                bodyFont.setPalette(0);
                drawSoftkeys(123, nameLength > 2 ? 126 : 125);
            } else {
                bodyFont.setPalette(1);
                bodyFont.drawString(graphics, new StringBuffer().append("''").append(playerName).append("''").toString(),
                        88 - (bodyFont.stringWidth(
                                new StringBuffer().append("''").append(playerName).append("''").toString()) >> 1),
                        nameY);
                bodyFont.setPalette(0);
                drawSoftkeys(123, 126);
            }
            fullRedraw = false;
        }
        needsRedraw = true;
        bodyFont.setPalette(0);
    }

    public final void dispatchKey() {
        // Calls the key handler of the current state; the pause check after the switch runs for
        // every state.
        switch (state) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                skipIntro();
                break;
            case 6:
                if (currentKey != 18 && currentKey != 19) {
                    break;
                }
                // Key 19 turns sound on and 18 turns it off, then the menu load starts.
                soundEnabled = currentKey == 19;
                setState(7);
                // The logo and splash sprite are dropped to free memory before the menu assets
                // load.
                logoImage = null;
                splashSprite = null;
                break;
            case 8:
                if (currentKey != 6 && currentKey != 17) {
                    break;
                }
                // On the title screen select reads the bonus flag and builds the menu before
                // showing it.
                loadBonusFlag();
                buildMenu();
                setState(9);
                break;
            case 9:
                handleMainMenuKey();
                break;
            case 10:
                handleNameEntryKey();
                break;
            case 12:
                // While loading, any key only forces a redraw.
                needsRedraw = true;
                break;
            case STATE_HOST_DIALOG:
                handleHostDialogKey();
                break;
            case 15:
                needsRedraw = true;
                break;
            case 17:
                needsRedraw = true;
                break;
            case 18:
                checkSkipEvent();
                break;
            case 20:
            case 37:
                handleInput();
                break;
            case 22:
                // On the elimination screen keys go to stepState, which also rolls the removals
                // the first time it runs.
                stepState();
                break;
            case 23:
                handleCashOutKey();
                break;
            case 26:
                startMessage();
                break;
            case STATE_LIFELINES:
                handleLifelineKey();
                break;
            case 32:
                handlePollKey();
                break;
            case 40:
                skipGroupIntro();
                break;
            case 41:
                handleDialogKey();
                break;
            case 42:
                handleControlsKey();
                break;
            case 43:
                changePage();
                break;
            case 44:
                scrollText();
                break;
            case 45:
                handleHighScoreKey();
                break;
            case 46:
                handleWinScreenKey();
                break;
            case 47:
                handlePauseMenuKey();
                break;
            default:
                break;
        }
        // pause the game: remember the current screen and dim it
        if (state >= 13 && state <= 40 && currentKey == 18) {
            // Only in states 20 and 37, and in state 32 at phase 1, is the running clockSeconds
            // kept in hideTime before pausing.
            if (state == 20 || state == 37 || state == 32 && phase == 1) {
                hideTime = clockSeconds;
                System.out.println("----3-----");
            }
            // The paused screen is kept so activatePauseItem can restore it; the menu opens at
            // phase 0 here and the current screen is dimmed.
            savedState = state;
            savedPhase = phase;
            startTime = System.currentTimeMillis();
            state = 47;
            // 2500 values make one 50x50 ARGB tile. Drawn with alpha processing in a 4x5 grid, the
            // edge tiles cut to the 176x220 screen, it covers the whole screen.
            int[] overlay = new int[2500];
            for (int pixel = 0; pixel < 2500; pixel++) {
                overlay[pixel] = -1004856539;
            }
            for (int column = 0; column < 4; column++) {
                for (int row = 0; row < 5; row++) {
                    graphics.drawRGB(overlay, 0, 50, column * 50, row * 50, Math.min(50, 176 - column * 50), Math.min(50, 220 - row * 50), true);
                }
            }
            phase = 0;
            needsRedraw = true;
            // pendingSound becomes -1 when nothing was playing, so nothing restarts on resume.
            pendingSound = getPlayingTrack();
            stopSound();
        }
    }

    public static final int randomInt(int bound) {
        // A new Random is created on every call. bound must be positive; the result is 0 to bound
        // - 1.
        return Math.abs(new Random().nextInt()) % bound;
    }

    public static final int randomRange(int min, int max) {
        // max is exclusive: randomRange(97, 99) gives 97 or 98.
        return min + randomInt(max - min);
    }

    public static final int randomBetween(int min, int max) {
        // Both ends inclusive: randomBetween(0, 10) gives 0 to 10. The unsigned shift makes the
        // random value non-negative before the modulo.
        return min + Math.abs(random.nextInt() >>> 1) % (max - min + 1);
    }

    public final int elapsedSeconds() {
        // Whole seconds since the answer clock started, minus the seconds spent paused or hidden.
        long now = System.currentTimeMillis();
        return (int) ((now - answerStartTime) / 1000L - pausedSeconds);
    }

    private void drawBox(Graphics g, int x, int y, int width, int height, int color) {
        g.setClip(x, y, width, height);
        // The frame sizes come from the box sprite: frame 0 is the top edge tile, frame 1 the side
        // tile, frame 2 the corner.
        int edgeWidth = boxSprite.frameWidth(0);
        int sideHeight = boxSprite.frameHeight(1);
        int sideY = y + boxSprite.frameHeight(0);
        int edgeX = x;
        int sideWidth = boxSprite.frameWidth(1);
        g.setClip(0, 0, 176, 220);
        // Edge tiles are clipped 6 pixels in from both sides so the corners cover their ends.
        g.setClip(x + 6, y, width - 12, height);
        int edgeEnd = edgeX + width;
        for (; edgeX < edgeEnd; edgeX += edgeWidth) {
            boxSprite.drawAnimFrame(g, 0, 0, edgeX, y, 0, 0, 0);
        }
        g.setClip(0, 0, 176, 220);
        int sideEnd = sideY + height;
        // The sides are clipped 6 pixels short of the bottom, and each side row is filled with the
        // given colour between the two side tiles.
        g.setClip(x, y, width, height - 6);
        for (; sideY < sideEnd; sideY += sideHeight) {
            boxSprite.drawAnimFrame(g, 0, 1, x, sideY, 0, 0, 0);
            g.setColor(color);
            g.fillRect(x + sideWidth, sideY, width - sideWidth, sideHeight);
            boxSprite.drawAnimFrame(g, 0, 1, x + width, sideY, 1, 0, 0);
        }
        g.setClip(0, 0, 176, 220);
        g.setClip(x, y, width, height);
        // The transform argument mirrors the corner: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right.
        boxSprite.drawAnimFrame(g, 0, 2, x, y, 0, 0, 0);
        boxSprite.drawAnimFrame(g, 0, 2, x + width, y, 1, 0, 0);
        boxSprite.drawAnimFrame(g, 0, 2, x, y + height, 2, 0, 0);
        boxSprite.drawAnimFrame(g, 0, 2, x + width, y + height, 3, 0, 0);
        g.setClip(0, 0, 176, 220);
        g.setClip(x + 6, y, width - 12, height);
        int bottomEnd = x + width;
        for (int bottomX = x; bottomX < bottomEnd; bottomX += edgeWidth) {
            boxSprite.drawAnimFrame(g, 0, 0, bottomX, y + height, 2, 0, 0);
        }
        // ">>" is drawn in the bottom-right corner of every box.
        largeFont.drawString(graphics, ">>", x + width - 14, y + height - 10);
        g.setClip(0, 0, 176, 220);
        // The tail hangs below the box at x 62.
        boxTailSprite.drawAnimFrame(g, 0, 0, 62, y + height - 2, 0, 0, 0);
    }

    // shows one page of rows at a time, turning the page every four seconds
    private void drawPagedLines(Graphics g, String[] rows, int x, int y, int width, int height, SpriteFont font) {
        // A change of screen or phase restarts paging at the first page.
        if (prevState != state || prevPhase != phase) {
            prevState = state;
            prevPhase = phase;
            pageStartTime = System.currentTimeMillis();
            pageFirstRow = 0;
        }
        // The page turns every 4 seconds. On the last page pageFirstRow stays put and delayBase
        // stops growing.
        if (System.currentTimeMillis() - pageStartTime > 4000L) {
            pageStartTime = System.currentTimeMillis();
            if (rows.length > pageFirstRow + linesPerPage) {
                pageFirstRow += linesPerPage;
                delayBase += 4000;
            }
        }
        visibleLines = 0;
        // Counts the rows on this page, at most linesPerPage and fewer on the last page.
        for (int row = pageFirstRow; row < pageFirstRow + linesPerPage; row++) {
            if (row < rows.length) {
                visibleLines++;
            }
        }
        // Shift binds looser than subtraction, so this is (height - block) / 2. For example, with
        // height 60, lineGap 2 and 3 rows: (60 - 27) >> 1 = 16.
        int rowY = y + (height - (7 + lineGap) * visibleLines >> 1);
        for (int row = pageFirstRow; row < pageFirstRow + linesPerPage; row++) {
            if (row < rows.length) {
                // Rows are centred on the screen at x 88, whatever x the caller passes.
                font.drawString(graphics, rows[row], 88 - (font.stringWidth(rows[row]) >> 1), rowY);
                rowY += 7 + lineGap;
            }
        }
    }

    // shows one page of rows; the page is turned once per call until the last page is reached
    private void drawPagedText(Graphics g, String[] rows, int x, int y, int width, int height, SpriteFont font) {
        // Unlike the timed variants, this one also returns to the first page when hostStep
        // changes.
        if (prevState != state || prevPhase != phase || prevHostStep != hostStep) {
            prevState = state;
            prevPhase = phase;
            prevHostStep = hostStep;
            pageStartTime = System.currentTimeMillis();
            pageFirstRow = 0;
        }
        // isLastPage is true whenever every row fits on one page.
        if (rows.length <= linesPerPage) {
            isLastPage = true;
        } else if (hostStep != 15 || mobsLeft != 0 || rows.length > pageFirstRow + linesPerPage) {
            isLastPage = false;
        }
        // A requested page turn is served here: the next page is shown, or isLastPage is set when
        // there is none.
        if (!pageAdvanced) {
            pageStartTime = System.currentTimeMillis();
            if (rows.length > pageFirstRow + linesPerPage) {
                pageFirstRow += linesPerPage;
                delayBase += 4000;
                isLastPage = false;
            } else {
                isLastPage = true;
            }
            pageAdvanced = true;
            if (rows.length <= pageFirstRow + linesPerPage) {
                isLastPage = true;
            }
        }
        visibleLines = 0;
        for (int row = pageFirstRow; row < pageFirstRow + linesPerPage; row++) {
            if (row < rows.length) {
                visibleLines++;
            }
        }
        // The trailing gap after the last row is left out of the centred height. For example, with
        // height 60, lineGap 2 and 3 rows: (60 - (27 - 2)) >> 1 = 17.
        int rowY = y + (height - ((7 + lineGap) * visibleLines - lineGap) >> 1);
        for (int row = pageFirstRow; row < pageFirstRow + linesPerPage; row++) {
            if (row < rows.length) {
                // The last row ends with a full stop unless it ends with '?' or '!'; every row
                // gets a trailing character so drawSentence finds its last word.
                if (row == rows.length - 1) {
                    if (!rows[row].endsWith("?") && !rows[row].endsWith("!")) {
                        drawSentence(graphics, new StringBuffer().append(rows[row]).append(".").toString(),
                                88 - (font.stringWidth(rows[row]) >> 1), rowY);
                    } else {
                        drawSentence(graphics, new StringBuffer().append(rows[row]).append(" ").toString(),
                                88 - (font.stringWidth(rows[row]) >> 1), rowY);
                    }
                } else {
                    drawSentence(graphics, new StringBuffer().append(rows[row]).append(" ").toString(),
                            88 - (font.stringWidth(rows[row]) >> 1), rowY);
                }
                rowY += 7 + lineGap;
            }
        }
    }

    // draws one word; money amounts and a few key words get the highlight style
    public final void drawWord(Graphics g, String word, int x, int y) {
        int extraOffset = 0;
        // Words without one of these markers are drawn plainly in palette 0; marked words are
        // highlighted in palette 2 and some get spaces inserted.
        if (word.toUpperCase().indexOf("L'ARGENT") <= -1 && !word.toUpperCase().startsWith("MUR")
                && word.toUpperCase().indexOf("LEMUR") <= -1 && word.indexOf("\u00a3") <= -1
                && !word.toUpperCase().startsWith("1CONTRE") && !word.startsWith("200000")) {
            largeFont.setPalette(0);
            largeFont.drawString(graphics, word, x + wordOffset, y);
            return;
        }
        if (word.toUpperCase().startsWith("1CONTRE")) {
            // "1CONTRE..." becomes "1 CONTRE ..." and later words shift 5 pixels right.
            String rest = word.substring(7);
            word = new StringBuffer().append("1 CONTRE ").append(rest).toString();
            extraOffset = 5;
        } else if (word.toUpperCase().startsWith("LEMUR")) {
            // A word starting "LEMUR" gets a space after its second character, and later words
            // shift 3 pixels.
            word = new StringBuffer().append(word.substring(0, 2)).append(" ").append(word.substring(2, word.length()))
                    .toString();
            extraOffset = 3;
        } else if (word.toUpperCase().endsWith("\u00a3")) {
            // Amounts get a thousands space and a space before the pound sign: "20000£" becomes
            // "20 000£" and then "20 000 £".
            if (word.length() > 5) {
                word = new StringBuffer().append(word.substring(0, 2)).append(" ")
                        .append(word.substring(2, word.length())).toString();
            }
            String amount = word.substring(0, word.indexOf(163));
            word = new StringBuffer().append(amount).append(" \u00a3").toString();
        } else if (word.toUpperCase().endsWith("\u00a3.")) {
            if (word.length() > 6) {
                word = new StringBuffer().append(word.substring(0, 2)).append(" ")
                        .append(word.substring(2, word.length())).toString();
            }
            String amount = word.substring(0, word.indexOf(163));
            word = new StringBuffer().append(amount).append(" \u00a3.").toString();
        } else if (word.toUpperCase().endsWith("\u00a3,")) {
            String amount = word.substring(0, word.indexOf(163));
            word = new StringBuffer().append(amount).append(" \u00a3,").toString();
        } else if (word.startsWith("200000")) {
            // The top prize is always drawn as "200 000".
            word = "200 000";
            extraOffset = 3;
        }
        largeFont.setPalette(2);
        largeFont.drawString(graphics, word, x + wordOffset, y);
        largeFont.setPalette(0);
        // The offset only grows within one sentence; drawSentence resets it at the start.
        wordOffset += extraOffset;
    }

    /**
     * Splits the text on spaces and draws it word by word. Each word advances x by its width plus
     * lineGap, rather than by the width of a space glyph.
     */
    public final void drawSentence(Graphics graphics, String text, int x, int y) {
        // Each sentence starts with no extra offset.
        wordOffset = 0;
        int spaceIndex = text.indexOf(32);
        if (text.toUpperCase().indexOf("LEMUR") != -1) {
            // Sentences containing "LEMUR" start 6 pixels further left.
            x -= 6;
        }
        if (spaceIndex != -1) {
            int length = text.length();
            // Each pass draws the text up to the next space and cuts it off, until no space is
            // left.
            for (int pos = 0; pos < length; pos++) {
                int nextSpace;
                if ((nextSpace = text.indexOf(32)) == -1) {
                    drawWord(graphics, text, x, y);
                    return;
                }
                pos = nextSpace + 1;
                drawWord(graphics, text.substring(0, nextSpace), x, y);
                // Words are separated by lineGap pixels, not by a space glyph.
                x += largeFont.stringWidth(text.substring(0, nextSpace)) + lineGap;
                text = text.substring(pos);
            }
        } else {
            drawWord(graphics, text, x, y);
        }
    }

    private void drawPagedLinesAligned(Graphics g, String[] rows, int x, int y, int width, int height,
            SpriteFont font, boolean centered) {
        // Same timing as drawPagedLines: a page turns every four seconds.
        if (prevState != state || prevPhase != phase) {
            prevState = state;
            prevPhase = phase;
            pageStartTime = System.currentTimeMillis();
            pageFirstRow = 0;
        }
        if (System.currentTimeMillis() - pageStartTime > 4000L) {
            pageStartTime = System.currentTimeMillis();
            if (rows.length > pageFirstRow + linesPerPage) {
                pageFirstRow += linesPerPage;
                delayBase += 4000;
            }
        }
        visibleLines = 0;
        for (int row = pageFirstRow; row < pageFirstRow + linesPerPage; row++) {
            if (row < rows.length) {
                visibleLines++;
            }
        }
        int rowY = y + (height - (7 + lineGap) * visibleLines >> 1);
        for (int row = pageFirstRow; row < pageFirstRow + linesPerPage; row++) {
            if (row < rows.length) {
                // Centred rows are placed within the given box, not at the screen centre.
                if (centered) {
                    font.drawString(graphics, rows[row], x + ((width >> 1) - (font.stringWidth(rows[row]) >> 1)),
                            rowY);
                } else {
                    font.drawString(graphics, rows[row], x, rowY);
                }
                rowY += 7 + lineGap;
            }
        }
    }

    private void drawCenteredInBox(Graphics g, String text, int x, int y, int width, int height,
            int textHeight, SpriteFont font) {
        // Centres the text in the box. Text 40 wide in a 176-wide box at x 0 starts at 68, and
        // textHeight 14 in a 24-high box at y 15 gives y 20.
        font.drawString(graphics, text, x + (width >> 1) - (font.stringWidth(text) >> 1),
                y + (height - textHeight >> 1));
    }

    private void drawCenteredText(Graphics g, int textId, int y, SpriteFont font) {
        // Reads labels directly, so placeholders in this text are not expanded.
        String text = labels[textId];
        int textWidth = font.stringWidth(text);
        font.drawString(graphics, text, 88 - (textWidth >> 1), y);
    }

    /**
     * Per-frame driver of the question animation through phases 0..4. The pay-table index is
     * chosen once per question, while payLevelChosen is 0.
     */
    public final void paintQuestionValue() {
        // The pay level is chosen once per question, on the first frame of the value screen.
        if (payLevelChosen == 0) {
            payLevel = getPayTableIndex();
            // Index 1 is kept as is. Questions past 11 are clamped to 11; otherwise the index from
            // getPayTableIndex is used. Example: questionNumber 7 gives payLevel 7 and valuePerMob
            // payTable[6].
            payLevel = (payLevel == 1) ? 1 : ((questionNumber > 11) ? 11 : payLevel);
            payLevelChosen = 1;
            stateTicks = 0;
            System.out.println("_pay_table_selection " + payLevel);
        }
        // Phase 0 slides the host 10 pixels right per frame from 88 to 128 and plays its set 3.
        // Phase 2 plays the reveal frames, phase 3 the result and the banner, and phase 4 slides
        // the host back and hands over to the host dialog. Phase 0 continues at phase 2.
        switch (phase) {
            case 0:
                // A negative redrawMode, set by checkSkipEvent, forces a full redraw instead of a
                // partial one.
                if (redrawMode >= 0 && animOffset < 40) {
                    // The repainted strip follows the host as it slides.
                    repaintRegion(37 + animOffset, 52, 100, 168);
                } else {
                    redrawBackground();
                    redrawMode = 1;
                }
                // animOffset goes 10, 20, 30, 40: four frames of sliding before the animation
                // starts.
                if (animOffset < 40) {
                    animOffset += 10;
                    hostSprite.drawFrame(graphics, 2, 88 + animOffset, 147, 0, 0, 0);
                } else if (!animDone) {
                    drawAnimation(graphics, hostSprite, 3, state, 128, 147, 0, 0, 0, false);
                } else {
                    hostSprite.drawFrame(graphics, 0, 128, 147, 0, 0, 0);
                    phase = 2;
                    revealFrame = 0;
                    redrawMode = 1;
                    animDone = false;
                }
                break;
            case 1:
                if (redrawMode < 0) {
                    redrawBackground();
                    hostSprite.drawFrame(graphics, 0, 128, 147, 0, 0, 0);
                    redrawMode = 0;
                }
                repaintRegion(0, 33, 90, 124);
                hostSprite.drawFrame(graphics, 0, 128, 147, 0, 0, 0);
                if (!animDone) {
                    drawAnimation(graphics, valueSprite, 0, 1, 45, 100, 0, 0, 0, false);
                } else {
                    phase = 2;
                    valueSprite.drawFrame(graphics, 5, 45, 100, 0, 0, 0);
                    animDone = false;
                    revealFrame = 0;
                }
                break;
            case 2:
                if (redrawMode < 0) {
                    redrawBackground();
                    hostSprite.drawFrame(graphics, 0, 128, 147, 0, 0, 0);
                    redrawMode = 0;
                }
                repaintRegion(0, 33, 90, 124);
                // Reveal frames start at 6, so frame revealFrame + 6 is drawn.
                valueSprite.drawFrame(graphics, revealFrame + 6, 45, 100, 0, 0, 0);
                // The reveal animation runs 12 - payLevel frames. Example: payLevel 7 paints
                // frames 6..10 before switching to phase 3.
                if (++revealFrame > 11 - payLevel) {
                    phase = 3;
                    redrawMode = 0;
                }
                graphics.setClip(0, 0, 176, 220);
                break;
            case 3:
                if (redrawMode < 0) {
                    redrawBackground();
                    hostSprite.drawFrame(graphics, 0, 128, 147, 0, 0, 0);
                    redrawMode = 0;
                }
                if (!animDone) {
                    // The set matching the pay level plays; key 2 keeps it from restarting while
                    // the phase stays 3.
                    drawAnimation(graphics, valueSprite, payLevel + 0, 2, 45, 100, 0, 0, 0, false);
                } else if (redrawMode == 0) {
                    // Result frame per level. payLevel 1 gives frame 26, and payLevel 11
                    // gives frame 126.
                    valueSprite.drawFrame(graphics, 26 + 10 * (payLevel - 1), 45, 100, 0, 0, 0);
                    drawSoftkeys(125, 122);
                    redrawMode = 1;
                }
                // The colour banner runs while the result waits for a key.
                animateBanner();
                break;
            case 4:
                // checkSkipEvent sets hostFrame to 0, so phase 4 first draws host frames 1 and 2.
                if (++hostFrame <= 2) {
                    redrawBackground();
                    hostSprite.drawFrame(graphics, hostFrame, 128, 147, 0, 0, 0);
                } else {
                    if (redrawMode < 0) {
                        redrawBackground();
                        redrawMode = 0;
                    } else {
                        repaintRegion(37 + animOffset, 52, 100, 168);
                    }
                    if (animOffset > 0) {
                        animOffset -= 10;
                        hostSprite.drawFrame(graphics, 2, 88 + animOffset, 147, 0, 0, 0);
                    } else {
                        hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
                        animOffset = 0;
                        // Resetting payLevelChosen makes the next question choose its pay-table index
                        // again.
                        payLevelChosen = 0;
                        startTime = System.currentTimeMillis();
                        // The host then announces the question: step 4, text 57.
                        setState(STATE_HOST_DIALOG);
                        hostStep = 4;
                        hostTextId = 57;
                        dialogDirty = true;
                        fullRedraw = true;
                    }
                }
                break;
        }
        updateState();
    }

    public final void checkSkipEvent() {
        // Select, confirm or fire in phase 3 moves on to phase 4.
        if (phase == 3 && (currentKey == 6 || currentKey == 17 || currentKey == 19)) {
            hostFrame = 0;
            phase++;
            redrawMode = 1;
        } else if (phase < 3 && (currentKey == 6 || currentKey == 17 || currentKey == 19)) {
            phase = 3;
            redrawMode = -1;
            animOffset = 40;
        }
    }

    /**
     * questionNumber must be at least 1, or the index becomes -1. Questions 1..10 use payTable[n-1]
     * and later ones share payTable[10], so payTable needs at least 11 entries.
     */
    private int getPayTableIndex() {
        System.out.println("currentQuestionNumber : " + questionNumber);
        if (questionNumber <= 10) {
            valuePerMob = payTable[questionNumber - 1];
            return questionNumber;
        }
        valuePerMob = payTable[10];
        return 11;
    }

    /**
     * Clearing payLevelChosen makes paintQuestionValue choose the pay-table index again on its next
     * call.
     */
    public final void resetPayLevel() {
        // The next question chooses its pay level again, and valuePerMob goes back to 100 until
        // then.
        payLevelChosen = 0;
        valuePerMob = 100;
    }

    private void paintAnswerScreen() {
        // Phase 0 reveals the answer rows as updateState counts them; phase 1 is the question with
        // the running clock, phase 2 the locked answer and phase 3 the result.
        switch (phase) {
            case 0:
                graphics.setClip(0, 50, 176, 170);
                questionSprite.drawFrame(graphics, 38, 88, 110, 0, 0, 0);
                graphics.setClip(0, 0, 176, 220);
                // The question, answer boxes and count are drawn once per change; after that only
                // the answer rows and edge sprites.
                if (changed) {
                    questionSprite.drawFrame(graphics, 38, 88, 110, 0, 0, 0);
                    questionSprite.drawFrame(graphics, 0, 88, 122, 0, 0, 0);
                    for (int idx = 0; idx < ANSWER_COUNT; idx++) {
                        questionSprite.drawFrame(graphics, 6, 78, 114 + idx * 30, 0, 0, 0);
                        questionSprite.drawFrame(graphics, 34 + idx, 84, 115 + idx * 30, 0, 0, 0);
                    }
                    hudBoxSprite.drawFrame(graphics, 73, 10, 0, 0, 0, 0);
                    largeFont.setPalette(1);
                    drawNumber(mobsLeft, 14, 27, 20, 18, 12, largeFont);
                    largeFont.setPalette(0);
                    drawQuestion();
                    changed = false;
                }
                // answersRevealed must not exceed answerAvailable.length.
                for (int idx = 0; idx < answersRevealed; idx++) {
                    if (answerAvailable[idx]) {
                        // Rows are drawn 1-based with highlight palette 1.
                        drawAnswerRow(idx + 1, 1);
                    }
                }
                // The two edge sprites animate every frame of every phase.
                animateSprites();
                break;
            case 1:
                drawQuestionScreen();
                animateSprites();
                break;
            case 2:
                drawAnswerMenu();
                animateSprites();
                break;
            case 3:
                drawAnswerMenu();
                animateSprites();
                break;
        }
    }

    /**
     * While pollActive is set, only the displayed value is offset by rolledCount; the stored value
     * is unchanged.
     */
    public final void drawNumber(int value, int x, int y, int boxWidth, int boxHeight, int boxTextHeight, SpriteFont font) {
        if (pollActive) {
            value += rolledCount;
        }
        // The value is drawn as text centred in the box.
        drawCenteredInBox(graphics, value + "", x, y, boxWidth, boxHeight, boxTextHeight, font);
    }

    private void drawMobCountAndHud() {
        if (mobsLeft != 100 && score != 0) {
            hudBoxSprite.drawFrame(graphics, 73, 10, 0, 0, 0, 0);
            largeFont.setPalette(1);
            drawNumber(mobsLeft, 14, 27, 20, 18, 12, largeFont);
            drawHud();
            largeFont.setPalette(0);
        } else {
            hudBoxSprite.drawFrame(graphics, 73, 10, 0, 0, 0, 0);
            largeFont.setPalette(1);
            drawNumber(mobsLeft, 14, 27, 20, 18, 12, largeFont);
            drawHud();
            largeFont.setPalette(0);
        }
    }

    private void drawAnswerMenu() {
        graphics.setClip(0, 50, 176, 170);
        questionSprite.drawFrame(graphics, 38, 88, 110, 0, 0, 0);
        graphics.setClip(0, 0, 176, 220);
        // Phase 2 with a focused answer plays the lock animation on the focused row and then draws
        // the locked screen once.
        if (focusedButton != -1 && phase == 2) {
            if (!animDone) {
                if (changed) {
                    questionSprite.drawFrame(graphics, 38, 88, 110, 0, 0, 0);
                    questionSprite.drawFrame(graphics, 0, 88, 122, 0, 0, 0);
                    drawMobCountAndHud();
                    // Frame 1 marks the focused row at 121 + 29 * row.
                    questionSprite.drawFrame(graphics, 1, 88, 121 + 29 * focusedButton, 0, 0, 0);
                    largeFont.setPalette(0);
                    drawQuestion();
                    drawOptionList();
                    changed = false;
                }
                // The lock animation sits 3 pixels above the row.
                drawAnimation(graphics, questionSprite, 0, 2, 90, 121 + 29 * focusedButton - 3, 0, 0, 0, false);
                for (int idx = 0; idx < ANSWER_COUNT; idx++) {
                    questionSprite.drawFrame(graphics, 6, 78, 114 + idx * 30, 0, 0, 0);
                    questionSprite.drawFrame(graphics, 34 + idx, 84, 115 + idx * 30, 0, 0, 0);
                }
                if (animDone) {
                    changed = true;
                }
            } else if (changed) {
                // The first full draw after the lock animation records startTime, so updateState's
                // one-second wait before the result starts here.
                if (!lockedAnswerDrawn) {
                    lockedAnswerDrawn = true;
                    startTime = System.currentTimeMillis();
                }
                changed = false;
                questionSprite.drawFrame(graphics, 38, 88, 110, 0, 0, 0);
                questionSprite.drawFrame(graphics, 0, 88, 122, 0, 0, 0);
                drawMobCountAndHud();
                largeFont.setPalette(0);
                drawQuestion();
                drawOptionList();
            }
        }
        if (phase == 3) {
            if (!animDone) {
                if (changed) {
                    questionSprite.drawFrame(graphics, 38, 88, 110, 0, 0, 0);
                    questionSprite.drawFrame(graphics, 0, 88, 122, 0, 0, 0);
                    drawMobCountAndHud();
                    largeFont.setPalette(0);
                    drawQuestion();
                    // Frame 3 marks the correct row; a wrong pick gets frame 2 on its own row as
                    // well.
                    if (focusedButton == getCorrectIndex(questionNumber)) {
                        questionSprite.drawFrame(graphics, 3, 88, 121 + 29 * focusedButton, 0, 0, 0);
                    } else {
                        questionSprite.drawFrame(graphics, 2, 88, 121 + 29 * focusedButton, 0, 0, 0);
                        questionSprite.drawFrame(graphics, 3, 88, 121 + 29 * getCorrectIndex(questionNumber), 0, 0, 0);
                    }
                    drawOptionList();
                    // The correct row is drawn in palette 0 and a wrong pick in palette 3.
                    drawAnswerRow(getCorrectIndex(questionNumber) + 1, 0);
                    if (focusedButton != getCorrectIndex(questionNumber)) {
                        drawAnswerRow(focusedButton + 1, 3);
                    }
                    changed = false;
                }
                // The result animation plays over the correct row.
                drawAnimation(graphics, questionSprite, 1, 3, 90, 121 + 29 * getCorrectIndex(questionNumber) - 3, 0, 0, 0, false);
                for (int idx = 0; idx < ANSWER_COUNT; idx++) {
                    if (getCorrectIndex(questionNumber) == idx) {
                        questionSprite.drawFrame(graphics, 7, 78, 114 + idx * 30, 0, 0, 0);
                    } else {
                        questionSprite.drawFrame(graphics, 6, 78, 114 + idx * 30, 0, 0, 0);
                    }
                    questionSprite.drawFrame(graphics, 34 + idx, 84, 115 + idx * 30, 0, 0, 0);
                }
                if (animDone) {
                    changed = true;
                }
                // startTime keeps being reset while the reveal is unlocked, so any timing measured
                // from it starts only once animDone is set.
                startTime = System.currentTimeMillis();
            } else if (changed) {
                questionSprite.drawFrame(graphics, 38, 88, 110, 0, 0, 0);
                questionSprite.drawFrame(graphics, 0, 88, 122, 0, 0, 0);
                drawMobCountAndHud();
                drawQuestion();
                if (focusedButton == getCorrectIndex(questionNumber)) {
                    questionSprite.drawFrame(graphics, 3, 88, 121 + 29 * focusedButton, 0, 0, 0);
                } else {
                    questionSprite.drawFrame(graphics, 2, 88, 121 + 29 * focusedButton, 0, 0, 0);
                    questionSprite.drawFrame(graphics, 3, 88, 121 + 29 * getCorrectIndex(questionNumber), 0, 0, 0);
                }
                // After the animation, frame 30 stays over the correct row.
                questionSprite.drawFrame(graphics, 30, 90, 121 + 29 * getCorrectIndex(questionNumber) - 3, 0, 0, 0);
                drawAnswerRow(getCorrectIndex(questionNumber) + 1, 0);
                changed = false;
                drawOptionList();
                if (focusedButton != getCorrectIndex(questionNumber)) {
                    drawAnswerRow(focusedButton + 1, 3);
                }
            }
            // After the reveal lifeline the softkeys are drawn, since the player must confirm to
            // move on.
            if (revealActive) {
                drawSoftkeys(125, 174);
            }
        }
    }

    private void drawOptionList() {
        for (int idx = 0; idx < ANSWER_COUNT; idx++) {
            // In phase 3 the correct row gets frame 7 instead of frame 6.
            if (getCorrectIndex(questionNumber) == idx && phase == 3) {
                questionSprite.drawFrame(graphics, 7, 78, 114 + idx * 30, 0, 0, 0);
            } else {
                questionSprite.drawFrame(graphics, 6, 78, 114 + idx * 30, 0, 0, 0);
            }
            questionSprite.drawFrame(graphics, 34 + idx, 84, 115 + idx * 30, 0, 0, 0);
        }
        for (int idx = 0; idx < ANSWER_COUNT; idx++) {
            if (answerAvailable[idx]) {
                drawAnswerRow(idx + 1, 1);
            }
        }
    }

    private void drawQuestionScreen() {
        questionSprite.drawFrame(graphics, 38, 88, 110, 0, 0, 0);
        // A pending full redraw of the question, requested by lifelines and resumes.
        if (redrawQuestion) {
            questionSprite.drawFrame(graphics, 38, 88, 110, 0, 0, 0);
            questionSprite.drawFrame(graphics, 0, 88, 122, 0, 0, 0);
            drawAllOptions();
            redrawQuestion = false;
        }
        // When the score panel is shown, HUD set 11 plays at x 47; otherwise set 12 plays at x 76.
        if (mobsLeft != 100 && score != 0) {
            if (!animDone) {
                questionSprite.drawFrame(graphics, 38, 88, 110, 0, 0, 0);
                hudBoxSprite.drawFrame(graphics, 73, 10, 0, 0, 0, 0);
                largeFont.setPalette(1);
                hudBoxSprite.drawFrame(graphics, 73, 10, 0, 0, 0, 0);
                largeFont.setPalette(1);
                drawNumber(mobsLeft, 14, 27, 20, 18, 12, largeFont);
                largeFont.setPalette(0);
                drawAnimation(graphics, hudBoxSprite, 11, state, 47, 10, 0, 0, 0, false);
                graphics.setClip(0, 0, 176, 220);
                drawAllOptions();
                // The answer clock starts when the HUD animation ends, so time spent on it does
                // not count against the answer.
                if (animDone && timeLeft == 25L) {
                    answerStartTime = System.currentTimeMillis();
                    pausedSeconds = 0L;
                }
            } else {
                if (changed) {
                    changed = false;
                    graphics.setClip(0, 0, 176, 220);
                    drawAllOptions();
                }
                hudBoxSprite.drawFrame(graphics, 73, 10, 0, 0, 0, 0);
                largeFont.setPalette(1);
                drawNumber(mobsLeft, 14, 27, 20, 18, 12, largeFont);
                largeFont.setPalette(0);
                drawHud();
            }
        } else {
            hudBoxSprite.drawFrame(graphics, 73, 10, 0, 0, 0, 0);
            largeFont.setPalette(1);
            drawNumber(mobsLeft, 14, 27, 20, 18, 12, largeFont);
            largeFont.setPalette(0);
            drawAllOptions();
            if (!animDone) {
                drawAnimation(graphics, hudBoxSprite, 12, state, 76, 10, 0, 0, 0, false);
                if (animDone && timeLeft == 25L) {
                    answerStartTime = System.currentTimeMillis();
                    pausedSeconds = 0L;
                }
            } else {
                drawHud();
            }
        }
        // Performs the selection move that handleInput deferred. moveDirection -1 means none pending.
        if (movePending) {
            moveSelection(moveDirection);
            movePending = false;
            moveDirection = -1;
        }
        // Label 174 on the left softkey, 125 on the right.
        drawSoftkeys(125, 174);
        // In the last 5 seconds a 16-px frame is drawn around the screen. edgeFlashPixels holds 880 =
        // 16 x 55 pixels. The top strip is 11 tiles wide, and the side strips sit at x 0 and x 160
        // from y 55 to the bottom, all within the 176x220 screen. The fill colour depends on
        // stateTicks compared with blinkLength.
        if (timeLeft <= 5L) {
            if (stateTicks > blinkLength) {
                for (int idx = 0; idx < 880; idx++) {
                    edgeFlashPixels[idx] = 2018581409;
                }
                for (int idx = 0; idx < 11; idx++) {
                    graphics.drawRGB(edgeFlashPixels, 0, 16, idx * 16, 0, 16, 55, true);
                }
                for (int idx = 1; idx < 4; idx++) {
                    graphics.drawRGB(edgeFlashPixels, 0, 16, 0, idx * 55, 16, 55, true);
                    graphics.drawRGB(edgeFlashPixels, 0, 16, 160, idx * 55, 16, 55, true);
                }
            } else {
                for (int idx = 0; idx < 880; idx++) {
                    edgeFlashPixels[idx] = 2023824155;
                }
                for (int idx = 0; idx < 11; idx++) {
                    graphics.drawRGB(edgeFlashPixels, 0, 16, idx * 16, 0, 16, 55, true);
                }
                for (int idx = 1; idx < 4; idx++) {
                    graphics.drawRGB(edgeFlashPixels, 0, 16, 0, idx * 55, 16, 55, true);
                    graphics.drawRGB(edgeFlashPixels, 0, 16, 160, idx * 55, 16, 55, true);
                }
            }
        }
    }

    /**
     * Countdown of 25 seconds measured against extraSeconds, clamped at 0. When it reaches 0, the
     * correct row is forced into focus and phase 3 is shown.
     */
    private void updateTimer() {
        clockSeconds = elapsedSeconds();
        if (timeToppedUp) {
            // A top-up that left more than five seconds takes one second back. Clock 22 with
            // extraSeconds 3 leaves 25 - 19 = 6, so extraSeconds becomes 2 and 5 seconds are left.
            if (25L - (clockSeconds - extraSeconds) > 5L) {
                extraSeconds -= 1L;
            }
            timeToppedUp = false;
        }
        timeLeft = 25L - (clockSeconds - extraSeconds);
        if (timeLeft < 0L) {
            timeLeft = 0L;
        }
        // At zero the correct answer is locked as the focus and the result shown; nextRound then
        // treats the zero as a timeout.
        if (timeLeft <= 0L) {
            startTime = System.currentTimeMillis();
            answerCommitted = true;
            phase = 3;
            changed = true;
            answerDirty = true;
            animDone = false;
            focusedButton = getCorrectIndex(questionNumber);
            answerAvailable[getCorrectIndex(questionNumber)] = false;
            needsRedraw = true;
            playTrack(13, 1);
        }
    }

    private void moveSelection(int dir) {
        int next = 0;
        // Direction 0 moves up and 1 down, both wrapping and skipping removed answers; at least
        // one of rows 0 to 2 must be available.
        switch (dir) {
            case 0:
                if ((next = focusedButton - 1) < 0) {
                    next = 2;
                }
                while (!answerAvailable[next]) {
                    if (--next < 0) {
                        next = 2;
                    }
                }
                break;
            case 1:
                for (next = (focusedButton + 1) % ANSWER_COUNT; !answerAvailable[next]; next = (next + 1) % ANSWER_COUNT) {
                }
                break;
        }
        // The old row is redrawn unfocused with frames 37 and 6, then the new one focused with
        // frames 1 and 7.
        questionSprite.drawFrame(graphics, 37, 88, 121 + 29 * focusedButton, 0, 0, 0);
        questionSprite.drawFrame(graphics, 6, 78, 114 + focusedButton * 30, 0, 0, 0);
        questionSprite.drawFrame(graphics, 34 + focusedButton, 84, 115 + focusedButton * 30, 0, 0, 0);
        drawAnswerRow(focusedButton + 1, 1);
        focusedButton = next;
        questionSprite.drawFrame(graphics, 1, 88, 121 + 29 * focusedButton, 0, 0, 0);
        questionSprite.drawFrame(graphics, 7, 78, 114 + focusedButton * 30, 0, 0, 0);
        questionSprite.drawFrame(graphics, 34 + focusedButton, 84, 115 + focusedButton * 30, 0, 0, 0);
        drawAnswerRow(focusedButton + 1, 1);
    }

    private void drawAllOptions() {
        if (focusedButton != -1) {
            questionSprite.drawFrame(graphics, 1, 88, 121 + 29 * focusedButton, 0, 0, 0);
        }
        for (int idx = 0; idx < ANSWER_COUNT; idx++) {
            questionSprite.drawFrame(graphics, 6, 78, 114 + idx * 30, 0, 0, 0);
            if (focusedButton != -1 && focusedButton == idx) {
                questionSprite.drawFrame(graphics, 7, 78, 114 + idx * 30, 0, 0, 0);
            }
            questionSprite.drawFrame(graphics, 34 + idx, 84, 115 + idx * 30, 0, 0, 0);
        }
        int idx = 0;
        // Text 146 is shown when a lifeline is still unused and fewer than two were used on this
        // question.
        while (idx < lifelineUsed.length) {
            if (lifelineUsed[idx]) {
                idx++;
            } else {
                if (!hasTwoLifelinesThisQuestion()) {
                    largeFont.setPalette(1);
                    drawCenteredText(graphics, 146, 209, largeFont);
                    largeFont.setPalette(0);
                }
                break;
            }
        }
        largeFont.setPalette(0);
        if (redrawQuestion) {
            drawQuestion();
        }
        for (int next = 0; next < ANSWER_COUNT; next++) {
            if (answerAvailable[next]) {
                drawAnswerRow(next + 1, 1);
            }
        }
    }

    /**
     * Sections map to tables as follows: 1..4 use easyQuestions, 5..8 use mediumQuestions, and 9..21 use
     * hardQuestions. Anything above 21 resets questionNumber to 1 as a side effect. questionNumber must
     * be at least 1.
     */
    private String[] getQuestionLines(int wrapWidth) {
    	
        String text = "";
        // Questions 1 to 4 use the easy table, 5 to 8 medium and 9 to 21 hard: question 6 reads
        // mediumQuestions[1] and question 9 hardQuestions[0].
        if (questionNumber < 5) {
            text = easyQuestions[questionNumber - 1];
        } else if (questionNumber < 9) {
            text = mediumQuestions[questionNumber - 4 - 1];
        } else if (questionNumber < 22) {
            text = hardQuestions[questionNumber - 4 - 4 - 1];
        } else if (questionNumber > 21) {
            questionNumber = 1;
            text = easyQuestions[questionNumber - 1];
        }
        // The answer order is chosen once per question, the first time its text is read.
        if (!answerRowLoaded) {
            answerRowLoaded = true;
            loadAnswerRow(questionNumber);
        }
        return largeFont.wrapText(text, wrapWidth);
    }

    /** Pick a random answer ordering and remember the column that holds the correct answer. */
    private void loadAnswerRow(int question) {
    	int row = randomInt(answerTable.length);
        int type = getStoredCorrectIndex(question);
        // With row {2, 0, 1} and stored correct index 0, column 1 holds the correct answer, so
        // answerRow[3] becomes 1.
        for (int col = 0; col < answerTable[0].length; col++) {
            answerRow[col] = answerTable[row][col];
            if (answerRow[col] == type) {
                answerRow[3] = (byte) col;   // remember the correct column
            }
        }
    }

    /** Return the wrapped text of candidate `col` for section `section`. */
    private String[] getAnswerText(int section, int col, int width) {
        String text = null;

        // The stored answer sits at (question - 1) * 4 plus the stored index: question 2, column 1
        // and answerRow[0] = 2 read easyAnswers[6].
        if (section < 5) {
            text = easyAnswers[(section - 1) * 4 + answerRow[col - 1]];
        } else if (questionNumber < 9) {
            text = mediumAnswers[(section - 4 - 1) * 4 + answerRow[col - 1]];
        } else {
            text = hardAnswers[(section - 4 - 4 - 1) * 4 + answerRow[col - 1]];
        }
        return largeFont.wrapText(text, width);
    }

    /** @return column index of correct answer (stored in answerRow[3]). */
    public final int getCorrectIndex(int level1) {
        return answerRow[3];
    }

    /** @return 0/1/2 mapping for a question, parsed from the hint at its id. */
    public final int getStoredCorrectIndex(int question) {
        String hint = null;

        // The fourth string of each group names the correct answer: question 2 reads
        // easyAnswers[7]. "1" maps to index 0, "2" to 1, anything else to 2.
        if (question < 5) {
            hint = easyAnswers[question * 4 - 1];
        } else if (question < 9) {
            hint = mediumAnswers[(question - 4) * 4 - 1];
        } else {
            hint = hardAnswers[(question - 4 - 4) * 4 - 1];
        }
        if (hint.equals("1")) {
            return 0;
        }
        if (hint.equals("2")) {
            return 1;
        }
        return 2;
    }

    /** Handle key events and update state machine. */
    private void handleInput() {
        // The first call after a reset only focuses the first available answer; the key of that
        // frame is ignored.
        if (focusedButton == -1 && !answerCommitted) {
            for (int idx = 0; idx < answerAvailable.length; idx++) {
                if (answerAvailable[idx]) {
                    focusedButton = idx;
                    break;
                }
            }
        } else {
        	switch (currentKey) {
            case 3:
            case 5:
            case 13:
            case 15:
                // In state 20 moves are allowed only in phase 1 after the HUD animation; in state
                // 37 at any time before committing. The move itself is done by the painter.
                if (state == 20 && phase == 1 && !answerCommitted && animDone) {
                    movePending = true;
                    moveDirection = 0;
                }
                if (state == 37 && !answerCommitted) {
                    movePending = true;
                    moveDirection = 0;
                }
                break;
            case 7:
            case 9:
            case 14:
            case 16:
                if (state == 20 && phase == 1 && !answerCommitted && animDone) {
                    movePending = true;
                    moveDirection = 1;
                }
                if (state == 37 && !answerCommitted) {
                    movePending = true;
                    moveDirection = 1;
                }
                break;
            case 6:
            case 17:
            case 19:
			// Under the second-chance lifeline a wrong pick is removed, the focus moves to the
			// next available answer and the clock keeps running.
			if (secondChance && focusedButton != getCorrectIndex(questionNumber) && !answerCommitted) {
				answerAvailable[focusedButton] = false;
				secondChance = false;
				int next = (focusedButton + 1) % ANSWER_COUNT;
				while (!answerAvailable[next]) {
					next = ((next + 1) % ANSWER_COUNT);
				}
				focusedButton = next;
				redrawQuestion = true;
				playTrack(13, 1);
			} else {
			// A confirm in phase 1 locks the answer and starts phase 2.
			if (phase == 1 && !answerCommitted && ((state == 20 && animDone) || state == 37)) {
				answerCommitted = true;
				lockedAnswerDrawn = false;
				phase++;
				answerDirty = true;
				changed = true;
				animDone = false;
				startTime = System.currentTimeMillis();
				secondChance = false;
				clearTimers();
			}
			// After the result animation a confirm moves on to the next round; after the reveal
			// lifeline the same happens without waiting for the animation.
			if (phase == 3 && answerCommitted && animDone && !revealActive) {
				nextRound();
				lockedAnswerDrawn = true;
			} 
			if (revealActive) {
				nextRound();
				lockedAnswerDrawn = true;
				revealActive = false;
			}
		
			}
	
			break;

		case 11:
			// '*' opens the lifeline menu during phase 1 when a lifeline is unused and the
			// per-question limit allows.
			if (phase == 1 && !answerCommitted) {
				if ((state == 20 && animDone) || state == 37) {
					for (int idx = 0; idx < lifelineUsed.length; idx++) {
						if (!lifelineUsed[idx]) {
							if (!hasTwoLifelinesThisQuestion()) {
								helpTriggered = true;
								lifelineMenuDirty = true;
								setState(STATE_LIFELINES);
								hoverIndex = 3;
								hideTime = clockSeconds;
								secondChance = false;
								pollActive = false;
								playTrack(1, -1);
								// Tops the countdown back up to 6 seconds. updateTimer then takes
								// one second off through timeToppedUp. Example: timeLeft 3 raises
								// extraSeconds by 3, giving 6, and the next updateTimer call lowers it
								// to 5.
								if (timeLeft < 6) {
									timeToppedUp = true;
									extraSeconds += 6 - timeLeft;
									System.out.println("extraAddedTime : " + extraSeconds);
								}
							}
							break;
						}
					}
				}
			}
			break;

		}
        }
        needsRedraw = true;
    }

    private void nextRound() {

        // Timeout: the host announces a loss with text 96 on the first question or 97 to 98 later,
        // and step 12 follows.
        if (timeLeft <= 0) {
            resetRound();
            hostStep = 12;
            setState(STATE_HOST_DIALOG);
            if (questionNumber == 1) {
                hostTextId = 96;
            } else {
                hostTextId = randomRange(97, 99);
            }
            dialogDirty = true;
            fullRedraw = true;

            playTrack(0, 1);
            return;
        }

        if (focusedButton != -1) {
            // Correct: the question number advances, step 6 leads to the elimination screen and
            // track 14 plays.
            if (focusedButton == getCorrectIndex(questionNumber)) {
                resetRound();
                correctCount++;
                questionNumber++;
                hostStep = 6;
                setState(STATE_HOST_DIALOG);
                hostTextId = 64;
                dialogDirty = true;

                fullRedraw = true;

                playTrack(14, 1);
                return;
            }
        }
        resetRound();
        hostStep = 12;
        setState(STATE_HOST_DIALOG);
        // Wrong: the text depends on the members left, 45 left giving 78 + 2 = 80.
        hostTextId = computeOffset(mobsLeft, 78);
        dialogDirty = true;

        fullRedraw = true;

        playTrack(0, 1);
    }

    private void resetRound() {
        // Clears everything tied to one question, including the answer order so the next question
        // shuffles again.
        focusedButton = -1;
        for (int i = 0; i < answerAvailable.length; i++) {
            answerAvailable[i] = true;
        }
        answerCommitted = false;
        answersRevealed = 0;
        lockedAnswerDrawn = false;
        answerRowLoaded = false;
    }

    private void drawAnswerRow(int row, int highlight) {
        lineGap = 2;
        largeFont.setPalette(highlight);

        String[] lines = getAnswerText(questionNumber, row, 131);
        // Rows are 29 pixels apart from y 125: row 2 sits at 154, in a 131x25 box starting at x
        // 23.
        int baseY = 125 + 29 * (row - 1);
        drawPagedLines(graphics, lines, 23, baseY,
                131, 25, largeFont);

        // The highlight and lineGap 4 are restored because other draws expect them.
        largeFont.setPalette(0);
        lineGap = 4;
    }

    private void drawQuestion() {
        lineGap = 2;
        String[] lines = getQuestionLines(131);
        // A final '?' gets a space before it; the question is centred in the 131x56 box at 23,61.
        if (lines[lines.length - 1].endsWith("?")) {
            String tmp = lines[lines.length - 1].substring(0, lines[lines.length - 1].length() - 1);
            lines[lines.length - 1] =
                    new StringBuffer().append(tmp).append(" ?").toString();
        }
        drawCenteredLines(lines, 23, 61, 131, 56, 7, lineGap, largeFont, false);
        lineGap = 4;
    }

    private void animateSprites() {
        // Set 2 animates at both screen edges, at x 0 and x 159.
        questionSprite.drawAnimFrame(graphics, 2, animFrame, 0, 140, 0, 0, 0);
        questionSprite.drawAnimFrame(graphics, 2, animFrame, 159, 140, 0, 0, 0);
        if (++animFrame >= questionSprite.getFrameCount(2)) {
            animFrame = 0;
        }
    }

    private void drawText(String text, int x, int y, int w, int h,
                          int fontHeight, SpriteFont font) {
        drawCenteredInBox(graphics, text, x, y, w, h, fontHeight, font);
    }

    public final void drawHud() {
        // The timer only advances in states 20 and 37 during phase 1, and not after justShown.
        if ((state == 20 || state == 37)
                && phase == 1
                && !justShown) {
            updateTimer();
        }

        largeFont.setPalette(1);
        // With mobsLeft 100 or no score, only the timer is shown, at x 81; otherwise the score is
        // drawn and the timer moves to x 112.
        if (mobsLeft == 100 || score == 0) {
            hudBoxSprite.drawFrame(graphics, 103, 76, 10, 0, 0, 0);
            if (timeLeft <= 5) {
                numberFont.setPalette(1);
            }
            if (timeLeft <= 5 && timeLeft > 0) { // if the time is below 5 seconds
                // blinkLength equals the seconds left, so with 3 seconds left the digits show for
                // 3 frames of each blink.
                blinkLength = 5 - (5 - (int) timeLeft);
                if (phase == 2 || phase == 3) {
                    stateTicks = 0;
                }
                // The number shows for blinkLength frames, then stays hidden until the counter passes
                // 2 * blinkLength. At 3 seconds that is 3 frames shown and 4 hidden, so the blink
                // speeds up as time runs out. In phases 2 and 3 the counter is zeroed every frame,
                // so the number stays shown.
                if (stateTicks++ < blinkLength) {
                    drawText(new StringBuffer().append(timeLeft).append("").toString(),
                            81,
                            15,
                            22,
                            24,
                            14,
                            largeFont);
                } else if (stateTicks > 2 * blinkLength) {
                    stateTicks = 0;
                }
                numberFont.setPalette(0);
            } else // timer above 5 seconds or run out
            {
                drawText(new StringBuffer().append(timeLeft).append("").toString(),
                        81,
                        15,
                        22,
                        24,
                        14,
                        largeFont);
            }
            numberFont.setPalette(0);
        } else {
            hudBoxSprite.drawFrame(graphics, 98, 47, 10, 0, 0, 0);
            if (timeLeft <= 5) {
                numberFont.setPalette(1);
            }

            // With the score panel shown, the score is drawn with the pound sign in the left box.
            drawLabel(new StringBuffer().append(score).append("").toString(), 52, 17, 56, 13, 14, largeFont);

            if (timeLeft <= 5 && timeLeft > 0) { // if the time is below 5 seconds
                blinkLength = 5 - (5 - (int) timeLeft);
                if (phase == 2 || phase == 3) {
                    stateTicks = 0;
                }
                if (stateTicks++ < blinkLength) {
                    drawText(new StringBuffer().append(timeLeft).append("").toString(),
                            112,
                            15,
                            22,
                            24,
                            14,
                            largeFont);
                } else if (stateTicks > 2 * blinkLength) {
                    stateTicks = 0;
                }
            } else // timer above 5 seconds or run out
            {
                drawText(new StringBuffer().append(timeLeft).append("").toString(),
                        112,
                        15,
                        22,
                        24,
                        14,
                        largeFont);
            }
            numberFont.setPalette(0);
        }
        largeFont.setPalette(0);
    }

    public final void excludeHiddenTime() {
        //Calculate the play time
        nowTime = elapsedSeconds();

        // Hidden time is added to pausedSeconds: hidden at clock 10 and back after 8 real seconds,
        // elapsedSeconds reads 18, so 8 is added and the clock reads 10 again.
        pausedSeconds = pausedSeconds + (nowTime - hideTime);
        if (pausedSeconds < 0) {
            pausedSeconds = 0;
        }
    }

    // Draws the current step of the round's result sequence
    private void paintElimination() {
        String countText;
        int wstr;

        // Phase 0 plays the intro, phase 1 a second animation, then phase 2 counts removed members
        // one every 600 ms, phases 3 and 4 show totals, and phases 5 and 6 show host texts 94 and
        // 95. stepState moves from 4 to 5 and from 6 onward.
        switch (phase) {
            case 0:
                if (eliminationDirty) {
                    drawBoard();
                    drawNextKnockedOutMob(-1);
                    eliminationDirty = false;
                } else {
                    drawBoardRegion(0, 175, 176, 45);
                }
                drawAnimation(graphics,
                        hudBoxSprite,
                        2,
                        state,
                        88,
                        189,
                        0,
                        0,
                        0,
                        false);
                if (animDone) {
                    hudBoxSprite.drawFrame(graphics, 34, 88, 189, 0, 0, 0);
                    hudBoxSprite.drawFrame(graphics, 0, 15, 192, 0, 0, 0);
                    hudBoxSprite.drawFrame(graphics, 57, 90, 192, 0, 0, 0);
                    phase = 1;
                    eliminationDirty = true;
                }
                // drawBoardRegion leaves its clip set, so the full 176x220 clip is restored before the
                // next draw.
                graphics.setClip(0, 0, 176, 220);
                break;

            case 1:
                if (eliminationDirty) {
                    drawBoard();
                    drawNextKnockedOutMob(-1);
                    hudBoxSprite.drawFrame(graphics, 34, 88, 189, 0, 0, 0);
                    hudBoxSprite.drawFrame(graphics, 0, 15, 192, 0, 0, 0);
                    hudBoxSprite.drawFrame(graphics, 57, 90, 192, 0, 0, 0);
                    eliminationDirty = false;
                } else {
                    animateBanner();
                }
                drawAnimation(graphics,
                        hudBoxSprite,
                        4,
                        1,
                        76,
                        147,
                        0, 0, 0, false);
                if (animDone) {
                    // With nothing removed the count-up is skipped.
                    if (chosenCount <= 0) {
                        phase = 4;
                        eliminationDirty = true;
                    } else {
                        phase = 2;
                        eliminationDirty = false;
                    }
                }
                break;

            case 2:
                graphics.setClip(0, 0, 176, 220);
                if (eliminationDirty) {
                    drawBoard();
                    showMobs(currentMob);
                    eliminationDirty = false;
                } else {
                    graphics.setClip(0, 162, 176, 58);
                }
                drawNextKnockedOutMob(currentMob);
                animateBanner();
                drawAnimation(graphics,
                        hudBoxSprite,
                        1,
                        state,
                        88,
                        189,
                        0, 0, 0, true);
                // Until the roll is done, stepState is called here to roll.
                if (rollDone) {
                    hudBoxSprite.drawFrame(graphics, 0, 15, 192, 0, 0, 0);
                    hudBoxSprite.drawFrame(graphics, 57, 90, 192, 0, 0, 0);
                    hudBoxSprite.drawFrame(graphics, 73, 76, 147, 0, 0, 0);
                    largeFont.setPalette(1);
                    // Members left to count: 100 before the roll and 3 counted show 97.
                    countText = new StringBuffer().append("").append((mobsBeforeRoll -
                            currentMob)).toString();
                    wstr = numberFont.stringWidth(countText);
                    numberFont.drawString(graphics, countText, 88 - (wstr >> 1), 173);
                    largeFont.setPalette(0);
                    drawCenteredInBox(graphics, new StringBuffer().append(currentMob).append("").toString(), 40, 193, 37, 16, 14, numberFont);
                    // Running payout: score 0, 3 counted and 100 each show 300.
                    drawLabel(new StringBuffer().append((score + (currentMob *
                            valuePerMob))).append("").
                            toString(), 92, 193, 74, 16, 14, numberFont);
                    // Counting ends once currentMob reaches chosenCount; the totals are then drawn
                    // in full.
                    if (currentMob >= chosenCount) {
                        phase = 4;
                        eliminationDirty = true;
                    }
                } else {
                    drawBoard();
                    drawNextKnockedOutMob(-1);
                    stepState();
                }
                graphics.setClip(0, 0, 176, 220);
                break;

            case 3:
            case 4:
                graphics.setClip(0, 0, 176, 220);
                if (eliminationDirty) {
                    drawBoard();
                    showMobs(currentMob);
                    roundEliminated = 0;
                    // roundEliminated is rebuilt from scratch as the number of mobs in state 2.
                    for (int i = 0; i < mobStates.length; i++) {
                        if (mobStates[i] == 2) {
                            roundEliminated++;
                        }
                    }
                    System.out.println("finished calculationg");
                    eliminationDirty = false;

                    hudBoxSprite.drawFrame(graphics, 73, 76, 147, 0, 0, 0);
                    largeFont.setPalette(1);
                    countText = new StringBuffer().append("").append((mobsBeforeRoll -
                            currentMob)).toString();
                    wstr = numberFont.stringWidth(countText);
                    numberFont.drawString(graphics, countText, 88 - (wstr >> 1), 173);
                    largeFont.setPalette(0);
                } else {
                    animateBanner();
                    graphics.setClip(0, 175, 176, 45);
                }
                drawAnimation(graphics,
                        hudBoxSprite,
                        1,
                        state,
                        88,
                        189,
                        0, 0, 0, true);
                hudBoxSprite.drawFrame(graphics, 0, 15, 192, 0, 0, 0);
                hudBoxSprite.drawFrame(graphics, 57, 90, 192, 0, 0, 0);

                drawCenteredInBox(graphics, new StringBuffer().append(roundEliminated).append("").toString(), 40, 193, 37, 16, 14, numberFont);
                // With mobsLeft at 0 the prize line shows a fixed 200000 instead of score plus
                // mobs times bet.
                if (mobsLeft == 0) {
                    drawLabel("200000", 92, 193, 74, 16, 14, numberFont);
                } else {
                    drawLabel(new StringBuffer().append((score + (roundEliminated * valuePerMob))).append("").
                            toString(), 92, 193, 74, 16, 14, numberFont);
                }

                drawSoftkeys(125, 122);

                graphics.setClip(0, 0, 176, 220);
                break;

            case 5:
                // The count box steps through frames 72 down to 69 over four frames.
                if (++countBoxStep < 5) {
                    drawBoard();
                    drawMobs(2);
                    hudBoxSprite.drawFrame(graphics, 73 - countBoxStep, 76, 147,
                            0, 0, 0);
                    drawRoundHud();
                    return;
                }

                // The host slides in from x 176 toward 88, 10 pixels per frame, with the strip
                // behind it repainted.
                if (animOffset == 176) {
                    drawMobs(2);
                    drawBoard();
                    drawRoundHud();
                }

                if (animOffset > 88) {
                    if (eliminationDirty) {
                        drawBoard();
                        eliminationDirty = false;
                    } else {
                        repaintRegion(10 + animOffset - 51,
                                52, 100, 168);
                    }

                    hostSprite.drawFrame(graphics, 2, animOffset, 147,
                            0, 0, 0);
                    animOffset -= 10;
                    drawRoundHud();

                    if (animOffset <= 88) {
                        eliminationDirty = true;
                    }
                    return;
                }

                if (eliminationDirty) {
                    drawBoard();
                    hostSprite.drawFrame(graphics, 2, 88, 147,
                            0, 0, 0);
                    eliminationDirty = false;
                    hostIdleDirty = true;
                    animState = 1;
                    drawAnim();
                    // Text 94 is wrapped with bodyFont but drawn with largeFont.
                    drawBox(graphics, 8, 5, 160, 50, 16777215);
                    largeFont.setPalette(0);
                    String[] lines = bodyFont.wrapText(lookupText(94), 160);
                    drawPagedText(graphics, lines, 8, 5, 160, 50, largeFont);
                    drawRoundHud();
                    drawSoftkeys(125, 122);
                } else {
                    drawAnim();
                }

                // The message panel is redrawn every frame until pageAdvanced or isLastPage is set.
                if (!pageAdvanced && !isLastPage) {
                    drawBox(graphics, 8, 5, 160, 50, 16777215);
                    largeFont.setPalette(0);
                    String[] lines = largeFont.wrapText(lookupText(94), 154);
                    drawPagedText(graphics, lines, 8, 5, 160, 50, largeFont);
                }
                break;

            case 6:
                if (eliminationDirty) {
                    drawBoard();
                    hostSprite.drawFrame(graphics, 2, 88, 147,
                            0, 0, 0);
                    eliminationDirty = false;
                    animState = 1;
                    drawAnim();
                    drawBox(graphics, 8, 5, 160, 50, 16777215);
                    largeFont.setPalette(0);
                    String[] lines = bodyFont.wrapText(lookupText(95), 160);
                    drawPagedText(graphics, lines, 8, 5, 160, 50, largeFont);
                    drawSoftkeys(125, 122);
                } else {
                    drawAnim();
                }

                if (!pageAdvanced && !isLastPage) {
                    drawBox(graphics, 8, 5, 160, 50, 16777215);
                    largeFont.setPalette(0);
                    String[] lines = bodyFont.wrapText(lookupText(95), 154);
                    drawPagedText(graphics, lines, 8, 5, 160, 50, largeFont);
                }
                break;
        }
    }

    private void drawRoundHud() {
        // Draws the round's count in the left box and the score in the right box.
        hudBoxSprite.drawFrame(graphics, 34, 88, 189, 0, 0, 0);
        hudBoxSprite.drawFrame(graphics, 0, 15, 192, 0, 0, 0);
        hudBoxSprite.drawFrame(graphics, 57, 90, 192, 0, 0, 0);
        drawCenteredInBox(graphics, new StringBuffer().append(roundEliminated).
                append("").toString(), 40,
                193, 37, 16, 14, numberFont);
        drawLabel(new StringBuffer().append(score).append("").
                toString(), 92,
                193, 74, 16, 14, numberFont);
    }

    private static void initMobs() {
        // One entry per slot, all set to 0, in play. State 40 also calls this to clear the group
        // highlights, which use value 4.
        if (mobStates == null) {
            mobStates = new int[100];
        }

        for (int i = 0; i < mobStates.length; i++) {
            mobStates[i] = 0;
        }
    }

    private void resetMobs() {
        if (mobStates != null) {
            for (int i = 0; i < mobStates.length; i++) {
                // Removed members of this round move from 2 to 1; state 1 is skipped by drawing
                // and counted as gone by rollMobCount.
                if (mobStates[i] == 2) {
                    mobStates[i] = 1;
                }
            }
        }
        currentMob = 0;
        drawnCount = 0;
        chosenCount = 0;
        // pollWrongIds is dropped here and must be set before drawMobs(3) or isSelected runs.
        rollDone = false;
        pollWrongIds = null;
    }

    private void resetGame() {
        // Starts a new board: all members in play, no score and no roll pending.
        initMobs();
        confirmArmed = false;
        mobsLeft = 100;
        score = 0;
        endFlag = true;
        eliminationDirty = true;
        rollDone = false;
        helpTriggered = false;
        resetMobs();
    }

    // Picks how many of the remaining mobs this round takes, by how many are left and the question number
    private int rollMobCount() {
        int currentScore = 0;
        int mobRemaining = 0;
        int foundCount = 0;

        // Counts members removed in earlier rounds; mobRemaining is the rest.
        for (int i = 0; i < mobStates.length; i++) {
            if (mobStates[i] == 1) {
                foundCount++;
            }
        }

        mobRemaining = mobStates.length - foundCount;
        mobsBeforeRoll = mobRemaining;

        int rand = 0;

        rand = randomInt(100);

        int rand2 = 0;
        System.out.println("mobRemaining : " + mobRemaining);

        // Bands by members left: more than 90, 50, 20, 3 and 1, then the last member. Later
        // questions narrow rand2 so the take grows.
        if (mobRemaining > 90) {
            if (questionNumber <= 3) {
                rand2 = randomBetween(0, 10);
            } else {
                rand2 = 10;
            }
            System.out.println("Random : " + rand2);

            if (rand2 > 5) {
                currentScore = randomBetween(2, 5);
            } else {
                currentScore = randomBetween(4, 6);
            }
        } else if (mobRemaining > 50) {
            if (questionNumber <= 6) {
                rand2 = randomBetween(3, 12);
            } else if (questionNumber <= 10) {
                rand2 = randomBetween(0, 12);
            } else {
                rand2 = 0;
            }

            System.out.println("Random : " + rand2);

            if (rand2 >= 8) {
                currentScore = randomBetween(4, 10);
            } else if (rand2 >= 3) {
                // The largest takes, 20 to 24 or 18 to 22, are used once per game.
                currentScore = randomBetween(10, 14);
            } else if (!bigTakeUsed) {
                currentScore = randomBetween(20, 24);
                bigTakeUsed = true;
            } else {
                currentScore = randomBetween(14, 16);
            }
        } else if (mobRemaining > 20) {
            if (questionNumber <= 11) {
                rand2 = randomBetween(0, 12);
            } else {
                rand2 = 0;
            }

            System.out.println("Random : " + rand2);

            if (rand2 >= 8) {
                currentScore = randomBetween(5, 7);
            } else if (rand2 >= 3) {
                currentScore = randomBetween(7, 10);
            } else if (!bigTakeUsed) {
                currentScore = randomBetween(18, 22);
                bigTakeUsed = true;
            } else {
                currentScore = randomBetween(8, 12);
            }
        } else if (mobRemaining > 3) {
            if (questionNumber <= 13) {
                rand2 = randomBetween(0, 10);
            } else {
                rand2 = 0;
            }

            System.out.println("Random : " + rand2);

            if (rand2 >= 6) {
                currentScore = randomBetween(3, 5);
            } else if (rand2 >= 0) {
                currentScore = randomBetween(5, 7);
            }
            // A take that would leave fewer than 3 is cut to 2 or 3: 8 left with a take of 7 would
            // leave 1, so 2 or 3 are taken.
            if (mobRemaining - currentScore < 3) {
                rand2 = randomBetween(0, 10);
                if (rand2 < 5) {
                    currentScore = 2;
                } else {
                    currentScore = 3;
                }
            }
        } else if (mobRemaining > 1) {
            rand2 = randomBetween(0, 10);
            currentScore = (rand2 < 5) ? 1 : 2;

            if (hostStep == 13) {
                if ((mobRemaining - currentScore) == 0) {
                    currentScore = 0;
                }
            }
        } else {
            rand2 = randomBetween(0, 10);
            currentScore = (rand2 < 5) ? 1 : 0;
            if (++lastMobRolls > 2 || questionNumber > 14) {
                currentScore = 1;
            }

            // After the lifeline menu was used, a wrong answer never takes the last member.
            if (helpTriggered) {
                if (focusedButton != getCorrectIndex(questionNumber)) {
                    currentScore = 0;
                }
            }

            // hostStep 13 keeps the last mob from being taken; in the band above it keeps the
            // take from emptying the pool.
            if (hostStep == 13) {
                currentScore = 0;
            }
        }

        // The take never exceeds the members left.
        if (mobRemaining < Math.abs(currentScore)) {
            currentScore = mobRemaining;
        }

        helpTriggered = false;

        System.out.println("Get Wrong ------1----:" + Math.abs(currentScore));

        // In state 32 a correct answer sets pollCount to what will be left after this round. A
        // wrong one sets a random count up to half of this round's take.
        if (state == 32) {
            if (focusedButton == getCorrectIndex(questionNumber)) {
                pollCount = mobStates.length - foundCount - Math.abs(currentScore);
            } else if (currentScore != 0) {
                pollCount = randomBetween(1, Math.abs(currentScore) / 2);
                System.out.println("m_totalMobPolled : " + pollCount);
            }
        }

        return Math.abs(currentScore);
    }

    private void drawNextKnockedOutMob(int limit) {
        int mobCounter = 0;

        for (int idx = 0; idx < mobStates.length; idx++) {
            // rowOf also sets rowEnd, which cellPosition reads for this slot.
            int layoutGroup = rowOf(idx);

            if (mobStates[idx] == 1) {
                continue;
            }

            // With limit -1 nothing is drawn and drawnCount is reset to 0.
            if (limit == -1) {
                continue;
            }

            if (state == 31) {
                continue;
            }

            if (mobCounter < limit) {
                if (mobStates[idx] == 2) {
                    // Only the removed member whose position among removed members equals
                    // drawnCount is drawn, so each count step adds one member.
                    if (drawnCount == mobCounter) {
                        graphics.setClip(
                                cellPosition(idx + 1, layoutGroup),
                                slotY[idx],
                                cellLayouts[layoutGroup][1],
                                slotHeights[layoutGroup]);
                        drawMobHit(layoutGroup, idx);
                    }
                    mobCounter++;
                }
            }
        }
        drawnCount = mobCounter;
    }

    private void showMobs(int limit) {
        int shownCount = 0;

        for (int idx = 0; idx < mobStates.length; idx++) {
            int layoutGroup = rowOf(idx);

            if (mobStates[idx] == 1) {
                continue;
            }

            // Unlike drawNextKnockedOutMob, this draws all of the first limit state-2 mobs at once, for a
            // full redraw.
            if (shownCount < limit) {
                if (mobStates[idx] == 2) {
                    drawMobHit(layoutGroup, idx);
                    shownCount++;
                }
            }
        }
    }

    private void drawMobs(int viewState) {
        for (int idx = 0; idx < mobStates.length; idx++) {
            int layoutGroup = rowOf(idx);

            // Mode 1 draws members still in play, mode 2 members removed this round and mode 3 the
            // poll picks; members marked 1 are skipped in all modes.
            switch (viewState) {
                case 1:
                    if (mobStates[idx] == 1) {
                        continue;
                    }
                    if (mobStates[idx] == 0) {
                        drawMobMiss(layoutGroup, idx);
                    }
                    break;
                case 2:
                    if (mobStates[idx] == 1) {
                        continue;
                    }
                    if (mobStates[idx] == 2) {
                        // With endFlag set the mob goes to backgroundGraphics instead of the screen.
                        if (endFlag) {
                            drawMobIcon(backgroundGraphics, layoutGroup, idx, false);
                        } else {
                            graphics.setClip(
                                    cellPosition(idx + 1, layoutGroup),
                                    slotY[idx],
                                    cellLayouts[layoutGroup][1],
                                    slotHeights[layoutGroup]);
                            drawMobHit(layoutGroup, idx);
                        }
                    }
                    break;
                case 3:
                    if (mobStates[idx] == 1) {
                        continue;
                    }
                    if (isSelected(idx)) {
                        drawMobMiss(layoutGroup, idx);
                    }
                    break;
            }
        }

        graphics.setClip(0, 0, 176, 220);
    }

    private boolean isSelected(int gridIndex) {
        // pollWrongIds is null after resetMobs, so drawMobs(3) needs it assigned again before it can
        // run.
        for (int i = 0; i < pollWrongIds.length; i++) {
            if (pollWrongIds[i] == gridIndex) {
                return true;
            }
        }
        return false;
    }

    private int rowOf(int gridIndex) {
        int layoutGroup = 0;

        rowEnd = 0;

        // With the real rows, slot 20 lies past 14 and within 29, so it is in row 1 and rowEnd
        // becomes 29.
        for (int i = 0; i < mobsPerRow.length; i++) {
            rowEnd += mobsPerRow[i];

            // A running total of mobsPerRow finds the row holding gridIndex. With widths 3 and 4,
            // indices 0–2 map to row 0 and 3–6 to row 1. An index past the total falls back to row
            // 0. rowEnd is overwritten as the running total.
            if (rowEnd >= (gridIndex + 1)) {
                layoutGroup = i;
                break;
            }
        }
        return layoutGroup;
    }

    private void drawMobFace(Graphics gr, int layoutGroup, int mobIndex) {
        // Body frame 20 - size + 1 under the face frame; row 3, with size 3, uses body frame 18.
        mobSprite.drawFrame(gr,
                20 - mobSizes[layoutGroup] + 1,
                cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                0, 0, 0);
        mobSprite.drawFrame(gr,
                mobFaces[mobIndex],
                cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                0, 0, 0);
    }

    private void drawMobHit(int layoutGroup, int mobIndex) {
        // Removed look: body frame 5 - size + 1 in a cell clip 2 pixels wider than the slot.
        graphics.setClip(cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                cellLayouts[layoutGroup][1] + 2,
                slotHeights[layoutGroup]);
        mobSprite.drawFrame(graphics, 5 - mobSizes[layoutGroup] + 1,
                cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                0, 0, 0);
        mobSprite.drawFrame(graphics, mobFaces[mobIndex],
                cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                0, 0, 0);

        graphics.setClip(0, 0, 176, 220);
    }

    private void drawMobMiss(int layoutGroup, int mobIndex) {
        // Normal look: body frame 10 - size + 1.
        graphics.setClip(cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                cellLayouts[layoutGroup][1] + 1,
                slotHeights[layoutGroup]);
        mobSprite.drawFrame(graphics, 10 - mobSizes[layoutGroup] + 1,
                cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                0, 0, 0);
        mobSprite.drawFrame(graphics, mobFaces[mobIndex],
                cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                0, 0, 0);

        graphics.setClip(0, 0, 176, 220);
    }

    private void drawMobIcon(Graphics gr, int layoutGroup, int mobIndex, boolean alsoOnScreen) {
        gr.setClip(cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                cellLayouts[layoutGroup][1] + 2,
                slotHeights[layoutGroup]);
        // Marked look for the board image: body frame 15 - size + 1 and the face frame plus 56.
        mobSprite.drawFrame(gr, 15 - mobSizes[layoutGroup] + 1,
                cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                0, 0, 0);
        mobSprite.drawFrame(gr, mobFaces[mobIndex] + 56,
                cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                0, 0, 0);
        gr.setClip(0, 0, 176, 220);

        // When alsoOnScreen is true the same two sprites are also drawn to graphics.
        if (alsoOnScreen) {
            graphics.setClip(cellPosition(mobIndex + 1, layoutGroup),
                    slotY[mobIndex],
                    cellLayouts[layoutGroup][1] + 2,
                    slotHeights[layoutGroup]);
            mobSprite.drawFrame(graphics, 15 - mobSizes[layoutGroup] + 1,
                    cellPosition(mobIndex + 1, layoutGroup),
                    slotY[mobIndex],
                    0, 0, 0);
            mobSprite.drawFrame(graphics, mobFaces[mobIndex] + 56,
                    cellPosition(mobIndex + 1, layoutGroup),
                    slotY[mobIndex],
                    0, 0, 0);
        }

        graphics.setClip(0, 0, 176, 220);
    }

    private void drawMobBlink(int layoutGroup, int mobIndex, int groupSlot) {
        graphics.setClip(cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                cellLayouts[layoutGroup][1],
                slotHeights[layoutGroup]);
        mobSprite.drawFrame(graphics, 10 - mobSizes[layoutGroup] + 1,
                cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                0, 0, 0);
        // The face frame comes from the group's blink frames, alternated by bgFrame.
        mobSprite.drawFrame(graphics, groupBlinkFrames[currentGroup][groupSlot] +
                bgFrame,
                cellPosition(mobIndex + 1, layoutGroup),
                slotY[mobIndex],
                0, 0, 0);
        graphics.setClip(0, 0, 176, 220);
        bgFrame = (bgFrame == 0) ? 1 : 0;
    }

    private void drawBoard() {
        // The board image is centred on 88,110 with anchor 0.
        graphics.drawImage(backgroundImage,
                88 - backgroundImage.getWidth() / 2,
                110 - backgroundImage.getHeight() / 2,
                0);
    }

    private void drawBoardRegion(int x, int y, int width, int height) {
        // Leaves the clip set; callers reset it.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(backgroundImage,
                88 - backgroundImage.getWidth() / 2,
                110 - backgroundImage.getHeight() / 2,
                0);
    }

    private void animateBanner()
    {
        fadeLevel--;
        // fadeLevel runs from 5 down to -40 and wraps to 5.
        if(fadeLevel < fadeMin)
        {
            fadeLevel = fadeStart;
        }
            graphics.setClip(0, 0, 176, 32);
            // Seven 4-pixel bands fill the top 28 rows. Bands below bannerEdge take the previous
            // colour column and the rest the next one, so the edge sweeps as bannerEdge falls.
            for(int k = 6; k >= 0; k--)
            {
                // Bands below the edge use the old colour column and the rest the new one.
                if(bannerEdge > k)
                {
                    graphics.setColor(bannerColors[k][bannerOldColor]);
                } else
                {
                    graphics.setColor(bannerColors[k][bannerNewColor]);
                }
                graphics.fillRect(0, 0 + k * 4, 176, 4);
            }

            // The post-increment advances bannerTick on every call and resets it after five calls,
            // 0 to 4. Each reset lowers bannerEdge by 2, through 6, 4, 2, 0 and then back to 6.
            // That steps the colour column through 0, 1, 2.
            if(bannerTick++ > 3)
            {
                bannerTick = 0;
                bannerEdge -= 2;
                if(bannerEdge < 0)
                {
                    bannerEdge = 6;
                    bannerOldColor = bannerNewColor;
                    // The column cycles 0, 1, 2 and back to 0; when it wraps, the old column is 2
                    // and the new 0.
                    bannerNewColor++;
                    if(bannerNewColor > 2)
                    {
                        bannerOldColor = 2;
                        bannerNewColor = 0;
                    }
                }
            }
            // Frame 24 is drawn at the top over the bands.
            mobSprite.drawFrame(graphics, 24, 88, 0, 0, 0, 0);
            graphics.setClip(0, 0, 176, 220);
    }

    private void markChosen(int chosenMobIds[])
    {
        System.out.println("currentMembers : " + mobsLeft);
        chosenCount = chosenMobIds.length;
        // After a wrong poll answer, every second chosen member becomes a poll pick: a take of 6
        // with pollCount 3 picks chosen ids 0, 2 and 4.
        if (pollActive && focusedButton != getCorrectIndex(questionNumber))
        {
            System.out.println("pollWrong[i] : -----");
            pollWrongIds = new int[pollCount];
            int j = 0;
            for (int i = 0; i < pollWrongIds.length; i++)
            {
                if (mobStates[chosenMobIds[j]] == 0)
                {
                    pollWrongIds[i] = chosenMobIds[j];
                    j += 2;
                    System.out.println("pollWrong[i] : " + pollWrongIds[i]);
                }
            }

        }
        // A member is counted down only on its change from 0 to 2, so each removal lowers mobsLeft
        // once.
        for (int k = 0; k < chosenMobIds.length; k++)
            if (mobStates[chosenMobIds[k]] == 0)
            {
                mobStates[chosenMobIds[k]] = 2;
                mobsLeft--;
            }

    }

    private int cellPosition(int mobNumber, int cellRow)
    {
        // The column is the slot's position in its row: slot number 20 in row 1 with rowEnd 29 is
        // column 15 - 9 - 1 = 5, giving x 13 + 5 * 10 = 63.
        return cellLayouts[cellRow][0] + ((mobsPerRow[cellRow] - (rowEnd - mobNumber)) - 1) * cellLayouts[cellRow][1];
    }

    private void stepState()
    {
        // The first call only rolls and arms, so a key on that same frame is ignored.
        if (!confirmArmed)
        {
            if (!rollDone)
            {
                rollEliminations();
            }
            confirmArmed = true;
        } else
        if (confirmArmed && (currentKey == 6 || currentKey == 17 || currentKey == 19))
        {
            switch (phase)
            {
            case 6: // '\006'
                // Phase 6: confirm turns pages, then either ends the game with the board cleared
                // or moves to the cash-out choice.
                if (!isLastPage)
                {
                    pageAdvanced = false;
                    break;
                }
                // This block is repeated in case 4. Both end the round with score fixed at
                // 200000 and screen 46, so changes must be made to both.
                if (mobsLeft == 0)
                {
                    drawMobs(2);
                    resetRound();
                    score = 200000;
                    setState(46);
                    winSetupDone = false;
                    fullRedraw = true;
                    dialogDirty = true;
                    confirmArmed = false;
                    introFrame = 0;
                    break;
                }
                // The cash-out choice starts in phase 2 with option 1 highlighted.
                endFlag = true;
                phase = 2;
                panelDirty = true;
                setState(23);
                eliminationDirty = true;
                introFrame = 0;
                playerChoice = 1;
                confirmArmed = false;
                // This round's members go from 2 to 1, so the next round counts and pays only its
                // own; resetMobs also clears rollDone.
                resetMobs();
                resetRound();
                hostFrame = 2;
                playTrack(15, 1);
                break;

            case 5: // '\005'
                // Phase 5 waits until the host has slid in, then pages text 94 and moves to phase
                // 6.
                if (animOffset <= 88) {
                    if (!isLastPage) {
                        pageAdvanced = false;
                        break;
                    }
                    phase++;
                    eliminationDirty = true;
                }
                break;

            case 4: // '\004'
                if (mobsLeft == 0)
                {
                    drawMobs(2);
                    resetRound();
                    score = 200000;
                    setState(46);
                    winSetupDone = false;
                    fullRedraw = true;
                    dialogDirty = true;
                    confirmArmed = false;
                    introFrame = 0;
                    break;
                }
                // Phase 4 moves on only after its first full draw has cleared eliminationDirty.
                if (!eliminationDirty)
                {
                    phase++;
                    eliminationDirty = true;
                    endFlag = true;
                    countBoxStep = 0;
                    drawnCount = 0;
                    animOffset = 176;
                    // eliminationDirty makes this run once per entry into phase 4, so the payout is added
                    // only once.
                    score += roundEliminated * valuePerMob;
                }
                break;

            default:
                break;
            }
        }
        needsRedraw = true;
    }

    private void knockOutAllMobs()
    {
        // Entries at 1 are kept as they are; every other member is set to 2 and mobsLeft drops to
        // 0.
        for (int i = 0; i < mobStates.length; i++)
            if (mobStates[i] != 1)
                mobStates[i] = 2;

        mobsLeft = 0;
    }

    private void showPollResult()
    {
        // The answer is locked before the roll so that rollEliminations runs against the final selection,
        // and the outcome is 1 for the correct button and 3 otherwise.
        lockAnswer();
        if (!rollDone)
            rollEliminations();
        if (focusedButton == getCorrectIndex(questionNumber))
            drawMobs(1);
        else
            drawMobs(3);
    }

    private void rollEliminations()
    {
        // Rolls the take and marks that many random members as removed.
        int knockoutCount = rollMobCount();
        rolledCount = knockoutCount;
        System.out.println("--Wrong No : " + knockoutCount);
        final int[] chosenMobIds = new int[knockoutCount];
        // With fewer members in play than the rolled count, every remaining one is removed at once
        // and mobsLeft becomes 0.
        if (mobsLeft < knockoutCount)
        {
            knockOutAllMobs();
        } else
        {
            // pick distinct random members that are still in play
            for (int j = 0; j < knockoutCount;)
            {
                // mobStates needs at least 100 entries. The loop only ends if at least knockoutCount
                // entries are still 0, and the mobsLeft test above is what stands for that.
                chosenMobIds[j] = randomInt(100);
                // Random slots are drawn until the take is filled with distinct members still in
                // play.
                if (mobStates[chosenMobIds[j]] == 0)
                {
                    boolean isNew = true;
                    for (int l = 0; l < j; l++)
                    {
                        if (chosenMobIds[l] == chosenMobIds[j])
                            isNew = false;
                    }

                    if (isNew)
                        j++;
                }
            }

            markChosen(chosenMobIds);
        }
        // Marks the roll as done for this question so stepState and showPollResult do not roll again;
        // chooseOption case 1 clears it to force a new roll.
        rollDone = true;
    }

    private void drawLabel(String amountText, int amountX, int amountY, int amountWidth, int amountHeight, int amountTextHeight, SpriteFont amountFont)
    {
        if(amountText.length() > 5)
        {
            amountText.length();
        } else
        {
            amountText.length();
        }
        // The amount is centred with " £" appended.
        drawCenteredInBox(graphics, amountText + " \243", amountX, amountY, amountWidth, amountHeight, amountTextHeight, amountFont);
    }

    public final void paintCashOutChoice()
    {
        // A new remark is picked once per screen entry.
        if(needsRemark)
        {
            needsRemark = false;
            // Picks one intro text per request, so the text stays the same between frames until
            // needsRemark is set again.
            remarkTextId = randomRange(67, 69);
        }
        int textId;
        // Phase 0 shows text 70, the other phases the remark.
        switch(phase)
        {
        case 0: // '\0'
            textId = 70;
            break;

        case 2: // '\002'
            textId = remarkTextId;
            break;

        default:
            textId = remarkTextId;
            break;
        }
        // Host frames 1 to 7 play first, then the panel is drawn once and the host idles.
        hostFrame++;
        // Calls 1 to 7 draw hostSprite frames 1 to 7 as the panel animation. From call 8 on, the
        // full panel is drawn once while panelDirty is set, and after that only the bottom strip.
        if(hostFrame <= 7)
        {
            repaintRegion(0, 162, 176, 58);
            graphics.setClip(0, 0, 176, 220);
            hostSprite.drawFrame(graphics, hostFrame, 88, 147, 0, 0, 0);
            panelDirty = true;
        } else
        {
            if(panelDirty)
            {
                redrawBackground();
                drawBox(graphics, 8, 5, 160, 50, 0xffffff);
                String as[] = bodyFont.wrapText(lookupText(textId), 150);
                drawPagedText(graphics, as, 8, 5, 150, 50, largeFont);
                hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
                resetAnim();
                setAnimState(1);
                panelDirty = false;
            } else
            {
                graphics.setClip(0, 175, 176, 45);
                mobSprite.drawFrame(graphics, 0, 88, 110, 0, 0, 0);
                hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
                graphics.setClip(0, 0, 176, 220);
            }
            drawAnim();
        }
        if(phase == 0)
        {
            if(hostFrame <= 8)
            {
                System.out.println("--2--");
                drawBox(graphics, 8, 5, 160, 50, 0xffffff);
                String as1[] = bodyFont.wrapText(lookupText(textId), 160);
                drawPagedText(graphics, as1, 8, 5, 160, 50, largeFont);
            } else
            {
                hostFrame++;
            }
        }
        // In phases 0 and 1 the arrow intro plays, then the two choice boxes are drawn.
        if(phase == 0 || phase == 1)
        {
            introFrame++;
            // Until the five-frame arrow animation, or however many frames set 5 holds, has run,
            // each call returns early, and handleCashOutKey ignores confirm keys for the same span.
            if(introFrame < hudBoxSprite.getFrameCount(5))
            {
                hudBoxSprite.drawAnimFrame(graphics, 5, introFrame, 88, 189, 0, 0, 0);
                return;
            }
            if(phase == 0)
            {
                drawAnimation(graphics, hudBoxSprite, 1, state, 88, 189, 0, 0, 0, true);
            } else
            {
                hudBoxSprite.drawFrame(graphics, 34, 88, 189, 0, 0, 0);
            }
            drawSoftkeys(125, 126);
            // Option 1 highlights the box at x 89, option 2 the box at x 2; label 130 and the
            // score sit in the boxes.
            if(playerChoice == 1)
            {
                hudBoxSprite.drawFrame(graphics, 54, 89, 192, 0, 0, 0);
                hudBoxSprite.drawFrame(graphics, 57, 2, 192, 0, 0, 0);
                if(phase == 1)
                {
                    // After choosing, the highlight animation plays and the host dialog follows;
                    // handleCashOutKey has already set its step.
                    if(!animDone)
                        drawAnimation(graphics, hudBoxSprite, 8, state, 89, 192, 0, 0, 0, false);
                    else
                        setState(STATE_HOST_DIALOG);
                }
                hudBoxSprite.drawFrame(graphics, 92, 145, 204, 0, 0, 0);
                drawCenteredInBox(graphics, lookupText(130), 99, 184, 57, 32, 14, smallFont);
                drawLabel((new StringBuffer()).append(score).append("").toString(), 14, 184, 74, 32, 14, numberFont);
            }
            if(playerChoice == 2)
            {
                hudBoxSprite.drawFrame(graphics, 57, 89, 192, 0, 0, 0);
                hudBoxSprite.drawFrame(graphics, 54, 2, 192, 0, 0, 0);
                if(phase == 1)
                {
                    if(!animDone)
                        drawAnimation(graphics, hudBoxSprite, 8, state, 2, 192, 0, 0, 0, false);
                    else
                        setState(STATE_HOST_DIALOG);
                }
                hudBoxSprite.drawFrame(graphics, 92, 67, 204, 0, 0, 0);
                drawCenteredInBox(graphics, lookupText(130), 99, 184, 57, 32, 14, numberFont);
                drawLabel((new StringBuffer()).append(score).append("").toString(), 14, 184, 74, 32, 14, smallFont);
            }
        }
    }

    private void handleCashOutKey()
    {
        // Any key in phase 2 returns to phase 0.
        if(phase == 2 && currentKey != -1)
        {
            phase = 0;
        }
        if(phase == 0 && currentKey != -1)
        {
            switch(currentKey)
            {
            case 6: // '\006'
            case 17: // '\021'
            case 19: // '\023'
                // Confirm is taken only after the intro animation has finished, matching the early
                // return in paintCashOutChoice.
                if(introFrame >= hudBoxSprite.getFrameCount(5))
                {
                    animDone = false;
                    phase = 1;
                    startTime = System.currentTimeMillis();
                    fullRedraw = true;
                    dialogDirty = true;
                    // Option 1 leads to host step 10 with text 76 and track 7; option 2 to step 11
                    // with a text by members left (70 left give 72) and track 6.
                    if(playerChoice == 1)
                    {
                        hostStep = 10;
                        hostTextId = 76;
                        playTrack(7, 1);
                    } else
                    {
                        hostStep = 11;
                        hostTextId = computeOffset(mobsLeft, 71);
                        playTrack(6, 1);
                    }
                    needsRedraw = true;
                }
                break;

            case 5: // '\005'
            case 7: // '\007'
            case 15: // '\017'
            case 16: // '\020'
                // These keys toggle between the two options, and panelDirty makes paintCashOutChoice
                // redraw the panel with the new highlight.
                if(playerChoice == 1)
                {
                    playerChoice = 2;
                } else
                {
                    playerChoice = 1;
                }
                panelDirty = true;
                break;

            default:
                break;
            }
        }
        needsRedraw = true;
    }

    // Replaces every "##x" placeholder in the text with its current value
    public static final String lookupText(int labelId)
    {
        // '}' in stored texts stands for the pound sign and is replaced first.
        String labelText = labels[labelId].replace('}', '\243');
        for(int j = labelText.indexOf("##"); j != -1; j = labelText.indexOf("##"))
        {
            String foundToken = placeholderToken(labelText, j);
            // Each pass replaces the first occurrence of the three-character token with its value:
            // "##@" with a score of 300 becomes "300£".
            labelText = labelText.substring(0, labelText.indexOf(foundToken)) + expandPlaceholder(foundToken) + labelText.substring(labelText.indexOf(foundToken) + 3);
        }

        return labelText;
    }

    public static final String placeholderToken(String sourceText, int markerPos)
    {
        String matchedToken = null;
        // The third character picks the token; '#' gives "###".
        switch(sourceText.charAt(markerPos + 2))
        {
        case 36: // '$'
            matchedToken = "##$";
            break;

        case 163: // '\243'
            matchedToken = "##\243";
            break;

        case 64: // '@'
            matchedToken = "##@";
            break;

        case 35: // '#'
            matchedToken = "###";
            break;

        case 42: // '*'
            matchedToken = "##*";
            break;

        case 38: // '&'
            matchedToken = "##&";
            break;

        case 37: // '%'
            matchedToken = "##%";
            break;

        case 47: // '/'
            matchedToken = "##/";
            break;

        default:
            matchedToken = "###";
            break;
        }
        return matchedToken;
    }

    public static final String expandPlaceholder(String rawToken)
    {
        // An unknown token expands to the empty string. Tokens ### and ##* insert playerName and
        // appVersion, and a null there appears as the text "null".
        String trimmedToken = rawToken.trim();
        String tokenValue = "";
        if(trimmedToken.equals("##@"))
        {
            tokenValue = String.valueOf(score) + "\243";
        } else
        if(trimmedToken.equals("##$"))
        {
            tokenValue = String.valueOf(valuePerMob) + "\243";
        } else
        if(trimmedToken.equals("##%"))
        {
            tokenValue = String.valueOf(mobsLeft);
        } else
        if(trimmedToken.equals("##&"))
        {
            tokenValue = String.valueOf(roundEliminated);
        } else
        if(trimmedToken.equals("##\243"))
        {
            tokenValue = String.valueOf(valuePerMob) + "\243";
        } else
        if(trimmedToken.equals("##/"))
        {
            // The payout shown for the survivors, for example 3 * 500 = 1500 followed by the \243
            // sign. stepState adds the same product to score.
            tokenValue = String.valueOf(roundEliminated * valuePerMob) + "\243";
        } else
        if(trimmedToken.equals("###"))
        {
            tokenValue = playerName;
        } else
        if(trimmedToken.equals("##*"))
        {
            tokenValue = appVersion;
        }
        return tokenValue;
    }

    private void paintLifelineMenu()
    {
        int drawnLabels = 0;
        switch(phase)
        {
        // Phase 0 shows the menu with the description of the highlighted lifeline; phase 1 plays
        // the selection and applies it.
        case 0: // '\0'
            if(lifelineMenuDirty)
            {
                redrawBackground();
                hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
                if(hoverIndex == 3)
                {
                    // 3 is the value resetLifelines leaves in hoverIndex, and it becomes row 0 on
                    // the first full redraw.
                    hoverIndex = 0;
                }
                lifelineRows = countAvailable();
                // Rows are 26 pixels apart and move up with each extra row: 3 rows start at 120, 2
                // at 140 and 1 at 160.
                lifelineTopY = 180 - 20 * lifelineRows;
                for(int k = 0; k < lifelineRows; k++)
                {
                    if(k == hoverIndex)
                    {
                        lifelineSprite.drawFrame(graphics, 1, 88, lifelineTopY + k * 26, 0, 0, 0);
                    } else
                    {
                        lifelineSprite.drawFrame(graphics, 0, 88, lifelineTopY + k * 26, 0, 0, 0);
                    }
                }

                for(int i = 0; i < lifelineUsed.length; i++)
                {
                    if(!lifelineUsed[i])
                    {
                        largeFont.setPalette(1);
                        // The label row is counted separately in drawnLabels, so labels of unused
                        // options close up without gaps, matching the badges drawn above.
                        drawCenteredText(graphics, 50 + i, lifelineTopY + drawnLabels * 26 + 10, largeFont);
                        largeFont.setPalette(0);
                        drawnLabels++;
                    }
                }

                // When the row index points at a used lifeline, the description of the next unused
                // one is shown.
                if(lifelineUsed[hoverIndex])
                {
                    int i1 = hoverIndex;
                    for(int j = i1; j < lifelineUsed.length; j++)
                    {
                        if(!lifelineUsed[i1])
                        {
                            drawBox(graphics, 8, 5, 160, 50, 0xffffff);
                            largeFont.setPalette(0);
                            String as[] = bodyFont.wrapText(lookupText(165 + i1), 160);
                            drawPagedText(graphics, as, 8, 5, 160, 50, largeFont);
                            break;
                        }
                        i1++;
                    }

                } else
                {
                    drawBox(graphics, 8, 5, 160, 50, 0xffffff);
                    largeFont.setPalette(0);
                    String as1[] = bodyFont.wrapText(lookupText(165 + hoverIndex), 160);
                    drawPagedText(graphics, as1, 8, 5, 160, 50, largeFont);
                }
                resetAnim();
                hostIdleDirty = false;
                setAnimState(1);
                lifelineMenuDirty = false;
            }
            drawSoftkeys(125, 126);
            // After four seconds on a page the description turns its page.
            if(System.currentTimeMillis() - pageStartTime > 4000L && !isLastPage)
            {
                pageAdvanced = false;
                drawLifelineDescription();
            }
            drawAnim();
            break;

        case 1: // '\001'
            if(lifelineMenuDirty)
            {
                redrawBackground();
                hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
                for(int i1 = 0; i1 < lifelineRows; i1++)
                {
                    if(i1 == hoverIndex)
                    {
                        lifelineSprite.drawFrame(graphics, 1, 88, lifelineTopY + i1 * 26, 0, 0, 0);
                    } else
                    {
                        lifelineSprite.drawFrame(graphics, 0, 88, lifelineTopY + i1 * 26, 0, 0, 0);
                    }
                }

                for(int j = 0; j < lifelineUsed.length; j++)
                {
                    if(!lifelineUsed[j])
                    {
                        largeFont.setPalette(1);
                        drawCenteredText(graphics, 50 + j, lifelineTopY + drawnLabels * 26 + 10, largeFont);
                        largeFont.setPalette(0);
                        drawnLabels++;
                    }
                }

            }
            // The selection animation plays on the highlighted row first.
            if(!animDone)
            {
                drawAnimation(graphics, lifelineSprite, 1, state, 88, lifelineTopY + hoverIndex * 26, 0, 0, 0, false);
            } else
            {
                for(int i1 = 0; i1 < lifelineRows; i1++)
                {
                    if(i1 == hoverIndex)
                    {
                        lifelineSprite.drawFrame(graphics, 1, 88, lifelineTopY + i1 * 26, 0, 0, 0);
                    } else
                    {
                        lifelineSprite.drawFrame(graphics, 0, 88, lifelineTopY + i1 * 26, 0, 0, 0);
                    }
                }

                int j1 = 0;
                for(int k = 0; k < lifelineUsed.length; k++)
                {
                    if(!lifelineUsed[k])
                    {
                        largeFont.setPalette(1);
                        drawCenteredText(graphics, 50 + k, lifelineTopY + j1 * 26 + 10, largeFont);
                        largeFont.setPalette(0);
                        j1++;
                    }
                }

                // map the highlighted row back to the index of the unused option
                int k1 = 0;
                // hoverIndex counts rows of unused options only, while lifelineUsed, lifelineQuestion and
                // chooseOption are indexed by option, so the row has to be mapped back to an
                // option before it is marked used.
                if(lifelineRows == 3)
                {
                    chooseOption(hoverIndex);
                    lifelineUsed[hoverIndex] = true;
                    // Records the question the option was used on, which
                    // hasTwoLifelinesThisQuestion compares against questionNumber.
                    lifelineQuestion[hoverIndex] = questionNumber;
                } else
                if(lifelineRows == 2)
                {
                    int l1;
                    for(l1 = 0; l1 <= hoverIndex; l1++)
                    {
                        if(lifelineUsed[l1])
                        {
                            k1++;
                        }
                    }

                    // With lifelineUsed = {true, false, false} and hoverIndex 1, the loop ends with
                    // l1 = 2 and k1 = 1, so the index is 1 + 1 = 2, the second unused option.
                    chooseOption(k1 + (l1 - 1));
                    lifelineUsed[k1 + (l1 - 1)] = true;
                    lifelineQuestion[k1 + (l1 - 1)] = questionNumber;
                } else
                if(lifelineRows == 1)
                {
                    // Only one option is left, so this scans forward from the row index for the
                    // single entry of lifelineUsed still false.
                    int i2 = hoverIndex;
                    for(int j2 = i2; j2 < lifelineUsed.length; j2++)
                    {
                        if(!lifelineUsed[i2])
                        {
                            chooseOption(i2);
                            lifelineUsed[i2] = true;
                            lifelineQuestion[i2] = questionNumber;
                        }
                        i2++;
                    }

                }
                // Frame 11 marks the chosen row and the highlight returns to row 0.
                lifelineSprite.drawFrame(graphics, 11, 88, lifelineTopY + hoverIndex * 26, 0, 0, 0);
                hoverIndex = 0;
                lifelineMenuDirty = false;
            }
            break;

        default:
            break;
        }
    }

    private void moveLifelineCursor(int moveDir)
    {
        int labelRow = 0;
        // Every move restarts the idle timers, so the four-second wait in paintLifelineMenu before the
        // description is shown starts again.
        startTime = System.currentTimeMillis();
        // Paging of the description restarts with each move.
        delayBase = 0;
        pageStartTime = System.currentTimeMillis();
        pageFirstRow = 0;
        switch(moveDir)
        {
        case 0: // '\0'
            lifelineSprite.drawFrame(graphics, 0, 88, lifelineTopY + hoverIndex * 26, 0, 0, 0);
            hoverIndex--;
            if(hoverIndex < 0)
            {
                // Up from row 0 wraps to the last available row.
                hoverIndex = countAvailable() - 1;
            }
            break;

        case 1: // '\001'
            lifelineSprite.drawFrame(graphics, 0, 88, lifelineTopY + hoverIndex * 26, 0, 0, 0);
            hoverIndex++;
            if(hoverIndex > countAvailable() - 1)
            {
                hoverIndex = 0;
            }
            break;

        default:
            break;
        }
        lifelineSprite.drawFrame(graphics, 1, 88, lifelineTopY + hoverIndex * 26, 0, 0, 0);
        for(int k = 0; k < lifelineUsed.length; k++)
        {
            if(!lifelineUsed[k])
            {
                largeFont.setPalette(1);
                drawCenteredText(graphics, 50 + k, lifelineTopY + labelRow * 26 + 10, largeFont);
                largeFont.setPalette(0);
                labelRow++;
            }
        }

        drawLifelineDescription();
        if(animState != 1)
        {
            resetAnim();
            hostIdleDirty = false;
            animState = 1;
        }
    }

    private void drawLifelineDescription()
    {
        int usedBefore = 0;
        drawBox(graphics, 8, 5, 160, 50, 0xffffff);
        largeFont.setPalette(0);
        if(lifelineRows == 3)
        {
            // With all three available, the row is the lifeline; otherwise the row is mapped back
            // as in paintLifelineMenu, and the description is text 165 plus the lifeline index.
            String as[] = bodyFont.wrapText(lookupText(165 + hoverIndex), 160);
            drawPagedText(graphics, as, 8, 5, 160, 50, largeFont);
        } else
        if(lifelineRows == 2)
        {
            int k;
            for(k = 0; k <= hoverIndex; k++)
            {
                if(lifelineUsed[k])
                {
                    usedBefore++;
                }
            }

            String as1[] = bodyFont.wrapText(lookupText(165 + (usedBefore + (k - 1))), 160);
            drawPagedText(graphics, as1, 8, 5, 160, 50, largeFont);
        } else
        if(lifelineRows == 1)
        {
            int j = hoverIndex;
            for(int l = j; l < lifelineUsed.length; l++)
            {
                if(!lifelineUsed[j])
                {
                    String as2[] = bodyFont.wrapText(lookupText(165 + j), 160);
                    drawPagedText(graphics, as2, 8, 5, 160, 50, largeFont);
                }
                j++;
            }

        }
    }

    private void handleLifelineKey()
    {
        // While lifelineBlocked is set, a key on screen 6 only clears the flag, and any other key is
        // swallowed.
        if(currentKey == 6 && lifelineBlocked)
        {
            lifelineBlocked = false;
            return;
        }
        if(currentKey != -1 && lifelineBlocked)
        {
            return;
        }
        // Keys are ignored while the selection animation plays.
        if(phase == 1)
        {
            return;
        }
        switch(currentKey)
        {
        case 3: // '\003'
        case 13: // '\r'
            moveLifelineCursor(0);
            break;

        case 9: // '\t'
        case 14: // '\016'
            moveLifelineCursor(1);
            break;

        case 6: // '\006'
        case 17: // '\021'
        case 19: // '\023'
            // Confirm starts the selection animation; paintLifelineMenu applies the choice when it
            // ends.
            phase++;
            playTrack(16, 1);
            break;

        default:
            break;
        }
        needsRedraw = true;
    }

    private void chooseOption(int lifelineIndex)
    {
        switch(lifelineIndex)
        {
        case 0: // '\0'
            // Lifeline 0 reveals the correct answer and jumps to the result, playing track 12.
            revealActive = true;
            focusedButton = getCorrectIndex(questionNumber);
            answerAvailable[getCorrectIndex(questionNumber)] = false;
            answerCommitted = true;
            lockedAnswerDrawn = false;
            phase = 3;
            startTime = System.currentTimeMillis();
            pollActive = false;
            // state is set directly, so phase 3 and the timers set here are kept.
            state = 20;
            changed = true;
            needsRedraw = true;
            drawSoftkeys(125, 125);
            playTrack(12, 1);
            return;

        case 1: // '\001'
            startTime = System.currentTimeMillis();
            // Lifeline 1 opens the poll screen and clears rollDone so a new roll is made.
            setState(32);
            pollScreenDirty = true;
            phase = 0;
            rollDone = false;
            changed = true;
            playTrack(2, -1);
            return;

        case 2: // '\002'
            // Lifeline 2 returns to the question with second chance on; the time spent in the menu
            // is removed from the clock.
            secondChance = true;
            setState(20);
            phase = 1;
            changed = true;
            redrawQuestion = true;
            animDone = true;
            excludeHiddenTime();
            playTrack(2, -1);
            break;

        default:
            break;
        }
    }

    public final int countAvailable()
    {
        int availableCount = 0;
        // Counts the lifelines not yet used in this game.
        for(int j = 0; j < lifelineUsed.length; j++)
        {
            if(!lifelineUsed[j])
            {
                availableCount++;
            }
        }

        return availableCount;
    }

    // true when at least two options were used on the current question
    public final boolean hasTwoLifelinesThisQuestion()
    {
        // Counts the lifelines used on the current question.
        int usedThisQuestion = 0;
        for(int j = 0; j < lifelineQuestion.length; j++)
        {
            if(lifelineQuestion[j] == questionNumber)
            {
                usedThisQuestion++;
            }
        }

        if(usedThisQuestion >= 2)
        {
            return true;
        }
        return false;
    }

    public final void resetLifelines()
    {
        // Clears all three lifelines for a new game.
        for(int i = 0; i < lifelineUsed.length; i++)
        {
            lifelineUsed[i] = false;
            lifelineQuestion[i] = 0;
        }

        // Set out of range on purpose so that paintLifelineMenu moves it to 0 on its next full redraw.
        hoverIndex = 3;
    }

    public final void paintPollScreen()
    {
        // Phase 0 shows the prompt, phase 1 the question screen and phase 2 the result with label
        // 169 and pollCount.
        switch(phase)
        {
        case 0: // '\0'
            if(pollScreenDirty)
            {
                drawPollPrompt();
                pollScreenDirty = false;
                drawSoftkeys(125, 122);
                return;
            }
            break;

        case 1: // '\001'
            drawQuestionScreen();
            return;

        case 2: // '\002'
            if(pollScreenDirty)
            {
                // showPollResult runs once per entry into phase 2, because pollScreenDirty is cleared
                // below.
                showPollResult();
                hudBoxSprite.drawFrame(graphics, 91, 88, 185, 0, 0, 0);
                String s = labels[169] + " " + String.valueOf(pollCount);
                bodyFont.setPalette(1);
                int width = bodyFont.stringWidth(s);
                bodyFont.drawString(graphics, s, 88 - (width >> 1), 194);
                bodyFont.setPalette(0);
                pollScreenDirty = false;
                drawSoftkeys(125, 122);
            }
            break;

        default:
            break;
        }
    }

	// Header box with the wrapped text 168
	public final void drawPollPrompt() {
		// Draws the board and host, then the prompt text 168 in the white box.
		redrawBackground();
		drawAnim();
		drawBox(graphics, 8, 5, 160, 50, 16777215);   // white box
		largeFont.setPalette(0);
		String[] wrapped = bodyFont.wrapText(lookupText(168), 160);
		drawPagedText(graphics, wrapped, 8, 5, 160, 50, largeFont);
	}

	// Key handling on the answer screen
	private void handlePollKey() {
		// The first call in phase 1 only focuses the first available answer.
		if (phase == 1 && focusedButton == -1) {
			for (int i = 0; i < answerAvailable.length; i++) {
				if (answerAvailable[i]) {
					focusedButton = i;
					return;
				}
			}
			return;
		}
		switch (currentKey) {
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
				pollScreenDirty = true;
				// Phase 0 moves to 1. Phase 2 switches state and drops back to phase 1. Any other
				// phase moves forward and starts the fade timed from clockSeconds.
				if (phase == 0) {
					changed = true;
					redrawQuestion = true;
					++phase;
					animDone = true;
					excludeHiddenTime();
					break;
				}
				if (phase == 2) {
					changed = true;
					setState(20);
					phase = 1;
					redrawQuestion = true;
					animDone = true;
					excludeHiddenTime();
					break;
				}
				++phase;
				System.out.println("-ppppppppppppppppppp");
				pollActive = true;
				hideTime   = clockSeconds;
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
				// '*' opens the lifeline menu from the poll question.
				if (phase == 1) {
					for (int i = 0; i < lifelineUsed.length; ++i) {
						if (!lifelineUsed[i] && !hasTwoLifelinesThisQuestion()) {
							helpTriggered = true;
							lifelineMenuDirty   = true;
							setState(STATE_LIFELINES);
							hoverIndex  = 3;
							hideTime    = clockSeconds;

							secondChance = false;
							pollActive        = false;
						}
					}
				}
				break;
			}
		}
		needsRedraw = true;
	}

	// Name entry screen with the blinking input character
	private void drawNameDisplay() {
		// Draws the prompt, icon and name with the pending character, on a black screen.
		graphics.setColor(-16777216);
		graphics.fillRect(0, 0, 176, 220);
		bodyFont.setPalette(1);
		String[] prompt = bodyFont.wrapText(lookupText(144), 150);
		drawCenteredLines(prompt, 10, 40, 150, 35, 7, lineGap + 4, bodyFont, false);
		graphics.drawImage(iconImage, 60, 150, 0);
		String inputText = !nameFull ? (new StringBuffer()).append(playerName).append(pendingChar).toString() : playerName;
		drawCenteredInBox(graphics, inputText, 45, 150, 150, 25, 13, bodyFont);
		bodyFont.setPalette(0);
	}

	public final void initNewGame()
	{
		// Resets board, pay level, lifelines and the current question, in that order.
		resetGame();
		resetPayLevel();
		resetLifelines();
		resetRound();
	}

	public final void refreshDisplay()
	{
		// The board and members in play are drawn once; the banner runs every frame.
		if (boardDirty)
		{
			drawBoard();
			drawMobs(1);
			boardDirty = false;
			drawSoftkeys(125, 122);
		}
		animateBanner();
	}

	private void startMessage()
	{
		// Confirm goes to host step 14 with text 88 for one member left or 86 otherwise.
		if (currentKey == 6                ||
			currentKey == 17           ||
			currentKey == 19) {
			setState(STATE_HOST_DIALOG);
			// hostTextId is 88 when mobsLeft is 1 and 86 otherwise.
			if (mobsLeft == 1) {
				hostTextId = 88;
			} else {
				hostTextId = 86;
			}
			hostStep  = 14;
			dialogDirty = true;
			fullRedraw = true;
			startTime = System.currentTimeMillis();
			currentKey = -1;
		}
		needsRedraw = true;
	}

	public final void paintGameScreen()
	{
		// Three answer columns, 55 pixels wide at x 8, 63 and 118; phase 1 is the question, 2 the
		// locked answer and 3 the result.
		switch (phase) {
			case 1: {
				redrawBackground();
				if (timeLeft <= 5L) {
					if (stateTicks > blinkLength) {
						// Fills a 50x50 ARGB buffer (2500 ints) with one colour, chosen by whether
						// stateTicks exceeds blinkLength. fullFlashPixels must hold at least 2500 entries.
						for (int i = 0; i < 2500; fullFlashPixels[i++] = 2018581409);
						for (int i = 0; i < 5; ++i)
							for (int j = 0; j < 5; ++j) {
								graphics.drawRGB(fullFlashPixels, 0, 50, i * 50, j * 50, 50, 50, true);
							}
					} else {
						for (int i = 0; i < 2500; fullFlashPixels[i++] = 2023824155);
						for (int i = 0; i < 5; ++i)
							for (int j = 0; j < 5; ++j) {
								graphics.drawRGB(fullFlashPixels, 0, 50, i * 50, j * 50, 50, 50, true);
							}
					}
				}
				// The count sits at the top-left and the score panel comes from drawHud.
				hudBoxSprite.drawFrame(graphics, 73, 0, 0, 0, 0, 0);
				drawNumber(mobsLeft, 5, 46, 20, 18, 12, numberFont);
				drawHud();
				hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
				graphics.setColor(0);
				graphics.fillRect(0, 200, 176, 20);
				if (focusedButton != -1) {
					answerColumnSprite.drawFrame(graphics, 0, 88, 130, 0, 0, 0);
					answerColumnSprite.drawFrame(graphics, 28, 8 + focusedButton * 55, 160, 0, 0, 0);
				}
				drawQuestionText();
				for (int i = 0; i < ANSWER_COUNT; ++i) {
					if (answerAvailable[i]) {
						if (i == focusedButton) {
							drawAnswerColumn(i + 1, 4);
							continue;
						}
						drawAnswerColumn(i + 1, 1);
					}
				}
				largeFont.setPalette(1);
				// Text 146 is shown when a lifeline is still usable on this question.
				for (int i = 0; i < lifelineUsed.length; ++i) {
					if (lifelineUsed[i]) continue;
					if (!hasTwoLifelinesThisQuestion()) {
						drawCenteredText(graphics, 146, 203, largeFont);
					} else {
						System.out.println("help limit reached");
					}
					break;
				}
				largeFont.setPalette(0);
				drawSoftkeys(125, 174);
				// A queued focus move is applied only after the full frame is drawn. It is then
				// cleared, and moveDirection returns to -1.
				if (movePending) {
					moveColumnSelection(moveDirection);
					movePending = false;
					moveDirection = -1;
					return;
				}
				break;
			}
			case 2: {
				if (gameScreenDirty) {
					redrawBackground();
					hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
					gameScreenDirty = false;
				}
				if (focusedButton != -1) {
					graphics.setClip(0, 125, 176, 95);
					// The lock animation plays on the focused column, then the locked screen is
					// drawn once.
					if (!animDone) {
						hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
						graphics.setClip(0, 125, 176, 95);
						drawQuestionBackground();
						answerColumnSprite.drawFrame(graphics, 28, 8 + focusedButton * 55, 160, 0, 0, 0);
						drawAnimation(graphics, answerColumnSprite, 0, 2, 8 + focusedButton * 55, 160, 0, 0, 0, false);
						drawQuestionAndAnswers();
					} else if (answerDirty) {
						drawQuestionBackground();
						answerColumnSprite.drawFrame(graphics, 28, 8 + focusedButton * 55, 160, 0, 0, 0);
						if (!lockedAnswerDrawn) {
							lockedAnswerDrawn = true;
							startTime = System.currentTimeMillis();
						}
						answerColumnSprite.drawFrame(graphics, 16, 8 + focusedButton * 55, 160, 0, 0, 0);
						drawQuestionAndAnswers();
						answerDirty = false;
					}
					graphics.setClip(0, 0, 176, 220);
				}
				break;
			}
			case 3: {
				if (gameScreenDirty) {
					redrawBackground();
					hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
					gameScreenDirty = false;
				}
				// The result animation plays on the correct column; a wrong pick is drawn in
				// palette 3.
				if (!animDone) 
				{
					drawQuestionBackground();
					drawSelectionMarker();
					drawQuestionAndAnswers();
					// getCorrectIndex gives a 0-based column, while drawAnswerColumn takes a 1-based slot,
					// hence the +1.
					drawAnimation(graphics, answerColumnSprite, 1, 3, 8 + getCorrectIndex(questionNumber) * 55, 160, 0, 0, 0, false);
					drawAnswerColumn(getCorrectIndex(questionNumber) + 1, 2);
					if (focusedButton != getCorrectIndex(questionNumber))
					{
						drawAnswerColumn(focusedButton + 1, 3);
					}
				} 
				else if (answerDirty) 
				{
					drawQuestionBackground();
					drawSelectionMarker();
					drawQuestionAndAnswers();
					answerColumnSprite.drawFrame(graphics, 27, 8 + getCorrectIndex(questionNumber) * 55, 160, 0, 0, 0);
					drawAnswerColumn(getCorrectIndex(questionNumber) + 1, 2);
					answerDirty = false;
					if (focusedButton != getCorrectIndex(questionNumber))
					{
						drawAnswerColumn(focusedButton + 1, 3);
					}
				}
				drawSoftkeys(125, 174);
				break;
			}
			default:
				break;
		}
	}

	// Marks the chosen answer and, if different, the correct one
	private void drawSelectionMarker() {
		// Frame 1 marks the correct column and frame 29 a wrong pick.
		if (focusedButton == getCorrectIndex(questionNumber)) {
			answerColumnSprite.drawFrame(graphics, 1, 8 + focusedButton * 55, 160, 0, 0, 0);
			return;
		}
		answerColumnSprite.drawFrame(graphics, 29, 8 + focusedButton * 55, 160, 0, 0, 0);
		answerColumnSprite.drawFrame(graphics, 1, 8 + getCorrectIndex(questionNumber) * 55, 160, 0, 0, 0);
	}

	private void drawQuestionBackground() {
		// Count box, count, HUD and the column backdrop.
		hudBoxSprite.drawFrame(graphics, 73, 0, 0, 0, 0, 0);
		drawNumber(mobsLeft, 5, 46, 20, 18, 12, numberFont);
		drawHud();
		answerColumnSprite.drawFrame(graphics, 0, 88, 130, 0, 0, 0);
	}

	private void drawQuestionAndAnswers() {
		drawQuestionText();
		for (int i = 0; i < ANSWER_COUNT; ++i) {
			if (!answerAvailable[i]) continue;
			if (i == focusedButton) {
				drawAnswerColumn(i + 1, 4);
				continue;
			}
			drawAnswerColumn(i + 1, 1);
		}
	}

	// Moves the focus to the previous (0) or next (1) available answer
	private void moveColumnSelection(int action) {
		// Same rules as moveSelection: wraps and skips removed answers.
		switch (action) {
			case 0: {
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
				int next = (focusedButton + 1) % ANSWER_COUNT;
				while (!answerAvailable[next]) {
					next = (next + 1) % ANSWER_COUNT;
				}
				focusedButton = next;
				break;
			}
		}
		if (focusedButton != -1) {
			answerColumnSprite.drawFrame(graphics, 0, 88, 130, 0, 0, 0);
			answerColumnSprite.drawFrame(graphics, 28, 8 + focusedButton * 55, 160, 0, 0, 0);
		}
		drawQuestionText();
		for (int i = 0; i < ANSWER_COUNT; ++i) {
			if (!answerAvailable[i]) continue;
			if (i == focusedButton) {
				drawAnswerColumn(i + 1, 4);
				continue;
			}
			drawAnswerColumn(i + 1, 1);
		}
	}

	private void drawAnswerColumn(int slot, int mode) {
		// Columns are 55 wide starting at x 13: slot 2 starts at 68.
		largeFont.setPalette(mode);
		drawPagedLinesAligned(graphics, getAnswerText(questionNumber, slot, 55),
			13 + 55 * (slot - 1), 160, 55, 40, largeFont, true);
		largeFont.setPalette(0);
	}

	// Question text; a trailing "?" gets a space before it
	private void drawQuestionText() {
		// The question is drawn highlighted in a 146x24 box at 8,130.
		largeFont.setPalette(2);
		String[] lines = getQuestionLines(146);
		if (lines[lines.length - 1].endsWith("?")) {
			String last = lines[lines.length - 1].substring(0, lines[lines.length - 1].length() - 1);
			lines[lines.length - 1] = new StringBuffer().append(last).append(" ?").toString();
		}
		drawPagedLinesAligned(graphics, lines, 8, 130, 146, 24, largeFont, false);
		largeFont.setPalette(0);
	}

	private void drawMobGroups()
	{
		// Phase 0 shows the board; phase 1 blinks the members of the current group and shows its
		// name.
		switch (phase) {
			case 0: {
				if (groupsDirty) {
					drawBoard();
					for (int i = 0; i < mobStates.length; ++i) {
						rowOf(i);
					}
					groupsDirty = false;
					drawSoftkeys(125, 122);
				}
				animateBanner();
				break;
			}
			case 1: {
				if (groupsDirty) {
					drawBoard();
					for (int i = 0; i < mobStates.length; ++i) {
						rowOf(i);
					}
					hudBoxSprite.drawFrame(graphics, 91, 88, 185, 0, 0, 0);
					String label = labels[150 + groupNameIds[currentGroup]];
					bodyFont.setPalette(1);
					int lw = bodyFont.stringWidth(label);
					bodyFont.drawString(graphics, label, 88 - (lw >> 1), 193);
					drawSoftkeys(125, 122);
					groupsDirty = false;
				}
				// An empty clip hides drawing until the first member sets one 90x40 around itself.
				graphics.setClip(0, 0, 0, 0);
				int count = 0;
				for (int i = 0; i < mobStates.length; ++i)
				{
					int row = rowOf(i);
					if (mobStates[i] != 4) continue;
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

	private void skipGroupIntro()
	{
		// Confirm skips the group intro and goes to host step 1 with text 35.
		if (currentKey == 6                 ||
			currentKey == 17            ||
			currentKey == 19) {
			hostStep = 1;
			setState(STATE_HOST_DIALOG);
			hostTextId = 35;
			dialogDirty = true;
			fullRedraw = true;
			initMobs();
			playTrack(1, -1);
		}
	}

	public final void drawControlsScreen()
	{
		// pageDirty is a one-time redraw flag. changePage sets it, and it is cleared once the page
		// is drawn.
		if (pageDirty) {
			// Draws the title, two dividers, the keypad and the softkeys once per page.
			clearScreen();
			bodyFont.setPalette(1);
			drawCenteredInBox(graphics, lookupText(14), 0, 15, 176, 7, 7, bodyFont);
			graphics.drawImage(separatorImage, 88, 37, 3);
			graphics.drawImage(separatorImage, 88, 198, 3);
			drawKeypad();
			drawSoftkeysWithFont(1, 13, textFont, 7);
			bodyFont.setPalette(0);
			pageDirty = false;
		}
	}

	private void handleControlsKey() {
		// Back returns to the menu; confirm shows help.
		switch (currentKey) {
			case 18: {
				setState(9);
				helpPage = 1;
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
		String keyCaption = " ";
		graphics.setColor(-1);
		largeFont.setPalette(1);
		for (int i = 0; i < buttonBounds.length; ++i) {
			graphics.drawRect(buttonBounds[i][0], buttonBounds[i][1], 21, 21);
			switch (i) {
				case 0:
					bodyFont.drawString(graphics, "2", buttonBounds[i][0] + 5 + 1, buttonBounds[i][1] + 5);
					keyCaption = labels[115];
					break;
				case 1:
					bodyFont.drawString(graphics, "4", buttonBounds[i][0] + 5 + 1, buttonBounds[i][1] + 5);
					keyCaption = labels[116];
					break;
				case 2:
					bodyFont.drawString(graphics, "8", buttonBounds[i][0] + 5 + 1, buttonBounds[i][1] + 5);
					keyCaption = labels[118];
					break;
				case 3:
					bodyFont.drawString(graphics, "6", buttonBounds[i][0] + 5 + 1, buttonBounds[i][1] + 5);
					keyCaption = labels[117];
					break;
				case 4:
					bodyFont.drawString(graphics, "5", buttonBounds[i][0] + 5 + 1, buttonBounds[i][1] + 5);
					keyCaption = labels[119];
			}
			// Each caption is centred under its box.
			largeFont.drawString(graphics, keyCaption, buttonBounds[i][0] + 10 - (largeFont.stringWidth(keyCaption) >> 1) + 2,
				buttonBounds[i][1] + 21 + 3);
		}
		largeFont.setPalette(0);
	}

	public final void drawHelpScreen()
	{
		if (pageDirty) {
			// Draws the help text once per page.
			drawHelpText(0, 0, 176, 220);
			drawSoftkeysWithFont(1, 14, textFont, 7);
			pageDirty = false;
		}
	}

	// Title plus the current page of the wrapped text; arrows when there are several pages
	public final void drawHelpText(int x, int y, int w, int h)
	{
		int widTitle = bodyFont.stringWidth(lookupText(13));
		bodyFont.setPalette(1);
		bodyFont.drawString(graphics, lookupText(13), x + (w - widTitle >> 1), y + h / 15);
		String[] wrapped = textFont.wrapText(
			(new StringBuffer()).append(lookupText(16)).append(lookupText(17)).append(lookupText(18)).toString(), w * 8 / 9);

		// Lines per page. With h = 220 and lineGap = 7: 220*8/9 = 195, then (195 - 28) / 12 = 13
		// lines. The result must be above 0, or the division below fails.
		helpLinesPerPage = (h * 8 / 9 - 28) / (5 + lineGap);

		// Pages round up: 40 lines at 18 a page give 3 pages.
		helpPageCount = wrapped.length / helpLinesPerPage;
		if (wrapped.length % helpLinesPerPage != 0) {
			++helpPageCount;
		}
		// Index of the first line on page helpPage, which is 1-based.
		topLine = helpLinesPerPage * (helpPage - 1);
		if (helpPageCount == 1) {
			drawTextLines(wrapped, 5, lineGap, textFont, false);
		} else {
			// Red arrows beside the title show that more pages exist.
			int arX = x + (w - widTitle >> 1) + widTitle + 7;               // right arrow
			int arY = y + h / 15;
			graphics.setColor(16711680);                             // 0xff0000=RED
			graphics.fillTriangle(arX, arY, arX, arY + 6, arX + 8, arY + 3);
			int leftX = x + (w - widTitle >> 1) - 12;                // left arrow
			graphics.fillTriangle(leftX, arY, leftX, arY + 6, leftX - 8, arY + 3);
			for (int i = 0; i < helpLinesPerPage; ++i) {
				if (topLine + i >= wrapped.length) continue;
				drawCenteredInBox(graphics, wrapped[topLine + i], x, y + h / 9 + 14 + (lineGap + 5) * i, w, 5, 5,
					textFont);
			}
		}
		bodyFont.setPalette(0);
	}

	private void changePage()
	{
		switch (currentKey) {
			case 5:
			case 15:
				// helpPage stays within 1..helpPageCount and wraps at either end.
				if (helpPage != 1) {
					--helpPage;
				} else {
					helpPage = helpPageCount;
				}
				pageDirty = true;
				needsRedraw = true;
				break;
			case 16:
			case 7:
				if (helpPage != helpPageCount) {
					++helpPage;
				} else {
					helpPage = 1;
				}
				pageDirty = true;
				needsRedraw = true;
				break;
			case 18:
				setState(9);
				helpPage = 1;
				topLine = 0;
				helpPageCount = 0;
				break;
			case 19:
				setState(42);
				helpPage = 1;
		}
		needsRedraw = true;
	}

	public final void drawAboutScreen()
	{
		if (!scrollAtEnd) {
			clearScreen();
			// The version is read on every frame while the credits are showing.
			appVersion = ((MIDlet)Gloft1Ctr100.instance).getAppProperty("MIDlet-Version");
			if (creditLines == null)
			{
				creditLines = textFont.wrapText(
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
			drawScrollPage(textFont);
			// Softkey label 122 while the window still fits, otherwise 125.
			if (topLine + pageLines <= creditLines.length + scrollStep) {
				drawSoftkeysWithFont(123, 122, textFont, 7);
			} else {
				drawSoftkeysWithFont(123, 125, textFont, 7);
			}
		}
	}

	private void scrollText()
	{
		switch (currentKey) {
			case 18: {
				topLine = 0;
				creditLines = null;
				scrollAtEnd = false;
				setState(9);
				break;
			}
			case 19: {
				// Advances by scrollStep lines, and returns to the top once the window would pass
				// the end of the text.
				topLine += scrollStep;
				scrollAtEnd = false;
				needsRedraw = true;
				if (topLine + pageLines <= creditLines.length + scrollStep)
					break;
				topLine = 0;
				break;
			}
		}
	}

	// Draws the visible lines of the scrolling text, centered
	private void drawScrollPage(SpriteFont fnt)
	{
		if (topLine + pageLines < creditLines.length + scrollStep)
		{
			graphics.setColor(-16777216);
			graphics.fillRect(0, 20, 176, 178);
			System.out.println((new StringBuffer()).append("LL : ").append(creditLines.length).toString());
			int rowIdx = 0;
			// Shows pageLines lines starting at topLine. Rows past the end of the text
			// are left blank but still take up space.
			for (int i = topLine; i < topLine + pageLines; ++i) {
				if (i < creditLines.length) {
					fnt.drawString(graphics, creditLines[i], 88 - (fnt.stringWidth(creditLines[i]) >> 1),
						20 + lineGap + rowIdx * (lineGap + 7));
				}
				++rowIdx;
			}
			if (topLine + pageLines >= creditLines.length + scrollStep) {
				scrollAtEnd = true;
			}
		}
	}

	public final void drawGameFrame()
	{
		// One full background redraw when requested.
		if (clearPending) {
			// A one-time full redraw. It also sets dialogDirty so the dialog is drawn again over the
			// new background.
			redrawBackground();
			clearPending = false;
			dialogDirty = true;
		} else if ((animState & 2) != 0) {
			repaintRegion(37 + animOffset, 52, 100, 168);
		}
		// After clearing the board, the final dialog shows sparks and the victory animation.
		if (hostStep == 15 && mobsLeft == 0 && victorySprite != null) {
			redrawBackground();
			initSparks(sparkCount);
			drawSparks();
			hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
			if (!fullRedraw) {
				drawBox(graphics, dialogX, dialogY, dialogWidth, dialogHeight, 16777215);   // white box
				largeFont.setPalette(0);
				drawPagedText(graphics, dialogLines, dialogX, dialogY, dialogWidth, dialogHeight, largeFont);
			}
		}
		drawAnim();
		if (hostStep == 15 && mobsLeft == 0 && victorySprite != null) {
			drawAnimation(graphics, victorySprite, 0, state, 88, 190, 0, 0, 0, true);
		}
		// Step 9 shows the cash-out choice, so no dialog is drawn then.
		if (hostStep != 9 && dialogDirty) {
			drawSoftkeys(125, 122);
			drawDialog();
		} else {
			drawSoftkeys(125, 122);
		}
		// Step 0 with the flash finished shows the caption.
		if (hostStep == 0 && flashDone) {
			captionSprite.drawFrame(graphics, 0, 88, 185, 0, 0, 0);
		}
		needsRedraw = true;
		// dialogDirty makes drawDialog repaint the dialog on the next frame. It keeps being set
		// until the dialog is confirmed or on its last page.
		if (!pageAdvanced && !isLastPage) {
			dialogDirty = true;
		}
	}

	public final void drawDialog()
	{
		if (dialogDirty) {
			// fullRedraw is a one-time request to open the dialog for hostTextId. It is cleared so the
			// dialog is opened only once.
			if (fullRedraw) {
				// Loads and wraps the text of hostTextId into a 160x50 box at 8,5.
				loadMessage(hostTextId, 150, -1);
				fullRedraw = false;
			}
			drawBox(graphics, dialogX, dialogY, dialogWidth, dialogHeight, 16777215);   // white box
			largeFont.setPalette(0);
			drawPagedText(graphics, dialogLines, dialogX, dialogY, dialogWidth, dialogHeight, largeFont);
			// Cleared so the dialog is not repainted until something sets dialogDirty again.
			dialogDirty = false;
		}
		readClock();
	}

	public final void readClock()
	{
		System.currentTimeMillis();
	}

	public final void handleHostDialogKey()
	{
		// When hostStep is 9, the key acts as the choice toggle instead.
		if (hostStep != 9) {
			// Confirm turns pages until the last, then advances unless the flash animation is
			// playing.
			if (currentKey == 6                 ||
				currentKey == 17            ||
				currentKey == 19) {
				// Until the last page is reached, the key only clears pageAdvanced. The state
				// advances only on the last page, and only while bit 2 of animState is clear.
				if (!isLastPage) {
					pageAdvanced = false;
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
		// Toggle keys flip the choice; select confirms it.
		switch (currentKey) {
			case 5:
			case 7:
			case 15:
			case 16:
				if (playerChoice == 1) {
					playerChoice = 2;
				} else {
					playerChoice = 1;
				}
				needsRedraw = true;
				break;
			case 17:
			case 6:
				setState(STATE_HOST_DIALOG);
				startTime = System.currentTimeMillis();
				fullRedraw = true;
				dialogDirty = true;
				if (playerChoice == 1) {
					hostStep = 10;
					hostTextId = 76;
				} else {
					hostStep = 11;
					hostTextId = computeOffset(mobsLeft, 71);
					playerChoice = 1;
				}
				needsRedraw = true;
		}
	}

	/**
	 * Advances the end sequence one step. hostStep selects the step and hostTextId counts progress
	 * through it. Values with no case, such as 9, leave only the common updates at the end.
	 */
	public final void advanceState() {
		// Each confirm moves hostTextId to the next text.
		hostTextId++;
		fullRedraw = true;
		dialogDirty = true;

		if (animState != 1) {
			resetAnim();
			animState = 1;
		}

		switch (hostStep) {
			case 0:
				// Once past 33, hostTextId is held at 34 and step 1 takes over on later calls.
				if (hostTextId > 33) {
					hostTextId = 34;
					hostStep = 1;
				}
				break;

			case 1:
				// Step 1: text 35 opens the group intro; after 36 the host introduces the
				// question.
				if (hostTextId == 35) {
					captionSprite = null;
					setState(40);
					clipSet = false;
					groupsDirty = true;

					currentGroup = 0;
					bgFrame = 0;

					for (int i = 0; i < groupMembers[currentGroup].length; i++) {
						mobStates[groupMembers[currentGroup][i]] = 4;
					}
					playTrack(14, 1);
				}
				if (hostTextId > 36) {
					lifelinesLeft = countAvailable();
					// The wait is shortened by the count: 3 available gives hostTextId 53.
					hostTextId = 56 - lifelinesLeft;
					hostStep = 3;
				}
				break;

			case 2:
				lifelinesLeft = countAvailable();
				hostTextId = 56 - lifelinesLeft;
				hostStep = 3;
				break;

			case 3:
				// Step 3 opens the question-value screen.
				setState(18);
				hostFrame = 3;
				animOffset = 0;
				break;

			case 4:
				hostStep = 5;
				// questionNumber 1 always gives 61; otherwise it is chosen between 61 and 62.
				if (questionNumber == 1) {
					hostTextId = 61;
				} else {
					hostTextId = randomBetween(61, 62);
				}
				break;

			case 5:
				// Step 5 opens the answer screen with a fresh 25-second clock and no top-up.
				changed = true;
				answerRowLoaded = false;
				pollActive = false;
				timeLeft = 25L;
				extraSeconds = 0L;
				timeToppedUp = false;
				setState(20);
				playTrack(2, -1);
				break;

			case 6:
				// Step 6, after a correct answer, opens the elimination screen.
				setState(22);
				break;

			case 7:
				hostStep = 8;
				hostTextId = 70;
				break;

			case 8:
				hostStep = 9;
				break;

			case 10:
				if (hostTextId > 77) {
					playTrack(1, -1);
					lifelinesLeft = countAvailable();
					hostTextId = 56 - lifelinesLeft;
					hostStep = 3;
				}
				break;

			case 11:
				showScores = true;
				hostStep = 15;
				if (mobsLeft == 0) {
					hostTextId = 93;
					playTrack(4, 1);
				} else {
					hostTextId = 90;
				}
				break;

			case 12:
				hostStep = 13;
				hostTextId = randomRange(83, 85);
				break;

			case 13:
				System.out.println(new StringBuffer().append("isGenerated : ").append(rollDone).toString());
				// Step 13 rolls if needed, marks the round's removals and opens the board screen.
				if (!rollDone) {
					rollEliminations();
				}
				resetMobs();
				boardDirty = true;
				setState(26);
				break;

			case 14:
				hostStep = 15;
				if (mobsLeft == 0) {
					hostTextId = 93;
					showScores = true;
				} else {
					hostTextId = 90;
				}
				break;

			case 15:
				// Step 15 ends the game: scores through state 49 or the menu through state 48.
				if (showScores) {
					loadProgress = 0;
					setState(49);
					stopMusic();
				} else {
					stopMusic();
					loadProgress = 0;
					setState(48);
				}
				break;
		}

		startTime = System.currentTimeMillis();
		needsRedraw = true;
	}

	private void loadMessage(int messageId, int wrapWidth, int count) {
		// Wraps the text to wrapWidth and resets paging.
		dialogLines = null;
		dialogLines = largeFont.wrapText(lookupText(messageId), wrapWidth);
		pageFirstRow = 0;
		pageStartTime = System.currentTimeMillis();
		dialogX = 8;
		dialogY = 5;
		dialogWidth = 160;
		dialogHeight = 50;
	}

	private int computeOffset(int value, int offset) {
		// Bands of 20: more than 80 left gives offset + 0, 61 to 80 + 1, 41 to 60 + 2, 21 to 40 +
		// 3 and 20 or fewer + 4.
		if (value > 80 && value <= 100) {
			return offset + 0;
		}
		if (value > 60 && value <= 80) {
			return offset + 1;
		}
		if (value > 40 && value <= 60) {
			return offset + 2;
		}
		if (value > 20 && value <= 40) {
			return offset + 3;
		}
		return offset + 4;
	}

	// ================= Animation methods =================

	/**
	 * يعيد ضبط عدّاد حركة التّحريك.
	 */
	public final void resetAnim() {
		frameIndex = 0;
		animLoops = 0;
	}

	/**
	 * يحدّد حالة التّحريك الحاليّة.
	 * هذه القيمة تتحكّم بما سيُرسم على الشّاشة.
	 */
	public final void setAnimState(int value) {
		animState = value;
	}

	/**
	 * يرسم التّأثير الحالي لهذا إما وميض أو نبض.
	 * بعدها يُحدّث الحركة التالية.
	 */
	public final void drawAnim() {
		// Flash and pulse share frameIndex and frameTick, so only one runs at a time.
		if ((animState & 2) != 0) {
			hostSprite.drawFrame(graphics, flashFrames[frameIndex][0], 88, 147, 0, 0, 0);
			stepFlashAnim();
			dialogDirty = true;
		}
		else if (hostIdleDirty) {
			hostSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
			hostIdleDirty = false;
		}

		if ((animState & 1) != 0) {
			hostSprite.drawFrame(graphics, pulseFrames[frameIndex][0], 88, 147, 0, 0, 0);
			stepPulseAnim();
		}
	}

	/**
	 * يمرّ على صور الوميض خطوة خطوة.
	 * عند نهايتها ينتقل إلى النبض.
	 */
	public final void stepFlashAnim() {
		if (frameTick++ > flashFrames[frameIndex][1]) {
			// Each flash frame lasts two calls; three frames take six calls, then the pulse
			// starts.
			clearPending = true;
			frameIndex++;
			if (frameIndex > flashFrames.length - 1) {
				animLoops = 0;
				animState = 1;
				frameIndex = 0;
				flashDone = true;
			}
			frameTick = 0;
		}
		needsRedraw = true;
	}

	/**
	 * يكرّر صور النبض عدّة مرات.
	 * عندما تكتمل جولات النبض ينهي الحركة.
	 */
	public final void stepPulseAnim() {
		// Plays the pulse sequence 2 * linesPerPage times; linesPerPage 3 gives six loops. Afterwards
		// animState 4 matches neither bit, so drawAnim draws nothing.
		if (animLoops < 2 * linesPerPage) {
			// Each pulse frame also lasts two calls, so one loop of four frames takes eight.
			if (frameTick++ > pulseFrames[frameIndex][1]) {
				frameIndex++;
				frameTick = 0;
			}

			if (frameIndex > pulseFrames.length - 1) {
				animLoops++;
				frameIndex = 0;
			}
		} else {
			animState = 4;
		}

		needsRedraw = true;
	}

	// ================= Rendering =================

	public final void redrawBackground() {
		// Draws the board image full screen.
		drawBoard();

		for (int i = 0; i < mobStates.length; i++) {
			rowOf(i);
		}
	}

	public final void repaintRegion(int x, int y, int w, int h) {
		// Repaints only the given strip of the board and resets the clip.
		drawBoardRegion(x, y, w, h);
		for (int i = 0; i < mobStates.length; i++) {
			rowOf(i);
		}
		graphics.setClip(0, 0, 176, 220);
	}

	private void paintPauseMenu() {
		// Phase 0 lists the entries, 1 shows controls, 2 help, 3 asks to return to the menu and 4
		// asks to exit.
		menuSprite.drawFrame(graphics, 0, 88, 110, 0, 0, 3);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 211, 176, 9);
		switch (phase) {
			case 0:
				int count = itemIds.length;

				bodyFont.setPalette(1);
				for (int i = 0; i < count; i++) {
					String item = labels[itemIds[i]];

					// Item 4 shows text 9 or text 10 after its label, depending on soundEnabled.
					if (itemIds[i] == 4) {
						item = new StringBuffer().append(item).append(" ")
								.append(soundEnabled ? lookupText(9) : lookupText(10))
								.toString();
					}

					int width = bodyFont.stringWidth(item);
					int x = 88 - (width >> 1);
					int y = 0;

					if (count % 2 == 1) {
						y = 110 - ((count >> 1) - i) * 15 - 3;
					} else {
						y = 110 - ((count >> 1) - i) * 15 + 4;
					}

					if (pauseMenuIndex == i) {
						// Anchors 10 (VCENTER | RIGHT) and 6 (VCENTER | LEFT) put the arrows just
						// outside the text.
						menuSprite.drawFrame(graphics, 5, 88 - (width >> 1), y + 3, 0, 0, 10);
						menuSprite.drawFrame(graphics, 6, 88 + (width >> 1), y + 3, 0, 0, 6);
					}

					bodyFont.drawString(graphics, item, x, y);
				}
				bodyFont.setPalette(0);
				drawSoftkeys(125, 126);
				return;

			case 1:
				bodyFont.setPalette(1);
				drawCenteredInBox(graphics, lookupText(14), 0, 52, 176, 7, 7, bodyFont);
				bodyFont.setPalette(0);
				drawKeypad();
				drawSoftkeys(175, 13);
				return;

			case 2:
				drawHelpText(20, 42, 136, 136);
				drawSoftkeysWithFont(175, 14, textFont, 7);
				return;

			case 3:
				String[] details = largeFont.wrapText(lookupText(107), 176);
				bodyFont.setPalette(1);
				drawTextLines(details, 6, lineGap, bodyFont, false);
				drawSoftkeys(128, 127);
				bodyFont.setPalette(0);
				return;

			case 4:
				String[] help = largeFont.wrapText(lookupText(106), 176);
				largeFont.setPalette(1);
				drawTextLines(help, 6, lineGap, bodyFont, false);
				drawSoftkeys(128, 127);
				largeFont.setPalette(0);
				return;
		}
	}

	private void handlePauseMenuKey() {
		switch (phase) {
			case 0:
				if (currentKey == 13 || currentKey == 3) {
					pauseMenuIndex--;
					if (pauseMenuIndex < 0) {
						pauseMenuIndex = itemIds.length - 1;
					}
					needsRedraw = true;
				} else if (currentKey == 14 || currentKey == 9) {
					pauseMenuIndex++;
					if (pauseMenuIndex > itemIds.length - 1) {
						pauseMenuIndex = 0;
					}
					needsRedraw = true;
				} else if (currentKey == 17 || currentKey == 6 || currentKey == 19) {
					activatePauseItem(pauseMenuIndex);
				}
				break;

			case 1:
				if (currentKey == 18) {
					phase = 0;
					topLine = 0;
					needsRedraw = true;
				} else if (currentKey == 19) {
					phase = 2;
					needsRedraw = true;
				}
				break;

			case 2:
				if (currentKey == 18) {
					helpPage = 1;
					topLine = 0;
					phase = 0;
					needsRedraw = true;
				} else if (currentKey == 19) {
					helpPage = 1;
					phase = 1;
					needsRedraw = true;
				} else if (currentKey == 7 || currentKey == 16) {
					// Pages run from 1 to helpPageCount and wrap in both directions.
					if (helpPage != helpPageCount) {
						helpPage++;
					} else {
						helpPage = 1;
					}
					needsRedraw = true;
				} else if (currentKey == 5 || currentKey == 15) {
					if (helpPage != 1) {
						helpPage--;
					} else {
						helpPage = helpPageCount;
					}
					needsRedraw = true;
				}
				break;

			case 3:
				if (currentKey == 19) {
					// Leaving from the score screen also drops its tables.
					if (savedState == 45) {
						clearScoreData();
					}
					stopMusic();
					loadProgress = 0;
					stateTicks = 0;
					setState(48);
					pauseMenuIndex = 0;
					needsRedraw = true;
				} else if (currentKey == 18) {
					phase = 0;
					needsRedraw = true;
				}
				break;

			case 4:
				if (currentKey == 18) {
					phase = 0;
					needsRedraw = true;
				} else if (currentKey == 19) {
					// Exit saves the flags and name when they were loaded.
					if (flagsLoaded) {
						saveLevelFlags();
						saveToSlot(4, 4);
					}
					exitRequested = true;
					needsRedraw = true;
				}
				break;
		}
	}

	private void activatePauseItem(int index) {
		int selectedId = itemIds[index];

		switch (selectedId) {

			case 100:
				// Resume restores the screen directly without setState, so phase and timers
				// continue where they were.
				state = savedState;
				phase = savedPhase;

				startTime = System.currentTimeMillis();
				needsRedraw = true;

				drawSoftkeys(125, 125);

				restoreAfterPause();

				if (pendingSound != -1) {
					if (pendingSound == 1 || pendingSound == 2) {
						playTrack(pendingSound, -1);
					} else {
						playTrack(pendingSound, 1);
					}
					pendingSound = -1;
				}
				break;

			case 8:
				phase = 4;
				needsRedraw = true;
				break;

			case 4:
				// Toggles soundEnabled. Turning it on plays sound 9; turning it off stops the
				// music.
				soundEnabled ^= true;
				// Turning sound on plays track 9; turning it off stops the music.
				if (soundEnabled) {
					playTrack(9, 1);
					System.out.println("--Play Confirm--");
				} else {
					stopMusic();
					System.out.println("--Stoppppppp--");
				}
				needsRedraw = true;
				break;

			case 101:
				phase = 1;
				needsRedraw = true;
				break;

			case 103:
				currentKey = -1;
				phase = 3;
				needsRedraw = true;
				pendingSound = -1;
				break;
		}
	}

	private void restoreAfterPause() {
		// Marks every screen dirty so the next frame redraws in full.
		bannerDirty = true;
		changed = true;
		clearPending = true;
		lifelineMenuDirty = true;
		answerDirty = true;
		gameScreenDirty = true;
		redrawMode = -1;
		groupsDirty = true;
		panelDirty = true;
		eliminationDirty = true;
		pollScreenDirty = true;
		boardDirty = true;
		redrawQuestion = true;
		hostIdleDirty = true;
		scoreListDirty = true;
		flashDone = true;
		winSetupDone = false;
		pageDirty = true;

		if (state == 10 || state == 9) {
			fullRedraw = true;
		}

		// In the timed states the hidden time is removed from the clock.
		if (state == 20 || state == 37 || state == 32 && phase == 1) {
			excludeHiddenTime();
		}
	}

	private void paintHighScores() {
		switch (phase) {
			// Phase 3 asks to confirm deleting the scores; phases 0 to 2 show the three tables.
			case 3:
				graphics.setColor(0x000000);
				graphics.fillRect(20, 42, 136, 136);
				graphics.setColor(0xffffff);
				graphics.drawRect(20, 42, 136, 136);
				graphics.setColor(0x000000);
				graphics.fillRect(0, 211, 176, 9);
				bodyFont.setPalette(1);
				drawTextLines(bodyFont.wrapText(lookupText(177), 176), 6, lineGap, bodyFont, false);
				drawSoftkeys(128, 127);
				bodyFont.setPalette(0);
				return;

			default:
				// Runs once per entry to this screen. With scoresFromMenu the stored tables are
				// only sorted; otherwise the current result is added first. The flags are saved
				// only once loaded this session (flagsLoaded), as on quit, or the saved ones are wiped.
				if (scoresPending) {
					if (sessionSavePending && flagsLoaded) {
						sessionSavePending = false;

						saveLevelFlags();
						if (playerName.length() > 0) {
							saveToSlot(4, 4);
						}
					}
					graphics.drawImage(splashImage, 88, 110, 3);

					// After a game the result is recorded first; from the menu the tables are only
					// sorted.
					if (!scoresFromMenu) {
						saveHighScore();
					} else {
						sortScores(topMoneyScores, topMoneyNames, topMoneyRecords);
						sortScores(topQuestionScores, topQuestionNames, topQuestionRecords);
						sortScores(topEliminatedScores, topEliminatedNames, topEliminatedRecords);
					}

					scoresPending = false;
				}

				if (scoreListDirty)
				{
					graphics.drawImage(splashImage, 88, 110, 3);

					bodyFont.setPalette(1);
					drawCenteredInBox(graphics, lookupText(170), 0, 0, 176, 27, textLineHeight, bodyFont);
					bodyFont.setPalette(0);

					menuSprite.drawFrame(graphics, 2, 88, 107, 0, 0, 0);

					scoreRowHeight = 11;
					scoreMarginX = 14;

					scoreTopY = 27;
				}

				// With scoreTopY 27, rows start at y = 77. With scoreMarginX 14, text starts at x = 22.
				// Both are set only while scoreListDirty, so other passes reuse the last values.
				scoreFirstRowY = scoreTopY + 12 + 8 + 30;

				textX = scoreMarginX + 8;

				switch (phase) {
					case 0:
						if (scoreListDirty)
						{
							drawScoreList(171, topMoneyRecords, topMoneyNames, topMoneyScores);

							// Clearing scoreListDirty makes the list draw only once. A key handler
							// sets it again to force a redraw.
							scoreListDirty = false;

							drawSoftkeys(1, 176);
						}
						break;

					case 1:
						if (scoreListDirty)
						{
							drawScoreList(172, topQuestionRecords, topQuestionNames, topQuestionScores);
							scoreListDirty = false;

							drawSoftkeys(1, 176);
						}
						break;

					case 2:
						if (scoreListDirty)
						{
							drawScoreList(173, topEliminatedRecords, topEliminatedNames, topEliminatedScores);
							scoreListDirty = false;
							drawSoftkeys(1, 176);
						}
						break;
				}
				return;
		}
	}

	private void drawScoreList(int headingId, int[] recordIds, String[] entryNames, int[] entryValues) {
		largeFont.setPalette(1);

		String heading = lookupText(headingId);
		int headingWidth = bodyFont.stringWidth(heading);

		// The heading is centred: (176 - width) / 2.
		bodyFont.drawString(graphics, heading, 176 - headingWidth >> 1, scoreTopY + 12);

		largeFont.setPalette(0);

		int leftX = scoreMarginX + 16 - 2;
		int centerY = scoreTopY + 10 + 2;

		graphics.setColor(0xff0000);
		graphics.fillTriangle(leftX, centerY, leftX, centerY + 6, leftX - 7, centerY + 3);

		int rightX = 176 - scoreMarginX - 16 + 2;

		graphics.fillTriangle(rightX, centerY, rightX, centerY + 6, rightX + 7, centerY + 3);

		int count = 0;

		String currency = "";

		// Only the money table shows the pound sign.
		if (phase == 0) {
			currency = " £";  // فقط للجدول الأول
		}

		// Rows marked -1 are skipped. Because count numbers only the drawn rows, ranks run 1, 2, 3
		// with no gaps, and row n sits at scoreFirstRowY + scoreRowHeight * n.
		for (int i = 0; i < entryNames.length; i++) {
			if (recordIds[i] == -1) {
				continue; // تخطي العناصر غير المطلوبة
			}
			largeFont.setPalette(1);

			String line1 = new StringBuffer().append(count + 1).append("   ").append(entryNames[i]).toString();
			largeFont.drawString(graphics, line1, textX, scoreFirstRowY + scoreRowHeight * count);

			String line2 = new StringBuffer().append(" ").append(entryValues[i]).append(currency).append("").toString();
			int line2Width = largeFont.stringWidth(new StringBuffer().append(entryValues[i]).append(currency).toString());

			// Values are right-aligned at x 151; row 2 sits at y 77 + 22 = 99.
			largeFont.drawString(graphics, line2, 151 - line2Width, scoreFirstRowY + scoreRowHeight * count);

			largeFont.setPalette(0);

			count++;
		}
		
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 211, 176, 9);// رسم الشريط الأسود
	}

	/**
	 * Returns the index of the smallest entryValues among rows whose recordIds is not -1. The
	 * search starts from row 0, so row 0 is always a candidate.
	 */
	private int findMinIndex(int[] entryValues, int[] recordIds) {
		int minIndex = 0;
		for (int i = 1; i < entryValues.length; i++) {

			if (recordIds[i] != -1) {
				if (entryValues[minIndex] > entryValues[i]) {
					minIndex = i;
				}
			}
		}
		return minIndex;
	}

	// ================== save high score ===================

	private void saveHighScore() {

		boolean saved = false;
		int topIndex = 0;

		loadScoreLists();

		int i;
		// A free row adds a new record and is marked filled.
		for (i = 0; i < 10; i++) {

			if (topMoneyRecords[i] == -1) {
				System.out.println("Writing a new MW record to DB");
				saved = true;
				topMoneyNames[i] = playerName;
				topMoneyScores[i] = score;
				saveToSlot(-1, 1);
				topMoneyRecords[i] = 5;
				break;
			}
		}

		if (!saved) {

			for (i = 0; i < 10; i++) {

				// Otherwise a better score replaces the lowest row and overwrites its record.
				if (score > topMoneyScores[i]) {
					topIndex = findMinIndex(topMoneyScores, topMoneyRecords);
					topMoneyNames[topIndex] = playerName;
					topMoneyScores[topIndex] = score;
					saveToSlot(topMoneyRecords[topIndex], 1);
					break;
				}

			}
		}

		saved = false;

		for (i = 0; i < 10; i++) {

			if (topQuestionRecords[i] == -1) {
				saved = true;
				topQuestionNames[i] = playerName;
				topQuestionScores[i] = questionNumber - 1;
				saveToSlot(-1, 2);
				topQuestionRecords[i] = 5;
				break;
			}
		}

		if (!saved) {

			for (i = 0; i < 10; i++) {

				// The second table ranks questionNumber - 1, the same figure that is stored.
				if (questionNumber - 1 > topQuestionScores[i]) {
					topIndex = findMinIndex(topQuestionScores, topQuestionRecords);
					topQuestionNames[topIndex] = playerName;
					topQuestionScores[topIndex] = questionNumber - 1;
					saveToSlot(topQuestionRecords[topIndex], 2);
					break;
				}

			}
		}

		saved = false;

		for (i = 0; i < 10; i++) {

			if (topEliminatedRecords[i] == -1) {
				saved = true;
				topEliminatedNames[i] = playerName;
				topEliminatedScores[i] = 100 - mobsLeft;
				saveToSlot(-1, 3);
				topEliminatedRecords[i] = 5;
				break;
			}
		}

		if (!saved) {

			for (i = 0; i < 10; i++) {

				// A stored figure of 100 - mobsLeft is ranked, so a mobsLeft of 30 is entered as
				// 70.
				if ((100 - mobsLeft) > topEliminatedScores[i]) {
					topIndex = findMinIndex(topEliminatedScores, topEliminatedRecords);
					topEliminatedNames[topIndex] = playerName;
					topEliminatedScores[topIndex] = 100 - mobsLeft;

					saveToSlot(topEliminatedRecords[topIndex], 3);
					break;
				}

			}
		}

		sortScores(topMoneyScores, topMoneyNames, topMoneyRecords);
		sortScores(topQuestionScores, topQuestionNames, topQuestionRecords);
		sortScores(topEliminatedScores, topEliminatedNames, topEliminatedRecords);
	}

	// ================== sort high score ===================
	private void sortScores(int[] entryValues, String[] entryNames, int[] recordIds) {
		// Sorts in descending order by swapping; rows marked -1 are skipped.
		for (int i = 0; i < entryValues.length - 1; i++) {
			int min = i;

			if (recordIds[i] != -1) {
				for (int j = i + 1; j < entryValues.length; j++) {

					if (recordIds[j] == -1) {
						continue;
					}
					if (entryValues[j] > entryValues[min]) {
						int tempValue = entryValues[min];
						entryValues[min] = entryValues[j];
						entryValues[j] = tempValue;

						String tempData = entryNames[min];
						entryNames[min] = entryNames[j];
						entryNames[j] = tempData;

						int tempType = recordIds[min];
						recordIds[min] = recordIds[j];
						recordIds[j] = tempType;
					}
				}
			}

		}
	}

	// ================== KEY EVENTS ===================

	private void handleHighScoreKey() {

		// Phase 3 is the delete confirmation; the other phases page through the tables.
		switch (phase) {

			case 3:

				switch (currentKey) {

					case 18:
						phase = returnTable;
						scoreListDirty = true;
						break;

					case 19:
						// Confirm deletes the score records and returns to the menu.
						deleteScoreRecords();
						clearScoreData();
						setState(9);
						buildMenu();

						if (!scoresFromMenu) {
							playTrack(3, 1);
						}

						scoresFromMenu = false;
						break;

				}
				break;

			default:

				switch (currentKey) {

					case 5:
					case 15:

						if (phase != 0) {
							phase--;
						} else {
							phase = 2;
						}
						scoreListDirty = true;
						break;

					case 7:
					case 16:

						if (phase != 2) {
							phase++;
						} else {
							phase = 0;
						}
						scoreListDirty = true;
						break;

					case 18:
						clearScoreData();
						setState(9);
						buildMenu();

						if (!scoresFromMenu) {
							playTrack(3, 1);
						}

						scoresFromMenu = false;
						break;

					case 19:

						// returnTable remembers which table to return to if the confirmation is
						// cancelled.
						returnTable = phase;

						// Confirm opens the delete confirmation.
						phase = 3;

						break;
				}
				break;
		}

		needsRedraw = true;
	}

	private void clearScoreData() {
		// Drops the tables; loadScoreLists allocates them again.
		topMoneyNames = null;
		topQuestionNames = null;
		topEliminatedNames = null;
		topMoneyRecords = null;
		topEliminatedRecords = null;
		topQuestionRecords = null;
		topMoneyScores = null;
		topQuestionScores = null;
		topEliminatedScores = null;
	}

    public final void drawVictoryScreen() {
        // winSetupDone limits this setup to the first call; later calls only redraw.
        if (!winSetupDone) {
            if (victorySprite == null) {
                // Three sprites are dropped to make room before the victory sprite loads from
                // "/mob" entry 2.
                hudBoxSprite = null;
                questionSprite = null;
                valueSprite = null;
                loadResourceFile("/mob");
                victorySprite = createSprite(2, 0, null);
                releaseResources();
            }
            redrawBackground();
            winSetupDone = true;
            animOffset = 40;
            if (soundEnabled) {
                playTrack(4, 1);
            }
        }
        redrawBackground();
        initSparks(sparkCount);
        drawSparks();
        numberFont.setText("200 000£");
        switch (phase) {

            case 0:
                drawAnimation(graphics, victorySprite, 0, state, 88, 190, 0, 0, 0, true);
                break;
            case 1:
                if (animOffset > 0) {
                    hostSprite.drawFrame(graphics, 2, 88 + animOffset, 147, 0, 0, 0);
                    animOffset -= 10;
                } else {

                    hostSprite.drawFrame(graphics, 2, 88 + animOffset, 147, 0, 0, 0);

                    setState(STATE_HOST_DIALOG);
                    eliminationDirty = true;
                    hostStep = 15;
                    hostTextId = 93;
                    fullRedraw = true;
                    dialogDirty = true;
                    showScores = true;
                    System.out.println("--Congr -1-");
                }
                drawAnimation(graphics, victorySprite, 0, state, 88, 190, 0, 0, 0, true);
                break;
            default:
                break;
        }
    }

    private void requestRepaint() {
        needsRedraw = true;
    }

    // x and y positions of the twinkling points

    private void initSparks(int count) {
        if (sparkX == null) {
            sparkX = new int[count];
        }
        if (sparkY == null) {
            sparkY = new int[count];
        }

        for (int i = 0; i < count; i++) {
            // Positions stay 3 pixels inside the screen so 2x2 dots fit.
            sparkX[i] = randomBetween(0, 173);
            sparkY[i] = randomBetween(0, 217);

        }
    }

    private void drawSparks() {
        if (sparkX == null) {
            return;
        }
        int col;
        for (col = 0; col < sparkX.length; col++) {
            // Each dot gets a random colour every frame.
            graphics.setColor(randomBetween(0, 255), randomBetween(0, 255), randomBetween(0, 255));
            graphics.fillRect(sparkX[col], sparkY[col], 2, 2);
        }

    }

    public final void updateState() {
        // Timers of each state, measured from startTime.
        switch (state) {

            case 0:
                needsRedraw = true;
                break;
            case 37:
            case 20: {
                // answersRevealed rises every 700 ms plus delayBase. After the fourth step it exceeds 3
                // and phase 1 begins. answersRevealed is not reset here.
                if (phase == 0 && System.currentTimeMillis() - startTime > 700 + delayBase) {
                    answersRevealed = answersRevealed + 1;
                    startTime = System.currentTimeMillis();
                    if (answersRevealed > 3) {
                        phase++;
                        changed = true;
                    }
                }
                if (phase == 1 && System.currentTimeMillis() - startTime > 3000 + delayBase) {
                    startTime = System.currentTimeMillis();
                }

                if (answerCommitted) {
                    // Phase 2 waits one second after the locked answer is drawn, then shows the
                    // result with track 12 or 13.
                    if (phase == 2 && System.currentTimeMillis() - startTime > 1000 + delayBase) {
                        // Without lockedAnswerDrawn, phase 2 stays put but the timer is still reset every
                        // second.
                        if (lockedAnswerDrawn) {
                            phase++;
                            changed = true;
                            answerDirty = true;
                            animDone = false;
                            answerAvailable[getCorrectIndex(questionNumber)] = false;
                            if (focusedButton != getCorrectIndex(questionNumber)) {
                                playTrack(13, 1);
                            } else {
                                playTrack(12, 1);
                            }
                        }
                        startTime = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - startTime > 2000 + delayBase) {
                            startTime = System.currentTimeMillis();
                        }
                    }
                    needsRedraw = true;
                }
                break;
            }
            case 18:
                needsRedraw = true;
                break;
            case 24: {
                // State 24 steps twice two seconds apart, then goes to state 16.
                if (System.currentTimeMillis() - startTime > 2000 + delayBase) {
                    phase++;
                    if (phase == 2) {
                        setState(16);
                    }
                    startTime = System.currentTimeMillis();
                }
                needsRedraw = true;
                break;
            }
            case 3:
                if (System.currentTimeMillis() - startTime > 4000) {
                    setState(4);
                    introLines = null;
                    startTime = System.currentTimeMillis();
                    requestRepaint();
                }
                break;
            case 4:
                if (System.currentTimeMillis() - startTime > 4000) {
                    setState(6);
                    introLines = null;
                    requestRepaint();
                }

                break;
            case 46:

                if (System.currentTimeMillis() - startTime > 2000) {
                    if (phase == 0) {
                        phase++;
                    }
                    startTime = System.currentTimeMillis();
                }
                break;
            case STATE_LIFELINES:

                if (System.currentTimeMillis() - startTime > 1500) {
                    if (!lifelineBlocked) {
                        blink = !blink;
                    }
                    startTime = System.currentTimeMillis();
                }
                needsRedraw = true;
                break;
            case 23: {
                if (phase == 2 && System.currentTimeMillis() - startTime > 2000 + delayBase) {
                    phase++;
                    panelDirty = true;
                }
                needsRedraw = true;
                break;
            }
            case 22:
                // The count rises one every 600 ms with track 9.
                if (phase == 2 && System.currentTimeMillis() - startTime > 600) {
                    currentMob++;
                    startTime = System.currentTimeMillis();
                    playTrack(9, 1);
                }
                if (phase == 4 && !endFlag && System.currentTimeMillis() - startTime > 2000) {
                    endFlag = true;
                }

                break;
            case 2:
                // stateTicks is reset when moving on to state 3.
                if (System.currentTimeMillis() - startTime > 3000) {
                    setState(3);
                    stateTicks = 0;
                    requestRepaint();
                }
                break;

            case 8:
                if (System.currentTimeMillis() - startTime > 1000) {

                    if (phase == 0) {
                        phase++;
                    }
                    startTime = System.currentTimeMillis();

                }
                break;
            case 26:
                needsRedraw = true;
                break;
            case 10:
                commitPendingChar();
                break;
            case 36:
                commitPendingChar();
                needsRedraw = true;
                break;
            case 33:
                if (System.currentTimeMillis() - startTime > 4000 + delayBase) {
                    focusedButton = getCorrectIndex(questionNumber);
                    answerCommitted = true;
                    changed = true;
                    setState(20);
                    startTime = System.currentTimeMillis();
                }
                needsRedraw = true;

                break;
            case 32:

                needsRedraw = true;
                break;

            case 40:
                // Two seconds of board, then each group for two seconds, then host step 1.
                if (phase == 0 && System.currentTimeMillis() - startTime > 2000) {
                    phase = 1;
                    groupsDirty = true;
                    startTime = System.currentTimeMillis();
                    playTrack(1, -1);
                } else if (phase == 1 && currentGroup < 2 && System.currentTimeMillis() - startTime > 2000) {
                    groupsDirty = true;
                    initMobs();
                    currentGroup++;
                    bgFrame = 0;
                    for (int i = 0; i < groupMembers[currentGroup].length; i++) {
                        mobStates[groupMembers[currentGroup][i]] = 4;
                    }
                    startTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - startTime > 2000) {
                    hostStep = 1;
                    setState(STATE_HOST_DIALOG);
                    hostTextId = 35;
                    dialogDirty = true;
                    fullRedraw = true;
                    initMobs();

                }
                needsRedraw = true;
                break;
            case 44:
                if (System.currentTimeMillis() - startTime > 5000) {
                    startTime = System.currentTimeMillis();
                    needsRedraw = true;
                }

                break;

        }
    }

    public static final void loadLevelFlags() {
        try {
            // Records 1 to 3 each hold byte 0 = 0, byte 1 the bonus flag in record 1, and the
            // flags as bits from byte 2.
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                int ID = e.nextRecordId();
                // Flag sets are records 1 to 3, as saveLevelFlags writes them, in whatever order
                // the enumeration visits them.
                if (ID > 3) {
                    continue;
                }
                byte[] buff = recordStore.getRecord(ID);
                // A nonzero first byte marks a saved game record, since saveOrLoadRecord writes 1
                // there. Only records starting with 0 carry flags.
                if (buff[0] != 0) {
                    continue;
                }
                boolean storedBonusFlag = buff[1] != 0;
                // Only record 1 holds the bonus flag byte; saveLevelFlags writes 0 there in
                // records 2 and 3.
                if (ID == 1) {
                    bonusVisited = storedBonusFlag;

                }

                // one bit per flag, starting at byte 2
                switch (ID) {
                    case 1:
                        if (easyUsed == null) {
                            easyUsed = new boolean[178 + 7];
                        }
                        for (int i = 0; i < 185; i++) {
                            // Flag 10 is bit 2 of byte 3.
                            easyUsed[i] = (buff[2 + (i >> 3)] & (1 << (i & 7))) > 0;
                        }
                        break;
                    case 2:
                        if (mediumUsed == null) {
                            mediumUsed = new boolean[256 + 6];
                        }
                        for (int i = 0; i < 262; i++) {
                            mediumUsed[i] = (buff[2 + (i >> 3)] & (1 << (i & 7))) > 0;
                        }
                        break;

                    case 3:
                        if (hardUsed == null) {
                            hardUsed = new boolean[218 + 7];
                        }
                        for (int i = 0; i < 225; i++) {
                            hardUsed[i] = (buff[2 + (i >> 3)] & (1 << (i & 7))) > 0;
                        }
                        break;

                }

            }

            e.destroy();

        } catch (Exception p) {
            String s;
            s = p.getMessage() + " rms ";

            System.out.println("RECORD  " + p);
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception p) {
                String s;
                s = p.getMessage() + " rms1 ";

            }
        }
    }

    public static final void loadBonusFlag() {
        l1:
        try {
            // Reads only the bonus byte of record 1.
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);

            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                int ID = e.nextRecordId();
                if (ID != 1) {
                    continue;
                }

                byte[] buff = recordStore.getRecord(ID);
                bonusVisited = buff[1] != 0;
                break l1;
            }
        } catch (Exception p) {
            String s;
            s = p.getMessage() + " rms ";

            System.out.println("RECORD  " + p);
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception p) {
                String s;
                s = p.getMessage() + " rms1 ";

            }
        }
    }

    public static final void saveLevelFlags() {

        try {
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);
            boolean hasRecords = e.hasNextElement();
            boolean add = false;
            // An empty store gets three new records, 1 to 3; otherwise those records are
            // overwritten.
            if (!hasRecords) {
                add = true;
            }

            // 38 bytes hold 2 header bytes and 36 flag bytes; 262 flags need 33.
            byte[] buff = new byte[38];
            for (int r = 1; r < 4; r++) {
                buff[0] = 0;
                if (r == 1) {
                    buff[1] = bonusVisited ? (byte) 1 : (byte) 0;
                } else {
                    buff[1] = 0;
                }

                for (int i = 2; i < buff.length; i++) {
                    buff[i] = 0;
                }
                switch (r) {
                    case 1:
                        if (easyUsed != null) {
                            for (int i = 0; i < 185; i++) {
                                if (easyUsed[i]) {
                                    buff[2 + (i >> 3)] |= (1 << (i & 7));
                                }
                            }
                        }
                        break;
                    case 2:
                        if (mediumUsed != null) {
                            for (int i = 0; i < 262; i++) {
                                if (mediumUsed[i]) {
                                    buff[2 + (i >> 3)] |= (1 << (i & 7));
                                }
                            }
                        }
                        break;
                    case 3:
                        if (hardUsed != null) {
                            for (int i = 0; i < 225; i++) {
                                if (hardUsed[i]) {
                                    buff[2 + (i >> 3)] |= (1 << (i & 7));
                                }
                            }
                        }
                        break;
                }

                if (!add) {
                    recordStore.setRecord(r, buff, 0, buff.length);
                } else {
                    recordStore.addRecord(buff, 0, buff.length);
                }
            }

            e.destroy();

        } catch (Exception p) {
            String s;
            s = p.getMessage() + " rms ";

            System.out.println("RECORD  " + p);
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception p) {
                String s;
                s = p.getMessage() + " rms1 ";

            }
        }
    }

    // Record layout: flag, type, three 8-byte values at 2, 10 and 18, name length at 26, name at 28.
    private void saveOrLoadRecord(boolean save, int slot) {
        try {
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);

            if (save) {

                recordName = playerName;

                recordNameLength = recordName.length();
                byte[] buff = new byte[38];

                int pos = 0;

                // The record starts with 1, marking a saved game, and the type.
                buff[pos++] = 1;
                buff[pos++] = (byte) recordType;
                recordType = 0;
                pos = writeLong(buff, pos, recordMoney);
                pos = writeLong(buff, pos, recordQuestions);
                pos = writeLong(buff, pos, recordOpponents);
                pos = writeShort(buff, pos, recordNameLength);
                writeString(buff, pos, recordName);

                int id = -1;
                while (e.hasNextElement()) {
                    id = e.nextRecordId();
                    // Slots above 3 are overwritten in place when found; other slots add a new
                    // record.
                    if (slot != -1 && slot > 3) {
                        if (id == slot) {
                            recordStore.setRecord(id, buff, 0, buff.length);
                            return;
                        }
                    } else {
                        break;
                    }
                }

                recordStore.addRecord(buff, 0, buff.length);

            } else if (e.hasNextElement()) {
                // Loading reads the first record the enumeration returns.
                int ID = e.nextRecordId();
                byte[] buff = recordStore.getRecord(ID);
                hasSave = buff[0] != 0;
                recordType = buff[1];
                recordMoney = readLong(buff, 2);
                recordQuestions = readLong(buff, 10);
                recordOpponents = readLong(buff, 18);
                recordNameLength = readShortAt(buff, 26);
                recordName = readString(buff, 28, recordNameLength);
            }
            e.destroy();

        } catch (Exception p) {
            String s;
            s = p.getMessage() + " rms ";

            System.out.println("RECORD  " + p);
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception p) {
                String s;
                s = p.getMessage() + " rms1 ";

            }
        }
    }

    public final void saveToSlot(int slot, int type) {
        // All three values start at 0.
        recordMoney = 0;
        recordQuestions = 0;
        recordOpponents = 0;

        // The type chooses which of the three values is filled and the other two stay 0.
        // loadScoreLists reads only the offset that matches the type.
        switch (type) {
            case 1:
                recordMoney = score;
                recordType = 1;
                break;

            case 2:
                recordQuestions = questionNumber - 1;
                recordType = 2;
                break;
            case 3:

                // Stored as 100 - mobsLeft, so a mobsLeft of 30 is saved as 70.
                recordOpponents = 100 - mobsLeft;
                recordType = 3;

                break;
        }
        saveOrLoadRecord(true, slot);
    }

    public final void loadScoreLists() {
        try {
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);

            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);

            if (topMoneyRecords == null) {
                topMoneyRecords = new int[10];
            }
            if (topMoneyNames == null) {
                topMoneyNames = new String[10];
            }
            if (topMoneyScores == null) {
                topMoneyScores = new int[10];
            }
            if (topQuestionRecords == null) {
                topQuestionRecords = new int[10];
            }
            if (topQuestionNames == null) {
                topQuestionNames = new String[10];
            }
            if (topQuestionScores == null) {
                topQuestionScores = new int[10];
            }
            if (topEliminatedRecords == null) {
                topEliminatedRecords = new int[10];
            }
            if (topEliminatedNames == null) {
                topEliminatedNames = new String[10];
            }
            if (topEliminatedScores == null) {
                topEliminatedScores = new int[10];
            }

            // All rows start empty, marked -1.
            for (int i = 0; i < 10; i++) {
                topMoneyNames[i] = null;
                topMoneyRecords[i] = -1;
                topMoneyScores[i] = 0;
                topQuestionNames[i] = null;
                topQuestionRecords[i] = -1;
                topQuestionScores[i] = 0;
                topEliminatedNames[i] = null;
                topEliminatedRecords[i] = -1;
                topEliminatedScores[i] = 0;
            }

            int i = 0, j = 0, k = 0;
            while (e.hasNextElement()) {
                int ID = e.nextRecordId();
                // Records 1 to 4 hold flags and the name; scores start at 5.
                if (ID <= 4) {
                    continue;
                }

                byte[] buff = recordStore.getRecord(ID);

                hasSave = buff[0] != 0;

                // The type byte chooses the table; each keeps its first ten records.
                switch (buff[1]) {
                    case 1:
                        if (i < 10) {
                            topMoneyScores[i] = readLong(buff, 2);
                            recordNameLength = readShortAt(buff, 26);
                            recordName = readString(buff, 28, recordNameLength);
                            topMoneyRecords[i] = ID;
                            topMoneyNames[i] = recordName;
                            i++;
                        }
                        break;

                    case 2:
                        if (j < 10) {
                            topQuestionScores[j] = readLong(buff, 10);
                            recordNameLength = readShortAt(buff, 26);
                            recordName = readString(buff, 28, recordNameLength);
                            topQuestionRecords[j] = ID;
                            topQuestionNames[j] = recordName;
                            j++;
                        }
                        break;
                    case 3:
                        if (k < 10) {
                            topEliminatedScores[k] = readLong(buff, 18);
                            recordNameLength = readShortAt(buff, 26);
                            recordName = readString(buff, 28, recordNameLength);
                            topEliminatedRecords[k] = ID;
                            topEliminatedNames[k] = recordName;
                            k++;
                        }
                        break;
                }
            }

            e.destroy();

        } catch (Exception p) {
            String s;
            s = p.getMessage() + " rms ";

            System.out.println("RECORD  " + p);
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception p) {
                String s;
                s = p.getMessage() + " rms1 ";

            }
        }
    }

    public final void loadPlayerName() {
        try {

            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);

            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);

            while (e.hasNextElement()) {
                int ID = e.nextRecordId();
                // Record 4 holds the player name.
                if (ID != 4) {
                    continue;
                }

                byte[] buff = recordStore.getRecord(ID);
                hasSave = buff[0] != 0;
                recordNameLength = readShortAt(buff, 26);
                System.out.println("length is " + recordNameLength);
                playerName = readString(buff, 28, recordNameLength);
                System.out.println("---RMS 1 : " + playerName);
                System.out.println("Player Name is " + recordName);
                break;

            }
            e.destroy();
        } catch (Exception t) {
            String s;
            s = t.getMessage() + " rms ";

            System.out.println("RECORD  " + t);
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception t) {
                String s;
                s = t.getMessage() + " rms1 ";

            }
        }
    }

    public final void deleteScoreRecords() {
        try {
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
            System.out.println("Num : " + recordStore.getNumRecords());
            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);
            int i = 0;
            while (e.hasNextElement()) {
                System.out.println("recordID " + i);
                i++;
                int ID = e.nextRecordId();
                // Score records are deleted and the enumeration restarted after each deletion.
                if (ID > 4) {
                    recordStore.deleteRecord(ID);
                    e = recordStore.enumerateRecords(null, null, false);
                }
            }
            e.destroy();
            recordStore.closeRecordStore();

        } catch (Exception p) {
            System.out.println("Err in deleteRecord " + p);
        }
    }

    // Writes an int over eight bytes, low byte first; shifts of 32 and more wrap around on an int.
    public static final int writeLong(byte[] buff, int pos, int value) {
        buff[pos++] = (byte) (value & 0xff);
        buff[pos++] = (byte) (value >>> 8 & 0xff);
        buff[pos++] = (byte) (value >>> 16 & 0xff);
        buff[pos++] = (byte) (value >>> 24 & 0xff);
        buff[pos++] = (byte) (value >>> 32 & 0xff);
        buff[pos++] = (byte) (value >>> 40 & 0xff);
        buff[pos++] = (byte) (value >>> 48 & 0xff);
        buff[pos++] = (byte) (value >>> 56 & 0xff);
        return pos;
    }

    public static final int writeShort(byte[] buff, int pos, int value) {
        // Little-endian two bytes: 300 is written as 44 and 1.
        buff[pos++] = (byte) (value & 0xff);
        buff[pos++] = (byte) (value >>> 8 & 0xff);
        return pos;
    }

    public static final int readLong(byte[] buff, int pos) {
        return buff[pos++] & 0xff | (buff[pos++] & 0xff) << 8 | (buff[pos++] & 0xff) << 16 | (buff[pos++] & 0xff) << 24
                | (buff[pos++] & 0xff) << 32 | (buff[pos++] & 0xff) << 40 | (buff[pos++] & 0xff) << 48
                | (buff[pos] & 0xff) << 56;
    }

    // Reads a little-endian unsigned 16-bit value.
    public static final int readShort(byte[] buffer, int offset) {
        return buffer[offset++] & 0xff | (buffer[offset] & 0xff) << 8;
    }

    public static final int writeString(byte[] buffer, int offset, String text) {
        // Copies the bytes without a length; the caller writes the length first.
        byte[] bytes = text.getBytes();
        for (int i = 0; i < text.length(); i++) {
            buffer[offset++] = bytes[i];
        }
        return offset;
    }

    public static final String readString(byte[] buffer, int offset, int length) {
        // Rebuilds the string from its bytes.
        return new String(buffer, offset, length);
    }

    public final void drawBottomCaption() {
        // Text 148 centred three lines from the bottom.
        String str = lookupText(148);
        int x = 88 - (textFont.stringWidth(str) >> 1);
        int y = 220 - 3 * textLineHeight;
        textFont.drawString(graphics, str, x, y);
    }

    public final void showMessage(int textId) {
        bodyFont.setPalette(1);
        // Text wrapped to screen width and centred, with softkeys 128 and 127.
        drawTextLines(bodyFont.wrapText(lookupText(textId), 176), 6, lineGap, bodyFont, false);
        drawSoftkeys(128, 127);
        bodyFont.setPalette(0);
    }

    // Draws the current frame of an animation, advancing frames by their durations;
    // a new animation or key restarts it.
    public final void drawAnimation(Graphics graphics, SpriteFont sprite, int anim, int key, int x, int y,
            int flipFlags, int unusedArg, int frameAnchor, boolean loop) {
        // A new set or key restarts the animation; key is usually the state.
        if (animKey != key || animId != anim) {
            animSprite = sprite;
            animId = anim;
            animKey = key;
            animFrameCount = animSprite.getFrameCount(anim);
            animFrameIndex = 0;
            animFrameDuration = animSprite.getFrameDuration(anim, animFrameIndex);
            animLooping = loop;
            animFrameStart = System.currentTimeMillis();
            animDone = false;
        }
        if (!animDone) {
            if (System.currentTimeMillis() - animFrameStart > animFrameDuration) {
                animFrameIndex++;
                // The animation ends once the index reaches animFrameCount - 1, so with 5 frames
                // indices 0 to 3 are drawn.
                if (animFrameIndex >= animFrameCount - 1) {
                    if (animLooping) {
                        animFrameIndex = 0;
                    } else {
                        animDone = true;
                    }
                }
                if (!animDone) {
                    animFrameDuration = animSprite.getFrameDuration(anim, animFrameIndex);
                    animFrameStart = System.currentTimeMillis();
                }
            }
            // Nothing is drawn once the animation is done, so callers draw a final frame
            // themselves.
            animSprite.drawAnimFrame(graphics, anim, animFrameIndex, x, y, flipFlags, unusedArg, frameAnchor);
        }
    }

    public static final void loadSounds() {
        byte[][] sounds = new byte[17][];
        // Copies the tracks and releases the sound file.
        loadResourceFile("/sound");
        try {
            for (int i = 0; i < 17 && trackTypes[i] != -1; i++) {
                sounds[i] = resourceData[i];
            }
            setSoundData(sounds);
        } catch (Exception ex) {
        }
        releaseResources();
    }

    public static final void stopSound() {
        // Releases the player and clears the track.
        releasePlayer();
        soundIndex = -1;
    }

    public static final void stopMusic() {
        stopSound();
    }

    public static final void playTrack(int track, int loopCount) {
        // With justShown set, a track that is already playing is left running and the requested
        // one is ignored.
        if (isMusicPlaying() && justShown) {
            return;
        }
        // The current track always stops before a new one starts.
        stopSound();
        if (soundEnabled) {
            if (track < 0) {
                return;
            }
            startTrack(track, loopCount);
            // loadedTrack is -1 when starting failed, so soundIndex then records no track.
            soundIndex = loadedTrack;
        }
    }

    public static final void setSoundData(byte[][] data) {
        soundData = data;
    }

    // Creates and realizes a player for the track: type 0 is MIDI, type 1 is AMR.
    public static final boolean loadTrack(int track) {
        try {
            // Refuses negative tracks, missing data and tracks of type -1.
            if (track < 0 || soundData[track] == null || trackTypes[track] == -1) {
                return false;
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(soundData[track]);
            switch (trackTypes[track]) {
                case 0:
                    player = Manager.createPlayer(stream, "audio/midi");
                    break;
                case 1:
                    player = Manager.createPlayer(stream, "audio/amr");
                    break;
                default:
                    break;
            }
            player.realize();
            return true;
        } catch (Exception ex) {
            System.out.println("--Load-EX-");
            return false;
        }
    }

    public static final void startTrack(int track, int loopCount) {
        if (!soundEnabled) {
            return;
        }
        try {
            if (trackTypes[track] == -1 || track < 0) {
                return;
            }
            releasePlayer();
            if (loadTrack(track)) {
                loadedTrack = track;
                // The canvas listens so playerUpdate sees the end of each track.
                player.addPlayerListener(Gloft1Ctr100.canvas);
                player.setLoopCount(loopCount);
                if (player != null) {
                    if (startDelayPending) {
                        try {
                            Thread.sleep(500L);
                            startDelayPending = false;
                        } catch (Exception ex) {
                        }
                    }
                    player.start();
                    soundIndex = track;
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void releasePlayer() {
        try {
            // Nothing to release when no track is loaded.
            if (loadedTrack == -1) {
                return;
            }
            loadedTrack = -1;
            if (player == null) {
                return;
            }
            // 400 is Player.STARTED
            if (player.getState() == 400) {
                player.stop();
            }
            player.close();
        } catch (Exception ex) {
        }
        player = null;
    }

    public static final int getPlayingTrack() {
        if (player != null && loadedTrack != -1) {
            // 400 is the started state.
            if (player.getState() == 400) {
                return loadedTrack;
            }
            return -1;
        }
        return -1;
    }

    public final void playerUpdate(Player source, String event, Object eventData) {
        if (event == "endOfMedia") {
            // Only end-of-media events matter. Tracks 6 and 7 set gameMusicPending, 15
            // questionMusicPending and 11 themeMusicPending; other tracks finish silently.
            if (soundIndex == 7 || soundIndex == 6) {
                gameMusicPending = true;
                return;
            }
            if (soundIndex == 15) {
                questionMusicPending = true;
                return;
            }
            if (soundIndex == 11) {
                themeMusicPending = true;
            }
        }
    }

    public final void paintBoot(Graphics g) {
        clearBackground(g);
        // The boot screen keeps the last splash frame under a progress bar.
        splashSprite.drawFrame(g, 8, 88, 110, 0, 0, 0);
        loaderSprite.drawFrame(g, 2, 88, 200, 0, 0, 0);
        g.setColor(0xFFFF0000);
        g.fillRect(44, 200, loadProgress * 88 / 100, 1);

        // One loading step per frame.
        switch (stateTicks++) {
            case 2:
                loadProgress = 5;
                loadResourceFile("/fn");
                break;
            case 3:
                loadProgress = 10;
                overlayImage = loadImage("/getMore.png");
                break;
            case 4:
                loadProgress = 15;
                textFont = createSpriteWithFlag(0, 0,
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00a3'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz\u00c0\u00c1\u00c2\u00c3\u00c4\u00c8\u00c9\u00ca\u00c6\u00cb\u00cc\u00cd\u00ce\u00cf\u00cf\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dc\u00c7\u00e7\u00e0\u00e1\u00e2\u00e3\u00e4\u00e8\u00e9\u00ea\u00eb\u00eb\u00ec\u00ed\u00ee\u00ef\u00ef\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fc,.~\u00a9?_\"\u00ab\u00bb*",
                        true);
                break;
            case 5:
                loadProgress = 20;
                break;
            case 6:
                loadProgress = 25;
                break;
            case 7:
                loadProgress = 30;
                break;
            case 8:
                loadProgress = 35;
                break;
            case 9:
                loadProgress = 40;
                break;
            case 10:
                loadProgress = 45;
                break;
            case 11:
                loadProgress = 50;
                break;
            case 12:
                loadProgress = 60;
                numberFont = createSpriteWithFlag(1, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00a3|$/()-=;:", false);
                break;
            case 13:
                loadProgress = 65;
                smallFont = createSpriteWithFlag(2, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00a3|$/()-=;:", true);
                break;
            case 14:
                loadProgress = 70;
                bodyFont = createSpriteWithFlag(3, 0,
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+\u00c0\u00c1\u00c2\u00c3\u00c4\u00c8\u00c9\u00ca\u00c6\u00cb\u00cc\u00cd\u00ce\u00cf\u00cf\u00c7\u00e7\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dc\u00a3<>\"\u00ab\u00bb",
                        true);
                break;
            case 15:
                loadProgress = 75;
                largeFont = createSpriteWithFlag(4, 0,
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+\u00c0\u00c1\u00c2\u00c3\u00c4\u00c8\u00c9\u00ca\u00c6\u00cb\u00cc\u00cd\u00ce\u00cf\u00cf\u00c7\u00e7\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dc\u00a3<>\"\u00ab\u00bb",
                        true);
                break;
            case 16:
                loadProgress = 80;
                break;
            case 17:
                loadProgress = 85;
                releaseResources();
                break;
            case 18:
                System.out.println("--Load 90--");
                loadProgress = 90;
                Vector rd = new Vector();
                // The string table needs at least 179 entries for this loop.
                labels = loadStringTable("/strings0.str");
                for (int i = 1; i < 179; i++) {
                    rd.addElement(labels[i]);
                }
                System.out.println("--Load 91--");
                break;
            case 19: // Load logo
                loadProgress = 98;
                logoImage = loadImage("/endemolLogo.png");
                newMarkerImage = loadImage("/new.png");
                break;
            case 20:
                loadProgress = 0;
                setState(2);
                stateTicks = 0;
                startTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
        needsRedraw = true;
    }

    private void stepMenuLoad(final Graphics g) {
        needsRedraw = true;
        try {
            clearBackground(g);
            // One menu loading step per frame.
            switch (stateTicks++) {
                case 2:
                    loadProgress = 10;
                    break;
                case 3:
                    loadProgress = 20;
                    loadSounds();
                    break;
                case 4:
                    loadProgress = 40;
                    splashImage = loadImage("/splash.png");
                    if (softkeyIcon == null)
                        softkeyIcon = loadImage("/Igm.png");
                    break;
                case 5:
                    loadProgress = 70;
                    loadResourceFile("/menu");
                    menuSprite = createSprite(0, 0, null);
                    releaseResources();
                    break;
                case 6:
                    loadProgress = 80;
                    break;
                case 7:
                    loadProgress = 98;
                    separatorImage = loadImage("/helpScreenSeperator.png");
                    break;
                case 8:
                    loadProgress = 100;
                    currentKey = -1;
                    setState(8);
                    playTrack(3, 1);
                    System.currentTimeMillis();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
        drawProgress(g);
        drawLoadingText(g);
    }

    public final static void drawLoadingText(Graphics g) {
        g.setClip(0, 0, 176, 220);
        // Text 105 centred below the loader.
        String str = lookupText(105);
        largeFont.setPalette(1);
        textFont.drawStringInBox(g, str, 0, 153, 176, 2, 6, 33);
        largeFont.setPalette(0);
    }

    public final void drawProgress(Graphics g) {
        g.setColor(0xFF000000);
        g.setClip(0, 0, 176, 220);
        // Loader frame with the percentage and bar.
        loaderSprite.drawFrame(g, 0, 88, 110, 0, 0, 0);
        largeFont.setPalette(1);
        drawCenteredInBox(g, "" + loadProgress, 75, 118, 27, 20, 15, numberFont);
        largeFont.setPalette(0);
        loaderSprite.drawFrame(g, 2, 88, 200, 0, 0, 0);
        g.setColor(0xFFFF0000);
        g.fillRect(44, 200, loadProgress * 88 / 100, 1);
    }

    private void stepGameLoad(final Graphics g) {
        needsRedraw = true;
        try {
            clearBackground(g);
            // One game loading step per frame.
            switch (stateTicks++) {
                case 2:
                    loadProgress = 5;
                    setImagesLoaded(false);
                    break;
                case 3:
                    loadProgress = 15;
                    if (boxSprite == null) {
                        loadResourceFile("/d");
                        boxSprite = createSprite(0, 0, null);
                        boxTailSprite = createSprite(1, 0, null);
                        releaseResources();
                    }
                    break;
                case 4:
                    loadProgress = 25;
                    if (hostSprite == null) {
                        loadResourceFile("/host");
                        hostSprite = createSprite(0, 0, null);
                        releaseResources();
                    }
                    break;
                case 5:
                    loadProgress = 40;
                    loadResourceFile("/mob");
                    if (mobSprite == null) {
                        mobSprite = createSpriteWithFlag(0, 0, null, false);
                    }
                    if (hudBoxSprite == null) {
                        hudBoxSprite = createSprite(1, 0, null);
                    }
                    releaseResources();
                    break;
                case 6:
                    loadProgress = 50;
                    if (questionSprite == null) {
                        loadResourceFile("/qst");
                        questionSprite = createSprite(0, 0, null);
                        captionSprite = createSprite(1, 0, null);
                        valueSprite = createSprite(2, 0, null);
                        releaseResources();
                    }
                    break;
                case 7:
                    loadProgress = 60;
                    if (answerColumnSprite == null) {
                        loadResourceFile("/help");
                        answerColumnSprite = createSprite(0, 0, null);
                        lifelineSprite = createSprite(1, 0, null);
                        releaseResources();
                    }
                    initMobs();
                    // 4 easy, 4 medium and 13 hard questions match the 21 sections of
                    // getQuestionLines.
                    easyQuestions = loadRandomStrings("/Questions_Easy0.str", 4, 185, 1);
                    easyAnswers = lastAnswers;
                    lastAnswers = null;
                    break;
                case 8:
                    loadProgress = 70;
                    mediumQuestions = loadRandomStrings("/Questions_Medium0.str", 4, 262, 2);
                    mediumAnswers = lastAnswers;
                    lastAnswers = null;
                    break;
                case 9:
                    loadProgress = 80;
                    hardQuestions = null;
                    hardQuestions = loadRandomStrings("/Questions_Hard0.str", 13, 225, 3);
                    hardAnswers = lastAnswers;
                    lastAnswers = null;
                    // The new picks are saved at once.
                    saveLevelFlags();
                    break;
                case 10:
                    loadProgress = 80;
                    break;
                case 11:
                    loadProgress = 90;
                    // resetAll must run before buildBackdrop because the backdrop draws every cell
                    // from the freshly generated board. It also needs mobSprite, which is
                    // loaded in step 5.
                    resetAll();
                    buildBackdrop();
                    System.currentTimeMillis();
                    break;
                case 12:
                    loadProgress = 100;
                    state = 0;
                    currentKey = -1;
                    startTime = System.currentTimeMillis();
                    if (hostIntroOn) {
                        hostStep = 0;
                        hostTextId = 31;
                    } else {
                        hostTextId = 34;
                        hostStep = 1;
                    }
                    setState(STATE_HOST_DIALOG);
                    dialogDirty = true;
                    fullRedraw = true;
                    loadProgress = 100;
                    playTrack(11, 1);
                    System.currentTimeMillis();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
        drawProgress(g);
        drawLoadingText(g);
        needsRedraw = true;
    }

    private void resetAll() {
        System.out.println("---Reset All--");
        // Clearing the board forces initMobFaces to roll new values; without this a new game would
        // reuse the previous board.
        mobFaces = null;
        initMobFaces();
        // Resets the money, question and member counts for a new game.
        valuePerMob = 100;
        score = 0;
        correctCount = 0;
        questionNumber = 1;
        mobsLeft = 100;
        roundEliminated = 0;
        pollCount = 0;
        secondChance = false;
        pauseMenuIndex = 0;
        answerRowLoaded = false;
        lockedAnswerDrawn = false;
        focusedButton = -1;
        eliminationDirty = true;
        payLevelChosen = 0;
        scoresFromMenu = false;
        winSetupDone = false;
        pollActive = false;
        bigTakeUsed = false;
        revealActive = false;
        // edgeFlashPixels and fullFlashPixels are allocated and filled only once and survive later resets.
        if (edgeFlashPixels == null) {
            edgeFlashPixels = new int[880];
            for (int i = 0; i < 880; i++) {
                edgeFlashPixels[i] = 2023824155;
            }
        }
        if (fullFlashPixels == null) {
            fullFlashPixels = new int[2500];
        }
        initNewGame();
    }

    // Fills the board with random values whose range depends on the group each cell falls in.
    private void initMobFaces() {
        if (mobFaces == null && mobFaces == null) {
            // The board has 100 slots, so mobStates must not be longer than 100.
            mobFaces = new int[100];
            // Slots 0 to 28 get back faces, 29 to 68 mid faces and 69 to 99 front faces.
            for (int i = 0; i < mobStates.length; ++i) {
                if (i <= mobsPerRow[0] + mobsPerRow[1] - 1) {
                    mobFaces[i] = randomBetween(backFaceMin, backFaceMax);
                } else if (i <= mobsPerRow[0] + mobsPerRow[1] + mobsPerRow[2] + mobsPerRow[3] + mobsPerRow[4] - 1) {
                    mobFaces[i] = randomBetween(midFaceMin, midFaceMax);
                } else {
                    mobFaces[i] = randomBetween(frontFaceMin, frontFaceMax);
                }
            }
        }
        initGroups();
    }

    private void initGroups() {
        groupMembers = new int[3][5];
        groupBlinkFrames = new int[3][5];
        // Group names come from 0-4, 5-9 and 10-14.
        groupNameIds[0] = randomBetween(0, 4);
        groupNameIds[1] = randomBetween(5, 9);
        groupNameIds[2] = randomBetween(10, 14);
        for (int i = 0; i < groupMembers.length; ++i) {
            int runningTotal = 0;
            if (i == 0) {
                groupMembers[i][0] = randomBetween(firstGroupMin, 14);
            } else if (i == 1) {
                groupMembers[i][0] = randomBetween(secondGroupMin, 56);
            } else {
                groupMembers[i][0] = randomBetween(thirdGroupMin, 85);
            }
            System.out.println(new StringBuffer().append("Init Val : ").append(groupMembers[i][0]).toString());
            int k = 0;
            // Keep the first member at least five cells before the end of its size group.
            while (k < mobsPerRow.length) {
                // Walks the cumulative group ends until reaching the group holding the first
                // member; if fewer than five cells remain before that group's end, the start moves
                // back so all five consecutive members fit. With a group ending at 20 and a start
                // of 18, spaceLeft is 2 and the start becomes 15, giving members 15 to 19.
                runningTotal += mobsPerRow[k];
                if (runningTotal >= groupMembers[i][0]) {
                    int spaceLeft = runningTotal - groupMembers[i][0];
                    if (spaceLeft < 5) {
                        groupMembers[i][0] -= 5 - spaceLeft;
                    }
                    break;
                }
                ++k;
            }
            for (int i2 = 1; i2 < groupMembers[i].length; ++i2) {
                // Member 3 may jump down one row; members 30, 31, 32, 44 and 45 when the first is
                // 30.
                if (i2 == 3 && randomBetween(0, 10) > 5) {
                    groupMembers[i][i2] = groupMembers[i][0] + mobsPerRow[k];
                } else {
                    groupMembers[i][i2] = groupMembers[i][i2 - 1] + 1;
                }
            }
            for (int i2 = 0; i2 < groupMembers[i].length; ++i2) {
                System.out.println(new StringBuffer().append("Val : ").append(groupMembers[i][i2]).toString());
                if (groupNameIds[i] == specialPick) {
                    groupBlinkFrames[i][i2] = this.blinkFrameTable[i][1];
                    mobFaces[groupMembers[i][i2]] = this.faceFrameTable[i][1];
                } else if (groupNameIds[i] == primaryPick) {
                    groupBlinkFrames[i][i2] = this.blinkFrameTable[i][0];
                    mobFaces[groupMembers[i][i2]] = this.faceFrameTable[i][0];
                } else if (groupNameIds[i] == secondaryPick) {
                    groupBlinkFrames[i][i2] = this.blinkFrameTable[i][1];
                    mobFaces[groupMembers[i][i2]] = this.faceFrameTable[i][1];
                } else {
                    int faceColumn = randomBetween(2, 4);
                    groupBlinkFrames[i][i2] = this.blinkFrameTable[i][faceColumn];
                    mobFaces[groupMembers[i][i2]] = this.faceFrameTable[i][faceColumn];
                }
            }
        }
    }

    public final void buildBackdrop() {
        backgroundImage = null;
        backgroundGraphics = null;
        // A new 176x220 image with board, banner and every member face.
        backgroundImage = Image.createImage(176, 220);
        backgroundGraphics = this.backgroundImage.getGraphics();
        backgroundGraphics.setColor(0xFF000000);
        backgroundGraphics.fillRect(0, 0, 176, 220);
        mobSprite.drawFrame(backgroundGraphics, 0, 88, 110, 0, 0, 0);
        backgroundGraphics.setColor(0xFFFF45);
        backgroundGraphics.fillRect(0, 0, 176, 32);
        mobSprite.drawFrame(backgroundGraphics, 24, 88, 0, 0, 0, 0);
        for (int i = 0; i < mobStates.length; ++i) {
            // rowOf sets rowEnd before drawMobFace uses it.
            int mobRow = rowOf(i);
            drawMobFace(backgroundGraphics, mobRow, i);
        }
    }

    public final void stepLoading(final boolean toMenu) {
        needsRedraw = true;
        try {
            clearBackground(graphics);
            // One step per frame; toMenu chooses menu or scores.
            switch (stateTicks++) {
                case 1:
                    loadProgress = 10;
                    break;
                case 2:
                    loadProgress = 20;
                    // Game assets are dropped before the menu assets reload.
                    releaseImages();
                    break;
                case 4:
                    loadProgress = 30;
                    break;
                case 5:
                    loadProgress = 40;
                    break;
                case 6:
                    loadProgress = 50;
                    break;
                case 7:
                    loadProgress = 60;
                    break;
                case 8:
                    loadProgress = 70;
                    setImagesLoaded(true);
                    break;
                case 9:
                    loadProgress = 80;
                    break;
                case 10:
                    loadProgress = 90;
                    break;
                case 12:
                    loadProgress = 100;
                    if (toMenu) {
                        setState(9);
                        playTrack(3, 1);
                        break;
                    }
                    setState(45);
                    scoreListDirty = true;
                    scoresPending = true;
                    showScores = false;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
        drawProgress(graphics);
        drawLoadingText(graphics);
        needsRedraw = true;
    }

    public final void setImagesLoaded(final boolean wantLoaded) {
        // true reloads only the menu assets that are missing. false drops the image references but
        // keeps hostSprite.
        if (wantLoaded) {
            // Reloads only missing menu assets.
            if (splashImage == null) {
                splashImage = loadImage("/splash.png");
            }
            if (menuSprite == null) {
                loadResourceFile("/menu");
                menuSprite = createSprite(0, 0, null);
                releaseResources();
            }
            if (overlayImage == null) {
                overlayImage = loadImage("/getMore.png");
            }
            if (newMarkerImage == null)
                newMarkerImage = loadImage("/new.png");
        } else {
            if (splashImage != null) splashImage = null;

            if (overlayImage != null) overlayImage = null;

            if (newMarkerImage != null) newMarkerImage = null;
        }
    }

    public final void releaseImages() {
        // Clears the game-only assets so stepGameLoad reloads them. mobSprite and the
        // answer arrays are kept, so their reloads are skipped.
        boxSprite = null;
        boxTailSprite = null;
        hostSprite = null;
        hudBoxSprite = null;
        questionSprite = null;
        captionSprite = null;
        valueSprite = null;
        answerColumnSprite = null;
        lifelineSprite = null;
        easyQuestions = null;
        mediumQuestions = null;
        hardQuestions = null;
        backgroundImage = null;
        backgroundGraphics = null;
        victorySprite = null;
        animSprite = null;
    }
}
