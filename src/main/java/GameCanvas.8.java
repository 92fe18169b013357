import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas
		extends Canvas
		implements Runnable, PlayerListener {

	public static long startTime = 0L;
	public static int state;
	public static int phase;
	public static int savedState;
	public static int savedPhase;
	public static boolean needsRedraw;
	public static int score2;
	private static SpriteFont titleFont;
	private Image background = null;
	private static SpriteFont numberFont;
	private static SpriteFont smallFont;
	private static SpriteFont bodyFont;
	private static SpriteFont hudSprite;
	private static SpriteFont buttonSprite;
	private static SpriteFont menuSprite;
	private static SpriteFont iconSprite;
	private static SpriteFont effectSprite;
	private static SpriteFont captionFont;
	public static boolean isSecondPlayer;
	public Image overlayImage = null;
	private static int[] itemIndices;
	private static final int[] layoutTable;
	private static int roundCount;
	private static int score;
	private static int cursorIndex2;
	private static int bankRoll;
	private static boolean[] slotUsed;
	private static boolean gameOver;
	public static String playerName;
	public static int[] soundIds;
	public static boolean musicOn2;
	public static String[] creditNames;
	public static String[] creditValues;
	public static String[] creditLabels;
	public static int[] rankCounts;
	public static int[] distanceSlots;
	public static int[] payoutTable;
	public static int[] paramsA;
	public static int[] paramsB;
	public static int[] distances;
	public static int fontColor;
	private static int pendingSound;
	public static boolean quitRequested;
	public static Graphics graphics;
	public static long deadline;
	public static boolean scrollPending;
	private static boolean firstRun;
	public static boolean reloadRequired;
	public static String[] labels;
	private static int cursor;
	public char fillChar = ' ';
	public static boolean drawing;
	public static int currentScreen;
	public static int barWidth;
	public static int countLimit;
	public static int scrollLine;
	public static int frameCount;
	public static long elapsedMillis;
	public static int frameCounter;
	public int extraOffset;
	private static int attackRound;
	private static int animOffset;
	private static int animStep;
	private static boolean countdownPaused;
	public static boolean changed;
	public static boolean statusDirty;
	public static long timeLeft;
	public static int hitCount;
	public static int missCount;
	private static boolean answered;
	private static int roundIndex;
	private static boolean fadeActive;
	private static boolean inputLocked;
	private static int bgFrame;
	private static int finalPhase;
	private static boolean dealerTurn;
	private static boolean blink;
	private static boolean answerShown;
	private static boolean clipSet;
	private static boolean pauseFlag;
	private static boolean roundReady;
	private static boolean hudShown;
	private static boolean inputEnabled;
	private int currentGroup;
	private static int[][] groupMembers;
	private static boolean listDirty;
	private static boolean endFlag;
	private static boolean animating;
	private static int menuScroll;
	private static final int gridWidth;
	private static final int gridHeight;
	public static int maxLives;
	public static int endTime;
	public static boolean gameEnded;
	public static int bonusTimer;
	private static int rankCursor;
	private static boolean clearPending;
	private static boolean flashDone;
	private static boolean fxStarted;
	private static int dialogY;
	private static int comboCount;
	private static int dialogX;
	private static int cardWidth;
	public String[] dialogLines;
	private static int animState;
	private static int frameIndex;
	private static int frameTick;
	public static final int[][] cardSlots;
	public static final int[][] pulseFrames;
	private static boolean dirtyFlag;
	public static int animLoops;
	private static int highScoreIndex;
	public static final int[] itemIds;
	private int pageIndex;
	private int pageCount;
	private static boolean gameStarted;
	private static boolean bodyDirty;
	private int lastRow;
	private int lastCol;
	private int moveCount;
	private int textX;
	private int lastMove;
	private int lastStep;
	private static boolean aborted;

	/**
	 * Advances the end sequence one step. bonusTimer selects the step and endTime counts progress
	 * through it. Values with no case, such as 9, leave only the common updates at the end.
	 */
	public final void advanceState() {
		endTime++;
		drawing = true;
		gameEnded = true;

		if (animState != 1) {
			resetAnim();
			animState = 1;
		}

		switch (bonusTimer) {
			case 0:
				// Once past 33, endTime is held at 34 and step 1 takes over on later calls.
				if (endTime > 33) {
					endTime = 34;
					bonusTimer = 1;
				}
				break;

			case 1:
				if (endTime == 35) {
					captionFont = null;
					setState(40);
					endFlag = false;
					listDirty = true;

					currentGroup = 0;
					bgFrame = 0;

					// Every member of group 0 has its item index set to 4.
					for (int i = 0; i < groupMembers[currentGroup].length; i++) {
						itemIndices[groupMembers[currentGroup][i]] = 4;
					}
					playSound(14, 1);
				}
				if (endTime > 36) {
					maxLives = countAvailable();
					// The wait is shortened by the count: 3 available gives endTime 53.
					endTime = 56 - maxLives;
					bonusTimer = 3;
				}
				break;

			case 2:
				maxLives = countAvailable();
				endTime = 56 - maxLives;
				bonusTimer = 3;
				break;

			case 3:
				setState(18);
				finalPhase = 3;
				animOffset = 0;
				break;

			case 4:
				bonusTimer = 5;
				// cursorIndex2 1 always gives 61; otherwise it is chosen between 61 and 62.
				if (cursorIndex2 == 1) {
					endTime = 61;
				} else {
					endTime = randomInclusive(61, 62);
				}
				break;

			case 5:
				changed = true;
				countdownPaused = false;
				clipSet = false;
				timeLeft = 25L;
				deadline = 0L;
				scrollPending = false;
				setState(20);
				playSound(2, -1);
				break;

			case 6:
				setState(22);
				break;

			case 7:
				bonusTimer = 8;
				endTime = 70;
				break;

			case 8:
				bonusTimer = 9;
				break;

			case 10:
				if (endTime > 77) {
					playSound(1, -1);
					maxLives = countAvailable();
					endTime = 56 - maxLives;
					bonusTimer = 3;
				}
				break;

			case 11:
				fxStarted = true;
				bonusTimer = 15;
				if (bankRoll == 0) {
					endTime = 93;
					playSound(4, 1);
				} else {
					endTime = 90;
				}
				break;

			case 12:
				bonusTimer = 13;
				endTime = randomRange(83, 85);
				break;

			case 13:
				System.out.println(new StringBuffer().append("isGenerated : ").append(answered).toString());
				if (!answered) {
					initRound();
				}
				resetMobs();
				roundReady = true;
				setState(26);
				break;

			case 14:
				bonusTimer = 15;
				if (bankRoll == 0) {
					endTime = 93;
					fxStarted = true;
				} else {
					endTime = 90;
				}
				break;

			case 15:
				if (fxStarted) {
					cursor = 0;
					setState(49);
					stopMusic();
				} else {
					stopMusic();
					cursor = 0;
					setState(48);
				}
				break;
		}

		// Each call restarts the timing base and requests a repaint.
		startTime = System.currentTimeMillis();
		needsRedraw = true;
	}

	private void loadMessage(int titleIndex, int extra, int count) {
		dialogLines = null;
		dialogLines = bodyFont.wrapText(lookupText(titleIndex), extra);
		scrollLine = 0;
		elapsedMillis = System.currentTimeMillis();
		dialogY = 8;
		comboCount = 5;
		dialogX = 160;
		cardWidth = 50;
	}

	/**
	 * Maps value into five bands: 81..100 gives offset, 61..80 gives offset+1, down to 20 or less
	 * (or above 100) giving offset+4. For example, 75 with offset 10 gives 11.
	 */
	private int computeOffset(int value, int offset) {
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
		// animState is a bit set: bit value 2 draws the flash, bit value 1 draws the pulse.
		if ((animState & 2) != 0) {
			buttonSprite.drawFrame(graphics, cardSlots[frameIndex][0], 88, 147, 0, 0, 0);
			stepFlashAnim();
			gameEnded = true;
		}
		else if (dirtyFlag) {
			buttonSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
			dirtyFlag = false;
		}

		if ((animState & 1) != 0) {
			buttonSprite.drawFrame(graphics, pulseFrames[frameIndex][0], 88, 147, 0, 0, 0);
			stepPulseAnim();
		}
	}

	/**
	 * يمرّ على صور الوميض خطوة خطوة.
	 * عند نهايتها ينتقل إلى النبض.
	 */
	public final void stepFlashAnim() {
		// Post-increment holds each frame for duration + 2 calls. A duration of 3 advances on the
		// fifth call, when frameTick 4 is compared.
		if (frameTick++ > cardSlots[frameIndex][1]) {
			clearPending = true;
			frameIndex++;
			// After the last flash frame, the animation changes to pulse (state 1) from frame 0.
			if (frameIndex > cardSlots.length - 1) {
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
		// Plays the pulse sequence 2 * countLimit times; countLimit 3 gives six loops. Afterwards
		// animState 4 matches neither bit, so drawAnim draws nothing.
		if (animLoops < 2 * countLimit) {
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

	public final void redrawAll() {
		drawBoard();

		for (int i = 0; i < itemIndices.length; i++) {
			rowOf(i);
		}
	}

	public final void repaintRegion(int x, int y, int w, int h) {
		drawBanner(x, y, w, h);
		for (int i = 0; i < itemIndices.length; i++) {
			rowOf(i);
		}
		// Restores the full 176×220 clip, so later drawing is not limited to the repainted region.
		graphics.setClip(0, 0, 176, 220);
	}

	private void paintCurrentGroup() {
		menuSprite.drawFrame(graphics, 0, 88, 110, 0, 0, 3);
		graphics.setColor(0x000000);
		// A black strip along the bottom 9 px, behind the soft-key labels.
		graphics.fillRect(0, 211, 176, 9);
		switch (phase) {
			case 0:
				int count = itemIds.length;
				int current = 0;

				smallFont.setStyle(1);
				for (int i = 0; i < count; i++) {
					String item = labels[itemIds[i]];

					// Item 4 shows text 9 or text 10 after its label, depending on isSecondPlayer.
					if (itemIds[i] == 4) {
						item = new StringBuffer().append(item).append(" ")
								.append(isSecondPlayer ? lookupText(9) : lookupText(10))
								.toString();
					}

					int width = smallFont.stringWidth(item);
					int x = 88 - (width >> 1);
					int y = 0;

					// Spaces items 15 px apart around y = 110. With five items, item 0 is at 110 -
					// 2*15 - 3 = 77 and item 2 is at 107. With four items, item 0 is at 84.
					if (count % 2 == 1) {
						y = 110 - ((count >> 1) - i) * 15 - 3;
					} else {
						y = 110 - ((count >> 1) - i) * 15 + 4;
					}

					// The selected item gets a marker frame at each end of its text.
					if (highScoreIndex == i) {
						menuSprite.drawFrame(graphics, 5, 88 - (width >> 1), y + 3, 0, 0, 10);
						menuSprite.drawFrame(graphics, 6, 88 + (width >> 1), y + 3, 0, 0, 6);
					}

					smallFont.drawString(graphics, item, x, y);
				}
				smallFont.setStyle(0);
				drawLabelPair(125, 126);
				return;

			case 1:
				smallFont.setStyle(1);
				drawCentered(graphics, lookupText(14), 0, 52, 176, 7, 7, smallFont);
				smallFont.setStyle(0);
				drawFigure();
				drawLabelPair(175, 13);
				return;

			case 2:
				drawBox(20, 42, 136, 136);
				drawLabelPairWith(175, 14, hudSprite, 7);
				return;

			case 3:
				String[] details = bodyFont.wrapText(lookupText(107), 176);
				smallFont.setStyle(1);
				drawTextLines(details, 6, fontColor, smallFont, false);
				drawLabelPair(128, 127);
				smallFont.setStyle(0);
				return;

			case 4:
				String[] help = bodyFont.wrapText(lookupText(106), 176);
				bodyFont.setStyle(1);
				drawTextLines(help, 6, fontColor, smallFont, false);
				drawLabelPair(128, 127);
				bodyFont.setStyle(0);
				return;
		}
	}

	private void handleMenuKey() {
		switch (phase) {
			case 0:
				// Up and down wrap the selection around both ends of itemIds.
				if (currentScreen == 13 || currentScreen == 3) {
					highScoreIndex--;
					if (highScoreIndex < 0) {
						highScoreIndex = itemIds.length - 1;
					}
					needsRedraw = true;
				} else if (currentScreen == 14 || currentScreen == 9) {
					highScoreIndex++;
					if (highScoreIndex > itemIds.length - 1) {
						highScoreIndex = 0;
					}
					needsRedraw = true;
				} else if (currentScreen == 17 || currentScreen == 6 || currentScreen == 19) {
					activateItem(highScoreIndex);
				}
				break;

			case 1:
				if (currentScreen == 18) {
					phase = 0;
					menuScroll = 0;
					needsRedraw = true;
				} else if (currentScreen == 19) {
					phase = 2;
					needsRedraw = true;
				}
				break;

			case 2:
				if (currentScreen == 18) {
					pageIndex = 1;
					menuScroll = 0;
					phase = 0;
					needsRedraw = true;
				} else if (currentScreen == 19) {
					pageIndex = 1;
					phase = 1;
					needsRedraw = true;
				} else if (currentScreen == 7 || currentScreen == 16) {
					// Pages run from 1 to pageCount and wrap in both directions.
					if (pageIndex != pageCount) {
						pageIndex++;
					} else {
						pageIndex = 1;
					}
					needsRedraw = true;
				} else if (currentScreen == 5 || currentScreen == 15) {
					if (pageIndex != 1) {
						pageIndex--;
					} else {
						pageIndex = pageCount;
					}
					needsRedraw = true;
				}
				break;

			case 3:
				if (currentScreen == 19) {
					if (savedState == 45) {
						clearScoreData();
					}
					stopMusic();
					cursor = 0;
					score2 = 0;
					setState(48);
					highScoreIndex = 0;
					needsRedraw = true;
				} else if (currentScreen == 18) {
					phase = 0;
					needsRedraw = true;
				}
				break;

			case 4:
				if (currentScreen == 18) {
					phase = 0;
					needsRedraw = true;
				} else if (currentScreen == 19) {
					if (gameOver) {
						saveFlags();
						saveToSlot(4, 4);
					}
					quitRequested = true;
					needsRedraw = true;
				}
				break;
		}
	}

	private void activateItem(int index) {
		int selectedId = itemIds[index];

		switch (selectedId) {

			case 100:
				// Resuming restores the state and phase saved before the menu opened.
				state = savedState;
				phase = savedPhase;

				startTime = System.currentTimeMillis();
				needsRedraw = true;

				drawLabelPair(125, 125);

				resetGameState();

				// -1 means no sound is pending. Sounds 1 and 2 are restarted with -1, as they are
				// started elsewhere in this class; others are played with 1. The pending sound is
				// cleared after use so it plays only once.
				if (pendingSound != -1) {
					if (pendingSound == 1 || pendingSound == 2) {
						playSound(pendingSound, -1);
					} else {
						playSound(pendingSound, 1);
					}
					pendingSound = -1;
				}
				break;

			case 8:
				phase = 4;
				needsRedraw = true;
				break;

			case 4:
				// Toggles isSecondPlayer. Turning it on plays sound 9; turning it off stops the
				// music.
				isSecondPlayer ^= true;
				if (isSecondPlayer) {
					playSound(9, 1);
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
				currentScreen = -1;
				phase = 3;
				needsRedraw = true;
				pendingSound = -1;
				break;
		}
	}

	/**
	 * Sets every redraw flag, so each part of the restored screen repaints in full.
	 */
	private void resetGameState() {
		firstRun = true;
		changed = true;
		clearPending = true;
		answerShown = true;
		hudShown = true;
		inputEnabled = true;
		animStep = -1;
		listDirty = true;
		dealerTurn = true;
		inputLocked = true;
		pauseFlag = true;
		roundReady = true;
		statusDirty = true;
		dirtyFlag = true;
		gameStarted = true;
		flashDone = true;
		aborted = false;
		animating = true;

		if (state == 10 || state == 9) {
			drawing = true;
		}

		// && binds tighter than ||, so state 32 refreshes the timer only in phase 1.
		if (state == 20 || state == 37 || state == 32 && phase == 1) {
			updateTimer();
		}
	}

	private void paintCurrentPanel() {
		switch (phase) {
			case 3:
				graphics.setColor(0x000000);
				graphics.fillRect(20, 42, 136, 136);
				graphics.setColor(0xffffff);
				graphics.drawRect(20, 42, 136, 136);
				graphics.setColor(0x000000);
				graphics.fillRect(0, 211, 176, 9);
				smallFont.setStyle(1);
				drawTextLines(smallFont.wrapText(lookupText(177), 176), 6, fontColor, smallFont, false);
				drawLabelPair(128, 127);
				smallFont.setStyle(0);
				return;

			default:
				// Runs once per entry to this screen. With reloadRequired the stored tables are
				// only sorted; otherwise the current result is added first.
				if (bodyDirty) {
					if (musicOn2) {
						musicOn2 = false;

						saveFlags();
						if (playerName.length() > 0) {
							saveToSlot(4, 4);
						}
					}
					graphics.drawImage(background, 88, 110, 3);

					if (!reloadRequired) {
						saveHighScore();
					} else {
						sortScores(paramsA, creditNames, rankCounts);
						sortScores(paramsB, creditValues, payoutTable);
						sortScores(distances, creditLabels, distanceSlots);
					}

					bodyDirty = false;
				}

				if (gameStarted)
				{
					graphics.drawImage(background, 88, 110, 3);

					smallFont.setStyle(1);
					drawCentered(graphics, lookupText(170), 0, 0, 176, 27, barWidth, smallFont);
					smallFont.setStyle(0);

					menuSprite.drawFrame(graphics, 2, 88, 107, 0, 0, 0);

					int listIndex = 0;
					int listType = 0;
					lastRow = 11;
					lastCol = 14;

					moveCount = 27;
				}

				// With moveCount 27, rows start at y = 77. With lastCol 14, text starts at x = 22.
				// Both are set only while gameStarted, so other passes reuse the last values.
				lastMove = moveCount + 12 + 8 + 30;

				textX = lastCol + 8;

				switch (phase) {
					case 0:
						if (gameStarted)
						{
							drawScoreList(171, rankCounts, creditNames, paramsA);

							// Clearing gameStarted makes the list draw only once. A key handler
							// sets it again to force a redraw.
							gameStarted = false;

							drawLabelPair(1, 176);
						}
						break;

					case 1:
						if (gameStarted)
						{
							drawScoreList(172, payoutTable, creditValues, paramsB);
							gameStarted = false;

							drawLabelPair(1, 176);
						}
						break;

					case 2:
						if (gameStarted)
						{
							drawScoreList(173, distanceSlots, creditLabels, distances);
							gameStarted = false;
							drawLabelPair(1, 176);
						}
						break;
				}
				return;
		}
	}

	private void drawScoreList(int index, int[] type1, String[] data, int[] type2) {
		bodyFont.setStyle(1);

		String heading = lookupText(index);
		int headingWidth = smallFont.stringWidth(heading);

		// The shift binds looser than the subtraction, so this centres the heading: a width of 60
		// gives (176 - 60) / 2 = 58.
		smallFont.drawString(graphics, heading, 176 - headingWidth >> 1, moveCount + 12);

		bodyFont.setStyle(0);

		int leftX = lastCol + 16 - 2;
		int centerY = moveCount + 10 + 2;

		graphics.setColor(0xff0000);
		graphics.fillTriangle(leftX, centerY, leftX, centerY + 6, leftX - 7, centerY + 3);

		int rightX = 176 - lastCol - 16 + 2;

		graphics.fillTriangle(rightX, centerY, rightX, centerY + 6, rightX + 7, centerY + 3);

		int count = 0;

		String currency = "";

		if (phase == 0) {
			currency = " £";  // فقط للجدول الأول
		}

		// Rows marked -1 are skipped. Because count numbers only the drawn rows, ranks run 1, 2, 3
		// with no gaps, and row n sits at lastMove + lastRow * n.
		for (int i = 0; i < data.length; i++) {
			if (type1[i] == -1) {
				continue; // تخطي العناصر غير المطلوبة
			}
			bodyFont.setStyle(1);

			String line1 = new StringBuffer().append(count + 1).append("   ").append(data[i]).toString();
			bodyFont.drawString(graphics, line1, textX, lastMove + lastRow * count);

			String line2 = new StringBuffer().append(" ").append(type2[i]).append(currency).append("").toString();
			// Measured without the leading space, so the value's right edge lands at x = 151.
			int line2Width = bodyFont.stringWidth(new StringBuffer().append(type2[i]).append(currency).toString());

			bodyFont.drawString(graphics, line2, 151 - line2Width, lastMove + lastRow * count);

			bodyFont.setStyle(0);

			count++;
		}
		
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 211, 176, 9);// رسم الشريط الأسود
	}

	/**
	 * Returns the index of the smallest type1 among rows whose type2 is not -1. The search starts
	 * from row 0, so row 0 is always a candidate.
	 */
	private int findMinIndex(int[] type1, int[] type2) {
		int minIndex = 0;
		for (int i = 1; i < type1.length; i++) {

			if (type2[i] != -1) {
				if (type1[minIndex] > type1[i]) {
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

		loadSlotLists();

		int i;
		for (i = 0; i < 10; i++) {

			if (rankCounts[i] == -1) {
				System.out.println("Writing a new MW record to DB");
				saved = true;
				creditNames[i] = playerName;
				paramsA[i] = score;
				saveToSlot(-1, 1);
				rankCounts[i] = 5;
				break;
			}
		}

		if (!saved) {

			for (i = 0; i < 10; i++) {

				if (score > paramsA[i]) {
					topIndex = findMinIndex(paramsA, rankCounts);
					creditNames[topIndex] = playerName;
					paramsA[topIndex] = score;
					saveToSlot(rankCounts[topIndex], 1);
					break;
				}

			}
		}

		saved = false;

		for (i = 0; i < 10; i++) {

			if (payoutTable[i] == -1) {
				saved = true;
				creditValues[i] = playerName;
				paramsB[i] = cursorIndex2 - 1;
				saveToSlot(-1, 2);
				payoutTable[i] = 5;
				break;
			}
		}

		if (!saved) {

			for (i = 0; i < 10; i++) {

				// The second table ranks cursorIndex2 - 1, the same figure that is stored.
				if (cursorIndex2 - 1 > paramsB[i]) {
					topIndex = findMinIndex(paramsB, payoutTable);
					creditValues[topIndex] = playerName;
					paramsB[topIndex] = cursorIndex2 - 1;
					saveToSlot(payoutTable[topIndex], 2);
					break;
				}

			}
		}

		saved = false;

		for (i = 0; i < 10; i++) {

			if (distanceSlots[i] == -1) {
				saved = true;
				creditLabels[i] = playerName;
				distances[i] = 100 - bankRoll;
				saveToSlot(-1, 3);
				distanceSlots[i] = 5;
				break;
			}
		}

		if (!saved) {

			for (i = 0; i < 10; i++) {

				// A stored figure of 100 - bankRoll is ranked, so a bankRoll of 30 is entered as
				// 70.
				if ((100 - bankRoll) > distances[i]) {
					topIndex = findMinIndex(distances, distanceSlots);
					creditLabels[topIndex] = playerName;
					distances[topIndex] = 100 - bankRoll;

					saveToSlot(distanceSlots[topIndex], 3);
					break;
				}

			}
		}

		sortScores(paramsA, creditNames, rankCounts);
		sortScores(paramsB, creditValues, payoutTable);
		sortScores(distances, creditLabels, distanceSlots);
	}

	// ================== sort high score ===================
	private void sortScores(int[] type1, String[] data, int[] type2) {
		for (int i = 0; i < type1.length - 1; i++) {
			int min = i;

			if (type2[i] != -1) {
				for (int j = i + 1; j < type1.length; j++) {

					if (type2[j] == -1) {
						continue;
					}
					if (type1[j] > type1[min]) {
						int tempValue = type1[min];
						type1[min] = type1[j];
						type1[j] = tempValue;

						String tempData = data[min];
						data[min] = data[j];
						data[j] = tempData;

						int tempType = type2[min];
						type2[min] = type2[j];
						type2[j] = tempType;
					}
				}
			}

		}
	}

	// ================== KEY EVENTS ===================

	private void handleKeyInput() {

		switch (phase) {

			case 3:

				switch (currentScreen) {

					case 18:
						// Cancelling returns to the remembered table and forces it to be redrawn.
						phase = lastStep;
						gameStarted = true;
						break;

					case 19:
						// Confirming clears the stored records and the loaded tables before
						// leaving to state 9.
						clearRecords();
						clearScoreData();
						setState(9);
						prepareState();

						if (!reloadRequired) {
							playSound(3, 1);
						}

						reloadRequired = false;
						break;

				}
				break;

			default:

				switch (currentScreen) {

					case 5:
					case 15:

						// Left and right cycle through tables 0..2, wrapping at both ends.
						if (phase != 0) {
							phase--;
						} else {
							phase = 2;
						}
						gameStarted = true;
						break;

					case 7:
					case 16:

						if (phase != 2) {
							phase++;
						} else {
							phase = 0;
						}
						gameStarted = true;
						break;

					case 18:
						clearScoreData();
						setState(9);
						prepareState();

						if (!reloadRequired) {
							playSound(3, 1);
						}

						reloadRequired = false;
						break;

					case 19:

						// lastStep remembers which table to return to if the confirmation is
						// cancelled.
						lastStep = phase;

						phase = 3;

						break;
				}
				break;
		}

		needsRedraw = true;
	}

	/**
	 * After this the tables are null and must be loaded again before any table code reads them.
	 */
	private void clearScoreData() {
		creditNames = null;
		creditValues = null;
		creditLabels = null;
		rankCounts = null;
		distanceSlots = null;
		payoutTable = null;
		paramsA = null;
		paramsB = null;
		distances = null;
	}
}
