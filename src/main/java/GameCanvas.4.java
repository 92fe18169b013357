import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Canvas that runs a three-option question round. Nearly all of its state is held in static
 * fields, so every instance shares it.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    private static final int HP_ROWS = 3;           // number of answer options

    private static final int STATE_LEADS = 13;       
    private static final int STATE_HELP = 30;      

    public static int numChoices;
    public static long startTime = 0L;
    public static int state;
    public static int phase;

    public static boolean needsRedraw;
    public static int score2;

    
    private Image background = null;

    public static boolean isPaused;
    public static boolean musicOn;
    public static boolean pendingDownMove;

    // sprite fonts
   private static SpriteFont smallFont;
    private static SpriteFont bodyFont;
    private static SpriteFont hudSprite;
    private static SpriteFont buttonSprite;
    private static SpriteFont answerSprite;
    private static SpriteFont cursorSprite;
    private static SpriteFont animationSprite;
    private static SpriteFont backdropSprite;

    private static int rowHeight;

    public static int[][] buttonBounds;

    private static int cursorIndex;
    private static int playerIndex;
    private static int hintItem;
    private static int lastItem;
    private static int betAmount;
    private static int score;

    private static int optionCount;
    private static int cursorIndex2;
    private static int bankRoll;

    private static String[] menuLabels;
    private static String[] menuHints;
    private static String[] buttonLabels;
    private static String[] ruleTexts;
    private static String[] messageTexts;
    private static String[] helpTexts;

    public static String playerName;

    public static int[] cellValues;  // pixel buffer for the drawRGB overlays
    public static int[] scratchValues;

    private static int pendingSound; 
    private static int clipCount;    

    public static Graphics graphics;

    // timer / focus state
    public static long answerStartTime;
    public static long answerElapsed;
    public static long hideTime;
    public static long nowTime2;
    public static long deadline;
    public static boolean scrollPending;

    public static InputStream resourceStream;
    public static boolean drawing;
    public static int currentScreen; 

    private static int fadeStep; 
    private static int attackRound;
    private static final int[] payTable;
    private static int answerCount;
    private static int animOffset;
    private static int animCounter;
    private static int focusedButton;
    private static int dealCount;
    private byte[][] answerTable;
    /**
     * Holds the answer ordering copied from one row of answerTable. Index 3 is overwritten with
     * the column that holds the correct answer, so the array needs at least four entries.
     */
    private static byte[] answerRow;

    private static boolean answerRowLoaded;
    private static boolean answerOk;

   
    public static boolean active2;

  
    public static boolean[] answerAvailable;
    public static boolean changed;
    public static boolean autoPlay; 
    public static boolean helpTriggered;
    public static long timeLeft;
    public static int animStep;
    private static int choiceSlot;     // pending selection move: 0 = previous, 1 = next
    private static boolean cancelled;    
    private static boolean endFlag;

    private static int delayTicks;
    private static boolean active;
    private static int finalPhase;
    private static int hoverIndex;

    private static boolean[] answered2;
    public static boolean insuranceOffered;
    public static boolean evenMoney;
    private static boolean inputLocked;
    private static boolean fadeActive;
    private static boolean answerShown;
    public static int endTime;      
    public static boolean gameEnded;
    public static int bonusTimer;       
    private static boolean answerLocked;


    /**
     * Per-frame driver of the question animation through phases 0..4. The pay-table index is
     * chosen once per question, while fadeStep is 0.
     */
    public final void updateQuestionState() {
        if (fadeStep == 0) {
            attackRound = getPayTableIndex();
            // Index 1 is kept as is. Questions past 11 are clamped to 11; otherwise the index from
            // getPayTableIndex is used. Example: cursorIndex2 7 gives attackRound 7 and betAmount
            // payTable[6].
            attackRound = (attackRound == 1) ? 1 : ((cursorIndex2 > 11) ? 11 : attackRound);
            fadeStep = 1;
            score2 = 0;
            System.out.println("_pay_table_selection " + attackRound);
        }
        switch (phase) {
            case 0:
                // A negative animCounter, set by checkSkipEvent, forces a full redraw instead of a
                // partial one.
                if (animCounter >= 0 && animOffset < 40) {
                    repaintRegion(37 + animOffset, 52, 100, 168);
                } else {
                    redrawAll();
                    animCounter = 1;
                }
                // The button slides 10 px per frame, so it takes 4 frames for x to go from 98 to
                // 128.
                if (animOffset < 40) {
                    animOffset += 10;
                    buttonSprite.paint(graphics, 2, 88 + animOffset, 147, 0, 0, 0);
                } else if (!answerLocked) {
                    drawSprite(graphics, buttonSprite, 3, state, 128, 147, 0, 0, 0, false);
                } else {
                    buttonSprite.paint(graphics, 0, 128, 147, 0, 0, 0);
                    phase = 2;
                    answerCount = 0;
                    animCounter = 1;
                    answerLocked = false;
                }
                break;
            case 1:
                if (animCounter < 0) {
                    redrawAll();
                    buttonSprite.paint(graphics, 0, 128, 147, 0, 0, 0);
                    animCounter = 0;
                }
                repaintRegion(0, 33, 90, 124);
                buttonSprite.paint(graphics, 0, 128, 147, 0, 0, 0);
                if (!answerLocked) {
                    drawSprite(graphics, answerSprite, 0, 1, 45, 100, 0, 0, 0, false);
                } else {
                    phase = 2;
                    answerSprite.paint(graphics, 5, 45, 100, 0, 0, 0);
                    answerLocked = false;
                    answerCount = 0;
                }
                break;
            case 2:
                if (animCounter < 0) {
                    redrawAll();
                    buttonSprite.paint(graphics, 0, 128, 147, 0, 0, 0);
                    animCounter = 0;
                }
                repaintRegion(0, 33, 90, 124);
                answerSprite.paint(graphics, answerCount + 6, 45, 100, 0, 0, 0);
                // The reveal animation runs 12 - attackRound frames. Example: attackRound 7 paints
                // frames 6..10 before switching to phase 3.
                if (++answerCount > 11 - attackRound) {
                    phase = 3;
                    animCounter = 0;
                }
                graphics.setClip(0, 0, 176, 220);
                break;
            case 3:
                if (animCounter < 0) {
                    redrawAll();
                    buttonSprite.paint(graphics, 0, 128, 147, 0, 0, 0);
                    animCounter = 0;
                }
                if (!answerLocked) {
                    drawSprite(graphics, answerSprite, attackRound + 0, 2, 45, 100, 0, 0, 0, false);
                } else if (animCounter == 0) {
                    // Result frame per level. attackRound 1 gives frame 26, and attackRound 11
                    // gives frame 126.
                    answerSprite.paint(graphics, 26 + 10 * (attackRound - 1), 45, 100, 0, 0, 0);
                    drawLabelPair(125, 122);
                    animCounter = 1;
                }
                animateBanner();
                break;
            case 4:
                // The first two frames show button frames 1 and 2. After that the button slides
                // back 10 px per frame to x 88.
                if (++finalPhase <= 2) {
                    redrawAll();
                    buttonSprite.paint(graphics, finalPhase, 128, 147, 0, 0, 0);
                } else {
                    if (animCounter < 0) {
                        redrawAll();
                        animCounter = 0;
                    } else {
                        repaintRegion(37 + animOffset, 52, 100, 168);
                    }
                    if (animOffset > 0) {
                        animOffset -= 10;
                        buttonSprite.paint(graphics, 2, 88 + animOffset, 147, 0, 0, 0);
                    } else {
                        buttonSprite.paint(graphics, 2, 88, 147, 0, 0, 0);
                        animOffset = 0;
                        // Resetting fadeStep makes the next question choose its pay-table index
                        // again.
                        fadeStep = 0;
                        startTime = System.currentTimeMillis();
                        setState(STATE_LEADS);
                        bonusTimer = 4;
                        endTime = 57;
                        gameEnded = true;
                        drawing = true;
                    }
                }
                break;
        }
        updateState();
    }

    /**
     * The confirm screens (6/17/19) skip the animation. In phase 3 the skip advances to the
     * closing phase 4; before that it jumps straight to phase 3 with the button already fully slid
     * (animOffset 40) and a full redraw forced.
     */
    public final void checkSkipEvent() {
        if (phase == 3 && (currentScreen == 6 || currentScreen == 17 || currentScreen == 19)) {
            finalPhase = 0;
            phase++;
            animCounter = 1;
        } else if (phase < 3 && (currentScreen == 6 || currentScreen == 17 || currentScreen == 19)) {
            phase = 3;
            animCounter = -1;
            animOffset = 40;
        }
    }

    /**
     * cursorIndex2 must be at least 1, or the index becomes -1. Questions 1..10 use payTable[n-1]
     * and later ones share payTable[10], so payTable needs at least 11 entries.
     */
    private int getPayTableIndex() {
        System.out.println("currentQuestionNumber : " + cursorIndex2);
        if (cursorIndex2 <= 10) {
            betAmount = payTable[cursorIndex2 - 1];
            return cursorIndex2;
        }
        betAmount = payTable[10];
        return 11;
    }

    /**
     * Clearing fadeStep makes updateQuestionState choose the pay-table index again on its next
     * call.
     */
    public final void resetSelection() {
        fadeStep = 0;
        betAmount = 100;
    }

    private void paintStateScreen() {
        switch (phase) {
            case 0:
                graphics.setClip(0, 50, 176, 170);
                animationSprite.paint(graphics, 38, 88, 110, 0, 0, 0);
                graphics.setClip(0, 0, 176, 220);
                if (changed) {
                    animationSprite.paint(graphics, 38, 88, 110, 0, 0, 0);
                    animationSprite.paint(graphics, 0, 88, 122, 0, 0, 0);
                    for (int idx = 0; idx < HP_ROWS; idx++) {
                        animationSprite.paint(graphics, 6, 78, 114 + idx * 30, 0, 0, 0);
                        animationSprite.paint(graphics, 34 + idx, 84, 115 + idx * 30, 0, 0, 0);
                    }
                    backdropSprite.paint(graphics, 73, 10, 0, 0, 0, 0);
                    bodyFont.setMirror(1);
                    drawNumber(bankRoll, 14, 27, 20, 18, 12, bodyFont);
                    bodyFont.setMirror(0);
                    drawQuestion();
                    changed = false;
                }
                // dealCount must not exceed answerAvailable.length.
                for (int idx = 0; idx < dealCount; idx++) {
                    if (answerAvailable[idx]) {
                        drawSelectedMob(idx + 1, 1);
                    }
                }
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
     * While fadeActive is set, only the displayed value is offset by delayTicks; the stored value
     * is unchanged.
     */
    public final void drawNumber(int value, int x, int y, int w1, int h1, int digits, SpriteFont font) {
        if (fadeActive) {
            value += delayTicks;
        }
        drawCentered(graphics, value + "", x, y, w1, h1, digits, font);
    }

    private void drawCurrentItem() {
        if (bankRoll != 100 && score != 0) {
            backdropSprite.paint(graphics, 73, 10, 0, 0, 0, 0);
            bodyFont.setMirror(1);
            drawNumber(bankRoll, 14, 27, 20, 18, 12, bodyFont);
            drawHud();
            bodyFont.setMirror(0);
        } else {
            backdropSprite.paint(graphics, 73, 10, 0, 0, 0, 0);
            bodyFont.setMirror(1);
            drawNumber(bankRoll, 14, 27, 20, 18, 12, bodyFont);
            drawHud();
            bodyFont.setMirror(0);
        }
    }

    /**
     * A set changed flag triggers one full repaint and is then cleared. The animated cursor sprite
     * is redrawn on every frame. Rows are 30 px apart starting at y 114, and the highlight bar
     * sits at 121 + 29 * row.
     */
    private void drawAnswerMenu() {
        graphics.setClip(0, 50, 176, 170);
        animationSprite.paint(graphics, 38, 88, 110, 0, 0, 0);
        graphics.setClip(0, 0, 176, 220);
        if (focusedButton != -1 && phase == 2) {
            if (!answerLocked) {
                if (changed) {
                    animationSprite.paint(graphics, 38, 88, 110, 0, 0, 0);
                    animationSprite.paint(graphics, 0, 88, 122, 0, 0, 0);
                    drawCurrentItem();
                    animationSprite.paint(graphics, 1, 88, 121 + 29 * focusedButton, 0, 0, 0);
                    bodyFont.setMirror(0);
                    drawQuestion();
                    drawOptionList();
                    changed = false;
                }
                drawSprite(graphics, animationSprite, 0, 2, 90, 121 + 29 * focusedButton - 3, 0, 0, 0, false);
                for (int idx = 0; idx < HP_ROWS; idx++) {
                    animationSprite.paint(graphics, 6, 78, 114 + idx * 30, 0, 0, 0);
                    animationSprite.paint(graphics, 34 + idx, 84, 115 + idx * 30, 0, 0, 0);
                }
                if (answerLocked) {
                    changed = true;
                }
            } else if (changed) {
                if (!answerOk) {
                    answerOk = true;
                    startTime = System.currentTimeMillis();
                }
                changed = false;
                animationSprite.paint(graphics, 38, 88, 110, 0, 0, 0);
                animationSprite.paint(graphics, 0, 88, 122, 0, 0, 0);
                drawCurrentItem();
                bodyFont.setMirror(0);
                drawQuestion();
                drawOptionList();
            }
        }
        if (phase == 3) {
            if (!answerLocked) {
                if (changed) {
                    animationSprite.paint(graphics, 38, 88, 110, 0, 0, 0);
                    animationSprite.paint(graphics, 0, 88, 122, 0, 0, 0);
                    drawCurrentItem();
                    bodyFont.setMirror(0);
                    drawQuestion();
                    // The correct row gets frame 3. A wrong pick gets frame 2, and the correct row
                    // is marked with frame 3 as well.
                    if (focusedButton == getCorrectIndex(cursorIndex2)) {
                        animationSprite.paint(graphics, 3, 88, 121 + 29 * focusedButton, 0, 0, 0);
                    } else {
                        animationSprite.paint(graphics, 2, 88, 121 + 29 * focusedButton, 0, 0, 0);
                        animationSprite.paint(graphics, 3, 88, 121 + 29 * getCorrectIndex(cursorIndex2), 0, 0, 0);
                    }
                    drawOptionList();
                    drawSelectedMob(getCorrectIndex(cursorIndex2) + 1, 0);
                    if (focusedButton != getCorrectIndex(cursorIndex2)) {
                        drawSelectedMob(focusedButton + 1, 3);
                    }
                    changed = false;
                }
                drawSprite(graphics, animationSprite, 1, 3, 90, 121 + 29 * getCorrectIndex(cursorIndex2) - 3, 0, 0, 0, false);
                for (int idx = 0; idx < HP_ROWS; idx++) {
                    if (getCorrectIndex(cursorIndex2) == idx) {
                        animationSprite.paint(graphics, 7, 78, 114 + idx * 30, 0, 0, 0);
                    } else {
                        animationSprite.paint(graphics, 6, 78, 114 + idx * 30, 0, 0, 0);
                    }
                    animationSprite.paint(graphics, 34 + idx, 84, 115 + idx * 30, 0, 0, 0);
                }
                if (answerLocked) {
                    changed = true;
                }
                // startTime keeps being reset while the reveal is unlocked, so any timing measured
                // from it starts only once answerLocked is set.
                startTime = System.currentTimeMillis();
            } else if (changed) {
                animationSprite.paint(graphics, 38, 88, 110, 0, 0, 0);
                animationSprite.paint(graphics, 0, 88, 122, 0, 0, 0);
                drawCurrentItem();
                drawQuestion();
                if (focusedButton == getCorrectIndex(cursorIndex2)) {
                    animationSprite.paint(graphics, 3, 88, 121 + 29 * focusedButton, 0, 0, 0);
                } else {
                    animationSprite.paint(graphics, 2, 88, 121 + 29 * focusedButton, 0, 0, 0);
                    animationSprite.paint(graphics, 3, 88, 121 + 29 * getCorrectIndex(cursorIndex2), 0, 0, 0);
                }
                animationSprite.paint(graphics, 30, 90, 121 + 29 * getCorrectIndex(cursorIndex2) - 3, 0, 0, 0);
                drawSelectedMob(getCorrectIndex(cursorIndex2) + 1, 0);
                changed = false;
                drawOptionList();
                if (focusedButton != getCorrectIndex(cursorIndex2)) {
                    drawSelectedMob(focusedButton + 1, 3);
                }
            }
            if (evenMoney) {
                drawLabelPair(125, 174);
            }
        }
    }

    private void drawOptionList() {
        for (int idx = 0; idx < HP_ROWS; idx++) {
            // The "correct" marker (frame 7) appears only in phase 3; in other phases every row is
            // drawn neutral.
            if (getCorrectIndex(cursorIndex2) == idx && phase == 3) {
                animationSprite.paint(graphics, 7, 78, 114 + idx * 30, 0, 0, 0);
            } else {
                animationSprite.paint(graphics, 6, 78, 114 + idx * 30, 0, 0, 0);
            }
            animationSprite.paint(graphics, 34 + idx, 84, 115 + idx * 30, 0, 0, 0);
        }
        for (int idx = 0; idx < HP_ROWS; idx++) {
            if (answerAvailable[idx]) {
                drawSelectedMob(idx + 1, 1);
            }
        }
    }

    private void drawQuestionScreen() {
        animationSprite.paint(graphics, 38, 88, 110, 0, 0, 0);
        if (autoPlay) {
            animationSprite.paint(graphics, 38, 88, 110, 0, 0, 0);
            animationSprite.paint(graphics, 0, 88, 122, 0, 0, 0);
            drawAllOptions();
            autoPlay = false;
        }
        if (bankRoll != 100 && score != 0) {
            if (!answerLocked) {
                animationSprite.paint(graphics, 38, 88, 110, 0, 0, 0);
                backdropSprite.paint(graphics, 73, 10, 0, 0, 0, 0);
                bodyFont.setMirror(1);
                backdropSprite.paint(graphics, 73, 10, 0, 0, 0, 0);
                bodyFont.setMirror(1);
                drawNumber(bankRoll, 14, 27, 20, 18, 12, bodyFont);
                bodyFont.setMirror(0);
                drawSprite(graphics, backdropSprite, 11, state, 47, 10, 0, 0, 0, false);
                graphics.setClip(0, 0, 176, 220);
                drawAllOptions();
                if (answerLocked && timeLeft == 25L) {
                    answerStartTime = System.currentTimeMillis();
                    answerElapsed = 0L;
                }
            } else {
                if (changed) {
                    changed = false;
                    graphics.setClip(0, 0, 176, 220);
                    drawAllOptions();
                }
                backdropSprite.paint(graphics, 73, 10, 0, 0, 0, 0);
                bodyFont.setMirror(1);
                drawNumber(bankRoll, 14, 27, 20, 18, 12, bodyFont);
                bodyFont.setMirror(0);
                drawHud();
            }
        } else {
            backdropSprite.paint(graphics, 73, 10, 0, 0, 0, 0);
            bodyFont.setMirror(1);
            drawNumber(bankRoll, 14, 27, 20, 18, 12, bodyFont);
            bodyFont.setMirror(0);
            drawAllOptions();
            if (!answerLocked) {
                drawSprite(graphics, backdropSprite, 12, state, 76, 10, 0, 0, 0, false);
                if (answerLocked && timeLeft == 25L) {
                    answerStartTime = System.currentTimeMillis();
                    answerElapsed = 0L;
                }
            } else {
                drawHud();
            }
        }
        // Performs the selection move that handleInput deferred. choiceSlot -1 means none pending.
        if (cancelled) {
            moveSelection(choiceSlot);
            cancelled = false;
            choiceSlot = -1;
        }
        drawLabelPair(125, 174);
        // In the last 5 seconds a 16-px frame is drawn around the screen. cellValues holds 880 =
        // 16 x 55 pixels. The top strip is 12 tiles wide, and the side strips sit at x 0 and x 160
        // from y 55 down. The fill colour depends on score2 compared with animStep.
        if (timeLeft <= 5L) {
            if (score2 > animStep) {
                for (int idx = 0; idx < 880; idx++) {
                    cellValues[idx] = 2018581409;
                }
                for (int idx = 0; idx < 12; idx++) {
                    graphics.drawRGB(cellValues, 0, 16, idx * 16, 0, 16, 55, true);
                }
                for (int idx = 1; idx < 5; idx++) {
                    graphics.drawRGB(cellValues, 0, 16, 0, idx * 55, 16, 55, true);
                    graphics.drawRGB(cellValues, 0, 16, 160, idx * 55, 16, 55, true);
                }
            } else {
                for (int idx = 0; idx < 880; idx++) {
                    cellValues[idx] = 2023824155;
                }
                for (int idx = 0; idx < 12; idx++) {
                    graphics.drawRGB(cellValues, 0, 16, idx * 16, 0, 16, 55, true);
                }
                for (int idx = 1; idx < 5; idx++) {
                    graphics.drawRGB(cellValues, 0, 16, 0, idx * 55, 16, 55, true);
                    graphics.drawRGB(cellValues, 0, 16, 160, idx * 55, 16, 55, true);
                }
            }
        }
    }

    /**
     * Countdown of 25 seconds measured against deadline, clamped at 0. When it reaches 0, the
     * correct row is forced into focus and phase 3 is shown.
     */
    private void updateTimer() {
        nowTime2 = getElapsedSeconds();
        if (scrollPending) {
            // Applies the extra second taken off after help only while more than 5 seconds remain.
            // The flag is cleared either way, so the adjustment happens at most once.
            if (25L - (nowTime2 - deadline) > 5L) {
                deadline -= 1L;
            }
            scrollPending = false;
        }
        timeLeft = 25L - (nowTime2 - deadline);
        if (timeLeft < 0L) {
            timeLeft = 0L;
        }
        if (timeLeft <= 0L) {
            startTime = System.currentTimeMillis();
            active2 = true;
            phase = 3;
            changed = true;
            answerShown = true;
            answerLocked = false;
            focusedButton = getCorrectIndex(cursorIndex2);
            answerAvailable[getCorrectIndex(cursorIndex2)] = false;
            needsRedraw = true;
            playSound(13, 1);
        }
    }

    /**
     * Moves focus to the previous (dir 0) or next (dir 1) available row, wrapping around the three
     * rows. At least one entry of answerAvailable must be true, or the search never ends. If only
     * the focused row is available, focus lands back on it.
     */
    private void moveSelection(int dir) {
        int next = 0;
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
                for (next = (focusedButton + 1) % HP_ROWS; !answerAvailable[next]; next = (next + 1) % HP_ROWS) {
                }
                break;
        }
        // The old row must be repainted with the neutral frames before focusedButton is
        // reassigned, because these calls use the old index.
        animationSprite.paint(graphics, 37, 88, 121 + 29 * focusedButton, 0, 0, 0);
        animationSprite.paint(graphics, 6, 78, 114 + focusedButton * 30, 0, 0, 0);
        animationSprite.paint(graphics, 34 + focusedButton, 84, 115 + focusedButton * 30, 0, 0, 0);
        drawSelectedMob(focusedButton + 1, 1);
        focusedButton = next;
        animationSprite.paint(graphics, 1, 88, 121 + 29 * focusedButton, 0, 0, 0);
        animationSprite.paint(graphics, 7, 78, 114 + focusedButton * 30, 0, 0, 0);
        animationSprite.paint(graphics, 34 + focusedButton, 84, 115 + focusedButton * 30, 0, 0, 0);
        drawSelectedMob(focusedButton + 1, 1);
    }

    private void drawAllOptions() {
        if (focusedButton != -1) {
            animationSprite.paint(graphics, 1, 88, 121 + 29 * focusedButton, 0, 0, 0);
        }
        for (int idx = 0; idx < HP_ROWS; idx++) {
            animationSprite.paint(graphics, 6, 78, 114 + idx * 30, 0, 0, 0);
            if (focusedButton != -1 && focusedButton == idx) {
                animationSprite.paint(graphics, 7, 78, 114 + idx * 30, 0, 0, 0);
            }
            animationSprite.paint(graphics, 34 + idx, 84, 115 + idx * 30, 0, 0, 0);
        }
        int idx = 0;
        // The scan stops at the first unanswered entry, so the message is drawn at most once per
        // call.
        while (idx < answered2.length) {
            if (answered2[idx]) {
                idx++;
            } else {
                if (!hasPair()) {
                    bodyFont.setMirror(1);
                    drawMessage(graphics, 146, 209, bodyFont);
                    bodyFont.setMirror(0);
                }
                break;
            }
        }
        bodyFont.setMirror(0);
        if (autoPlay) {
            drawQuestion();
        }
        for (int next = 0; next < HP_ROWS; next++) {
            if (answerAvailable[next]) {
                drawSelectedMob(next + 1, 1);
            }
        }
    }

    /**
     * Sections map to tables as follows: 1..4 use menuLabels, 5..8 use buttonLabels, and 9..21 use
     * messageTexts. Anything above 21 resets cursorIndex2 to 1 as a side effect. cursorIndex2 must
     * be at least 1.
     */
    private String[] getQuestionLines(int index) {
    	
        String text = "";
        if (cursorIndex2 < 5) {
            text = menuLabels[cursorIndex2 - 1];
        } else if (cursorIndex2 < 9) {
            text = buttonLabels[cursorIndex2 - 4 - 1];
        } else if (cursorIndex2 < 22) {
            text = messageTexts[cursorIndex2 - 4 - 4 - 1];
        } else if (cursorIndex2 > 21) {
            cursorIndex2 = 1;
            text = menuLabels[cursorIndex2 - 1];
        }
        // The answer ordering is shuffled only once while answerRowLoaded stays true. Repeated
        // repaints of the same question therefore keep the same order.
        if (!answerRowLoaded) {
            answerRowLoaded = true;
            loadAnswerRow(cursorIndex2);
        }
        return bodyFont.wrapLines(text, index);
    }

    /** Pick a random answer ordering and remember the column that holds the correct answer. */
    private void loadAnswerRow(int level1) {
    	int row = randomBelow(answerTable.length);
        int type = getAnswerType(level1);
        for (int col = 0; col < answerTable[0].length; col++) {
            answerRow[col] = answerTable[row][col];
            if (answerRow[col] == type) {
                answerRow[3] = (byte) col;   // remember the correct column
            }
        }
    }

    /** Return the wrapped text of candidate `col` for section `section`. */
    private String[] getAnswerText(int section, int col, int width) {
        int sec = section;
        String text = null;

        if (sec < 5) {
            text = menuHints[(sec - 1) * 4 + answerRow[col - 1]];
        } else if (cursorIndex2 < 9) {
            text = ruleTexts[(sec - 4 - 1) * 4 + answerRow[col - 1]];
        } else {
            text = helpTexts[(sec - 4 - 4 - 1) * 4 + answerRow[col - 1]];
        }
        return bodyFont.wrapLines(text, width);
    }

    /** @return column index of correct answer (stored in answerRow[3]). */
    public final int getCorrectIndex(int level1) {
        return answerRow[3];
    }

    /** @return 0/1/2 mapping for a question, parsed from the hint at its id. */
    public final int getAnswerType(int level1) {
        int section = level1;
        String hint = null;

        if (section < 5) {
            hint = menuHints[section * 4 - 1];
        } else if (section < 9) {
            hint = ruleTexts[(section - 4) * 4 - 1];
        } else {
            hint = helpTexts[(section - 4 - 4) * 4 - 1];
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
        // With nothing focused and no answer committed yet, this call only focuses the first
        // available row and the key itself is dropped.
        if (focusedButton == -1 && !active2) {
            for (int idx = 0; idx < answerAvailable.length; idx++) {
                if (answerAvailable[idx]) {
                    focusedButton = idx;
                    break;
                }
            }
        } else {
        	switch (currentScreen) {
            case 3:
            case 5:
            case 13:
            case 15:
                if (state == 20 && phase == 1 && !active2 && answerLocked) {
                    cancelled = true;
                    choiceSlot = 0;
                }
                if (state == 37 && !active2) {
                    cancelled = true;
                    choiceSlot = 0;
                }
                break;
            case 7:
            case 9:
            case 14:
            case 16:
                if (state == 20 && phase == 1 && !active2 && answerLocked) {
                    cancelled = true;
                    choiceSlot = 1;
                }
                if (state == 37 && !active2) {
                    cancelled = true;
                    choiceSlot = 1;
                }
                break;
            case 6:
            case 17:
            case 19:
			// Removes the wrongly focused option and then steps forward to the next available row.
			// The loop ends as long as the correct row is still available, and the correct row is
			// never the one removed here.
			if (insuranceOffered && focusedButton != getCorrectIndex(cursorIndex2) && !active2) {
				answerAvailable[focusedButton] = false;
				insuranceOffered = false;
				int next = (focusedButton + 1) % HP_ROWS;
				while (!answerAvailable[next]) {
					next = ((next + 1) % HP_ROWS);
				}
				focusedButton = next;
				autoPlay = true;
				playSound(13, 1);
			} else {
			// Commits the answer. Phase becomes 2, so the phase == 3 check below cannot fire in
			// the same call.
			if (phase == 1 && !active2 && ((state == 20 && answerLocked) || state == 37)) {
				active2 = true;
				answerOk = false;
				phase++;
				answerShown = true;
				changed = true;
				answerLocked = false;
				startTime = System.currentTimeMillis();
				insuranceOffered = false;
				clearTimers();
			}
			if (phase == 3 && active2 && answerLocked && !evenMoney) {
				nextRound();
				answerOk = true;
			} 
			if (evenMoney) {
				nextRound();
				answerOk = true;
				evenMoney = false;
			}
		
			}
	
			break;

		case 11:
			if (phase == 1 && !active2) {
				if ((state == 20 && answerLocked) || state == 37) {
					// The loop stops at the first unanswered entry, so help can trigger at most
					// once per key press.
					for (int idx = 0; idx < answered2.length; idx++) {
						if (!answered2[idx]) {
							if (!hasPair()) {
								helpTriggered = true;
								inputLocked = true;
								setState(STATE_HELP);
								hoverIndex = 3;
								hideTime = nowTime2;
								insuranceOffered = false;
								fadeActive = false;
								playSound(1, -1);
								// Tops the countdown back up to 6 seconds. updateTimer then takes
								// one second off through scrollPending. Example: timeLeft 3 raises
								// deadline by 3, giving 6, and the next updateTimer call lowers it
								// to 5.
								if (timeLeft < 6) {
									scrollPending = true;
									deadline += 6 - timeLeft;
									System.out.println("extraAddedTime : " + deadline);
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
        // Every key event requests a repaint, even when no state changed.
        needsRedraw = true;
    }

}
