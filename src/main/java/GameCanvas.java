import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The canvas is also the `Runnable` driving the game thread and the `PlayerListener` receiving
 * media events from `music`.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    public static boolean gameLoaded;
    public static GameCanvas instance;
    public static long drawFrame;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public static int angleStep;
    public static int frameTimer;
    /**
     * Levels start at 1, not 0.
     */
    public static int level = 1;
    /**
     * This holds three flags; valid indices are 0..2.
     */
    public static boolean[] flags = new boolean[3];
    /**
     * Each row holds nine per-device flags. Any code indexing a row must stay within 0..8, and
     * both rows must keep the same length.
     */
    public static final boolean[][] deviceFlagTable = {
        {false, true, false, false, false, false, false, false, false},
        {true, true, true, true, true, false, false, true, false}
    };
    /**
     * This reads a static field through `instance` while `instance` is still null. Java resolves
     * static access by the declared type, so it does not throw. It binds `defaultFlags` to row 0
     * of `deviceFlagTable` itself, not to a copy.
     */
    public static boolean[] defaultFlags = instance.deviceFlagTable[0];
    public static String statusText;
    /**
     * A value of -1 means nothing is selected.
     */
    public static int selectedIndex3 = -1;
    /**
     * These are three groups of model names. A group's position in the outer array is its
     * identity, so reordering the groups changes which group a model lands in.
     */
    public static final String[][] deviceModels = {
        {"nokia5700", "nokia6110", "nokia6120", "nokia6290", "nokia6630", "nokia6680", "nokia6681", "nokian70", "nokian72", "nokian73", "nokiae61", "nokiae62"},
        {"sonyericssonw850", "sonyericssonk800", "nokian93", "nokian93i", "nokian95", "sonyericssonk810i", "sonyericssonk550", "Sagemmy600X"},
        {"sonyericssonz520", "sonyericssonf500", "sonyericssonk310", "sonyericssonk320", "sonyericssonk510", "sonyericssonw200", "sonyericssonw300", "sonyericssonz530", "nokia5500", "nokiae60", "nokian80", "nokiae70", "nokian90", "sonyericssonw900", "sonyericssont650", "sonyericssont921", "sonyericssonw580", "sonyericssonk750", "sonyericssonw800", "sonyericssonw810", "sonyericssonv600", "sonyericssonw700", "sonyericssonw550"}
    };
    public static final int[] lapCounts = {0, 1, 0};
    public int maxRacers;
    public float scale2;
    /**
     * This is the default actor capacity. The per-actor arrays below are sized with a literal 15
     * at construction, so raising this value does not grow them.
     */
    public static int entityCap = 15;
    public static boolean paused = false;
    public static boolean musicEnabled = true;
    public static int frameCounter2 = 0;
    public long lastPaintMillis;
    public static boolean paused3;
    /**
     * These hold the same values as `softKeyCodes`. The two arrays are separate objects, so
     * changing one leaves the other unchanged.
     */
    private static final int[] menuKeyCodes = {358, 359, 360, 361, 362, 363, 364};
    public static final int[] softKeyCodes = {358, 359, 360, 361, 362, 363, 364};
    private static final int[] explosionFrames = {365, 366, 367, 368, 369, 370};
    private static final int[][] gearIds = {{371, 377, 372, 375, 374, 376, 373}};
    public static int phase;
    private static Player music;
    private static byte[][] dataBlocks;
    public static int actionCode;
    public static boolean inputLocked;
    public static int menuIndex;
    public static boolean active;
    public static int currentLevel;
    public static int keysHeld;
    public static int keysPressed;
    public static int keysCurrent;
    public static int keysNew;
    public static int frameCounter;
    public static boolean keysDisabled;
    public static int coins;
    public static int combo;
    public static int cameraMode;
    /**
     * Every static final field declared without a value must be assigned exactly once during class
     * initialization. Otherwise the class will not compile.
     */
    public static final float[][] matrices;
    public static final float[][] rotations;
    public int pageCount;
    public int[] boneIndices;
    public int state;
    public int frameCounter4;
    public int animationState;
    public SpriteFont cameraNode2;
    public int selectedIndex = 0;
    public static boolean flipped;
    public static final int[] colorIndices;
    public SpriteFont hud;
    public int menuX;
    public int tickCount;
    public int lastDirection = 1;
    public static float scrollOffset;
    /**
     * This is a 1x1 mutable image. Only mutable images allow `getGraphics()`, which is why it is
     * created with `createImage(width, height)`.
     */
    public Image probeImage = Image.createImage(1, 1);
    public Graphics probeGraphics = probeImage.getGraphics();
    public int spawnCount;
    public Mesh shadowMesh;
    public static final float[] cameraPosition2;
    public static final float[] cameraDistances;
    public static final float[] playerSpawn;
    public static final float[] unitX;
    public static final float[] upVector;
    public static final float[] orbitSpeeds;
    public float[] cameraPos2 = new float[3];
    public float[] cameraTarget2 = new float[3];
    public static int baseHeight;
    public static int maxCommandLimit;
    public int pendingOffset = 0;
    public int selectedIndex2 = 0;
    public int scrollY = 0;
    public static final int[] frameIds;
    public static final int[] iconYs;
    public static final int[] heights;
    public int pendingAction2 = 0;
    public static Graphics3D graphics3D;
    public Background background = new Background();
    public static Fog fog;
    public static float fieldOfView;
    public static float zoomLevel;
    public static final float[] bufferScale;
    public static float cameraHeight;
    public SpriteFont altFont;
    public int menuState = 0;
    public boolean followCamera = true;
    public SpriteFont stage;
    public int stepValue = 1;
    public int spriteIndex = 1;
    public int panelCount = 1;
    public static final int[] pitchIds;
    public Mesh wingMesh;
    public Mesh explosionMesh;
    public Mesh mesh3;
    public Mesh mesh4;
    public Mesh wheelMesh;
    public Mesh[] wheelMeshes;
    public float[] cameraPos = new float[3];
    public static final float[] angleTable;
    public static Transform cameraTransform;
    public boolean flagged;
    public float yawOffset;
    public int viewX;
    public Actor player;
    public static int frameCount;
    public Actor[] actors;
    public int[] indexList;
    public int[] positions;
    public int[] pointIndices;
    public int[] targetIndices;
    public int[] meshIndices;
    public static final int[] bufferOffsetsX;
    public static final int[] lapIds;
    public static final int[] segmentIds;
    public static boolean[] blockedFlags;
    public static final int[] tierOffsets;
    public static int pieceTotal;
    public static int[] pieceOrder;
    public static int tileIndex;
    public static final float[] polyScale;
    public static int leaderIndex;
    public static int lastSlot;
    public static int lastSlotIndex;
    public Mesh cameraMesh;
    public Transform spriteTransform;
    public boolean resetRequested = false;
    public static int difficulty4;
    public static final int[] categories;
    public static int difficulty3;
    public int lastSound = 0;
    /**
     * A value of -1 means no key has been recorded yet.
     */
    public int lastKey = -1;
    /**
     * All bits are set until the first real mask is stored.
     */
    public long lastKeyMask = -1L;
    public int fadeStep = 0;
    public int jumps = 0;
    public int attackTimer = 0;
    public int comboCount = 0;
    public float[] offsetVector = new float[3];
    public float[] bounceOffset = new float[3];
    public int countdownTick = 0;
    public boolean isRunning = false;
    public static SpriteFont coinFont;
    public int hitCount;
    public static final int[] costs;
    public int animFrame3;
    public int countdownHeight;
    public boolean isCached;
    public static int[] playerSlots;
    public static int[] cooldowns;
    public static final int[] columnOffsets;
    public static final int[] health;
    public static final int[] radii;
    public static final int[] labelX;
    public static final int[] colorTable3;
    public static final int[] angles;
    public static final int[] counts;
    public static final int[] masses;
    public static final int[] bounds;
    public static final int[] baseY;
    public static final int[] offsets;
    public static final int[] bonuses;
    public static boolean[] dirtyRows;
    public static long[] finishTimes;
    public static final int[] colorBits;
    public int bannerLeft;
    public int baseY2;
    public Image hudImage;
    public int tileWidth;
    public int tileHeight;
    public int controlMode = 0;
    public static final int[] rates;
    public static final int[] lengths;
    public static final int[] stepTableF;
    public static final int[] colorTable2;
    public static final int[] depths;
    public static float[] tempVector;
    public long phaseEndTime;
    public int phaseStepCount;
    public int phaseStep;
    public float bobHeight;
    public boolean isRaceOver = false;
    public boolean isWon = false;
    public boolean finished2 = false;
    public boolean phaseIsAlternating = false;
    public int phaseSubState = 0;
    public static final int[] gaps;
    public static int hoverIndex;
    public static int stepIndex;
    public static int score;
    public static int tickOffset;
    public int[] minimapX;
    public int[] minimapY;
    public boolean isFirstFrame = true;
    public static SpriteFont minimapFont;
    public static final int[] fontIds;
    public static final int[] coordOffsets;
    /**
     * There are six fade state slots, indexed 0..5.
     */
    public int[] fadeStates = new int[6];
    public static int cameraCount;
    public static int cameraStyle;
    public static int carCount;
    public static int messageColor;
    public static int dropCount;
    public static int iconCount;
    public static SpriteFont titleFont;
    public int comboWidth = 0;
    public int comboBlinkCount = 0;
    public static SpriteFont fontLarge;
    public static SpriteFont fontMedium;
    public static SpriteFont imageLoader;
    public static SpriteFont activeFont;
    public static SpriteFont digitFont;
    public static final int[] bonusTable2;
    public static final int[] segments;
    public static int lastHitIndex;
    public static final int[] speeds;
    public static final int[] bonusValues;
    public static final int[] tierCounts;
    public static final int[] buttonHeights;
    public static final int[] cellHeights;
    public boolean enabled = true;
    public boolean soundEnabled = true;
    /**
     * Starting at `Long.MAX_VALUE` means the first completed lap always compares as a new best.
     */
    public long bestLapTime = Long.MAX_VALUE;
    /**
     * A value of -1 means no lap has finished yet.
     */
    public long lastLapTime = -1L;
    /**
     * A value of -1 means no lap timing has started.
     */
    public long lapStartTime = -1L;
    public boolean lapMessageShown = false;
    public boolean dirty = false;
    /**
     * A value of -1 means no lap message is counting down.
     */
    public int lapMessageTimer = -1;
    public static final int[] dropRates;
    public static final int[] animDelay;
    public static final int[] boostLevels;
    public static final int[] hitRanges;
    public static final int[] soundVolumes;
    public static final int[] lanes;
    public static final int[] flashTimes;
    public static final int[] powerups;
    public static final int[] fogDistances;
    public static long startTime;
    public static long bestTime;
    public static long elapsedTime;
    public static long clockNow;
    public static long clockPending;
    public static long frameEnd;
    public static boolean timerRunning;
    public static boolean isBackground;
    public float[] cameraTarget;
    public int lapCounter;
    public int[] carIds2;
    public int[] bufferA;
    public int[] pathIndices;
    public int[] carIndices;
    public int[] carSpeeds;
    public int[] carDistances;
    public int[] carGrid;
    public int[] carRanks;
    public int[] carBoosts2;
    public int[] carColors2;
    public int[] carPenalties;
    public int[] carFuel;
    public int[] carCounts;
    public int[] carTurns;
    public int[] bufferC;
    public int[] tempIndices;
    public float[] tempAngles;
    public float[] carThrottle;
    public float[] carGrip;
    public int[] carMass;
    public int[] carBrakeRates;
    public int[] carTires;
    public int[] carBrakes;
    public int[] carEngine;
    public int[] carGears;
    public int[] carSpin;
    public int[] positionIds;
    public int[] vertexIndices;
    public int[] meshQuads;
    public int[] carVelocity;
    public int[] carBlinks;
    public int[] carRadius;
    public int[] carHeight;
    public int[] carWidth;
    public int[] carFlags;
    public int[] carTargets;
    public int[] carStamina;
    /**
     * A value of -1 means no slot is current.
     */
    public int currentSlot = -1;
    public float[] tempPosition = new float[3];
    public static float[] scratchFloats;
    public static int cameraPreset;
    public static final int[] chainLengths;
    public static final float[] tempFloats;
    public static int flagBits;
    public int boneStart;
    public static float[] sinScale;
    public static float[] gradientSteps;
    public static float[] tempVectorB;
    public int advanceRound = 0;
    public static Random random;
    public static float[] sinTableLarge;
    public static float[] atanTable;
    public static float[] smoothTable;
    public static float[] tempAngles2;
    public static float[] hitDistances;
    public static float[] quadScratch;
    public static float[] fadeValues;
    public static float[] yawScratch;
    public static float[] matrix;
    public static DataInputStream dataStream;
    public static float gravityScale;
    public static float rollScale;
    public static final float[] lightColor;
    public static final float[] xorKey;
    public static Mesh[] cubeMeshList;
    public static int[] cachedImageIds;
    public static Texture2D[] boneTextures;
    public static Texture2D[] bumpTextures;
    public static int meshCapacity;
    public static Object3D[] loadedObjects;
    public static int activeMeshCount;
    public static Appearance appearanceA;
    public static Appearance appearance2;
    public static Texture2D[] overlayTextures;
    public static int[] meshTimes;
    public static int textureSlot;
    public static Image[] icons;
    public static int[] soundTypes;
    public static int cachedCount;
    public static final int[] priorityTable;
    public static final int[] magicValues;
    private int shadowOffsetX;
    private int shadowOffsetY;
    public SpriteFont leftPanel;
    private Image offscreenImage = null;
    public SpriteFont rightPanel;
    private int menuIndex2 = 0;
    private int scrollPos = 0;
    public SpriteFont bottomPanel;
    private boolean hasOverlay = true;
    public static SpriteFont starSprite;
    public static final int[] textSpeeds;
    public static final int[] slotOrder;
    public static int shipCount;
    public static int lastFrameTick;
    public static int effectCount2;
    public static int lastKey2;
    public float[][] vertexSlots;
    public short[][] faceVertexIndices;
    public short[][] chartData;
    public static float[] gains;
    public int trackCursor;
    public float[] planeOffsets;
    public float[] scratchTimes;
    public float perimeter;
    public float[][] planeNormals;
    public float[][] triangleVerts;
    public int stepCount2;
    public int[] shadowIds;
    public short[][] segmentBuffers;
    public short[] indexData;
    public static float[] shadeTable;
    public static float[] scratchWeights;
    public static float[] springRates;
    public static float[] rampValues;
    public static float[][] vertexNormals;
    public static float[][] edgeNormals;
    public static int[] rotationOrder;
    public static int[] faceOrder;
    public static float[] weightArray;
    public static float[] bannerScales;
    public static float[] depthScratch;
    public float[][][] tierMatrices;
    public float[][][] pathRotations;
    public int segmentCount = 0;
    public int[] slotPrefixes;
    public static int cacheCount;
    public static byte[] dataBuffer;
    public Camera camera = new Camera();
    public static Transform cameraTransformA;
    public static Transform worldTransform;
    public float viewHeight;
    public float fovScale;
    public float focalLength;
    public float nearPlane;
    public static float[] worldUp;
    public float[] targetPosition = new float[3];
    public float[] rotationAngles = new float[3];
    public float[] upRef = new float[3];
    public static float[] scratchVector;
    public static float[] playerPosition;
    public Actor currentActor;
    public float[] cameraPosition = new float[3];
    public float[] lookTarget = new float[3];
    public float[] lookDirection = new float[3];
    public float[] desiredAngles = new float[3];
    public float[] smoothedPosition = new float[3];
    public float[] smoothedTarget = new float[3];
    public float[] smoothedDirection = new float[3];
    public float[] smoothedAngles = new float[3];
    public float turnSpeed;
    public float currentHeight;
    public float minHeight = -0.3F;
    public float maxHeight = 0.8F;
    public float lookHeight = 1.2F;
    public float heightOffset = 2.7F;
    public boolean isShaking = false;
    public int shakeSeedA;
    public float[] wheelOffsets = new float[3];
    public static int effectSlot;
    public static final float[] gravityVec;
    public static final int shakeDuration;
    public boolean autoUpdate = true;
    public int trackCount;
    public static Mesh trackMesh;
    public int[] trackTypes;
    public float[][] trackPositions;
    public float[][] trackRotations;
    public float[][] trackAngles;
    public float trackPhase;
    public boolean trackReverse;
    public int textureIndex;
    public Texture2D[] trackTextures;
    public static final int[] trackTextureIds;
    public static int fadeTime;
    public int animFrame;
    public int animCounter;
    public static float[] scratchDirection;
    public static float[] relativeVector;
    public static float[] relativeDirection;
    public static float[] crossA;
    public static float[] crossB;
    public static float[] relativeVector2;
    public static float[] relativeDirection2;
    public static float[] dotResult;
    public int pieceCount;
    public float[][] piecePositions;
    public float[][] pieceDirections;
    public int vertexCount;
    public int faceCount;
    public float[][] vertices;
    public short[] faceA;
    public short[] faceB;
    public short[][] faceNeighbors;
    public int obstacleCount;
    public float[][] obstacleNormals;
    public float[][] obstacleDirections;
    public float[][] obstacleForward;
    public float[][] obstacleSide;
    public float[] obstacleWidths;
    public float[] obstacleDepths;
    public float[] obstacleHeights;
    public float[] obstacleSizes;
    public Transform[] obstacleTransforms;
    public Transform[] obstacleInverses;
    public static Mesh[] obstacleMeshes;
    public int meshIndex = 0;
    public static final int[] meshIds;
    public int frameCounter5 = 0;
    public static float[] localPoint;
    public static float[] localOffset;
    public static final float[] curveValues;
    public static final int curveSteps;
    public static final float[] curveSlopes;
    public static float[] bankAngles;
    public static float[] pitchAngles;
    public static float[] spanScratch;
    public static float[] normalScratch;
    public static float[] scratchEdgeA;
    public static float[] cameraTable;
    public static float[] stepOffsets;
    public static float[] scratchLocalB;
    public static float[] scratchCenter;
    public static float[] scratchDelta;
    private float shakeAmount = 0.0F;
    public static int lastCarIndex;
    private int cursorIndex;
    private int trailCount;
    private int lastTick;
    private int triangleTotal;
    private float[][] cachedVerts;
    private int[] loadedIndices;
    private short[] shortVertexData;
    /**
     * This array and the other per-actor arrays up to `transforms` all have 15 slots. A given
     * actor index must be valid in every one of them.
     */
    public float[][] boneMatrices = new float[15][];
    public float[][] boneInverses = new float[15][];
    public float[][] actorPathDir = new float[15][];
    public float[] actorSpeed = new float[15];
    public float[] actorRadius = new float[15];
    public float[] actorAmplitude = new float[15];
    public float[] actorYaw = new float[15];
    public float[][] actorWorldPos = new float[15][];
    public boolean[] actorFlags = new boolean[15];
    public float[] actorTimers = new float[15];
    /**
     * A value of -1 means no actor is hovered.
     */
    public int hoveredActor = -1;
    public Transform[] actorTransforms = new Transform[15];
    public Transform[] transforms = new Transform[15];
    public static Mesh bodyMeshShared;
    public static byte[] bufferBytes;
    public VertexBuffer vertexBuffer = new VertexBuffer();
    public IndexBuffer indexBufferMain;
    public Appearance gridAppearance = new Appearance();
    public PolygonMode gridPolygonMode = new PolygonMode();
    public CompositingMode gridCompositing = new CompositingMode();
    public VertexArray gridPositions;
    public float[] gridOrigin = new float[3];
    public float gridCellSize;
    public float gridScale;
    public int[] stripCounts;
    public static float[] tempGradient;
    private static int loadCounter;
    public static float[][] gridHeights;
    public static float[][] effectDirs;
    public static float[][] effectVelocities;
    public static Transform[] effectTransforms;
    public static float[] effectAngles;
    public static int[] effectTypes;
    /**
     * This holds four plane coefficients, one per term of the plane equation.
     */
    public float[] planeCoefficients = new float[4];
    public static float[][] sourceVerts;
    public static float[][] sourceNormals;
    public static float[] uvScratch;
    public static float[] bonusPosScratch;
    public static int[] effectKind;
    public static float[] effectScale;
    public static float[] linearScratch;
    public static int[] bumpCounts;
    /**
     * There are two HUD font slots, indexed 0..1.
     */
    public SpriteFont[] hudFonts = new SpriteFont[2];
    public static final float[] sinLut;
    public static final float[] zeroVector;
    public static SpriteFont fallbackFont;
    public static float[] lightVec;
    public static Transform shadowTransform;
    public static int dropCounter;
    public static float[] scaleScratch;
    public boolean needsRedraw = false;
    public static float[][] pointTable;
    public static float[] timeScratch;
    public static float[] angleScratch;
    /**
     * This holds 50 points, each with three coordinates. `trailHead` must stay within 0..49 when
     * indexing it.
     */
    public float[][] trailPoints = new float[50][3];
    public int trailHead = 0;
    public static int selectionIndex;
    public static int bannerTimer;
    public static int holdCount;
    public static int itemCount;
    public static int rowCount;
    public static int helpIndex;
    public static int helpPage;
    public static int[] itemIds;
    public static int[][] cellIndices;
    public static int maxItems;
    public int menuItemIndex;
    public boolean isSelecting = false;
    public static final int[][] tierSlots;
    public int jumpTimer = 0;
    public static final float[] scaleLUT;
    public static final int[] cashCosts;
    public int introTimer = 0;
    public static int scrollSpeed;
    public static int[] columnCounts;
    public static int deathCount;
    public static final int[] sourceIdx;
    public static final int[] cameraSpeeds;
    public static final int[] tierOffsetsB;
    public static final int[] maxCars;
    public static final int[] cameraSteps;
    public static final int[] cameraLimitsB;
    public static int bumpCount2;
    public static boolean isHalted;
    public static int mirrorMode;
    public int planeCount;
    public Image cursorImage;
    public SpriteFont iconFont;
    public SpriteFont subtitleFont;
    public int pulseHeight;
    public int arrowHalfHeight;
    public int cutsceneIndex2 = 0;
    public int dialogPage = 0;
    public int slideWidth;
    public static final int[] bonusSteps;
    public static final int[] ringPattern;
    public static final int[] hintHeights;
    public static final int[] labelOrder;
    public int tilesX;
    public int cursor;
    public int timerPhase;
    public int footerHeight;
    public int footerGap;
    public int bottomY2;
    public int cellHalf;
    public int cellCenterY;
    /**
     * This array and the two after it each have 10 entries. `menuStackTop` must stay below 10 when
     * indexing `stackFocus`.
     */
    public int[] keyHistory = new int[10];
    public int[] keyHoldTimes = new int[10];
    public int[] stackFocus = new int[10];
    public int menuStackTop = 0;
    public Mesh backgroundMesh;
    public Texture2D backgroundTexture;
    public Mesh[] cubeMeshes;
    public SpriteFont leftFont;
    public SpriteFont groupNode;
    public static final int[] columnWidths;
    public static final int[] colorTable4;
    public static final int[] laneOffsets;
    public static final int[] bonusSlots2;
    public static final int[] hudOffsets;
    public int cameraFrame;
    public int cameraNode;
    public static final int[] sprayScales;
    public static final int[] levelIds;
    public static final int[] seedTable;
    public float gridFactor;
    public boolean lapFlag;
    public boolean isHidden;
    public SpriteFont overlayFont;
    public static final float[] cosLut;
    public static final float[] sinCosLut;
    public static float[] shakeVec;
    public static final int[] comboLevels;
    public SpriteFont uiFont;
    public static final int[] hudFlags;
    public static final int[] jumpLimits;
    public static final int[] jumpLimits2;
    public static final int[] rotations2;
    public static int spawnRate;
    public static int statIndex;
    public static int halfBannerWidth;
    public static int halfBannerHeight;
    public static int hudSlot;
    public static int tempBonus;
    public static int xOffset;
    public static int lapStep;
    public static int contentWidth;
    public static int contentHeight;
    public static final int[] carRanks2;
    public static final int[] jumpOffsets;
    public static final int[] jumpGravity;
    public static final int[] jumpDrops;
    public int bannerPosition;
    public int bannerStep;
    public int scrollLength;
    public int spriteHeight;
    public String currentText;
    public int bossHealth;
    public static final int[] tierScales;
    public static final int[] bonusFrames;
    public static final int[] bonusSlots;
    public static final int[] sideLengths;
    public static final int[] rotationScale;
    public static final int[] shakeOffsets;
    public static int[] argBuffer;
    public static String[] appProps;
    public static float[] tempWeights;
    public static final char[] charBuffer;
    public static int charIndex;
    public static final float[][] sourceScales;
    public static final float[] worldScale;
    public static float[] scratchCorners;
    public static float[] scratchNormalR;
    public static float[] scratchTime;
    public float[] tempOffsetB = new float[3];
    public static final int[] bufferSizes;
    public static final int[] carLimits;
    public static final int[] jumpTargets;
    public static final int[] carBoosts;
    public static final int[] sideIndices;
    public static final int[][] gridSlots;
    public static final int[] gridDepth;
    public static final int[] carTiers;
    /**
     * There are six font slots, indexed 0..5.
     */
    public SpriteFont[] fontSlots = new SpriteFont[6];
    public static final int[] carCodes;
    public Texture2D[] textureSlots;
    public static final float[] scaleLevels;
    public static final float[] minScales;
    public static final float[][] bumpVectors;
    public float[] lightDirScratch = new float[3];
    public Mesh shipMesh;
    public Transform poseTransform = new Transform();
    public boolean isPaused2 = false;
    /**
     * This instance initializer reads a static array. Java finishes class initialization before
     * any constructor runs, so `scaleLevels` is already assigned here.
     */
    public float minX = scaleLevels[0];
    /**
     * This also depends on static initialization having populated `minScales`, with at least one
     * element.
     */
    public float maxScale = minScales[0];
    public float scaleFactor = 1.0F;
    public float trackLength;
    public float pitch;
    public float roll;
    public float drift;
    public static float[] wingSpread;
    public int boneCount;
    public float[][] boneDirs;
    public static final int[] trackIds;
    public int doorIndex;
    public int endIndex;
    public int tailLength;
    public int bladeAngle;
    public int activeEnemies;
    public int[] enemyTargets;
    public int[] enemyVisibility;
    public Mesh enemyMeshA;
    public Mesh enemyMeshB;
    public Texture2D bodyTexture;
    public Texture2D wingTexture;
    public int[] enemyAnim;
    public int enemyAnimTime = 0;
    public boolean[] enemyVisible;
    public static float[] pathScratch;
    public static float[] tangentScratch;
    public static final int[] bonusOrder;
    public static float[] tmpScales;
    public static float[] tmpBasis;
    public static final float[] unitScale;
    public float decayFactor;
    public boolean shouldExit;
    public int pendingIdx;
    public int hp;
    public int bonusKindsB;
    public String errorMessage = null;
    public int errorCode = 0;
    public int magicSeed = 1598704202;
    public int currentCarIdx;
    public int deaths;
    public int bonusCount2;
    public int lapsRemaining;
    public int checkpoint;
    public int angle;
    public Image messageImage;
    public static final int[] iconIndices;
    public static String[] strings;
    public static int textEnd;
    public static final int[] bonusTypes;
    public static final float[] gravityArr;
    public static final float[] legVecB;
    public static final float[] pivotScale;
    public static final float[] legVecD;
    public Mesh explodeMesh;
    public Mesh idleMesh;
    public int coinCount;
    public float[][] explodeVerts;
    public float[][] explodeNormals;
    public float[][] coinVerts;
    public float[][][] coinFrames;
    public Transform[] coinTransforms;
    public float[] coinAngle;
    public float[] coinSpeed;
    public float[] coinPhase;
    public float[] coinBounce;
    public boolean[] coinHidden;
    public boolean[] coinFalling;
    public int[] coinIds;
    public float[][] coinPositions;
    public short[][] coinIndices;
    public int doorCount;
    public static final int[] buttonCodes;
    public static final int[] buttonIds2;
    public int coinTotal;
    public boolean coinRespawn;
    public float[][] coinStates;
    public int[] coinSprites;
    public float[] bonusScale;
    public boolean[] bonusActive;
    public long[] bonusRespawn;
    public int bonusCooldown;
    public float coinSpeedScale;
    public Mesh bonusMesh;
    public Texture2D baseTexture;
    public Texture2D bonusTexB;
    public static float[] cameraDistScale;
    public static float[] scratchSizes;
    public static final int[] depthTable;
    public static final int[] bonusRates;
}
