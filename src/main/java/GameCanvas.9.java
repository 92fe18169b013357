import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    public final void drawIntro() {
        // aborted limits this setup to the first call; later calls only redraw.
        if (!aborted) {
            // The header font is loaded from "/mob" once and kept across calls.
            if (headerFont == null) {
                backdropSprite = null;
                animationSprite = null;
                answerSprite = null;
                loadResourceFile("/mob");
                headerFont = createSprite(2, 0, null);
                releaseResources();
            }
            redrawAll();
            aborted = true;
            // The button slides in from x 128 by 10 per frame: 128, 118, 108, 98, then 88.
            animOffset = 40;
            if (isSecondPlayer) {
                playSound(4, 1);
            }
        }
        redrawAll();
        initSparks(menuOption);
        drawSparks();
        iconSprites.setText("200 000£");
        switch (phase) {

            case 0:
                drawSpriteFrame(graphics, headerFont, 0, state, 88, 190, 0, 0, 0, true);
                break;
            case 1:
                if (animOffset > 0) {
                    buttonSprite.drawFrame(graphics, 2, 88 + animOffset, 147, 0, 0, 0);
                    animOffset -= 10;
                } else {

                    buttonSprite.drawFrame(graphics, 2, 88 + animOffset, 147, 0, 0, 0);

                    // After the final frame at x 88, the state moves to 13 with the end flags set.
                    setState(13);
                    congratsShown = true;
                    bonusTimer = 15;
                    endTime = 93;
                    drawing = true;
                    gameEnded = true;
                    fxStarted = true;
                    System.out.println("--Congr -1-");
                }
                drawSpriteFrame(graphics, headerFont, 0, state, 88, 190, 0, 0, 0, true);
                break;
            default:
                break;
        }
    }
    public static long startTime = 0L;
    public static int state, phase, savedState, level;
    public static boolean needsRedraw;
    public static int score2;
    public static boolean musicOn;
    private static SpriteFont iconSprites, buttonSprite, answerSprite;
    private static SpriteFont animationSprite;
    private static SpriteFont backgroundSprite, backdropSprite, headerFont;
    public static boolean isSecondPlayer;
    private static int idleTicks2;
    private static int score, cursorIndex2, bankRoll;
    private static boolean[] disableLevels, disableLevels2, disableLevels3;
    public static String playerName;
    public static int[] soundIds;
    public static String[] creditNames, creditValues, creditLabels;
    public static int[] rankCounts, distanceSlots, payoutTable, paramsA, paramsB, distances;
    public static Graphics graphics;
    public String[] helpLines;
    public char fillChar = ' ';
    public static final char[][] charTable;
    public static boolean drawing;
    public static int delayBase;
    private static int fadeStep;
    private static int animOffset;
    private static boolean aborted;

    private void requestRepaint() {
        needsRedraw = true;
    }

    // x and y positions of the twinkling points
    private int[] rowsBuffer, colsBuffer;

    private void initSparks(int count) {
        // The arrays are sized by the first call's count and reused on later calls.
        if (rowsBuffer == null) {
            rowsBuffer = new int[count];
        }
        if (colsBuffer == null) {
            colsBuffer = new int[count];
        }

        for (int i = 0; i < count; i++) {
            rowsBuffer[i] = randomInclusive(0, 173);
            colsBuffer[i] = randomInclusive(0, 217);

        }
    }

    private void drawSparks() {
        if (rowsBuffer == null) {
            return;
        }
        int col;
        for (col = 0; col < rowsBuffer.length; col++) {
            // Each spark gets a new random colour every frame, which makes the points twinkle.
            graphics.setColor(randomInclusive(0, 255), randomInclusive(0, 255), randomInclusive(0, 255));
            graphics.fillRect(rowsBuffer[col], colsBuffer[col], 2, 2);
        }

    }
    private static int[] itemIndices;

    public final void updateState() {
        switch (state) {

            case 0:
                needsRedraw = true;
                break;
            case 37:
            case 20: {
                // dealCount rises every 700 ms plus delayBase. After the fourth step it exceeds 3
                // and phase 1 begins. dealCount is not reset here.
                if (phase == 0 && System.currentTimeMillis() - startTime > 700 + delayBase) {
                    dealCount = dealCount + 1;
                    startTime = System.currentTimeMillis();
                    if (dealCount > 3) {
                        phase++;
                        changed = true;
                    }
                }
                // In phase 1 this method only restarts the timer and never changes phase.
                if (phase == 1 && System.currentTimeMillis() - startTime > 3000 + delayBase) {
                    startTime = System.currentTimeMillis();
                }

                if (active2) {
                    if (phase == 2 && System.currentTimeMillis() - startTime > 1000 + delayBase) {
                        // Without answerOk, phase 2 stays put but the timer is still reset every
                        // second.
                        if (answerOk) {
                            phase++;
                            changed = true;
                            answerShown = true;
                            answerLocked = false;
                            answerAvailable[getCorrectIndex(cursorIndex2)] = false;
                            // Sound 12 plays when the focused button is the correct answer, 13
                            // otherwise.
                            if (focusedButton != getCorrectIndex(cursorIndex2)) {
                                playSound(13, 1);
                            } else {
                                playSound(12, 1);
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
                if (System.currentTimeMillis() - startTime > 2000 + delayBase) {
                    phase++;
                    // Phase rises every two seconds, and on reaching 2 the state changes to 16.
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
                    helpLines = null;
                    startTime = System.currentTimeMillis();
                    requestRepaint();
                }
                break;
            case 4:
                if (System.currentTimeMillis() - startTime > 4000) {
                    // Unlike state 3, the timer is not reset on leaving this state.
                    setState(6);
                    helpLines = null;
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
            case 30:

                if (System.currentTimeMillis() - startTime > 1500) {
                    // The timer resets every 1.5 s whether or not blink toggles.
                    if (!canDouble) {
                        blink = !blink;
                    }
                    startTime = System.currentTimeMillis();
                }
                needsRedraw = true;
                break;
            case 23: {
                if (phase == 2 && System.currentTimeMillis() - startTime > 2000 + delayBase) {
                    phase++;
                    dealerTurn = true;
                }
                needsRedraw = true;
                break;
            }
            case 22:
                // In phase 2, every 600 ms moves to the next mob and plays sound 9.
                if (phase == 2 && System.currentTimeMillis() - startTime > 600) {
                    currentMob++;
                    startTime = System.currentTimeMillis();
                    playSound(9, 1);
                }
                // endFlag is set only once, two seconds into phase 4.
                if (phase == 4 && !endFlag && System.currentTimeMillis() - startTime > 2000) {
                    endFlag = true;
                }

                break;
            case 2:
                // score2 is reset when moving on to state 3.
                if (System.currentTimeMillis() - startTime > 3000) {
                    setState(3);
                    score2 = 0;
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
                    // After four seconds plus delayBase, focus jumps to the correct answer and the
                    // game returns to state 20.
                    focusedButton = getCorrectIndex(cursorIndex2);
                    active2 = true;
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
                if (phase == 0 && System.currentTimeMillis() - startTime > 2000) {
                    phase = 1;
                    enableSound = true;
                    startTime = System.currentTimeMillis();
                    playSound(1, -1);
                } else if (phase == 1 && currentGroup < 2 && System.currentTimeMillis() - startTime > 2000) {
                    enableSound = true;
                    initMobs();
                    currentGroup++;
                    bgFrame = 0;
                    // Every member of the newly shown group gets item index 4.
                    for (int i = 0; i < groupMembers[currentGroup].length; i++) {
                        itemIndices[groupMembers[currentGroup][i]] = 4;
                    }
                    startTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - startTime > 2000) {
                    bonusTimer = 1;
                    setState(13);
                    endTime = 35;
                    gameEnded = true;
                    drawing = true;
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
    private static int focusedButton, dealCount;
    private static boolean answerOk;
    public static boolean active2;
    public static boolean[] answerAvailable;
    public static boolean changed;
    private static int currentMob;
    private static boolean endFlag, congratsShown, pauseFlag;
    private static int bgFrame;
    public static int idleTicks;
    private static boolean dealerTurn, canDouble, blink, fadeActive, inputLocked, recordDirty;
    private static boolean hasSave, answerShown;
    private int currentGroup;
    private static int[][] groupMembers;
    private static boolean enableSound;
    public static int endTime;
    public static boolean gameEnded;
    public static int bonusTimer;
    private static boolean fxStarted;
    private static int cursorCol, cursorRow;

    public static final void loadLevelFlags() {
        try {
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);
            int indx = 0;
            while (e.hasNextElement()) {
                // Flag sets are matched to records by their place in the enumeration, not by
                // record ID. Only the first three records visited count, even those skipped below.
                if (indx >= 3) {
                    break;
                }
                indx++;
                int ID = e.nextRecordId();
                byte[] buff = recordStore.getRecord(ID);
                // A nonzero first byte marks a saved game record, since saveOrLoadGame writes 1
                // there. Only records starting with 0 carry flags.
                if (buff[0] != 0) {
                    continue;
                }
                boolean inactivity = buff[1] != 0;
                // Only record 1 holds the inactivity byte; saveLevelFlags writes 0 there in
                // records 2 and 3.
                if (ID == 1) {
                    inactivityMode = inactivity;

                }

                // one bit per flag, starting at byte 2
                switch (indx) {
                    case 1:
                        if (disableLevels == null) {
                            disableLevels = new boolean[178 + 7];
                        }
                        for (int i = 0; i < 185; i++) {
                            // Flag i lives in byte 2 + i/8, bit i%8. Flag 10 is byte 3, bit 2, and
                            // the last of the 185 flags (184) is in byte 25.
                            disableLevels[i] = (buff[2 + (i >> 3)] & (1 << (i & 7))) > 0;
                        }
                        break;
                    case 2:
                        if (disableLevels2 == null) {
                            disableLevels2 = new boolean[256 + 6];
                        }
                        // 262 flags reach byte 2 + 261/8 = 34, the highest offset of the three
                        // sets, which still fits the 38-byte records written by saveLevelFlags.
                        for (int i = 0; i < 262; i++) {
                            disableLevels2[i] = (buff[2 + (i >> 3)] & (1 << (i & 7))) > 0;
                        }
                        break;

                    case 3:
                        if (disableLevels3 == null) {
                            disableLevels3 = new boolean[218 + 7];
                        }
                        for (int i = 0; i < 225; i++) {
                            disableLevels3[i] = (buff[2 + (i >> 3)] & (1 << (i & 7))) > 0;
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

    public static final void loadSoundFlag() {
        l1:
        try {
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);

            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                int ID = e.nextRecordId();
                if (ID != 1) {
                    continue;
                }

                byte[] buff = recordStore.getRecord(ID);
                inactivityMode = buff[1] != 0;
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
            // On an empty store the three records are added, so they get IDs 1, 2 and 3. Otherwise
            // records 1 to 3 are overwritten in place and must already exist, or setRecord throws
            // and the catch drops the rest of the save.
            boolean b = e.hasNextElement();
            boolean add = false;
            if (!b) {
                add = true;
            }

            // 38 bytes holds the largest set: 2 header bytes plus 33 bytes for 262 flags.
            byte[] buff = new byte[38];
            for (int r = 1; r < 4; r++) {
                buff[0] = 0;
                if (r == 1) {
                    buff[1] = inactivityMode ? (byte) 1 : (byte) 0;
                } else {
                    buff[1] = 0;
                }

                // The buffer is reused for all three records, so the previous record's bits must
                // be cleared before the next set is ORed in.
                for (int i = 2; i < buff.length; i++) {
                    buff[i] = 0;
                }
                switch (r) {
                    case 1:
                        if (disableLevels != null) {
                            for (int i = 0; i < 185; i++) {
                                if (disableLevels[i]) {
                                    buff[2 + (i >> 3)] |= (1 << (i & 7));
                                }
                            }
                        }
                        break;
                    case 2:
                        if (disableLevels2 != null) {
                            for (int i = 0; i < 262; i++) {
                                if (disableLevels2[i]) {
                                    buff[2 + (i >> 3)] |= (1 << (i & 7));
                                }
                            }
                        }
                        break;
                    case 3:
                        if (disableLevels3 != null) {
                            for (int i = 0; i < 225; i++) {
                                if (disableLevels3[i]) {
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
    private static RecordStore recordStore;

    private int recordCount, recordSlot, recordCursor, recordTemp;
    private static boolean inactivityMode;
    private static int gameTurn;
    private static boolean answerLocked;

    // Record layout: flag, type, three 8-byte values at 2, 10 and 18, name length at 26, name at 28.
    private void saveOrLoadGame(boolean save, int slot) {
        try {
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);

            if (save) {

                pendingName = playerName;

                gameTurn = pendingName.length();
                // With the name starting at offset 28, a 38-byte record leaves ten bytes for the
                // name.
                byte[] buff = new byte[38];

                int pos = 0;

                buff[pos++] = 1;
                buff[pos++] = (byte) recordTemp;
                // The type byte is written once and then cleared, so each save must set it again
                // through saveToSlot.
                recordTemp = 0;
                pos = writeLong(buff, pos, recordCount);
                pos = writeLong(buff, pos, recordSlot);
                pos = writeLong(buff, pos, recordCursor);
                pos = writeShort(buff, pos, gameTurn);
                writeString(buff, pos, pendingName);

                int id = -1;
                // Only a slot above 3 can be overwritten, and only if a record with that ID
                // exists. Any other slot breaks out at the first record, and a new record is
                // added.
                while (e.hasNextElement()) {
                    id = e.nextRecordId();
                    if (slot != -1 && slot > 3) {
                        if (id == slot) {
                            recordStore.setRecord(id, buff, 0, buff.length);
                            // Returning here still runs the finally block, which closes the store.
                            return;
                        }
                    } else {
                        break;
                    }
                }

                recordStore.addRecord(buff, 0, buff.length);

            } else if (e.hasNextElement()) {
                int ID = e.nextRecordId();
                byte[] buff = recordStore.getRecord(ID);
                hasSave = buff[0] != 0;
                recordTemp = buff[1];
                recordCount = readLong(buff, 2);
                recordSlot = readLong(buff, 10);
                recordCursor = readLong(buff, 18);
                gameTurn = readShortAt(buff, 26);
                pendingName = readString(buff, 28, gameTurn);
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
        recordCount = 0;
        recordSlot = 0;
        recordCursor = 0;

        // The type chooses which of the three values is filled and the other two stay 0.
        // loadSlotLists reads only the offset that matches the type.
        switch (type) {
            case 1:
                recordCount = score;
                recordTemp = 1;
                break;

            case 2:
                recordSlot = cursorIndex2 - 1;
                recordTemp = 2;
                break;
            case 3:

                // Stored as 100 - bankRoll, so a bankRoll of 30 is saved as 70.
                recordCursor = 100 - bankRoll;
                recordTemp = 3;

                break;
        }
        saveOrLoadGame(true, slot);
    }

    public final void loadSlotLists() {
        try {
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);

            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);

            if (rankCounts == null) {
                rankCounts = new int[10];
            }
            if (creditNames == null) {
                creditNames = new String[10];
            }
            if (paramsA == null) {
                paramsA = new int[10];
            }
            if (payoutTable == null) {
                payoutTable = new int[10];
            }
            if (creditValues == null) {
                creditValues = new String[10];
            }
            if (paramsB == null) {
                paramsB = new int[10];
            }
            if (distanceSlots == null) {
                distanceSlots = new int[10];
            }
            if (creditLabels == null) {
                creditLabels = new String[10];
            }
            if (distances == null) {
                distances = new int[10];
            }

            // An ID of -1 and a null name mark an empty entry in each list.
            for (int i = 0; i < 10; i++) {
                creditNames[i] = null;
                rankCounts[i] = -1;
                paramsA[i] = 0;
                creditValues[i] = null;
                payoutTable[i] = -1;
                paramsB[i] = 0;
                creditLabels[i] = null;
                distanceSlots[i] = -1;
                distances[i] = 0;
            }

            int i = 0, j = 0, k = 0;
            while (e.hasNextElement()) {
                int ID = e.nextRecordId();
                // IDs 1 to 4 hold the flag records and the player name record, so only higher IDs
                // are listed as saved results.
                if (ID <= 4) {
                    continue;
                }

                byte[] buff = recordStore.getRecord(ID);

                hasSave = buff[0] != 0;

                switch (buff[1]) {
                    case 1:
                        // Each list keeps at most ten entries, in enumeration order; further
                        // records of that type are ignored.
                        if (i < 10) {
                            paramsA[i] = readLong(buff, 2);
                            gameTurn = readShortAt(buff, 26);
                            pendingName = readString(buff, 28, gameTurn);
                            rankCounts[i] = ID;
                            creditNames[i] = pendingName;
                            i++;
                        }
                        break;

                    case 2:
                        if (j < 10) {
                            paramsB[j] = readLong(buff, 10);
                            gameTurn = readShortAt(buff, 26);
                            pendingName = readString(buff, 28, gameTurn);
                            payoutTable[j] = ID;
                            creditValues[j] = pendingName;
                            j++;
                        }
                        break;
                    case 3:
                        if (k < 10) {
                            distances[k] = readLong(buff, 18);
                            gameTurn = readShortAt(buff, 26);
                            pendingName = readString(buff, 28, gameTurn);
                            distanceSlots[k] = ID;
                            creditLabels[k] = pendingName;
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
                // The player name lives in record 4, with its length at offset 26 and its text at
                // 28, as in the saved game layout.
                if (ID != 4) {
                    continue;
                }

                byte[] buff = recordStore.getRecord(ID);
                hasSave = buff[0] != 0;
                gameTurn = readShortAt(buff, 26);
                System.out.println("length is " + gameTurn);
                playerName = readString(buff, 28, gameTurn);
                System.out.println("---RMS 1 : " + playerName);
                System.out.println("Player Name is " + pendingName);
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

    public final void deleteRecord() {
        try {
            recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
            System.out.println("Num : " + recordStore.getNumRecords());
            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);
            int i = 0;
            while (e.hasNextElement()) {
                System.out.println("recordID " + i);
                i++;
                int ID = e.nextRecordId();
                // Records 1 to 4 are never deleted.
                if (ID > 4) {
                    recordStore.deleteRecord(ID);
                    // The enumeration does not track changes, so it is rebuilt after each delete.
                    // It restarts from the beginning, so records 1 to 4 are visited again but
                    // kept.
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
        buff[pos++] = (byte) (value & 0xff);
        buff[pos++] = (byte) (value >>> 8 & 0xff);
        return pos;
    }

    /**
     * Bytes 4 to 7 use shifts of 32 to 56, which on an int act as 0 to 24, so they are ORed onto
     * the same positions as bytes 0 to 3. writeLong stores the same four bytes twice, so the int
     * read back equals the one written: 300 is stored as 2C 01 00 00 2C 01 00 00 and read back as
     * 300.
     */
    public static final int readLong(byte[] buff, int pos) {
        return buff[pos++] & 0xff | (buff[pos++] & 0xff) << 8 | (buff[pos++] & 0xff) << 16 | (buff[pos++] & 0xff) << 24
                | (buff[pos++] & 0xff) << 32 | (buff[pos++] & 0xff) << 40 | (buff[pos++] & 0xff) << 48
                | (buff[pos] & 0xff) << 56;
    }

    private int menuOption;
    private static String pendingName;

}
