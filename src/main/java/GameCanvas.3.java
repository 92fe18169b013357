import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static long lastKeyTime = 0L;
    public static int state;
    public static int phase;
    public static int savedState;
    public static int savedPhase;
    public static boolean needsRedraw;
    public static int multiTapCounter;
    private static SpriteFont boxSprite;
    private static SpriteFont boxArrowSprite;
    private Image cachedImage = null;
    public static boolean settingFlag;
    private static SpriteFont introSprite;
    private static SpriteFont menuFont;
    private static SpriteFont textFont;
    private static SpriteFont iconSprite;
    private static SpriteFont panelSprite;
    public static boolean rightSoftKeyChosen;
    public Image splashImage = null;
    public Image logoImage = null;
    private static int frameIndex;
    private static int animFrame;
    private static int animTick;
    private static int menuIndex;
    public static int[][] levelTable;
    private static int menuOffset;
    private static int menuCount;
    private static int itemIndex;
    private static int pageIndex;
    private static boolean resumePending;
    public static String nameBuffer;
    public static String[] loadedLines;
    public static int lineSpacing;
    private static int pauseTimestamp;
    public static boolean dialogClosed;
    public static Graphics screenGraphics;
    public static long startTime;
    public static long pausedSeconds;
    public static long savedTime;
    public static long currentTime;
    public static String[] texts;
    private static int selectedItem;
    public int choiceIndex = 0;
    public boolean confirming = false;
    public boolean nameFull = false;
    public char pendingChar = ' ';
    public static final char[][] keyChars;
    public int keyCharCount = 0;
    public int keyCharIndex = 0;
    public int nameLength = 0;
    public int lastDigitKey = -1;
    public static final int[] choiceTextIds;
    public static boolean fullRedraw;
    public static int currentKey;
    public static int linesPerPage;
    public static int firstLine;
    public static Random random;
    private static int visibleLines;
    public static int pagedState;
    public static int pagedScreen;
    public static int pagedPhase;
    public static long pageTime;
    public static int pageTimeTotal;
    public static boolean lastPage;
    public int wordOffset;
    private static int selectionIndex;
    private static int scrollIndex;
    private static int helpPage;
    private static int lifelineIndex;
    private static boolean soundPlaying;
    private static int winAmount;
    private static int optionIndex;
    private static int answerIndex;
    private static boolean vibrating;
    private static boolean musicPlaying;
    private static int questionIndex;
    private static int correctAnswer;
    private static boolean nameConfirmed;
    private static int pauseIndex;
    public static int screenId;
    private static boolean pageAdvanced;
    private static int resultIndex;
    private static int exitIndex;
    private static String playerName;

    private void drawCenteredLines(String[] rows, int x, int y, int width, int height, int lineHeight, int gap,
            SpriteFont font, boolean centered) {
        int lineX = x;
        int lineY;
        // centre the block of rows vertically inside the box
        if (rows.length % 2 == 1) {
            // An odd row count centres the middle row on the box centre. For example, with height
            // 60, lineHeight 7, gap 2 and 3 rows: 30 - 9 - 3 = 18 below y.
            lineY = y + ((height >> 1) - ((rows.length - 1) * (lineHeight + gap) >> 1) - (lineHeight >> 1));
        } else {
            lineY = y + ((height >> 1) - (rows.length * (lineHeight + gap) >> 1));
        }
        for (int row = 0; row < rows.length; row++) {
            font.drawStringInBox(screenGraphics, rows[row], lineX, lineY, width, height, lineHeight, 17);
            lineY += 6 + gap;
        }
    }

    public final void showTextDialog() {
        drawBackground();
        openDialog(106);
    }

    private void handleDialogKey() {
        switch (currentKey) {
            // Key 18 leaves the dialog for state 9 with input mode on. Key 19 marks it closed and
            // restarts sound when a resume is pending.
            case 18:
                closePrompt();
                setInputMode(true);
                setState(9);
                break;
            case 19:
                if (resumePending) {
                    stopMusic();
                    playSound(4, 4);
                }
                dialogClosed = true;
                break;
            default:
                break;
        }
        needsRedraw = true;
    }

    // commits the pending multi-tap character once the key has been idle for a second
    private void commitPendingChar() {
        // Commits only when a character is pending, the key has been idle for more than 1000 ms
        // and the name is not already at the 9-character cap. Setting lastKeyTime to -1 afterwards
        // stops a second commit.
        if (lastDigitKey > -1 && System.currentTimeMillis() - lastKeyTime > 1000L && nameBuffer.length() != 9) {
            keyCharIndex = 0;
            keyCharCount = 0;
            nameBuffer = new StringBuffer().append(nameBuffer).append(pendingChar).toString();
            pendingChar = ' ';
            nameLength++;
            lastDigitKey = -1;
            // nameLength above 8 means 9 characters, so further digit keys are ignored.
            if (nameLength > 8) {
                nameFull = true;
            }
            lastKeyTime = -1L;
            needsRedraw = true;
        }
    }

    private void handleNameConfirm() {
        needsRedraw = true;
        if (!confirming) {
            if (currentKey == 12) {
                if (nameBuffer.length() > 0) {
                    nameFull = false;
                    // With no character pending (lastDigitKey == -1), the last committed character
                    // is deleted. Otherwise only the pending character is dropped and the
                    // committed text is kept.
                    if (lastDigitKey == -1) {
                        nameBuffer = nameBuffer.substring(0, nameBuffer.length() - 1);
                        nameLength--;
                    }
                    lastDigitKey = -1;
                    pendingChar = ' ';
                    keyCharIndex = 0;
                    return;
                }
            } else if (currentKey == 19) {
                // Confirming needs more than two characters in the buffer. A pending character is
                // appended first so it is not lost.
                if (nameBuffer.length() > 2) {
                    if (lastDigitKey != -1) {
                        keyCharIndex = 0;
                        keyCharCount = 0;
                        nameBuffer = new StringBuffer().append(nameBuffer).append(pendingChar).toString();
                    }
                    setInputMode(false);
                    pendingChar = ' ';
                    nameConfirmed = true;
                    playerName = nameBuffer;
                    nameBuffer = playerName;
                    setState(12);
                    selectedItem = 0;
                    stopMusic();
                    playSound(4, 4);
                    clearKeys();
                    return;
                }
            } else {
                if (currentKey != 18) {
                    handleDigitKey(currentKey);
                    return;
                }
                // Backing out with no saved name returns to state 9 with an empty entry.
                if (playerName.length() <= 0) {
                    setState(9);
                    nameBuffer = "";
                    pendingChar = ' ';
                    return;
                }
                System.out.println(new StringBuffer().append("Player Name : ").append(playerName).toString());
                nameBuffer = playerName;
                keyCharIndex = 0;
                keyCharCount = 0;
                pendingChar = ' ';
                nameLength = 0;
                lastDigitKey = -1;
                nameFull = false;
                if (nameConfirmed) {
                    confirming = true;
                    choiceIndex = 0;
                    fullRedraw = true;
                    return;
                }
            }
        } else {
            // In confirm mode, choice 0 keeps the name and moves to state 12. Choice 1 stores the
            // name in playerName and restarts entry with an empty buffer.
            if (currentKey == 19 || currentKey == 17 || currentKey == 6) {
                if (choiceIndex == 0) {
                    setInputMode(false);
                    nameConfirmed = true;
                    setState(12);
                    selectedItem = 0;
                    clearKeys();
                    return;
                }
                playerName = nameBuffer;
                nameBuffer = "";
                confirming = false;
                nameFull = false;
                fullRedraw = true;
                return;
            }
            if (currentKey == 18) {
                setState(9);
                return;
            }
            // These keys toggle between the two choices.
            if (currentKey == 13 || currentKey == 14 || currentKey == 3 || currentKey == 9) {
                if (choiceIndex == 0) {
                    choiceIndex = 1;
                    return;
                }
                choiceIndex = 0;
            }
        }
    }

    // multi-tap text entry: repeated presses of one digit cycle through its characters
    public final void handleDigitKey(int key) {
        if (nameFull) {
            return;
        }
        // Pressing a different digit key while a character is pending commits that character
        // before the new key starts its own cycle.
        if (lastDigitKey != key && lastDigitKey > -1 && key >= 1 && key <= 10) {
            keyCharCount = 0;
            nameBuffer = new StringBuffer().append(nameBuffer).append(pendingChar).toString();
            nameLength++;
            keyCharIndex = 0;
            lastKeyTime = -1L;
        }
        // Names are capped at 9 characters, the same limit commitPendingChar checks before
        // committing.
        if (nameBuffer.length() >= 9) {
            lastDigitKey = -1;
            nameFull = true;
            return;
        }
        if (key >= 1 && key <= 10) {
            lastDigitKey = key;
            lastKeyTime = System.currentTimeMillis();
            // keyCharCount 0 marks the start of a new cycle, so the length of this key's character
            // list is loaded. Keys 1 to 10 map to keyChars[0] to keyChars[9].
            if (keyCharCount == 0) {
                keyCharCount = keyChars[key - 1].length;
                multiTapCounter = 0;
            }
            // If keyCharIndex is past the end of this key's list, the first character is used
            // instead.
            try {
                pendingChar = keyChars[key - 1][keyCharIndex];
            } catch (Exception e) {
                pendingChar = keyChars[key - 1][0];
            }
            keyCharIndex++;
            // Wrapping the index lets repeated presses cycle through the list indefinitely.
            if (keyCharIndex >= keyCharCount) {
                keyCharIndex = 0;
            }
        }
    }

    private void drawNameEntry(Graphics graphics) {
        menuFont.setStyle(1);
        if (fullRedraw) {
            drawBackground();
            String[] promptLines = menuFont.wrap(getText(confirming ? 112 : 144), 150);
            int lineY = 40;
            for (int line = 0; line < promptLines.length; line++) {
                // 88 is the horizontal centre of the 176-pixel-wide full clip.
                int lineX = 88 - (menuFont.stringWidth(promptLines[line]) >> 1);
                menuFont.drawString(graphics, promptLines[line], lineX, lineY);
                lineY += 7 + lineSpacing;
            }
        }
        int nameY = 110 + 3 * lineSpacing;
        if (!confirming) {
            int nameWidth = menuFont.stringWidth(nameBuffer);
            int nameX = 88 - (nameWidth >> 1);
            // On partial redraws only the name strip and the bottom soft-key strip are repainted,
            // and the full clip is restored after each.
            if (!fullRedraw) {
                graphics.setClip(-17, nameY, 210, 12);
                drawBackground();
                graphics.setClip(0, 0, 176, 220);
                graphics.setClip(0, 210, 176, 10);
                drawBackground();
                // The right soft-key label switches once nameLength passes 2.
                setSoftKeys(123, nameLength > 2 ? 126 : 125);
                graphics.setClip(0, 0, 176, 220);
            }
            graphics.setColor(255, 255, 255);
            if (nameBuffer.length() > 0) {
                menuFont.setStyle(1);
                menuFont.drawString(graphics, nameBuffer, nameX, nameY);
                menuFont.setStyle(0);
            }
            if (!nameFull) {
                menuFont.setStyle(1);
                menuFont.drawString(graphics, new StringBuffer().append("").append(pendingChar).toString(),
                        nameX + nameWidth, nameY);
                menuFont.setStyle(0);
                // underline the character being typed
                graphics.drawLine(nameX + nameWidth, nameY + 7 + 2,
                        nameX + nameWidth
                                + menuFont.stringWidth(new StringBuffer().append("").append(pendingChar).toString()),
                        nameY + 7 + 2);
            }
        } else {
            int choiceY = nameY + 2 * (7 + lineSpacing);
            graphics.setClip(28, choiceY - 8, 120, 2 * (7 + lineSpacing) + 16);
            drawBackground();
            graphics.setClip(0, 0, 176, 220);
            for (int choice = 0; choice < 2; choice++) {
                int choiceWidth = menuFont.stringWidth(texts[choiceTextIds[choice]]);
                int choiceX = 88 - (choiceWidth >> 1);
                menuFont.setStyle(1);
                menuFont.drawString(graphics, texts[choiceTextIds[choice]], choiceX, choiceY);
                menuFont.setStyle(0);
                if (choiceIndex == choice) {
                    graphics.setColor(16711680);
                    // (176 - choiceWidth) >> 1 equals choiceX, so the box has a 10-pixel margin on
                    // each side. For example, a width of 40 gives a box from x 58, 60 pixels wide.
                    graphics.drawRect((176 - choiceWidth >> 1) - 10, choiceY - 4, choiceWidth + 20, 15);
                }
                choiceY += 7 + 2 * lineSpacing;
            }
        }
        if (fullRedraw) {
            if (!confirming) {
                String hint = new StringBuffer().append("3 - 9 ").append(texts[111]).toString();
                int hintWidth = menuFont.stringWidth(hint);
                int hintLineY = 220 - 3 * (lineSpacing + 7);
                graphics.drawLine(88 - (hintWidth >> 1), hintLineY, 88 + (hintWidth >> 1), hintLineY);
                int hintY = hintLineY + lineSpacing;
                menuFont.setStyle(1);
                menuFont.drawString(graphics, hint, 88 - (menuFont.stringWidth(hint) >> 1), hintY);
                menuFont.setStyle(0);
                setSoftKeys(123, nameLength > 2 ? 126 : 125);
            } else {
                menuFont.setStyle(1);
                menuFont.drawString(graphics, new StringBuffer().append("''").append(nameBuffer).append("''").toString(),
                        88 - (menuFont.stringWidth(
                                new StringBuffer().append("''").append(nameBuffer).append("''").toString()) >> 1),
                        nameY);
                menuFont.setStyle(0);
                setSoftKeys(123, 126);
            }
            // Cleared so later frames repaint only the strips that change.
            fullRedraw = false;
        }
        needsRedraw = true;
        menuFont.setStyle(0);
    }

    public final void handleFireKey() {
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
                // Records whether key 19 made the choice. Clearing the intro image and sprite
                // drops this canvas's references to them.
                rightSoftKeyChosen = currentKey == 19;
                setState(7);
                splashImage = null;
                introSprite = null;
                break;
            case 8:
                if (currentKey != 6 && currentKey != 17) {
                    break;
                }
                resetScore();
                startGame();
                setState(9);
                break;
            case 9:
                selectMenuItem();
                break;
            case 10:
                handleNameConfirm();
                break;
            case 12:
                needsRedraw = true;
                break;
            case 13:
                confirmAnswer();
                break;
            case 15:
                needsRedraw = true;
                break;
            case 17:
                needsRedraw = true;
                break;
            case 18:
                continueGame();
                break;
            case 20:
            case 37:
                finishCall();
                break;
            case 22:
                handleSafeBank();
                break;
            case 23:
                handleInfiniteChances();
                break;
            case 26:
                handleWin();
                break;
            case 30:
                closeHowToPlay();
                break;
            case 32:
                closeAudience();
                break;
            case 40:
                closeInfo();
                break;
            case 41:
                handleDialogKey();
                break;
            case 42:
                handleEndStage();
                break;
            case 43:
                handleSecondEndStage();
                break;
            case 44:
                handleChart();
                break;
            case 45:
                handleResult();
                break;
            case 46:
                handleExit();
                break;
            case 47:
                resumeFromPause();
                break;
            default:
                break;
        }
        // pause the game: remember the current screen and dim it
        if (state >= 13 && state <= 40 && currentKey == 18) {
            // Only in states 20 and 37, and in state 32 at phase 1, is the running currentTime
            // kept in savedTime before pausing.
            if (state == 20 || state == 37 || state == 32 && phase == 1) {
                savedTime = currentTime;
                System.out.println("----3-----");
            }
            savedState = state;
            savedPhase = phase;
            lastKeyTime = System.currentTimeMillis();
            state = 47;
            // 2500 values make one 50x50 ARGB tile. Drawn with alpha processing in a 5x5 grid, it
            // covers 250x250, which is more than the 176x220 area used as the full clip elsewhere.
            int[] overlay = new int[2500];
            for (int pixel = 0; pixel < 2500; pixel++) {
                overlay[pixel] = -1004856539;
            }
            for (int column = 0; column < 5; column++) {
                for (int row = 0; row < 5; row++) {
                    screenGraphics.drawRGB(overlay, 0, 50, column * 50, row * 50, 50, 50, true);
                }
            }
            phase = 0;
            needsRedraw = true;
            pauseTimestamp = currentSeconds();
            clearKeys();
        }
    }

    /**
     * Returns 0 to bound - 1 from a fresh Random. bound must be positive, since a zero bound
     * throws ArithmeticException.
     */
    public static final int randomInt(int bound) {
        return Math.abs(new Random().nextInt()) % bound;
    }

    /**
     * min is inclusive and max exclusive, so max must exceed min.
     */
    public static final int randomRange(int min, int max) {
        return min + randomInt(max - min);
    }

    /**
     * Both ends are inclusive and the shared random must already exist. For example, min 1 and max
     * 4 take the value mod 4 and yield 1 to 4.
     */
    public static final int randomBetween(int min, int max) {
        return min + Math.abs(random.nextInt() >>> 1) % (max - min + 1);
    }

    /**
     * Paused time is subtracted. Integer division truncates to whole seconds.
     */
    public final int elapsedSeconds() {
        long now = System.currentTimeMillis();
        return (int) ((now - startTime) / 1000L - pausedSeconds);
    }

    /**
     * Tiles frame 0 along the top and bottom edges, frame 1 down both sides with the fill colour
     * between them, and frame 2 in the four corners using transforms 0 to 3. The 6-pixel clip
     * insets keep edge tiles off the corners.
     */
    private void drawBox(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setClip(x, y, width, height);
        int edgeWidth = boxSprite.frameWidth(0);
        int sideHeight = boxSprite.frameHeight(1);
        int sideY = y + boxSprite.frameHeight(0);
        int edgeX = x;
        int sideWidth = boxSprite.frameWidth(1);
        graphics.setClip(0, 0, 176, 220);
        graphics.setClip(x + 6, y, width - 12, height);
        int edgeEnd = edgeX + width;
        for (; edgeX < edgeEnd; edgeX += edgeWidth) {
            boxSprite.drawFrame(graphics, 0, 0, edgeX, y, 0, 0, 0);
        }
        graphics.setClip(0, 0, 176, 220);
        int sideEnd = sideY + height;
        // The side clip stops 6 pixels short of the bottom so side tiles do not overdraw the
        // bottom corners.
        graphics.setClip(x, y, width, height - 6);
        for (; sideY < sideEnd; sideY += sideHeight) {
            boxSprite.drawFrame(graphics, 0, 1, x, sideY, 0, 0, 0);
            graphics.setColor(color);
            graphics.fillRect(x + sideWidth, sideY, width - sideWidth, sideHeight);
            boxSprite.drawFrame(graphics, 0, 1, x + width, sideY, 1, 0, 0);
        }
        graphics.setClip(0, 0, 176, 220);
        graphics.setClip(x, y, width, height);
        boxSprite.drawFrame(graphics, 0, 2, x, y, 0, 0, 0);
        boxSprite.drawFrame(graphics, 0, 2, x + width, y, 1, 0, 0);
        boxSprite.drawFrame(graphics, 0, 2, x, y + height, 2, 0, 0);
        boxSprite.drawFrame(graphics, 0, 2, x + width, y + height, 3, 0, 0);
        graphics.setClip(0, 0, 176, 220);
        graphics.setClip(x + 6, y, width - 12, height);
        int bottomEnd = x + width;
        for (int bottomX = x; bottomX < bottomEnd; bottomX += edgeWidth) {
            boxSprite.drawFrame(graphics, 0, 0, bottomX, y + height, 2, 0, 0);
        }
        textFont.drawString(screenGraphics, ">>", x + width - 14, y + height - 10);
        graphics.setClip(0, 0, 176, 220);
        boxArrowSprite.drawFrame(graphics, 0, 0, 62, y + height - 2, 0, 0, 0);
    }

    // shows one page of rows at a time, turning the page every four seconds
    private void drawPagedLines(Graphics graphics, String[] rows, int x, int y, int width, int height, SpriteFont font) {
        // A change of state or phase restarts paging from the first row.
        if (pagedState != state || pagedPhase != phase) {
            pagedState = state;
            pagedPhase = phase;
            pageTime = System.currentTimeMillis();
            firstLine = 0;
        }
        // The page turns every 4 seconds. On the last page firstLine stays put and pageTimeTotal
        // stops growing.
        if (System.currentTimeMillis() - pageTime > 4000L) {
            pageTime = System.currentTimeMillis();
            if (rows.length > firstLine + linesPerPage) {
                firstLine += linesPerPage;
                pageTimeTotal += 4000;
            }
        }
        visibleLines = 0;
        for (int row = firstLine; row < firstLine + linesPerPage; row++) {
            if (row < rows.length) {
                visibleLines++;
            }
        }
        // Shift binds looser than subtraction, so this is (height - block) / 2. For example, with
        // height 60, lineSpacing 2 and 3 rows: (60 - 27) >> 1 = 16.
        int rowY = y + (height - (7 + lineSpacing) * visibleLines >> 1);
        for (int row = firstLine; row < firstLine + linesPerPage; row++) {
            if (row < rows.length) {
                font.drawString(screenGraphics, rows[row], 88 - (font.stringWidth(rows[row]) >> 1), rowY);
                rowY += 7 + lineSpacing;
            }
        }
    }

    // shows one page of rows; the page is turned once per call until the last page is reached
    private void drawPagedText(Graphics graphics, String[] rows, int x, int y, int width, int height, SpriteFont font) {
        // Unlike the timed variants, this one also returns to the first page when screenId
        // changes.
        if (pagedState != state || pagedPhase != phase || pagedScreen != screenId) {
            pagedState = state;
            pagedPhase = phase;
            pagedScreen = screenId;
            pageTime = System.currentTimeMillis();
            firstLine = 0;
        }
        // lastPage is true whenever every row fits on one page.
        if (rows.length <= linesPerPage) {
            lastPage = true;
        } else if (screenId != 15 || pageIndex != 0 || rows.length > firstLine + linesPerPage) {
            lastPage = false;
        }
        // While pageAdvanced is false, one page turn happens (if another page exists) and the flag
        // is set. The page then stays put until the flag is cleared again.
        if (!pageAdvanced) {
            pageTime = System.currentTimeMillis();
            if (rows.length > firstLine + linesPerPage) {
                firstLine += linesPerPage;
                pageTimeTotal += 4000;
                lastPage = false;
            } else {
                lastPage = true;
            }
            pageAdvanced = true;
            if (rows.length <= firstLine + linesPerPage) {
                lastPage = true;
            }
        }
        visibleLines = 0;
        for (int row = firstLine; row < firstLine + linesPerPage; row++) {
            if (row < rows.length) {
                visibleLines++;
            }
        }
        // The trailing gap after the last row is left out of the centred height. For example, with
        // height 60, lineSpacing 2 and 3 rows: (60 - (27 - 2)) >> 1 = 17.
        int rowY = y + (height - ((7 + lineSpacing) * visibleLines - lineSpacing) >> 1);
        for (int row = firstLine; row < firstLine + linesPerPage; row++) {
            if (row < rows.length) {
                // The last row gets a full stop unless it already ends in "?" or "!". Every other
                // row gets a trailing space so drawSentence splits on its last word. Centring uses
                // the width without the appended character.
                if (row == rows.length - 1) {
                    if (!rows[row].endsWith("?") && !rows[row].endsWith("!")) {
                        drawSentence(screenGraphics, new StringBuffer().append(rows[row]).append(".").toString(),
                                88 - (font.stringWidth(rows[row]) >> 1), rowY);
                    } else {
                        drawSentence(screenGraphics, new StringBuffer().append(rows[row]).append(" ").toString(),
                                88 - (font.stringWidth(rows[row]) >> 1), rowY);
                    }
                } else {
                    drawSentence(screenGraphics, new StringBuffer().append(rows[row]).append(" ").toString(),
                            88 - (font.stringWidth(rows[row]) >> 1), rowY);
                }
                rowY += 7 + lineSpacing;
            }
        }
    }

    // draws one word; money amounts and a few key words get the highlight style
    public final void drawWord(Graphics graphics, String word, int x, int y) {
        int extraOffset = 0;
        // Words match the highlight rules case-insensitively, except the pound sign and "200000",
        // which are tested as written. Everything else is drawn in style 0.
        if (word.toUpperCase().indexOf("L'ARGENT") <= -1 && !word.toUpperCase().startsWith("MUR")
                && word.toUpperCase().indexOf("LEMUR") <= -1 && word.indexOf("\u00a3") <= -1
                && !word.toUpperCase().startsWith("1CONTRE") && !word.startsWith("200000")) {
            textFont.setStyle(0);
            textFont.drawString(screenGraphics, word, x + wordOffset, y);
            return;
        }
        // Words beginning "1CONTRE" have their first 7 characters rewritten as "1 CONTRE ".
        // Because the word gets wider, extraOffset pushes the later words of the sentence right.
        if (word.toUpperCase().startsWith("1CONTRE")) {
            String rest = word.substring(7);
            word = new StringBuffer().append("1 CONTRE ").append(rest).toString();
            extraOffset = 5;
        } else if (word.toUpperCase().startsWith("LEMUR")) {
            word = new StringBuffer().append(word.substring(0, 2)).append(" ").append(word.substring(2, word.length()))
                    .toString();
            extraOffset = 3;
        } else if (word.toUpperCase().endsWith("\u00a3")) {
            // Amounts longer than five characters get a space after their first two characters
            // before the pound sign is split off. For example "10000£" becomes "10 000£" and then
            // "10 000 £".
            if (word.length() > 5) {
                word = new StringBuffer().append(word.substring(0, 2)).append(" ")
                        .append(word.substring(2, word.length())).toString();
            }
            // 163 is the char code of the pound sign tested above, so amount is everything before
            // it.
            String amount = word.substring(0, word.indexOf(163));
            word = new StringBuffer().append(amount).append(" \u00a3").toString();
        } else if (word.toUpperCase().endsWith("\u00a3.")) {
            // The threshold is 6 here because the trailing full stop counts towards the length.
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
            // Any word starting with "200000" is replaced as a whole, so characters after those
            // six are not drawn.
            word = "200 000";
            extraOffset = 3;
        }
        textFont.setStyle(2);
        textFont.drawString(screenGraphics, word, x + wordOffset, y);
        textFont.setStyle(0);
        // wordOffset builds up across the words of one sentence and is reset by drawSentence.
        wordOffset += extraOffset;
    }

    /**
     * Splits the text on spaces and draws it word by word. Each word advances x by its width plus
     * lineSpacing, rather than by the width of a space glyph.
     */
    public final void drawSentence(Graphics graphics, String text, int x, int y) {
        wordOffset = 0;
        int spaceIndex = text.indexOf(32);
        // Text containing "LEMUR" starts 6 pixels further left to make room for the space drawWord
        // inserts.
        if (text.toUpperCase().indexOf("LEMUR") != -1) {
            x -= 6;
        }
        if (spaceIndex != -1) {
            int length = text.length();
            for (int pos = 0; pos < length; pos++) {
                int nextSpace;
                if ((nextSpace = text.indexOf(32)) == -1) {
                    drawWord(graphics, text, x, y);
                    return;
                }
                pos = nextSpace + 1;
                drawWord(graphics, text.substring(0, nextSpace), x, y);
                x += textFont.stringWidth(text.substring(0, nextSpace)) + lineSpacing;
                text = text.substring(pos);
            }
        } else {
            drawWord(graphics, text, x, y);
        }
    }

    private void drawPagedLinesAligned(Graphics graphics, String[] rows, int x, int y, int width, int height,
            SpriteFont font, boolean centered) {
        if (pagedState != state || pagedPhase != phase) {
            pagedState = state;
            pagedPhase = phase;
            pageTime = System.currentTimeMillis();
            firstLine = 0;
        }
        if (System.currentTimeMillis() - pageTime > 4000L) {
            pageTime = System.currentTimeMillis();
            if (rows.length > firstLine + linesPerPage) {
                firstLine += linesPerPage;
                pageTimeTotal += 4000;
            }
        }
        visibleLines = 0;
        for (int row = firstLine; row < firstLine + linesPerPage; row++) {
            if (row < rows.length) {
                visibleLines++;
            }
        }
        // Same vertical centring as drawPagedLines. centered chooses between centring in the box
        // and left alignment at x.
        int rowY = y + (height - (7 + lineSpacing) * visibleLines >> 1);
        for (int row = firstLine; row < firstLine + linesPerPage; row++) {
            if (row < rows.length) {
                if (centered) {
                    font.drawString(screenGraphics, rows[row], x + ((width >> 1) - (font.stringWidth(rows[row]) >> 1)),
                            rowY);
                } else {
                    font.drawString(screenGraphics, rows[row], x, rowY);
                }
                rowY += 7 + lineSpacing;
            }
        }
    }

    private void drawCenteredInBox(Graphics graphics, String text, int x, int y, int width, int height,
            int textHeight, SpriteFont font) {
        // For example, a box width of 100 and text width of 40 place the text 30 pixels in from x.
        font.drawString(screenGraphics, text, x + (width >> 1) - (font.stringWidth(text) >> 1),
                y + (height - textHeight >> 1));
    }

    private void drawCenteredText(Graphics graphics, int textId, int y, SpriteFont font) {
        String text = texts[textId];
        int textWidth = font.stringWidth(text);
        font.drawString(screenGraphics, text, 88 - (textWidth >> 1), y);
    }
}
