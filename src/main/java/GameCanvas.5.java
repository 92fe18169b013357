import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Almost all state is static, so it is shared by every instance of this canvas. Drawing assumes a
 * 176x220 screen, which is the clip every routine restores.
 */
public final class GameCanvas extends Canvas
        implements Runnable,
        PlayerListener {

    public static long startTime = 0L;
    public static int state;
    public static int phase;
    public static int savedState;
    public static int level;
    public static boolean needsRedraw;
    public static int score2;

    private Image background = null;

    public static boolean isPaused;

    public static boolean musicOn;

    private static SpriteFont iconSprites;
    private static SpriteFont dialogFont;
    private static SpriteFont smallFont;

    private static SpriteFont bodyFont;
    private static SpriteFont hudSprite;
    private static SpriteFont buttonSprite;
    private static SpriteFont answerSprite;
    private static SpriteFont cursorSprite;
    private static SpriteFont arrowSprite;
    private static SpriteFont animationSprite;
    private static SpriteFont backgroundSprite;
    private static SpriteFont backdropSprite;
    public static Image cardImage;

    public Image bannerImage = null;

    public Graphics frameGraphics = null;

    /**
     * Each slot is 0, 1 or 2. State 1 is skipped everywhere; state 2 marks the mobs taken in the
     * current round.
     */
    private static int[] itemIndices;

    private static int[] mobXOffsets;

    private static final int[] cellWidths;

    private static final int[] mobSizes;
    private static final int[][] cellLayouts;
    private static final int[] slotHeights;
    private static final int[] slotY;

    public static int[][] buttonBounds;

    private static int betAmount;

    private static int score;

    private static int optionCount;

    private static int cursorIndex2;

    private static int bankRoll;

    private static int aliveCount;

    public static String playerName;

    public static int[] cellValues;

    public static int[] soundIds;

    public static String[] creditNames;

    public static int fontColor;

    public static boolean gameOver2;

    private static int pendingSound;

    private static int clipCount;

    public static Graphics graphics;

    public static long answerElapsed;
    public static long nowTime;
    public static long hideTime;

    private static int cursor;

    public static boolean drawing;

    private static int levelIndex;

    public static boolean isLastPage;

    public int keyState;

    private static int fadeStep;

    private static int attackRound;

    private static int answerCount;

    private static int animOffset;

    private static int animCounter;

    private static int focusedButton;

    private static int dealCount;

    private static boolean answerRowLoaded;

    private static boolean answerOk;

    public static boolean active2;

    public static boolean[] answerAvailable;

    public static boolean helpTriggered;

    public static long timeLeft;

    public static int animStep;

    public static int animFrame;

    private static boolean finished;

    private static boolean answered;

    private static int flashCount;

    private static int[] handValues;

    private static int currentMob;

    private static int dealerCards;

    private static boolean endFlag;

    private static int playerCards;

    private static boolean fullRedraw;

    private static int bustCount;

    private static boolean active;

    private static int lossCount;

    private static int drawnCount;

    private static int blinkTimer;

    private static int bgFrame;

    private int currentGroup;

    private static int[][] cellGrid;

    public static int endTime;

    public static boolean gameEnded;

    public static int bonusTimer;

    private static boolean confirmed;

    private static int animState;

    private static boolean dirtyFlag;

    private static boolean answerLocked;

    private void nextRound() {

        if (timeLeft <= 0) {
            resetRound();
            bonusTimer = 12;
            setState(13);
            // On time-out the first question always ends with 96; later ones take a random value
            // from 97 to 99.
            if (cursorIndex2 == 1) {
                endTime = 96;
            } else {
                endTime = randomRange(97, 99);
            }
            gameEnded = true;
            drawing = true;

            playSound(0, 1);
            return;
        }

        if (focusedButton != -1) {
            // The choice must be compared before resetRound, which sets focusedButton back to -1.
            if (focusedButton == getCorrectIndex(cursorIndex2)) {
                resetRound();
                // A correct answer advances the question number, which later rolls use to pick
                // their ranges.
                optionCount++;
                cursorIndex2++;
                bonusTimer = 6;
                setState(13);
                endTime = 64;
                gameEnded = true;

                drawing = true;

                playSound(14, 1);
                return;
            }
        }
        // Reached for a wrong answer and for no answer at all.
        resetRound();
        bonusTimer = 12;
        setState(13);
        endTime = computeOffset(bankRoll, 78);
        gameEnded = true;

        drawing = true;

        playSound(0, 1);
    }

    private void resetRound() {
        // -1 means no answer is chosen; every answer becomes selectable again.
        focusedButton = -1;
        for (int i = 0; i < answerAvailable.length; i++) {
            answerAvailable[i] = true;
        }
        active2 = false;
        dealCount = 0;
        answerOk = false;
        answerRowLoaded = false;
    }

    private void drawSelectedMob(int row, int highlight) {
        fontColor = 2;
        bodyFont.setHighlight(highlight);

        String[] lines = getAnswerText(cursorIndex2, row, 131);
        // Rows are 29 pixels apart from y 125: row 1 is at 125 and row 3 at 183.
        int baseY = 125 + 29 * (row - 1);
        drawTextAt(graphics, lines, 23, baseY,
                131, 25, bodyFont);

        // The highlight and fontColor 4 are restored because other draws expect them.
        bodyFont.setHighlight(0);
        fontColor = 4;
    }

    private void drawQuestion() {
        fontColor = 2;
        String[] lines = getQuestionLines(131);
        // A trailing "?" is spaced off the last word, so "Who?" becomes "Who ?". getQuestionLines
        // must return at least one line.
        if (lines[lines.length - 1].endsWith("?")) {
            String tmp = lines[lines.length - 1].substring(0, lines[lines.length - 1].length() - 1);
            lines[lines.length - 1] =
                    new StringBuffer().append(tmp).append(" ?").toString();
        }
        drawLineBlock(lines, 23, 61, 131, 56, 7, fontColor, bodyFont, false);
        fontColor = 4;
    }

    private void animateSprites() {
        animationSprite.drawSpriteFrame(graphics, 2, animFrame, 0, 140, 0, 0, 0);
        animationSprite.drawSpriteFrame(graphics, 2, animFrame, 159, 140, 0, 0, 0);
        // The frame index wraps to 0 after the last frame of animation 2. Both copies, at x 0 and
        // x 159, always show the same frame.
        if (++animFrame >= animationSprite.frameCount(2)) {
            animFrame = 0;
        }
    }

    private void drawText(String text, int x, int y, int w, int h,
                          int anchor, SpriteFont font) {
        drawCentered(graphics, text, x, y, w, h, anchor, font);
    }

    public final void drawHud() {
        // The timer only advances in states 20 and 37 during phase 1, and not after gameOver2.
        if ((state == 20 || state == 37)
                && phase == 1
                && !gameOver2) {
            updateTimer();
        }

        bodyFont.setHighlight(1);
        // With bankRoll 100 or no score, only the timer is shown, at x 81; otherwise the score is
        // drawn and the timer moves to x 112.
        if (bankRoll == 100 || score == 0) {
            backdropSprite.drawSprite(graphics, 103, 76, 10, 0, 0, 0);
            if (timeLeft <= 5) {
                iconSprites.setHighlight(1);
            }
            if (timeLeft <= 5 && timeLeft > 0) { // if the time is below 5 seconds
                // This works out to timeLeft itself, from 1 to 5.
                animStep = 5 - (5 - (int) timeLeft);
                if (phase == 2 || phase == 3) {
                    score2 = 0;
                }
                // The number shows for animStep frames, then stays hidden until the counter passes
                // 2 * animStep. At 3 seconds that is 3 frames shown and 4 hidden, so the blink
                // speeds up as time runs out. In phases 2 and 3 the counter is zeroed every frame,
                // so the number stays shown.
                if (score2++ < animStep) {
                    drawText(new StringBuffer().append(timeLeft).append("").toString(),
                            81,
                            15,
                            22,
                            24,
                            14,
                            bodyFont);
                } else if (score2 > 2 * animStep) {
                    score2 = 0;
                }
                iconSprites.setHighlight(0);
            } else // timer above 5 seconds or run out
            {
                drawText(new StringBuffer().append(timeLeft).append("").toString(),
                        81,
                        15,
                        22,
                        24,
                        14,
                        bodyFont);
            }
            iconSprites.setHighlight(0);
        } else {
            backdropSprite.drawSprite(graphics, 98, 47, 10, 0, 0, 0);
            if (timeLeft <= 5) {
                iconSprites.setHighlight(1);
            }

            drawLabel(new StringBuffer().append(score).append("").toString(), 52, 17, 56, 13, 14, bodyFont);

            if (timeLeft <= 5 && timeLeft > 0) { // if the time is below 5 seconds
                animStep = 5 - (5 - (int) timeLeft);
                if (phase == 2 || phase == 3) {
                    score2 = 0;
                }
                if (score2++ < animStep) {
                    drawText(new StringBuffer().append(timeLeft).append("").toString(),
                            112,
                            15,
                            22,
                            24,
                            14,
                            bodyFont);
                } else if (score2 > 2 * animStep) {
                    score2 = 0;
                }
            } else // timer above 5 seconds or run out
            {
                drawText(new StringBuffer().append(timeLeft).append("").toString(),
                        112,
                        15,
                        22,
                        24,
                        14,
                        bodyFont);
            }
            iconSprites.setHighlight(0);
        }
        bodyFont.setHighlight(0);
    }

    public final void updatePlayTime() {
        //Calculate the play time
        nowTime = getElapsedSeconds();

        // hideTime is not advanced here, so each call adds the whole span since hideTime again. A
        // negative total is clamped to 0.
        answerElapsed = answerElapsed + (nowTime - hideTime);
        if (answerElapsed < 0) {
            answerElapsed = 0;
        }
    }

    // Draws the current step of the round's result sequence
    private void updatePhase() {
        String s;
        int wstr;

        switch (phase) {
            case 0:
                if (fullRedraw) {
                    drawFigure();
                    drawHeldMobs(-1);
                    fullRedraw = false;
                } else {
                    drawBanner(0, 175, 176, 45);
                }
                drawAnimSprite(graphics,
                        backdropSprite,
                        2,
                        state,
                        88,
                        189,
                        0,
                        0,
                        0,
                        false);
                if (answerLocked) {
                    backdropSprite.drawSprite(graphics, 34, 88, 189, 0, 0, 0);
                    backdropSprite.drawSprite(graphics, 0, 15, 192, 0, 0, 0);
                    backdropSprite.drawSprite(graphics, 57, 90, 192, 0, 0, 0);
                    phase = 1;
                    fullRedraw = true;
                }
                // drawBanner leaves its clip set, so the full 176x220 clip is restored before the
                // next draw.
                graphics.setClip(0, 0, 176, 220);
                break;

            case 1:
                if (fullRedraw) {
                    drawFigure();
                    drawHeldMobs(-1);
                    backdropSprite.drawSprite(graphics, 34, 88, 189, 0, 0, 0);
                    backdropSprite.drawSprite(graphics, 0, 15, 192, 0, 0, 0);
                    backdropSprite.drawSprite(graphics, 57, 90, 192, 0, 0, 0);
                    fullRedraw = false;
                } else {
                    animateBanner();
                }
                drawAnimSprite(graphics,
                        backdropSprite,
                        4,
                        1,
                        76,
                        147,
                        0, 0, 0, false);
                if (answerLocked) {
                    // With nothing to deal, the counting step is skipped and the final totals show
                    // straight away.
                    if (dealerCards <= 0) {
                        phase = 4;
                        fullRedraw = true;
                    } else {
                        phase = 2;
                        fullRedraw = false;
                    }
                }
                break;

            case 2:
                graphics.setClip(0, 0, 176, 220);
                if (fullRedraw) {
                    drawFigure();
                    showMobs(currentMob);
                    fullRedraw = false;
                } else {
                    // Without a full redraw only the bottom strip, from y 162 down, is repainted.
                    graphics.setClip(0, 162, 176, 58);
                }
                drawHeldMobs(currentMob);
                animateBanner();
                drawAnimSprite(graphics,
                        backdropSprite,
                        1,
                        state,
                        88,
                        189,
                        0, 0, 0, true);
                if (answered) {
                    backdropSprite.drawSprite(graphics, 0, 15, 192, 0, 0, 0);
                    backdropSprite.drawSprite(graphics, 57, 90, 192, 0, 0, 0);
                    backdropSprite.drawSprite(graphics, 73, 76, 147, 0, 0, 0);
                    bodyFont.setHighlight(1);
                    s = new StringBuffer().append("").append((lossCount -
                            currentMob)).toString();
                    wstr = iconSprites.measureText(s);
                    // Shifting right by one halves the text width, centring the count on x 88.
                    iconSprites.drawString(graphics, s, 88 - (wstr >> 1), 173);
                    bodyFont.setHighlight(0);
                    drawCentered(graphics, new StringBuffer().append(currentMob).append("").toString(), 40, 193, 37, 16, 14, iconSprites);
                    drawLabel(new StringBuffer().append((score + (currentMob *
                            betAmount))).append("").
                            toString(), 92, 193, 74, 16, 14, iconSprites);
                    // Counting ends once currentMob reaches dealerCards; the totals are then drawn
                    // in full.
                    if (currentMob >= dealerCards) {
                        phase = 4;
                        fullRedraw = true;
                    }
                } else {
                    drawFigure();
                    drawHeldMobs(-1);
                    stepState();
                }
                graphics.setClip(0, 0, 176, 220);
                break;

            case 3:
            case 4:
                graphics.setClip(0, 0, 176, 220);
                if (fullRedraw) {
                    drawFigure();
                    showMobs(currentMob);
                    aliveCount = 0;
                    // aliveCount is rebuilt from scratch as the number of mobs in state 2.
                    for (int i = 0; i < itemIndices.length; i++) {
                        if (itemIndices[i] == 2) {
                            aliveCount++;
                        }
                    }
                    System.out.println("finished calculationg");
                    fullRedraw = false;

                    backdropSprite.drawSprite(graphics, 73, 76, 147, 0, 0, 0);
                    bodyFont.setHighlight(1);
                    s = new StringBuffer().append("").append((lossCount -
                            currentMob)).toString();
                    wstr = iconSprites.measureText(s);
                    iconSprites.drawString(graphics, s, 88 - (wstr >> 1), 173);
                    bodyFont.setHighlight(0);
                } else {
                    animateBanner();
                    graphics.setClip(0, 175, 176, 45);
                }
                drawAnimSprite(graphics,
                        backdropSprite,
                        1,
                        state,
                        88,
                        189,
                        0, 0, 0, true);
                backdropSprite.drawSprite(graphics, 0, 15, 192, 0, 0, 0);
                backdropSprite.drawSprite(graphics, 57, 90, 192, 0, 0, 0);

                drawCentered(graphics, new StringBuffer().append(aliveCount).append("").toString(), 40, 193, 37, 16, 14, iconSprites);
                // With bankRoll at 0 the prize line shows a fixed 200000 instead of score plus
                // mobs times bet.
                if (bankRoll == 0) {
                    drawLabel("200000", 92, 193, 74, 16, 14, iconSprites);
                } else {
                    drawLabel(new StringBuffer().append((score + (aliveCount * betAmount))).append("").
                            toString(), 92, 193, 74, 16, 14, iconSprites);
                }

                drawLabelPair(125, 122);

                graphics.setClip(0, 0, 176, 220);
                break;

            case 5:
                // The first four frames step the sprite frame from 72 down to 69 before the slide
                // starts.
                if (++playerCards < 5) {
                    drawFigure();
                    drawMobs(2);
                    backdropSprite.drawSprite(graphics, 73 - playerCards, 76, 147,
                            0, 0, 0);
                    drawRoundHud();
                    return;
                }

                // The mobs and figure are drawn once, at the start of the slide; this relies on
                // animOffset starting at exactly 176.
                if (animOffset == 176) {
                    drawMobs(2);
                    drawFigure();
                    drawRoundHud();
                }

                if (animOffset > 88) {
                    if (fullRedraw) {
                        drawFigure();
                        fullRedraw = false;
                    } else {
                        repaintRegion(10 + animOffset - 51,
                                52, 100, 168);
                    }

                    buttonSprite.drawSprite(graphics, 2, animOffset, 147,
                            0, 0, 0);
                    // Moving 10 per frame from 176, the sprite is drawn at 176, 166, … 96 and
                    // stops after nine steps at 86. The next frame redraws it fixed at 88.
                    animOffset -= 10;
                    drawRoundHud();

                    if (animOffset <= 88) {
                        fullRedraw = true;
                    }
                    return;
                }

                if (fullRedraw) {
                    drawFigure();
                    buttonSprite.drawSprite(graphics, 2, 88, 147,
                            0, 0, 0);
                    fullRedraw = false;
                    dirtyFlag = true;
                    animState = 1;
                    drawAnim();
                    // 16777215 is 0xFFFFFF, white.
                    drawPanel(graphics, 8, 5, 160, 50, 16777215);
                    bodyFont.setHighlight(0);
                    String[] lines = smallFont.wrapText(lookupText(94), 160);
                    drawWrappedList(graphics, lines, 8, 5, 160, 50, bodyFont);
                    drawRoundHud();
                    drawLabelPair(125, 122);
                } else {
                    drawAnim();
                }

                // The message panel is redrawn every frame until confirmed or isLastPage is set.
                if (!confirmed && !isLastPage) {
                    drawPanel(graphics, 8, 5, 160, 50, 16777215);
                    bodyFont.setHighlight(0);
                    String[] lines = bodyFont.wrapText(lookupText(94), 154);
                    drawWrappedList(graphics, lines, 8, 5, 160, 50, bodyFont);
                }
                break;

            case 6:
                if (fullRedraw) {
                    drawFigure();
                    buttonSprite.drawSprite(graphics, 2, 88, 147,
                            0, 0, 0);
                    fullRedraw = false;
                    animState = 1;
                    drawAnim();
                    drawPanel(graphics, 8, 5, 160, 50, 16777215);
                    bodyFont.setHighlight(0);
                    String[] lines = smallFont.wrapText(lookupText(95), 160);
                    drawWrappedList(graphics, lines, 8, 5, 160, 50, bodyFont);
                    drawLabelPair(125, 122);
                } else {
                    drawAnim();
                }

                if (!confirmed && !isLastPage) {
                    drawPanel(graphics, 8, 5, 160, 50, 16777215);
                    bodyFont.setHighlight(0);
                    String[] lines = smallFont.wrapText(lookupText(95), 154);
                    drawWrappedList(graphics, lines, 8, 5, 160, 50, bodyFont);
                }
                break;
        }
    }

    private void drawRoundHud() {
        backdropSprite.drawSprite(graphics, 34, 88, 189, 0, 0, 0);
        backdropSprite.drawSprite(graphics, 0, 15, 192, 0, 0, 0);
        backdropSprite.drawSprite(graphics, 57, 90, 192, 0, 0, 0);
        drawCentered(graphics, new StringBuffer().append(aliveCount).
                append("").toString(), 40,
                193, 37, 16, 14, iconSprites);
        drawLabel(new StringBuffer().append(score).append("").
                toString(), 92,
                193, 74, 16, 14, iconSprites);
    }

    private static void initMobs() {
        // The 100-slot array is allocated once and reused; every slot restarts at 0.
        if (itemIndices == null) {
            itemIndices = new int[100];
        }

        for (int i = 0; i < itemIndices.length; i++) {
            itemIndices[i] = 0;
        }
    }

    private void resetMobs() {
        if (itemIndices != null) {
            for (int i = 0; i < itemIndices.length; i++) {
                // Mobs counted in the last round (state 2) move to state 1, so they are skipped by
                // every later scan and roll.
                if (itemIndices[i] == 2) {
                    itemIndices[i] = 1;
                }
            }
        }
        currentMob = 0;
        drawnCount = 0;
        dealerCards = 0;
        // handValues is dropped here and must be set before drawMobs(3) or isSelected runs.
        answered = false;
        handValues = null;
    }

    private void resetGame() {
        // initMobs clears every slot to 0 first, so the conversion in resetMobs finds nothing here
        // and only its counters matter.
        initMobs();
        finished = false;
        bankRoll = 100;
        score = 0;
        endFlag = true;
        fullRedraw = true;
        answered = false;
        helpTriggered = false;
        resetMobs();
    }

    // Picks how many of the remaining mobs this round takes, by how many are left and the question number
    private int rollMobCount() {
        int currentScore = 0;
        int mobRemaining = 0;
        int index = 0;
        int wrongCount = 0;
        int foundCount = 0;

        for (int i = 0; i < itemIndices.length; i++) {
            if (itemIndices[i] == 1) {
                foundCount++;
            }
        }

        // Mobs in states 0 and 2 both count as remaining; only state 1 is excluded.
        mobRemaining = itemIndices.length - foundCount;
        lossCount = mobRemaining;

        int rand = 0;

        rand = randomBelow(100);

        int rand2 = 0;
        System.out.println("mobRemaining : " + mobRemaining);

        if (mobRemaining > 90) {
            if (cursorIndex2 <= 3) {
                rand2 = randomInclusive(0, 10);
            } else {
                rand2 = 10;
            }
            System.out.println("Random : " + rand2);

            if (rand2 > 5) {
                currentScore = randomInclusive(2, 5);
            } else {
                currentScore = randomInclusive(4, 6);
            }
        } else if (mobRemaining > 50) {
            if (cursorIndex2 <= 6) {
                rand2 = randomInclusive(3, 12);
            } else if (cursorIndex2 <= 10) {
                rand2 = randomInclusive(0, 12);
            } else {
                rand2 = 0;
            }

            System.out.println("Random : " + rand2);

            if (rand2 >= 8) {
                currentScore = randomInclusive(4, 10);
            } else if (rand2 >= 3) {
                currentScore = randomInclusive(10, 14);
            } else if (!active) {
                currentScore = randomInclusive(20, 24);
                active = true;
            } else {
                currentScore = randomInclusive(14, 16);
            }
        } else if (mobRemaining > 20) {
            if (cursorIndex2 <= 11) {
                rand2 = randomInclusive(0, 12);
            } else {
                rand2 = 0;
            }

            System.out.println("Random : " + rand2);

            if (rand2 >= 8) {
                currentScore = randomInclusive(5, 7);
            } else if (rand2 >= 3) {
                currentScore = randomInclusive(7, 10);
            } else if (!active) {
                currentScore = randomInclusive(18, 22);
                active = true;
            } else {
                currentScore = randomInclusive(8, 12);
            }
        } else if (mobRemaining > 3) {
            if (cursorIndex2 <= 13) {
                rand2 = randomInclusive(0, 10);
            } else {
                rand2 = 0;
            }

            System.out.println("Random : " + rand2);

            if (rand2 >= 6) {
                currentScore = randomInclusive(3, 5);
            } else if (rand2 >= 0) {
                currentScore = randomInclusive(5, 7);
            }
            // If this round would leave fewer than 3, it takes 2 or 3 instead. With 6 left and a
            // roll of 5, only 1 would remain, so 2 or 3 is used.
            if (mobRemaining - currentScore < 3) {
                rand2 = randomInclusive(0, 10);
                if (rand2 < 5) {
                    currentScore = 2;
                } else {
                    currentScore = 3;
                }
            }
        } else if (mobRemaining > 1) {
            rand2 = randomInclusive(0, 10);
            currentScore = (rand2 < 5) ? 1 : 2;

            if (bonusTimer == 13) {
                if ((mobRemaining - currentScore) == 0) {
                    currentScore = 0;
                }
            }
        } else {
            rand2 = randomInclusive(0, 10);
            currentScore = (rand2 < 5) ? 1 : 0;
            // After more than two calls in this last band, or past question 14, the final mob is
            // always taken.
            if (++bustCount > 2 || cursorIndex2 > 14) {
                currentScore = 1;
            }

            if (helpTriggered) {
                if (focusedButton != getCorrectIndex(cursorIndex2)) {
                    currentScore = 0;
                }
            }

            // bonusTimer 13 keeps the last mob from being taken; in the band above it keeps the
            // take from emptying the pool.
            if (bonusTimer == 13) {
                currentScore = 0;
            }
        }

        // The count is clamped so a round never takes more mobs than remain.
        if (mobRemaining < Math.abs(currentScore)) {
            currentScore = mobRemaining;
        }

        helpTriggered = false;

        System.out.println("Get Wrong ------1----:" + Math.abs(currentScore));

        // In state 32 a correct answer sets flashCount to what will be left after this round. A
        // wrong one sets a random count up to half of this round's take.
        if (state == 32) {
            if (focusedButton == getCorrectIndex(cursorIndex2)) {
                flashCount = itemIndices.length - foundCount - Math.abs(currentScore);
            } else if (currentScore != 0) {
                flashCount = randomInclusive(1, Math.abs(currentScore) / 2);
                System.out.println("m_totalMobPolled : " + flashCount);
            }
        }

        return Math.abs(currentScore);
    }

    private void drawHeldMobs(int limit) {
        int mobCounter = 0;

        for (int idx = 0; idx < itemIndices.length; idx++) {
            int layoutGroup = rowOf(idx);

            // Mobs in state 1 are never drawn.
            if (itemIndices[idx] == 1) {
                continue;
            }

            if (limit == -1) {
                continue;
            }

            // In state 31 no held mob is drawn.
            if (state == 31) {
                continue;
            }

            if (mobCounter < limit) {
                if (itemIndices[idx] == 2) {
                    // Only the mob whose position among state-2 mobs equals drawnCount is drawn,
                    // one per call. If limit rose by more than one since the last call, the ones
                    // in between are not drawn here.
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
        // With limit -1 every index is skipped, so drawnCount is reset to 0.
        drawnCount = mobCounter;
    }

    private void showMobs(int limit) {
        int shownCount = 0;

        for (int idx = 0; idx < itemIndices.length; idx++) {
            int layoutGroup = rowOf(idx);

            if (itemIndices[idx] == 1) {
                continue;
            }

            // Unlike drawHeldMobs, this draws all of the first limit state-2 mobs at once, for a
            // full redraw.
            if (shownCount < limit) {
                if (itemIndices[idx] == 2) {
                    drawMobHit(layoutGroup, idx);
                    shownCount++;
                }
            }
        }
    }

    private void drawMobs(int viewState) {
        for (int idx = 0; idx < itemIndices.length; idx++) {
            int layoutGroup = rowOf(idx);

            switch (viewState) {
                case 1:
                    if (itemIndices[idx] == 1) {
                        continue;
                    }
                    if (itemIndices[idx] == 0) {
                        drawMobMiss(layoutGroup, idx);
                    }
                    break;
                case 2:
                    if (itemIndices[idx] == 1) {
                        continue;
                    }
                    if (itemIndices[idx] == 2) {
                        // With endFlag set the mob goes to frameGraphics instead of the screen.
                        if (endFlag) {
                            drawMobIcon(frameGraphics, layoutGroup, idx, false);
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
                    if (itemIndices[idx] == 1) {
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
        // handValues is null after resetMobs, so drawMobs(3) needs it assigned again before it can
        // run.
        for (int i = 0; i < handValues.length; i++) {
            if (handValues[i] == gridIndex) {
                return true;
            }
        }
        return false;
    }

    private int rowOf(int gridIndex) {
        int layoutGroup = 0;

        blinkTimer = 0;

        for (int i = 0; i < cellWidths.length; i++) {
            blinkTimer += cellWidths[i];

            // A running total of cellWidths finds the row holding gridIndex. With widths 3 and 4,
            // indices 0–2 map to row 0 and 3–6 to row 1. An index past the total falls back to row
            // 0. blinkTimer is overwritten as the running total.
            if (blinkTimer >= (gridIndex + 1)) {
                layoutGroup = i;
                break;
            }
        }
        return layoutGroup;
    }

    private void drawMobFace(Graphics gr, int layoutGroup, int rowIndex) {
        backgroundSprite.drawSprite(gr,
                20 - mobSizes[layoutGroup] + 1,
                cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                0, 0, 0);
        backgroundSprite.drawSprite(gr,
                mobXOffsets[rowIndex],
                cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                0, 0, 0);
    }

    private void drawMobHit(int layoutGroup, int rowIndex) {
        graphics.setClip(cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                cellLayouts[layoutGroup][1] + 2,
                slotHeights[layoutGroup]);
        // The sprite frame is picked by mob size from base 5; miss uses base 10, icon 15 and face
        // 20. The clip is two pixels wider than the cell here and one wider in drawMobMiss.
        backgroundSprite.drawSprite(graphics, 5 - mobSizes[layoutGroup] + 1,
                cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                0, 0, 0);
        backgroundSprite.drawSprite(graphics, mobXOffsets[rowIndex],
                cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                0, 0, 0);

        // The clip is restored to the full screen so later draws are not cut to this cell.
        graphics.setClip(0, 0, 176, 220);
    }

    private void drawMobMiss(int layoutGroup, int rowIndex) {
        graphics.setClip(cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                cellLayouts[layoutGroup][1] + 1,
                slotHeights[layoutGroup]);
        backgroundSprite.drawSprite(graphics, 10 - mobSizes[layoutGroup] + 1,
                cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                0, 0, 0);
        backgroundSprite.drawSprite(graphics, mobXOffsets[rowIndex],
                cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                0, 0, 0);

        graphics.setClip(0, 0, 176, 220);
    }

    private void drawMobIcon(Graphics gr, int layoutGroup, int rowIndex, boolean flipH) {
        gr.setClip(cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                cellLayouts[layoutGroup][1] + 2,
                slotHeights[layoutGroup]);
        backgroundSprite.drawSprite(gr, 15 - mobSizes[layoutGroup] + 1,
                cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                0, 0, 0);
        backgroundSprite.drawSprite(gr, mobXOffsets[rowIndex] + 56,
                cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                0, 0, 0);
        gr.setClip(0, 0, 176, 220);

        // When flipH is true the same two sprites are also drawn to graphics.
        if (flipH) {
            graphics.setClip(cellPosition(rowIndex + 1, layoutGroup),
                    slotY[rowIndex],
                    cellLayouts[layoutGroup][1] + 2,
                    slotHeights[layoutGroup]);
            backgroundSprite.drawSprite(graphics, 15 - mobSizes[layoutGroup] + 1,
                    cellPosition(rowIndex + 1, layoutGroup),
                    slotY[rowIndex],
                    0, 0, 0);
            backgroundSprite.drawSprite(graphics, mobXOffsets[rowIndex] + 56,
                    cellPosition(rowIndex + 1, layoutGroup),
                    slotY[rowIndex],
                    0, 0, 0);
        }

        graphics.setClip(0, 0, 176, 220);
    }

    private void drawMobBlink(int layoutGroup, int rowIndex, int phase) {
        graphics.setClip(cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                cellLayouts[layoutGroup][1],
                slotHeights[layoutGroup]);
        backgroundSprite.drawSprite(graphics, 10 - mobSizes[layoutGroup] + 1,
                cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                0, 0, 0);
        backgroundSprite.drawSprite(graphics, cellGrid[currentGroup][phase] +
                bgFrame,
                cellPosition(rowIndex + 1, layoutGroup),
                slotY[rowIndex],
                0, 0, 0);
        graphics.setClip(0, 0, 176, 220);
        // bgFrame alternates 0 and 1 on each call, so successive calls swap between two
        // neighbouring frames.
        bgFrame = (bgFrame == 0) ? 1 : 0;
    }

    private void drawFigure() {
        // Anchor 0 draws from the top-left corner, so offsetting by half the size centres the
        // image on (88, 110), the middle of the 176x220 screen.
        graphics.drawImage(bannerImage,
                88 - bannerImage.getWidth() / 2,
                110 - bannerImage.getHeight() / 2,
                0);
    }

    private void drawBanner(int x, int y, int width, int height) {
        // The clip is left set on return; callers restore it.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(bannerImage,
                88 - bannerImage.getWidth() / 2,
                110 - bannerImage.getHeight() / 2,
                0);
    }
}
