import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static int screenWidth;
    public static int centerX;
    public static int level = 1;
    public static boolean[] firstFlagRow = GameCanvas.flagTable[0];
    public float rotation;
    public static int frameCounter2 = 0;
    public static boolean paused3;
    public static boolean enabledFlag;
    public static int stateCode;
    public static int stateTimer;
    public SpriteFont menuFont;
    public static float deltaTime;
    public Mesh mainMesh;
    public static final float[] baseVector;
    public static float globalScale;
    public SpriteFont auxFont;
    public Mesh[] meshes;
    public float[] cameraPos = new float[3];
    public static final float[] defaultVector;
    public Racer playerRacer;
    public int[] meshIndices;
    public static final int[] frequencies;
    public static final int[] lookupTable;
    public static int heightIndex;
    public static int[] cubeOrientation;
    public static int scrollOffset;
    public static int lineCount;
    public static int difficulty4;
    public long lastKeyMask = -1L;
    public int fadeStep = 0;
    public int animFrame;
    public boolean altLayout;
    public static int selection;
    public static SpriteFont largeFont;
    public int selectedIndex = 0;
    public static SpriteFont fontMedium;
    public static SpriteFont smallFont;
    public boolean soundEnabled = true;
    public static long startTime;
    public float[] cameraTarget;
    public int[] vertexIndices;
    public int currentSlot = -1;
    public static int mode;
    public int maxCars;
    public static Appearance sharedAppearance;
    public static Image[] images;
    public SpriteFont bannerSprite;
    public short[][] chartData;
    public static float[] tempVector;
    public float[][][] pathPoints;
    public float progress;
    public Racer otherRacer;
    public float[] upVector = new float[3];
    public static int raceType;
    public Mesh[] cubeMeshes;
    public Texture2D[] cubeTextures;
    public int lapTotal;
    public int endIndex;
    public static String[] strings;
    public static int savedSelection;
    public static final int[] buttonMap;
    public boolean coinsEnabled;
    public float[][] bonusPos;
    public int[] bonusKinds2;
    public float[] bonusScale;
    public boolean[] bonusActive;
    public long[] bonusRespawn;
    public int bonusCount;
    public Mesh bonusMesh;
    public Texture2D baseTexture;
    public Texture2D bonusTexB;
    public static final int[] keyPads;
    public static final int[] keyDirs;
    public static final int[] bonusSlots2;
    public static final int[] rowNameIds;
    public static int groundIndex;
    public static int cursorStep;
    public static final int[] levelIds;
    public static boolean[] flagA;
    public static boolean[] achievedFlags;
    public static boolean[] activeFlags;
    public static boolean[] bonusTaken;
    public static boolean[] cellShown;
    public static boolean[] cellDone;
    public static boolean[] bestFlags;
    public static boolean[] animFlags;
    public static byte[] levelStars;
    public static byte[] packetBuffer;
    public static int dirIndex;
    public static int coins2;
    public static int dropCount;
    public static int totalScore;
    public static int percent;
    public static int[] costTable;
    public static int[] offsetA;
    public static int[] coinValues;
    public static int[] baseValues;
    public static int[] maxValues;
    public static int[] fixedValues;
    public static int[] levelScores;
    public int hitPoints;
    public int[] stackAn = new int[15];
    public int[] stackAh = new int[15];
    public int eventType;
    public int eventData;
    public static final int[] blockWidths;
    public static final int[][] blockShapes;
    public static final int blockShapeCount;
    public static final int[] colorPalette;
    public static final int[] brightnessTable;
    public static final int[] rewardTimes;
    public static final int[] hintYs;
    public static final int[] hintYOffsets;
    public boolean[] itemSlots = new boolean[10];
    public int[] itemIds2 = new int[10];
    public int[] cursorStack = new int[10];
    public int[] itemLevels = new int[10];
    public int itemCursor = 0;
    public static final int[] menuItems;
    public static int[] bestScores;
    public static int[][][] gridLevels;
    public static final int[] checksums;
    public static int keyBits;
    public static int keyBuffer;
    public static byte[] checkBuffer;
    public static boolean checkOk;
    public static boolean result;
    public static boolean hasSave;
    public int difficulty2 = 0;
    public boolean firstRun = false;
    public boolean musicOn = true;
    public int countdownX = -1;
    public int lastRow = 0;

    public final void loadVertices(int block) {
        // A negative block loads nothing and leaves the current bonus arrays as they are.
        if (block < 0) {
            return;
        }
        setData(readBlockBytes(block));
        // Two header bytes are skipped before the count.
        readByte();
        readByte();
        // The count is an unsigned byte, 0..255.
        this.bonusCount = readByte() & 255;
        this.bonusPos = new float[this.bonusCount][3];
        this.bonusKinds2 = new int[this.bonusCount];
        this.bonusActive = new boolean[this.bonusCount];
        this.bonusScale = new float[this.bonusCount];
        this.bonusRespawn = new long[this.bonusCount];
        for (int i = 0; i < this.bonusCount; i++) {
            // Coordinates are stored in thousandths. For example, 1500 becomes 1.5f.
            this.bonusPos[i][0] = readInt() / 1000.0f;
            this.bonusPos[i][1] = readInt() / 1000.0f;
            this.bonusPos[i][2] = readInt() / 1000.0f;
        }
    }

    public final void freeVertices() {
        if (this.bonusPos != null) {
            for (int i = 0; i < this.bonusCount; i++) {
                this.bonusPos[i] = null;
            }
            this.bonusPos = null;
        }
        // This zeroes the count together with the arrays, so loops over bonusCount never touch
        // freed arrays.
        this.bonusCount = 0;
        this.bonusMesh = null;
        this.bonusKinds2 = null;
        this.baseTexture = null;
        this.bonusTexB = null;
        this.coinsEnabled = false;
    }

    /**
     * Only the first entry of each group starts unlocked. refreshTextures runs after achievedFlags
     * is set so overlays match the new flags.
     */
    public final void resetState() {
        for (int i = 0; i < 6; i++) {
            if (i < 1) {
                flagA[i] = false;
            } else {
                flagA[i] = true;
            }
        }
        for (int i2 = 0; i2 < 6; i2++) {
            bestFlags[(i2 * 4) + 0] = false;
            for (int i3 = 1; i3 < 4; i3++) {
                bestFlags[(i2 * 4) + i3] = true;
            }
            achievedFlags[i2] = true;
            cubeOrientation[i2] = 0;
        }
        achievedFlags[0] = false;
        achievedFlags[1] = false;
        refreshTextures();
        for (int i4 = 0; i4 < 7; i4++) {
            activeFlags[i4] = true;
            bonusTaken[i4] = false;
            for (int i5 = 0; i5 < 5; i5++) {
                cellShown[(i4 * 5) + i5] = false;
                cellDone[(i4 * 5) + i5] = false;
            }
            // -1 marks a star slot as not yet earned; see updateProgress.
            levelStars[i4 * 2] = -1;
            levelStars[(i4 * 2) + 1] = -1;
        }
        activeFlags[0] = false;
        for (int i6 = 0; i6 < 3; i6++) {
            animFlags[i6] = false;
            packetBuffer[i6] = -1;
        }
        dirIndex = 0;
        coins2 = 1;
        dropCount = 0;
        totalScore = 0;
        percent = 0;
        // Records are reset to their worst values before any save is taken.
        initLevelArrays();
        this.countdownX = -1;
        this.lastRow = 0;
        this.firstRun = false;
        this.musicOn = true;
        paused3 = false;
        hasSave = false;
        stopSound();
    }

    public final void refreshTextures() {
        if (this.cubeMeshes == null) {
            return;
        }
        if (this.cubeTextures == null) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            if (this.cubeMeshes[i] != null) {
                // Achieved entries get no overlay texture. The others get one built from their
                // frequency.
                if (achievedFlags[i]) {
                    this.cubeTextures[i] = null;
                } else {
                    this.cubeTextures[i] = buildOverlayTexture(i, frequencies[i], 0);
                }
            }
        }
    }

    public final void setCompleted() {
        for (int i = 0; i < 6; i++) {
            flagA[i] = false;
        }
        for (int i2 = 0; i2 < 6; i2++) {
            for (int i3 = 0; i3 < 4; i3++) {
                bestFlags[(i2 * 4) + i3] = false;
            }
            achievedFlags[i2] = false;
        }
        refreshTextures();
        for (int i4 = 0; i4 < 7; i4++) {
            activeFlags[i4] = false;
        }
        // Setting dirIndex to the table length makes every score threshold count as passed.
        dirIndex = levelScores.length;
        coins2 = 7;
        dropCount = 3;
        percent = 100;
    }

    public final void loadTables() {
        // The tables are read in a fixed block order. Each block is an int count followed by that
        // many ints.
        setData(readBlockBytes(132));
        int count = readInt();
        offsetA = new int[count];
        for (int i = 0; i < count; i++) {
            offsetA[i] = readInt();
        }
        setData(readBlockBytes(133));
        int count2 = readInt();
        coinValues = new int[count2];
        for (int i2 = 0; i2 < count2; i2++) {
            coinValues[i2] = readInt();
        }
        setData(readBlockBytes(130));
        int count3 = readInt();
        baseValues = new int[count3];
        for (int i3 = 0; i3 < count3; i3++) {
            baseValues[i3] = readInt();
        }
        setData(readBlockBytes(131));
        int count4 = readInt();
        maxValues = new int[count4];
        for (int i4 = 0; i4 < count4; i4++) {
            maxValues[i4] = readInt();
        }
        setData(readBlockBytes(129));
        int count5 = readInt();
        fixedValues = new int[count5];
        for (int i5 = 0; i5 < count5; i5++) {
            fixedValues[i5] = readInt();
        }
        setData(readBlockBytes(135));
        int count6 = readInt();
        levelScores = new int[count6];
        for (int i6 = 0; i6 < count6; i6++) {
            levelScores[i6] = readInt();
        }
        setData(readBlockBytes(134));
        int count7 = readInt();
        costTable = new int[count7];
        for (int i7 = 0; i7 < count7; i7++) {
            costTable[i7] = readInt();
        }
    }

    public final int computeBonus() {
        int compensationValue = 0;
        if (mode == 0) {
            int rank = playerRacer.rank - 1;
            // costTable holds 8 entries per ground: 2 slot columns of 4 ranks each. For example,
            // groundIndex 1, currentSlot%5 = 1 and rank 3 give 8 + 4 + 2 = index 14.
            compensationValue = costTable[(groundIndex * 2 * 4) + ((currentSlot % 5) * 4) + rank];
        } else if (mode == 1) {
            if (this.altLayout) {
                // Each unit of endIndex - lapTotal is worth 500, capped per ground. For example, a
                // difference of 3 gives 1500 unless maxValues is lower.
                int extra = (this.endIndex - this.lapTotal) * 500;
                if (extra > maxValues[groundIndex]) {
                    extra = maxValues[groundIndex];
                }
                compensationValue = baseValues[groundIndex] + extra;
            }
        } else if (mode == 2) {
            if (this.altLayout) {
                // Half of the value above maxCars counts here, capped by coinValues for the
                // ground.
                int extra = ((int) playerRacer.value - this.maxCars) >> 1;
                if (extra > coinValues[groundIndex]) {
                    extra = coinValues[groundIndex];
                }
                compensationValue = offsetA[groundIndex] + extra;
            }
        } else if (mode == 3 && this.altLayout) {
            compensationValue = fixedValues[groundIndex];
        }
        // This stays 0 when mode is unmatched or altLayout is false in modes 1 to 3.
        return compensationValue;
    }

    /**
     * The counter is incremented before the write, so after clearStack (-1) the first push lands
     * at index 0. The stacks hold 15 entries, indices 0..14.
     */
    public final void pushState() {
        this.hitPoints++;
        this.stackAn[this.hitPoints] = this.eventType;
        this.stackAh[this.hitPoints] = this.eventData;
    }

    public final void pushEvent(int type, int data) {
        this.eventType = type;
        this.eventData = data;
        pushState();
    }

    /**
     * This pops in LIFO order, restoring eventType/eventData from the top entry before the counter
     * drops. A hitPoints of -1 means empty, as tested by isStackEmpty.
     */
    public final void popState2() {
        this.eventType = this.stackAn[this.hitPoints];
        this.eventData = this.stackAh[this.hitPoints];
        if (this.hitPoints >= 0) {
            this.hitPoints--;
        }
    }

    public final void clearStack() {
        this.hitPoints = -1;
    }

    public final boolean isStackEmpty() {
        return this.hitPoints < 0;
    }

    public final int getTableValue(int slot) {
        int row = slot / 5;
        int index = slot % 5;
        if (index < 1) {
            return -1;
        }
        // Slots run 5 per row, while levelScores holds 3 entries per row for indices 2..4. For
        // example, slot 12 (row 2, index 2) reads levelScores[6].
        return levelScores[(row * 3) + index + -2];
    }

    public final boolean isPhaseDone() {
        return dropCount <= 0;
    }

    /**
     * Each slot row has 5 cells in cellDone, at indices slot*5 .. slot*5+4.
     */
    public final boolean isAllFlagged(int slot) {
        for (int i = 0; i < 5; i++) {
            if (!cellDone[(slot * 5) + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * An active row counts as unlocked outright.
     */
    public final boolean isUnlocked(int slot) {
        int row = slot / 5;
        if (activeFlags[row]) {
            return true;
        }
        int index = slot % 5;
        if (index < 2) {
            // Indices 0 and 1 depend on coins2, and the other indices depend on dirIndex against
            // the same row*3+index-2 position that getTableValue uses.
            return coins2 <= row;
        }
        return dirIndex <= (row * 3) + index + -2;
    }

    public final void markSolved() {
        if (cellDone[currentSlot]) {
            return;
        }
        if (mode == 0) {
            // blockWidths gives, per ground, the worst rank that still counts as solved.
            if (playerRacer.rank <= blockWidths[groundIndex]) {
                cellDone[currentSlot] = true;
            }
        } else if (this.altLayout) {
            cellDone[currentSlot] = true;
        }
    }

    public final void fireTriggers() {
        if (groundIndex < 6) {
            // bestFlags holds 4 entries per ground, and entry 1 is awarded when all five cells of
            // the ground are done.
            int i2 = (groundIndex * 4) + 1;
            if (bestFlags[i2] && isAllFlagged(groundIndex)) {
                bestFlags[i2] = false;
                pushEvent(3, i2);
                percent++;
            }
        }
        // The loop stops at the first threshold above totalScore, so blockShapes must be ordered
        // by ascending column 0 or later entries are skipped.
        for (int i3 = 0; i3 < blockShapeCount && totalScore >= blockShapes[i3][0]; i3++) {
            int i2 = blockShapes[i3][1];
            if (bestFlags[i2]) {
                bestFlags[i2] = false;
                pushEvent(3, i2);
                percent++;
            }
        }
        int i;
        // A negative colorPalette entry means no award for that cursorStep.
        if (raceType == 2 && (i = colorPalette[cursorStep]) >= 0 && bestFlags[i] && meshIndices[0] == 0) {
            bestFlags[i] = false;
            pushEvent(3, i);
            percent++;
        }
    }

    public final void updateProgress() {
        if (mode == 0) {
            // levelStars keeps two bytes per ground, one per slot column. The value -1 written by
            // resetState reads as 255 through the mask, so any rank beats it.
            int starIndex = (groundIndex * 2) + (currentSlot % 5);
            int starValue = levelStars[starIndex] & 255;
            if (playerRacer.rank < starValue) {
                levelStars[starIndex] = (byte) (playerRacer.rank & 255);
            }
            int star0 = levelStars[groundIndex * 2] & 255;
            int star1 = levelStars[(groundIndex * 2) + 1] & 255;
            // Ranking first in both columns unlocks the next ground, and only once, because
            // flagA[next] is then cleared.
            if (star0 == 1 && star1 == 1) {
                int next = groundIndex - 0 + 1;
                if (next < 6 && flagA[next]) {
                    pushEvent(0, next);
                    percent++;
                    flagA[next] = false;
                }
            }
            // coins2 advances only when it equals the next ground, so row rewards arrive in order
            // and each at most once.
            if (coins2 < 7 && coins2 == groundIndex + 1 && star0 <= keyDirs[coins2] && star1 <= keyDirs[coins2]) {
                pushEvent(2, coins2 * 5);
                percent += 4;
                activeFlags[coins2] = false;
                if (bonusSlots2[coins2] >= 0) {
                    pushEvent(1, bonusSlots2[coins2]);
                    percent += 2;
                    achievedFlags[bonusSlots2[coins2]] = false;
                }
                coins2++;
            }
        }
        // the row is taken before the index advances, so the check uses the previous row
        int row = dirIndex / 3;
        // 21 = 7 rows × 3 score thresholds. Each passed threshold reports the encoded slot row*5 +
        // (dirIndex%3) + 2, which are the slot indices 2..4.
        while (row < 7 && !activeFlags[row] && dirIndex < 21 && totalScore >= levelScores[dirIndex]) {
            row = dirIndex / 3;
            pushEvent(2, (row * 5) + (dirIndex % 3) + 2);
            percent += 2;
            dirIndex++;
        }
        // At most three drop thresholds exist, and each one passed is reported once because
        // dropCount only grows.
        while (dropCount < 3 && totalScore >= levelIds[dropCount]) {
            pushEvent(4, dropCount);
            percent++;
            dropCount++;
        }
        fireTriggers();
    }

    public final void drawHud2(Graphics g) {
        String line1 = "";
        String line2 = "";
        switch (this.eventType) {
            case 0:
                line1 = new StringBuffer().append(strings[195]).append(" ").append(strings[193]).toString();
                line2 = strings[97 + this.eventData];
                break;
            case 1:
                line1 = new StringBuffer().append(strings[196]).append(" ").append(strings[193]).toString();
                line2 = strings[84 + this.eventData];
                break;
            case 2: {
                line1 = new StringBuffer().append(strings[194]).append(" ").append(strings[193]).toString();
                int slotRow = this.eventData / 5;
                int slotIndex = this.eventData % 5;
                // For event 2, eventData encodes row*5 + index, matching the slot numbering.
                line2 = new StringBuffer().append(strings[keyPads[slotIndex]]).append("\n").append(strings[278]).append(" ").append(strings[rowNameIds[slotRow]]).toString();
                break;
            }
            case 3: {
                line1 = new StringBuffer().append(strings[90]).append(" ").append(strings[193]).toString();
                // For event 3, eventData is a bestFlags index: 4 entries per ground.
                int row = this.eventData / 4;
                int col = this.eventData % 4;
                line2 = new StringBuffer().append(strings[84 + row]).append(" ").append(strings[92 + col]).toString();
                break;
            }
            case 4:
                line1 = new StringBuffer().append(strings[33]).append(" ").append(strings[193]).toString();
                line2 = strings[229 + this.eventData];
                break;
            default:
                break;
        }
        fontMedium.setStyle(1);
        fontMedium.drawText(g, line1, centerX, brightnessTable[level], 17);
        fontMedium.setStyle(0);
        fontMedium.drawText(g, line2, centerX, rewardTimes[level], 17);
        // A new banner is started only every 5th frame, which limits how fast the 10 slots refill.
        if (frameCounter2 % 5 == 0) {
            addMessage(positionOf(0, screenWidth), positionOf(hintYs[level], hintYOffsets[level]));
        }
        drawMessages(g);
    }

    public final void clearMessages() {
        for (int i = 0; i < 10; i++) {
            this.itemSlots[i] = false;
            this.itemIds2[i] = 0;
        }
        this.itemCursor = 0;
    }

    public final void addMessage(int messageId, int level) {
        // The 10 slots form a ring. When all are busy, the oldest message is overwritten.
        this.itemSlots[this.itemCursor] = true;
        this.itemIds2[this.itemCursor] = 0;
        this.cursorStack[this.itemCursor] = messageId;
        this.itemLevels[this.itemCursor] = level;
        this.itemCursor++;
        if (this.itemCursor >= 10) {
            this.itemCursor = 0;
        }
    }

    public final void drawMessages(Graphics g) {
        int totalFrames = bannerSprite.frameCount(0);
        for (int i = 0; i < 10; i++) {
            if (this.itemSlots[i]) {
                bannerSprite.drawFrame(g, 0, this.itemIds2[i], this.cursorStack[i], this.itemLevels[i], 0);
                int[] iArr = this.itemIds2;
                iArr[i] = iArr[i] + 1;
                // The slot is freed after its last animation frame has been drawn.
                if (this.itemIds2[i] >= totalFrames) {
                    this.itemSlots[i] = false;
                    this.itemIds2[i] = 0;
                }
            }
        }
    }

    public final void initLevelArrays() {
        for (int i = 0; i < 14; i++) {
            bestScores[i] = Integer.MAX_VALUE;
        }
        for (int i2 = 0; i2 < 7; i2++) {
            for (int i4 = 0; i4 < 5; i4++) {
                // A column whose keyPads entry is 39 uses a per-row menu entry, 4 +
                // buttonMap[row]; other columns use their own index.
                int tableIndex = keyPads[i4] == 39 ? 4 + buttonMap[i2] : i4;
                int value = menuItems[tableIndex];
                boolean lower = value < 1;
                for (int i5 = 0; i5 < 1; i5++) {
                    // Each record starts at the worst value for its direction (MAX when value < 1,
                    // MIN otherwise), so the first real result always replaces it.
                    gridLevels[i2][i4][i5] = lower ? Integer.MAX_VALUE : Integer.MIN_VALUE;
                }
            }
        }
    }

    public final void updateRecord(int slot, int value) {
        int row = slot / 5;
        int column = slot % 5;
        int idx = keyPads[column] == 39 ? 4 + buttonMap[row] : column;
        int n = menuItems[idx];
        // The one stored record and the new value are sorted together. Which end is kept depends
        // on whether n < 1, and only depth 1 is stored.
        int[] sorted = new int[2];
        for (int i = 0; i < 1; i++) {
            sorted[i] = gridLevels[row][column][i];
        }
        sorted[1] = value;
        boolean ascending = n < 1;
        sortValues(sorted, 0, 1);
        if (!ascending) {
            for (int i2 = 0; i2 < 1; i2++) {
                gridLevels[row][column][i2] = sorted[i2];
            }
            return;
        }
        for (int i3 = 0; i3 < 1; i3++) {
            gridLevels[row][column][i3] = sorted[1 - i3];
        }
    }

    public static final boolean isFlagSet(int index) {
        // index is a bit position 0..31 in keyBits.
        return (keyBits & (1 << index)) != 0;
    }

    public static final void clearFlag(int index) {
        if ((keyBits & (1 << index)) != 0) {
            keyBits &= ~(1 << index);
        }
    }

    // builds a code from digit, '*' and '#' presses and toggles the matching flag
    public final void handleKey(int code) {
        // '#' (35) restarts the buffer at 10, '*' (42) appends the nibble 11, and each digit
        // appends its own nibble. Nibbles older than eight presses shift out of the int.
        if (code == 35) {
            keyBuffer = 10;
        } else if (code == 42) {
            keyBuffer = (keyBuffer << 4) + 11;
        } else if (code >= 48 && code <= 57) {
            keyBuffer = (keyBuffer << 4) + (code - 48);
        }
        for (int i = 0; i < 5; i++) {
            // A match toggles the matching bit and clears the buffer, so the next code starts
            // fresh.
            if (checksums[i] == keyBuffer) {
                if ((keyBits & (1 << i)) != 0) {
                    keyBits &= ~(1 << i);
                } else {
                    keyBits |= 1 << i;
                }
                keyBuffer = 0;
            }
        }
        // Bit 0 clears every bit, marks all progress complete and persists it at once.
        if (isFlagSet(0)) {
            keyBits = 0;
            setCompleted();
            syncRecordStore(true);
        }
        // Bit 4 is cleared right away, so each entry of its code adds 500000 exactly once.
        if (isFlagSet(4)) {
            clearFlag(4);
            totalScore += 500000;
            syncRecordStore(true);
        }
    }

    public static final void initSaveData() {
        // On first use the array is allocated, and Java zero-fills it. Later calls zero the
        // existing array in place instead.
        if (checkBuffer == null) {
            checkBuffer = new byte[358];
            return;
        }
        for (int i = 0; i < 358; i++) {
            checkBuffer[i] = 0;
        }
    }

    /**
     * Save layout inside the 358-byte buffer: 1..7 settings, 8..13 flagA, 14..19 achievedFlags,
     * 20..26 activeFlags, 27..33 bonusTaken, 34..68 cellShown, 69..103 cellDone, 104..117
     * levelStars, 118 coins2, 119 dirIndex, 120..123 totalScore, 124 percent, 125..180 bestScores,
     * 181..320 gridLevels, 321..326 misc, 327..332 anim/packet, 333..356 bestFlags. Byte 0 is not
     * written here.
     */
    public final void saveState() {
        checkBuffer[1] = (byte) (checkOk ? 1 : 0);
        checkBuffer[2] = (byte) (result ? 1 : 0);
        // Byte 3 is rewritten only while checkOk is false; otherwise it keeps whatever value it
        // already held.
        if (!checkOk) {
            checkBuffer[3] = (byte) savedSelection;
        }
        checkBuffer[4] = (byte) difficulty4;
        checkBuffer[5] = (byte) (paused3 ? 1 : 0);
        checkBuffer[6] = (byte) (hasSave ? 1 : 0);
        checkBuffer[7] = (byte) (this.soundEnabled ? 1 : 0);
        for (int i = 0; i < 6; i++) {
            checkBuffer[8 + i] = (byte) (flagA[i] ? 1 : 0);
        }
        for (int i2 = 0; i2 < 6; i2++) {
            for (int i3 = 0; i3 < 4; i3++) {
                checkBuffer[333 + (i2 * 4) + i3] = (byte) (bestFlags[(i2 * 4) + i3] ? 1 : 0);
            }
            checkBuffer[14 + i2] = (byte) (achievedFlags[i2] ? 1 : 0);
        }
        for (int i4 = 0; i4 < 7; i4++) {
            checkBuffer[20 + i4] = (byte) (activeFlags[i4] ? 1 : 0);
            checkBuffer[27 + i4] = (byte) (bonusTaken[i4] ? 1 : 0);
            for (int i5 = 0; i5 < 5; i5++) {
                checkBuffer[34 + (i4 * 5) + i5] = (byte) (cellShown[(i4 * 5) + i5] ? 1 : 0);
                checkBuffer[69 + (i4 * 5) + i5] = (byte) (cellDone[(i4 * 5) + i5] ? 1 : 0);
            }
            checkBuffer[104 + (i4 * 2)] = levelStars[i4 * 2];
            checkBuffer[104 + (i4 * 2) + 1] = levelStars[(i4 * 2) + 1];
        }
        for (int i6 = 0; i6 < 3; i6++) {
            checkBuffer[327 + i6] = (byte) (animFlags[i6] ? 1 : 0);
            checkBuffer[330 + i6] = packetBuffer[i6];
        }
        checkBuffer[118] = (byte) coins2;
        checkBuffer[119] = (byte) dirIndex;
        writeInt(totalScore, 120);
        checkBuffer[124] = (byte) percent;
        for (int i7 = 0; i7 < 14; i7++) {
            // 14 ints of 4 bytes each fill 125..180, which ends right where gridLevels begins at
            // 181.
            writeInt(bestScores[i7], 125 + (i7 * 4));
        }
        int idx = 0;
        for (int i8 = 0; i8 < 7; i8++) {
            for (int i9 = 0; i9 < 5; i9++) {
                for (int i10 = 0; i10 < 1; i10++) {
                    // 7 rows × 5 columns × 1 entry gives 35 ints, which fill 181..320.
                    writeInt(gridLevels[i8][i9][i10], 181 + (idx * 4));
                    idx++;
                }
            }
        }
        // A countdownX of -1 is stored as the byte 0xFF.
        checkBuffer[321] = (byte) this.countdownX;
        checkBuffer[322] = (byte) this.lastRow;
        checkBuffer[323] = (byte) (this.firstRun ? 1 : 0);
        checkBuffer[324] = (byte) (this.musicOn ? 1 : 0);
        checkBuffer[325] = (byte) this.difficulty2;
        checkBuffer[326] = (byte) dropCount;
    }

    // big-endian int from the save buffer
    public static final int readSaveInt(int offset) {
        // Each byte is shifted and then masked, so sign extension from Java's signed bytes cannot
        // leak into the higher bytes. For example, bytes 0x01 0x02 0x03 0x04 give 0x01020304, and
        // bytes 0xFF 0xFF 0xFF 0xFE give -2.
        return ((checkBuffer[offset] << 24) & ~0xffffff) + ((checkBuffer[offset + 1] << 16) & 0xff0000)
                + ((checkBuffer[offset + 2] << 8) & 0xff00) + (checkBuffer[offset + 3] & 0xff);
    }

    public static final void writeInt(int value, int offset) {
        // The shift is arithmetic, but the byte cast keeps only the low 8 bits, so negative values
        // still round-trip through readSaveInt. For example, 500000 (0x0007A120) is stored as 00
        // 07 A1 20.
        checkBuffer[offset] = (byte) ((value & ~0xffffff) >> 24);
        checkBuffer[offset + 1] = (byte) ((value & 0xff0000) >> 16);
        checkBuffer[offset + 2] = (byte) ((value & 0xff00) >> 8);
        checkBuffer[offset + 3] = (byte) (value & 0xff);
    }
}
