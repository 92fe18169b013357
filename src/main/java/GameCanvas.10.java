import java.io.ByteArrayInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    private static int tickCounter = 0;
    public static long startTime = 0L;
    public static int gamePhase;
    public static int savedState;
    public static int level;
    public static boolean needsRedraw;
    public static int phase;
    private static SpriteFont dataSprites;
    private static SpriteFont largeFont;
    private Image background = null;
    public static boolean introTrackEnded;
    public static boolean outroTrackEnded;
    public static boolean gameTrackEnded;
    private static SpriteFont menuFont;
    private static SpriteFont smallFont;
    private static SpriteFont dialogFont;
    private static SpriteFont bodyFont;
    private static SpriteFont titleFont;
    private static SpriteFont hudSprite;
    private static SpriteFont iconSprites;
    private static SpriteFont answerSprite;
    private static SpriteFont buttonSprite;
    private static SpriteFont arrowSprite;
    private static SpriteFont animationSprite;
    private static SpriteFont buttonFont;
    private static SpriteFont backgroundSprite;
    private static SpriteFont badgeSprite;
    private static SpriteFont captionFont;
    private static SpriteFont backdropSprite;
    private static SpriteFont headerFont;
    public static boolean soundEnabled;
    public Image loadingImage = null;
    public static Image cardImage;
    public Image overlayImage = null;
    public Image backgroundImage = null;
    public Image bannerImage = null;
    public Graphics frameGraphics = null;
    private Image separatorImage = null;
    private static int[] itemIndices;
    private static int[] boardValues;
    private static final int[] groupSizes;
    private static int highRangeMin;
    private static int highRangeMax;
    private static int midRangeMin;
    private static int midRangeMax;
    private static int lowRangeMin;
    private static int lowRangeMax;
    private static int primaryPick;
    private static int secondaryPick;
    private static int specialPick;
    private final int[][] valueTable = {{78, 71, 76, 79, 70}, {59, 52, 49, 50, 56}, {25, 41, 40, 29, 34}};
    private final int[][] indexTable = {{163, 165, 157, 159, 161}, {153, 155, 147, 149, 151}, {137, 139, 141, 143, 145}};
    private static int firstGroupMin;
    private static int secondGroupMin;
    private static int thirdGroupMin;
    private static int bankRoll;
    private static int score;
    private static int optionCount;
    private static int roundNumber;
    private static int aliveCount;
    private static int betAmount;
    private static String[] easyQuestions;
    private static String[] easyAnswers;
    private static String[] mediumQuestions;
    private static String[] mediumAnswers;
    private static String[] hardQuestions;
    private static String[] hardAnswers;
    public static int[] cellValues;
    public static int[] dataBuffer;
    public static String[] textLines;
    public static int messageTop;
    public static boolean keepMusic;
    public static Graphics screenGraphics;
    public static boolean delayNextSound;
    public static boolean reloadRequired;
    public static byte[][] packData;
    public static String[] strings;
    public static String[] lastAnswers;
    private static int progress;
    public static final char[][] charTable;
    public static boolean inGame;
    public static int currentScreen;
    public static int lineHeight;
    public static Random random;
    private static int fadeStep;
    private static int focusedButton;
    private static boolean answerRowLoaded;
    private static boolean answerOk;
    private static int flashCount;
    private static boolean firstTurn;
    private static boolean active;
    private static boolean blink;
    public static boolean insuranceOffered;
    public static boolean evenMoney;
    private static boolean fadeActive;
    private static boolean hasSave;
    private static int[][] groupMembers;
    private static int[] groupPicks;
    private static int[][] cellGrid;
    public static int endTime;
    public static boolean roundStarted;
    public static int bonusTimer;
    private static boolean fxStarted;
    private static boolean vibrationOn;
    private static int animState;
    private static int frameIndex;
    private static int frameTick;
    private static int highScoreIndex;
    private static boolean gameStarted;
    private static boolean bodyDirty;
    private static boolean aborted;
    private static int animId;
    private static int animKey;
    private static int animFrameCount;
    private static int animFrame;
    private static int animFrameDuration;
    private static long animFrameStart;
    private static SpriteFont animSprite;
    private static boolean animLoop;
    private static boolean animFinished;
    public static int currentTrack;
    public static final int[] soundTypes;
    public static byte[][] soundData;
    public static Player player;
    public static int loadedTrack;

    // Reads a little-endian unsigned 16-bit value.
    public static final int readShort(byte[] buffer, int offset) {
        // The first byte is the low half. Bytes 0x34, 0x12 give 0x1234, which is 4660.
        return buffer[offset++] & 0xff | (buffer[offset] & 0xff) << 8;
    }

    public static final int writeString(byte[] buffer, int offset, String text) {
        // Bytes come from the platform default encoding. The count copied is text.length(), which
        // equals the encoded byte count only when every character encodes to a single byte.
        byte[] bytes = text.getBytes();
        for (int i = 0; i < text.length(); i++) {
            buffer[offset++] = bytes[i];
        }
        // Returns the offset just past the last byte written, so successive writes can be chained.
        return offset;
    }

    public static final String readString(byte[] buffer, int offset, int length) {
        // Decodes with the platform default encoding.
        return new String(buffer, offset, length);
    }

    public final void drawBottomCaption() {
        String str = lookupText(148);
        // 88 is half of the 176-pixel screen width, so the text is centered. It sits three lines
        // above the bottom of the 220-pixel screen.
        int x = 88 - (hudSprite.stringWidth(str) >> 1);
        int y = 220 - 3 * lineHeight;
        hudSprite.drawString(screenGraphics, str, x, y);
    }

    public final void showMessage(int textId) {
        // Mode 1 applies only while the message is drawn; mode 0 is restored afterwards.
        bodyFont.setMode(1);
        drawMessageBox(bodyFont.wrapText(lookupText(textId), 176), 6, messageTop, bodyFont, false);
        setSoftKeys(128, 127);
        bodyFont.setMode(0);
    }

    // Draws the current frame of an animation, advancing frames by their durations;
    // a new animation or key restarts it.
    public final void drawAnimation(Graphics graphics, SpriteFont sprite, int anim, int key, int x, int y,
            int option1, int option2, int option3, boolean loop) {
        // Only a change of animation id or key restarts the animation. Passing a different sprite
        // with the same id and key keeps drawing from the sprite stored at the last restart.
        if (animKey != key || animId != anim) {
            animSprite = sprite;
            animId = anim;
            animKey = key;
            animFrameCount = animSprite.getFrameCount(anim);
            animFrame = 0;
            animFrameDuration = animSprite.getFrameDuration(anim, animFrame);
            animLoop = loop;
            animFrameStart = System.currentTimeMillis();
            animFinished = false;
        }
        if (!animFinished) {
            // A frame advances only once its duration has been strictly exceeded, and at most one
            // frame per call, however long the gap was.
            if (System.currentTimeMillis() - animFrameStart > animFrameDuration) {
                animFrame++;
                // The test is against the count minus one. With four frames a looping animation
                // shows 0, 1, 2 and back to 0, so frame 3 never appears. A non-looping one draws
                // frame 3 for one call and then draws nothing until a new animation or key
                // arrives.
                if (animFrame >= animFrameCount - 1) {
                    if (animLoop) {
                        animFrame = 0;
                    } else {
                        animFinished = true;
                    }
                }
                if (!animFinished) {
                    animFrameDuration = animSprite.getFrameDuration(anim, animFrame);
                    animFrameStart = System.currentTimeMillis();
                }
            }
            animSprite.drawFrame(graphics, anim, animFrame, x, y, option1, option2, option3);
        }
    }

    public static final void loadSounds() {
        byte[][] sounds = new byte[17][];
        loadResourceFile("/sound");
        try {
            // Track slots are copied in order from the pack and stop at the first slot whose type
            // is -1. Any failure leaves the sound data unset.
            for (int i = 0; i < 17 && soundTypes[i] != -1; i++) {
                sounds[i] = packData[i];
            }
            setSoundData(sounds);
        } catch (Exception ex) {
        }
        releaseResources();
    }

    public static final void stopSound() {
        releasePlayer();
        currentTrack = -1;
    }

    public static final void stopMusic() {
        stopSound();
    }

    public static final void playTrack(int track, int loopCount) {
        // With keepMusic set, a track that is already playing is left running and the requested
        // one is ignored.
        if (isMusicPlaying() && keepMusic) {
            return;
        }
        stopSound();
        if (soundEnabled) {
            if (track < 0) {
                return;
            }
            startTrack(track, loopCount);
            // loadedTrack is -1 when starting failed, so currentTrack then records no track.
            currentTrack = loadedTrack;
        }
    }

    public static final void setSoundData(byte[][] data) {
        soundData = data;
    }

    // Creates and realizes a player for the track: type 0 is MIDI, type 1 is AMR.
    public static final boolean loadTrack(int track) {
        try {
            if (track < 0 || soundData[track] == null || soundTypes[track] == -1) {
                return false;
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(soundData[track]);
            switch (soundTypes[track]) {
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
            if (soundTypes[track] == -1 || track < 0) {
                return;
            }
            releasePlayer();
            if (loadTrack(track)) {
                loadedTrack = track;
                player.addPlayerListener(Gloft1Ctr100.canvas);
                player.setLoopCount(loopCount);
                if (player != null) {
                    // The half-second pause happens once on the calling thread and then the flag
                    // clears. If the sleep is interrupted the flag stays set for the next start.
                    if (delayNextSound) {
                        try {
                            Thread.sleep(500L);
                            delayNextSound = false;
                        } catch (Exception ex) {
                        }
                    }
                    player.start();
                    currentTrack = track;
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void releasePlayer() {
        try {
            // The player is closed only while a track is recorded as loaded. Otherwise the
            // reference is left exactly as it is.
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
        // The reference is dropped even when stop or close throws.
        player = null;
    }

    public static final int getPlayingTrack() {
        if (player != null && loadedTrack != -1) {
            // A track counts as playing only while the player is in the started state; a realized
            // or stopped player reports -1.
            if (player.getState() == 400) {
                return loadedTrack;
            }
            return -1;
        }
        return -1;
    }

    public final void playerUpdate(Player source, String event, Object eventData) {
        if (event == "endOfMedia") {
            // Only end-of-media events matter. Tracks 6 and 7 set the intro flag, 15 the outro
            // flag and 11 the game flag; other tracks finish silently.
            if (currentTrack == 7 || currentTrack == 6) {
                introTrackEnded = true;
                return;
            }
            if (currentTrack == 15) {
                outroTrackEnded = true;
                return;
            }
            if (currentTrack == 11) {
                gameTrackEnded = true;
            }
        }
    }

    public final void paintBoot(Graphics g) {
        clearBackground(g);
        menuFont.drawModule(g, 8, 88, 110, 0, 0, 0);
        arrowSprite.drawModule(g, 2, 88, 200, 0, 0, 0);
        g.setColor(0xFFFF0000);
        // The bar starts at x 44 and is 88 pixels wide when full; at 50 percent it is 44 pixels.
        g.fillRect(44, 200, progress * 88 / 100, 1);

        // One loading step runs per paint. The switch sees the value from before the increment, so
        // phases 0 and 1 only draw the screen.
        switch (phase++) {
            case 2:
                progress = 5;
                loadResourceFile("/fn");
                break;
            case 3:
                progress = 10;
                backgroundImage = loadImage("/getMore.png");
                break;
            case 4:
                progress = 15;
                hudSprite = createSpriteWithFlag(0, 0,
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00a3'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz\u00c0\u00c1\u00c2\u00c3\u00c4\u00c8\u00c9\u00ca\u00c6\u00cb\u00cc\u00cd\u00ce\u00cf\u00cf\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dc\u00c7\u00e7\u00e0\u00e1\u00e2\u00e3\u00e4\u00e8\u00e9\u00ea\u00eb\u00eb\u00ec\u00ed\u00ee\u00ef\u00ef\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fc,.~\u00a9?_\"\u00ab\u00bb*",
                        true);
                break;
            case 5:
                progress = 20;
                break;
            case 6:
                progress = 25;
                break;
            case 7:
                progress = 30;
                break;
            case 8:
                progress = 35;
                break;
            case 9:
                progress = 40;
                break;
            case 10:
                progress = 45;
                break;
            case 11:
                progress = 50;
                break;
            case 12:
                progress = 60;
                smallFont = createSpriteWithFlag(1, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00a3|$/()-=;:", false);
                break;
            case 13:
                progress = 65;
                dialogFont = createSpriteWithFlag(2, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00a3|$/()-=;:", true);
                break;
            case 14:
                progress = 70;
                bodyFont = createSpriteWithFlag(3, 0,
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+\u00c0\u00c1\u00c2\u00c3\u00c4\u00c8\u00c9\u00ca\u00c6\u00cb\u00cc\u00cd\u00ce\u00cf\u00cf\u00c7\u00e7\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dc\u00a3<>\"\u00ab\u00bb",
                        true);
                break;
            case 15:
                progress = 75;
                titleFont = createSpriteWithFlag(4, 0,
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+\u00c0\u00c1\u00c2\u00c3\u00c4\u00c8\u00c9\u00ca\u00c6\u00cb\u00cc\u00cd\u00ce\u00cf\u00cf\u00c7\u00e7\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dc\u00a3<>\"\u00ab\u00bb",
                        true);
                break;
            case 16:
                progress = 80;
                break;
            case 17:
                progress = 85;
                releaseResources();
                break;
            case 18:
                System.out.println("--Load 90--");
                progress = 90;
                Vector rd = new Vector();
                strings = loadStringTable("/strings0.str");
                for (int i = 1; i < 179; i++) {
                    rd.addElement(strings[i]);
                }
                System.out.println("--Load 91--");
                break;
            case 19: // Load logo
                progress = 98;
                loadingImage = loadImage("/endemolLogo.png");
                overlayImage = loadImage("/new.png");
                break;
            // The final step hands over to state 2 and resets phase to 0 for the next loading
            // sequence.
            case 20:
                progress = 0;
                setState(2);
                phase = 0;
                startTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
        needsRedraw = true;
    }

    private void stepSplash(final Graphics g) {
        needsRedraw = true;
        try {
            clearBackground(g);
            // Exceptions from any step are swallowed so the progress screen is still drawn and the
            // next paint moves on.
            switch (phase++) {
                case 2:
                    progress = 10;
                    break;
                case 3:
                    progress = 20;
                    loadSounds();
                    break;
                case 4:
                    progress = 40;
                    background = loadImage("/splash.png");
                    if (cardImage == null)
                        cardImage = loadImage("/Igm.png");
                    break;
                case 5:
                    progress = 70;
                    loadResourceFile("/menu");
                    buttonSprite = createSprite(0, 0, null);
                    releaseResources();
                    break;
                case 6:
                    progress = 80;
                    break;
                case 7:
                    progress = 98;
                    separatorImage = loadImage("/helpScreenSeperator.png");
                    break;
                case 8:
                    progress = 100;
                    // -1 marks that no screen has been selected yet for the new state.
                    currentScreen = -1;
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
        drawTitleText(g);
    }

    public final static void drawTitleText(Graphics g) {
        g.setClip(0, 0, 176, 220);
        String str = lookupText(105);
        titleFont.setMode(1);
        hudSprite.drawText(g, str, 0, 153, 176, 2, 6, 33);
        titleFont.setMode(0);
    }

    public final void drawProgress(Graphics g) {
        g.setColor(0xFF000000);
        g.setClip(0, 0, 176, 220);
        arrowSprite.drawModule(g, 0, 88, 110, 0, 0, 0);
        titleFont.setMode(1);
        drawCentered(g, "" + progress, 75, 118, 27, 20, 15, smallFont);
        titleFont.setMode(0);
        arrowSprite.drawModule(g, 2, 88, 200, 0, 0, 0);
        g.setColor(0xFFFF0000);
        g.fillRect(44, 200, progress * 88 / 100, 1);
    }

    private void stepGameLoad(final Graphics g) {
        needsRedraw = true;
        try {
            clearBackground(g);
            switch (phase++) {
                case 2:
                    progress = 5;
                    setImagesLoaded(false);
                    break;
                case 3:
                    progress = 15;
                    // Each asset is reloaded only when it is null, so a second game load skips
                    // whatever releaseImages left in place.
                    if (dataSprites == null) {
                        loadResourceFile("/d");
                        dataSprites = createSprite(0, 0, null);
                        largeFont = createSprite(1, 0, null);
                        releaseResources();
                    }
                    break;
                case 4:
                    progress = 25;
                    if (iconSprites == null) {
                        loadResourceFile("/host");
                        iconSprites = createSprite(0, 0, null);
                        releaseResources();
                    }
                    break;
                case 5:
                    progress = 40;
                    loadResourceFile("/mob");
                    if (backgroundSprite == null) {
                        backgroundSprite = createSpriteWithFlag(0, 0, null, false);
                    }
                    if (backdropSprite == null) {
                        backdropSprite = createSprite(1, 0, null);
                    }
                    releaseResources();
                    break;
                case 6:
                    progress = 50;
                    if (animationSprite == null) {
                        loadResourceFile("/qst");
                        animationSprite = createSprite(0, 0, null);
                        captionFont = createSprite(1, 0, null);
                        answerSprite = createSprite(2, 0, null);
                        releaseResources();
                    }
                    break;
                case 7:
                    progress = 60;
                    if (buttonFont == null) {
                        loadResourceFile("/help");
                        badgeSprite = createSprite(1, 0, null);
                        releaseResources();
                    }
                    initMobs();
                    // loadRandomStrings leaves the matching answers in lastAnswers. They must be
                    // taken right after each call and the field cleared before the next call
                    // overwrites it.
                    easyQuestions = loadRandomStrings("/Questions_Easy0.str", 4, 185, 1);
                    easyAnswers = lastAnswers;
                    lastAnswers = null;
                    break;
                case 8:
                    progress = 70;
                    mediumQuestions = loadRandomStrings("/Questions_Medium0.str", 4, 262, 2);
                    mediumAnswers = lastAnswers;
                    lastAnswers = null;
                    break;
                case 9:
                    progress = 80;
                    hardQuestions = null;
                    hardQuestions = loadRandomStrings("/Questions_Hard0.str", 13, 225, 3);
                    hardAnswers = lastAnswers;
                    lastAnswers = null;
                    finishLoad();
                    break;
                case 10:
                    progress = 80;
                    break;
                case 11:
                    progress = 90;
                    // resetAll must run before buildBackdrop because the backdrop draws every cell
                    // from the freshly generated board. It also needs backgroundSprite, which is
                    // loaded in step 5.
                    resetAll();
                    buildBackdrop();
                    System.currentTimeMillis();
                    break;
                case 12:
                    progress = 100;
                    gamePhase = 0;
                    currentScreen = -1;
                    startTime = System.currentTimeMillis();
                    // The vibration setting chooses between two end-time and bonus-timer pairs: 31
                    // with 0, or 34 with 1.
                    if (vibrationOn) {
                        bonusTimer = 0;
                        endTime = 31;
                    } else {
                        endTime = 34;
                        bonusTimer = 1;
                    }
                    setState(13);
                    roundStarted = true;
                    inGame = true;
                    progress = 100;
                    playTrack(11, 1);
                    System.currentTimeMillis();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
        drawProgress(g);
        drawTitleText(g);
        needsRedraw = true;
    }

    private void resetAll() {
        System.out.println("---Reset All--");
        // Clearing the board forces initCells to roll new values; without this a new game would
        // reuse the previous board.
        boardValues = null;
        initCells();
        bankRoll = 100;
        score = 0;
        optionCount = 0;
        roundNumber = 1;
        aliveCount = 100;
        betAmount = 0;
        flashCount = 0;
        insuranceOffered = false;
        highScoreIndex = 0;
        answerRowLoaded = false;
        answerOk = false;
        focusedButton = -1;
        firstTurn = true;
        fadeStep = 0;
        reloadRequired = false;
        aborted = false;
        fadeActive = false;
        active = false;
        evenMoney = false;
        // cellValues and dataBuffer are allocated and filled only once and survive later resets.
        if (cellValues == null) {
            cellValues = new int[880];
            for (int i = 0; i < 880; i++) {
                cellValues[i] = 2023824155;
            }
        }
        if (dataBuffer == null) {
            dataBuffer = new int[2500];
        }
        initScreen();
    }

    // Fills the board with random values whose range depends on the group each cell falls in.
    private void initCells() {
        if (boardValues == null && boardValues == null) {
            // The board has 100 slots, so itemIndices must not be longer than 100.
            boardValues = new int[100];
            for (int i = 0; i < itemIndices.length; ++i) {
                // Cells in the first two size groups get low-range values, the next three groups
                // mid-range, and all remaining cells high-range. Boundaries are cumulative sizes
                // minus one because indices start at 0.
                if (i <= groupSizes[0] + groupSizes[1] - 1) {
                    boardValues[i] = randomInclusive(lowRangeMin, lowRangeMax);
                } else if (i <= groupSizes[0] + groupSizes[1] + groupSizes[2] + groupSizes[3] + groupSizes[4] - 1) {
                    boardValues[i] = randomInclusive(midRangeMin, midRangeMax);
                } else {
                    boardValues[i] = randomInclusive(highRangeMin, highRangeMax);
                }
            }
        }
        initRows();
    }

    private void initRows() {
        groupMembers = new int[3][5];
        cellGrid = new int[3][5];
        int unusedIndex = 0;
        // Each of the three rows draws its pick from its own band (0-4, 5-9, 10-14), so the picks
        // of different rows never coincide.
        groupPicks[0] = randomInclusive(0, 4);
        groupPicks[1] = randomInclusive(5, 9);
        groupPicks[2] = randomInclusive(10, 14);
        for (int i = 0; i < groupMembers.length; ++i) {
            int j = 0;
            if (i == 0) {
                // The first member's upper bound depends on the row: 14, 56 or 85.
                groupMembers[i][0] = randomInclusive(firstGroupMin, 14);
            } else if (i == 1) {
                groupMembers[i][0] = randomInclusive(secondGroupMin, 56);
            } else {
                groupMembers[i][0] = randomInclusive(thirdGroupMin, 85);
            }
            System.out.println(new StringBuffer().append("Init Val : ").append(groupMembers[i][0]).toString());
            int k = 0;
            // Keep the first member at least five cells before the end of its size group.
            while (k < groupSizes.length) {
                // Walks the cumulative group ends until reaching the group holding the first
                // member; if fewer than five cells remain before that group's end, the start moves
                // back so all five consecutive members fit. With a group ending at 20 and a start
                // of 18, l is 2 and the start becomes 15, giving members 15 to 19.
                j += groupSizes[k];
                if (j >= groupMembers[i][0]) {
                    int l = j - groupMembers[i][0];
                    if (l < 5) {
                        final int[] array = groupMembers[i];
                        final int first = 0;
                        array[first] -= 5 - l;
                    }
                    break;
                }
                ++k;
            }
            for (int i2 = 1; i2 < groupMembers[i].length; ++i2) {
                if (i2 == 3 && randomInclusive(0, 10) > 5) {
                    // Member 3 may instead jump one full group size past the first member, and
                    // member 4 then follows it. With a start of 15 and a group size of 10 this
                    // gives 15, 16, 17, 25, 26.
                    groupMembers[i][i2] = groupMembers[i][0] + groupSizes[k];
                } else {
                    groupMembers[i][i2] = groupMembers[i][i2 - 1] + 1;
                }
            }
            for (int i2 = 0; i2 < groupMembers[i].length; ++i2) {
                System.out.println(new StringBuffer().append("Val : ").append(groupMembers[i][i2]).toString());
                // The special pick is tested before primary and secondary, and the special and
                // secondary picks both use column 1 of the tables. A group matching none of them
                // gets a random column from 2 to 4 for each member.
                if (groupPicks[i] == specialPick) {
                    cellGrid[i][i2] = this.indexTable[i][1];
                    boardValues[groupMembers[i][i2]] = this.valueTable[i][1];
                } else if (groupPicks[i] == primaryPick) {
                    cellGrid[i][i2] = this.indexTable[i][0];
                    boardValues[groupMembers[i][i2]] = this.valueTable[i][0];
                } else if (groupPicks[i] == secondaryPick) {
                    cellGrid[i][i2] = this.indexTable[i][1];
                    boardValues[groupMembers[i][i2]] = this.valueTable[i][1];
                } else {
                    int b = randomInclusive(2, 4);
                    cellGrid[i][i2] = this.indexTable[i][b];
                    boardValues[groupMembers[i][i2]] = this.valueTable[i][b];
                }
            }
        }
    }

    public final void buildBackdrop() {
        bannerImage = null;
        frameGraphics = null;
        // The backdrop is rendered once into an off-screen image sized to the screen, cells
        // included, and is rebuilt on every reset.
        bannerImage = Image.createImage(176, 220);
        frameGraphics = this.bannerImage.getGraphics();
        frameGraphics.setColor(0xFF000000);
        frameGraphics.fillRect(0, 0, 176, 220);
        backgroundSprite.drawModule(frameGraphics, 0, 88, 110, 0, 0, 0);
        // setColor ignores the top byte, so this fills the 32-pixel top band with the RGB value
        // 0xFF45 (green and blue only, no red).
        frameGraphics.setColor(0xFFFF45);
        frameGraphics.fillRect(0, 0, 176, 32);
        backgroundSprite.drawModule(frameGraphics, 24, 88, 0, 0, 0, 0);
        for (int i = 0; i < itemIndices.length; ++i) {
            int e = rowOf(i);
            drawCell(frameGraphics, e, i);
        }
    }

    public final void stepLoading(final boolean b) {
        needsRedraw = true;
        try {
            clearBackground(screenGraphics);
            // Phases 3 and 11 have no case, so those paints only redraw the progress screen.
            switch (phase++) {
                case 1:
                    progress = 10;
                    break;
                case 2:
                    progress = 20;
                    releaseImages();
                    break;
                case 4:
                    progress = 30;
                    break;
                case 5:
                    progress = 40;
                    break;
                case 6:
                    progress = 50;
                    break;
                case 7:
                    progress = 60;
                    break;
                case 8:
                    progress = 70;
                    setImagesLoaded(true);
                    break;
                case 9:
                    progress = 80;
                    break;
                case 10:
                    progress = 90;
                    break;
                case 12:
                    progress = 100;
                    // true returns to state 9 with track 3; false enters state 45 and marks the
                    // game as started with its body needing a redraw.
                    if (b) {
                        setState(9);
                        playTrack(3, 1);
                        break;
                    }
                    setState(45);
                    gameStarted = true;
                    bodyDirty = true;
                    fxStarted = false;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
        drawProgress(screenGraphics);
        drawTitleText(screenGraphics);
        needsRedraw = true;
    }

    public final void setImagesLoaded(final boolean b) {
        // true reloads only the menu assets that are missing. false drops the image references but
        // keeps buttonSprite.
        if (b) {
            if (background == null) {
                background = loadImage("/splash.png");
            }
            if (buttonSprite == null) {
                loadResourceFile("/menu");
                buttonSprite = createSprite(0, 0, null);
                releaseResources();
            }
            if (backgroundImage == null) {
                backgroundImage = loadImage("/getMore.png");
            }
            if (overlayImage == null)
                overlayImage = loadImage("/new.png");
        } else {
            if (background != null) background = null;

            if (backgroundImage != null) backgroundImage = null;

            if (overlayImage != null) overlayImage = null;
        }
    }

    public final void releaseImages() {
        // Clears the game-only assets so stepGameLoad reloads them. backgroundSprite and the
        // answer arrays are kept, so their reloads are skipped.
        dataSprites = null;
        largeFont = null;
        iconSprites = null;
        backdropSprite = null;
        animationSprite = null;
        captionFont = null;
        answerSprite = null;
        buttonFont = null;
        badgeSprite = null;
        easyQuestions = null;
        mediumQuestions = null;
        hardQuestions = null;
        bannerImage = null;
        frameGraphics = null;
        headerFont = null;
        animSprite = null;
    }

}
