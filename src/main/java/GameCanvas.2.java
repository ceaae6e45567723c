import javax.microedition.lcdui.Canvas;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    /**
     * This holds the same array object as deviceFlagTable[0], not a copy, so writes through either
     * name change both.
     */
    public static boolean[] gatePassedFlags = deviceFlagTable[0];
    public static final int[] bonusSlots;
    public static final int[] heightTable;
    public static final int[] keyIds;
    public static int cubeRow;
    public static int cursorStep;
    public static int cubeSlot;
    public boolean gameStarted;
    public static final int[][][] levelData;
    public static final int[] bonusTable;
    public static final int[] levelIds;
    public static boolean[] lockedFlags;
    public static boolean[] achievedFlags;
    public static boolean[] activeFlags;
    public static boolean[] bonusTaken;
    public static boolean[] cellShown;
    public static boolean[] cellDone;
    public static boolean[] bestFlags;
    public static boolean[] animFlags;
    public static byte[] levelStars;
    public static byte[] packetBuffer;
    public static int coins;
    public static int dropCount;
    public static int totalScore;
    public static int cameraX;
    public static int percent;
    public static int spawnRate;
    public static int[] costTable;
    public static int[] offsets;
    public static int[] coinValues;
    public static int[] baseValues;
    public static int[] maxValues;
    public static int[] fixedValues;
    public static int[] levelScores;
    /**
     * This indexes valueStack and typeStack together, which hold 15 entries each; a 16th push
     * throws ArrayIndexOutOfBoundsException.
     */
    public int stackPtr;
    public int[] valueStack = new int[15];
    /**
     * This runs parallel to valueStack, and entries at the same index belong together.
     */
    public int[] typeStack = new int[15];
    public int hitPoints;
    public int extraLives;
    public static final int[] blockWidths;
    public static final int[][] blockShapes;
    public static final int keyMapSize;
    public static final int[] colorPalette;
    public static final int[] brightnessTable;
    public static final int[] hintYOffsets;
    public static final int[] rewardTimes;
    public static final int[] stepOffsets;

    // item inventory (10 slots)
    public boolean[] itemSlots = new boolean[10];
    /**
     * itemIds, cursorStack and itemLevels run parallel to itemSlots, all sized 10, so any index
     * used must stay within 0 to 9 in each.
     */
    public int[] itemIds = new int[10];
    public int[] cursorStack = new int[10];
    public int[] itemLevels = new int[10];
    /**
     * Starts at 0, the first of the 10 inventory slots.
     */
    public int itemCursor = 0;
    public static final int[] menuCounts;
    public static int[] bestScores;
    public static int[][][] gridLevels;
    public static final int[] checksums;
    public static int keyBits;
    public static int keyBuffer;
    public static byte[] checkBuffer;
    public static boolean checkOk;
    public static boolean checkDone;
    public static boolean hasSave;
    public static int checkIndex;
    public static int pauseState;
    public long lastTickTime;
    public static final int[] checkSizes;
    public static final int[] checkLimits;
    public static final int[] checkOffsets;
    public int eventState = 0;
    public boolean paused = false;
    public boolean musicOn = true;
    /**
     * These indexes start at -1, which lies outside any array, so nothing counts as chosen until a
     * real index is set.
     */
    public int warnTextIndex = -1;
    public int bonusTimer = 0;
    public int selectedIndex = -1;
    public int unlockIndex = -1;
    public String statusText;
    public int viewW;
    public int viewH;
    public int statusBarH;
    public int softKeyY;
    public int menuLevel;
    public int menuIndex;
    public int animPhase;
    public int animRow;
    public int slideOffset;
    public static final int[][][] checkRoutes;
    /**
     * This starts as null, and code reading it before a dialog is set must allow for that.
     */
    public String dialogText = null;
    public int levelId;
    public int soundIndex = -1;
    public int bgLevel;
    public int slotId;
    public int changeTime;
    public int musicIndex;
    public int soundState;
    public int[] pointerPos = new int[2];
    public boolean confirmed = false;
}
