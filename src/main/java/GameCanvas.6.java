import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Draws into a 176x220 area, and keeps its game state in static fields shared by every instance.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    public static long startTime = 0L;
    public static int spriteFrame;
    public static int phase;
    public static int menuIndex;
    public static int menuCount;
    public static boolean repaintNeeded;
    public static boolean pausedFlag;
    public static boolean soundFlag;
    private static SpriteFont highlightFont;
    private static SpriteFont normalFont;
    private static SpriteFont smallFont;
    private static SpriteFont bodyFont;
    private static SpriteFont panelSprite;
    private static SpriteFont iconSprite;
    private static SpriteFont frameSprite;
    private static SpriteFont cursorSprite;
    private static SpriteFont logoSprite;
    private static SpriteFont menuSprite;
    private static SpriteFont backgroundSprite;
    private static SpriteFont badgeSprite;
    private static SpriteFont arrowSprite;
    public Image offscreenImage = null;
    private static int[] itemIndices;
    private static final int[] cellWidths;
    private static final int[][] cellLayouts;
    private static int fadeStart;
    private static int fadeMin;
    private static int listOffset;
    private static int betAmount;
    private static int prizeMoney;
    private static int cursorIndex2;
    private static int bankRoll;
    private static int aliveCount;
    /**
     * A member is 0 while in play and 2 once removed, and bankRoll follows every change from 0 to
     * 2.
     */
    private static boolean[] answerFlags;
    public static String playerName;
    public static int[] soundIds;
    public static String[] menuItems;
    public static Graphics graphics;
    public static byte[][] resourceData;
    public static InputStream resourceStream;
    public static String[] labels;
    public static boolean fullRepaint;
    public static int currentScreen;
    public static int frameCounter;
    public static long elapsedMillis;
    public static int idleTicks;
    public static boolean isLastPage;
    public int frameIndex;
    private static int scrollPos;
    private static int animOffset;
    private static int timerValue;
    private static int focusedButton;
    private static int hintValue;
    private static boolean answerPending;
    public static boolean revealActive;
    public static boolean[] answerAvailable;
    public static boolean changed;
    public static boolean autoPlay;
    private static int questionTimer;
    private static boolean finished;
    private static boolean answered;
    private static int flashCount;
    private static int[] handValues;
    private static int pollIndex;
    private static int dealerCards;
    private static boolean revealStarted;
    private static int playerCards;
    private static boolean flagI;
    private static int pollTotal;
    private static int delayTicks;
    private static int drawnCount;
    private static int blinkTimer;
    private static int fadeLevel;
    public static final int[][] chipColors;
    public static int maxPlayers;
    public static int activePlayers;
    public static int currentPlayer;
    public static int dealerSeat;
    private static int selectedOption;
    private static int introFrame;
    private static int finalPhase;
    private static boolean panelDirty;
    private static int hoverIndex;
    private static boolean canDouble;
    private static boolean[] answered2;
    private static int[] seatBets;
    public static boolean insuranceOffered;
    public static boolean lifelineUsed;
    private static int gridColumns;
    private static int gridRows;
    private static boolean inputLocked;
    private static boolean trackWrongPoll;
    private static boolean pauseFlag;
    public static String nameOverride;
    public static int hostTextId;
    public static boolean redrawBackground;
    public static int bonusTimer;
    private static int introTextId;
    private static boolean musicLoop;
    private static boolean inputReady;
    private static int animState;
    private static boolean animReset;
    private static boolean roundActive;
    private static boolean answerConfirmed;

    private void animateBanner()
    {
        fadeLevel--;
        if(fadeLevel < fadeMin)
        {
            fadeLevel = fadeStart;
        }
            graphics.setClip(0, 0, 176, 32);
            // Seven 4-pixel bands fill the top 28 rows. Bands below maxPlayers take the previous
            // colour column and the rest the next one, so the edge sweeps as maxPlayers falls.
            for(int k = 6; k >= 0; k--)
            {
                if(maxPlayers > k)
                {
                    graphics.setColor(chipColors[k][currentPlayer]);
                } else
                {
                    graphics.setColor(chipColors[k][activePlayers]);
                }
                graphics.fillRect(0, 0 + k * 4, 176, 4);
            }

            // The post-increment advances dealerSeat on every call and resets it after five calls,
            // 0 to 4. Each reset lowers maxPlayers by 2, through 6, 4, 2, 0 and then back to 6.
            // That steps the colour column through 0, 1, 2.
            if(dealerSeat++ > 3)
            {
                dealerSeat = 0;
                maxPlayers -= 2;
                if(maxPlayers < 0)
                {
                    maxPlayers = 6;
                    currentPlayer = activePlayers;
                    activePlayers++;
                    if(activePlayers > 2)
                    {
                        currentPlayer = 2;
                        activePlayers = 0;
                    }
                }
            }
            backgroundSprite.drawFrame(graphics, 24, 88, 0, 0, 0, 0);
            // Puts back the full 176x220 clip that other drawing code relies on.
            graphics.setClip(0, 0, 176, 220);
    }

    private void markChosen(int templateIds[])
    {
        System.out.println("currentMembers : " + bankRoll);
        dealerCards = templateIds.length;
        if (trackWrongPoll && focusedButton != getCorrectIndex(cursorIndex2))
        {
            System.out.println("pollWrong[i] : -----");
            handValues = new int[flashCount];
            int j = 0;
            for (int i = 0; i < handValues.length; i++)
            {
                if (itemIndices[templateIds[j]] == 0)
                {
                    handValues[i] = templateIds[j];
                    j += 2;
                    System.out.println("pollWrong[i] : " + handValues[i]);
                }
            }

        }
        // A member is counted down only on its change from 0 to 2, so each removal lowers bankRoll
        // once.
        for (int k = 0; k < templateIds.length; k++)
            if (itemIndices[templateIds[k]] == 0)
            {
                itemIndices[templateIds[k]] = 2;
                bankRoll--;
            }

    }

    private int cellPosition(int i, int j)
    {
        return cellLayouts[j][0] + ((cellWidths[j] - (blinkTimer - i)) - 1) * cellLayouts[j][1];
    }

    private void stepState()
    {
        // The first call only ensures a roll has been made and arms the state; later calls advance
        // the phase, and only on screens 6, 17 and 19.
        if (!finished)
        {
            if (!answered)
            {
                initRound();
            }
            finished = true;
        } else
        if (finished && (currentScreen == 6 || currentScreen == 17 || currentScreen == 19))
        {
            switch (phase)
            {
            case 6: // '\006'
                if (!isLastPage)
                {
                    inputReady = false;
                    break;
                }
                // This block is repeated in case 4. Both end the round with prizeMoney fixed at
                // 200000 and screen 46, so changes must be made to both.
                if (bankRoll == 0)
                {
                    setOutcome(2);
                    resetRound();
                    prizeMoney = 200000;
                    showScreen(46);
                    roundActive = false;
                    fullRepaint = true;
                    redrawBackground = true;
                    finished = false;
                    introFrame = 0;
                    break;
                }
                revealStarted = true;
                phase = 2;
                panelDirty = true;
                showScreen(23);
                flagI = true;
                introFrame = 0;
                selectedOption = 1;
                finished = false;
                answered = false;
                resetRound();
                finalPhase = 2;
                playSound(15, 1);
                break;

            case 5: // '\005'
                if (animOffset <= 88) {
                    if (!isLastPage) {
                        inputReady = false;
                        break;
                    }
                    phase++;
                    flagI = true;
                }
                break;

            case 4: // '\004'
                if (bankRoll == 0)
                {
                    setOutcome(2);
                    resetRound();
                    prizeMoney = 200000;
                    showScreen(46);
                    roundActive = false;
                    fullRepaint = true;
                    redrawBackground = true;
                    finished = false;
                    introFrame = 0;
                    break;
                }
                if (!flagI)
                {
                    phase++;
                    flagI = true;
                    revealStarted = true;
                    playerCards = 0;
                    drawnCount = 0;
                    // 176 is the screen width, so the animation starts off the right edge; phase 5
                    // waits until animOffset reaches 88, the centre.
                    animOffset = 176;
                    // flagI makes this run once per entry into phase 4, so the payout is added
                    // only once.
                    prizeMoney += aliveCount * betAmount;
                }
                break;

            default:
                break;
            }
        }
        repaintNeeded = true;
    }

    private void resetMembers()
    {
        // Entries at 1 are kept as they are; every other member is set to 2 and bankRoll drops to
        // 0.
        for (int i = 0; i < itemIndices.length; i++)
            if (itemIndices[i] != 1)
                itemIndices[i] = 2;

        bankRoll = 0;
    }

    private void checkAnswer()
    {
        // The answer is locked before the roll so that initRound runs against the final selection,
        // and the outcome is 1 for the correct button and 3 otherwise.
        lockAnswer();
        if (!answered)
            initRound();
        if (focusedButton == getCorrectIndex(cursorIndex2))
            setOutcome(1);
        else
            setOutcome(3);
    }

    private void initRound()
    {
        int i = rollMobCount();
        delayTicks = i;
        System.out.println("--Wrong No : " + i);
        final int k = 0;
        final int[] templateIds = new int[i];
        // With fewer members in play than the rolled count, every remaining one is removed at once
        // and bankRoll becomes 0.
        if (bankRoll < i)
        {
            resetMembers();
        } else
        {
            // pick distinct random members that are still in play
            for (int j = 0; j < i;)
            {
                // itemIndices needs at least 100 entries. The loop only ends if at least i entries
                // are still 0, and the bankRoll test above is what stands for that.
                templateIds[j] = randomBelow(100);
                if (itemIndices[templateIds[j]] == 0)
                {
                    boolean flag = true;
                    for (int l = k; l < j; l++)
                    {
                        if (templateIds[l] == templateIds[j])
                            flag = false;
                    }

                    if (flag)
                        j++;
                }
            }

            markChosen(templateIds);
        }
        // Marks the roll as done for this question so stepState and checkAnswer do not roll again;
        // chooseOption case 1 clears it to force a new roll.
        answered = true;
    }

    private void drawLabel(String s, int i, int j, int k, int l, int i1, SpriteFont spritefont)
    {
        if(s.length() > 5)
        {
            s.length();
        } else
        {
            s.length();
        }
        // Appends a space and the \243 sign (U+00A3), the same character lookupText puts in place
        // of '}'.
        drawCentered(graphics, s + " \243", i, j, k, l, i1, spritefont);
    }

    public final void renderFrame()
    {
        if(musicLoop)
        {
            musicLoop = false;
            // Picks one intro text per request, so the text stays the same between frames until
            // musicLoop is set again.
            introTextId = randomRange(67, 69);
        }
        int textId;
        switch(phase)
        {
        case 0: // '\0'
            textId = 70;
            break;

        case 2: // '\002'
            textId = introTextId;
            break;

        default:
            textId = introTextId;
            break;
        }
        finalPhase++;
        // Calls 1 to 7 draw panelSprite frames 1 to 7 as the panel animation. From call 8 on, the
        // full panel is drawn once while panelDirty is set, and after that only the bottom strip.
        if(finalPhase <= 7)
        {
            repaintRegion(0, 162, 176, 58);
            graphics.setClip(0, 0, 176, 220);
            panelSprite.drawFrame(graphics, finalPhase, 88, 147, 0, 0, 0);
            panelDirty = true;
        } else
        {
            if(panelDirty)
            {
                redrawAll();
                drawPanel(graphics, 8, 5, 160, 50, 0xffffff);
                String as[] = smallFont.wrapText(lookupText(textId), 150);
                drawWrappedList(graphics, as, 8, 5, 150, 50, bodyFont);
                panelSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
                resetAnim();
                setAnimState(1);
                panelDirty = false;
            } else
            {
                graphics.setClip(0, 175, 176, 45);
                backgroundSprite.drawFrame(graphics, 0, 88, 110, 0, 0, 0);
                panelSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
                graphics.setClip(0, 0, 176, 220);
            }
            drawAnim();
        }
        if(phase == 0)
        {
            if(finalPhase <= 8)
            {
                System.out.println("--2--");
                drawPanel(graphics, 8, 5, 160, 50, 0xffffff);
                String as1[] = smallFont.wrapText(lookupText(textId), 160);
                drawWrappedList(graphics, as1, 8, 5, 160, 50, bodyFont);
            } else
            {
                finalPhase++;
            }
        }
        if(phase == 0 || phase == 1)
        {
            introFrame++;
            // Until the five-frame arrow animation, or however many frames set 5 holds, has run,
            // each call returns early, and handleInput2 ignores confirm keys for the same span.
            if(introFrame < arrowSprite.getFrameCount(5))
            {
                arrowSprite.drawAnimFrame(graphics, 5, introFrame, 88, 189, 0, 0, 0);
                return;
            }
            if(phase == 0)
            {
                drawSprite(graphics, arrowSprite, 1, spriteFrame, 88, 189, 0, 0, 0, true);
            } else
            {
                arrowSprite.drawFrame(graphics, 34, 88, 189, 0, 0, 0);
            }
            drawLabelPair(125, 126);
            if(selectedOption == 1)
            {
                arrowSprite.drawFrame(graphics, 54, 89, 192, 0, 0, 0);
                arrowSprite.drawFrame(graphics, 57, 2, 192, 0, 0, 0);
                if(phase == 1)
                {
                    if(!answerConfirmed)
                        drawSprite(graphics, arrowSprite, 8, spriteFrame, 89, 192, 0, 0, 0, false);
                    else
                        showScreen(13);
                }
                arrowSprite.drawFrame(graphics, 92, 145, 204, 0, 0, 0);
                drawCentered(graphics, lookupText(130), 99, 184, 57, 32, 14, normalFont);
                drawLabel((new StringBuffer()).append(prizeMoney).append("").toString(), 14, 184, 74, 32, 14, highlightFont);
            }
            if(selectedOption == 2)
            {
                arrowSprite.drawFrame(graphics, 57, 89, 192, 0, 0, 0);
                arrowSprite.drawFrame(graphics, 54, 2, 192, 0, 0, 0);
                if(phase == 1)
                {
                    if(!answerConfirmed)
                        drawSprite(graphics, arrowSprite, 8, spriteFrame, 2, 192, 0, 0, 0, false);
                    else
                        showScreen(13);
                }
                arrowSprite.drawFrame(graphics, 92, 67, 204, 0, 0, 0);
                drawCentered(graphics, lookupText(130), 99, 184, 57, 32, 14, highlightFont);
                drawLabel((new StringBuffer()).append(prizeMoney).append("").toString(), 14, 184, 74, 32, 14, normalFont);
            }
        }
    }

    private void handleInput2()
    {
        // In phase 2 any key first returns to phase 0, and the same key is then handled as a phase
        // 0 key.
        if(phase == 2 && currentScreen != -1)
        {
            phase = 0;
        }
        if(phase == 0 && currentScreen != -1)
        {
            switch(currentScreen)
            {
            case 6: // '\006'
            case 17: // '\021'
            case 19: // '\023'
                // Confirm is taken only after the intro animation has finished, matching the early
                // return in renderFrame.
                if(introFrame >= arrowSprite.getFrameCount(5))
                {
                    answerConfirmed = false;
                    phase = 1;
                    startTime = System.currentTimeMillis();
                    fullRepaint = true;
                    redrawBackground = true;
                    if(selectedOption == 1)
                    {
                        bonusTimer = 10;
                        hostTextId = 76;
                        playSound(7, 1);
                    } else
                    {
                        bonusTimer = 11;
                        hostTextId = computeOffset(bankRoll, 71);
                        playSound(6, 1);
                    }
                    repaintNeeded = true;
                }
                break;

            case 5: // '\005'
            case 7: // '\007'
            case 15: // '\017'
            case 16: // '\020'
                // These keys toggle between the two options, and panelDirty makes renderFrame
                // redraw the panel with the new highlight.
                if(selectedOption == 1)
                {
                    selectedOption = 2;
                } else
                {
                    selectedOption = 1;
                }
                panelDirty = true;
                break;

            default:
                break;
            }
        }
        repaintNeeded = true;
    }

    // Replaces every "##x" placeholder in the text with its current value
    public static final String lookupText(int i)
    {
        String s = labels[i].replace('}', '\243');
        for(int j = s.indexOf("##"); j != -1; j = s.indexOf("##"))
        {
            String s1 = placeholderToken(s, j);
            // Each pass replaces one three-character token and then searches again from the start,
            // so a substituted value that itself contains "##" (a player name, say) makes this
            // loop run forever.
            s = s.substring(0, s.indexOf(s1)) + expandPlaceholder(s1) + s.substring(s.indexOf(s1) + 3);
        }

        return s;
    }

    public static final String placeholderToken(String s, int i)
    {
        String s1 = null;
        // The character after "##" is read without a bounds check, so a text that ends in "##"
        // throws StringIndexOutOfBoundsException here.
        switch(s.charAt(i + 2))
        {
        case 36: // '$'
            s1 = "##$";
            break;

        case 163: // '\243'
            s1 = "##\243";
            break;

        case 64: // '@'
            s1 = "##@";
            break;

        case 35: // '#'
            s1 = "###";
            break;

        case 42: // '*'
            s1 = "##*";
            break;

        case 38: // '&'
            s1 = "##&";
            break;

        case 37: // '%'
            s1 = "##%";
            break;

        case 47: // '/'
            s1 = "##/";
            break;

        default:
            s1 = "###";
            break;
        }
        return s1;
    }

    public static final String expandPlaceholder(String s)
    {
        // An unknown token expands to the empty string. Tokens ### and ##* insert playerName and
        // nameOverride, and a null there appears as the text "null".
        String s1 = s.trim();
        String s2 = "";
        if(s1.equals("##@"))
        {
            s2 = String.valueOf(prizeMoney) + "\243";
        } else
        if(s1.equals("##$"))
        {
            s2 = String.valueOf(betAmount) + "\243";
        } else
        if(s1.equals("##%"))
        {
            s2 = String.valueOf(bankRoll);
        } else
        if(s1.equals("##&"))
        {
            s2 = String.valueOf(aliveCount);
        } else
        if(s1.equals("##\243"))
        {
            s2 = String.valueOf(betAmount) + "\243";
        } else
        if(s1.equals("##/"))
        {
            // The payout shown for the survivors, for example 3 * 500 = 1500 followed by the \243
            // sign. stepState adds the same product to prizeMoney.
            s2 = String.valueOf(aliveCount * betAmount) + "\243";
        } else
        if(s1.equals("###"))
        {
            s2 = playerName;
        } else
        if(s1.equals("##*"))
        {
            s2 = nameOverride;
        }
        return s2;
    }

    private void updateMenu()
    {
        int l = 0;
        switch(phase)
        {
        case 0: // '\0'
            if(inputLocked)
            {
                redrawAll();
                panelSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
                if(hoverIndex == 3)
                {
                    // 3 is the value resetSelection2 leaves in hoverIndex, and it becomes row 0 on
                    // the first full redraw.
                    hoverIndex = 0;
                }
                gridColumns = countAvailable();
                // The stack of rows starts lower as options are used up: 3 left gives y = 120, 2
                // gives 140, 1 gives 160, with rows 26 pixels apart.
                gridRows = 180 - 20 * gridColumns;
                for(int k = 0; k < gridColumns; k++)
                {
                    if(k == hoverIndex)
                    {
                        badgeSprite.drawFrame(graphics, 1, 88, gridRows + k * 26, 0, 0, 0);
                    } else
                    {
                        badgeSprite.drawFrame(graphics, 0, 88, gridRows + k * 26, 0, 0, 0);
                    }
                }

                for(int i = 0; i < answered2.length; i++)
                {
                    if(!answered2[i])
                    {
                        bodyFont.setPalette(1);
                        // The label row is counted separately in l, so labels of unused options
                        // close up without gaps, matching the badges drawn above.
                        drawMessage(graphics, 50 + i, gridRows + l * 26 + 10, bodyFont);
                        bodyFont.setPalette(0);
                        l++;
                    }
                }

                if(answered2[hoverIndex])
                {
                    int i1 = hoverIndex;
                    for(int j = i1; j < answered2.length; j++)
                    {
                        if(!answered2[i1])
                        {
                            drawPanel(graphics, 8, 5, 160, 50, 0xffffff);
                            bodyFont.setPalette(0);
                            String as[] = smallFont.wrapText(lookupText(165 + i1), 160);
                            drawWrappedList(graphics, as, 8, 5, 160, 50, bodyFont);
                            break;
                        }
                        i1++;
                    }

                } else
                {
                    drawPanel(graphics, 8, 5, 160, 50, 0xffffff);
                    bodyFont.setPalette(0);
                    String as1[] = smallFont.wrapText(lookupText(165 + hoverIndex), 160);
                    drawWrappedList(graphics, as1, 8, 5, 160, 50, bodyFont);
                }
                resetAnim();
                animReset = false;
                setAnimState(1);
                inputLocked = false;
            }
            drawLabelPair(125, 126);
            // After four seconds without a move, and while the last page is not shown, the
            // description of the highlighted option appears.
            if(System.currentTimeMillis() - elapsedMillis > 4000L && !isLastPage)
            {
                inputReady = false;
                drawSelectedName();
            }
            drawAnim();
            break;

        case 1: // '\001'
            if(inputLocked)
            {
                redrawAll();
                panelSprite.drawFrame(graphics, 2, 88, 147, 0, 0, 0);
                for(int i1 = 0; i1 < gridColumns; i1++)
                {
                    if(i1 == hoverIndex)
                    {
                        badgeSprite.drawFrame(graphics, 1, 88, gridRows + i1 * 26, 0, 0, 0);
                    } else
                    {
                        badgeSprite.drawFrame(graphics, 0, 88, gridRows + i1 * 26, 0, 0, 0);
                    }
                }

                for(int j = 0; j < answered2.length; j++)
                {
                    if(!answered2[j])
                    {
                        bodyFont.setPalette(1);
                        drawMessage(graphics, 50 + j, gridRows + l * 26 + 10, bodyFont);
                        bodyFont.setPalette(0);
                        l++;
                    }
                }

            }
            if(!answerConfirmed)
            {
                drawSprite(graphics, badgeSprite, 1, spriteFrame, 88, gridRows + hoverIndex * 26, 0, 0, 0, false);
            } else
            {
                for(int i1 = 0; i1 < gridColumns; i1++)
                {
                    if(i1 == hoverIndex)
                    {
                        badgeSprite.drawFrame(graphics, 1, 88, gridRows + i1 * 26, 0, 0, 0);
                    } else
                    {
                        badgeSprite.drawFrame(graphics, 0, 88, gridRows + i1 * 26, 0, 0, 0);
                    }
                }

                int j1 = 0;
                for(int k = 0; k < answered2.length; k++)
                {
                    if(!answered2[k])
                    {
                        bodyFont.setPalette(1);
                        drawMessage(graphics, 50 + k, gridRows + j1 * 26 + 10, bodyFont);
                        bodyFont.setPalette(0);
                        j1++;
                    }
                }

                // map the highlighted row back to the index of the unused option
                int k1 = 0;
                // hoverIndex counts rows of unused options only, while answered2, seatBets and
                // chooseOption are indexed by option, so the row has to be mapped back to an
                // option before it is marked used.
                if(gridColumns == 3)
                {
                    chooseOption(hoverIndex);
                    answered2[hoverIndex] = true;
                    // Records the question the option was used on, which
                    // hasTwoLifelinesThisQuestion compares against cursorIndex2.
                    seatBets[hoverIndex] = cursorIndex2;
                } else
                if(gridColumns == 2)
                {
                    int l1;
                    for(l1 = 0; l1 <= hoverIndex; l1++)
                    {
                        if(answered2[l1])
                        {
                            k1++;
                        }
                    }

                    // With answered2 = {true, false, false} and hoverIndex 1, the loop ends with
                    // l1 = 2 and k1 = 1, so the index is 1 + 1 = 2, the second unused option.
                    chooseOption(k1 + (l1 - 1));
                    answered2[k1 + (l1 - 1)] = true;
                    seatBets[k1 + (l1 - 1)] = cursorIndex2;
                } else
                if(gridColumns == 1)
                {
                    // Only one option is left, so this scans forward from the row index for the
                    // single entry of answered2 still false.
                    int i2 = hoverIndex;
                    for(int j2 = i2; j2 < answered2.length; j2++)
                    {
                        if(!answered2[i2])
                        {
                            chooseOption(i2);
                            answered2[i2] = true;
                            seatBets[i2] = cursorIndex2;
                        }
                        i2++;
                    }

                }
                badgeSprite.drawFrame(graphics, 11, 88, gridRows + hoverIndex * 26, 0, 0, 0);
                hoverIndex = 0;
                inputLocked = false;
            }
            break;

        default:
            break;
        }
    }

    private void moveSelection2(int i)
    {
        int j = 0;
        // Every move restarts the idle timers, so the four-second wait in updateMenu before the
        // description is shown starts again.
        startTime = System.currentTimeMillis();
        idleTicks = 0;
        elapsedMillis = System.currentTimeMillis();
        frameCounter = 0;
        switch(i)
        {
        case 0: // '\0'
            // The old row is drawn unhighlighted before hoverIndex changes, because afterwards its
            // position is lost.
            badgeSprite.drawFrame(graphics, 0, 88, gridRows + hoverIndex * 26, 0, 0, 0);
            // Moving up from row 0 wraps to the last unused option, and moving down past it wraps
            // back to 0.
            hoverIndex--;
            if(hoverIndex < 0)
            {
                hoverIndex = countAvailable() - 1;
            }
            break;

        case 1: // '\001'
            badgeSprite.drawFrame(graphics, 0, 88, gridRows + hoverIndex * 26, 0, 0, 0);
            hoverIndex++;
            if(hoverIndex > countAvailable() - 1)
            {
                hoverIndex = 0;
            }
            break;

        default:
            break;
        }
        badgeSprite.drawFrame(graphics, 1, 88, gridRows + hoverIndex * 26, 0, 0, 0);
        for(int k = 0; k < answered2.length; k++)
        {
            if(!answered2[k])
            {
                bodyFont.setPalette(1);
                drawMessage(graphics, 50 + k, gridRows + j * 26 + 10, bodyFont);
                bodyFont.setPalette(0);
                j++;
            }
        }

        drawSelectedName();
        if(animState != 1)
        {
            resetAnim();
            animReset = false;
            animState = 1;
        }
    }

    private void drawSelectedName()
    {
        int i = 0;
        drawPanel(graphics, 8, 5, 160, 50, 0xffffff);
        bodyFont.setPalette(0);
        if(gridColumns == 3)
        {
            String as[] = smallFont.wrapText(lookupText(165 + hoverIndex), 160);
            drawWrappedList(graphics, as, 8, 5, 160, 50, bodyFont);
        } else
        if(gridColumns == 2)
        {
            int k;
            for(k = 0; k <= hoverIndex; k++)
            {
                if(answered2[k])
                {
                    i++;
                }
            }

            String as1[] = smallFont.wrapText(lookupText(165 + (i + (k - 1))), 160);
            drawWrappedList(graphics, as1, 8, 5, 160, 50, bodyFont);
        } else
        if(gridColumns == 1)
        {
            int j = hoverIndex;
            for(int l = j; l < answered2.length; l++)
            {
                if(!answered2[j])
                {
                    String as2[] = smallFont.wrapText(lookupText(165 + j), 160);
                    drawWrappedList(graphics, as2, 8, 5, 160, 50, bodyFont);
                }
                j++;
            }

        }
    }

    private void handleKey2()
    {
        // While canDouble is set, a key on screen 6 only clears the flag, and any other key is
        // swallowed.
        if(currentScreen == 6 && canDouble)
        {
            canDouble = false;
            return;
        }
        if(currentScreen != -1 && canDouble)
        {
            return;
        }
        if(phase == 1)
        {
            return;
        }
        switch(currentScreen)
        {
        case 3: // '\003'
        case 13: // '\r'
            moveSelection2(0);
            break;

        case 9: // '\t'
        case 14: // '\016'
            moveSelection2(1);
            break;

        case 6: // '\006'
        case 17: // '\021'
        case 19: // '\023'
            phase++;
            playSound(16, 1);
            break;

        default:
            break;
        }
        repaintNeeded = true;
    }

    private void chooseOption(int i)
    {
        switch(i)
        {
        case 0: // '\0'
            lifelineUsed = true;
            // Shows the correct answer straight away and moves to phase 3, so this option ends the
            // question.
            focusedButton = getCorrectIndex(cursorIndex2);
            answerAvailable[getCorrectIndex(cursorIndex2)] = false;
            revealActive = true;
            answerPending = false;
            phase = 3;
            startTime = System.currentTimeMillis();
            trackWrongPoll = false;
            spriteFrame = 20;
            changed = true;
            repaintNeeded = true;
            drawLabelPair(125, 125);
            playSound(12, 1);
            return;

        case 1: // '\001'
            startTime = System.currentTimeMillis();
            showScreen(32);
            pauseFlag = true;
            phase = 0;
            answered = false;
            changed = true;
            playSound(2, -1);
            return;

        case 2: // '\002'
            insuranceOffered = true;
            showScreen(20);
            phase = 1;
            changed = true;
            autoPlay = true;
            answerConfirmed = true;
            updatePlayTime();
            playSound(2, -1);
            break;

        default:
            break;
        }
    }

    public final int countAvailable()
    {
        int i = 0;
        for(int j = 0; j < answered2.length; j++)
        {
            if(!answered2[j])
            {
                i++;
            }
        }

        return i;
    }

    // true when at least two options were used on the current question
    public final boolean hasTwoLifelinesThisQuestion()
    {
        int i = 0;
        for(int j = 0; j < seatBets.length; j++)
        {
            if(seatBets[j] == cursorIndex2)
            {
                i++;
            }
        }

        if(i >= 2)
        {
            return true;
        }
        return false;
    }

    public final void resetSelection2()
    {
        for(int i = 0; i < answered2.length; i++)
        {
            answered2[i] = false;
            seatBets[i] = 0;
        }

        // Set out of range on purpose so that updateMenu moves it to 0 on its next full redraw.
        hoverIndex = 3;
    }

    public final void paintPhase()
    {
        switch(phase)
        {
        case 0: // '\0'
            if(pauseFlag)
            {
                showQuestion();
                pauseFlag = false;
                drawLabelPair(125, 122);
                return;
            }
            break;

        case 1: // '\001'
            paintAnswerPhase();
            return;

        case 2: // '\002'
            if(pauseFlag)
            {
                // checkAnswer runs once per entry into phase 2, because pauseFlag is cleared
                // below.
                checkAnswer();
                arrowSprite.drawFrame(graphics, 91, 88, 185, 0, 0, 0);
                String s = labels[169] + " " + String.valueOf(flashCount);
                smallFont.setPalette(1);
                int width = smallFont.stringWidth(s);
                // Centres on x = 88, half the 176-pixel width; a 40-pixel string starts at 68.
                smallFont.drawString(graphics, s, 88 - (width >> 1), 194);
                smallFont.setPalette(0);
                pauseFlag = false;
                drawLabelPair(125, 122);
            }
            break;

        default:
            break;
        }
    }

}
