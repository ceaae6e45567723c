import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    /**
     * Each row holds nine per-device flags. Any code indexing a row must stay within 0..8, and
     * both rows must keep the same length.
     */
    public static final boolean[][] deviceFlagTable = {
        {false, true, false, false, false, false, false, false, false},
        {true, true, true, true, true, false, false, true, false}
    };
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
    public int pageCount;
    public int[] boneIndices;
    public int state;
    public int frameCounter4;
    public int animationState;
    public SpriteFont cameraNode2;
    public static boolean flipped;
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
    public float[] cameraPos2 = new float[3];
    public float[] cameraTarget2 = new float[3];
    public static int baseHeight;
    public static int maxCommandLimit;
    public int pendingOffset = 0;
    public int selectedIndex2 = 0;
    public int scrollY = 0;
    public static final int[] frameIds;
    public int pendingAction2 = 0;
    public static Graphics3D graphics3D;
    public Background background = new Background();
    public static Fog fog;
    public static float fieldOfView;
    public static float zoomLevel;
    public SpriteFont altFont;
    public int menuState = 0;
    public boolean followCamera = true;
    public SpriteFont stage;
    public int stepValue = 1;
    public int spriteIndex = 1;
    public int panelCount = 1;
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
    public Actor player;
    public static int frameCount;
    public Actor[] actors;
    public int[] indexList;
    public int[] positions;
    public int[] pointIndices;
    public int[] targetIndices;
    public int[] meshIndices;
    public static boolean[] blockedFlags;
    public static int pieceTotal;
    public static int[] pieceOrder;
    public static int tileIndex;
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
    public static int[] playerSlots = new int[4];
    public static int[] cooldowns;
    public static final int[] columnOffsets;
    public static final int[] health;
    public static final int[] radii;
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
    public static final int[] boostLevels;
    public static final int[] hitRanges;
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
    public int[] pathIndices;
    public int[] carIndices;
    public int[] carSpeeds;
    public int[] carDistances;
    public int[] carGrid;
    public int[] carRanks;
    public int[] carPenalties;
    public int[] carFuel;
    public int[] carCounts;
    public int[] carTurns;
    public int[] bufferC;
    public int[] tempIndices;
    public float[] carThrottle;
    public int[] carMass;
    public int[] carBrakeRates;
    public int[] carTires;
    public int[] carGears;
    public int[] positionIds;
    public int[] vertexIndices;
    public int[] meshQuads;
    public int[] carBlinks;
    public int[] carRadius;
    public int[] carHeight;
    public int[] carWidth;
    public int[] carTargets;
    /**
     * A value of -1 means no slot is current.
     */
    public int currentSlot = -1;
    public float[] tempPosition = new float[3];
    public static float[] scratchFloats;
    public static int cameraPreset;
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
    private int shadowOffsetX;
    private int shadowOffsetY;
    public SpriteFont leftPanel;
    private Image offscreenImage = null;
    public SpriteFont rightPanel;
    private int menuIndex2 = 0;
    private static int scrollPos = 0;
    public SpriteFont bottomPanel;
    private boolean hasOverlay = true;
    public static SpriteFont starSprite;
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
    public static int fadeTime;
    public int animFrame;
    public int animCounter;
    public static float[] scratchDirection;
    public static float[] relativeVector = new float[3];
    public static float[] relativeDirection;
    public static float[] crossA = new float[3];
    public static float[] crossB;
    public static float[] relativeVector2 = new float[3];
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
    public int frameCounter5 = 0;
    public static float[] localPoint = new float[3];
    public static float[] localOffset = new float[3];
    public static float[] bankAngles;
    public static float[] pitchAngles;
    public static float[] spanScratch;
    public static float[] normalScratch;
    public static float[] scratchEdgeA = new float[3];
    public static float[] cameraTable = new float[3];
    public static float[] stepOffsets;
    public static float[] scratchLocalB = new float[3];
    public static float[] scratchCenter = new float[3];
    public static float[] scratchDelta = new float[3];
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
    public int jumpTimer = 0;
    public int introTimer = 0;
    public static int scrollSpeed;
    public static int[] columnCounts;
    public static int deathCount;
    public static final int[] cameraSpeeds;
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
    public int dialogPage = 0;
    public int slideWidth;
    public static final int[] hintHeights;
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
    public static final int[] colorTable4;
    public static final int[] bonusSlots2;
    public static final int[] hudOffsets;
    public int cameraFrame;
    public int cameraNode;
    public static final int[] levelIds;
    public float gridFactor;
    public boolean lapFlag;
    public boolean isHidden;
    public SpriteFont overlayFont;
    public static float[] shakeVec;
    public SpriteFont uiFont;
    public static final int[] jumpLimits;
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
    public static final int[] jumpOffsets;
    public static final int[] jumpGravity;
    public static final int[] jumpDrops;
    public int bannerPosition;
    public int bannerStep;
    public int scrollLength;
    public int spriteHeight;
    public String currentText;
    public int bossHealth;
    public static final int[] bonusFrames;
    public static final int[] bonusSlots;
    public static int[] argBuffer;
    public static String[] appProps;
    public static float[] tempWeights;
    public static int charIndex;
    public static float[] scratchCorners;
    public static float[] scratchNormalR;
    public static float[] scratchTime;
    public float[] tempOffsetB = new float[3];
    public static final int[] carBoosts;
    public static final int[] carTiers;
    /**
     * There are six font slots, indexed 0..5.
     */
    public SpriteFont[] fontSlots = new SpriteFont[6];
    public static final int[] carCodes;
    public Texture2D[] textureSlots;
    public static final float[] trackXs;
    public static final float[] trackZs;
    public static final float[][] trackOffsetsB;
    public float[] lightDirScratch = new float[3];
    public Mesh shipMesh;
    public Transform poseTransform = new Transform();
    public boolean isPaused2 = false;
    /**
     * This instance initializer reads a static array. Java finishes class initialization before
     * any constructor runs, so `trackXs` is already assigned here.
     */
    public float minX = trackXs[0];
    /**
     * This also depends on static initialization having populated `trackZs`, with at least one
     * element.
     */
    public float maxScale = trackZs[0];
    public float scaleFactor = 1.0F;
    public float trackLength;
    public float pitch;
    public float roll;
    public float drift;
    public static float[] wingSpread;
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
    public static float[] tmpScales;
    public static float[] tmpBasis;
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
    public static String[] strings;
    public static int textEnd;
    public static final float[] legVecB;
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
    /**
     * This holds the same array object as deviceFlagTable[0], not a copy, so writes through either
     * name change both.
     */
    public static boolean[] gatePassedFlags = deviceFlagTable[0];
    public static final int[] heightTable;
    public static final int[] keyIds;
    public static int cubeRow;
    public static int cursorStep;
    public static int cubeSlot;
    public boolean gameStarted;
    public static final int[][][] levelData;
    public static final int[] bonusTable;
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
    public static int totalScore;
    public static int cameraX;
    public static int percent;
    public static int[] costTable;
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
    public static final int[][] blockShapes;
    public static final int keyMapSize;
    public static final int[] colorPalette;
    public static final int[] brightnessTable;
    public static final int[] hintYOffsets;
    public static final int[] rewardTimes;
    // item inventory (10 slots)
    public boolean[] itemSlots = new boolean[10];
    public int[] cursorStack = new int[10];
    public int[] itemLevels = new int[10];
    /**
     * Starts at 0, the first of the 10 inventory slots.
     */
    public int itemCursor = 0;
    public static int[] bestScores = new int[14];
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
    public int eventState = 0;
    public boolean hintsOn = true;
    /**
     * These indexes start at -1, which lies outside any array, so nothing counts as chosen until a
     * real index is set.
     */
    public int warnTextIndex = -1;
    public int unlockIndex = -1;
    public int viewW;
    public int viewH;
    public int statusBarH;
    public int softKeyY;
    public int menuLevel;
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
	public static int selectedIndex;
	public static int stepCounter;
	public static int keysHeld2;
	public static int keysPressed2;
	public static int keysPrev;
	public static int lastKeyCode;
	public static final float[][] boxCorners;
	public static final float[][] fovTable;
	public static final int[] markerSizes;
	public static final float[] bufferOffsetsX;
	public static final float[] cubeColors;
	public static final float[] floorOffset;
	public static final int[] panelWidths;
	public static final int[] panelHeights;
	public static final float[] fieldOfViews;
	public static final int[] delays;
	public static final int[] framePairs;
	public static final int[] frequencies;
	public static final int[] animTable;
	public static boolean[] collisionFlags;
	public static final int[] toggles;
	public static int[] cubeOrientation;
	public static final float[] timings;
	public static int[] upgradeLevels;
	public static final int[] marginSizes;
	public static final int[] barWidths;
	public static final int[] tiers;
	public static final int[] colorTable;
	public static final int[] pauses;
	public static final int[] fuel;
	public static final int[] jumps;
	public static boolean exitRequested;
	public static final int[] colorMask;
	public static final float[] tints;
	public static int controlFlags;
	public static float[] squatVector;
	public static float[] resultMatrix;
	public static float[] quaternion;
	public static float[] tempAngles;
	public static float[] tempForce;
	public static float[] tempNormal;
	public static float[] tempOffset;
	public static float texOffsetU;
	public static float pitch2;
	public static final float[] lightColor;
	public static final float[] texCoordOut;
	public static Mesh[] meshCache;
	public static int[] meshCacheIds;
	public static Texture2D[] meshTextures;
	public static int meshCount;
	public static int currentTexture;
	public static int imageCount;
	public static final int[] backgroundColors;
	public static final int[] tintColors;
	public static final int[] fixedFactors;
	public static final int[] faceOrder;
	public static int viewWidth;
	public static int viewOffset;
	public static int lod;
	public static int detailLevel;
	public static float[] tempDelta;
	public static float[] tempLeft;
	public static float[] tempUp;
	public static float[][] altVertices;
	public static float[][] quadVertices;
	public static int[] altTypes;
	public static int[] axisOrder;
	public static float[] tempEuler;
	public static float[] tempOrigin;
	public static float[] scaleTable;
	public static int readPos;
	public static Transform cameraTransform2;
	public static float[] cameraPos4;
	public static float[] tempRotation;
	public static float[] tempTranslation;
	public float[] upVector = new float[3];
	public static int cameraState;
	public static final float[] cornerOffsets;
	public static final int cornerCount;
	public static final int[] modelIds;
	public static float[] tempFrom;
	public static float[] scratchCoords;
	public static float[] tempBasis;
	public static float[] tempSpring;
	public static float[] tempAccel;
	public static float[] tempMomentum;
	public static float[] tempImpulse;
	public static final int[] tiersOrder;
	public static float[] tempRay;
	public static float[] tempHit;
	public static final float[] stops;
	public static final int lastStop;
	public static final float[] gradients;
	public static float[] tempPointA;
	public static float[] tempPointB;
	public static float[] tempPointC;
	public static float[] tempPointD;
	public static float[] tempEdgeA;
	public static float[] tempEdgeB;
	public static float[] tempSegment;
	public static float[] tempProjection;
	public static float[] tempTargetPoint;
	public static float[] tempResult;
	public static int actorCount;
	public static Mesh actorMesh;
	private static int effectCount;
    // Assigned in the static block below; declared here once.
    public static float[] lineEnd, depthValues, textScales;
    public static int menuScroll, menuOffset, cameraIndex, cameraTarget4, bannerFrame;
    public static boolean cameraLocked;
    public static int[][] levelTable;
    public static int[] rowOffsets, rowHeights, computeRanks, cameraDelays, cameraLimits, cameraBounds, cosTable, footerHeights,
            hudSizes, columnWidths2, hudAlphas, hudRates, jumpDelays,
            bonusLimits, buttonCodes2, bonusKinds;
	/**
	 * All static tables are filled in this block, in the order written. Any initializer that reads
	 * another table, such as gradients reading stops, must stay after the table it reads.
	 */
	static
	{
		// Header signatures of the supported audio formats and their content types
		byte[][] audioSignatures = { { 77, 84, 104, 100}, { 82, 73, 70, 70}, { 35, 33, 65, 77, 82}, { 77, 77, 77, 68}};
		// Both audioSignatures and this array are locals that are not stored in any field.
		String[] audioTypes = { "audio/midi", "audio/x-wav", "audio/amr", "audio/x-smaf"};
		// selectedIndex, currentLevel, currentTexture, cameraTarget4 and phase all start at -1
		// rather than 0.
		phase = -1;
		selectedIndex = -1;
		stepCounter = 0;
		active = true;
		currentLevel = -1;
		keysHeld = 0;
		keysPressed = 0;
		keysHeld2 = 0;
		keysPressed2 = 0;
		keysCurrent = 0;
		keysPrev = 0;
		keysNew = 0;
		lastKeyCode = 0;
		boxCorners = new float[][]
		{
			{ 0.4f, 0.0f, 0.0f},
			{-0.4f, 0.0f, 0.0f},
			{ 0.0f, 0.0f, 0.0f},
			{ 0.0f, 0.5f, 0.0f}
		};
		fovTable = new float[][]
		{
			{ 0.1f, 0.2f, -0.2f},
			{-0.1f, 0.2f, -0.2f},
			{ 0.0f, 0.3f, -0.1f},
			{ 0.0f, 1.0f, 0.0f}
		};
		paused = false;
		// Like the other local arrays in this block (bufferScale, extras, paddingSizes,
		// spacingSizes and corners), pointValues is not stored in a field.
		int[] pointValues = { 100, 150, 200, 250, 260};
		markerSizes = new int[] { 9, 13, 18, 13, 25};
		scrollOffset = 0.16f;
		float[] bufferScale = { 2.5f, 3.61f, 4.37f, 3.61f, 3.61f, 3.61f, 3.61f};
		bufferOffsetsX = new float[] { 0.0f, 1.2f, -2.0f};
		cubeColors = new float[] { 0.0f, -2.8f, 0.0f};
		cameraPosition2 = new float[] { 0.0f, 1.5f, -2.6f};
		playerSpawn = new float[] { 0.0f, -2.2f, 0.0f};
		floorOffset = new float[] { 0.0f, 1.75f, -3.0f};
		cameraDistances = new float[] { 0.0f, -2.0f, 0.0f};
		frameIds = new int[] { 33, 45, 56, 50, 90};
		panelWidths = new int[] { 128, 160, 225, 165, 320};
		panelHeights = new int[] { 76, 100, 140, 102, 200};
		zoomLevel = 200.0f;
		fieldOfViews = new float[] { 60.0f, 60.0f, 60.0f, 90.0f, 60.0f};
		delays = new int[] { 15, 20, 25, 30, 35};
		angleTable = new float[] { 28.16f, 24.3f, 45.11f, -8.5f};
		// These Transform objects are created once here and shared through static fields, so every
		// user of a transform works on the same instance.
		cameraTransform = new Transform();
		framePairs = new int[] { 79, 79, 80, 80, 78, 79, 81, 80, 82, 79, 83, 80};
		frequencies = new int[] { 100, 102, 104, 106, 108, 110};
		animTable = new int[] { 84, 87, 85, 86, 88, 89};
		// There are six entries here, the same count as toggles and cubeOrientation.
		collisionFlags = new boolean[] { false, false, false, false, false, false};
		toggles = new int[] { 1, 0, 1, 0, 1, 0};
		cubeOrientation = new int[6];
		timings = new float[] { 90.0f, 70.0f, 60.0f, 70.0f, 70.0f, 70.0f, 70.0f};
		difficulty4 = 0;
		categories = new int[] { 0, 0, 1, 1, 2, 2, 2};
		costs = new int[] { 30, 50, 70, 50, 100};
		cooldowns = new int[4];
		upgradeLevels = new int[4];
		columnOffsets = new int[] { 40, 65, 90, 65, 130};
		health = new int[] { 50, 80, 100, 80, 160};
		radii = new int[] { 15, 25, 35, 25, 50};
		marginSizes = new int[] { 10, 10, 15, 70, 30};
		barWidths = new int[] { 100, 140, 198, 140, 280};
		angles = new int[] { 13, 17, 40, 40, 34};
		counts = new int[] { 6, 10, 10, 10, 15};
		masses = new int[] { 30, 50, 80, 50, 100};
		bounds = new int[] { 125, 170, 230, 170, 340};
		int[] extras = { 10, 30, 28, 28, 60};
		baseY = new int[] { 40, 75, 72, 72, 150};
		offsets = new int[] { 17, 17, 28, 28, 34};
		bonuses = new int[] { 10, 20, 20, 70, 40};
		colorBits = new int[] { -1084115152, -1089850884, -1084115152, -1089850884, -1089850884, -1073998828, -1073998828};
		rates = new int[] { 30, 45, 60, 60, 80};
		lengths = new int[] { 16, 22, 28, 28, 36};
		stepTableF = new int[] { 50, 70, 115, 70, 140};
		colorTable2 = new int[] { 90, 100, 155, 100, 200};
		depths = new int[] { 15, 20, 31, 31, 40};
		// The many small float arrays from here on are shared static scratch buffers. Code that
		// uses them must not rely on their contents across calls that might use the same buffer.
		scratchVector = new float[3];
		gaps = new int[] { 20, 30, 40, 30, 45};
		tiers = new int[] { 3, 4, 5, 4, 8};
		colorTable = new int[] { 6, 8, 12, 8, 16};
		bonusTable2 = new int[] { -1, -1, -2, -1, -2};
		segments = new int[] { 3, 4, 4, 4, 4};
		speeds = new int[] { 25, 35, 53, 52, 68};
		bonusValues = new int[] { 10, 15, 21, 20, 30};
		int[] paddingSizes = { 18, 10, 18, 10, 20};
		pauses = new int[] { 20, 24, 34, 24, 48};
		int[] spacingSizes = { 20, 4, 34, 34, 8};
		buttonHeights = new int[] { 125, 126, 127, 128};
		cellHeights = new int[] { 32, 44, 62, 44, 88};
		dropRates = new int[] { 40, 50, 62, 65, 110};
		fuel = new int[] { 36, 46, 58, 55, 96};
		boostLevels = new int[] { 5, 8, 11, 8, 16};
		hitRanges = new int[] { 21, 27, 41, 27, 54};
		jumps = new int[] { 4, 6, 8, 6, 12};
		lanes = new int[] { 1, 7, 10, 10, 14};
		flashTimes = new int[] { 5, 7, 7, 6, 14};
		powerups = new int[] { 40, 50, 64, 48, 96};
		fogDistances = new int[] { 96, 128, 176, 277, 268};
		startTime = 0L;
		bestTime = 0L;
		elapsedTime = 0L;
		clockNow = 0L;
		exitRequested = false;
		worldUp = new float[] { 0.0f, 1.0f, 0.0f};
		colorMask = new int[] { 65023, 61921, 61859, 62369, 63467};
		tints = new float[] { -1.0f, 0.1f, 0.9f, -1.0f, -1.0f};
		// This sets the low 16 bits to 1.
		controlFlags = 65535;
		tempVector = new float[3];
		squatVector = new float[3];
		resultMatrix = new float[3];
		// The generator is seeded from the clock, so random sequences differ from run to run and
		// are not reproducible between sessions.
		random = new Random(System.currentTimeMillis());
		// This holds four components, one more than the three-element scratch vectors.
		quaternion = new float[4];
		tempAngles = new float[3];
		tempForce = new float[3];
		tempNormal = new float[3];
		fadeValues = new float[3];
		tempOffset = new float[3];
		// This holds 16 floats, the size of a 4x4 matrix.
		matrix = new float[16];
		dataStream = null;
		texOffsetU = 0.0f;
		pitch2 = 0.0f;
		lightColor = new float[3];
		texCoordOut = new float[2];
		// The four arrays sized 130 are parallel, so slot i of each describes the same cached
		// mesh. They must keep equal lengths, and meshCount is set to 0 because the cache starts
		// empty.
		meshCache = new Mesh[130];
		meshCacheIds = new int[130];
		meshTextures = new Texture2D[130];
		bumpTextures = new Texture2D[130];
		meshCount = 0;
		loadedObjects = null;
		currentTexture = -1;
		// The four arrays sized 50 come in two parallel pairs, each with its own count starting at
		// 0. overlayTextures pairs with imageIds, and icons pairs with cachedImageIds.
		overlayTextures = new Texture2D[50];
		imageIds = new int[50];
		imageCount = 0;
		icons = new Image[50];
		cachedImageIds = new int[50];
		cachedCount = 0;
		backgroundColors = new int[] { 3179493, 3179493, 3179493, 9742776, 3179493, 11645388, 0, 3179493};
		tintColors = new int[] { 1593880303, 1593894911, 1593874819, 1543569454, 1593880303, 1157668155, 1595277399, 1593880303};
		fixedFactors = new int[] { 4096, 2129, 1638, 1228, 409, -1638, -1884, -3276};
		faceOrder = new int[] { 0, 2, 1, 5, 4, 3, 4, 5};
		viewWidth = 240;
		viewOffset = -30;
		lod = 0;
		detailLevel = 0;
		gains = new float[3];
		shadeTable = new float[3];
		tempDelta = new float[3];
		tempLeft = new float[3];
		tempUp = new float[3];
		altVertices = new float[4][3];
		quadVertices = new float[3][3];
		altTypes = new int[4];
		axisOrder = new int[3];
		tempEuler = new float[3];
		tempOrigin = new float[3];
		scaleTable = new float[3];
		readPos = 0;
		dataBuffer = null;
		cameraTransform2 = new Transform();
		worldTransform = new Transform();
		cameraPos4 = new float[3];
		tempRotation = new float[3];
		tempTranslation = new float[3];
		cameraState = 0;
		cornerOffsets = new float[] { 0.4f, -0.0f, 0.2f, -0.0f, 0.2f, -0.0f, 0.2f, -0.0f};
		// This is taken from the array length, so it tracks edits to cornerOffsets. With the eight
		// values below it is 8.
		cornerCount = cornerOffsets.length;
		modelIds = new int[] { 147, 148};
		tempFrom = new float[3];
		scratchCoords = new float[3];
		tempBasis = new float[3];
		tempSpring = new float[3];
		crossB = new float[3];
		tempAccel = new float[3];
		tempMomentum = new float[3];
		tempImpulse = new float[3];
		tiersOrder = new int[] { 1, 2, 3};
		tempRay = new float[3];
		tempHit = new float[3];
		// The stops must ascend, and the gradients computation below assumes exactly four of them.
		stops = new float[] { 0.0f, 0.2f, 0.5f, 1.0f};
		// This is derived from stops rather than fixed, so it always equals the index of the last
		// stop. For the four stops below it is 3.
		lastStop = stops.length - 1;
		// Each entry is the width of one span between neighbouring stops times the number of
		// spans. With stops 0, 0.2, 0.5 and 1.0 and lastStop 3, this gives 0.6, 0.9 and 1.5.
		// Changing stops updates these values automatically, because they are computed here rather
		// than written out.
		gradients = new float[]
		{
			(stops[1] - stops[0]) * lastStop,
			(stops[2] - stops[1]) * lastStop,
			(stops[3] - stops[2]) * lastStop
		};
		tempPointA = new float[3];
		tempPointB = new float[3];
		tempPointC = new float[3];
		tempPointD = new float[3];
		tempEdgeA = new float[3];
		tempEdgeB = new float[3];
		tempSegment = new float[3];
		tempProjection = new float[3];
		tempTargetPoint = new float[3];
		tempResult = new float[3];
		actorCount = 0;
		actorMesh = null;
		float[] corners =
		{
			 0.0f, 0.0f,  1.0f,
			-1.0f, 0.0f, -1.6f,
			 1.0f, 0.0f, -1.6f
		};
		projectedPos = new float[3];
		effectCount = 0;
		// The arrays sized 4 are parallel per-effect slots. The inner vectors of the first three
		// are left null here, so they must be allocated before use.
		effectOrigins = new float[4][];
		effectDirs = new float[4][];
		effectVelocities = new float[4][];
		effectTransforms = new Transform[4];
		effectRiseSpeed = new float[4];
		effectSpriteIdx = new int[4];
		// The arrays sized 80 are parallel per-particle slots. The position and velocity rows
		// start null, and effectCount starts at 0.
		effectPos = new float[80][];
		effectVel = new float[80][];
		effectAngle = new float[80];
		effectSpin = new float[80];
		effectKind = new int[80];
		effectScale = new float[80];
		effectFadeRate = new float[80];
		effectTimers = new int[80];
		frameOffsetOdd = new float[] { 0.25f, 0.973f, -0.158f};
		frameOffsetEven = new float[] { -0.25f, 0.973f, -0.158f};
		screenProjected = new float[3];
		targetScratch = new float[3];
		pointLights = new float[4][2];
		lineStart = new float[3];
		lineEnd = new float[3];
		menuIndex = 0;
		menuScroll = 0;
		menuOffset = 0;
		// The rows have different lengths, so code reading a row must use that row's own length.
		// Several rows contain -1 entries.
		levelTable = new int[][]
		{
			{ 21, 35, 32, 33, 267, 15, 22, 16, 17, -1, 31},
			{ 83, 84, 85, 86, 87, 88, 89, 0, 31},
			{ 91, 92, 93, 94, 95, 0, 31},
			{ 96, 97, 98, 99, 100, 101, 102, 0, 31},
			{ 103, 76, 77, 78, 79, 80, 81, 82, 0, 31},
			{ 104, 36, 36, 38, 37, 39, 0, 31},
			{ 228, 229, 230, 231, 0, 31},
			{ 15, 243, 19, 117, 28, 18, 0, 31},
			{ 18, 5, 9, 6, 7, 10, 8, 11, 0, 31},
			{ 197, 211, 212, 213, 0, 31},
			{ 22, 189, 197, 0, 31},
			{ -1, 0, -1},
			{ 16, 0, -1},
			{ 17, 12, 13, 0, 31},
			{ 28, 12, 13, 0, 1},
			{ 272, 12, 13, -1, 1},
			{ 34, 20, 41, 15, 22, 40, 17, 0, 31},
			{ 41, 12, 13, 0, 1},
			{ 15, 243, 19, 117, 0, 31},
			{ -1, 0, -1},
			{ 40, 12, 13, 0, 31}
		};
		depthValues = new float[] { 1.1f, 1.1f, 0.88f, 1.1f, 1.1f};
		computeRanks = new int[] { 15, 20, 23, 40, 40};
		scrollSpeed = 1;
		// rowHeights here and rowOffsets later both have 14 entries, as does levelStars.
		rowHeights = new int[14];
		scrollPos = 0;
		cameraDelays = new int[] { 10, 20, 17, 88, 40};
		cameraSpeeds = new int[] { 27, 45, 50, 35, 80};
		cameraLimits = new int[] { 70, 115, 150, 95, 190};
		cameraBounds = new int[] { 80, 130, 165, 105, 210};
		cameraSteps = new int[] { 14, 18, 30, 18, 40};
		cameraLimitsB = new int[] { 43, 95, 93, 65, 120};
		cameraIndex = 0;
		cameraLocked = false;
		cameraTarget4 = -1;
		cosTable = new int[] { 18, 22, 32, 22, 40};
		footerHeights = new int[] { 7, 13, 17, 14, 26};
		hintHeights = new int[] { 1, 3, 2, 3, 4};
		hudSizes = new int[] { 1, 14, 21, 17, 30};
		columnWidths2 = new int[] { 1, 1, 1, 70, 2};
		colorTable4 = new int[] { 20, 20, 20, 90, 40};
		hudAlphas = new int[] { 42, 50, 69, 57, 104};
		hudRates = new int[] { 40, 47, 68, 55, 100};
		hudOffsets = new int[] { 20, 27, 36, 32, 52};
		buttonCodes = new int[] { 94, 95, 96, 97, 98, 99};
		levelIds = new int[] { 112, 116, 115, 113, 114, 117};
		soundSlots = new int[] { 118, 122, 121, 119, 120, 123};
		axisScales = new float[] { 3.142f, 2.735f, 9.687f};
		axisLimits = new float[] { 3.347f, 2.916f, 17.012f};
		mapPosition = new float[3];
		jumpHeights = new int[] { -2, -5, -6, -6, -10};
		jumpFrames = new int[] { 4, 7, 6, 7, 14};
		jumpLimits = new int[] { 15, 25, 35, 35, 50};
		jumpSteps = new int[] { 10, 15, 22, 22, 30};
		jumpDelays = new int[] { 68, 86, 119, 96, 175};
		jumpCosts = new int[] { 14, 14, 9, 14, 28};
		jumpOffsets = new int[] { 3, 3, 5, -2, 11};
		jumpGravity = new int[] { -29, -29, -19, -29, -57};
		jumpDrops = new int[] { -8, -8, -14, -8, -16};
		bonusKinds = new int[] { 3, 0, 10, 5, 5};
		bonusFrames = new int[] { 2, 1, 12, 12, 30};
		bonusSlots = new int[] { 2, 4, 3, 3, 3};
		bonusTimers = new int[] { 10, 12, 16, 16, 20};
		bonusCosts = new int[] { 27, 35, 51, 40, 80};
		bonusLimits = new int[] { 35, 48, 66, 55, 110};
		argBuffer = new int[10];
		appProps = new String[10];
		textScales = new float[10];
		separators = new char[] { ',', '.', ' ', '.', ' ', ' ', '.'};
		bannerFrame = 0;
		cornerPoints = new float[][]
		{
			{-0.222f, 1.190f, 1.131f},
			{ 1.735f, 1.285f, 0.139f},
			{-0.588f, 1.183f, 0.950f},
			{-0.795f, 1.273f, -1.229f},
			{ 0.128f, 1.155f, 1.215f},
			{ 0.026f, 1.323f, -1.593f}
		};
		cornerAngles = new float[] { 180.0f, 270.0f, 180.0f, 45.0f, 200.0f, 20.0f};
		tempCorner = new float[3];
		tempCornerB = new float[3];
		tempCornerC = new float[3];
		carPrices = new int[] { 67, 90, 130, 158, 196};
		carAccelerations = new int[] { 77, 94, 165, 100, 210};
		carJumps = new int[] { 4, 6, 8, 6, 12};
		carBoosts = new int[] { 10, 14, 18, 14, 28};
		carSteps = new int[] { 4, 6, 8, 6, 12};
		carColors = new int[][]
		{
			{ 5, 4, 4},
			{ 6, 5, 4},
			{ 4, 5, 7},
			{ 5, 4, 7},
			{ 6, 7, 10},
			{ 10, 8, 5},
			{ 10, 10, 15}
		};
		carIds = new int[] { 117, 118, 119};
		carTiers = new int[] { 3, 5, 7, 5, 10};
		carCodes = new int[] { 101, 103, 105, 107, 109, 111};
		trackXs = new float[] { 243.0f, 286.5f, 123.0f, -22.0f, -51.0f, 28.5f, 16.5f};
		trackZs = new float[] { 29.0f, -19.5f, -33.0f, -50.0f, -29.0f, -11.5f, -21.5f};
		trackOffsetsB = new float[][]
		{
			{-0.200f, -0.107f, 0.121f},
			{-0.229f, 0.104f, -0.049f},
			{0.181f, 0.153f, 0.098f},
			{-0.069f, 0.209f, -0.131f},
			{-0.177f, 0.141f, -0.122f},
			{0.103f, 0.072f, -0.226f},
			{0.048f, 0.113f, -0.226f}
		};
		projectedTmp = new float[3];
		trackIds = new int[] { 90, 91};
		tempTrackB = new float[3];
		tempTrackC = new float[3];
		fontOffsets = new int[] { 4, 6, 10, 6, 12};
		screenPos = new float[3];
		tempTrackE = new float[3];
		groundNormal = new float[] { 0.0f, 1.0f, 0.0f};
		fontSizes = new int[] { 0, 0, 1, 1, 0, 0, 1};
		groundIndex = 0;
		groundOrder = new int[] { 2, 1, 3, 4, 5, 6, 0};
		leftSide = new float[] { -2.5f, 1.0f, 0.0f};
		legVecB = new float[] { 2.5f, 1.0f, 0.0f};
		leftSideB = new float[] { -2.5f, 0.0f, 0.0f};
		legVecD = new float[] { 2.5f, 0.0f, 0.0f};
		buttonCodes2 = new int[] { 73, 76, 75, 77, 74};
		slotKinds = new int[] { 0, 1, 1, 4, 1, 3, 2};
		tempButton = new float[3];
		tempButtonB = new float[3];
		keyPads = new int[] { 36, 36, 38, 37, 39};
		keyDirs = new int[] { -1, 3, 3, 2, 2, 1, 1};
		bonusSlots2 = new int[] { -1, 2, 3, 4, 5, -1, -1};
		heightTable = new int[] { 76, 77, 78, 79, 80, 81, 82};
		keyIds = new int[] { 234, 235, 236, 237, 238, 239, 240};
		cubeRow = 0;
		// Each of the three groups has four pairs of two values.
		levelData = new int[][][]
		{
			{
				{ 0, 0},
				{ 2, 1},
				{ 1, 0},
				{ 2, 0}
			},
			{
				{ 1, 1},
				{ 4, 0},
				{ 3, 0},
				{ 0, 1}
			},
			{
				{ 5, 1},
				{ 6, 0},
				{ 2, 1},
				{ 3, 1}
			}
		};
		bonusTable = new int[] { 10, 8, 6, 4};
		scoreThresholds = new int[] { 750000, 1100000, 2200000};
		unlockedFlags = new boolean[6];
		achievedFlags = new boolean[6];
		// Both activeFlags and bonusTaken have seven entries, while unlockedFlags and
		// achievedFlags above have six. Indexes that are valid for one pair may fall outside the
		// other.
		activeFlags = new boolean[7];
		bonusTaken = new boolean[7];
		cellShown = new boolean[35];
		cellDone = new boolean[35];
		bestFlags = new boolean[24];
		animFlags = new boolean[3];
		// The byte values in this array range from -128 to 127.
		levelStars = new byte[14];
		packetBuffer = new byte[3];
		bonusBlockWidths = new int[] { 3, 3, 2, 2, 1, 1, 1};
		blockShapes = new int[][] { { 150000, 2}, { 350000, 6}, { 650000, 10}, { 1050000, 14}, { 1550000, 18}, { 2100000, 22}, { 2300000, 3}, { 2500000, 7}, { 2700000, 11}};
		// This is taken from the length of blockShapes, which gives 9 for the table below. Adding
		// or removing a row changes it without further edits.
		keyMapSize = blockShapes.length;
		colorPalette = new int[] { 15, 19, 23};
		brightnessTable = new int[] { 35, 50, 85, 50, 100};
		rewardTimes = new int[] { 60, 80, 130, 80, 160};
		hintYs = new int[] { 20, 50, 80, 50, 100};
		hintYOffsets = new int[] { 150, 200, 280, 200, 400};
		menuItems = new int[] { 0, 0, 2, 3, 0, 0, 4, 2, 1};
		rowOffsets = new int[14];
		// Every innermost array has length 1.
		gridLevels = new int[7][5][1];
		// checkOk and checkDone both start as true, checkIndex starts at 0 and checkBuffer starts
		// null.
		checksums = new int[] { 42099, 43849, 43847, 663559, 173115528};
		checkBuffer = null;
		checkOk = true;
		checkDone = true;
		checkIndex = 0;
		checkSizes = new int[] { 3, 3, 2, 2, 2};
		checkLimits = new int[] { 3, 3, 2, 2, 2};
		checkPads = new int[] { 3, 4, 5, 4, 6};
		// The rows and inner lists vary in length, so code reading them must bound each index by
		// the actual array length.
		checkRoutes = new int[][][]
		{
			{{8}, {3}, {7, 9}},
			{{0}, {3}, {7, 9}},
			{{1}, {7, 9}},
			{{1}, {7, 9}},
			{{1}, {7, 9}},
			{{0}, {7, 9}},
			{{7, 9}}
		};
			// Layout and HUD tables per screen level, and per-track sky colour and challenge type.
		menuRepeat = new int[] { 100, 115, 170, 130, 220};
		attackWait = new int[] { 125, 145, 215, 165, 280};
		slotYs = new int[] { 0x4060a0};
		speedoMargins = new int[] { 26, 30, 40, 40, 52};
		rankBoxWidths = new int[] { 2, 2, 3, 3, 4};
		rankBoxHeights = new int[] { 14, 16, 20, 20, 26};
		challengeFlags = new int[] { 61889, 61889, 61889, 61889, 61889};
		skyColors = new int[] { 0x6090d0, 0x70a0e0, 0x5080c0, 0x80b0e0, 0x4070b0, 0x90c0f0, 0x6080c0};
	}
    public static long frameTime;
    public static boolean[] defaultFlags = deviceFlagTable[0];
    public static int deviceIndex = -1;
    public static boolean isLoaded = false;
    public static boolean musicAvailable;
    private static Player player2;
    public static int pendingSound;
    public static int keysReleased;
    public static int keyDelay;
    public static int gameState;
    public int animFrame2;
    public static boolean orangeFlag;
    public int jumpState;
    public Mesh mesh;
    public static int defaultMaxCommands;
    public static int maxCommands;
    public static float cameraZoom;
    public int modeIndex = 0;
    public SpriteFont overlaySprite;
    public Mesh altMesh;
    public Mesh[] meshes;
    public static boolean[] loadedFlags;
    public Mesh extraMesh;
    public boolean altLayout;
    public int applyFocusTimes;
    public boolean paused2 = false;
    public static int lastHeight;
    public static long remaining;
    public int[] stepValues;
    public int[] gridValues;
    public static float[] tempDirection = new float[3];
    public static float[] tempMatrix;
    public static float[] tempPoint;
    private int internalState;
    public static int currentScreen;
    public static int bannerIndex;
    public int layoutOffset;
    public int[] menuStack = new int[10];
    public int[] savedIndices;
    public static int stringSetIndex;
    public int challengeKind;
    public final void initPlatformFlags() {
        for (int i = 0; i < 3; i++) {
            flags[i] = false;
        }
        defaultMaxCommands = 24;
        if (statusText.startsWith("sonyericsson")) {
            flags[0] = true;
            flags[1] = true;
        } else if (statusText.startsWith("nokian") || statusText.startsWith("nokiae") || statusText.startsWith("nokia5500") || statusText.startsWith("nokia3250") ||
                statusText.startsWith("nokia5700") || statusText.startsWith("nokia6110") || statusText.startsWith("nokia6120") || statusText.startsWith("nokia6290") ||
                statusText.startsWith("nokia6630") || statusText.startsWith("nokia6680") || statusText.startsWith("nokia6681")) {
            flags[2] = true;
            defaultMaxCommands = 103;
        }
        // maxCommands is always one more than defaultMaxCommands: 25 by default, 104 on the
        // matched prefixes.
        maxCommands = defaultMaxCommands + 1;
    }
    public final void initPlatform() {
        deviceIndex = 0;
        this.maxRacers = 4;
        this.scale2 = 1.0F;
        statusText = System.getProperty("microedition.platform");
        int index;
        // Only the part before the first '-' and then before the first '/' is kept, so any suffix
        // after those characters never takes part in matching.
        if ((index = statusText.indexOf('-')) >= 0) {
            statusText = statusText.substring(0, index);
        }

        if ((index = statusText.indexOf('/')) >= 0) {
            statusText = statusText.substring(0, index);
        }

        statusText = statusText.toLowerCase();
        if (statusText.startsWith("sonyericsson")) {
            // For platform strings with this prefix, the last character is dropped after cutting
            // at '-' and '/', so that variants of one model compare equal to a single table entry.
            statusText = statusText.substring(0, statusText.length() - 1);
        }

        // deviceModels and lapCounts are indexed by the same group, so each group of names maps to
        // one deviceIndex, and that index picks the row of deviceFlagTable.
        for (int group = 0; group < deviceModels.length; group++) {
            for (int n = 0; n < deviceModels[group].length; n++) {
                if (statusText.equalsIgnoreCase(deviceModels[group][n])) {
                    deviceIndex = lapCounts[group];
                    if (group == 2) {
                        this.maxRacers = 3;
                        this.scale2 = 1.5F;
                    }
                    break;
                }
            }
        }

        // deviceIndex is 0 unless a name matched, so deviceFlagTable must have a row for every
        // value in lapCounts.
        defaultFlags = deviceFlagTable[deviceIndex];
        // Flag 3 of the device row doubles the camera zoom, from 100 to 200.
        if (defaultFlags[3]) {
            cameraZoom = 200.0F;
        } else {
            cameraZoom = 100.0F;
        }

        this.initPlatformFlags();
    }
    public GameCanvas() {
        this.setFullScreenMode(true);
        this.initPlatform();
        this.setState(0);
    }
    public final void run() {
        if (!isLoaded) {
            GameSettings.load();
            if (!GameSettings.soundEnabled) {
                musicEnabled = false;
            }
            isLoaded = true;
        }

        frameTime = System.currentTimeMillis();
        try {
            Display.getDisplay(GloftTJS3.instance).setCurrent(this);
            do {
                // A combo of -1 leaves the loop. The loop also ends once GameSettings.pendingUrl
                // is set.
                if (combo == -1) {
                    break;
                }

                if (exitRequested) {
                    // bestTime is the wall time of the last frame, clamped at zero so that a clock
                    // set backwards cannot shrink elapsedTime.
                    bestTime = System.currentTimeMillis() - startTime;
                    if (bestTime < 0L) {
                        bestTime = 0L;
                    }

                    // Gaps of two seconds or more, such as time spent suspended, are not added to
                    // the game clock.
                    if (bestTime < 2000L) {
                        elapsedTime += bestTime;
                        if (timerRunning) {
                            if (remaining > 0L) {
                                if (!paused2) {
                                    // remaining counts down from clockPending and stops at zero.
                                    // For example, clockPending 60000 with elapsedTime 61000 gives
                                    // 0, not -1000.
                                    remaining = clockPending - elapsedTime;
                                    if (remaining < 0L) {
                                        remaining = 0L;
                                    }
                                }
                            }
                        }
                    }
                }

                startTime = System.currentTimeMillis();
                if (!gameLoaded) {
                    this.repaint();
                    this.serviceRepaints();
                    this.startPlayer();
                    long delay;
                    // This sleeps off what is left of the frame budget. With entityCap 15 the
                    // budget is 1000 / 15 = 66 ms, so a 40 ms frame sleeps 26 ms. A frame over
                    // budget does not sleep.
                    if ((delay = 1000 / entityCap - (System.currentTimeMillis() - startTime)) > 0L) {
                        Thread.sleep(delay);
                    }
                }
            } while (GameSettings.pendingUrl == null);

            this.stopSound();
            if (GameSettings.pendingUrl != null) {
                try {
                    String url = GameSettings.pendingUrl;
                    // pendingUrl is cleared before the request, so the URL is handed to
                    // platformRequest at most once.
                    GameSettings.pendingUrl = null;
                    GloftTJS3.instance.platformRequest(url);
                    // The short pause gives the platform request time before the MIDlet is
                    // destroyed.
                    Thread.sleep(200L);
                } catch (Exception ex) {
                }
            }

            Display.getDisplay(GloftTJS3.instance).setCurrent(null);
            GloftTJS3.instance.notifyDestroyed();
            GloftTJS3.instance = null;
        } catch (Exception ex) {
        }
    }
    public final void paint(Graphics graphics) {
        long currentTime;
        // A gap of more than 2.5 s between paints is treated as a lost hide/show pair, so both
        // handlers are run. The very first paint is excluded by the zero check.
        if ((currentTime = System.currentTimeMillis()) - this.lastPaintMillis > 2500L && this.lastPaintMillis != 0L) {
            this.hideNotify();
            this.showNotify();
        }

        this.lastPaintMillis = currentTime;
        // The first paint only advances the counter, so nothing is updated or drawn before the
        // frame state exists.
        if (frameCounter2 == 0) {
            ++frameCounter2;
        } else if (!gameLoaded) {
            try {
                this.updateKeys();
                this.pulseVibration();
                this.renderStage(graphics);
            } catch (Exception ex) {
            }

            currentTime = System.currentTimeMillis();
            if (currentTime - frameTime > 1000L) {
                frameTime = currentTime;
            }

            // frameCounter2 drives blinking and other timing, and it stops while paused2 is set.
            if (!paused2) {
                ++frameCounter2;
            }
        }
    }
    public static final void clearTextures() {
        System.gc();
        Thread.yield();
        System.gc();
    }
    public final void hideNotify() {
        try {
            // gameLoaded set means the hidden state has already been entered, so repeated hide
            // events do nothing until showNotify clears it.
            if (gameLoaded) {
                return;
            }

            // The playing sound id is stored before the record store is synced and before the keys
            // are cleared, so that showNotify can restart it.
            this.saveResumeSound();
            this.syncRecordStore(true);
            clearKeys();
            if (this.isFinalPhase()) {
                this.pushState2();
                exitRequested = false;
                this.setState(4);
                this.stopSound();
                this.setScreen(16, 0);
            }

            if (combo == 4) {
                if (currentScreen == 17 || currentScreen == 20 || currentScreen == 13 || currentScreen == 14) {
                    bannerIndex = 1;
                }
            } else if (combo == 2) {
                this.lastDirection = 1;
            }

            gameLoaded = true;
        } catch (Exception ex) {
        }
    }
    public final void showNotify() {
        try {
            // This only acts after a matching hideNotify. It clears gameLoaded so that run and
            // paint resume.
            if (!gameLoaded) {
                return;
            }

            clearKeys();
            gameLoaded = false;
            if (graphics3D == null) {
                this.initGraphics3D();
            }

            if (combo == 4) {
                // On these screens music is not resumed on show. Screen 16 additionally stops any
                // sound.
                if (currentScreen >= 16 && currentScreen <= 20 || currentScreen == 13 && this.menuStack[this.menuStackTop] == 16) {
                    if (combo == 4 && currentScreen == 16) {
                        this.stopSound();
                    }
                } else {
                    this.resumeSound();
                }
            } else {
                this.resumeSound();
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Sound ids listed in menuKeyCodes loop forever, while all others play once.
     */
    public static final boolean isSoundId(int s) {
        for (int j = 0; j < menuKeyCodes.length; ++j) {
            if (s == menuKeyCodes[j]) {
                return true;
            }
        }
        return false;
    }
    /**
     * index is a slot from 0 to 23, read from resource index + 357. runStep calls it for steps 14
     * to 37. A failed read leaves the slot as it was.
     */
    public static final void loadSound(int index) {
        try {
            if (dataBlocks == null) {
                dataBlocks = new byte[24][];
            }
            dataBlocks[index] = loadResource(index + 357);
        } catch (Exception ex) {
        }
        System.gc();
    }
    /**
     * Player state 400 is STARTED, so this returns the resource id of the current sound only while
     * it is actually playing, and -1 otherwise.
     */
    public static final int getPlayingSound() {
        if (phase >= 0 && player2 != null && player2.getState() == Player.STARTED) {
            return phase + 357;
        }
        return -1;
    }
    /**
     * index is a resource id, stored as slot index - 357. Nothing is queued while sound is
     * unavailable or the game is hidden. An index below 0 only passes the checks.
     */
    public final void playSound(int index) {
        if (musicAvailable && musicEnabled && !gameLoaded) {
            if (currentLevel < 0 && index == getPlayingSound()) {
                return;
            }
            // Once sound 357 has played to its end, inputLocked blocks it from being queued again.
            if (index == 357 && inputLocked) {
                return;
            }
            if (index >= 0) {
                pendingSound = index - 357;
                if (pendingSound != phase) {
                    if (phase >= 0) {
                        this.stopSound();
                    }
                }
                pendingSound = index - 357;
            }
        }
    }
    /**
     * phase and pendingSound are reset only if stopPlayer managed to close and release the player.
     */
    public final void stopSound() {
        this.stopPlayer();
        if (player2 != null) {
            return;
        }
        phase = -1;
        pendingSound = -1;
    }
    /**
     * End of media or an error on the current player stops it, unless it is a looping id. The end
     * of sound 357 also sets inputLocked.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        try {
            if (!event.equals("endOfMedia") && !event.equals("error")) {
                if (event.equals("stopped")) {
                    this.stopPlayer();
                }
            } else if (player2 != null && player.equals(player2)) {
                if (event.equals("endOfMedia") && phase + 357 == 357) {
                    inputLocked = true;
                }
                if (!isSoundId(phase + 357)) {
                    this.stopSound();
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * This only builds a Player when the queued slot differs from the one that is playing.
     * menuIndex counts attempts and returns to 0 on any failure.
     */
    public final void preparePlayer() {
        if (pendingSound != phase) try {
            final ByteArrayInputStream stream = new ByteArrayInputStream(dataBlocks[pendingSound]);
            if (dataBlocks[pendingSound] != null) {
                // The format is chosen from the data's signature bytes
                if (dataBlocks[pendingSound][0] == 77
                        && dataBlocks[pendingSound][1] == 84
                        && dataBlocks[pendingSound][2] == 104
                        && dataBlocks[pendingSound][3] == 100) {
                    player2 = Manager.createPlayer(stream, "audio/midi");
                } else if (dataBlocks[pendingSound][0] == 82
                        && dataBlocks[pendingSound][1] == 73
                        && dataBlocks[pendingSound][2] == 70
                        && dataBlocks[pendingSound][3] == 70) {
                    player2 = Manager.createPlayer(stream, "audio/x-wav");
                } else if (dataBlocks[pendingSound][0] == 35
                        && dataBlocks[pendingSound][1] == 33
                        && dataBlocks[pendingSound][2] == 65
                        && dataBlocks[pendingSound][3] == 77
                        && dataBlocks[pendingSound][4] == 82) {
                    player2 = Manager.createPlayer(stream, "audio/amr");
                } else if (dataBlocks[pendingSound][0] == 77
                        && dataBlocks[pendingSound][1] == 77
                        && dataBlocks[pendingSound][2] == 77
                        && dataBlocks[pendingSound][3] == 68) {
                    player2 = Manager.createPlayer(stream, "audio/x-smaf");
                } else {
                    // Data with an unknown signature is dropped from its slot, so it is not tried
                    // again.
                    dataBlocks[pendingSound] = null;
                    player2 = null;
                    stream.close();
                    pendingSound = -1;
                    menuIndex = 0;
                    return;
                }
            }
            stream.close();
        } catch (Exception ex) {
            phase = -1;
            pendingSound = -1;
            menuIndex = 0;
        }
        ++menuIndex;
    }
    /**
     * This is called once per frame from run. It plays the queued slot, and phase takes the slot
     * only when start succeeds, so a failed start is retried next frame.
     */
    public final void startPlayer() {
        if (pendingSound >= 0) {
            if (musicAvailable && !gameLoaded) try {
                // active is false while stopPlayer is tearing down a player. In that state the
                // queue is dropped instead of started.
                if (!active) {
                    this.stopSound();
                    return;
                }

                this.preparePlayer();
                if (player2 != null) {
                    menuIndex = 0;
                    player2.addPlayerListener(this);
                    try {
                        player2.realize();
                    } catch (Exception ex) {
                    }

                    try {
                        player2.prefetch();
                    } catch (Exception ex) {
                    }

                    if (isSoundId(pendingSound + 357)) {
                        try {
                            // A loop count of -1 makes the sound repeat until it is stopped.
                            player2.setLoopCount(-1);
                        } catch (Exception ex) {
                        }
                    } else {
                        try {
                            player2.setLoopCount(1);
                        } catch (Exception ex) {
                        }
                    }

                    boolean startOk;
                    try {
                        player2.start();
                        startOk = true;
                    } catch (Exception ex) {
                        startOk = false;
                    }

                    if (startOk) {
                        phase = pendingSound;
                        pendingSound = -1;
                    } else {
                        // the retry next frame builds a new player, so this one is released
                        player2.close();
                        player2 = null;
                    }
                }

                menuIndex = 0;
            } catch (Exception ex) {
                phase = -1;
            }
        }
    }
    /**
     * The player is stopped only if STARTED (400) and deallocated if PREFETCHED (300). It is
     * released only once its state reads CLOSED (0), which also restores active.
     */
    public final void stopPlayer() {
        if (phase >= 0) {
            if (player2 != null) {
                active = false;
                menuIndex = 0;
                if (player2.getState() == Player.STARTED) {
                    try {
                        player2.removePlayerListener(this);
                    } catch (Exception ex) {
                    }

                    try {
                        player2.stop();
                    } catch (Exception ex) {
                    }
                }

                if (player2.getState() == Player.PREFETCHED) {
                    try {
                        player2.deallocate();
                    } catch (Exception ex) {
                    }
                }

                try {
                    player2.close();
                } catch (Exception ex) {
                }

                if (player2.getState() == Player.CLOSED) {
                    player2 = null;
                    active = true;
                }
                return;
            }
        }
        phase = -1;
    }
    /**
     * This remembers the resource id only when the sound is playing and is below 378, which means
     * slots 0 to 20. Otherwise currentLevel becomes -1. The sound is always stopped.
     */
    public final void saveResumeSound() {
        if (musicAvailable && player2 != null) {
            try {
                if (player2.getState() == Player.STARTED) {
                    if (phase >= 0 && phase + 357 < 378) {
                        currentLevel = phase + 357;
                    }
                } else {
                    currentLevel = -1;
                }
            } catch (Exception ex) {
                currentLevel = -1;
            } finally {
                this.stopSound();
            }
            return;
        }
        currentLevel = -1;
    }
    /**
     * currentLevel is consumed once here, so a second show does not replay it.
     */
    public final void resumeSound() {
        try {
            if (currentLevel >= 0) {
                this.playSound(currentLevel);
                currentLevel = -1;
            }
        } catch (Exception ex) {
        }
    }
    /**
     * keysCurrent tracks what is down now. keysNew collects presses since the last frame, so a tap
     * shorter than one frame is still seen.
     */
    public final void keyPressed(int keyCode) {
        this.handleKey(keyCode);
        int masked = this.keyToMask(keyCode);
        keysCurrent |= masked;
        keysNew |= masked;
    }
    public final void keyReleased(int keyCode) {
        int masked = this.keyToMask(keyCode);
        keysCurrent &= ~masked;
        keysReleased |= masked;
    }
    /**
     * This tests keysPressed, which holds the keys newly pressed in this frame.
     */
    public static final boolean isKeyHeld(int key) {
        if ((keysPressed & key) != 0) {
            return true;
        }
        return false;
    }
    /**
     * This tests keysHeld, which holds the keys that are down as of this frame.
     */
    public static final boolean isKeyPressedNow(int key) {
        if ((keysHeld & key) != 0) {
            return true;
        }
        return false;
    }
    public static final void setKeyDelay(int delay) {
        keyDelay = delay;
        clearKeys();
    }
    public static final void clearKeys() {
        keysHeld = 0;
        keysPressed = 0;
        keysCurrent = 0;
        keysNew = 0;
        keysReleased = 0;
    }
    /**
     * Raw key state is latched once per frame here. While keyDelay is positive the latch is
     * skipped, and earlier presses stay in keysNew until it runs out.
     */
    private final void updateKeys() {
        if (keyDelay > 0) {
            --keyDelay;
        } else {
            keysHeld = keysCurrent;
            keysPressed = keysNew;
            keysNew = 0;
            keysReleased = 0;
            if (keysDisabled) {
                keysHeld = 0;
                keysPressed = 0;
            }
        }
    }
    /**
     * Each key maps to one bit. Game keys use bits 0 to 4, digits use bits 7 to 16, star and pound
     * use bits 17 and 18, and codes -6 and -7 use bits 19 and 20. Unknown codes give 0.
     */
    private final int keyToMask(int keyCode) {
        switch (keyCode) {
            case -7:
                return 1048576;
            case -6:
                return 524288;
            case -5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case Canvas.KEY_POUND:
                return 262144;
            case Canvas.KEY_STAR:
                return 131072;
            case Canvas.KEY_NUM0:
                return 65536;
            case Canvas.KEY_NUM1:
                return 128;
            case Canvas.KEY_NUM2:
                return 256;
            case Canvas.KEY_NUM3:
                return 512;
            case Canvas.KEY_NUM4:
                return 1024;
            case Canvas.KEY_NUM5:
                return 2048;
            case Canvas.KEY_NUM6:
                return 4096;
            case Canvas.KEY_NUM7:
                return 8192;
            case Canvas.KEY_NUM8:
                return 16384;
            case Canvas.KEY_NUM9:
                return 32768;
        }
        return 0;
    }
    public final int setState(int newScreen) {
        combo = newScreen;
        // Entering state 10 also hides the message and resets the turn state.
        if (combo == 10) {
            this.hideMessage();
            this.resetTurnState();
        }
        return newScreen;
    }
    public final int runCommand(int cmd) {
        gameState = cmd;
        switch (cmd) {
            case 6:
                this.buildBackdrop(rates[level], lengths[level]);
                controlMode = 0;
                break;
            case 1:
                this.stopSound();
                break;
            case 2:
                this.playSound(-1);
                break;
            case 4:
                int i1 = frameTimer;
                int i2 = -1;
                int j2 = 0;
                int k2 = -1;
                if (gameMode == 0 || gameMode == 3) {
                    i2 = altLayout ? 43 : 44;
                    k2 = 4;
                    if (this.altLayout && gameMode == 3 && this.challengeKind == 1) {
                        i2 = 210;
                        k2 = 4;
                    }
                    i1 = cellCenterY;
                }
                if (i2 != -1) {
                    this.showMessage(strings[i2], i1, k2, this.altLayout ? 1 : 0, true);
                }
                this.measureEntry();
                this.buildBackdrop(labelY, baseY2);
                break;
            case 5:
                int j1 = 190;
                if (gameMode == 1 || gameMode == 2 || gameMode == 3) {
                    j1 = instance.altLayout ? 46 : 191;
                }
                showMessage(strings[j1], cellCenterY, altLayout ? 3 : 4, altLayout ? 1 : 0, true);
                break;
        }
        return cmd;
    }
    public final void updateScreenSize() {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        // level indexes the per-screen tables. Widths 128 and 220 give 0, 176 and 208 give 1, 240
        // gives 2, 320 gives 3 and 352 gives 4. Any other width keeps the previous level.
        if (screenWidth != 220 && screenWidth != 128)
            if (screenWidth != 176 && screenWidth != 208) {
                if (screenWidth == 240)
                    level = 2;
                else if (screenWidth == 320)
                    level = 3;
                else if (screenWidth == 352)
                    level = 4;
            } else {
                level = 1;
            }
        else
            level = 0;
        lastHeight = screenHeight;
        this.updateViewport(true);
    }
    public final void resetGame() {
        this.updateScreenSize();
        this.loadScene();
        this.syncRecordStore(false);
        stepCounter = 0;
        selectedIndex = 0;
        this.setState(1);
    }
    public final void updateViewport(boolean full) {
        if (full) {
            clipWidth = screenWidth;
            clipHeight = screenHeight;
        } else {
            clipWidth = screenWidth;
            // In reduced mode the bottom cellHeights[level] pixels are left out, so clipY equals
            // that height. clipX is always 0 because the clip width is the full screen width.
            clipHeight = screenHeight - cellHeights[level];
        }
        angleStep = clipWidth >> 1;
        frameTimer = clipHeight >> 1;
        clipX = screenWidth - clipWidth >> 1;
        clipY = screenHeight - clipHeight;
    }
    public final void loadScene() {
        this.stage = new SpriteFont();
        this.stage.load(loadResource(14), 0);
        this.stage.setBounds(0, 0, -1, -1);
        this.stage.reset();
        this.pageCount = this.stage.getFrameCount(0);
        animFrame2 = 0;
        this.boneIndices = new int[this.pageCount];
        frameCounter4 = 0;
        animationState = 0;
        // Each entry holds the tick at which its frame starts
        for (int i = 0; i < this.pageCount; i++) {
            this.boneIndices[i] = animFrame2;
            animFrame2 += this.stage.getFrameTime(0, i);
        }
    }
    /**
     * index is the load step. Steps above 42 mean loading is finished. Step 11 repeats, by
     * stepping selectedIndex back, until isDone returns true.
     */
    public final boolean runStep(int index) {
        if (index > 42) {
            return true;
        } else {
            if (index >= 14 && index < 38) {
                loadSound(index - 14);
            }
            switch (index) {
                case 0:
                    clearTextures();
                    break;
                case 1:
                    queueVibration(25);
                    break;
                case 2:
                    initSounds();
                    break;
                case 3:
                    loadTables();
                    break;
                case 4:
                    loadTracks();
                    break;
                case 5:
                    initMathTables();
                    break;
                case 6:
                    loadCompressedData();
                    break;
                case 7:
                    initFontTiny();
                    break;
                case 8:
                    initFontMedium();
                    break;
                case 9:
                    initFontLarge();
                    break;
                case 10:
                    initFontSmall();
                    break;
                case 11:
                    if (!isDone()) {
                        selectedIndex--;
                    }
                    break;
                case 13:
                    initGraphics3D();
                    initGrid();
                    World.load();
                    World.setup();
                    initEffects();
                    addEffectSource(0, boxCorners[0], fovTable[0], 0.1F, -World.unitSize, 0);
                    addEffectSource(1, boxCorners[1], fovTable[1], 0.1F, -World.unitSize, 0);
                    addEffectSource(2, boxCorners[2], fovTable[2], 0.1F, -World.unitSize, 0);
                    addEffectSource(3, boxCorners[3], fovTable[3], 1.0F, World.unitSize * 2.0F, 1);
                    break;
                case 38:
                    loadStrings(stringSetIndex);
                    closeDataStream();
                    break;
                case 39:
                    computeLayout();
                    break;
                case 40:
                    loadMenu();
                    break;
                case 41:
                    clearTextures();
                    break;
            }
            return false;
        }
    }
    public final void advanceStep() {
        // Loading steps start only after the intro animation has played through all animFrame2
        // ticks.
        if (frameCounter4 >= animFrame2) {
            if (runStep(selectedIndex++) && loadStep(stepCounter++)) {
                try {
                    String orange = GloftTJS3.instance.getAppProperty("URL-ORANGE").toUpperCase();
                    // A URL-ORANGE property starting with the character '1' sets orangeFlag. A
                    // missing property ends up in the catch block.
                    if (orange != null && orange.charAt(0) == 49) {
                        orangeFlag = true;
                    }
                } catch (Exception ex) {
                }

                if (checkOk) {
                    this.setState(4);
                    this.setScreen(8, 0);
                } else {
                    this.setState(2);
                }

                // The loading sprite and its timing table are released once loading ends.
                this.stage = null;
                this.boneIndices = null;
            }
        }
        this.frameCounter4++;
    }
    public final void paintLoading(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (frameCounter4 <= animFrame2) {
            // animationState moves one frame forward once the current tick reaches that frame's
            // end (its start plus its time), and it is capped at the last frame.
            if (frameCounter4 >= this.boneIndices[this.animationState] + this.stage.getFrameTime(0, this.animationState)) {
                ++this.animationState;
            }

            if (this.animationState > this.pageCount - 1) {
                this.animationState = this.pageCount - 1;
            }
        } else {
            int width = screenWidth;
            int h = 3;
            int sY = screenHeight - markerSizes[level];
            // The bar fills over 51 ticks after the intro. For example, width 240 at 17 ticks past
            // gives 240 * 17 / 51 = 80 px.
            int width2 = width * (frameCounter4 - animFrame2) / 51;
            int barY = sY - h;
            int sY2 = barY - 1;
            graphics.setColor(13107);
            graphics.fillRect(0, sY2, width, 1);
            graphics.fillRect(0, sY, width, 1);
            graphics.setColor(39321);
            graphics.fillRect(0, barY, width2, h);
        }

        this.stage.drawFrame(graphics, 0, this.animationState, centerX, centerY, 0);
    }
    public final void loadMenu() {
        this.hud = new SpriteFont();
        this.hud.load(loadResource(42), 0);
        this.hud.setBounds(0, 0, -1, -1);
        this.hud.reset();
        this.menuX = this.hud.getFrameWidth(0) >> 1;
        this.jumpState = this.hud.getFrameHeight(0) >> 1;
    }
    public final void paintMenu(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.hud.setPalette(0);
        this.hud.drawFrame(graphics, 0, this.menuX, this.jumpState, 0);
        fontLarge.setPalette(2);
        // The prompt is shown on frames where frameCounter2 % 20 is between 11 and 19, which makes
        // it blink.
        if (frameCounter2 % 20 > 10) {
            fontLarge.drawText(graphics, 174, centerX, screenHeight - 44, 33);
        }
    }
    public final void closeMenu() {
        // 2097055 covers every bit keyToMask can return, so any mapped key closes the menu.
        if (isKeyHeld(2097055)) {
            this.hud = null;
            System.gc();
            this.setState(4);
            this.setScreen(0, 0);
        }
    }
    public final void paintSplash(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.drawGradient(graphics);
        int i;
        int j;
        int k;
        int ll;

        i = screenHeight / 3;
        j = screenHeight * 2 / 3;
        fontMedium.setPalette(0);
        fontMedium.drawText(graphics, 2, centerX, i, 17);
        // lastDirection selects which of the two options gets the highlighted palette.
        if (this.lastDirection == 0) {
            k = 1;
            ll = 0;
        } else {
            k = 0;
            ll = 1;
        }
        fontMedium.setPalette(k);
        fontMedium.drawText(graphics, 12, 30, j, 6);
        fontMedium.setPalette(ll);
        fontMedium.drawText(graphics, 13, screenWidth - 30, j, 10);
        this.bottomLayer.drawFrame(graphics, 18, 1 + Math.abs(this.bottomLayer.getOffsetX(18, 0)), screenHeight, 0);
    }
	public static final int[] buttonIds = {358, 359, 360, 361, 362, 363, 364};
	private static final int[][] soundIds = {{371, 377, 372, 375, 374, 376, 373}};
	public static int actionCode2;
	public int raceVariant;
	public Mesh activeMesh;
	public SpriteFont backgroundSheet;
	public boolean firstRun2 = true;
	public SpriteFont panelSprites;
	public Mesh skeletonMesh;
	public Mesh mesh2;
	public boolean skyRaised;
	public int bottomY;
	public static int racerCount;
	public int[] racerCars;
	public int[] racerSkins;
	public int[] racerOrientations;
	public int[] points;
	public static int activeCube;
	public static int extraValue;
	public boolean blinking = false;
	public int cameraMode2 = 0;
	public int frameCounter3 = 0;
	public float[] scale = new float[3];
	public float[] targetStep = new float[3];
	public boolean dirty2 = false;
	public static SpriteFont countdownSprites;
	public int countdownX;
	public static int[] scoreTable;
	public static boolean[] racerFinished;
	public Image backdropImage;
	public float zoom;
	public int[] pathPoints;
	public int eventCount = 0;
	public int[] trackSettings;
	public float[] trackSpeeds;
	public int[] trackScores;
	public int[] trackTimes;
	public int[] trackLengths;
	public int[] trackRecords;
	public static int gameMode;
	public int maxCars;
	public static int lastInput;
	public int edgeCount;
	public float[][][] frameData;
	public int[] planeCounts;
	public float[] rotation = new float[3];
	public static float[] fogColor;
	public Actor player3;
	public float[] cameraPos3 = new float[3];
	public float[] cameraTarget3 = new float[3];
	public static Mesh[] sharedMeshes;
	private int loadStep;
	private int[] loadQueue;
	public float[] matrixBuffer = new float[15];
	public static int mode;
	public static final int[] soundSlots;
	public static int promptState;
	// Car laps completed
	public int lapTotal;
	public boolean finished;
	public int bonusTimer = -1;
	public final void paintBackground(final Graphics graphics) {
		// This is for the sky and back images
		final int frameWidth = backgroundSheet.getFrameWidth(0), frameHeight = backgroundSheet.getFrameHeight(0);

		// Nothing is drawn when the background band lies fully outside the clip vertically.
		if (bottomY > clipY + clipHeight || bottomY < clipY - frameHeight) {
			return;
		}

		if (firstRun2 && wheelMesh != null) {
			graphics3D.bindTarget(graphics);
			graphics3D.clear(background);
			applyCamera(graphics3D);
			// With flags[1] set, a new Transform is made on every call instead of resetting the
			// shared one.
			if (flags[1]) {
				cameraTransform = new Transform();
			} else {
				cameraTransform.setIdentity();
			}
			renderNode(graphics3D, wheelMesh, cameraTransform);
			graphics3D.releaseTarget();
		}

		// Sky and parallax background

		int skyOffset = frameWidth * 2 - ((frameCounter2 * 4) % (frameWidth * 2));
		if (player != null) {
			menuState += player.pathIndices * 6.F;
		}
		// menuState keeps growing with the player's path index and wraps every 30 pixels, which
		// gives a looping vertical offset.
		menuState %= 30;
		// The yaw is mapped to 0..360 even when negative, then to a pixel shift over two frame
		// widths. For example with rotation -90 and width 100: 270 * 200 / 360 = 150.
		skyOffset += (int) ((-rotation[1] % 360.0F + 360.0F) % 360.0F * frameWidth * 2.0F / 360.0F);
		final int scroll = skyOffset % frameWidth;
		int y = bottomY;

		if (skyRaised) {
			y -= delays[level];
		}

		backgroundSheet.drawFrame(graphics, 0, centerX - scroll, y + menuState, 0);
		backgroundSheet.drawFrame(graphics, 0, centerX - scroll + frameWidth, y + menuState, 0);

		// This clip limits the second frame to the menuState band above the main strip.
		graphics.setClip(clipX, y, clipWidth, menuState);
		backgroundSheet.drawFrame(graphics, 1, centerX - scroll, y + menuState, 0);
		backgroundSheet.drawFrame(graphics, 1, centerX - scroll + frameWidth, y + menuState, 0);

		y += menuState;

		// Fill the rest of the view with alternating rows
		if (y + frameHeight < clipY + clipHeight) {
			graphics.setClip(clipX, y + frameHeight, clipWidth, clipY + clipHeight - y - frameHeight);
			backgroundSheet.drawFrame(graphics, 2, centerX - scroll, y + frameHeight, 0);
			backgroundSheet.drawFrame(graphics, 2, centerX - scroll + frameWidth, y + frameHeight, 0);

			if (y + frameHeight * 2 < clipY + clipHeight) {
				boolean state = true;
				// Rows below alternate frame 0 and frame 2 until the clip bottom is reached.
				for (int rowY = y + frameHeight * 2; rowY < clipY + clipHeight; rowY += frameHeight, state = !state) {
					backgroundSheet.drawFrame(graphics, state ? 0 : 2, centerX - scroll, rowY, 0);
					backgroundSheet.drawFrame(graphics, state ? 0 : 2, centerX - scroll + frameWidth, rowY, 0);
				}
			}
		}

		// Random overlay panels
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		if ((combo == 4 && currentScreen != 16) || (currentSlot >= 0 && (trackModes[currentSlot] & 0x01) > 0)) {
			if (lastInput <= clipX + clipWidth && lastInput >= clipX) {
				panelCount = 4;
			} else {
				panelCount = 1;
			}
			paintPanels(graphics);
		}
	}
	// paint all active panels at random positions
	public final void paintPanels(final Graphics g) {

		final int GROUND = bottomY;

		int panelIndex;

		int panelY, panelX;

		// The vertical space from the ground line to the clip bottom is split into near and far
		// halves. Panels are drawn in the near half when randomRange(0,5) > 2 and in the far half
		// otherwise.
		final int MAX_Y = clipHeight + clipY - GROUND;

		boolean leftRight;
		int index; // determine which type of panel to draw

		// draw all panels
		panelIndex = 0;
		while (panelIndex < panelCount) {

			panelX = randomRange(0, clipWidth) + clipX;

			leftRight = randomRange(0, 5) > 2;
			if (leftRight) {
				panelY = GROUND + randomRange(3, MAX_Y / 2);
			} else {
				panelY = GROUND + randomRange(MAX_Y / 2, MAX_Y);
			}

			index = randomRange(0, leftRight ? stepValue : spriteIndex);

			panelSprites.drawFrame(g, leftRight ? 1 : 0, index, panelX, panelY, 0);

			++panelIndex;

		}
	}
	public static final void renderNode(Graphics3D g3d, Node node, Transform transform) {
		// With flags[0] set, every render is prefixed by worldTransform. The copy keeps the shared
		// transform unchanged.
		if (flags[0]) {
			Transform combined = new Transform(worldTransform);
			if (transform != null) {
				combined.postMultiply(transform);
			}
			g3d.render(node, combined);
			return;
		}
		g3d.render(node, transform);
	}
	public static final void renderBuffers(Graphics3D g3d, VertexBuffer vertices, IndexBuffer indices,
		Appearance appearance, Transform transform) {
		if (flags[0]) {
			Transform combined = new Transform(worldTransform);
			if (transform != null) {
				combined.postMultiply(transform);
			}
			g3d.render(vertices, indices, appearance, combined);
			return;
		}
		g3d.render(vertices, indices, appearance, transform);
	}
	public final void normal() {
		for (int i = 0; i < 6; ++i) {
			// Six car slots; the player's own car is marked taken first so no opponent gets it.
			collisionFlags[i] = false;
		}

		racerCars[0] = activeCube;
		racerSkins[0] = extraValue;

		racerOrientations[0] = cubeOrientation[activeCube];

		collisionFlags[activeCube] = true;

		int above;

		// Pick a distinct car for every opponent, matching the parity rule of the previous one
		for (int i = 1; i < racerCount; ++i) {
			do {
				racerCars[i] = randomRange(0, 6);

				above = racerCars[i - 1];

				if (toggles[above] == 1) {
					if (racerCars[i] % 2 == 0) {
						++racerCars[i];
					}
				} else if (toggles[above] == 0 && racerCars[i] % 2 == 1) {
					--racerCars[i];
				}

			} while (collisionFlags[racerCars[i]]);

			collisionFlags[racerCars[i]] = true;
		}

		if (racerCount > 1) {
			// The leader is one of the opponents, never the player, and needs racerCount of at
			// least 2.
			leaderIndex = randomRange(1, racerCount);
		} else {
			leaderIndex = 0;
		}

		lastSlot = randomRange(0, 6);

		// The player's own toggles value sets the parity of the car shared by the non-leader
		// opponents.
		if (toggles[activeCube] == 1) {
			if (lastSlot % 2 == 0) {
				++lastSlot;
			}
		} else if (toggles[activeCube] == 0 && lastSlot % 2 == 1) {
			--lastSlot;
		}

		for (int i = 1; i < racerCount; ++i) {
			if (i != leaderIndex) {
				if (gameMode == 3 && challengeKind == 2) {
					lastSlotIndex = 6;
				} else {
					lastSlotIndex = extraValue;
				}
			}
		}
	}
	/**
	 * Create racers for this race
	 */
	public final void initRacers() {
		racerCount = trackTextureIds[selectedIndex2];
		// racerCount is capped at maxRacers, and the arrays are sized to it. When finished is
		// false, the racer arrays from before are reused, so they must already hold at least this
		// many entries.
		if (racerCount > maxRacers) {
			racerCount = maxRacers;
		}
		actors = new Actor[racerCount];
		cameraTarget = new float[racerCount];
		if (finished) {
			racerCars = new int[racerCount];
			racerSkins = new int[racerCount];
			racerOrientations = new int[racerCount];
			if (mode == 2) {
				points = new int[racerCount];
				meshIndices = new int[racerCount];
			}
		}
		finishTimes = new long[racerCount];
		racerFinished = new boolean[racerCount];
		final boolean randomBitmap = gameMode == 3;
		// normal() fills racerCars and the related arrays, so it must run after they are allocated
		// and before the loop reads them.
		if (finished) {
			normal();
		}

		for (int i = 0; i < racerCount; i++) {
			if (mode == 2 && finished) {
				points[i] = 0;
			}
			finishTimes[i] = 0;
			racerFinished[i] = false;

			// Create actor
			actors[i] = new Actor(this, i != 0, false);

			actors[i].reset();

			if (blinking) {
				actors[i].controlMode = 3;
			} else {
				actors[i].controlMode = 1;
				actors[i].aiState = 0;
			}
			actors[i].skin = racerSkins[i];
			actors[i].applyState();
			actors[i].carIndex = racerCars[i];

			final int l = racerCars[i];

			//Actor 0 is always the player
			if (i == 0) {
				// player must be set at i == 0 before later opponents copy player.carModel.
				player = actors[i];
				actors[i].setup(framePairs[l * 2], framePairs[l * 2 + 1], frequencies[l],
					soundSlots[racerSkins[i]], 0);
			} else {
				if (randomBitmap) {
					actors[i].setup(buttonCodes[challengeKind], buttonCodes[challengeKind], -1, -1, 0);
				} else {
					if (i == leaderIndex) {
						actors[i].carModel = player.carModel;
					} else {
						actors[i].carModel = getTexture(frequencies[lastSlot]);
					}
					final int usedSoundSlot = soundSlots[lastSlotIndex];
					actors[i].setup(animTable[lastSlot], animTable[lastSlot], frequencies[lastSlot], usedSoundSlot, Actor.startOffsets[2]);
				}
			}
		}

		// normal() wrote activeCube into slot 0 only when finished was set. This makes sure the
		// player's car is right in every case.
		racerCars[0] = activeCube;
		player.carIndex = activeCube;
	}
	/**
	 * Free cars in current race
	 */
	public final void releaseRacers() {
		if (actors != null) {
			for (int i = 0; i < racerCount; i++) {
				actors[i] = null;
			}
			actors = null;
		}

		for (int i = 0; i < 3; i++) {
			Actor.sharedModels[i] = null;
		}

		for (int i = 0; i < 2; i++) {
			Actor.sharedSounds[i] = null;
		}

		player = null;
		player3 = null;
		cameraTarget = null;
		// The per-racer arrays are dropped only under the same condition that allocates them in
		// initRacers.
		if (finished) {
			racerCars = null;
			racerSkins = null;
			racerOrientations = null;
			points = null;
			meshIndices = null;
		}
		finishTimes = null;
		racerFinished = null;
	}
	/**
	 * Search for an actor with given rank
	 * 
	 * @return actor with specified rank or null if not found
	 */
	public final Actor findRacerById(final int id) {
		// Ranks are 1-based, so a rank outside 1..racerCount returns null at once. This ends the
		// getRankBehind and getRankAhead walks past the first or last place.
		if (id < 1 || id > racerCount) {
			return null;
		}
		for (int i = 0; i < racerCount; i++) {
			if (actors[i].rank == id) {
				return actors[i];
			}
		}
		return null;
	}
	public final void restartLevel() {
		releaseResources();
		releaseRacers();
		releaseActors();

		clearMeshCache();

		clearTextureCache();
		clearImageCache();

		clearState();

		paused2 = false;
		resetEngine();

		clearTextures();
	}
	public final void hideLevel() {
		disableCamera();

		restartLevel();

		releaseResources2();

		buildTransform();

		clearTextures();
	}
	public final void clearState() {
		currentSlot = -1;

		skeletonMesh = null;
		mesh2 = null;
		mesh3 = null;
		mesh4 = null;
		wheelMesh = null;
		cameraMesh = null;
		spriteTransform = null;
		skyRaised = false;
		backdropImage = null;

		clearPlanes();

		clearFaces();
		releaseGeometry();
		releaseMeshes();
		freeVertices();

		releaseRacers();

		buildRotation();

		releaseTrackData();
		releaseEffects();

		clearSegments();
		releaseModelData();

		clearCaches();

		closeSlider();

		hideMessage();
		clearTiles();

		overlaySprites = null;
		meshes = null;

		clearMessage();

		effectCount = 0;

		stopSound();

		clearTextures();
	}
	public final void resumeGame() {
		resetCamera();

		ensureMeshes();

		Actor.resetShared();

		// Reset state
		finished2 = false;
		paused2 = false;
		currentHeight = cameraHeight;
	}
	public final void resetCameraState() {
		cameraMode2 = 0;
		lastKey = -1;
		lastKeyMask = -1L;
		fadeStep = 0;
		difficulty3 = categories[cubeRow];
	}
	// Adjusts the opponents' driving state from the player's progress and rank
	public final void updateCameraMode() {
		if ((controlFlags & 4) == 0) {
			return;
		}

		// If not playing, do not perform any action
		if (gameState != 3) {
			return;
		}

		final int x2 = 3 * edgeCount;

		// Progress thresholds come from edgeCount * 3. With edgeCount 10, x2 = 30: progress up to
		// 6 gives mode 0, up to 24 gives mode 1, and beyond that gives mode 2 only when
		// difficulty3 is 0.
		if (player.progress <= x2 * 3 / 15) {
			cameraMode2 = 0;
		} else if (player.progress <= (x2 * 12) / 15) {
			cameraMode2 = 1;
		} else if (difficulty3 == 0) {
			cameraMode2 = 2;
		} else {
			cameraMode2 = 1;
		}

		// Reset an aiState that no longer fits the actor's place. State 1 is only kept for actors
		// ahead of the player and state 2 only for actors behind the player.
		for (int i = 0; i < racerCount; ++i) {
			if (actors[i].aiState == 2 && actors[i].rank > player.rank) {
				actors[i].aiState = 0;
			}
			if (actors[i].aiState == 1 && actors[i].rank < player.rank) {
				actors[i].aiState = 0;
			}
		}

		switch (cameraMode2) {
		case 0: {
			// The first call only records a baseline rank and time. The 6 s comparison starts from
			// the next call.
			if (lastKey < 0) {
				lastKey = player.rank;
				lastKeyMask = elapsedTime;
				setAllRacersState(0);
				return;
			}

			final long mt = elapsedTime - lastKeyMask;

			if (mt > 6000L) {
				// If the player gained places or leads, the first racer behind who is not yet in
				// state 1 gets state 1. At most one racer changes per 6 s window.
				if (player.rank < lastKey || player.rank == 1) {
					Actor r = findRacerById(player.getRankBehind());
					while (r != null) {
						if (r.aiState != 1) {
							r.aiState = 1;
							break;
						}
						r = findRacerById(r.getRankBehind());
					}
				} else if (difficulty3 != 2) {
					// If the player lost places or is last, the nearest racer ahead not yet in
					// state 2 gets state 2. This never happens when difficulty3 is 2.
					if (player.rank > lastKey || player.rank == racerCount) {
						Actor r = findRacerById(player.getRankAhead());
						while (r != null) {
							if (r.aiState != 2) {
								r.aiState = 2;
								break;
							}
							r = findRacerById(r.getRankAhead());
						}
					}
				}

				lastKey = player.rank;
				lastKeyMask = elapsedTime;
				return;
			}

			break;
		}
		case 1: {

			if (lastKeyMask < 0) {
				lastKeyMask = elapsedTime;
			}

			// The timer restarts only when the lead changes hands. fadeStep counts how many times
			// the player took first place.
			if (player.rank != lastKey && (lastKey == 1 || player.rank == 1)) {
				lastKey = player.rank;
				lastKeyMask = elapsedTime;

				if (player.rank == 1) {
					++fadeStep;
				}
			}

			final long mt = elapsedTime - lastKeyMask;

			if (mt > 6500L) {
				if (player.rank == 1) {
					Actor r = findRacerById(player.getRankBehind());
					while (r != null) {
						if (r.aiState != 1) {
							r.aiState = 1;
							break;
						}
						r = findRacerById(r.getRankBehind());
					}
				} else {
					if (difficulty3 != 2) {
						Actor r = findRacerById(player.getRankAhead());
						while (r != null) {
							if (r.aiState != 2) {
								r.aiState = 2;
								break;
							}
							r = findRacerById(r.getRankAhead());
						}
					}
				}

				lastKey = player.rank;
				lastKeyMask = elapsedTime;
				return;
			}

			break;
		}
		case 2: {
			if (player.rank == 1) {
				setAllRacersState(0);
				return;
			}

			for (int i = 0; i < racerCount; ++i) {
				if (actors[i].shouldYield()) {
					actors[i].aiState = 2;
				}
			}

			break;
		}
		default:
			break;
		}
	}
	public final void setAllRacersState(final int state) {
		for (int i = 0; i < racerCount; ++i) {
			actors[i].aiState = state;
		}
	}
	/**
	 * Moves the camera along the recorded replay path
	 */
	public final void updateReplay() {
		// if controls not set, do not enable this feature
		if ((controlFlags & 0x80) == 0) {
			runCommand(2);
			clearMessage();
			return;
		}

		if (combo == 9) {
			if (attackTimer == 0) {
				if (comboCount == 0 && frameCounter3 == 5) {
					playSound(soundIds[0][cubeRow]);
				}
			} else if (attackTimer == segmentCount - 1 && comboCount == 0 && frameCounter3 == 1) {
				playSound(-1);
			}
		}

		// Every 15 frames step to the next point of the path
		if (frameCounter3 >= 15) {
			++comboCount;
			frameCounter3 = 0;

			// Per-frame step toward the next path point. 0.06666667 is 1/15, so fifteen added
			// steps cover the gap between two points in the 15 frames before the next recompute.
			// The modulo wraps the index at the end of the segment.
			final float[] f1 = frameData[attackTimer][(comboCount + 1) % planeCounts[attackTimer]];
			final float[] f2 = frameData[attackTimer][comboCount % planeCounts[attackTimer]];
			subtractVectors(scale, f1, f2);
			scaleInPlace(scale, 0.06666667F);

			final float[] f12 = pathRotations[attackTimer][(comboCount + 1) % planeCounts[attackTimer]];
			final float[] f22 = pathRotations[attackTimer][comboCount % planeCounts[attackTimer]];
			subtractVectors(targetStep, f12, f22);
			scaleInPlace(targetStep, 0.06666667F);
		}

		addInPlace(cameraPos3, scale);
		addInPlace(cameraTarget3, targetStep);

		// Skipping ends the replay before the camera is moved this frame.
		if (combo == 9 && isKeyHeld(1048576)) {
			stopSound();
			runCommand(2);
			clearMessage();
			countdownTick = 0;
			setKeyDelay(2);
			return;
		}

		// If end is reached, continue with the next segment
		if (comboCount >= planeCounts[attackTimer] - 1) {
			++attackTimer;

			// Every segment needs at least two points, because index [1] is read here and in
			// initReplay.
			if (attackTimer < segmentCount) {
				copyVector(cameraPos3, frameData[attackTimer][0]);
				copyVector(cameraTarget3, pathRotations[attackTimer][0]);
				comboCount = 0;
				frameCounter3 = 0;
				subtractVectors(scale, frameData[attackTimer][1], frameData[attackTimer][0]);
				scaleInPlace(scale, 0.06666667F);
				subtractVectors(targetStep, pathRotations[attackTimer][1], pathRotations[attackTimer][0]);
				scaleInPlace(targetStep, 0.06666667F);
				return;
			}

			// There are no more segments, so the replay ends the same way as the skip key.
			runCommand(2);
			clearMessage();
			countdownTick = 0;
			setKeyDelay(2);
		}

		applyVector(cameraPos3, cameraTarget3);

		++frameCounter3;
	}
	public final void initReplay() {
		// A negative brake value for the current slot turns the replay off, so updateReplay ends
		// it on its first call.
		if (trackObjectTypes[currentSlot] < 0) {
			controlFlags &= ~0x80;
		}
		if ((controlFlags & 0x80) == 0) {
			return;
		}
		attackTimer = 0;

		copyVector(cameraPos3, frameData[attackTimer][0]);
		copyVector(cameraTarget3, pathRotations[attackTimer][0]);
		applyVector(cameraPos3, cameraTarget3);

		comboCount = 0;
		frameCounter3 = 0;

		subtractVectors(scale, frameData[attackTimer][1], frameData[attackTimer][0]);
		scaleInPlace(scale, 0.06666667F);

		subtractVectors(targetStep, pathRotations[attackTimer][1], pathRotations[attackTimer][0]);
		scaleInPlace(targetStep, 0.06666667F);
	}
	public final void showResult() {
		clearPrompt();

		resetTurnState();
		startEvent();

		countdownTick = 0;

		clearMessage();

		initReplay();

		String resultString = null;
		if (gameMode == 1) {
			initSlots();
			argBuffer[0] = lapTotal;
			// clockPending is in ms; it is shown in whole seconds.
			argBuffer[1] = (int) (clockPending / 1000L);
			resultString = formatWithInts(strings[244], argBuffer);
		} else if (gameMode == 2) {
			argBuffer[0] = targetValue;
			argBuffer[1] = (int) (clockPending / 1000L);
			resultString = formatWithInts(strings[245], argBuffer);
		} else if (gameMode == 3) {
			resultString = new StringBuffer().append(strings[122]).append('\n').append(strings[183 + challengeKind]).toString();
			if (challengeKind == 2 || challengeKind == 1) {
				argBuffer[0] = (int) (clockPending / 1000L);
				resultString = formatWithInts(resultString, argBuffer);
			}
		}

		//Display message
		runCommand(1);
		if (9 == combo) {
			stopSound();
		}
		effectCount = 0;

		clearStack();
		clearMessages();

		// runCommand(1) and clearing the message stack must come before showing the message, or
		// the result text would be cleared.
		showMessage(resultString, 0, 3, centerX, clipY + frameTimer);

		startSecondaryStep(1);
	}
	// Per (re)start: HUD bits, targets to reach (trackGrips), score to beat (trackTargetScores), at most
	// 3 targets out at once, and the time limit that counts down in remaining while the race clock runs.
	public final void startEvent() {
		setupHudFlags();
		controlFlags = minimapFont == null ? hudFlags & ~2 : hudFlags;
		lapTotal = trackGrips[currentSlot];
		targetValue = trackTargetScores[currentSlot];
		endIndex = 0;
		deficit = lapTotal;
		activeEnemies = 0;
		enemyCount = target_count < 3 ? target_count : 3;
		slotTotal = lapTotal;
		clockPending = timeLimit;
		remaining = timeLimit;
		timerRunning = timeLimited && gameMode >= 1 && gameMode <= 3;
	}
	public final void loadCountdown() {
		if (null == countdownSprites) {
			countdownSprites = new SpriteFont();
			countdownSprites.load(loadResource(37), 0);
			countdownSprites.setBounds(0, 0, -1, -1);
			countdownSprites.reset();
		}

		countdownX = angleStep;
		animFrame3 = countdownSprites.getFrameWidth(3);
		countdownHeight = countdownSprites.getFrameHeight(3);
	}
	public final void unloadCountdown() {
		countdownSprites = null;
	}
	/**
	 * Update logic depends on time-countdown state
	 */
	public final void updateCountdown() {
		if (combo == 9 && countdownTick == 60) {
			playSound(buttonIds[cubeRow]);
		}

		if (countdownTick == 6) {
			startStep(0);
		}

		// From tick 48 on the race is running. runCommand(3) is issued only while gameState is not
		// 3, so it fires once and later ticks skip it.
		if (countdownTick >= 48) {
			// Start race only if game state is not currently playing
			if (gameState != 3) {
				dirty2 = false;

				runCommand(3);

				if (bonusTimer > 0) {
					startStep(bonusTimer + 1);
				}
			}

			// A key held right at the start gives a boost
			if (countdownTick < 60 && !dirty2) {
				if (isKeyHeld(2064) && (gameMode == 0 || gameMode == 3)) {
					// Holding a key in ticks 48 to 59 sets the boost once per countdown; dirty2
					// blocks a second boost until the tick passes 72. Only gameMode values 0
					// and 3 allow the boost.
					player.boostTimer = 50;
					dirty2 = true;
				}
			} else if (countdownTick > 72) {
				dirty2 = false;
			}
		}
		++countdownTick;
	}
	public final void paintCountdown(final Graphics graphics) {
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);

		final int y = costs[level];

		final int RANK_Y = y + countdownHeight * 5 / 2;

		// Countdown timeline in ticks: 0 to 5 slide the panel down to y, 6 to 23 show "3", 24 to
		// 35 show "2", 36 to 47 show "1", and 48 to 59 slide it back up while text 279 is shown.
		// From tick 60 nothing is drawn.
		if (countdownTick < 6) {
			// Linear slide in over 6 ticks. For example with y = 60, tick 3 gives objY = 30.
			final int objY = countdownTick * y / 6;

			countdownSprites.drawFrame(graphics, 0, countdownX, objY, 0);
		} else if (countdownTick < 24) {
			countdownSprites.drawFrame(graphics, 0, countdownX, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX, y, 0);

			digitFont.setPalette(1);
			digitFont.drawText(graphics, "3", centerX, RANK_Y, 3);
		} else if (countdownTick < 36) {
			countdownSprites.drawFrame(graphics, 0, countdownX, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX + animFrame3, y, 0);

			digitFont.setPalette(1);
			digitFont.drawText(graphics, "2", centerX, RANK_Y, 3);
		} else if (countdownTick < 48) {
			countdownSprites.drawFrame(graphics, 0, countdownX, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX + animFrame3, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX + animFrame3 * 2, y, 0);

			digitFont.setPalette(1);
			digitFont.drawText(graphics, "1", centerX, RANK_Y, 3);
		} else if (countdownTick < 60) {
			// Linear slide out over 12 ticks. With y = 60, tick 54 gives 60 - 6*60/12 = 30, and
			// tick 59 gives 5.
			final int objY = y - (countdownTick - 48) * y / 12;

			countdownSprites.drawFrame(graphics, 0, countdownX, objY, 0);
			countdownSprites.drawFrame(graphics, 2, countdownX, objY + countdownHeight, 0);

			digitFont.setPalette(1);
			digitFont.drawText(graphics, 279, centerX, RANK_Y, 3);
		}
	}
    public static boolean playing;
    public static int clipRight;
    public int rankCounter = 0;
    public static int cubeRow2;
    public int eventData;
    public int labelY;
    public boolean finished3 = false;
    public static long remaining1;
    public static long timeLimit;
    public int[] slotValues;
    public int targetValue;
    public int roundStep = 0;
    public static Appearance appearance;
    public Actor rival;
    public float[] tempVector3 = new float[3];
    public SpriteFont arrowSprite;
    public int messageY;
    public SpriteFont fontScore;
    public int deficit;
    public int rank;
    public static final int[] hintYs;
    // Handles the confirm key on the round-end notice: standings in tournament mode, else the summary message.
    public final void showResultNotice() {
        if (player.active && (player.state == 7 || player.state == 8)) {
            player.dirty = true;
        }
        if (isKeyHeld(2064)) {
            if (mode == 2) {
                rankRacers();
                showStandings();
                runCommand(8);
                return;
            } else {
                setCameraActor(player);
                runCommand(5);

                argBuffer[0] = totalScore;
                String s2 = formatWithInts(strings[275], argBuffer);
                showMessage(strings[178] + "\n"
                            + strings[179] + " "
                            + s2 + "\n"
                            + strings[181] + " "
                            + percent + "%",
                            1, 17, centerX, barWidths[level]);
            }
        }
    }
    /**
     * Assigns a projected finish time to every racer that has none yet, then
     * ranks the racers by those times; equal ranks are pushed down one place.
     */
    public final void computeRanks() {
        int i;
        int j;
        long min2;
        for ( i = 0; i < maxCars; i++)
        {
            if (!racerFinished[i])
            {
                racerFinished[i] = true;
                float dist = -actors[i].slope();
                if (dist <= 0.0f) dist = (float) i;
                min2 = (long) (dist * 1000f / (0.7638889F * Actor.topSpeed));
                finishTimes[i] = min2 + elapsedTime;
            }
        }
        long[] copy = new long[maxCars];
        int n;
        for ( n = 0; n < maxCars; n++)
        {
            copy[n] = finishTimes[n];
        }
        sortDescending(copy, 0, maxCars - 1);
        for ( n = 0; n < maxCars; n++)
        {
            for (int q = 0; q < maxCars; q++)
            {
                if (finishTimes[n] == copy[q])
                {
                    actors[n].rank = maxCars - q;
                }
            }
        }
        for ( i = 0; i < maxCars; i++)
        {
            int rank = actors[i].rank;
            for (j = i + 1; j < maxCars; j++)
            {
                if (rank == actors[j].rank)
                {
                    actors[j].rank = actors[j].rank + 1;
                }
            }
        }
    }
    public final void updateRound()
    {
        boolean choice = false;
        boolean finished = false;
        if (isFlagSet(1))
        {
            finished = true;
            choice = true;
            clearFlag(1);
        }
        else if (isFlagSet(2))
        {
            finished = true;
            choice = false;
            clearFlag(2);
        }

        if (gameMode == 4)
        {
            if (finished)
            {
                startSecondaryStep(12);
                player.dirty = true;
            }
        }
        else if (gameMode == 0)
        {
            if (player.level > 3 || finished)
            {
                GameCanvas.controlFlags &= ~0x3832;
                clockPending = elapsedTime;
                computeRanks();
                if (finished)
                {
                    altLayout = choice;
                    for (int k = 0; k < maxCars; k++)
                    {
                        actors[k].rank = (altLayout ? k + 1 : (maxCars - k));
                    }
                }
                else
                {
                    altLayout = (player.rank == 1);
                    if (GameCanvas.mode != 2)
                    {
                        updateRecord(currentSlot, (int) clockPending);
                    }
                }
                exitRequested = false;
                runCommand(4);
            }
        }
        else if (gameMode == 1)
        {
            if (GameCanvas.remaining <= 0L && timerRunning || finished)
            {
                clockPending = elapsedTime;
                GameCanvas.controlFlags &= ~0x3000;
                player.dirty = true;
                if (finished)
                {
                    altLayout = choice;
                    endIndex = lapTotal;
                }
                else
                {
                    altLayout = deficit <= 0;
                    updateRecord(currentSlot, endIndex);
                }
                exitRequested = false;
                runCommand(5);
            }
        }
        else if (gameMode == 2)
        {
            if (GameCanvas.remaining <= 0L && timerRunning && !finished2 || finished)
            {
                player.setActive(true);
                int val = (int) player.value;
                clockPending = elapsedTime;
                GameCanvas.controlFlags &= ~0x3000;
                player.dirty = true;
                if (finished)
                {
                    altLayout = choice;
                    player.value = targetValue;
                }
                else
                {
                    altLayout = val >= targetValue;
                    updateRecord(currentSlot, val);
                }
                exitRequested = false;
                runCommand(5);
            }
        }
        else if (gameMode == 3)
        {
            processRound(finished, choice);
        }

        if (gameState == 5 || gameState == 4)
        {
            hudFlags = controlFlags;
            // Calculate and display level summary
            if (mode != 2)
            {
                cameraX = computeBonus();
                totalScore += cameraX;
                markSolved();
                updateProgress();
                syncRecordStore(true);
            }

            player.crashed = false;
            player.boosted = false;
            player.gridSlot = 0;
            player.penalty = 0;

            if (altLayout)
            {
                playSound(378);
                player.setAnimation(7);
            }
            else
            {
                if (isStackEmpty())  playSound(380); else playSound(-1);
                player.setAnimation(8);
            }

            if (gameMode != 0 && (challengeKind != 1 || gameMode != 3 || !altLayout))
            {
                argBuffer[0] = totalScore;
                String s2 = formatWithInts(strings[275], argBuffer);
                showMessage(strings[178] + "\n"
                            + strings[179] + " "
                            + s2 + "\n"
                            + strings[181] + " "
                            + percent + "%",
                            1, 17, centerX, barWidths[level]);
            }
        }
    }
    // Decides the end of a challenge round; forced carries a cheat result in choice.
    public final void processRound(boolean forced, boolean choice)
    {
        boolean prev = false;
        int info = 0;

        switch (challengeKind)
        {
            case 0:
                if (player.level > 3 || forced)
                {
                    prev = true;
                    computeRanks();
                    if (forced)
                    {
                        altLayout = choice;
                    }
                    else
                    {
                        altLayout = (player.rank == 1);
                    }
                    clockPending = elapsedTime;
                }
                info = (int) clockPending;
                break;

            case 1:
                if (forced)
                {
                    prev = true;
                    altLayout = choice;
                    clockPending = elapsedTime;
                }
                else
                {
                    if (actors[1].progress <= 0)
                    {
                        prev = true;
                        altLayout = true;
                        clockPending = elapsedTime;
                    }
                    else if (GameCanvas.remaining <= 0L)
                    {
                        prev = true;
                        altLayout = false;
                        clockPending = timeLimit;
                    }
                }
                info = (int) clockPending;
                break;

            case 2:
                if (forced)
                {
                    prev = true;
                    altLayout = choice;
                    if (!altLayout)
                    {
                        player.progress = 0;
                    }
                }
                else
                {
                    if (player.progress <= 0)
                    {
                        prev = true;
                        altLayout = false;
                        player.progress = 0;
                    }
                    else if (GameCanvas.remaining <= 0L)
                    {
                        prev = true;
                        altLayout = true;
                    }
                }
                info = player.progress;
                break;

            case 3:
                info = player.distance - actors[1].distance;
                if (forced)
                {
                    prev = true;
                    altLayout = choice;
                    break;
                }
                if (GameCanvas.remaining <= 0L)
                {
                    prev = true;
                    altLayout = info > 0;
                }
                break;

            case 4:
                if (!forced)
                {
                    for (int j = 0; j < maxCars; j++)
                    {
                        if (actors[j].timeSpent <= 0L)
                        {
                            prev = true;
                            altLayout = (j != 0);
                            break;
                        }
                    }
                }
                else
                {
                    prev = true;
                    altLayout = choice;
                    if (!altLayout)
                    {
                        player.timeSpent = 0L;
                        player.lapStart = 0L;
                        GameCanvas.remaining = 0L;
                    }
                }
                info = (int) player.timeSpent;
                break;

            default:
                break;
        }

        if (prev)
        {
            exitRequested = false;
            player.dirty = true;
            GameCanvas.controlFlags &= ~0x3832;

            if (challengeKind == 1)
            {
                if (altLayout)
                {
                    runCommand(4);
                    setCameraActor(actors[1]);

                    actors[1].visible = true;
                    actors[1].locked = false;
                    actors[1].offset = 0.0F;
                    startTimedPhase(0L, 2000, false);
                }
                else
                {
                    runCommand(4);
                }
            }
            else
            {
                runCommand(5);
            }

            if (!forced)
            {
                if (altLayout)
                {
                    updateRecord(currentSlot, info);
                }
            }
        }
    }
    public final void drawPlayfield(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        if (gameMode != 3)
        {
            drawEntries(g);
        }

        drawTitle(g);
    }
    // Confirm key on the result screen: back to the previous state, the next round, or a retry.
    public final void handleConfirm() {
        if (player.active && (player.state == 7 || player.state == 8)) {
            player.dirty = true;
        }
        if (isKeyHeld(1050640))
        {
            if (!isStackEmpty())
            {
                popState2();
                runCommand(7);
                showMessage(strings[192], messageY, 3, 1, true);
                return;
            }
            syncRecordStore(true);
            if (gameMode != 1 && gameMode != 2 && gameMode != 3)
            {
                setState(10);
            }
            else if (altLayout)
            {
                setState(10);
            }
            else
            {
                hideMessage();
                runCommand(6);
            }
            clearMessage();
        }
    }
    public final void drawScreen(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        if (gameMode == 0)
        {
            drawSummary(g);
        }
        else if (gameMode == 1)
        {
            drawResults(g);
        }
        else if (gameMode == 2)
        {
            drawStats(g);
        }
        else if (gameMode == 3)
        {
            drawStatusPanel(g);
        }

        fontLarge.setPalette(0);
        fontLarge.drawText(g, 14, screenWidth - 2, screenHeight - 2, 40);

        if (altLayout)
        {
            // every fifth frame spawns another celebration effect
            if (frameCounter2 % 5 == 0)
            {
                addMessage(randomRange(0, screenWidth), randomRange(hintYs[level], hintYOffsets[level]));
            }

            drawMessages(g);
        }
    }
    // Result panel for a race: rank, time and bonus
    public final void drawSummary(Graphics g)
    {
        int y = columnOffsets[level];
        int x = marginSizes[level];
        fontMedium.setPalette(0);
        fontMedium.drawText(g, 175, x, y, 6);
        y += radii[level];
        fontMedium.drawText(g, 176, x, y, 6);
        y += radii[level];
        fontMedium.drawText(g, 177, x, y, 6);

        y = columnOffsets[level];
        drawLabel(g, player.rank, clipRight - angles[level] - x, y - counts[level]);

        fontMedium.setPalette(1);
        y += radii[level];

        fontMedium.drawText(
                g,
                formatTimeShort(clockPending),
                clipRight - x, y, 10);

        y += radii[level];
        argBuffer[0] = cameraX;

        String s2 =
                formatWithInts(strings[275], argBuffer);

        fontMedium.drawText(g, s2, clipRight - x, y, 10);
    }
    // Result panel: target value, reached value and bonus
    public final void drawStats(Graphics g)
    {
        int y = columnOffsets[level];
        int x = marginSizes[level];
        fontMedium.setPalette(0);
        fontMedium.drawText(g, 122, x, y, 20);
        y += radii[level];
        fontMedium.drawText(g, 182, x, y, 20);
        y += radii[level];
        fontMedium.drawText(g, 177, x, y, 20);

        y = columnOffsets[level];

        fontMedium.setPalette(1);
        fontMedium.drawText(g, "" + formatThousands(targetValue), clipRight - x, y, 24);

        y += radii[level];
        fontMedium.drawText(g, "" + formatThousands((int) player.value), clipRight - x, y, 24);

        y += radii[level];
        argBuffer[0] = cameraX;

        String s2 =
                formatWithInts(strings[275], argBuffer);

        fontMedium.drawText(g, s2, clipRight - x, y, 24);
    }
    // Result panel: lap total, reached count and bonus
    public final void drawResults(Graphics g)
    {
        int y = columnOffsets[level];
        int x = marginSizes[level];
        fontMedium.setPalette(0);
        fontMedium.drawText(g, 122, x, y, 20);
        y += radii[level];
        fontMedium.drawText(g, 182, x, y, 20);
        y += radii[level];
        fontMedium.drawText(g, 177, x, y, 20);

        y = columnOffsets[level];

        fontMedium.setPalette(1);
        fontMedium.drawText(g, "" + lapTotal, clipRight - x, y, 24);

        y += radii[level];
        fontMedium.drawText(g, "" + endIndex, clipRight - x, y, 24);

        y += radii[level];
        argBuffer[0] = cameraX;

        String s2 =
                formatWithInts(strings[275], argBuffer);

        fontMedium.drawText(g, s2, clipRight - x, y, 24);
    }
    // Result panel for a challenge: its measured value and the bonus
    public final void drawStatusPanel(Graphics g)
    {
        String lbl = strings[176];
        String val = formatTimeShort(clockPending);

        if (challengeKind == 2)
        {
            lbl = strings[216] + strings[124];
            val = "" + (player.progress) + "%";
        }
        else if (challengeKind == 4)
        {
            lbl = strings[143];
            val = formatTimeShort(player.timeSpent);     
        }
        else if (challengeKind == 3)
        {
            lbl = strings[120];
            int diff = player.distance - actors[1].distance;
            String pre = diff > 0 ? "+" : "";

            val = pre + diff;
        }

        int y = health[level];
        int x = marginSizes[level];

        fontMedium.setPalette(0);
        fontMedium.drawText(g, lbl, x, y, 20);
        y += radii[level];
        fontMedium.drawText(g, 177, x, y, 20);

        y = health[level];

        fontMedium.setPalette(1);
        fontMedium.drawText(g, val, clipRight - x, y, 24);

        y += radii[level];
        argBuffer[0] = cameraX;

        String s2 =
                formatWithInts(strings[275], argBuffer);

        fontMedium.drawText(g, s2, clipRight - x, y, 24);
    }
    public final void drawTitle(Graphics g)
    {
        fontLarge.setPalette(0);
        fontLarge.drawText(g, 27,
                centerX,
                clipY + clipHeight - 10, 33);
    }
    /**
     * Draws the tournament screen: the points table after each of the first
     * rounds, then the final placing with its trophy frame.
     */
    public final void drawRoundScreen(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        drawGradient(g);
        paintBackground(g);

        if (cubeSlot < 4)
        {
            digitFont.setPalette(1);
            digitFont.drawText(g, 232, centerX, messageY, 3);

            for (int i = 0; i < maxCars ; i++)
            {
                String val = "" + (points[i]) + " " + strings[233];
                int num = meshIndices[i];

                int y = baseY[level] + offsets[level] * num;

                arrowSprite.drawFrame(g, 0, clipX, y - arrowHalfHeight, 0);
                fontMedium.setPalette(i == 0 ? 1 : 0);
                fontMedium.drawText(g, strings[racerCars[i] + 84], clipX + bonuses[level], y, 6);

                fontMedium.drawText(g, val, clipRight - bonuses[level], y, 10);
            }
        }

        else
        {
            String s1 = strings[277] + '\u0001' + '\u0001' + " "
                    + points[0]
                    + " " + '\u0001' + '\0'
                    + strings[214];

            fontMedium.setPalette(0);
            fontMedium.drawText(g, s1, centerX, masses[level], 3);

            paintPanels(g);

            int num = meshIndices[0];

            int y = centerY + 10;

            drawLabel(g, num+1, centerX, y);

            y += imageLoader.lineHeight();

            fontMedium.drawText(g, 284, (screenWidth * 2) / 3, y, 36);

            fontScore.setPalette(num);

            fontScore.drawFrame(g, cursorStep,
                    centerX - fontScore.getFrameWidth(cursorStep) / 2,
                    centerY - fontScore.getFrameHeight(cursorStep),
                    0);

            fontMedium.setPalette(1);
            fontMedium.drawText(g, 229 + cursorStep, centerX, bounds[level], 17);
        }

        fontLarge.setPalette(0);
        fontLarge.drawText(g, 14, screenWidth - 2, screenHeight - 2, 40);
    }
    // Confirm key on the tournament screen: next round, final result, or leave.
    public final void advanceRound()
    {
        if (isKeyHeld(1050640))
        {
            cubeSlot++;

            if (cubeSlot < 4)
            {
                cubeRow = levelData[cursorStep][cubeSlot][0];
                pendingOffset = levelData[cursorStep][cubeSlot][1] + 5 * cubeRow;
                spawnCount = randomRange(0, 5);
                finished = false;
                resetAll();
                setState(6);
                stopSound();
            }
            else if (cubeSlot == 4)
            {
                // keep the best placing reached in this cup
                int best = packetBuffer[cursorStep] & 0xffffff;
                if (best > meshIndices[0] + 1)
                {
                    packetBuffer[cursorStep] = (byte) (meshIndices[0] + 1);
                }
                fireTriggers();

                if (meshIndices[0] <= 1)
                {
                    showMessage(strings[192], messageY, 3, 1, true);
                }
                else
                {
                    showMessage(strings[64], messageY, 3, 1, true);
                }

                openSlider(meshIndices[0]);
            }
            else
            {
                if (!isStackEmpty())
                {
                    popState2();
                    runCommand(7);
                    showMessage(strings[192], messageY, 3, 1, true);

                    argBuffer[0] = totalScore;
                    String s2 = formatWithInts(strings[275], argBuffer);
                    showMessage(strings[178] + "\n"
                                + strings[179] + " "
                                + s2 + "\n"
                                + strings[181] + " "
                                + percent + "%",
                                1, 17, centerX, barWidths[level]);
                }
                else
                {
                    setState(10);
                    clearMessage();
                }
            }

            syncRecordStore(true);
            setKeyDelay(1);
        }
    }
    // Adds the round's points and sorts the racers by their totals.
    public final void rankRacers()
    {
        int val;

        if (mode != 2)
        {
            return;
        }

        for (int i = 0 ; i < maxCars ; i++)
        {
            points[i] +=  bonusTable[actors[i].rank - 1];
        }

        int[] encArray = playerSlots;
        int[] indArray = cooldowns;
        for (int i = 0; i < maxCars; i++)
        {
            encArray[i] = points[i];
            indArray[i] = i;
        }

        sortDescending(encArray, 0, maxCars - 1, indArray);

        for (int i = 0; i < maxCars; i++)
        {
            for (int j = 0; j < maxCars; j++)
            {
                if (indArray[j] == i)
                {
                    meshIndices[i] = j;
                }
            }
        }

        // on equal points the player takes the better place
        int num = meshIndices[0];
        val = points[0];

        for (int i = 1; i < maxCars; i++)
        {
            if (val == points[i] &&
                num > meshIndices[i])
            {
                num = meshIndices[i];
                meshIndices[i] = meshIndices[0];
                meshIndices[0] = num;
            }
        }
    }
    public final void drawFrame(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        drawGradient(g);
        paintBackground(g);

        drawHud2(g);
        drawMessage(g);

        fontLarge.setPalette(0);
        fontLarge.drawText(g, 14, screenWidth - 2, screenHeight - 2, 40);
    }
    // Confirm key on the completion screen
    public final void handleSubmit()
    {
        if (isKeyHeld(1050640))
        {
            if (!isStackEmpty())
            {
                popState2();
                return;
            }
            syncRecordStore(true);
            clearMessage();

            if (percent == 100)
            {
                showMessage(strings[192], messageY, 3, 1, true);
                runCommand(9);
                return;
            }
            if (gameMode == 1 || gameMode == 2 || gameMode == 3)
            {
                if (altLayout)
                {
                    setState(10);
                    return;
                }
                hideMessage();
                runCommand(6);
                return;
            }
            setState(10);
        }
    }
    // Confirm key that restarts the level
    public final void handleBack()
    {
        if (isKeyHeld(1050640))
        {
            hideLevel();
            setState(4);
            setScreen(15, 0);
        }
    }
    public final void drawSaveScreen(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        drawGradient(g);
        paintBackground(g);

        paintPanels(g);

        fontMedium.setPalette(1);
        byte[] msg = fontMedium.wrap(strings[270], screenWidth);
        fontMedium.drawLines(g, msg, centerX, centerY, 3);

        fontLarge.setPalette(0);
        fontLarge.drawText(g, 
                "" + percent + "% " + strings[180],
                centerX, 
                screenHeight - footerHeight - footerGap - 5, 33);

        fontLarge.drawText(g, 14, screenWidth - 2, screenHeight - 2, 40);
    }
    // Race standings: one row per racer with name and finish time
    public final void drawEntries(Graphics g)
    {
        int arrowIdx;
        int y;

        for (int i = 0; i < maxCars ; i++)
        {
            arrowIdx = actors[i].rank - 1;
            y = baseY[level] + offsets[level] * arrowIdx;

            arrowSprite.drawFrame(g, 0, clipX, y - arrowHalfHeight, 0);

            fontMedium.setPalette(i == 0 ? 1 : 0);
            fontMedium.drawText(g, strings[racerCars[i] + 84], clipX + bonuses[level], y, 6);

            fontMedium.drawText(g, formatTimeShort(finishTimes[i]), clipRight - bonuses[level], y, 10);
        }
    }
    public final void measureEntry()
    {
        fontMedium.setText(strings[racerCars[0] + 84]);
        
        labelY = SpriteFont.glyphWidth + 10;

        fontMedium.setText(formatTimeShort(finishTimes[0]));
        baseY2 = fontMedium.getHeight() + 6;

        labelY += SpriteFont.glyphWidth + 30;
    }
    /**
     * Builds the single-colour tile (cached in hudImage) that fillPatternRect
     * repeats as a backdrop; its size is a sixth of the width and a quarter
     * of the height given.
     *
     * @param clipW width the tiles have to cover
     * @param clipH height the tiles have to cover
     */
    public final void buildBackdrop(int clipW, int clipH)
    {
        hudImage = null;

        tileWidth = clipW / 6;
        tileHeight = clipH / 4;

        int[] buf = new int[tileWidth*tileHeight];

        for (int i = 0 ; i < (tileWidth*tileHeight); i++)
        {
            buf[i] = colorBits[cubeRow];
        }

        hudImage =   Image.createRGBImage(buf, tileWidth, tileHeight, true);
    }
    public final void fillPatternRect(Graphics g, int x, int y, int w, int h)
    {
        int cx, cy, cw, ch;

        if (hudImage == null)
        {
            g.setColor(1610305028);
            g.fillRect(x, y, w, h);
        }
        else
        {
            cx = g.getClipX();
            cy = g.getClipY();
            cw = g.getClipWidth();
            ch = g.getClipHeight();

            g.setClip(x, y, w, h);

            int x2 = x;

            for (int i = 0; i < 7 ; i++)
            {
                int y2 = y;

                for (int j = 0; j < 5 ; j++)
                {
                    g.drawImage(hudImage, x2, y2, 0);
                    y2 += tileHeight;
                }

                x2 += tileWidth;
            }

            g.setClip(cx, cy, cw, ch);
        }

        g.setColor(1598704202);
        g.drawRect(x, y, w, h);

        drawBorderRunner(g, x, y, w, h);
    }
    public static boolean awaitingInput = false;
    private static final int[] menuIconIds = {
            358, 359, 360, 361, 362, 363, 364
    };
    public SpriteFont hudLayer;
    public Mesh cachedMesh;
    public boolean fromBundle;
    public float angle2;
    public boolean phaseEnded = false;
    public static int minimapOriginY;
    public static int minimapTextHeight;
    public boolean minimapVisible = true;
    public int[] triangleCoords = new int[6];
    public static int powerBarX;
    public static int powerBarY;
    public static int barX;
    public static int powerBarWidth;
    public static int powerBarHeight;
    public static SpriteFont bigFont;
    public int barFillWidth = 0;
    public int[] carTiming;
    public int[] carPosX;
    public int[] bufferD;
    public float[] edgeLengths;
    public int[] cutsceneIndex2;
    public float[] prevVelocity = new float[3];
    public float[] cameraUp;
    private int gridCols;
    public SpriteFont bottomLayer;
    public static int contentY;
    public static int groundIndex;
    public final void handleKeys()
    {
        // The first key toggles the control mode and consumes the input for this call.
        if (isKeyHeld(5132)) {
            controlMode = (controlMode == 0) ? 1 : 0;
            return;
        }

        if (isKeyHeld(526352)) {
            if (controlMode == 0) {
                beginTurn();
                showResult();
                return;
            }
            setState(10);
        }
    }
    public final void drawHud3(Graphics graphics)
    {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        digitFont.setPalette(0);
        digitFont.drawText(graphics, strings[188], centerX, stepTableF[level], 17);
        // The highlight sits on the left button in control mode 0 and is mirrored to the right in
        // mode 1.
        fillPatternRect(graphics, controlMode == 0 ? depths[level] : screenWidth - depths[level] - rates[level], colorTable2[level], rates[level], lengths[level]);
        int j = rates[level] >> 1;
        int k = lengths[level] >> 1;
        fontMedium.setPalette(0);
        fontMedium.drawText(graphics, 12, depths[level] + j, colorTable2[level] + k, 3);
        fontMedium.drawText(graphics, 13, screenWidth - depths[level] - j, colorTable2[level] + k, 3);
        bottomLayer.drawFrame(graphics, 18, 1 + Math.abs(bottomLayer.getOffsetX(18, 0)), screenHeight, 0);
    }
    public final void beginTurn()
    {
        player.enabled = false;
        for (int i = 0; i < racerCount; i++)
        {
            actors[i].resetState();
            // Racers must be reset before they are placed; currentSlot must be non-negative here,
            // since it indexes trackStartAngles.
            actors[i].placeAt(getGridPosition(i), trackStartAngles[currentSlot]);
            if (gameMode == 3)
                actors[i].setSpeedScale(tints[challengeKind]);
            actors[i].stateTimer = 0;
        }
        resetTurnState();
        resetCamera();
        resetPickups();
        resetSection(0);
        countdownTick = 0;
        resetObstacles();
        resetWheels();
        resetParticles();
        resetHud();
        clearMessages();
        // The camera is attached only after every reset, so it follows the freshly placed player.
        setCameraActor(player);
        loadCountdown();
    }
    public final void resetTurnState()
    {
        exitRequested = false;
        elapsedTime = 0L;
        clockNow = 0L;
        resetRound();
        clearTurnFlags();
    }
    public final void clearTurnFlags()
    {
        for (int i = 0; i < racerCount; i++)
        {
            finishTimes[i] = 0L;
            racerFinished[i] = false;
        }
    }
    public final boolean isFinalPhase()
    {
        if (combo != 9)
            return false;
        if (gameMode == 4)
        {
            // In mode 4, a final phase needs a state past 1 and any route but 12; otherwise it
            // needs a state between 2 and 5.
            if (gameState > 1 && currentStep != 12)
                return true;
            return false;
        }
        if (gameState > 1 && gameState < 6)
            return true;
        return false;
    }
    public final void update(float f)
    {
        // Pausing is allowed only when isFinalPhase holds; the state is pushed first so it can be
        // restored when play resumes.
        if (isKeyHeld(524288) && isFinalPhase())
        {
            pushState2();
            exitRequested = false;
            setState(4);
            setScreen(16, 0);
            saveResumeSound();
            return;
        }
        tickTimedPhase();
        if (!paused2 || phaseEnded) {
            updateEnemies();
            updateMinimap();
            updateCameraMode();
            advanceTime(f);
            for (int i = 0; i < obstacleCount; i++)
                advanceMeshIndex(i);

            for (int i = 0; i < trackCount; i++)
                updateTrackMarker(i);

            updateRanks();
            updateCamera();
            for (int i = 0; i < racerCount; i++)
            {
                actors[i].step(f);
                // A finish time is recorded once per racer, the first step after its level passes
                // 3.
                if (actors[i].level > 3 && !racerFinished[i])
                {
                    finishTimes[i] = elapsedTime;
                    racerFinished[i] = true;
                }
            }

            recordLapTime();
            // Each pair of racers is resolved exactly once, with j starting past i, before that
            // racer's physics update.
            for (int i = 0; i < racerCount; i++)
            {
                for (int j = i + 1; j < racerCount; j++)
                    actors[i].resolveCollision(actors[j]);

                actors[i].updatePhysics();
            }

            for (int i = 0; i < racerCount; i++)
                if (actors[i].needsRedraw)
                    actors[i].finishRace();
        }
        // The round is stopped on every call whenever gameState is not 1, even while the phase is
        // paused.
        if (gameState != 1)
            stopRound();
        if (!paused2 || phaseEnded)
        {
            buildGridFromScene(this);
            updateCoins();
            updateExplosions();
            updateTraffic();
            checkCombo();
            if (defaultFlags[1])
                updateEffects();
        }
    }
    public final void renderScene()
    {
        if (!fromBundle)
            drawGrid(graphics3D);
        // When flags[1] is set, a new Transform is made each time instead of reusing the shared
        // one.
        if (flags[1])
            cameraTransform = new Transform();
        else
            cameraTransform.setIdentity();
        if (fromBundle)
        {
            renderNode(graphics3D, mesh4, cameraTransform);
            for (int i = 0; i < actorCount; i++)
                drawActor(i, graphics3D);
        }
        player.drawBody(graphics3D);
        // Index 0 is the player, drawn above, so this loop starts at 1.
        for (int i = 1; i < racerCount; i++)
            if (actors[i].renderable)
                actors[i].drawBody(graphics3D);

        player.drawShadow(graphics3D);
        if (flags[1])
            cameraTransform = new Transform();
        else
            cameraTransform.setIdentity();
        renderNode(graphics3D, cachedMesh, cameraTransform);
        if (explosionMesh != null)
            renderNode(graphics3D, explosionMesh, cameraTransform);
        if (mesh3 != null)
            renderNode(graphics3D, mesh3, cameraTransform);
        if (cameraMesh != null)
            renderNode(graphics3D, cameraMesh, spriteTransform);
        for (int i = 0; i < obstacleCount; i++)
            drawObstacle(i, graphics3D);

        drawMeshes(graphics3D);
        for (int i = 0; i < trackCount; i++)
            drawTrackMarker(i, graphics3D);

        drawCoins(graphics3D);
        if (meshes != null && isNearTrack(cameraPos, 2.0F))
        {
            if (flags[1])
                cameraTransform = new Transform();
            else
                cameraTransform.setIdentity();
            cameraTransform.postTranslate(cameraPos[0], cameraPos[1], cameraPos[2]);
            // The mesh cycles through four animation frames, driven by frameCounter2.
            renderNode(graphics3D, meshes[frameCounter2 % 4], cameraTransform);
        }
        for (int i = 0; i < racerCount; i++)
            if (isInRange(actors[i].position, 2.0F, cameraPos4, 40.0F, fieldOfView / 2.0F))
                actors[i].drawActorModel(graphics3D);

        drawEnemies();
        if (gameMode != 1 && !paused2)
            renderWorld(graphics3D, player.actorY - player.eulerAngles[1]);
    }
    // Tests whether a point of the given radius lies inside the view cone seen from the camera position.
    public static final boolean isInRange(float[] fs, float f, float[] fs1, float f1,
                float f2)
    {
        // Only the horizontal X/Z distance is tested; height is ignored and the squared distance
        // is truncated to int.
        int i = (int)(fs1[0] - fs[0]);
        int j = 0;
        int k = (int)(fs1[2] - fs[2]);
        int l = i * i + k * k;
        boolean flag = true;
        // Anything beyond view distance plus radius is culled before the more costly transform.
        if (l > (f1 + f) * (f1 + f))
            flag = false;
        else if (l > f * f) {
            transformPoint(tempVector, worldTransform, fs);
            // A positive Z in view space means the point is behind the camera.
            if (tempVector[2] > 0.0F)
                flag = false;
            else {
                float f3 = sqrt(l);
                float f4;
                float f5;
                // The angle beyond the half field of view is turned into a lateral distance with a
                // tangent; the point is culled only if that distance exceeds its radius.
                if ((f4 = atan2(-tempVector[2], Math.abs(tempVector[0])) - f2) > 0.0F
                        && (f5 = f3 * sin(f4) / cos(f4)) > f)
                    flag = false;
            }
        }
        return flag;
    }
    public static final boolean isNearTrack(float[] fs, float f)
    {
        return isInRange(fs, f, cameraPos4, zoomLevel, fieldOfView / 2.0F);
    }
    public final void startTimedPhase(long l, int i, boolean flag)
    {
        setTimedPhase(l, i, flag);
        // Setting phaseEnded after setTimedPhase keeps the game updating while the phase is
        // paused, because update checks "!paused2 || phaseEnded".
        phaseEnded = true;
    }
    public final void setTimedPhase(long l, int i, boolean flag)
    {
        finished2 = true;
        paused2 = false;
        phaseEnded = false;
        angle2 = 0.0F;
        // The step count is the duration in hundreds, so 250 gives 2 steps and anything under 100
        // gives 0, which ends the phase on the first tick.
        phaseStepCount = i / 100;
        phaseStep = 0;
        phaseEndTime = System.currentTimeMillis() + l;
        phaseSubState = 0;
        phaseIsAlternating = flag;
    }
    public final void tickTimedPhase()
    {
        if (!finished2)
            return;
        long l = System.currentTimeMillis();
        // The phase only starts stepping after phaseEndTime passes; until then paused2 stays false
        // and the game keeps updating.
        if (l >= phaseEndTime && !paused2) {
            paused2 = true;
            exitRequested = false;
        }
        // Runs before the pause check, so once the step count is reached the phase ends on this
        // tick, sets exitRequested and stops all further ticks until the phase is restarted.
        if (phaseStep >= phaseStepCount) {
            paused2 = false;
            exitRequested = true;
            angle2 = 0.0F;
            finished2 = false;
            return;
        }
        if (paused2) {
            if (phaseIsAlternating) {
                // holds for two ticks at one third and two thirds of the sweep
                if (phaseStep == phaseStepCount / 3 || phaseStep == (phaseStepCount * 2) / 3) {
                    // The sub-state counts 2, then 1, then 0, so the step only advances on the
                    // third tick at each hold point; drawPhaseBar fills the whole clip while the
                    // sub-state is 1.
                    if (phaseSubState == 0) {
                        phaseSubState = 2;
                    } else {
                        phaseSubState--;
                        if (phaseSubState == 0)
                            phaseStep++;
                    }
                } else {
                    phaseStep++;
                }
            } else {
                phaseStep++;
            }
            // With phaseStepCount 10 and phaseStep 5, the angle is 5 * 360 / 10 = 180; integer
            // division happens before the float conversion, so the sweep moves in whole degrees.
            angle2 = (phaseStep * 360) / phaseStepCount;
        }
    }
    public final void drawPhaseBar(Graphics graphics)
    {
        // Sub-state 1 is the middle tick of a hold and blacks out the whole clip area.
        if (phaseSubState == 1) {
            graphics.setColor(0);
            graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
        } else {
            graphics.setColor(0);
            // Otherwise, bars of height gaps[level] are drawn at the top and bottom of the clip.
            int i = gaps[level];
            graphics.fillRect(clipX, clipY, clipWidth, i);
            graphics.fillRect(clipX, (clipY + clipHeight) - i, clipWidth, i);
            if (phaseIsAlternating)
                bigFont.drawFrame(graphics, phaseSubState != 2 ? 3 : 4, clipX + angleStep, clipY + frameTimer, 0);
        }
    }
    public final void setActorOption(int i)
    {
        Actor.setOption(i);
    }
    public final void clearCaches()
    {
        minimapX = null;
        minimapY = null;
        minimapFont = null;
    }
    public final void buildMinimap(int i)
    {
        // Bit 2 of controlFlags enables the minimap; a negative data id disables it for good by
        // clearing that bit.
        if (trackUnlocks[i] < 0)
        {
            controlFlags &= ~2;
            return;
        }
        minimapX = new int[racerCount];
        minimapY = new int[racerCount];
        minimapFont = new SpriteFont();
        minimapFont.load(loadResource(trackUnlocks[i]), 0);
        minimapFont.setBounds(0, 0, -1, -1);
        minimapFont.reset();
        score = minimapFont.getFrameWidth(0);
        minimapTextHeight = minimapFont.getFrameHeight(0);
        // The minimap sits two pixels inside the right edge and above bottomY2.
        hoverIndex = screenWidth - 2 - score;
        minimapOriginY = bottomY2 - 2 - minimapTextHeight - 1;
    }
    public final void drawMinimap(Graphics graphics)
    {
        if ((controlFlags & 2) == 0)
            return;
        if (!minimapVisible)
            return;
        minimapFont.drawFrame(graphics, 0, hoverIndex, minimapOriginY, 0);
        for (int i = 1; i < racerCount; i++)
            if (actors[i].onMinimap)
                bottomLayer.drawFrame(graphics, 9, minimapX[i], minimapY[i], 0);

        graphics.setColor(3865095);
        graphics.fillTriangle(triangleCoords[0], triangleCoords[1], triangleCoords[2], triangleCoords[3], triangleCoords[4], triangleCoords[5]);
    }
    public final void updateMinimap()
    {
        if ((controlFlags & 2) == 0)
            return;
        for (int i = 0; i < racerCount; i++)
        {
            float f;
            // Adds the edge count until the position is above zero, so negative track positions
            // wrap onto the loop; a position of exactly 0 becomes edgeCount.
            for (f = actors[i].trackPos; f <= 0.0F; f += (float) edgeCount);
            int j;
            int k = (j = (int) f) % edgeCount;
            float f1 = f - (float)(int) f;
            int l = k + 1;
            // Frames 1 to edgeCount hold the minimap points, so with 8 edges, edge 7 runs from
            // frame 8 back to frame 1, closing the loop.
            int m = (k + 1) % edgeCount + 1;
            int i1 = minimapFont.getOffsetX(l, 0);
            int j1 = minimapFont.getOffsetY(l, 0);
            float f3 = (float) minimapFont.getOffsetX(m, 0) - (float) i1;
            float f5 = (float) minimapFont.getOffsetY(m, 0) - (float) j1;
            float f7;
            // f9 is the edge length used to normalise the arrow direction; two frames at the same
            // offset would make it zero.
            float f9 = sqrt(f7 = f3 * f3 + f5 * f5);
            int px = i1 + (int)(f3 * f1);
            int py = j1 + (int)(f5 * f1);
            minimapX[i] = hoverIndex + px;
            minimapY[i] = minimapOriginY + py;
            if (i == 0) {
                // the arrow points backwards when the player faces against the track direction
                float f10;
                float f11;
                // The absolute value of the wrapped heading difference is compared with 90
                // degrees, so any facing more than a quarter turn away from the edge flips the
                // arrow.
                if ((f11 = (f10 = normalizeAngle(player.heading - player.eulerAngles[1])) > 0.0F ? f10 : -f10) > 90F) {
                    f3 = -f3;
                    f5 = -f5;
                }
                int x = minimapX[i];
                int y = minimapY[i];
                int k1 = tiers[level];
                int l1 = colorTable[level];
                // The tip lies tiers ahead along the edge direction, and the two base
                // corners lie colorTable to each side along the perpendicular (f5, -f3).
                triangleCoords[0] = x + (int)((f3 * (float) k1) / f9);
                triangleCoords[1] = y + (int)((f5 * (float) k1) / f9);
                triangleCoords[2] = x + (int)((f5 * (float) l1) / f9);
                triangleCoords[3] = y + (int)(((-f3) * (float) l1) / f9);
                triangleCoords[4] = x + (int)(((-f5) * (float) l1) / f9);
                triangleCoords[5] = y + (int)((f3 * (float) l1) / f9);
            }
        }
    }
    public final void initComboIcon()
    {
        bigFont = new SpriteFont();
        bigFont.load(loadResource(8), 0);
        bigFont.setBounds(0, 0, -1, -1);
        bigFont.reset();
        barX = centerX;
        messageColor = centerY;
        powerBarWidth = bigFont.getFrameWidth(0);
        powerBarHeight = bigFont.getFrameHeight(0);
        powerBarX = screenWidth - speeds[level] - 3 - powerBarWidth;
        powerBarY = lastHeight - powerBarHeight - 2;
    }
    public final void releaseComboIcon()
    {
        bigFont = null;
    }
    public final void checkCombo()
    {
        if ((controlFlags & 0x20) == 0)
            return;
        if (player.boostCharge == 100)
            queueVibration(4);
    }
    public final void drawComboBar(Graphics graphics)
    {
        if ((controlFlags & 0x20) == 0)
            return;
        if (!player.warningShown && player.warningPending)
            if (comboBlinkCount < 10)
            {
                // The warning text appears only on the first of ten blinks and only for the first
                // two warnings.
                if (comboBlinkCount == 0 && player.warningCount < 2)
                    showMessage(strings[116], messageColor, 1, 1, false);
                comboBlinkCount++;
            } else
            {
                comboBlinkCount = 0;
                player.warningPending = false;
            }
        // The boost charge is a percentage, so 50 on a 40 pixel bar gives 20 pixels.
        barFillWidth = (player.boostCharge * powerBarWidth) / 100;
        bigFont.drawFrame(graphics, 0, powerBarX, powerBarY, 0);
        // While the bar is still filling, only the filled width of animation 0 is drawn and the
        // method returns early; the full-bar animation 1 is only clipped once barFull is set.
        if (barFillWidth < powerBarWidth && !player.barFull)
        {
            graphics.setClip(powerBarX, powerBarY, barFillWidth, powerBarHeight);
            bigFont.drawFrame(graphics, 0, frameCounter2 % bigFont.getFrameCount(0), powerBarX, powerBarY, 0);
            return;
        }
        if (player.barFull)
            graphics.setClip(powerBarX, powerBarY, barFillWidth, powerBarHeight);
        bigFont.drawFrame(graphics, 1, frameCounter2 % bigFont.getFrameCount(1), powerBarX, powerBarY, 0);
    }
    public final void loadCompressedData()
    {
        // Loads the packed data only once; releaseFonts clears the cache so the next call reads it
        // again.
        if (SpriteFont.cachedData == null)
        {
            byte[] block = loadResource(126);
            setData(block);
            // The block starts with a length and is followed by that many bytes.
            int j = readInt();
            byte[] data = new byte[j];
            for (int k = 0; k < j; k++)
                data[k] = readByte();
            SpriteFont.cachedData = data;
        }
    }
    public final void initFontTiny()
    {
        if (fontLarge == null)
        {
            fontLarge = new SpriteFont();
            fontLarge.load(loadResource(12), 0);
            fontLarge.setBounds(0, 0, -1, -1);
            fontLarge.spacing = segments[level];
            fontLarge.setOffset(bonusTable2[level]);
        }
    }
    public final void initFontMedium()
    {
        if (fontMedium == null)
        {
            fontMedium = new SpriteFont();
            fontMedium.load(loadResource(11), 0);
            fontMedium.setBounds(0, 0, -1, -1);
            fontMedium.prepareGlyphs();
            fontMedium.setOffset(bonusTable2[level]);
            activeFont = fontMedium;
        }
    }
    public final void initFontLarge()
    {
        if (imageLoader == null)
        {
            imageLoader = new SpriteFont();
            imageLoader.load(loadResource(13), 0);
            imageLoader.setBounds(0, 0, -1, -1);
            imageLoader.reset();
            imageLoader.prepareGlyphs();
            imageLoader.setOffset(bonusTable2[level]);
        }
    }
    public final void initFontSmall()
    {
        if (digitFont == null)
        {
            digitFont = new SpriteFont();
            digitFont.load(loadResource(10), 0);
            digitFont.setBounds(0, 0, -1, -1);
            digitFont.prepareGlyphs();
            digitFont.setOffset(bonusTable2[level]);
        }
    }
    public final void releaseFonts()
    {
        // Dropping the shared data first means any font loaded after this reloads it.
        SpriteFont.cachedData = null;
        if (fontLarge != null)
        {
            fontLarge.reset();
            fontLarge = null;
        }
        if (fontMedium != null)
        {
            fontMedium.reset();
            fontMedium = null;
            // activeFont is the same object as fontMedium, so it is cleared with it.
            activeFont = null;
        }
        if (imageLoader != null)
        {
            imageLoader.reset();
            imageLoader = null;
        }
        if (digitFont != null)
        {
            digitFont.reset();
            digitFont = null;
        }
    }
    public final void drawLabel(Graphics graphics, int i, int j, int k)
    {
        // For groundIndex other than 0 and 2, the number and its suffix are drawn as a single
        // string; otherwise the suffix id is drawn separately with fontMedium, with an extra
        // offset for 1.
        if (groundIndex != 0 && groundIndex != 2)
        {
            // The value i must be at least 1, since it indexes buttonHeights at i - 1.
            imageLoader.drawText(graphics, new StringBuffer().append("").append(i).append(strings[buttonHeights[i - 1]]).toString(), j - 1, k, 17);
            return;
        }
        imageLoader.drawText(graphics, new StringBuffer().append("").append(i).toString(), j, k, 24);
        fontMedium.setPalette(1);
        int x = i == 1 ? j + bonusTable2[level] : j;
        fontMedium.drawText(graphics, buttonHeights[i - 1], x, k, 20);
    }
    public final void resetRound()
    {
        lapMessageShown = false;
        dirty = false;
        lapMessageTimer = -1;
        bestLapTime = Long.MAX_VALUE;
        if (gameMode == 0 && currentSlot >= 0) {
            int i = currentSlot % 5;
            // Loads the stored best so that recordLapTime only flags laps that beat the saved
            // value.
            bestLapTime = bestScores[cubeRow * 2 + i];
        }
        lastLapTime = -1L;
        lapStartTime = 0L;
    }
    public final void recordLapTime()
    {
        if (gameMode != 0 || gameState != 3)
            return;
        if (player.level > player.prevLevel && player.prevLevel >= 1)
        {
            if (player.level == 3)
                showMessage(strings[63], messageColor, 4, 1, false);
            // The lap time is measured from the previous lap boundary; lapStartTime is set from
            // elapsedTime at each new level.
            lastLapTime = elapsedTime - lapStartTime;
            lapStartTime = elapsedTime;
            if (bestLapTime > lastLapTime)
            {
                // Only a previous record below the int maximum marks a new best, so the first lap
                // after a reset to Long.MAX_VALUE is not shown as a record.
                if (bestLapTime < 0x7fffffffL)
                    dirty = true;
                bestLapTime = lastLapTime;
                int i = currentSlot % 5;
                // Each cubeRow owns two entries and the slot is taken mod 5, so slots with a
                // remainder above 1 write into the next row's entries.
                bestScores[cubeRow * 2 + i] = (int) bestLapTime;
            }
            lapMessageShown = true;
        }
    }
    public final void drawStats2(Graphics graphics)
    {
        if ((controlFlags & 0x2000) == 0)
            return;
        if (timerRunning)
        {
            long l = remaining;
            int j = 0;
            if (gameMode == 3)
            {
                if (challengeKind == 4)
                {
                    int i = 0;
                    l = player.timeSpent;
                    // Below ten seconds, the time turns colour index 2 for three frames out of
                    // six.
                    if ((frameCounter2 % 6) > 2)
                    {
                        if (l < 10000L)
                            j = 2;
                        if (actors[1].timeSpent < 10000L)
                            i = 2;
                    }
                    fontLarge.setPalette(0);
                    fontLarge.drawText(graphics, (new StringBuffer()).append(strings[246]).append(strings[124]).toString(), fuel[level], boostLevels[level], 24);
                    fontLarge.drawText(graphics, 182, fuel[level], hitRanges[level], 24);
                    fontLarge.setPalette(i);
                    fontLarge.drawText(graphics, formatTimeShort(actors[1].timeSpent), dropRates[level], boostLevels[level], 20);
                } else
                if (challengeKind == 3)
                {
                    fontLarge.setPalette(0);
                    fontLarge.drawText(graphics, 249, centerX, jumps[level], 17);
                    fontLarge.drawText(graphics, strings[273], lanes[level], jumps[level], 20);
                    fontLarge.drawText(graphics, strings[250], screenWidth - lanes[level], jumps[level], 24);
                    fontMedium.setPalette(0);
                    fontMedium.drawText(graphics, (new StringBuffer()).append("").append(player.lapCount).toString(), powerups[level], flashTimes[level], 20);
                    fontMedium.drawText(graphics, (new StringBuffer()).append("").append(actors[1].lapCount).toString(), fogDistances[level], flashTimes[level], 24);
                } else
                {
                    fontMedium.setPalette(0);
                    fontMedium.drawText(graphics, 144, centerX, 5, 17);
                }
            }
            imageLoader.setPalette(j);
            imageLoader.drawText(graphics, formatTimeShort(l), centerX, pauses[level], 17);
            return;
        }
        if (gameState == 5)
            return;
        long l1 = elapsedTime;
        int k = 0;
        // The lap message stays for about 20 draws, then clears both flags together.
        if (lapMessageTimer > 20)
        {
            lapMessageTimer = -1;
            lapMessageShown = false;
            dirty = false;
        }
        if (lapMessageShown)
        {
            lapMessageTimer++;
            int j1 = 140;
            l1 = lastLapTime;
            if (dirty)
                j1 = 141;
            fontLarge.setPalette(0);
            fontLarge.drawText(graphics, j1, centerX, pauses[level] - 2, 33);
            // blinks the lap time while the message is shown
            if ((lapMessageTimer % 4) >= 2)
                return;
        }
        imageLoader.setPalette(0);
        imageLoader.drawText(graphics, formatTimeShort(l1), centerX, pauses[level], 17);
    }
    public static int inputState;
    public static boolean[] optionFlags = new boolean[3];
    public static final int[] defaultChoices = {0, 1, 0};
    public float timeScale = 1.0F;
    public long lastUpdateTime;
    public static boolean interrupted;
    public static boolean vibrationEnabled;
    public SpriteFont mainFont;
    public Mesh skyMesh;
    public boolean firstFrame = true;
    public Mesh groundMesh;
    public int carModel;
    public int[] checkpoints;
    public Mesh markerMesh;
    public int countdown = 0;
    public int stateTimer = 0;
    public int raceFrames = 0;
    public boolean raceStarted;
    public static long[] bestTimes;
    public int blinkTimer;
    public boolean cinematic = false;
    public static int speedoIconY;
    public static SpriteFont effectSprite;
    public static SpriteFont iconSprite;
    public static int speedoTextY;
    public static final int[] speedoMargins;
    public static final int[] rankBoxWidths;
    public static final int[] rankBoxHeights;
    public boolean hudVisible = true;
    public boolean metricUnits = true;
    public static long raceStartTime;
    public static long raceTime;
    public static long timeLimitBase;
    public static boolean timeLimited;
    public float[] sortedProgress = new float[4];
    public int[] trackModelIds;
    public int[] trackTextureIds;
    public int[] trackSkyIds;
    public int[] trackGroundIds;
    public int[] trackFogColors;
    public int[] trackFogNear;
    public int[] trackFogFar;
    public int[] trackLightColors;
    public int[] trackAmbientColors;
    public int[] trackLaps;
    public int[] trackOpponents;
    public int[] trackMusic;
    public int[] trackSegments;
    public int[] trackStartSegments;
    public int[] trackWidths;
    public float[] trackStartX;
    public float[] trackStartZ;
    public float[] trackStartAngles;
    public int[] trackCameraHeights;
    public int[] trackCameraDistances;
    public int[] trackObjectCounts;
    public int[] trackObjectTypes;
    public int[] trackWeather;
    public int[] trackSurfaces;
    public int[] trackGrips;
    public int[] trackRewards;
    public int[] trackTimeLimits;
    public int[] trackTargetScores;
    public int[] trackUnlocks;
    public int[] trackBonus;
    public int[] trackOpponentSkills;
    public int[] trackHazards;
    public int[] trackRamps;
    public int[] trackModes;
    public int[] trackNames;
    public int[] trackPrizes;
    public float[] sideVector = new float[3];
    public static float[] rowVector = new float[3];
    public static final int[] challengeFlags;
    public static int hudFlags;
    public static float[] gridPosition = new float[3];
    public static float[] gridOffset = new float[3];
    public static float[] gridRowOffset = new float[3];
    public int loadStage = 0;
    public static float[] sinTable;
    public static float[] tempVector4 = new float[4];
    public static float[] segmentVector = new float[3];
    public static final int[] skyColors;
    public int shakeTimer = 0;
    private int messageTimer;
    private int[] messageQueue;
    public int horizonY;
    public SpriteFont softKeySprite;
    public int finishPosition;
    // Fills the area above the horizon with a gradient that darkens towards the top.
    public final void drawSkyGradient(Graphics graphics) {
        int y = this.horizonY;
        // In cinematic mode the sky is solid black instead of a gradient.
        if (cinematic) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, y);
            return;
        }
        int color = skyColors[cubeRow];
        int red = red(color);
        int green = green(color);
        int blue = blue(color);
        // Each row upward darkens every channel by 1, clamped at 0, so the gradient is at most 255
        // steps before reaching black.
        for (; y >= 0; y--) {
            graphics.setColor(color);
            graphics.drawLine(0, y, screenWidth, y);
            red--;
            green--;
            blue--;
            if (red < 0) {
                red = 0;
            }
            if (green < 0) {
                green = 0;
            }
            if (blue < 0) {
                blue = 0;
            }
            color = ((red & 0xff) << 16) + ((green & 0xff) << 8) + (blue & 0xff);
        }
    }
    public final int red(int color) {
        return (color & 0xff0000) >> 16;
    }
    public final int green(int color) {
        return (color & 0xff00) >> 8;
    }
    public final int blue(int color) {
        return color & 0xff;
    }
    public final void paintGame(Graphics graphics) {
        if (!hudVisible) {
            return;
        }
        if (defaultFlags[1]) {
            paintSky(graphics);
        }
        renderWorld(graphics);
        drawEffects(graphics);
        // The clip is reset because the world and effect passes may leave it narrowed.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawSkyGradient(graphics);
        if (gameState < 4) {
            player.drawBackground(graphics);
        }
        switch (gameMode) {
            case 1:
                if (gameState < 4) {
                    drawTargetMarker(graphics);
                    smallFont.setPalette(endIndex < lapTotal ? 0 : 1);
                    smallFont.drawText(graphics,
                            new StringBuffer().append(strings[121]).append(" ").append(endIndex).append("/")
                            .append(lapTotal).toString(), 1, 1, 20);
                }
                break;
            case 2:
                if (gameState < 4) {
                    int score = (int) player.value;
                    if (player.level <= 3) {
                        smallFont.setPalette(0);
                    } else {
                        smallFont.setPalette(1);
                    }
                    smallFont.drawText(graphics,
                            new StringBuffer().append(strings[120]).append(" ").append((Object) formatThousands(score))
                            .append("/").append((Object) formatThousands(targetValue)).toString(), 1, 1, 20);
                    player.drawScoreBar(graphics);
                }
                break;
            default:
                break;
        }
        // Rank box
        if ((hudFlags & 0x10) != 0 && gameState >= 3) {
            drawLabel(graphics, player.rank, rankBoxWidths[level], rankBoxHeights[level]);
        }
        // Lap counter
        if ((hudFlags & 0x800) != 0) {
            smallFont.setPalette(0);
            smallFont.drawText(graphics,
                    new StringBuffer().append(strings[123]).append("  ").append(player.level).append("/").append(3)
                    .toString(), 1, 1, 20);
        }
        drawStats2(graphics);
        // Speedometer, in km/h or mph
        if ((hudFlags & 0x1000) != 0 && !cinematic) {
            // Multiplying by 36/10 converts metres per second to km/h. For mph, km/h is scaled by
            // 1000/1609; for example, 100 km/h shows as 62.
            int speed = (int) (player.speed * Actor.speedScale * 36.0F / 10.0F);
            if (!metricUnits) {
                speed = speed * 1000 / 1609;
            }
            digitFont.setPalette(0);
            digitFont.drawText(graphics, new StringBuffer().append("").append(speed).toString(),
                    screenWidth - speedoMargins[level] - 1, speedoTextY - 2, 36);
            iconSprite.setPalette(0);
            iconSprite.drawText(graphics, metricUnits ? 247 : 248,
                    screenWidth - speedoMargins[level] - 3, speedoIconY, 40);
        }
        drawMinimap(graphics);
        if (gameState < 4) {
            if (!cinematic) {
                player.drawHud(graphics);
            } else {
                drawReplayLabel(graphics);
            }
            for (int i = 0; i < racerCount; i++) {
                actors[i].drawMarker(graphics);
            }
        }
        drawNotifications(graphics);
        switch (gameState) {
            case 3:
                // Names appear only after the first 60 race frames.
                if (raceFrames > 60) {
                    for (int i = 0; i < racerCount; i++) {
                        actors[i].drawName(graphics);
                    }
                }
                // falls through
            case 2:
                drawComboBar(graphics);
                paintCountdown(graphics);
                break;
            case 4:
                drawPlayfield(graphics);
                break;
            case 5:
                drawScreen(graphics);
                break;
            case 6:
                drawHud3(graphics);
                break;
            case 7:
                drawFrame(graphics);
                break;
            case 8:
                drawRoundScreen(graphics);
                break;
            case 9:
                drawSaveScreen(graphics);
                break;
            default:
                break;
        }
        if (!cinematic) {
            drawSoftKeys(graphics);
        }
        // The clip is reset again before the fade so that the full screen is covered.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawFade(graphics);
        if (isSoftKeyVisible()) {
            softKeySprite.drawFrame(graphics, 17, 1 + Math.abs(softKeySprite.getOffsetX(17, 0)), screenHeight, 0);
        }
    }
    // Formats as mm:ss:mmm, or mm:ss:cc when fullMillis is false.
    public final String formatTime(long millis, boolean fullMillis) {
        // Minutes at 1000 or more collapse to "999+". For example, 65432 ms gives "01:05:432", or
        // "01:05:43" in the short form.
        int fraction = (int) (millis % 1000L);
        int minutes = (int) (millis / 1000L / 60L);
        int seconds = (int) (millis / 1000L % 60L);
        if (minutes >= 1000) {
            return "999+";
        }
        String padding = "";
        // In the short form, fractions under 100 become 0..9 centiseconds after division and need
        // one leading zero.
        if (fraction < 100) {
            if (fullMillis) {
                if (fraction < 10) {
                    padding = "00";
                } else {
                    padding = "0";
                }
            } else {
                padding = "0";
            }
        }
        if (!fullMillis) {
            fraction /= 10;
        }
        return new StringBuffer().append(minutes < 10 ? "0" : "").append(minutes).append(":")
                .append(seconds < 10 ? "0" : "").append(seconds).append(":").append(padding).append(fraction)
                .toString();
    }
    public final String formatTimeLong(long millis) {
        return formatTime(millis, true);
    }
    public final String formatTimeShort(long millis) {
        return formatTime(millis, false);
    }
    public final void updateRanks() {
        if ((hudFlags & 0x10) == 0) {
            return;
        }
        if (gameState != 3) {
            return;
        }
        for (int i = 0; i < racerCount; i++) {
            sortedProgress[i] = actors[i].raceProgress;
        }
        // racerCount must be at least 1, since a range of 0..-1 would read values[-1].
        sortDescending(sortedProgress, 0, racerCount - 1);
        for (int i = 0; i < racerCount; i++) {
            for (int j = 0; j < racerCount; j++) {
                // Racers with equal progress get the same rank, the last matching slot in sorted
                // order. A NaN progress matches nothing and keeps its old rank.
                if (actors[i].raceProgress == sortedProgress[j]) {
                    actors[i].rank = j + 1;
                }
            }
        }
    }
    public final void sortDescending(float[] values, int low, int high) {
        int left = low;
        int right = high;
        // This is a Hoare-style quicksort with the largest values first. It works in place on
        // values[low..high] with both ends inclusive.
        float pivot = values[(low + high) / 2];
        while (true) {
            if (values[left] > pivot) {
                left++;
                continue;
            }
            for (; values[right] < pivot; right--) {}
            if (left <= right) {
                float swap = values[left];
                values[left] = values[right];
                values[right] = swap;
                left++;
                right--;
            }
            if (left > right) {
                if (low < right) {
                    sortDescending(values, low, right);
                }
                if (left < high) {
                    sortDescending(values, left, high);
                }
                return;
            }
        }
    }
    public final void sortDescending(int[] values, int low, int high) {
        int left = low;
        int right = high;
        int pivot = values[(low + high) / 2];
        while (true) {
            if (values[left] > pivot) {
                left++;
                continue;
            }
            for (; values[right] < pivot; right--) {}
            if (left <= right) {
                int swap = values[left];
                values[left] = values[right];
                values[right] = swap;
                left++;
                right--;
            }
            if (left > right) {
                if (low < right) {
                    sortDescending(values, low, right);
                }
                if (left < high) {
                    sortDescending(values, left, high);
                }
                return;
            }
        }
    }
    public final void sortDescending(long[] values, int low, int high) {
        int left = low;
        int right = high;
        long pivot = values[(low + high) / 2];
        while (true) {
            if (values[left] > pivot) {
                left++;
                continue;
            }
            for (; values[right] < pivot; right--) {}
            if (left <= right) {
                long swap = values[left];
                values[left] = values[right];
                values[right] = swap;
                left++;
                right--;
            }
            if (left > right) {
                if (low < right) {
                    sortDescending(values, low, right);
                }
                if (left < high) {
                    sortDescending(values, left, high);
                }
                return;
            }
        }
    }
    // Sorts values and applies the same swaps to companion.
    public final void sortDescending(int[] values, int low, int high, int[] companion) {
        int left = low;
        int right = high;
        int pivot = values[(low + high) / 2];
        while (true) {
            if (values[left] > pivot) {
                left++;
                continue;
            }
            for (; values[right] < pivot; right--) {}
            if (left <= right) {
                int swap = values[left];
                values[left] = values[right];
                values[right] = swap;
                int companionSwap = companion[left];
                companion[left] = companion[right];
                companion[right] = companionSwap;
                left++;
                right--;
            }
            if (left > right) {
                if (low < right) {
                    sortDescending(values, low, right, companion);
                }
                if (left < high) {
                    sortDescending(values, left, high, companion);
                }
                return;
            }
        }
    }
    // Draws an animated sprite running around the border of the given rectangle.
    public final void drawBorderRunner(Graphics graphics, int x, int y, int width, int height) {
        int pos;
        int drawX;
        int drawY;
        // pos travels 6 pixels per frame around the perimeter of 2*(width+height) and walks the
        // edges in order: top, right, bottom and left.
        if ((pos = frameCounter * 6 % (2 * (width + height))) < width) {
            drawX = x + pos;
            drawY = y;
        } else if (pos < width + height) {
            drawX = x + width;
            drawY = y + pos - width;
        } else if (pos < 2 * width + height) {
            // The bottom edge runs right to left. At pos = width+height, drawX equals x+width, and
            // it falls to x at 2*width+height.
            drawX = x + width * 2 - pos + height;
            drawY = y + height;
        } else {
            drawX = x;
            drawY = y + 2 * height - pos + 2 * width;
        }
        effectSprite.drawFrame(graphics, frameCounter % 4 + 5, drawX, drawY, 0);
    }
    public final void readTrackRecord(int index) {
        trackModelIds[index] = readInt();
        trackTextureIds[index] = readInt();
        trackSkyIds[index] = readInt();
        trackGroundIds[index] = readInt();
        trackFogColors[index] = readInt();
        trackFogNear[index] = readInt();
        trackFogFar[index] = readInt();
        trackLightColors[index] = readInt();
        trackAmbientColors[index] = readInt();
        trackLaps[index] = readInt();
        trackOpponents[index] = readInt();
        trackMusic[index] = readInt();
        trackSegments[index] = readInt();
        trackStartSegments[index] = readInt();
        trackWidths[index] = readInt();
        trackLengths[index] = readInt();
        // Start coordinates are stored in hundredths. The time limit is scaled by timeScale, which
        // must be set before loading.
        trackStartX[index] = readInt() / 100.0F;
        trackStartZ[index] = readInt() / 100.0F;
        trackStartAngles[index] = readInt();
        trackCameraHeights[index] = readInt();
        trackCameraDistances[index] = readInt();
        trackObjectCounts[index] = readInt();
        trackObjectTypes[index] = readInt();
        trackWeather[index] = readInt();
        trackSurfaces[index] = readInt();
        trackGrips[index] = readInt();
        trackRewards[index] = readInt();
        // The scaled limit is truncated to int.
        trackTimeLimits[index] = (int) (readInt() * timeScale);
        trackTargetScores[index] = readInt();
        trackUnlocks[index] = readInt();
        trackBonus[index] = readInt();
        trackOpponentSkills[index] = readInt();
        trackHazards[index] = readInt();
        trackRamps[index] = readInt();
        trackModes[index] = readInt();
        trackNames[index] = readInt();
        trackPrizes[index] = readInt();
    }
    // Number of event records in resource 128 (trackCount is the gate count of the loaded track).
    public int trackRecordCount;

    public final void loadTracks() {
        setData(loadResource(128));
        // Every per-track array is sized from this count, and the fields must be read in exactly
        // the order readTrackRecord uses.
        int count = readInt();
        trackRecordCount = count;
        trackModelIds = new int[count];
        trackTextureIds = new int[count];
        trackSkyIds = new int[count];
        trackGroundIds = new int[count];
        trackFogColors = new int[count];
        trackFogNear = new int[count];
        trackFogFar = new int[count];
        trackLightColors = new int[count];
        trackAmbientColors = new int[count];
        trackLaps = new int[count];
        trackOpponents = new int[count];
        trackMusic = new int[count];
        trackSegments = new int[count];
        trackStartSegments = new int[count];
        trackWidths = new int[count];
        trackLengths = new int[count];
        trackStartX = new float[count];
        trackStartZ = new float[count];
        trackStartAngles = new float[count];
        trackCameraHeights = new int[count];
        trackCameraDistances = new int[count];
        trackObjectCounts = new int[count];
        trackObjectTypes = new int[count];
        trackWeather = new int[count];
        trackSurfaces = new int[count];
        trackGrips = new int[count];
        trackRewards = new int[count];
        trackTimeLimits = new int[count];
        trackTargetScores = new int[count];
        trackUnlocks = new int[count];
        trackBonus = new int[count];
        trackOpponentSkills = new int[count];
        trackHazards = new int[count];
        trackRamps = new int[count];
        trackModes = new int[count];
        trackNames = new int[count];
        trackPrizes = new int[count];
        for (int i = 0; i < count; i++) {
            readTrackRecord(i);
        }
    }
    public final void setupHudFlags() {
        challengeKind = slotKinds[cubeRow];
        if (gameMode == 0) {
            // Mode 0 enables every HUD bit. Mode 3 takes its bits from the challenge table, and
            // any other mode keeps the previous flags.
            hudFlags = 65535;
            return;
        }
        if (gameMode == 1) {
            hudFlags = 61889;
            return;
        }
        if (gameMode == 2) {
            hudFlags = 62337;
            return;
        }
        if (gameMode == 4) {
            hudFlags = 55273;
            return;
        }
        if (gameMode == 3) {
            hudFlags = challengeFlags[challengeKind];
        }
    }
    public final void applyTimeLimit() {
        if (currentSlot < 0) {
            return;
        }
        // A negative stored limit means the track has no time limit. The seconds are multiplied by
        // 1000 in int arithmetic before widening.
        timeLimit = trackTimeLimits[currentSlot] * 1000;
        timeLimitBase = timeLimit;
        if (timeLimit < 0L) {
            timeLimited = false;
        } else {
            timeLimited = true;
        }
        resetRacerTimers();
    }
    public final void resetRacerTimers() {
        // Per-racer countdowns are used only for challenge type 4 in mode 3.
        if (gameMode == 3 && challengeKind == 4 && timeLimited) {
            for (int i = 0; i < racerCount; i++) {
                actors[i].timeSpent = timeLimitBase;
            }
            return;
        }
    }
    // Start position for a grid slot: three cars per row.
    public final float[] getGridPosition(int slot) {
        float[] offset = gridOffset;
        float[] rowOffset = gridRowOffset;
        setVector(gridPosition, trackStartX[currentSlot], 0.0F, trackStartZ[currentSlot]);
        int row = slot / 3;
        // The front row puts its middle slot 0 on the centre line, with slots 1 and 2 on either
        // side. Later rows use slots 0 and 1 for the sides, and slot 2 falls through to the
        // centre.
        boolean left = slot % 3 == (row == 0 ? 1 : 0);
        boolean right = slot % 3 == (row == 0 ? 2 : 1);
        if (right) {
            scaleVector(offset, sideVector, 2.0F);
        } else if (left) {
            scaleVector(offset, sideVector, -2.0F);
        } else {
            setVector(offset, 0.0F, 0.0F, 0.0F);
        }
        // Each row sits 5 units further along rowVector. The shared gridPosition array is
        // overwritten on each call, so copy it before calling again.
        scaleVector(rowOffset, rowVector, row * 5.0F);
        rotateVector(rowOffset, sideVector, rowOffset);
        addInPlace(offset, rowOffset);
        addInPlace(gridPosition, offset);
        return gridPosition;
    }
    // Runs one loading stage per call; returns true once all stages are done.
    public final boolean loadNextStage() {
        switch (loadStage) {
            case 0:
                loadTextures();
                break;
            case 1:
                loadModels();
                break;
            case 2:
                loadTrack();
                break;
            case 3:
                loadCountdown();
                break;
            default:
                break;
        }
        // The stage advances even past the last case, so once it returns true it stays true until
        // loadStage is reset.
        loadStage++;
        if (loadStage > 3) {
            return true;
        }
        return false;
    }
    public final void resetRace() {
        resetCamera();
        resetRacers();
        resetRacerTimers();
        resetParticles();
    }
    public final void updateGame() {
        updateKeys();
        updateRanks();
        updateCamera();
        updateEffects();
    }
    public final void renderFrame() {
        renderScene();
        drawGrid(graphics3D);
        renderRacers();
        drawCoins(graphics3D);
    }
    public static final void initMathTables() {
        setData(loadResource(125));
        int sinCount;
        sinTable = new float[sinCount = readInt()];
        for (int i = 0; i < sinCount; i++) {
            sinTable[i] = readShort() / 700.0F;
        }
        setData(loadResource(124));
        int atanCount;
        atanTable = new float[atanCount = readInt()];
        for (int i = 0; i < atanCount; i++) {
            atanTable[i] = readShort() / 700.0F;
        }
    }
    // Table lookup on a quarter-wave sine table with 4096 steps per turn.
    public static final float cos(float degrees) {
        int steps;
        int shifted;
        int index;
        // 11.37 is about 4096/360, so degrees become table steps (90 degrees is about 1023 steps).
        // Cosine reads the same table shifted on by a quarter turn of 1024 steps.
        if ((index = (shifted = (steps = (int) (degrees * 11.37)) + 1024) & 0xfff) < 0) {
            // The & 0xfff mask already yields 0..4095 even for negative step counts, so this
            // branch never runs.
            index += 4096;
        }
        // The table holds one quarter wave and the other three quadrants are mirrored or negated
        // from it. Indexing at 1024 requires sinTable to hold at least 1025 entries.
        if (index <= 1024) {
            return sinTable[index];
        }
        if (index <= 2048) {
            return sinTable[2048 - index];
        }
        if (index <= 3072) {
            return -sinTable[index - 2048];
        }
        if (index <= 4096) {
            return -sinTable[4096 - index];
        }
        return 0.0F;
    }
    public static final float sin(float degrees) {
        int steps;
        int index;
        // The mask wraps any angle, negative ones included, into one turn; for example -90 degrees
        // gives -1023 steps, which masks to 3073.
        if ((index = (steps = (int) (degrees * 11.37)) & 0xfff) < 0) {
            index += 4096;
        }
        if (index <= 1024) {
            return sinTable[index];
        }
        if (index <= 2048) {
            return sinTable[2048 - index];
        }
        if (index <= 3072) {
            return -sinTable[index - 2048];
        }
        if (index <= 4096) {
            return -sinTable[4096 - index];
        }
        return 0.0F;
    }
    public static final float atan2(float dx, float dy) {
        // A zero dx would otherwise divide by zero when dy is also zero. Both zero returns 90.
        if (dx == 0.0F) {
            if (dy >= 0.0F) {
                return 90.0F;
            }
            return -90.0F;
        }
        int ratio;
        boolean flatter;
        // Dividing the smaller component by the larger keeps the ratio within -512..512, so
        // atanTable needs at least 513 entries. The ratio is truncated toward zero.
        if (Math.abs(dx) > Math.abs(dy)) {
            ratio = (int) (dy * 512.0F / dx);
            flatter = true;
        } else {
            ratio = (int) (dx * 512.0F / dy);
            flatter = false;
        }
        float angle;
        if (flatter) {
            angle = atanTable[Math.abs(ratio)];
        } else {
            // When the angle is steeper than 45 degrees, the lookup gives the angle from the other
            // axis, so it is taken from 90.
            angle = 90.0F - atanTable[Math.abs(ratio)];
        }
        // Here dx plays the cosine role and dy the sine role. A negative dx mirrors the angle
        // across 90 degrees and a negative dy flips its sign, so the result lies in -180..180.
        if (dx < 0.0F) {
            angle = 180.0F - angle;
        }
        if (dy < 0.0F) {
            angle = -angle;
        }
        return angle;
    }
    // Newton iteration square root.
    public static final float sqrt(float value) {
        // Zero and negative inputs return 0 instead of starting an iteration that could never
        // converge.
        if (value < 9.999999e-09F) {
            return 0.0F;
        }
        float estimate = value / 2.0F;
        float previous;
        do {
            previous = estimate;
        } while (Math.abs((estimate = (estimate + value / previous) / 2.0F) - previous) > 0.0001F);
        return estimate;
    }
    public static final int nextRandom() {
        return random.nextInt();
    }
    public static final int randomMod(int bound) {
        // Java's % keeps the sign of the dividend, so this returns a value from -(bound-1) to
        // bound-1. A bound of zero throws ArithmeticException.
        return nextRandom() % bound;
    }
    public static final float randomFloat(float max, int precision) {
        // The bound is max scaled by precision. For example, max 2.5 and precision 10 give a bound
        // of 25 and results from -2.4 to 2.4 in steps of 0.1.
        return (float) randomMod((int) (max * precision)) / precision;
    }
    public static final int randomRange(int min, int max) {
        if (max != min) {
            int nextInt;
            // Negating Integer.MIN_VALUE leaves it negative, so that one draw gives a result below
            // min.
            if ((nextInt = random.nextInt()) < 0) {
                nextInt *= -1;
            }
            // The result lies in min..max-1; max itself is returned only when min equals max.
            return min + nextInt % (max - min);
        }
        return max;
    }
    // Brings an angle into the range -180..180 degrees.
    public static final float normalizeAngle(float angle) {
        // Each pass moves the angle 360 degrees toward zero. For example, 540 becomes 180 and -450
        // becomes -90. Exactly ±180 is left unchanged.
        for (; (angle < 0.0F ? -angle : angle) > 180.0F; angle += (float) (-1 * (angle < 0.0F ? -1 : 1) * 360)) {}
        return angle;
    }
    public static final void directionFromAngles(float[] out, float[] angles) {
        float horizontal = sin(angles[0]);
        // angles[0] is measured from straight down, so 0 points along -Y. angles[1] turns the
        // direction within the XZ plane.
        setVector(out, cos(angles[1]) * horizontal, -cos(angles[0]), sin(angles[1]) * horizontal);
    }
    public static final void anglesFromDirection(float[] out, float[] direction) {
        setVector(tempVector, direction[0], 0.0F, direction[2]);
        // This is the inverse of directionFromAngles. The horizontal length against Y gives the
        // tilt and atan2(z, x) gives the heading. tempVector is shared static scratch space.
        setVector(out, -atan2(length(tempVector), direction[1]), atan2(direction[2], direction[0]), 0.0F);
    }
    public static final void transformPoint(float[] out, Transform transform, float[] point) {
        tempVector4[0] = point[0];
        tempVector4[1] = point[1];
        tempVector4[2] = point[2];
        // w = 1 makes the transform's translation apply to a point.
        tempVector4[3] = 1.0F;
        transform.transform(tempVector4);
        copyVector(out, tempVector4);
    }
    public static final void transformDirection(float[] out, Transform transform, float[] direction) {
        tempVector4[0] = direction[0];
        tempVector4[1] = direction[1];
        tempVector4[2] = direction[2];
        // w = 0 drops translation so only rotation and scale affect a direction.
        tempVector4[3] = 0.0F;
        transform.transform(tempVector4);
        copyVector(out, tempVector4);
    }
    public static final boolean isOnSegment(float[] point, float[] origin, float[] segmentStart, float[] segmentEnd,
            float lateralLimit, float heightLimit) {
        subtractVectors(segmentVector, segmentEnd, segmentStart);
        float t;
        // The point counts as on the segment only when its projection parameter lies in 0..1.
        // segmentVector is static scratch space and is overwritten on each call.
        if ((t = projectOnSegment(point, origin, segmentVector, lateralLimit, heightLimit)) <= 1.0 && t >= 0.0) {
            return true;
        }
        return false;
    }
	public static int viewX;
	public static int viewY;
	public static int halfWidth;
	public static int halfHeight;
	public Graphics bufferGraphics = probeImage.getGraphics();
	public static int counter;
	public Transform transform;
	public float[] floatParams;
	public int[] intParams;
	public static float[] scratchVec = new float[3];
	public static float[] scratchVec2 = new float[3];
	public static float[] tempCross = new float[3];
	public static float texOffsetV;
	public static int loadedResourceId;
	public static Transform inverseCameraTransform = new Transform();
	public float aspectRatio;
	public float depthRange;
	public float focalScale;
	public static float[] extraFloats;
	public int stepCount;
	// Distance along a ray to a sphere, 0 when already inside, 1E30F on a miss.
	public static final float raySphereDistance(float[] center, float[] origin, float[] direction, float radius,
			float otherRadius) {
		subtractVectors(scratchVec, center, origin);
		float distSq = lengthSquared(scratchVec);
		float sum;
		float sumSq = (sum = radius + otherRadius) * sum;
		if (distSq < sumSq) {
			return 0.0F;
		}
		float along;
		float disc;
		// along is the projection of the center offset onto direction; a negative discriminant
		// means the ray line passes farther than the combined radius from the center, so there is
		// no hit.
		if ((disc = (along = dotProduct(scratchVec, direction)) * along - distSq + sumSq) < 0.0F) {
			return 1E30F;
		}
		// Nearer of the two roots; this assumes direction is unit length, since the quadratic
		// omits the direction's squared length.
		return along - sqrt(disc);
	}
	// Intersects two segments in the XZ plane; on a hit the two segment parameters go to result.
	public static final boolean intersectSegmentsXZ(float[] start1, float[] end1, float[] start2, float[] end2,
			float[] result) {
		// Both direction vectors have Y cleared so the cross product points along Y and only the
		// XZ components take part.
		subtractVectors(scratchVec, end1, start1);
		subtractVectors(scratchVec2, end2, start2);
		scratchVec[1] = 0.0F;
		scratchVec2[1] = 0.0F;
		crossProduct(tempNormal, scratchVec, scratchVec2);
		float lenSq;
		// Parallel or degenerate segments give a near-zero cross product and are reported as no
		// hit rather than dividing by it.
		if ((lenSq = lengthSquared(tempNormal)) < 1e-05F) {
			return false;
		}
		subtractVectors(tempOffset, start2, start1);
		crossProduct(tempCross, tempOffset, scratchVec2);
		// param1 is the fraction along the first segment; both parameters must lie in [0, 1] for
		// the hit to fall inside both segments.
		float param1 = dotProduct(tempCross, tempNormal) / lenSq;
		crossProduct(tempCross, tempOffset, scratchVec);
		if (!(param1 > 1.0F) && !(param1 < 0.0F)) {
			float param2;
			if (!((param2 = dotProduct(tempCross, tempNormal) / lenSq) > 1.0F) && !(param2 < 0.0F)) {
				result[0] = param1;
				result[1] = param2;
				return true;
			}
			return false;
		}
		return false;
	}
	public static final boolean rayHitsTriangle(float[] origin, float[] direction, float[] v0, float[] v1,
			float[] v2) {
		// With maxFactor 1 a hit counts only within one length of direction, so direction serves
		// as the whole segment from origin.
		if (rayTriangleDistance(origin, direction, v0, v1, v2, 1.0F, true) <= 1.0F) {
			return true;
		}
		return false;
	}
	// Ray parameter of the hit with a triangle, 1E30F on a miss.
	public static final float rayTriangleDistance(float[] origin, float[] direction, float[] v0, float[] v1,
			float[] v2, float maxFactor, boolean twoSided) {
		subtractVectors(scratchVec, v1, v0);
		subtractVectors(scratchVec2, v2, v1);
		crossProduct(tempNormal, scratchVec, scratchVec2);
		float facing;
		// The winding v0, v1, v2 fixes the normal; a normal facing along the ray marks a back
		// face, which is flipped when twoSided and rejected otherwise.
		if (!((facing = dotProduct(tempNormal, direction)) < 0.0F)) {
			if (!twoSided) {
				return 1E30F;
			}
			negateVector(tempNormal, tempNormal);
			facing = -facing;
		}
		float planeDot;
		float gap;
		// gap is the signed distance, scaled by the normal length, from origin to the plane; a
		// positive gap after the flip means the origin is behind the plane.
		if (!((gap = (planeDot = dotProduct(tempNormal, v0)) - dotProduct(tempNormal, origin)) <= 0.0F)) {
			return 1E30F;
		}
		// Both gap and facing are negative here, so this rejects hits beyond maxFactor times
		// direction; for example facing -2 and maxFactor 1 allow gap down to -2.
		if (!(gap >= facing * maxFactor)) {
			return 1E30F;
		}
		// t is the hit position in units of direction, so the plane point is origin + t *
		// direction.
		float t = gap / facing;
		scaleVector(scratchVec, direction, t);
		addVectors(scratchVec2, origin, scratchVec);
		// Project onto the plane where the normal's largest component is dropped
		float absX = Math.abs(tempNormal[0]);
		float absY = Math.abs(tempNormal[1]);
		float absZ = Math.abs(tempNormal[2]);
		float pointU;
		float edge1U;
		float edge2U;
		float pointV;
		float edge1V;
		float edge2V;
		// Dropping the axis of the largest normal component keeps the projected triangle as large
		// as possible, which keeps det away from zero.
		if (absX > absY) {
			if (absX > absZ) {
				pointU = scratchVec2[1] - v0[1];
				edge1U = v1[1] - v0[1];
				edge2U = v2[1] - v0[1];
				pointV = scratchVec2[2] - v0[2];
				edge1V = v1[2] - v0[2];
				edge2V = v2[2] - v0[2];
			} else {
				pointU = scratchVec2[0] - v0[0];
				edge1U = v1[0] - v0[0];
				edge2U = v2[0] - v0[0];
				pointV = scratchVec2[1] - v0[1];
				edge1V = v1[1] - v0[1];
				edge2V = v2[1] - v0[1];
			}
		} else if (absY > absZ) {
			pointU = scratchVec2[0] - v0[0];
			edge1U = v1[0] - v0[0];
			edge2U = v2[0] - v0[0];
			pointV = scratchVec2[2] - v0[2];
			edge1V = v1[2] - v0[2];
			edge2V = v2[2] - v0[2];
		} else {
			pointU = scratchVec2[0] - v0[0];
			edge1U = v1[0] - v0[0];
			edge2U = v2[0] - v0[0];
			pointV = scratchVec2[1] - v0[1];
			edge1V = v1[1] - v0[1];
			edge2V = v2[1] - v0[1];
		}
		float det;
		// A zero determinant means the projected triangle has no area.
		if ((det = edge1U * edge2V - edge1V * edge2U) == 0.0F) {
			return 1E30F;
		}
		float invDet = 1.0F / det;
		float weight1;
		// The three barycentric weights must all be non-negative for the point to lie inside or on
		// the triangle.
		if (!((weight1 = (pointU * edge2V - pointV * edge2U) * invDet) >= 0.0F)) {
			return 1E30F;
		}
		float weight2;
		if (!((weight2 = (edge1U * pointV - edge1V * pointU) * invDet) >= 0.0F)) {
			return 1E30F;
		}
		float weight0;
		if (!((weight0 = 1.0F - weight1 - weight2) >= 0.0F)) {
			return 1E30F;
		}
		return t;
	}
	// Replaces bounds (bounds[0] minimum, bounds[1] maximum) by the axis-aligned box around it after the transform.
	public static final void transformBounds(float[][] bounds, Transform transform) {
		// Transform.get fills a row-major 4x4 matrix, so indices 3, 7 and 11 are the translation
		// and indices 0..2, 4..6, 8..10 the rotation and scale terms.
		transform.get(matrix);
		setVector(scratchVec, matrix[3], matrix[7], matrix[11]);
		copyVector(scratchVec2, scratchVec);
		// For each matrix term the box corner that gives the smallest product feeds the new
		// minimum and the other the new maximum, which yields the tight enclosing box without
		// visiting all eight corners. Row r of the matrix gives output axis r, and column c takes
		// the box's axis c.
		if (matrix[0] > 0.0F) {
			scratchVec[0] += matrix[0] * bounds[0][0];
			scratchVec2[0] += matrix[0] * bounds[1][0];
		} else {
			scratchVec[0] += matrix[0] * bounds[1][0];
			scratchVec2[0] += matrix[0] * bounds[0][0];
		}
		if (matrix[4] > 0.0F) {
			scratchVec[1] += matrix[4] * bounds[0][0];
			scratchVec2[1] += matrix[4] * bounds[1][0];
		} else {
			scratchVec[1] += matrix[4] * bounds[1][0];
			scratchVec2[1] += matrix[4] * bounds[0][0];
		}
		if (matrix[8] > 0.0F) {
			scratchVec[2] += matrix[8] * bounds[0][0];
			scratchVec2[2] += matrix[8] * bounds[1][0];
		} else {
			scratchVec[2] += matrix[8] * bounds[1][0];
			scratchVec2[2] += matrix[8] * bounds[0][0];
		}
		if (matrix[1] > 0.0F) {
			scratchVec[0] += matrix[1] * bounds[0][1];
			scratchVec2[0] += matrix[1] * bounds[1][1];
		} else {
			scratchVec[0] += matrix[1] * bounds[1][1];
			scratchVec2[0] += matrix[1] * bounds[0][1];
		}
		if (matrix[5] > 0.0F) {
			scratchVec[1] += matrix[5] * bounds[0][1];
			scratchVec2[1] += matrix[5] * bounds[1][1];
		} else {
			scratchVec[1] += matrix[5] * bounds[1][1];
			scratchVec2[1] += matrix[5] * bounds[0][1];
		}
		if (matrix[9] > 0.0F) {
			scratchVec[2] += matrix[9] * bounds[0][1];
			scratchVec2[2] += matrix[9] * bounds[1][1];
		} else {
			scratchVec[2] += matrix[9] * bounds[1][1];
			scratchVec2[2] += matrix[9] * bounds[0][1];
		}
		if (matrix[2] > 0.0F) {
			scratchVec[0] += matrix[2] * bounds[0][2];
			scratchVec2[0] += matrix[2] * bounds[1][2];
		} else {
			scratchVec[0] += matrix[2] * bounds[1][2];
			scratchVec2[0] += matrix[2] * bounds[0][2];
		}
		if (matrix[6] > 0.0F) {
			scratchVec[1] += matrix[6] * bounds[0][2];
			scratchVec2[1] += matrix[6] * bounds[1][2];
		} else {
			scratchVec[1] += matrix[6] * bounds[1][2];
			scratchVec2[1] += matrix[6] * bounds[0][2];
		}
		if (matrix[10] > 0.0F) {
			scratchVec[2] += matrix[10] * bounds[0][2];
			scratchVec2[2] += matrix[10] * bounds[1][2];
		} else {
			scratchVec[2] += matrix[10] * bounds[1][2];
			scratchVec2[2] += matrix[10] * bounds[0][2];
		}
		// bounds is overwritten in place; the input box is lost after this call.
		copyVector(bounds[0], scratchVec);
		copyVector(bounds[1], scratchVec2);
	}
	// Slab test of a box moved by delta against another box; returns the entry fraction or 1E30F on a miss.
	public static final float sweepBoxes(float[][] moving, float[][] fixed, float[] delta) {
		// enter and exit start as the full sweep [0, 1]; each axis can only narrow the interval.
		float enter = 0.0F;
		float exit = 1.0F;
		// With no motion on an axis the boxes must already overlap on it, strictly, or they never
		// touch; touching faces count as a miss.
		if (delta[0] == 0.0F) {
			if (moving[0][0] >= fixed[1][0] || moving[1][0] <= fixed[0][0]) {
				return 1E30F;
			}
		} else {
			// near and far are the fractions of delta at which the boxes start and stop
			// overlapping on this axis; the swap handles negative delta.
			float inv = 1.0F / delta[0];
			float near = (moving[0][0] - fixed[1][0]) * inv;
			float far = (moving[1][0] - fixed[0][0]) * inv;
			if (near > far) {
				float swap = near;
				near = far;
				far = swap;
			}
			if (near > 0.0F) {
				enter = near;
			}
			if (far < 1.0F) {
				exit = far;
			}
			if (enter > exit) {
				return 1E30F;
			}
		}
		if (delta[1] == 0.0F) {
			if (moving[0][1] >= fixed[1][1] || moving[1][1] <= fixed[0][1]) {
				return 1E30F;
			}
		} else {
			float inv = 1.0F / delta[1];
			float near = (moving[0][1] - fixed[1][1]) * inv;
			float far = (moving[1][1] - fixed[0][1]) * inv;
			if (near > far) {
				float swap = near;
				near = far;
				far = swap;
			}
			if (near > enter) {
				enter = near;
			}
			if (far < exit) {
				exit = far;
			}
			if (enter > exit) {
				return 1E30F;
			}
		}
		if (delta[2] == 0.0F) {
			if (moving[0][2] >= fixed[1][2] || moving[1][2] <= fixed[0][2]) {
				return 1E30F;
			}
		} else {
			float inv = 1.0F / delta[2];
			float near = (moving[0][2] - fixed[1][2]) * inv;
			float far = (moving[1][2] - fixed[0][2]) * inv;
			if (near > far) {
				float swap = near;
				near = far;
				far = swap;
			}
			if (near > enter) {
				enter = near;
			}
			if (far < exit) {
				exit = far;
			}
			if (enter > exit) {
				return 1E30F;
			}
		}
		// 0 means the boxes already overlap at the start of the move.
		return enter;
	}
	// World point to screen coordinates; false when the point is behind the camera.
	public final boolean projectPoint(float[] out, float[] point) {
		transformPoint(out, inverseCameraTransform, point);
		// The camera looks down negative Z, so depth is negated to be positive in front of the
		// camera.
		out[2] = -out[2];
		if (out[2] < 0.0F) {
			return false;
		}
		// Perspective divide by depth then scaling to half the viewport; focalScale times
		// aspectRatio divides X so the horizontal and vertical fields match.
		out[0] = viewX + halfWidth + out[0] * halfWidth / out[2] / (focalScale * aspectRatio);
		// Screen Y grows downward, so the camera-space Y is subtracted.
		out[1] = viewY + halfHeight - out[1] * halfHeight / out[2] / focalScale;
		// Depth is returned as a fraction of depthRange rather than in world units.
		out[2] /= depthRange;
		return true;
	}
	// Screen coordinates at the given depth back to a world point.
	public final void unprojectPoint(float[] out, float screenX, float screenY, float depth) {
		float dx = viewX + halfWidth - screenX;
		float dy = viewY + halfHeight - screenY;
		setVector(out, -(dx * focalScale * aspectRatio * depth / halfWidth), dy * focalScale * depth / halfHeight, -depth);
		transformPoint(out, cameraTransform, out);
	}
	// Reads a length-prefixed resource; null when it cannot be read.
	public static final byte[] loadResource(int id) {
		byte[] data = null;
		try {
			// Called before every read; runs ahead of opening the stream.
			closeDataStream();
			dataStream = new DataInputStream(GameCanvas.class
					.getResourceAsStream(new StringBuffer().append("/res/").append(id).toString()));
			// The first four bytes hold the payload length in little-endian order; any failure is
			// swallowed and leaves the result null.
			data = new byte[readIntLE(dataStream)];
			// readFully keeps reading until the whole payload is in.
			dataStream.readFully(data);
			dataStream.close();
			dataStream = null;
		} catch (Exception e) {}
		return data;
	}
	public static final byte[] readResource(int id) {
		return loadResource(id);
	}
	public static final void closeDataStream() {
		if (dataStream != null) {
			try {
				dataStream.close();
				dataStream = null;
				return;
			} catch (Exception e) {
				return;
			}
		}
	}
	public static final int readIntLE(DataInputStream stream) throws Exception {
		// Assembles four bytes least significant first, unlike DataInputStream.readInt which is
		// big-endian.
		return stream.readByte() & 0xff | (stream.readByte() & 0xff) << 8 | (stream.readByte() & 0xff) << 16
				| (stream.readByte() & 0xff) << 24;
	}
	// Unlit, flat-shaded, back-culled, opaque (REPLACE) with nearest texture filtering.
	public static final void setupOpaqueMesh(Mesh mesh) {
		int submeshCount = mesh.getSubmeshCount();
		try {
			for (int i = 0; i < submeshCount; i++) {
				Appearance appearance;
				// Submeshes with no appearance, polygon mode or compositing mode are left
				// untouched.
				if ((appearance = mesh.getAppearance(i)) != null) {
					appearance.setMaterial(null);
					PolygonMode polygonMode;
					CompositingMode compositingMode;
					if ((polygonMode = appearance.getPolygonMode()) != null
							&& (compositingMode = appearance.getCompositingMode()) != null) {
						polygonMode.setLocalCameraLightingEnable(false);
						// 164 is SHADE_FLAT and 160 CULL_BACK; 208 and 210 set base-level, nearest
						// filtering and 228 is FUNC_REPLACE.
						polygonMode.setShading(164);
						polygonMode.setCulling(160);
						compositingMode.setBlending(68);
						compositingMode.setColorWriteEnable(true);
						compositingMode.setDepthTestEnable(true);
						compositingMode.setDepthWriteEnable(true);
						appearance.setPolygonMode(polygonMode);
						appearance.setCompositingMode(compositingMode);
						Texture2D texture;
						if ((texture = appearance.getTexture(0)) != null) {
							texture.setFiltering(208, 210);
							texture.setBlending(228);
							appearance.setTexture(0, texture);
						}
					}
				}
			}
			return;
		} catch (Exception e) {
			// Any exception stops setup partway, leaving earlier submeshes changed and later ones
			// not.
			return;
		}
	}
	// Like setupOpaqueMesh, but additive (ALPHA_ADD) without depth test or depth write.
	public static final void setupAdditiveMesh(Mesh mesh) {
		int submeshCount = mesh.getSubmeshCount();
		try {
			for (int i = 0; i < submeshCount; i++) {
				Appearance appearance;
				if ((appearance = mesh.getAppearance(i)) != null) {
					appearance.setMaterial(null);
					PolygonMode polygonMode;
					CompositingMode compositingMode;
					if ((polygonMode = appearance.getPolygonMode()) != null
							&& (compositingMode = appearance.getCompositingMode()) != null) {
						polygonMode.setLocalCameraLightingEnable(false);
						polygonMode.setShading(164);
						polygonMode.setCulling(160);
						compositingMode.setBlending(65);
						compositingMode.setColorWriteEnable(true);
						compositingMode.setDepthTestEnable(false);
						compositingMode.setDepthWriteEnable(false);
						Texture2D texture;
						if ((texture = appearance.getTexture(0)) != null) {
							texture.setFiltering(208, 210);
							texture.setBlending(228);
							appearance.setTexture(0, texture);
						}
					}
				}
			}
			return;
		} catch (Exception e) {
			return;
		}
	}
	public static final void setPerspectiveCorrection(Mesh mesh, boolean enabled) {
		int submeshCount = mesh.getSubmeshCount();
		for (int i = 0; i < submeshCount; i++) {
			Appearance appearance;
			PolygonMode polygonMode;
			if ((appearance = mesh.getAppearance(i)) != null && (polygonMode = appearance.getPolygonMode()) != null) {
				polygonMode.setPerspectiveCorrectionEnable(enabled);
			}
		}
	}
	// Moves the texture coordinate bias so that the texture is offset by (u, v), wrapped into [0, 1).
	public static final void scrollTexture(Mesh mesh, float u, float v) {
		float[] scaleBias = lightColor;
		VertexArray texCoords = mesh.getVertexBuffer().getTexCoords(0, scaleBias);
		float[] bias = texCoordOut;
		// The new offset is applied relative to the last one stored in texOffsetU and texOffsetV,
		// so those statics are shared across every mesh scrolled.
		bias[0] = scaleBias[1] + u - texOffsetU;
		bias[1] = scaleBias[2] + v - texOffsetV;
		// Only negative results are wrapped; for example -0.25 becomes 0.75, while values above 1
		// are kept as they are.
		if (bias[0] < 0.0F) {
			bias[0] = bias[0] % 1.0F + 1.0F;
		}
		if (bias[1] < 0.0F) {
			bias[1] = bias[1] % 1.0F + 1.0F;
		}
		mesh.getVertexBuffer().setTexCoords(0, texCoords, scaleBias[0], bias);
		texOffsetU = u;
		texOffsetV = v;
	}
	public final void clearMeshCache() {
		// 130 is the fixed size of the mesh cache arrays that cacheMesh also checks.
		for (int i = 0; i < 130; i++) {
			meshCache[i] = null;
			meshCacheIds[i] = 0;
			meshTextures[i] = null;
			bumpTextures[i] = null;
		}
		meshCount = 0;
	}
	// Loads a mesh from a resource; userId 0 takes the first mesh found.
	public static final Mesh loadMesh(int resourceId, int userId) {
		try {
			Object3D[] objects;
			// Only the last loaded resource is kept, so alternating between two resources reloads
			// each time.
			if (resourceId == loadedResourceId) {
				objects = loadedObjects;
			} else {
				loadedObjects = objects = Loader.load(loadResource(resourceId), 0);
				loadedResourceId = resourceId;
			}
			Object3D found = null;
			if (userId == 0) {
				for (int i = 0; i < objects.length && (found = findMesh(objects[i])) == null; i++) {}
			} else {
				for (int i = 0; i < objects.length && (found = objects[i].find(userId)) == null; i++) {}
			}
			if (found == null) {
				return null;
			}
			Mesh mesh = (Mesh) found;
			// This one resource is given the additive setup; every other mesh is opaque.
			if (resourceId == 136) {
				setupAdditiveMesh(mesh);
			} else {
				setupOpaqueMesh(mesh);
			}
			// defaultFlags[0] chooses perspective correction for every loaded mesh.
			setPerspectiveCorrection(mesh, defaultFlags[0]);
			return mesh;
		} catch (Exception e) {
			return null;
		}
	}
	public static final Mesh getMesh(int resourceId, int userId) {
		for (int i = 0; i < meshCount; i++) {
			if (meshCacheIds[i] == resourceId) {
				// userId 0 returns any cached mesh from this resource.
				if (userId == 0) {
					return meshCache[i];
				}
				if (meshCache[i].getUserID() == userId) {
					return meshCache[i];
				}
			}
		}
		// On a miss the mesh is loaded, appended when it loaded and the cache has room, and returned.
		Mesh mesh = loadMesh(resourceId, userId);
		if (mesh != null) {
			cacheMesh(mesh, resourceId);
		}
		return mesh;
	}
	public static final void clearLoadedObjects() {
		loadedObjects = null;
		loadedResourceId = -1;
	}
	// Depth-first search for the first mesh below the given node.
	private static final Object3D findMesh(Object3D node) {
		// Meshes, skinned ones included, end the search; other nodes are searched through their
		// references in order.
		if (!(node instanceof SkinnedMesh) && !(node instanceof Mesh)) {
			int references;
			if ((references = node.getReferences(null)) > 0) {
				Object3D[] children = new Object3D[references];
				node.getReferences(children);
				for (int i = 0; i < references; i++) {
					Object3D result;
					if ((result = findMesh(children[i])) != null) {
						return result;
					}
				}
			}
			return null;
		}
		return node;
	}
	public static final void applyFogToMeshes() {
		for (int i = 0; i < meshCount; i++) {
			applyFog(meshCache[i]);
		}
	}
	public static final void applyFog(Mesh mesh) {
		int submeshCount = mesh.getSubmeshCount();
		for (int i = 0; i < submeshCount; i++) {
			// Every submesh must have an appearance, or this throws.
			mesh.getAppearance(i).setFog(fog);
		}
	}
	public static final void setCulling(Mesh mesh, int culling) {
		int submeshCount = mesh.getSubmeshCount();
		for (int i = 0; i < submeshCount; i++) {
			mesh.getAppearance(i).getPolygonMode().setCulling(culling);
		}
	}
	public static final void createColorAppearance() {
		PolygonMode mode = new PolygonMode();
		appearance = new Appearance();
		mode.setShading(164);
		appearance.setTexture(0, null);
		appearance.setPolygonMode(mode);
	}
	// Draws the mesh untextured in a single vertex color.
	public static final void setFlatColor(Mesh mesh, int color) {
		if (appearance == null) {
			createColorAppearance();
		}
		int submeshCount = mesh.getSubmeshCount();
		mesh.getVertexBuffer().setDefaultColor(color);
		for (int i = 0; i < submeshCount; i++) {
			// All submeshes share one appearance object, so changes to it affect every mesh set
			// this way.
			mesh.setAppearance(i, appearance);
		}
		setPerspectiveCorrection(mesh, false);
	}
	// Appearance that writes depth only, no color or alpha.
	public static final void createDepthOnlyAppearance() {
		appearance2 = new Appearance();
		CompositingMode mode = new CompositingMode();
		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setShading(164);
		mode.setColorWriteEnable(false);
		mode.setAlphaWriteEnable(false);
		appearance2.setTexture(0, null);
		mode.setDepthTestEnable(true);
		mode.setDepthWriteEnable(true);
		appearance2.setCompositingMode(mode);
		appearance2.setPolygonMode(polygonMode);
	}
	public static final void setDepthOnly(Mesh mesh) {
		if (appearance2 == null) {
			createDepthOnlyAppearance();
		}
		int submeshCount = mesh.getSubmeshCount();
		for (int i = 0; i < submeshCount; i++) {
			mesh.setAppearance(i, appearance2);
		}
		setPerspectiveCorrection(mesh, false);
	}
	public static final void cacheMesh(Mesh mesh, int resourceId) {
		// A full cache drops the mesh silently.
		if (meshCount >= 130) {
			return;
		}
		meshCache[meshCount] = mesh;
		meshCacheIds[meshCount] = resourceId;
		meshCount++;
	}
	public final void clearTextureCache() {
		for (int i = 0; i < 50; i++) {
			overlayTextures[i] = null;
			imageIds[i] = 0;
		}
		imageCount = 0;
	}
	// 99 is Image2D.RGB
	public static final Texture2D getTexture(int id) {
		return getCachedTexture(id, 99);
	}
	public static final Texture2D getCachedTexture(int id, int format) {
		for (int i = 0; i < imageCount; i++) {
			if (imageIds[i] == id) {
				return overlayTextures[i];
			}
		}
		// Once 50 textures are cached, new ids return null without loading.
		if (imageCount >= 50) {
			return null;
		}
		// A failed load still takes a slot, and later requests for that id return the cached null.
		overlayTextures[imageCount] = createTexture(id, format);
		imageIds[imageCount] = id;
		imageCount++;
		return overlayTextures[imageCount - 1];
	}
	public static final Texture2D createTexture(int imageId, int format) {
		try {
			Image image = createImage(imageId);
			Image2D image2D = new Image2D(format, image);
			Texture2D texture = new Texture2D(image2D);
			texture.setFiltering(208, 210);
			texture.setBlending(228);
			return texture;
		} catch (Exception e) {
			return null;
		}
	}
	public final void clearImageCache() {
		for (int i = 0; i < 50; i++) {
			icons[i] = null;
			cachedImageIds[i] = 0;
		}
		cachedCount = 0;
	}
	public static boolean runFlag;
	public static int keyCode;
	public static int pendingIndex = -1;
	private static Player musicPlayer;
	public static int screenState;
	public boolean skipFaceScan;
	public int[] orderIndices;
	public boolean loaded = false;
	public static SpriteFont hudSprite;
	public int carTotal;
	public int[] retired;
	public static int featureFlags;
	private int bannerColor;
	private int bannerOffset;
	public SpriteFont bannerSprite;
	private Image logo = null;
	public SpriteFont highScores;
	private int pageIndex = 0;
	public SpriteFont fontSet;
	public static int screenWidth2;
	public static int minY;
	public float[][] vertices2;
	public float[][] planeBases;
	public int extraCount;
	public short[] segmentCounts;
	public static float[] tempDeltaNext = new float[3];
	public float fieldOfView2;
	public float blendAmount;
	public float[] tmpAngles = new float[3];
	/**
	 * The cache holds at most 50 images with no eviction. Once it is full, ids not already cached
	 * return null rather than replacing an entry.
	 */
	public static final Image getCachedImage(int id) {
		// The scan covers all 50 slots, not just cachedCount, so an id equal to the default value
		// of an unused slot would match that empty slot.
		for (int index = 0; index < 50; index++) {
			if (cachedImageIds[index] == id) {
				return icons[index];
			}
		}
		if (cachedCount >= 50) {
			return null;
		}

		icons[cachedCount] = createImage(id);
		cachedImageIds[cachedCount] = id;
		cachedCount= (cachedCount + 1);

		// cachedCount was already advanced, so the image just stored sits at cachedCount - 1.
		return icons[cachedCount - 1];
	}
	public static final Image createImage(int id) {
		byte[] data = null;
		try {
			return Image.createImage((data = loadResource(id)), 0, data.length);
		} catch(Exception ex) {
			// Any failure while loading or decoding the resource yields null instead of an
			// exception, so callers such as loadTile must cope with a null image.
			return null;
		}
	}
	public final void initPanel() {
		if (bannerSprite == null) {
			bannerSprite = new SpriteFont();
			bannerSprite.load(loadResource(39), 0);
			bannerSprite.setBounds(0, 0, -1, -1);
			bannerSprite.reset();
		}
	}
	/**
	 * Sets up the sky panorama for one slot from the per-slot tables. A negative trackAmbientColors entry
	 * turns the sky feature bit (256) off instead.
	 */
	public final void loadTile(int index) {
		int imageId;

		if ((imageId = trackAmbientColors[index]) < 0) {
			// 배경 이미지가 없으면 하늘 배경 기능을 끈다
			featureFlags &= -257;
			return;
		}

		logo = null;
		logo = getCachedImage(imageId);
		// The panorama image width and height drive all later wrapping and placement in paintSky,
		// so they are cached here.
		this.menuIndex2 = logo.getWidth();
		this.pageIndex = logo.getHeight();

		int shapeId;
		if ((shapeId = trackLaps[index]) < 0) {
			this.hasOverlay = false;
		} else {
			this.hasOverlay = true;
			this.fontSet = new SpriteFont();
			fontSet.load(loadResource(shapeId), 0);
			this.fontSet.setBounds(0, 0, -1, -1);
			this.fontSet.reset();
			this.fontSet.setAnimation(0);
		}

		// Slots are grouped five at a time to choose the banner color. The last slot always uses
		// group 0. For example, with carTotal 12, index 7 gives group 1 and index 11 gives group
		// 0.
		int group = index == carTotal - 1 ? 0 : index / 5;
		this.bannerColor = backgroundColors[group];
		this.bannerOffset = tintColors[group];

		this.background.setColor(bannerColor);

		initPanel();

		// The scrolling layer is loaded only for groups 0 and 1. For other groups drawScrollLayer
		// returns early unless a previous load left a sprite behind.
		if (group == 0 || group == 1) {
			this.highScores = new SpriteFont();
			highScores.load(loadResource(9), 0);
			this.highScores.setBounds(0, 0, -1, -1);
			this.highScores.reset();
		}
	}
	/**
	 * Drops all panel resources so they can be collected. Cached images remain in the
	 * getCachedImage cache.
	 */
	public final void clearTiles() {
		this.menuIndex2 = 0;
		this.pageIndex = 0;
		this.logo = null;
		this.fontSet = null;
		this.bannerSprite = null;
		this.highScores = null;
	}
	public final void drawScrollLayer(Graphics graphics, int offset, int y) {
		if (highScores == null) {
			return;
		}

		int count = highScores.getFrameCount(0);
		int drawY = y;
		// Slots 0 to 4 centre the layer vertically between clipY and bottomY, ignoring the y
		// argument.
		if (currentSlot / 5 == 0) {
			drawY = clipY + (bottomY - clipY) / 2;
		}

		// Two copies one image width apart cover the seam left by a nonzero offset. When the
		// offset is zero, one copy fills the width.
		if (offset < 0) {
			// frameCounter2 % count throws if the sprite has zero frames, so the resource must
			// define at least one.
			highScores.drawFrame(graphics, 0, frameCounter2 % count, -offset, drawY, 0);
			highScores.drawFrame(graphics, 0, frameCounter2 % count, -offset - menuIndex2, drawY, 0);
		} else if (offset > 0) {
			highScores.drawFrame(graphics, 0, frameCounter2 % count, -offset + menuIndex2, drawY, 0);
			highScores.drawFrame(graphics, 0, frameCounter2 % count, -offset, drawY, 0);
		} else {
			highScores.drawFrame(graphics, 0, frameCounter2 % count, 0, drawY, 0);
		}
	}
	public final void drawBannerLayer(Graphics g, int scrollOffset, int baseY) {
		if (bannerSprite == null) {
			return;
		}

		// 스프라이트 인덱스 0의 프레임 수를 확인한다.
		int frameCount = bannerSprite.getFrameCount(0);
		// 화면 하단 3/4 위치에 배너를 배치한다.
		int drawY = clipY + (bottomY - clipY) * 3 / 4;

		// 음수 스크롤: 스프라이트 배너를 반복 렌더링한다.
		if (scrollOffset < 0) {
			// 왼쪽으로 스크롤
			bannerSprite.drawFrame(g, 0, frameCounter2 % frameCount, -scrollOffset, drawY, 0);
			bannerSprite.drawFrame(g, 0, frameCounter2 % frameCount, -scrollOffset - menuIndex2, drawY, 0);
		} else if (scrollOffset > 0) {
			// 오른쪽으로 스크롤
			bannerSprite.drawFrame(g, 0, frameCounter2 % frameCount, -scrollOffset + menuIndex2, drawY, 0);
			bannerSprite.drawFrame(g, 0, frameCounter2 % frameCount, -scrollOffset, drawY, 0);
		} else {
			// 스크롤 없음: 기본 배너 렌더링
			bannerSprite.drawFrame(g, 0, frameCounter2 % frameCount, 0, drawY, 0);
		}
	}
	/**
	 * Draws the horizontally wrapping sky panorama. It also records in lastInput and lastKey2 the
	 * screen position of the direction screenWidth2, which drawStars reads later.
	 */
	public final void paintSky(Graphics g) {
		if ((featureFlags & 256) == 0) {
		    return;
		}

		if (!this.enabled) {
			return;
		}

		// 배경 클립 영역 설정
		g.setClip(clipX, clipY, clipWidth, clipHeight);

		// 화면을 상단과 하단으로 분할
		// horizonY: 배경과 전경의 경계선
		int horizonY = bottomY;
		// splitY: 배경 이미지 높이를 고려한 분할선
		int splitY = horizonY - pageIndex;
		lastKey2 = splitY + minY;

		// 배경 이미지 위아래 영역을 배경색으로 채우기
		g.setColor(bannerColor);
		// The band above the image is filled across screenWidth, while the band below uses
		// clipWidth.
		g.fillRect(0, 0, screenWidth, splitY);
		g.fillRect(0, horizonY, clipWidth, clipY + clipHeight - horizonY);

		// 배경 스크롤 계산
		// rotation[1]: 카메라의 회전 값 -> 배경을 반대방향으로 스크롤
		float angle = (-rotation[1] % 360.0F + 360.0F) % 360.0F;
		// This is integer arithmetic before the conversion to float, so the fraction is dropped.
		// For example, angleStep 60 and menuIndex2 176 give 21600 / 352 = 61.
		float halfSpan = angleStep * 360 / (menuIndex2 * 2);
		// One full 360-degree turn scrolls two image widths, and the result wraps to one width.
		// For example, angle 90 with width 176 gives 88.
		int shift = (int)(angle * (float)(2 * menuIndex2) / 360.0F) % menuIndex2;
		lastInput = -1;
		// lastInput stays -1 unless screenWidth2 lies within halfSpan degrees of the current
		// angle, and -1 suppresses drawStars. The test does not wrap across 0 and 360.
		if ((float)screenWidth2 > angle - halfSpan && (float)screenWidth2 < angle + halfSpan) {
			lastInput = (int)(((float)screenWidth2 - angle + halfSpan) * (float)(2 * menuIndex2) / 360.0F);
		}


		// 배경 이미지 반복 렌더링 (무한 스크롤)
		// 화면 크기에 따라 이미지가 표시될 때까지 반복 렌더링

		g.drawImage(logo, -shift, splitY, 20);
		g.drawImage(logo, menuIndex2 - shift, splitY, 20);

		if (2 * menuIndex2 - shift < clipX + clipWidth) {
			g.drawImage(logo, 2 * menuIndex2 - shift, splitY, 20);
		}

		// 배경 오버레이 렌더링 (있는 경우)
		if (this.hasOverlay) {
			// The overlay animation is drawn at the centre of each image copy, so it scrolls in
			// step with the image.
			int offset = menuIndex2 / 2;
			fontSet.drawAnimation(g, 0, -shift + offset, bottomY, 0);
			fontSet.drawAnimation(g, 0, menuIndex2 - shift + offset, bottomY, 0);
			if (2 * menuIndex2 - shift < clipX + clipWidth) {
				fontSet.drawAnimation(g, 0, 2 * menuIndex2 - shift + offset, bottomY, 0);
			}
		}

		// 모드 9일 때 스크롤 레이어 추가
		if (combo == 9) {
			drawScrollLayer(g, shift, splitY);
			// 플레이어 레벨 3이면서 단계 6일 때만 배너 렌더링
			if (player.level == 3 && cubeRow == 6) {
				drawBannerLayer(g, shift, splitY);
			}
		}

	}
	/**
	 * starSprite is created once and shared. The index argument only gates creation and is
	 * otherwise ignored.
	 */
	public static final void initOverlay(int index) {
		if (index < 0) {
			return;
		}

		if (starSprite == null) {
			starSprite = new SpriteFont();
			starSprite.load(loadResource(44));
			starSprite.setImage(getCachedImage(52));
		}
	}
	/**
	 * Draws sprites along the line from (baseX, baseY) toward the point paintSky recorded. Each
	 * fixedFactors entry is a 4.12 fixed-point fraction of that line, so 4096 lands on the recorded
	 * point and 2048 lands halfway.
	 */
	public final void drawStars(Graphics graphics, int baseX, int baseY, int spread) {
		if (!this.enabled) {
			return;
		}

		// Negative values mean paintSky found no visible target this frame, or that it has not run
		// yet.
		if (this.lastInput < 0 || this.lastKey2 < 0) {
		    return;
		}

		int dx = this.lastInput - baseX;
		int dy = this.lastKey2 - baseY;

		for (int i = 0; i < fixedFactors.length; i++) {
			int px = baseX + ((dx * fixedFactors[i]) >> 12);
			int py = baseY + ((dy * fixedFactors[i]) >> 12);
			// faceOrder must be at least as long as fixedFactors.
			starSprite.drawAnimation(graphics, faceOrder[i], px, py, 0);
		}
	}
	public final void clearFaces() {
		if (this.vertices2 != null) {
			for (int index = 0; index < vertices2.length; index++) {
				vertices2[index] = null;
			}
			this.vertices2 = (float[][]) null;
		}

		if (this.faceVertexIndices != null) {
			for (int index = 0; index < faceVertexIndices.length; index++) {
				faceVertexIndices[index] = null;
			}
			this.faceVertexIndices = (short[][]) null;
		}

		if (this.chartData != null) {
			for (int index = 0; index < chartData.length; index++) {
				chartData[index] = null;
			}
			this.chartData = (short[][]) null;
		}
	}
	/**
	 * Reads a little-endian block: a vertex count, then x, y, z each as int/1000, then a face
	 * count, then for each face its vertex indices followed by the same number of chart values. It
	 * replaces the previous arrays without clearing them.
	 */
	public final void loadMesh(int id) {
		byte[] data = null;

		if (id < 0) {
			return;
		}

		setData(data = loadResource(id));
		short vertexCount = readShort();
		this.vertices2 = new float[vertexCount][];

		int index;
		for (index = 0; index < vertexCount; index++) {
			this.vertices2[index] = new float[3];
			this.vertices2[index][0] = (float)readInt() / 1000.0F;
			this.vertices2[index][1] = (float)readInt() / 1000.0F;
			this.vertices2[index][2] = (float)readInt() / 1000.0F;
		}

		short faceCount = readShort();
		this.faceVertexIndices = new short[faceCount][];
		this.chartData = new short[faceCount][];

		for (index = 0; index < faceCount; index++) {
			short count = readShort();
			this.faceVertexIndices[index] = new short[count];
			this.chartData[index] = new short[count];

			for (int k = 0; k < count; k++) {
				this.faceVertexIndices[index][k] = readShort();
			}

			for (int k = 0; k < count; k++) {
				this.chartData[index][k] = readShort();
			}
		}

		// markFrontFaces needs planes loaded first (edgeCount and segmentBuffers). Otherwise
		// edgeCount is 0 and nothing is registered.
		if (!this.skipFaceScan) {
			this.markFrontFaces();
		}

	}
	/**
	 * Registers every face that has a vertex lower than 0.05 against the track sections that
	 * vertex falls inside.
	 */
	public final void markFrontFaces() {
		for (short faceIndex = 0; faceIndex < chartData.length; faceIndex++) {
			for (short vertexIndex = 0; vertexIndex < chartData[faceIndex].length; vertexIndex++) {
				// 높이가 0.05 미만인 정점만 등록한다.
				if ((this.vertices2[faceVertexIndices[faceIndex][vertexIndex]])[1] < 0.05F) {
					registerFace(faceVertexIndices[faceIndex][vertexIndex], faceIndex);
				}
			}
		}

	}
	/**
	 * Appends a face to each section's list at most once in a row. Each buffer holds 40 entries,
	 * and more than that overflows the array.
	 */
	private final void registerFace(int vertex, short face) {
		for (int plane = 0; plane < edgeCount; plane++) {
			// This skips only a repeat of the last entry, which works because faces arrive in
			// increasing order.
			if (segmentCounts[plane] > 0 && this.segmentBuffers[plane][this.segmentCounts[plane] - 1] == face) {
				continue;
			}
			subtractVectors(gains, this.vertices2[vertex], this.planeNormals[plane]);
			// 구간 시작점에서 너무 먼 정점은 건너뛴다.
			if (length(gains) > 100F) {
				continue;
			}
			// An exact 0 means the vertex lies inside the section. With flag false, clipToEdge
			// returns only -1, 1 or 0.
			if (clipToEdge(this.vertices2[vertex], plane, false) == 0F) {
				this.segmentBuffers[plane][this.segmentCounts[plane]] = face;
				this.segmentCounts[plane]++;
			}
		}
	}
	public final void clearPlanes() {
		if (this.planeNormals != null) {
			for (int index = 0; index < edgeCount; index++) {
				this.planeNormals[index] = null;
			}

			this.planeNormals = (float[][]) null;
		}

		this.planeOffsets = null;
		this.edgeLengths = null;
		if (planeBases != null) {
			for (int index = 0; index < edgeCount; index++) {
				this.planeBases[index] = null;
			}

			this.planeBases = (float[][]) null;
		}

		if (this.segmentBuffers != null) {
			for (int index = 0; index < edgeCount; index++) {
				this.segmentBuffers[index] = null;
			}

			this.segmentBuffers = (short[][]) null;
		}

		this.segmentCounts = null;
		this.cutsceneIndex2 = null;
		this.edgeCount = 0;
	}
	/**
	 * Reads the closed loop of section points after skipping two bytes: an unsigned count, the
	 * points as int/1000, then an unsigned extra count and that many byte values.
	 */
	public final void loadPlanes(int id) {
		if (id < 0) {
			return;
		}

		byte[] data = null;
		setData((data = loadResource(id)));

		// 앞의 두 바이트는 사용하지 않는다.
		readByte();
		readByte();
		this.edgeCount = readByte() & 255;
		this.planeNormals = new float[this.edgeCount][];
		this.planeOffsets = new float[this.edgeCount];
		this.edgeLengths = new float[this.edgeCount];
		this.planeBases = new float[this.edgeCount][];
		this.segmentBuffers = new short[this.edgeCount][];
		this.segmentCounts = new short[this.edgeCount];

		int index;
		for (index = 0; index < this.edgeCount; index++) {
			this.segmentBuffers[index] = new short[40];
			this.segmentCounts[index] = 0;
			this.planeNormals[index] = new float[3];
			this.planeNormals[index][0] = (float)readInt() / 1000.0F;
			this.planeNormals[index][1] = (float)readInt() / 1000.0F;
			this.planeNormals[index][2] = (float)readInt() / 1000.0F;
		}

		float[] edgeA = new float[3];
		float[] edgeB = new float[3];
		this.perimeter = 0.0F;

		for (index = 0; index < edgeCount; index++) {
			// The loop is closed, so index 0's previous point is the last one and the last point's
			// next point is the first.
			int prev = index == 0 ? edgeCount - 1 : index - 1;
			int next = (index + 1) % this.edgeCount;
			subtractVectors(edgeA, this.planeNormals[prev], this.planeNormals[index]);
			subtractVectors(edgeB, this.planeNormals[next], this.planeNormals[index]);
			this.edgeLengths[index] = length(edgeB);
			// perimeter is the sum of all edge lengths, including the edge that closes the loop.
			this.perimeter += this.edgeLengths[index];
			normalize(edgeA);
			normalize(edgeB);
			this.planeBases[index] = new float[3];
			copyVector(this.planeBases[index], edgeB);
			float dot = dotProduct(edgeA, edgeB);
			// This gives a corner-dependent threshold from half of (1 + cos) of the angle between
			// the two edges. Its sign is flipped when the turn's cross product points up (y > 0).
			this.planeOffsets[index] = sqrt((1.0F + dot) / 2.0F);
			float[] cross;
			crossProduct((cross = new float[3]), edgeA, edgeB);
			if (cross[1] > 0.0F) {
				this.planeOffsets[index] = -this.planeOffsets[index];
			}
		}

		this.extraCount = readByte() & 255;
		this.cutsceneIndex2 = new int[this.extraCount];

		for (index = 0; index < this.extraCount; index++) {
			this.cutsceneIndex2[index] = readByte() & 255;
		}

	}
	// 점이 구간 앞이면 -1, 뒤면 1, 구간 안이면 0 (flag가 참이면 구간 내 진행 비율)을 돌려준다.
	public final float clipToEdge(float[] point, int plane, boolean flag) {
		// This needs edgeCount > 0, or the modulo throws.
		int next = (plane + 1) % this.edgeCount;
		// These use shared static scratch vectors, so the method is not reentrant, and callers
		// must not pass these arrays in as point.
		float[] deltaA = tempDelta;
		float[] deltaB = tempDeltaNext;

		subtractVectors(deltaA, point, this.planeNormals[plane]);
		subtractVectors(deltaB, point, this.planeNormals[next]);

		int side = 0;

		// 점이 구간의 어느 쪽에 있는지 판정
		crossProduct(tempLeft, this.planeBases[plane], deltaA);
		if (tempLeft[1] > 0.0F) {
			side = 1;
		}

		normalize(deltaA);
		float facing = dotProduct(deltaA, this.planeBases[plane]);
		float result = 0.0F;
		if(flag) {
		    subtractVectors(tempUp, point, this.planeNormals[plane]);
		    float tempLen = length(tempUp);
		    subtractVectors(tempUp, this.planeNormals[next], this.planeNormals[plane]);
		    // This is the projection of the point onto the edge divided by the edge length, which
		    // is the progress from 0 to 1 along the section.
		    result = facing * tempLen / length(tempUp);
		}

		if (side != 0 && facing < this.planeOffsets[plane] || side == 0 && facing < -this.planeOffsets[plane]) {
			return -1.0F;
		}

		normalize(deltaB);
		float facingNext = -dotProduct(deltaB, this.planeBases[plane]);

		if (side != 0 && facingNext < this.planeOffsets[next] || side == 0 && facingNext < -this.planeOffsets[next]) {
			return 1.0F;
		}

		// Inside the section, this returns 0 unless flag is set.
		return result;
	}
	// 삼각형 a, b, c 위의 점 p 높이를 무게중심 좌표로 보간한다.
	public final float interpolateHeight(float[] a, float[] b, float[] c, float[] p) {
		float det = (a[2] - c[2]) * (b[0] - c[0]) + (b[2] - c[2]) * (c[0] - a[0]);

		if (det < 0.001F) {
			return (a[1] + b[1] + c[1]) / 3F;
		}

		float inv = 1.0F / det;
		float w1 = ((p[2] - c[2]) * (b[0] - c[0]) + (b[2] - c[2]) * (c[0] - p[0])) * inv;
		float w2 = ((p[2] - a[2]) * (c[0] - a[0]) + (c[2] - a[2]) * (a[0] - p[0])) * inv;
		float w3 = ((p[2] - b[2]) * (a[0] - b[0]) + (a[2] - b[2]) * (b[0] - p[0])) * inv;

		return a[1] * w1 + b[1] * w2 + c[1] * w3;
	}
	/**
	 * This returns a shared buffer chosen by the vertex count, so the result is overwritten by the
	 * next call. Faces with more than 3 vertices must fit altVertices.
	 */
	public final float[][] getFaceVertices(int index) {
		if (this.faceVertexIndices != null && index >= 0 && index < this.faceVertexIndices.length) {
			int length;
			float[][] buffer;
			if ((length = this.faceVertexIndices[index].length) == 3) {
				buffer = quadVertices;
			} else {
				buffer = altVertices;
			}

			for (int vertex = 0; vertex < length; vertex++) {
				copyVector(buffer[vertex], this.vertices2[this.faceVertexIndices[index][vertex]]);
			}

			return buffer;
		} else {
			return (float[][]) null;
		}
	}
	public final short[] getFaceFlags(int index) {
		return index >= 0 && index < this.faceVertexIndices.length ? this.chartData[index] : null;
	}
	/**
	 * Type 0 means the vertex has a chart value. Otherwise type 2 means its height is above 0.1
	 * and type 1 means it is lower. The returned array is shared.
	 */
	public final int[] getVertexTypes(int index) {
		if (index >= 0 && index < this.faceVertexIndices.length) {
			int length = this.faceVertexIndices[index].length;
			short[] flagsArr = this.getFaceFlags(index);
			float[][] verts = this.getFaceVertices(index);
			int[] types;
			if (length == 3) {
				types = axisOrder;
			} else {
				types = altTypes;
			}

			for (int vertex = 0; vertex < length; vertex++) {
				if (flagsArr[vertex] != -1) {
					types[vertex] = 0;
				} else if (verts[vertex][1] > 0.1F) {
					types[vertex] = 2;
				} else {
					types[vertex] = 1;
				}
			}

			return types;
		} else {
			return null;
		}
	}
	public final boolean isPointInFace(int index, float[] point) {
		return this.isPointInPolygon(this.getFaceVertices(index), point);
	}
	/**
	 * A convex test in the x/z plane: the point is inside when every edge's cross product has y >=
	 * 0, with points on an edge counting as inside. The winding must match this sign.
	 */
	public final boolean isPointInPolygon(float[][] polygon, float[] point) {
		if (polygon == null) {
			return false;
		} else {
			int length;
			if ((length = polygon.length) < 3) {
				return false;
			} else {
				float[] edge = tempEuler;
				float[] toPoint = tempOrigin;

				for (int vertex = 0; vertex < length; vertex++) {
					subtractVectors(edge, polygon[(vertex + 1) % length], polygon[vertex]);
					subtractVectors(toPoint, point, polygon[vertex]);
					crossProduct(scaleTable, edge, toPoint);
					int inside;
					if ((inside = scaleTable[1] >= 0.0F ? 1 : 0) == 0) {
						return false;
					}
				}

				return true;
			}
		}
	}
	/**
	 * This gives the distance along the loop to the start of section count. count must not exceed
	 * edgeCount.
	 */
	public final float getPrefixLength(int count) {
		float total = 0.0F;

		for (int index = 0; index < count; index++) {
			total += this.edgeLengths[index];
		}

		return total;
	}
	public final float compareDistance(Actor a, Actor b) {
		return a.getDistance() - b.getDistance();
	}
	public final void clearSegments() {
		if (this.frameData != null) {
			for (int seg = 0; seg < this.segmentCount; seg++) {
				for (int index = 0; index < this.planeCounts[seg]; index++) {
					this.frameData[seg][index] = null;
				}

				this.frameData[seg] = (float[][]) null;
			}

			this.frameData = (float[][][]) null;
		}

		if (this.pathRotations != null) {
			for (int seg = 0; seg < this.segmentCount; seg++) {
				for (int index = 0; index < this.planeCounts[seg]; index++) {
					this.pathRotations[seg][index] = null;
				}

				this.pathRotations[seg] = (float[][]) null;
			}

			this.pathRotations = (float[][][]) null;
		}

		this.planeCounts = null;
		this.segmentCount = 0;
	}
	/**
	 * Reads point lists from trackObjectTypes[id], then rotation lists from trackWeather[id]. The second
	 * block must have the same segment count. A negative trackObjectTypes entry clears feature bit 128
	 * instead.
	 */
	public final void loadSegments(int id) {
		int resource;
		if ((resource = this.trackObjectTypes[id]) < 0) {
			featureFlags &= -129;
			return;
		}

		byte[] data;
		setData((data = loadResource(resource)));

		// 세그먼트 개수
		this.segmentCount = readByte() & 255;
		this.planeCounts = new int[this.segmentCount];
		this.frameData = new float[this.segmentCount][][];
		this.pathRotations = new float[this.segmentCount][][];

		int index;
		int count;
		for (int seg = 0; seg < this.segmentCount; seg++) {

			@SuppressWarnings("unused")
			byte type = readByte();
			count = readByte() & 255;
			this.planeCounts[seg] = count;
			this.frameData[seg] = new float[count][];
			for (index = 0; index < count; index++) {
				this.frameData[seg][index] = new float[3];
				this.frameData[seg][index][0] = (float)readInt() / 1000.0F;
				this.frameData[seg][index][1] = (float)readInt() / 1000.0F;
				this.frameData[seg][index][2] = (float)readInt() / 1000.0F;
			}

			readShort();
		}

		byte[] data1 = null;
		setData((data1 = loadResource(resource = trackWeather[id])));
		@SuppressWarnings("unused")
		byte shapeId = readByte();

		for (int seg = 0; seg < this.segmentCount; seg++) {
			@SuppressWarnings("unused")
			byte flags = readByte();
			count = readByte() & 255;
			// planeCounts is overwritten by the second block, so the two blocks must agree for
			// each segment, or clearSegments walks the wrong lengths.
			this.planeCounts[seg] = count;
			this.pathRotations[seg] = new float[count][];

			for (index = 0; index < count; index++) {
				this.pathRotations[seg][index] = new float[3];
				this.pathRotations[seg][index][0] = (float)readInt() / 1000.0F;
				this.pathRotations[seg][index][1] = (float)readInt() / 1000.0F;
				this.pathRotations[seg][index][2] = (float)readInt() / 1000.0F;
			}

			readShort();
		}

	}
	/**
	 * The readers share one static cursor, so only one block can be parsed at a time.
	 */
	public static final void setData(byte[] data) {
		dataBuffer = data;
		readPos = 0;
	}
	public static final byte readByte() {
		return dataBuffer[readPos++];
	}
	// 리틀 엔디언 16비트 값
	public static final short readShort() {
		// Reads low byte then high byte. For example, bytes 0x34 0x12 give 0x1234.
		return (short)((short)(dataBuffer[readPos++] & 255) | (short)(dataBuffer[readPos++] & 255) << 8);
	}
	// 리틀 엔디언 32비트 값
	public static final int readInt() {
		return dataBuffer[readPos++] & 255 | (dataBuffer[readPos++] & 255) << 8 | (dataBuffer[readPos++] & 255) << 16 | (dataBuffer[readPos++] & 255) << 24;
	}
	/**
	 * This builds the camera transform as a translation to position, then yaw around y, then pitch
	 * around x, where the angles are derived from position - angles. worldTransform is its
	 * inverse.
	 */
	public final void applyVector(float[] position, float[] angles) {
		float[] diff = null;

		subtractVectors((diff = tempRotation), position, angles);
		copyVector(cameraPos4, position);
		copyVector(this.targetPosition, angles);
		negateVector(this.tmpAngles, diff);
		normalize(this.tmpAngles);

		// When flags[1] is set, new Transform objects are allocated. Otherwise the existing ones
		// are reused, so they must already exist.
		if (flags[1]) {
			cameraTransform2 = new Transform();
		} else {
			cameraTransform2.setIdentity();
		}

		cameraTransform2.postTranslate(position[0], position[1], position[2]);
		anglesFromDirection(this.rotation, diff);
		cameraTransform2.postRotate(this.rotation[1], 0.0F, 1.0F, 0.0F);
		cameraTransform2.postRotate(this.rotation[0], 1.0F, 0.0F, 0.0F);
		if (flags[1]) {
			worldTransform = new Transform(cameraTransform2);
		} else {
			worldTransform.set(cameraTransform2);
		}

		worldTransform.invert();
		if (this.autoUpdate) {
			refreshView();
		}

	}
	public final void setPerspective(float fov, float aspect, float near, float blend) {
		this.fieldOfView2 = fov;
		this.aspectRatio = aspect;
		this.blendAmount = blend;
		this.camera.setPerspective(fov, aspect, near, blend);
		// This is the ratio for half the field of view, stored as nearPlane.
		this.nearPlane = sin(fov / 2.0F) / cos(fov / 2.0F);
	}
	public final void applyCamera(Graphics3D g3d) {
		// With flags[0] set, the camera is bound once without a transform, tracked through
		// cameraState, and later calls do nothing until cameraState is reset.
		if (flags[0]) {
			if (cameraState == 0) {
				cameraState = 1;
				g3d.setCamera(this.camera, null);
				return;
			}
		} else {
			g3d.setCamera(this.camera, cameraTransform2);
		}
	}
    public static int            screenX;
    public static float          baseCameraDistance;
    public static final int[]    imageIds;
    public static Transform      tempTransform = new Transform();
    public float                 horizonOffset;
    public int[]                 indexTable;
    // Yaw added to the camera while it circles the actor after the race
    public float                 orbitAngle;
    public boolean               autoCamera       = true;
    public static DataInputStream inputStream;
    public float viewHalfHeight;
    public static float[] eyePosition = new float[3];
    public float                    cameraDistance;
    public float                    idleDistanceOffset  = -0.3F;
    public float                    boostDistanceOffset = 0.8F;
    public float                    cameraHeight        = 1.2F;
    public float                    lookAheadDistance   = 2.7F;
    public float[][]                trackDirections;
    public static int               animDelay;
    public static float[]           scratchAngles = new float[3];
    public static float[]           previousRelativeVector = new float[3];
    public static float[]           previousRelativeVector2 = new float[3];
    public static float[]           crossResult = new float[3];
    public float[][]                obstaclePositions;
    public float[]                  obstacleAngles;
    public float[]                  obstacleLengths;
    public int                      meshTick        = 0;
    public static float[]           tempShadow = new float[3];
    public static float[]           tempSteer = new float[3];
    /**
     * Builds the desired camera eye, look target and yaw from the current actor. It handles screen
     * shake, pulling the camera back when boosting or stopped, raising it when the actor is
     * airborne, and the rear view. updateCamera smooths the result afterwards.
     */
    public final void computeCamera() {
        float[] direction = tempDirection;
        float[] offset = tempOffset;
        float f = 0.0F;
        float shake = 0.0F;
        if (isShaking) {
            if (shakeTimer > 0) {
                shakeTimer--;
            }
            int i;
            // The shake index counts up from 0 as the timer runs down. It is clamped so that
            // cornerOffsets is never indexed outside 0..cornerCount-1.
            if ((i = cornerCount - shakeTimer) < 0) {
                i = 0;
            } else if (i >= cornerCount) {
                i = cornerCount - 1;
            }
            shake = cornerOffsets[i];
            if (shakeTimer == 0) {
                isShaking = false;
                shakeTimer = 0;
            }
        }
        copyVector(direction, currentActor.forward);
        if (currentActor.directionMode == 1) {
            negateVector(direction, direction);
        }
        if (currentActor.altViewEnabled) {
            copyVector(direction, currentActor.altViewDirection);
        }
        // The direction is flattened to the ground plane so the camera trails horizontally
        // whatever the actor's pitch.
        direction[1] = 0.0F;
        normalize(direction);
        // On the ground the camera looks 2.7 ahead of the actor. When leaving the air, where the
        // look-ahead was 0, the distance snaps back to base instead of easing.
        if (!isRaceOver && !(currentActor.position[1] > 1.2F)) {
            if (lookAheadDistance == 0.0F) {
                cameraDistance = baseCameraDistance;
            }
            lookAheadDistance = 2.7F;
        } else {
            lookAheadDistance = 0.0F;
        }
        scaleVector(offset, direction, lookAheadDistance);
        addInPlace(offset, currentActor.position);
        float targetDistance = baseCameraDistance;
        float step = 0.15F;
        if (currentActor.speed == 0.0F) {
            targetDistance += idleDistanceOffset;
            step = 0.2F;
        } else if (!isRaceOver && !(currentActor.position[1] > 1.2F)) {
            if (currentActor.boosting) {
                targetDistance += boostDistanceOffset;
                step = 0.15F;
            }
        } else {
            // While airborne or after the race, the distance is set directly, with no easing, and
            // the 2.7 look-ahead is cancelled out.
            targetDistance = baseCameraDistance - 2.7F;
            if (isRaceOver && currentActor != player) {
                targetDistance += 3.0F;
            }
            cameraDistance = targetDistance;
        }
        // The distance moves toward the target by at most step per frame without overshooting. For
        // example, going from 5.0 toward 5.8 with step 0.15 takes 6 frames.
        if (cameraDistance < targetDistance) {
            cameraDistance += step;
            if (cameraDistance > targetDistance) {
                cameraDistance = targetDistance;
            }
        } else {
            cameraDistance -= step;
            if (cameraDistance < targetDistance) {
                cameraDistance = targetDistance;
            }
        }
        if (currentActor.state == 2) {
            cameraHeight = offset[1] + 1.2F;
        } else if (offset[1] > 1.2F) {
            // Above 1.2 the camera rises by an angle of 7.5 degrees per unit of extra height. For
            // example, offset y = 5.2 gives 30 degrees, so the camera height is distance * 0.5 +
            // 5.5.
            float angle = (offset[1] - 1.2F) * 60.0F / 8.0F;
            cameraHeight = cameraDistance * sin(angle) + offset[1] + 0.3F;
        } else {
            cameraHeight = 1.2F;
        }
        scaleVector(cameraPosition, direction, -cameraDistance);
        addInPlace(cameraPosition, offset);
        cameraPosition[1] = cameraHeight + currentActor.bounceHeight + shake;
        lookTarget[0] = offset[0];
        lookTarget[2] = offset[2];
        // Near the ground the target is held at the eye height so the view stays level.
        if (offset[1] < 1.2F) {
            lookTarget[1] = cameraPosition[1];
        } else {
            lookTarget[1] = offset[1] + currentActor.bounceHeight + 0.3F;
        }
        subtractVectors(lookDirection, lookTarget, cameraPosition);
        normalize(lookDirection);
        // Rear view: look back along the actor's path
        if (gameState >= 4 || gameMode == 4 && currentStep == 12) {
            lookDirection[0] = -lookDirection[0];
            lookDirection[2] = -lookDirection[2];
            if (!isRaceOver) {
                lookTarget[0] = currentActor.position[0] - currentActor.forward[0] * 2.0F;
                lookTarget[2] = currentActor.position[2] - currentActor.forward[2] * 2.0F;
                cameraDistance = baseCameraDistance - 0.5F;
                if (currentActor != player) {
                    cameraDistance += 3.0F;
                }
            }
        }
        // After the race the orbit yaw is added and the smoothed angles snap to it, so the orbit
        // is not damped.
        anglesFromDirection(desiredAngles, lookDirection);
        if (isRaceOver) {
            desiredAngles[1] += orbitAngle;
            copyVector(smoothedAngles, desiredAngles);
        }
    }
    /**
     * The smoothed state is seeded from one fresh compute so the first frame does not swing in
     * from stale values.
     */
    public final void setCameraActor(Actor currentActor) {
        this.currentActor = currentActor;
        computeCamera();
        copyVector(smoothedPosition, cameraPosition);
        copyVector(smoothedDirection, lookDirection);
        copyVector(smoothedTarget, lookTarget);
        copyVector(smoothedAngles, desiredAngles);
        turnSpeed = 1.0F;
        cameraDistance = baseCameraDistance;
        ((Node) camera).setScope(1);
    }
    public final void updateCamera() {
        computeCamera();
        // This is the absolute yaw gap folded into the range 0..360. The turn step is the
        // shortest-way gap scaled by the player's turn rate over 25, and it is never below 1
        // degree per frame.
        float diff = Math.abs(desiredAngles[1] - smoothedAngles[1]) % 360.0F;
        smoothedAngles[0] = desiredAngles[0];
        turnSpeed = (diff > 180.0F ? 360.0F - diff : diff) * player.turnRate / 25.0F;
        if (turnSpeed < 1.0F) {
            turnSpeed = 1.0F;
        }
        // Turn the yaw towards the desired one the short way round
        if (!(diff < turnSpeed) && !(360.0F - diff < turnSpeed)) {
            if (diff < 180.0F) {
                if (desiredAngles[1] > smoothedAngles[1]) {
                    smoothedAngles[1] += turnSpeed;
                } else {
                    smoothedAngles[1] -= turnSpeed;
                }
            } else if (desiredAngles[1] < smoothedAngles[1]) {
                smoothedAngles[1] += turnSpeed;
            } else {
                smoothedAngles[1] -= turnSpeed;
            }
        } else {
            smoothedAngles[1] = desiredAngles[1];
        }
        copyVector(smoothedTarget, lookTarget);
        directionFromAngles(smoothedDirection, smoothedAngles);
        // The eye is placed cameraDistance back from the target along the smoothed direction, so
        // the shake and height set in computeCamera are not used here.
        scaleVector(smoothedPosition, smoothedDirection, cameraDistance);
        subtractVectors(smoothedPosition, lookTarget, smoothedPosition);
        applyVector(smoothedPosition, smoothedTarget);
    }
    /**
     * Works out the screen row of the horizon from the camera pitch, eye height and focal length.
     * If the whole view is below the horizon, the row pins to the top of the view.
     */
    public final void updateHorizon() {
        float f = 90.0F + rotationAngles[0];
        float pitch = -rotationAngles[0];
        if (f + fieldOfView / 2.0F < 90.0F) {
            horizonOffset = viewHalfHeight;
        } else if (Math.abs(pitch) < 0.01F) {
            horizonOffset = -eyePosition[1] / focalLength;
        } else {
            horizonOffset = -((eyePosition[1] / sin(pitch) - focalLength) * sin(pitch) / cos(pitch)) / focalLength;
        }
        // Maps horizonOffset from the range -viewHalfHeight..viewHalfHeight to pixel rows, centred
        // on the screen middle.
        horizonY = screenX + screenHeight / 2 - (int) (horizonOffset * (screenHeight / 2) / viewHalfHeight);
    }
    /**
     * This is a horizontal distance check only. 2500 is 50 squared.
     */
    public static final boolean isNearCamera(float[] point) {
        subtractVectors(tempDirection, eyePosition, point);
        tempDirection[1] = 0.0F;
        if (lengthSquared(tempDirection) < 2500.0F) {
            return true;
        }
        return false;
    }
    public final void freeTrackMarkers() {
        trackTypes = null;
        if (trackPositions != null) {
            for (int i = 0; i < trackCount; i++) {
                trackPositions[i] = null;
            }
            trackPositions = (float[][]) null;
        }
        if (trackRotations != null) {
            for (int i = 0; i < trackCount; i++) {
                trackRotations[i] = null;
            }
            trackRotations = (float[][]) null;
        }
        if (trackDirections != null) {
            for (int i = 0; i < trackCount; i++) {
                trackDirections[i] = null;
            }
            trackDirections = (float[][]) null;
        }
        trackPhase = 0.0F;
        trackReverse = true;
        if (trackTextures != null) {
            for (int i = 0; i < 2; i++) {
                trackTextures[i] = null;
            }
            trackTextures = null;
        }
        if (trackMesh != null) {
            trackMesh = null;
        }
        trackCount = 0;
    }
    public final void loadTrackMarkers(int resource) {
        if (resource < 0) {
            return;
        }
        byte[] data;
        setData(data = loadResource(resource));
        trackCount = readInt();
        trackPhase = 0.0F;
        trackReverse = true;
        trackTypes = new int[trackCount];
        trackPositions = new float[trackCount][3];
        trackRotations = new float[trackCount][3];
        trackDirections = new float[trackCount][3];
        for (int i = 0; i < trackCount; i++) {
            trackTypes[i] = readInt();
            trackPositions[i][0] = readInt() / 100.0F;
            trackPositions[i][2] = readInt() / 100.0F;
            // Markers sit on the ground at their x and z positions. Files store centimetre-style
            // integers, which are divided by 100.
            trackPositions[i][1] = distanceTo(trackPositions[i], -1);
            trackRotations[i][1] = readInt();
            // The 180 and 90 degree offsets turn the stored heading into the marker yaw and its
            // crossing line direction.
            trackRotations[i][1] += 180.0F;
            setVector(scratchAngles, trackRotations[i][0], trackRotations[i][1] + 90.0F, trackRotations[i][2]);
            directionFromAngles(trackDirections[i], scratchAngles);
            trackDirections[i][1] = 0.0F;
        }
        trackMesh = loadMesh(141, 0);
        trackTextures = new Texture2D[2];
        for (int i = 0; i < 2; i++) {
            trackTextures[i] = getTexture(modelIds[i]);
            trackTextures[i].setBlending(228);
        }
        animDelay = 6;
        animFrame = 0;
        animCounter = 0;
    }
    public final void updateTrackMarker(int i) {
        if ((featureFlags & 8) == 0) {
            return;
        }
        if (i == player.nextMarker) {
            // Blink faster when the player is close to the next marker
            if (Math.abs(trackPositions[i][0] - player.position[0]) + Math.abs(trackPositions[i][2] - player.position[2]) < 26.0F) {
                animDelay = 1;
            } else {
                animDelay = 6;
            }
        }
        // The phase swings between -3 and 3 degrees one step per call, giving the marker a rocking
        // tilt.
        if (trackReverse) {
            trackPhase += 1.0F;
            if (trackPhase >= 3.0F) {
                trackReverse = false;
                return;
            }
        } else {
            trackPhase -= 1.0F;
            if (trackPhase <= -3.0F) {
                trackReverse = true;
            }
        }
    }
    /**
     * Returns true only when the actor crosses the marker line in the direction required by the
     * marker type: type 0 needs a non-negative turn and type 1 a negative one. markerCrossings
     * counts every crossing, whichever direction it goes.
     */
    public final boolean crossedTrackMarker(int i, Actor actor) {
        subtractVectors(relativeVector, actor.position, trackPositions[i]);
        subtractVectors(previousRelativeVector, actor.previousPosition, trackPositions[i]);
        relativeVector[1] = 0.0F;
        previousRelativeVector[1] = 0.0F;
        crossProduct(crossA, trackDirections[i], relativeVector);
        crossProduct(crossB, trackDirections[i], previousRelativeVector);
        // Opposite signs mean the actor moved across the marker line
        if (crossA[1] * crossB[1] < 0.0F) {
            actor.markerCrossings++;
            subtractVectors(relativeVector2, actor.position, trackPositions[i]);
            subtractVectors(previousRelativeVector2, actor.previousPosition, trackPositions[i]);
            relativeVector2[1] = 0.0F;
            previousRelativeVector2[1] = 0.0F;
            crossProduct(crossResult, previousRelativeVector2, relativeVector2);
            if (trackTypes[i] == 0) {
                if (crossResult[1] >= 0.0F) {
                    return true;
                }
            } else if (trackTypes[i] == 1 && crossResult[1] < 0.0F) {
                return true;
            }
        }
        return false;
    }
    public final void drawTrackMarker(int i, Graphics3D graphics3D) {
        if ((featureFlags & 8) == 0) {
            return;
        }
        if (isNearCamera(trackPositions[i])) {
            // A new Transform is allocated while flags[1] is set. Otherwise the shared one
            // is reused.
            if (flags[1]) {
                tempTransform = new Transform();
            } else {
                tempTransform.setIdentity();
            }
            tempTransform.postTranslate(trackPositions[i][0], trackPositions[i][1], trackPositions[i][2]);
            tempTransform.postRotate(trackRotations[i][1], 0.0F, 1.0F, 0.0F);
            tempTransform.postRotate(trackPhase, 0.0F, 0.0F, 1.0F);
            // Only the player's next marker alternates between its two textures.
            if (i == player.nextMarker) {
                textureIndex = animFrame % 2;
            } else {
                textureIndex = 0;
            }
            trackMesh.getAppearance(0).setTexture(0, trackTextures[textureIndex]);
            renderNode(graphics3D, trackMesh, tempTransform);
        }
    }
    public final void animateTrackMarkers() {
        if ((featureFlags & 8) == 0) {
            return;
        }
        animCounter++;
        // The frame advances once every animDelay + 1 calls.
        if (animCounter > animDelay) {
            animCounter = 0;
            animFrame++;
        }
    }
    public final void freePieces() {
        if (piecePositions != null) {
            for (int i = 0; i < pieceCount; i++) {
                piecePositions[i] = null;
            }
            piecePositions = (float[][]) null;
        }
        if (pieceDirections != null) {
            for (int i = 0; i < pieceCount; i++) {
                pieceDirections[i] = null;
            }
            pieceDirections = (float[][]) null;
        }
        pieceCount = 0;
    }
    public final void loadPieces(int resource) {
        if (resource < 0) {
            return;
        }
        byte[] data;
        setData(data = loadResource(resource));
        pieceCount = readInt();
        piecePositions = new float[pieceCount][];
        pieceDirections = new float[pieceCount][];
        for (int i = 0; i < pieceCount; i++) {
            piecePositions[i] = new float[3];
            pieceDirections[i] = new float[3];
            piecePositions[i][0] = readInt() / 100.0F;
            piecePositions[i][2] = readInt() / 100.0F;
            piecePositions[i][1] = 0.0F;
            pieceDirections[i][0] = readInt() / 100.0F;
            pieceDirections[i][2] = readInt() / 100.0F;
            pieceDirections[i][1] = 0.0F;
        }
    }
    public final void freeOutline() {
        if (vertices != null) {
            for (int i = 0; i < vertexCount; i++) {
                vertices[i] = null;
            }
            vertices = (float[][]) null;
        }
        faceA = null;
        faceB = null;
        if (faceNeighbors != null) {
            for (int i = 0; i < faceCount; i++) {
                faceNeighbors[i] = null;
            }
            faceNeighbors = (short[][]) null;
        }
        faceCount = 0;
        vertexCount = 0;
    }
    public final void loadOutline(int resource) {
        if (resource < 0) {
            return;
        }
        byte[] data;
        setData(data = loadResource(resource));
        // Both counts are unsigned bytes, so there are at most 255 vertices and 255 entries.
        vertexCount = readByte() & 0xff;
        faceCount = readByte() & 0xff;
        vertices = new float[vertexCount][];
        for (int i = 0; i < vertexCount; i++) {
            vertices[i] = new float[3];
            vertices[i][0] = readInt() / 1000.0F;
            vertices[i][1] = readInt() / 1000.0F;
            vertices[i][2] = readInt() / 1000.0F;
            // The height that was read is discarded, so the outline is kept flat on the ground
            // plane.
            vertices[i][1] = 0.0F;
        }
        faceA = new short[faceCount];
        faceB = new short[faceCount];
        for (int i = 0; i < faceCount; i++) {
            faceA[i] = (short) (readByte() & 0xff);
            faceB[i] = (short) (readByte() & 0xff);
        }
        // Link each entry to the one ending where it starts and the one starting where it ends
        faceNeighbors = new short[faceCount][2];
        for (int i = 0; i < faceCount; i++) {
            faceNeighbors[i][0] = -1;
            faceNeighbors[i][1] = -1;
            short start = faceA[i];
            short end = faceB[i];
            // When several entries match, the last one wins. An entry with no match keeps -1.
            for (short j = 0; j < faceCount; j++) {
                if (j != i) {
                    if (faceA[j] == end) {
                        faceNeighbors[i][1] = j;
                    } else if (faceB[j] == start) {
                        faceNeighbors[i][0] = j;
                    }
                }
            }
        }
    }
    public final void freeObstacles() {
        if (obstacleTransforms != null) {
            for (int i = 0; i < obstacleCount; i++) {
                obstacleTransforms[i] = null;
            }
            obstacleTransforms = null;
        }
        if (obstacleInverses != null) {
            for (int i = 0; i < obstacleCount; i++) {
                obstacleInverses[i] = null;
            }
            obstacleInverses = null;
        }
        if (obstaclePositions != null) {
            for (int i = 0; i < obstacleCount; i++) {
                obstaclePositions[i] = null;
            }
            obstaclePositions = (float[][]) null;
        }
        if (obstacleDirections != null) {
            for (int i = 0; i < obstacleCount; i++) {
                obstacleDirections[i] = null;
            }
            obstacleDirections = (float[][]) null;
        }
        if (obstacleForward != null) {
            for (int i = 0; i < obstacleCount; i++) {
                obstacleForward[i] = null;
            }
            obstacleForward = (float[][]) null;
        }
        if (obstacleSide != null) {
            for (int i = 0; i < obstacleCount; i++) {
                obstacleSide[i] = null;
            }
            obstacleSide = (float[][]) null;
        }
        obstacleHeights = null;
        obstacleWidths = null;
        obstacleAngles = null;
        obstacleLengths = null;
        if (obstacleMeshes != null) {
            for (int i = 0; i < 3; i++) {
                obstacleMeshes[i] = null;
            }
            obstacleMeshes = null;
        }
        obstacleCount = 0;
    }
    public final void loadObstacles(int resource) {
        // Obstacles exist only when feature bit 0x200 is set. Otherwise every obstacle array stays
        // null and obstacleCount keeps its old value.
        if ((0x200 & featureFlags) == 0) {
            return;
        }
        if (resource < 0) {
            return;
        }
        byte[] data;
        setData(data = loadResource(resource));
        obstacleCount = readInt();
        obstacleTransforms = new Transform[obstacleCount];
        obstacleInverses = new Transform[obstacleCount];
        obstaclePositions = new float[obstacleCount][3];
        obstacleDirections = new float[obstacleCount][3];
        obstacleForward = new float[obstacleCount][3];
        obstacleSide = new float[obstacleCount][3];
        obstacleHeights = new float[obstacleCount];
        obstacleWidths = new float[obstacleCount];
        obstacleAngles = new float[obstacleCount];
        obstacleLengths = new float[obstacleCount];
        for (int i = 0; i < obstacleCount; i++) {
            setVector(obstacleForward[i], 0.0F, 0.0F, 1.0F);
            setVector(obstacleSide[i], 1.0F, 0.0F, 0.0F);
            obstaclePositions[i][0] = readInt() / 100.0F;
            obstaclePositions[i][2] = readInt() / 100.0F;
            obstacleDirections[i][0] = readInt() / 100.0F;
            obstacleDirections[i][2] = readInt() / 100.0F;
            normalize(obstacleDirections[i]);
            obstacleHeights[i] = readInt() / 100.0F;
            obstacleWidths[i] = readInt() / 100.0F;
            obstacleLengths[i] = readInt() / 100.0F;
            // The stored angle is the ramp's incline from its length and height. It uses the same
            // atan2Angle argument order as slopeAt.
            obstacleAngles[i] = atan2(obstacleLengths[i], obstacleHeights[i]);
            obstacleTransforms[i] = new Transform();
            obstacleTransforms[i].postTranslate(obstaclePositions[i][0], distanceTo(obstaclePositions[i], -1), obstaclePositions[i][2]);
            obstacleTransforms[i].postRotate(atan2(obstacleDirections[i][2], obstacleDirections[i][0]), 0.0F, 1.0F, 0.0F);
            // z is scaled by half the length because the local ramp spans z from 0 to 2. x and y
            // are scaled to width and height, which makes the local box unit-sized.
            obstacleTransforms[i].postScale(obstacleWidths[i], obstacleHeights[i], obstacleLengths[i] / 2.0F);
            // The forward and side axes are pushed through the full transform, including
            // translation and scale, before being used as collision normals.
            transformPoint(obstacleForward[i], obstacleTransforms[i], obstacleForward[i]);
            transformPoint(obstacleSide[i], obstacleTransforms[i], obstacleSide[i]);
            // The inverse is cached once per obstacle so that each collision and height query
            // needs only one point transform.
            obstacleInverses[i] = new Transform(obstacleTransforms[i]);
            obstacleInverses[i].invert();
            // The three shared animation meshes are loaded only once, on the first obstacle. With
            // a count of 0 they are never loaded, so drawObstacle must not run.
            if (obstacleMeshes == null) {
                obstacleMeshes = new Mesh[3];
                for (int j = 0; j < 3; j++) {
                    obstacleMeshes[j] = loadMesh(144, tiersOrder[j]);
                }
            }
        }
    }
    /**
     * Cycles the obstacle mesh 0, 1, 2 once every 13 calls. The argument is ignored.
     */
    public final void advanceMeshIndex(int n) {
        meshTick++;
        if (meshTick > 12) {
            meshIndex++;
            if (meshIndex > 2) {
                meshIndex = 0;
            }
            meshTick = 0;
        }
    }
    public final boolean checkObstacle(float[] normal, int k, float[] from, float[] to)
    {
        // Tests a segment from "from" to "to" against obstacle k in its local box, where x runs
        // from -0.5 to 0.5 and z from 0 to 2. It returns false at once when "from" lies outside
        // that box.
        transformPoint(localPoint, obstacleInverses[k], from);

        if(localPoint[0]> 0.5F || localPoint[0] < -0.5F || localPoint[2] < 0.0F || localPoint[2] > 2.0F){
        	return false;
        }

        // "to" is mapped into the same local frame so both ends can be compared against the unit
        // ramp shape.
        transformPoint(localOffset, obstacleInverses[k], to);

        float lateral = localOffset[0] < 0.0F ? -localOffset[0] : localOffset[0];
        // When the end point is still inside the box there is no hit, so an actor moving within
        // the ramp footprint is never pushed out.
        if (lateral < 0.5F && localOffset[2] < 2.0F && localOffset[2] > 0.0F)
            return false;

        boolean hit = false;
        // Leaving through the low end (z below 0) always counts as a hit. Past the diagonal where
        // lateral exceeds (2 - z) / 2 the normal is the forward axis, otherwise it is the side
        // axis.
        if (localOffset[2] < 0.0F)
        {
            hit = true;
            if (lateral > (2.0F - localOffset[2]) / 2.0F)
                copyVector(normal, obstacleForward[k]);
            else
                copyVector(normal, obstacleSide[k]);
        }
        else if ((localOffset[2] > 2.0F || lateral > 0.5F) && lateral > (localOffset[2] - 0.5) / 2.0)
        {
            copyVector(normal, obstacleForward[k]);
            hit = true;
        }
        return hit;
    }
    public final float heightAt(int k, float[] point)
    {
        // Returns the ramp surface height above the ground at a world point, or 0 outside obstacle
        // k's local box.
        transformPoint(tempShadow, obstacleInverses[k], point);

        if(tempShadow[0] > 0.5F || tempShadow[0] < -0.5F || tempShadow[2] < 0.0F || tempShadow[2] > 2.0F) 
        	return 0.0F;
        
        // q is the distance back from the high end, so q runs from 0 at z = 2 to 2 at z = 0.
        float q = 2.0F - tempShadow[2];

        // The table index maps q linearly onto 0..lastStop. For example, with lastStop = 8 and
        // q = 1.3 the index is 5. With q exactly 2 (z = 0) the index equals lastStop, so the
        // curve tables need lastStop + 1 entries.
        int i = (int) (q * lastStop / 2.0F);

        // Linear interpolation within the segment starts at q0 = 2i / lastStop. The result is
        // scaled by the obstacle height because the curve is for a unit-height ramp.
        float h = stops[i] + (q - (float) (i * 2) / lastStop) * gradients[i];
        return h * obstacleHeights[k];
    }
    public final float slopeAt(int k, float[] point)
    {
        // Returns the ramp pitch in degrees at a point, taken from the same curve segment as
        // heightAt. Outside the box it returns 0.
        transformPoint(tempSteer, obstacleInverses[k], point); 

        if(tempSteer[0] > 0.5F || tempSteer[0] < -0.5F || tempSteer[2] < 0.0F || tempSteer[2] > 2.0F)
        	return 0.0F;

        	float q = 2.0F - tempSteer[2];
        	int i = (int) (q * lastStop / 2.0F);
        	// atan2(1, slope) turns the segment's slope into an angle. Its argument order
        	// must match the one used elsewhere in this class.
        	return atan2(1.0F, gradients[i]);
    }
    public final void drawObstacle(int i, Graphics3D graphics3D) {
        if ((0x200 & featureFlags) == 0) {
            return;
        }
        if (isNearCamera(obstaclePositions[i])) {
            renderNode(graphics3D, obstacleMeshes[meshIndex], obstacleTransforms[i]);
        }
    }
    public static boolean statusFlag;
    private static final int[][] musicIds = {{371, 377, 372, 375, 374, 376, 373}};
    public static int spareCounter;
    public static float spareDistance;
    public int currentState = 0;
    public float gridCameraHeight;
    public static float[] scratchPos = new float[3];
    public static float[] scratchPrevA = new float[3];
    public static float[] scratchLocalA = new float[3];
    private float elapsedTime2 = 0.0F;
    private int gridRows;
    private int gridVertexCount;
    private float[][] gridVertices;
    public float[][] actorPos = new float[15][];
    public float[][] actorBasisX = new float[15][];
    public boolean[] actorAlive = new boolean[15];
    public float[] actorScaleY = new float[15];
    public static byte[] heightMap;
    public VertexBuffer gridVertexBuffer = new VertexBuffer();
    public IndexBuffer gridIndexBuffer;
    public static float[] projectedPos;
    public static float[][] effectOrigins;
    public static float[] effectRiseSpeed;
    public static int[] effectSpriteIdx;
    public float[] effectBaseAlpha = new float[4];
    public static float[][] effectPos;
    public static float[][] effectVel;
    public static float[] effectAngle;
    public static float[] effectSpin;
    public static float[] effectFadeRate;
    public static int[] effectTimers;
    public SpriteFont[] spriteSheets = new SpriteFont[2];
    public static final float[] frameOffsetOdd;
    public static final float[] frameOffsetEven;
    public static SpriteFont warningSheet;
    public static float[] screenProjected;
    public static Transform targetTransform;
    public static int proximityLevel;
    public static float[] targetScratch;
    public boolean targetVisible = false;
    public static float[][] pointLights;
    public static float[] lineStart;
    public float[][] linePoints = new float[50][3];
    public int particleCount = 0;
    public final void initActor(int index) {
        actorPos[index] = new float[0x3];
        actorBasisX[index] = new float[0x3];
        actorPathDir[index] = new float[0x3];
        actorWorldPos[index] = new float[0x3];
        actorTransforms[index] = new Transform();
        transforms[index] = new Transform();

        // Values are stored as hundredths, so 250 read gives 2.5.
        actorPos[index][0] = (float)(readInt() / 100F);
        actorPos[index][2] = (float)(readInt() / 100F);
        actorBasisX[index][0] = (float)(readInt() / 100F);
        actorBasisX[index][2] = (float)(readInt() / 100F);
        actorAmplitude[index] = (float)(readInt() / 100F);
        actorRadius[index] = (float)(readInt() / 100F);
        actorSpeed[index] = (float)(readInt() / 100F);
        // The direction is normalized before being scaled by speed, so actorPathDir has length
        // actorSpeed.
        normalize(actorBasisX[index]);
        scaleVector(actorPathDir[index], actorBasisX[index], actorSpeed[index]);
        actorYaw[index] = atan2(actorBasisX[index][2], actorBasisX[index][0]);
    }
    public final void ensureMeshes() {
        if (actorMesh == null) {
            actorMesh = getMesh(0x91, 0);
            heightMap = loadResource(0x7F);
        }
    }
    /**
     * Returns 0 unless the point lies within the actor's radius by Manhattan distance and inside
     * its local box; otherwise the height-map value at that cell.
     */
    public final float actorHeightAt(int index, float[] point) {
        float result = 0F;
        if (Math.abs(actorWorldPos[index][0] - point[0]) + Math.abs(actorWorldPos[index][2] - point[2]) > actorRadius[index])
            return 0F;
        transformPoint(scratchPos, transforms[index], point);
        if (scratchPos[0] > 6.2F || scratchPos[0] < -6.2F || scratchPos[2] > 1.5F || scratchPos[2] < -1.5F)
            return 0F;
        // map the local position onto the 128-wide height map
        int cellX = (int)((scratchPos[0] + 6.2F) * 10.241936F);
        int cellZ = (int)((scratchPos[2] + 1.5F) * 10.241936F);

        int idx = cellZ * 128 + cellX;
        // Height is a byte from heightMap, offset by 4 from the cell index, masked to 0..255 and
        // scaled by 1/255, so it runs from 0 up to actorScaleY; byte 255 at full amplitude 2.0
        // gives 2.0.
        float height = (float)(actorScaleY[index] * (heightMap[idx + 4] & 0xFF) * 0.003921569F);
        return height;
    }
    public final void updateActor(int index, float time) {
        if (!actorAlive[index])
            return;

        // Each actor runs a 5-second cycle: it grows over the first second, holds, and shrinks in
        // the last second, while moving along actorPathDir by phase.
        float phase = time % 5.0F;
        if (phase < 1.0F)
            actorScaleY[index] = (float)(phase * actorAmplitude[index] / 1.0F);
        else if (phase > 4.0F)
            actorScaleY[index] = (float)((5.0F - phase) * actorAmplitude[index] / 1.0F);
        else
            actorScaleY[index] = actorAmplitude[index];

        scaleVector(scratchPos, actorPathDir[index], phase);
        addVectors(actorWorldPos[index], scratchPos, actorPos[index]);
        // With flags[1] a new Transform is made each frame instead of reusing the old one; the
        // same pattern recurs elsewhere.
        if (flags[1])
            actorTransforms[index] = new Transform();
        else
            actorTransforms[index].setIdentity();
        actorTransforms[index].postTranslate(actorWorldPos[index][0], actorWorldPos[index][1] + distanceTo(actorWorldPos[index], -1), actorWorldPos[index][2]);
        actorTransforms[index].postScale(actorRadius[index] / 12.4F, actorScaleY[index], actorRadius[index] / 12.4F);
        actorTransforms[index].postRotate(actorYaw[index], 0.0F, 1.0F, 0.0F);
        if (flags[1])
            transforms[index] = new Transform(actorTransforms[index]);
        else
            transforms[index].set(actorTransforms[index]);
        // The inverse maps world points into the actor's local frame for actorHeightAt.
        transforms[index].invert();
        subtractVectors(scratchPos, actorPos[index], actorWorldPos[index]);
        scrollTexture(actorMesh, 0.0F, length(scratchPos) / 5.0F);
        return;
    }
    public final void updateActorVisibility(int index, float[] point) {
        // Actors more than 50 away by Manhattan distance are culled at once; the rest stay alive
        // only within a radius of about 15.8, since 250 is the squared limit.
        if (Math.abs(actorPos[index][0] - point[0]) + Math.abs(actorPos[index][2] - point[2]) > 50.0F) {
            actorAlive[index] = false;
            return;
        }

        subtractVectors(scratchPos, point, actorPos[index]);
        if (lengthSquared(scratchPos) < 250.0F) {
            actorAlive[index] = true;
            return;
        }
        actorAlive[index] = false;
    }
    public final boolean isActorAlive(int index) {
        return actorAlive[index];
    }
    public final void drawActor(int index, Graphics3D g3d) {
        if (actorAlive[index])
            renderNode(g3d, actorMesh, actorTransforms[index]);

    }
    /**
     * out may be the same array as b, since each component of b is read before out is written for
     * it.
     */
    private final void interpolateEdge(float[]out, float[]a, float[]b) {
        // t solves for the point where the line through a and b has y == 0, extrapolating beyond
        // a; a and b with equal y divide by zero.
        float t = -(a[1] / (a[1] - b[1]));
        out[0] = (a[0] - b[0]) * t + a[0];
        out[1] = (a[1] - b[1]) * t + a[1];
        out[2] = (a[2] - b[2]) * t + a[2];
    }
    private final void buildTriangleIndices() {
        int index = 0;
        gridVertexCount = gridCols * gridRows;
        // Two triangles per cell; a 3x3 grid gives 4 cells, 8 triangles and 24 indices.
        triangleTotal = (gridCols - 1) * (gridRows - 1) * 2;
        for (int i = 0; i < gridRows - 1; i++) {
            for (int j = 0; j < gridCols - 1; j++) {

                // alternate the diagonal that splits each cell
                if ((i * (gridCols - 1) + j) % 2 == 0) {
                    loadedIndices[0 + index] = i * gridCols + j;
                    loadedIndices[1 + index] = i * gridCols + j + 1;
                    loadedIndices[2 + index] = (i + 1) * gridCols + j;

                    loadedIndices[3 + index] = i * gridCols + j + 1;
                    loadedIndices[4 + index] = (i + 1) * gridCols + j + 1;
                    loadedIndices[5 + index] = (i + 1) * gridCols + j;
                } else {
                    loadedIndices[0 + index] = i * gridCols + j;
                    loadedIndices[1 + index] = (i + 1) * gridCols + j + 1;
                    loadedIndices[2 + index] = (i + 1) * gridCols + j;

                    loadedIndices[3 + index] = i * gridCols + j;
                    loadedIndices[4 + index] = i * gridCols + j + 1;
                    loadedIndices[5 + index] = (i + 1) * gridCols + j + 1;
                }

                index += 6;
            }

        }

    }
    public final void releaseGridBuffers() {
        gridVertices = (float[][])null;
        loadedIndices = (int[])null;
        shortVertexData = (short[])null;
        gridPositions = null;
        stripCounts = (int[])null;
        gridIndexBuffer = null;
    }
    /**
     * Grid size depends on statusText starting with "NOKIA"; statusText must be set before this
     * call.
     */
    public final void initGrid() {
        if (statusText.toUpperCase().startsWith("NOKIA")) {
            gridCols = 3;
            gridRows = 3;
        } else {
            gridCols = 2;
            gridRows = 2;
        }
        gridVertexCount = gridCols * gridRows;
        triangleTotal = (gridCols - 1) * (gridRows - 1) * 2;
        gridVertices = new float[gridVertexCount][];
        loadedIndices = new int[triangleTotal * 3];
        shortVertexData = new short[gridVertexCount * 3];
        for (int i = 0; i < gridVertexCount; i++)
            gridVertices[i] = new float[3];

        // Indices must exist before the buffers, since the TriangleStripArray is built from
        // loadedIndices.
        buildTriangleIndices();
        resetGridOrigin();
        createGridBuffers();
    }
    /**
     * Builds a gridCols by gridRows ground patch by casting the left and right near-plane edges of
     * each row from the camera onto y == 0.
     */
    public final void buildGridFromScene(GameCanvas ga) {

        float[] p0 = scratchPos;
        float[] p1 = scratchPrevA;
        float[] p2 = scratchEdgeA;
        float[] p3 = cameraTable;
        float[] p4 = scratchLocalA;
        float[] p5 = scratchLocalB;
        float[] p6 = scratchCenter;
        float[] p7 = scratchDelta;

        float f0 = ga.focalScale;
        float f1 = 0.0F;
        copyVector(p6, cameraPos4);         // camera world pos
        float f2 = gridCameraHeight;          // near plane top
        float f3 = -f0;          // near plane bottom
        float f4 = 0.0F;

        Transform cam = cameraTransform2;

        p4[0] = f0 * ga.aspectRatio;
        p4[1] = f1;
        p4[2] = -1F;

        p5[0] = -p4[0];
        p5[1] = f1;
        p5[2] = -1F;

        // Step across a row, so f7 goes 0..1 over gridCols vertices; gridCols of 3 gives 0, 0.5,
        // 1.
        float f5 = 1.0F / (gridCols - 1);
        float f6 = 0.0F;
        int vi = 0;
        for (int i = 0; i < gridRows; i++) {
            float f7 = 0.0F;     // v accumulator
            // Rows run evenly from f3 at row 0 to f2 at the last row; gridRows must be at least 2
            // or this divides by zero.
            p4[1] = f3 + (f2 - f3) * i / (gridRows - 1);
            p5[1] = p4[1];
            // transform edge start point by the camera transform
            transformPoint(p2, cam, p4);

            // transform edge end point by the camera transform
            transformPoint(p3, cam, p5);

            // find where a ray from camera to edge point hits the ground plane (y=0)
            interpolateEdge(p2, p6, p2);

            interpolateEdge(p3, p6, p3);
            // store the first row's ground intersections for range clamping
            if (i == 0) {
                copyVector(p0, p2);
                copyVector(p1, p3);
            }

            // on last row: reposition if too far from first row position
            if (i == gridRows - 1) {
                // p7 is reused as scratch here and keeps none of its earlier value.
                subtractVectors(p7, p2, p0);
                // normalize returns the length before scaling; if the far row lies more than
                // zoomLevel from the near row, both ends are pulled back to exactly zoomLevel
                // along their own directions.
                if (normalize(p7) > zoomLevel) {
                    scaleInPlace(p7, zoomLevel);
                    addVectors(p2, p0, p7);
                    subtractVectors(p7, p3, p1);

                    normalize(p7);
                    scaleInPlace(p7, zoomLevel);
                    addVectors(p3, p1, p7);
                }
            }

            for (int j = 0; j < gridCols; j++) {
                // Linear blend between the two ground hits of this row; y is forced to 0 to stay
                // on the ground plane.
                gridVertices[vi][0] = (1.0F - f7) * p2[0] + f7 * p3[0];
                gridVertices[vi][1] = 0F;
                gridVertices[vi][2] = (1.0F - f7) * p2[2] + f7 * p3[2];

                // The first vertex becomes the origin, and later vertices are stored as offsets
                // from it.
                if (vi == 0) {
                    gridOrigin[0] = gridVertices[0][0];
                    gridOrigin[1] = gridVertices[0][1];
                    gridOrigin[2] = gridVertices[0][2];
                }

                writeVertexDelta(vi);
                f7 += f5;
                vi++;
            }
        }
    }
    public final void advanceTime(float dt) {
        elapsedTime2 += dt;
        for (int i = 0; i < actorCount; i++) {
            updateActorVisibility(i, cameraPos4);
            updateActor(i, elapsedTime2);
        }

    }
    /**
     * hoveredActor ends as the last alive actor with positive height, and the heights of
     * overlapping actors are added together.
     */
    public final float sampleHeight(float[] point) {
        float result = 0.0F;
        hoveredActor = -1;
        for (int i = 0; i < actorCount; i++)
            if (isActorAlive(i)) {
                float h = actorHeightAt(i, point);
                if (h > 0.0F)
                    hoveredActor = i;
                result = result + h;
            }
        return result;
    }
    private final void writeVertexDelta(int vi) {
        int base = vi * 3;
        // Offsets are multiplied by gridScale (100) and truncated to short, so a vertex more than
        // about 327 units from the origin overflows.
        shortVertexData[base]     = (short)(int)((gridVertices[vi][0] - gridOrigin[0]) * gridScale);
        shortVertexData[base + 1] = (short)(int)((gridVertices[vi][1] - gridOrigin[1]) * gridScale);
        shortVertexData[base + 2] = (short)(int)((gridVertices[vi][2] - gridOrigin[2]) * gridScale);
    }
    private final void resetGridOrigin() {
        gridOrigin[0] = gridVertices[0][0];
        gridOrigin[1] = gridVertices[0][1];
        gridOrigin[2] = gridVertices[0][2];
    }
    private final void createGridBuffers() {
        // Positions are 16-bit components; setPositions multiplies them by gridCellSize and adds
        // gridOrigin to return world units.
        gridPositions = new VertexArray(gridVertexCount, 3, 2);
        // Every strip holds one triangle, so the strip array renders the same list as
        // buildTriangleIndices wrote.
        stripCounts = new int[triangleTotal];
        for (int i = 0; i < triangleTotal; i++)
            stripCounts[i] = 3;

        gridIndexBuffer = new TriangleStripArray(loadedIndices, stripCounts);

        gridCellSize = 0.01F;
        gridScale = 1.0F / gridCellSize;
        gridVertexBuffer.setPositions(gridPositions, gridCellSize, gridOrigin);
        gridPolygonMode.setCulling(PolygonMode.CULL_FRONT);
        gridPolygonMode.setLocalCameraLightingEnable(false);
        gridPolygonMode.setShading(PolygonMode.SHADE_FLAT);
        gridPolygonMode.setTwoSidedLightingEnable(false);
        gridPolygonMode.setWinding(PolygonMode.WINDING_CCW);

        gridCompositing.setAlphaThreshold(0.0F);
        gridCompositing.setBlending(CompositingMode.ALPHA);
        gridPolygonMode.setPerspectiveCorrectionEnable(false);
        gridCompositing.setColorWriteEnable(true);
        gridCompositing.setDepthTestEnable(false);

        gridCompositing.setDepthWriteEnable(true);
        gridAppearance.setFog(null);
        gridAppearance.setPolygonMode(gridPolygonMode);
        gridAppearance.setCompositingMode(gridCompositing);
        gridAppearance.setMaterial(null);
    }
    public final void drawGrid(Graphics3D g3d) {
        gridAppearance.setFog(fog);

        gridPositions.set(0, gridVertexCount, shortVertexData);

        gridVertexBuffer.setPositions(gridPositions, gridCellSize, gridOrigin);
        gridVertexBuffer.setDefaultColor(bannerOffset);
        gridAppearance.setCompositingMode(gridCompositing);

        if (flags[1])
            cameraTransform = new Transform();
        else
            cameraTransform.setIdentity();
        renderBuffers(g3d, gridVertexBuffer, gridIndexBuffer, gridAppearance, cameraTransform);
        for (int i = 0; i < actorCount; i++)
            drawActor(i, g3d);


    }
    /**
     * Reads the actor count and then seven values per actor from the level block; the per-actor
     * arrays hold 15 entries, so a count above 15 overflows them.
     */
    public final void loadLevel(int levelId) {
        if (levelId < 0)
            return;

        setData(loadResource(levelId));
        actorCount = readInt();
        for (int i = 0; i < actorCount; i++)
            initActor(i);
    }
    public final void releaseActors() {
        for (int i = 0; i < actorCount; i++) {
            actorPos[i] = null;
            actorBasisX[i] = null;
            actorPathDir[i] = null;
            actorWorldPos[i] = null;
            actorTransforms[i] = null;
            transforms[i] = null;
        }

        actorMesh = null;
        heightMap = null;
        // -1 makes the actor loops in advanceTime, sampleHeight and drawGrid do nothing until
        // loadLevel runs again.
        actorCount = -1;
    }
    public static final void updateEffect(int index) {
        if (effectTimers[index] > 0) {
            effectTimers[index] = effectTimers[index] - 1;
            effectVel[index][1] = effectVel[index][1] + effectRiseSpeed[effectKind[index]];
            addInPlace(effectPos[index], effectVel[index]);
            effectScale[index] = effectScale[index] + effectFadeRate[index];
            effectAngle[index] = effectAngle[index] + effectSpin[index];
        }
    }
    public final void releaseSpriteSheets() {
        for (int i = 0; i < 2; i++)
            spriteSheets[i] = null;

    }
    public final void loadSpriteSheets() {
        if (spriteSheets[0] == null) {
            spriteSheets[0] = new SpriteFont();
            spriteSheets[0].load(loadResource(0x33));
            spriteSheets[0].setImage(getCachedImage(0x3C));
        }
        if (gameMode == 3 && challengeKind == 1 && spriteSheets[1] == null) {
            spriteSheets[1] = new SpriteFont();
            spriteSheets[1].load(loadResource(0x31));
            spriteSheets[1].setImage(getCachedImage(0x3A));
        }
    }
    public final void drawEffects(Graphics graphics) {
        if (!enabled)
            return;

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        float[] scratchAlpha = projectedPos;
        for (int i = 0; i < effectCount; i++) {

            transformPoint(scratchAlpha, effectTransforms[effectKind[i]], effectPos[i]);
            boolean visible = projectPoint(scratchAlpha, scratchAlpha);

            if (visible) {
                int frame;
                if (scratchAlpha[2] < 0.0001F) {
                    frame = 6;
                } else {
                    // The sprite frame grows with apparent size: a size below 24 gives frame 0,
                    // and each further 8 adds a frame up to 6; a depth near zero takes the largest
                    // frame.
                    int scaled = (int) (effectScale[i] / projectedPos[2]);
                    if (scaled < 16)
                        frame = 0;
                    else
                        frame = (scaled - 16) / 8;
                    if (frame >= 7)
                        frame = 6;
                }

                spriteSheets[effectSpriteIdx[effectKind[i]]].drawFrame(graphics, frame, (int) scratchAlpha[0], (int) scratchAlpha[1], 0);
            }
        }

    }
    public static final void initEffects() {
        for (int i = 0; i < 0x50; i++) {
            effectPos[i] = new float[0x3];
            effectVel[i] = new float[0x3];
        }

        for (int i = 0; i < 0x4; i++) {
            effectOrigins[i] = new float[0x3];
            effectDirs[i] = new float[0x3];
            effectVelocities[i] = new float[0x3];
            effectTransforms[i] = new Transform();
        }

    }
    /**
     * Expired effects are replaced by the last one and i is stepped back, so the moved effect is
     * updated in the same pass.
     */
    public static final void updateEffects() {
        for (int i = 0; i < effectCount; i++) {
            updateEffect(i);
            if (effectTimers[i] == 0) {
                effectCount--;
                if (effectCount > 0) {
                    copyVector(effectPos[i], effectPos[effectCount]);
                    copyVector(effectVel[i], effectVel[effectCount]);
                    effectAngle[i] = effectAngle[effectCount];
                    effectSpin[i] = effectSpin[effectCount];
                    effectScale[i] = effectScale[effectCount];
                    effectFadeRate[i] = effectFadeRate[effectCount];
                    effectTimers[i] = effectTimers[effectCount];
                    effectKind[i] = effectKind[effectCount];
                    i--;
                }
            }
        }

    }
    public final void addEffectSource(int index, float[] origin, float[] dir, float f0, float f1, int spriteIndex) {
        copyVector(effectOrigins[index], origin);
        copyVector(effectDirs[index], dir);
        normalize(effectDirs[index]);
        effectBaseAlpha[index] = f0;
        effectRiseSpeed[index] = f1;
        effectSpriteIdx[index] = spriteIndex;
    }
    public final void setEffectTransform(int index, Transform transform) {
        if (flags[1])
            effectTransforms[index] = new Transform(transform);
        else
            effectTransforms[index].set(transform);
    }
    /**
     * Up to 80 effects live at once; any extra from a single call are dropped.
     */
    public final void spawnEffects(int source, int count, float scale, float fadeRate) {
        for (int i = 0; i < count; i++) {
            if (effectCount == 0x50)
                return;

            if (effectCount >= 0) {
                scaleVector(effectVel[effectCount], effectDirs[source], scale);
                effectVel[effectCount][0] = effectVel[effectCount][0] + randomFloat(0.1F, 0x14);
                effectVel[effectCount][1] = effectVel[effectCount][1] + randomFloat(0.1F, 0x14);
                effectVel[effectCount][2] = effectVel[effectCount][2] + randomFloat(0.1F, 0x14);
                copyVector(effectPos[effectCount], effectOrigins[source]);
                effectAngle[effectCount] = randomMod(0x168);
                effectSpin[effectCount] = 3F;
                effectScale[effectCount] = effectBaseAlpha[source] + randomFloat(0.2F, 0x14);
                effectFadeRate[effectCount] = fadeRate;
                // Each effect lasts 6 updates.
                effectTimers[effectCount] = 0x06;
                effectKind[effectCount] = source;
            }
            effectCount++;
        }

    }
    public final void loadWarningSheet() {
        if (challengeKind == 2 && gameMode == 3 && warningSheet == null) {
            warningSheet = new SpriteFont();
            warningSheet.load(loadResource(0x2D));
            warningSheet.setImage(getCachedImage(0x36));
        }
    }
    public final void releaseWarningSheet() {
        warningSheet = null;
    }
    public final void drawTargetMarker(Graphics graphics) {
        if (!enabled)
            return;
        if (challengeKind != 2 || gameMode != 3)
            return;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        targetTransform = actors[1].target;
        if (targetTransform != null) {
            // Even and odd frames sample different offsets and draw the even or odd frame, so the
            // marker alternates each frame.
            if (frameCounter2 % 2 == 0) {
                transformPoint(targetScratch, targetTransform, frameOffsetEven);
                targetVisible = projectPoint(screenProjected, targetScratch);
                if (targetVisible) {
                    if (screenProjected[2] <= 0.05D)
                        proximityLevel = 0;
                    else if (screenProjected[2] < 0.1D && screenProjected[2] > 0.05D)
                        proximityLevel = 1;
                    else
                        proximityLevel = 2;
                    warningSheet.drawFrame(graphics, 2 * proximityLevel, (int) screenProjected[0], (int) screenProjected[1], 0);
                }
            } else {
                transformPoint(targetScratch, targetTransform, frameOffsetOdd);
                targetVisible = projectPoint(screenProjected, targetScratch);
                if (targetVisible) {
                    if (screenProjected[2] <= 0.05D)
                        proximityLevel = 0;
                    else if (screenProjected[2] < 0.1D && screenProjected[2] > 0.05D)
                        proximityLevel = 1;
                    else
                        proximityLevel = 2;
                    warningSheet.drawFrame(graphics, 2 * proximityLevel + 1, (int) screenProjected[0], (int) screenProjected[1], 0);
                }
            }
        }
    }
    public final void initParticles() {
        for (int i = 0; i < 4; i++) {
            pointLights[i][0] = randomRange(0, 360);
            pointLights[i][1] = randomRange(0, 50);
        }

    }
    public final void drawOverlay(Graphics graphics) {
        if (!enabled)
            return;
        // Streaks are shown while the player goes faster than 24.7 m/s, or while boosting.
        if (player.speed >= 24.722221F / Actor.speedScale || player.boosting) {
            graphics.setColor(0xffffff);
            for (int i = 0; i < 4; i++) {
                int x1 = (int) (sin(pointLights[i][0]) * 1000F);
                int y1 = (int) (cos(pointLights[i][0]) * 1000F);
                int len = (int) (20F + pointLights[i][1]);

                // Directions are fixed-point with a scale of 1000; the streaks start len pixels
                // from a point a little below 3/5 of the screen height.
                int x2 = screenWidth / 2 + ((x1 * len) / 1000);
                int x3 = screenWidth / 2 + ((x1 * (len + 67)) / 1000);
                int y2 = (screenHeight * 3) / 5 + 10 + ((y1 * len) / 1000);
                int y3 = (screenHeight * 3) / 5 + 10 + ((y1 * (len + 57)) / 1000);
                graphics.drawLine(x2, y2, x3, y3);
            }
        }
    }
    public final void resetParticles() {
        particleCount = 0;
    }
    /**
     * Each particle uses two linePoints entries, a start and an end; the cap of 24 keeps within
     * the 50 slots.
     */
    public final void emitParticles(float[] origin, float[] dir) {
        for (int i = 0; i < 5; i++) {
            if (particleCount == 24)
                return;

            // The start is jittered by 0.05 to 0.25 per axis, and the length along dir runs from
            // 0.6 to 1.0.
            setVector(linePoints[particleCount * 2], origin[0] + (randomRange(1, 5) / 20F), origin[1] + (randomRange(1, 5) / 20F), origin[2] + (randomRange(1, 5) / 20F));
            scaleVector(lineStart, dir, 0.5F + (randomRange(1, 5) / 10F));
            addVectors(linePoints[particleCount * 2 + 1], linePoints[particleCount * 2], lineStart);
            particleCount++;
        }

    }
    public int modelIndex;
    public SpriteFont fontTitle;
    public Mesh mainMesh;
    public Mesh[] partMeshes;
    public int[] carPosY;
    public static final int[] slotYs;
    public float[] cameraUp3 = new float[3];
    public static int previousIndex;
    public static final int[] attackWait;
    public static final int[] menuRepeat;
    public static final float[] axisLimits;
    public static final float[] axisScales;
    public static float[] mapPosition;
    public static final int[] jumpHeights;
    public static final int[] jumpFrames;
    public static final int[] jumpSteps;
    public static int bannerWidth;
    public static int bannerHeight;
    public static int bannerX;
    public static int bannerY;
    public static int contentX;
    public static final int[] jumpCosts;
    public int scrollMode;
    public int scrollX;
    public static final int[] carPrices;
    public static final int[] bonusTimers;
    public static final int[] bonusCosts;
    public static final char[] separators;
    public static int arrowFrame;
    public static final float[][] cornerPoints;
    public static final float[] cornerAngles;
    public static float[] tempCorner;
    public static float[] tempCornerB;
    public static float[] tempCornerC;
    public float[] lightDirection = new float[3];
    public static final int[] carAccelerations;
    public static final int[] carJumps;
    public static final int[] carSteps;
    public static final int[][] carColors;
    public static final int[] carIds;
    public SpriteFont[] overlaySprites = new SpriteFont[6];
    public Texture2D[] cubeTextures;
    public float[] markerScreen = new float[3];
    public Mesh mapMesh;
    public Transform mapTransform = new Transform();
    public boolean rotation_flags = false;
    public float mapYaw = trackXs[0];
    public float mapTilt = trackZs[0];
    public float mapScale = 1.0F;
    public float plane_x;
    public float plane_y;
    public static float[] projectedTmp;
    public int target_count;
    public float[][] morphTargets;
    public int slotTotal;
    public int slotStart;
    public int slotsLeft;
    public int slotCursor;
    public Mesh bodyMesh;
    public Mesh targetMesh;
    public Texture2D overlayTexture;
    public int nextSpawn = 0;
    public static final int[] slotKinds;
    public static boolean[] unlockedFlags;
    public static boolean[] completedMarkers = new boolean[7];
    public static boolean[] lockedMarkers = new boolean[7];
    public static final int[] menuItems;
    public final void updateTextState()
    {
        // For item 39 the text comes from a per-row block starting at 135; otherwise from the
        // block starting at 131, indexed by bannerIndex. itemIds is read at bannerIndex+1, so it
        // must be at least one longer than the banner count.
        spriteHeight = itemIds[bannerIndex+1] == 39 ? 135 + slotKinds[cubeRow] : 131+bannerIndex;
        currentText = strings[spriteHeight];

        if (itemIds[bannerIndex+1] == 37 || itemIds[bannerIndex+1] == 38)
        {
            // trackGrips and trackTargetScores are laid out five entries per cubeRow.
            int i = cubeRow * 5 + bannerIndex;
            if (itemIds[bannerIndex+1] == 37) argBuffer[0] = trackGrips[i];
            else argBuffer[0] = trackTargetScores[i];
            currentText = formatWithInts(currentText, argBuffer);
        }

        scrollMode = 0;
        scrollX = centerX;
        bossHealth = 33;
        fontLarge.setText(currentText);
        // SpriteFont.glyphWidth is read here as the width of the text just set; it must follow
        // setText to be current.
        scrollLength = SpriteFont.glyphWidth;

        // text wider than the screen scrolls
        if (scrollLength > screenWidth - 2)
        {
            // Scrolling text starts off the right edge and moves left; see drawWeaponList.
            scrollMode = 1;
            scrollX = screenWidth;
            bossHealth = 36;
        }
    }
    public final void drawWeaponList(Graphics g)
    {
        int i = contentX + contentWidth / 3 + carPrices[level];
        int j = menuRepeat[level];
        if (currentScreen == 6) j += fontMedium.measureText() / 2;
        fontMedium.setPalette(0);
        fontMedium.drawText(g, itemIds[bannerIndex+1], centerX, j, 17);
        if (currentScreen == 6)
        {
            int rowX = contentX + bonusFrames[level];
            int rowY = contentY + bonusSlots[level];

            for (int i3 = 0; i3 < 4; i3++)
            {
                int k3 = levelData[bannerIndex][i3][0];
                int l3 = levelData[bannerIndex][i3][1];

                String s = "";
                s += strings[keyIds[k3]];
                s += " - ";
                s += l3 == 0 ? strings[241] : strings[242];

                fontLarge.drawText(g, s, rowX, rowY, 20);
                rowY += bonusTimers[level];
            }

        } else
        if (currentScreen == 5)
        {
            fontLarge.setPalette(0);
            fontLarge.drawText(g, currentText, scrollX, attackWait[level], bossHealth);

            if (scrollMode == 1)
            {
                scrollX -= 2;
                // Wraps once the whole string has left the left edge, so scrolling speed is two
                // pixels per frame.
                if (scrollX + scrollLength < 0) scrollX = screenWidth;
            }

            fontMedium.setPalette(1);
            fontMedium.drawText(g, 142, i, contentY + jumpHeights[level], 17);
            // Item 39 selects menuItems entries from 4 upward by row; other items use bannerIndex
            // directly.
            int j1 = itemIds[bannerIndex + 1] == 39 ? 4 + slotKinds[cubeRow] : bannerIndex;
            int l1 = menuItems[j1];
            int rowY = contentY + jumpFrames[level];

            // Only the first grid column is shown; the loop and the style choice on i5 allow more.
            for (int i5 = 0; i5 < 1; i5++)
            {
                int j5 = gridLevels[cubeRow][bannerIndex][i5];
                String s1 = "";

                // the integer extremes mark an entry without a value
                if (j5 == 0x7fffffff || j5 == 0x80000000)
                {
                    if (l1 == 0 || l1 == 1) s1 += strings[217]; else
                    if (l1 == 2) s1 += strings[218]; else
                    if (l1 == 3) s1 += strings[218]; else
                    if (l1 == 4) s1 += strings[218];
                    fontLarge.setPalette(0);
                } else
                {
                    if (l1 == 0 || l1 == 1)
                    {
                        s1 += formatTimeShort(j5);
                    } else
                    if (l1 == 2)
                    {
                        s1 += formatThousands(j5);
                        s1 += " ";
                        s1 += strings[214];
                    } else
                    if (l1 == 3)
                    {
                        s1 += j5;
                        s1 += " ";
                        s1 += strings[215];
                    } else
                    if (l1 == 4)
                    {
                        s1 += j5;
                        s1 += "%";
                        s1 += " ";
                        s1 += strings[216];
                    }
                    fontLarge.setPalette(i5 == 0 ? 2 : 0);
                }

                fontLarge.drawText(g, s1, i, rowY, 17);
                rowY += jumpLimits[level];
            }

        }
    }
    public final void drawCursor(Graphics g)
    {
        int spikes_count = centerX;
        // Triangle wave 4,3,2,1,0,1,2,3 over eight frames, so the arrows bob in and out by up to
        // four pixels.
        int i = frameCounter2 % 8 - 4;
        if (i < 0) i = -i;
        activeFont.setPalette(1);
        activeFont.setText(strings[itemIds[bannerIndex+1]]);
        // Centres the text horizontally; relies on setText above having updated lineHeight.
        spikes_count -= SpriteFont.glyphWidth / 2;
        activeFont.drawText(g, itemIds[bannerIndex+1], spikes_count, bonusCosts[level], 6);
        bottomLayer.drawFrame(g, 1, spikes_count - 8 - i, bonusCosts[level], 0);
        bottomLayer.drawFrame(g, 0, (spikes_count + SpriteFont.glyphWidth) + 8 + i, bonusCosts[level], 0);
    }
    public final void drawScoreLine(Graphics g)
    {
        fontLarge.setPalette(0);
        argBuffer[0] = totalScore;
        argBuffer[1] = percent;
        String s = formatWithInts(strings[219], argBuffer);
        fontLarge.drawText(g, s, centerX, screenHeight - 1, 33);
    }
    public final String formatWithInts(String s, int ai[])
    {
        String s1 = "";
        int k = ai.length;
        int l = s.length();
        int i1 = 0;
        int j = 0;
        // Grouping threshold depends on the language: groundIndex 5 and 2 start grouping above
        // 10000, all others above 1000. formatThousands uses the same split, so both must change
        // together.
        int j1 = groundIndex != 5 && groundIndex != 2 ? 1000 : 10000;

        int i = 0;
        // Fills placeholders left to right from ai; stops when ai runs out or no "%d" remains, and
        // the unmatched tail is appended unchanged. Extra "%d" markers beyond ai.length stay in
        // the output literally.
        for (; i < k && (j = s.indexOf("%d", i1)) >= 0; i1 = j + 2, i++)
        {
            s1 += s.substring(i1, j);
            // A value equal to the threshold is printed plain here, while formatThousands would
            // group it; only values strictly above it reach formatThousands.
            if (ai[i] > j1)
            {
                s1 += formatThousands(ai[i]);
                continue;
            }

            s1 += ai[i];
        }

        s1 += s.substring(i1, l);
        return s1;
    }
    // inserts the language's thousands separator
    public final StringBuffer formatThousands(int i)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(i);

        int j = 0;
        if (i < (groundIndex != 5 && groundIndex != 2 ? 1000 : 10000)) return stringbuffer;
        j = stringbuffer.length();
        // Inserts from the right, one separator per full group of three digits except the leading
        // one. Example: "1234567" has length 7, (7-1)/3 = 2 inserts at offsets 4 then 1, giving
        // "1,234,567" for a comma separator. Negative numbers never reach this loop since they are
        // below the threshold.
        for (int l = 0; l < (j - 1)/3; l++)
            stringbuffer.insert((j - (l + 1) * 3), separators[groundIndex]);

        return stringbuffer;
    }
    public final String formatWithStrings(String s, String as[])
    {
        String s1 = "";
        int k = as.length;
        int l = s.length();
        int i1 = 0;
        int j = 0;

        int i = 0;
        // A null entry in as ends substitution early; that "%s" and everything after it is copied
        // through verbatim.
        for (; i < k && (j = s.indexOf("%s", i1)) >= 0 && as[i] != null; i1 = j + 2, i++)
        {
            s1 += s.substring(i1, j);
            s1 += as[i];
        }

        s1 += s.substring(i1, l);

        return s1;
    }
    public final void loadSpriteSheet()
    {
        hud = new SpriteFont();
        hud.load(loadResource(17), 0);
        hud.setBounds(0, 0, -1, -1);
        hud.reset();

        // All banner and content geometry derives from the arrowFrame size in the hud sheet, so
        // this must run before drawBanner, drawPreview3D or drawWeaponList.
        bannerWidth = hud.getFrameWidth(arrowFrame);
        bannerHeight = hud.getFrameHeight(arrowFrame);
        // Example: a 121-pixel frame gives halfBannerWidth 60.
        halfBannerWidth = bannerWidth >> 1;
        halfBannerHeight = bannerHeight >> 1;
        bannerX = centerX - halfBannerWidth;
        bannerY = jumpSteps[level];
        contentX = bannerX + jumpCosts[level];
        contentY = bannerY + jumpOffsets[level];
        contentWidth = bannerWidth + jumpGravity[level];
        contentHeight = bannerHeight + jumpDrops[level];
    }
    public final void drawBanner(Graphics g)
    {
        int i = slotYs[0];
        int j = contentY;

        // Channels are decremented separately and clamped at zero, so the gradient never wraps
        // into another hue; rows beyond the channel's start value stay at zero.
        int k = red(i);
        int l = green(i);
        int i1 = blue(i);

        // vertical gradient, each channel darkens by one per line
        for (; j < contentY + contentHeight; j++)
        {
            g.setColor(((k & 0xFF) << 16) + ((l & 0xFF) << 8) + (i1 & 0xFF));
            g.drawLine(contentX, j, contentWidth + contentX, j);

            k--;
            l--;
            i1--;

            if (k < 0) k = 0;
            if (l < 0) l = 0;
            if (i1 < 0) i1 = 0;
        }

        g.setColor(i);
        // The banner frame is drawn centred on its box after the gradient, so it sits on top.
        hud.drawFrame(g, arrowFrame, bannerX + halfBannerWidth, bannerY + halfBannerHeight, 0);
    }
    public final void drawPreview3D(Graphics g, int selection, int preview)
    {
        // 3D output is clipped to the content box; the full screen clip is restored after
        // releaseTarget.
        g.setClip(contentX, contentY, contentWidth, contentHeight);
        graphics3D.bindTarget(g);
        graphics3D.clear(background);
        applyCamera(graphics3D);

        try
        {
            // preview -1 shifts the viewport left by a quarter of the content width.
            if (preview == -1)
                graphics3D.setViewport(-contentWidth / 4, 0, clipWidth, clipHeight);
            else
                graphics3D.setViewport(0, 0, clipWidth, clipHeight);

            float af[] = tempCorner;
            float af1[] = tempCornerB;

            if (preview >= 0)
            {
                // With flags[1] set a fresh Transform is used each frame instead of reusing
                // cameraTransform.
                if (flags[1])
                    cameraTransform = new Transform();
                else
                    cameraTransform.setIdentity();

                cameraTransform.postTranslate(lightDirection[0], lightDirection[1], lightDirection[2]);
                // One full turn every 90 frames.
                cameraTransform.postRotate((4 * frameCounter2) % 360, 0.0F, 1.0F, 0.0F);
                backgroundMesh.getAppearance(0).setTexture(0, backgroundTexture);
                renderNode(graphics3D, backgroundMesh, cameraTransform);
            }

            if (selection >= 0)
            {
                setVector(af, 0.0F, cornerAngles[selection], 0.0F);
                directionFromAngles(af1, af);
                normalize(af1);
                addVectors(tempCornerC, cornerPoints[selection], af1);
                applyVector(cornerPoints[selection], tempCornerC);
                applyCamera(graphics3D);
                cubeMeshes[selection].animate((int) animFrame);

                if (flags[1])
                    cameraTransform = new Transform();
                else
                    cameraTransform.setIdentity();

                cubeMeshes[selection].getAppearance(0).setTexture(0, cubeTextures[selection]);
                renderNode(graphics3D, cubeMeshes[selection], cameraTransform);
            }
        }
        catch (Exception exception2) { }

        graphics3D.releaseTarget();
        g.setClip(0, 0, screenWidth, screenHeight);
        // Restores the shared camera vectors that the selection branch moved via applyVector.
        copyVector(cameraPos3, axisLimits);
        copyVector(cameraTarget3, axisScales);
        applyVector(cameraPos3, cameraTarget3);
    }
    public final void drawStatRows(Graphics g)
    {
        int i = colorTable4[level];
        int j = carAccelerations[level];

        for (int k = 0; k < 3; k++)
        {
            fontLarge.setPalette(0);
            fontLarge.drawText(g, carIds[k], i, j, 20);
            j += carBoosts[level];
            drawStatPips(g, i, j, carColors[bannerIndex][k]);
            j += carJumps[level] + carSteps[level];
        }

    }
    public final void drawStatPips(Graphics g, int k, int l, int spike_offset)
    {
        bottomLayer.drawFrame(g, 2, k, l, 0);
        int i;
        int j;

        // Frame 2 is the empty bar, then spike_offset filled pips spaced carTiers[level] apart.
        for (i = carTiers[level], j = 0; j < spike_offset; j++)
            bottomLayer.drawFrame(g, 3, k + (i * j), l, 0);

    }
    public final void loadPreviewTexture(int i)
    {
        if (unlockedFlags[i])
            backgroundTexture = null;
        else
            backgroundTexture = createTexture(soundSlots[i], 99);
    }
    public final void ensureOverlay(int i, boolean flag1)
    {
        // Loads lazily and at most once; clearOverlay drops it so a later call reloads.
        if (overlaySprites[i] == null && flag1)
        {
            overlaySprites[i] = new SpriteFont();
            overlaySprites[i].load(loadResource(carCodes[i]), 0);
            overlaySprites[i].setBounds(0, 0, -1, -1);
            overlaySprites[i].reset();
            closeDataStream();
        }
    }
    public final void showOverlay(int i)
    {
        ensureOverlay(i, true);
    }
    public final void clearOverlay(int i)
    {
        overlaySprites[i] = null;
    }
    // frame k of overlay i is drawn over image j; k == 0 means no overlay
    public final Texture2D buildOverlayTexture(int i, int j, int k)
    {
        // Frame k is drawn as frame k-1, so frame numbers are one-based here. The overlay for i
        // must already be loaded via ensureOverlay, or line 564 fails. The 128x128 canvas fixes
        // the texture size regardless of the source image.
        if (k == 0)
            return createTexture(j, 99);
        Image image = createImage(j);
        Image image1 = Image.createImage(128, 128);
        Graphics g = image1.getGraphics();
        g.drawImage(image, 0, 0, 20);
        overlaySprites[i].drawFrame(g, k - 1, 0, 0, 0);
        Image2D image2d = new Image2D(99, image1);
        Texture2D texture2d = new Texture2D(image2d);
        texture2d.setBlending(228);

        return texture2d;
    }
    public final void loadModelTexture(int i, int j)
    {
        // All six slots are cleared so only entry i holds a texture afterwards; achieved or best
        // entries leave it null.
        for (int k = 0; k < 6; k++) cubeTextures[k] = null;

        clearTextures();
        Texture2D texture2d = null;

        // bestFlags is indexed four per model.
        if (achievedFlags[i] || bestFlags[i * 4 + j])
            texture2d = null;
        else
        {
            texture2d = buildOverlayTexture(i, frequencies[i], j);
            closeDataStream();
        }
        cubeTextures[i] = texture2d;
    }
    public final void drawMapModel(Graphics g)
    {
        graphics3D.bindTarget(g);
        graphics3D.clear(background);
        applyCamera(graphics3D);

        try
        {
            if (flags[1])
                mapTransform = new Transform();
            else
                mapTransform.setIdentity();

            // Order matters: translate, then scale, tilt about X and yaw about Y are applied in
            // the model's local frame.
            mapTransform.postTranslate(mapPosition[0], mapPosition[1], mapPosition[2]);
            mapTransform.postScale(mapScale, mapScale, mapScale);
            mapTransform.postRotate(mapTilt, 1.0F, 0.0F, 0.0F);
            mapTransform.postRotate(mapYaw, 0.0F, 1.0F, 0.0F);
            renderNode(graphics3D, mapMesh, mapTransform);
        }
        catch (Exception exception) { }

        graphics3D.releaseTarget();
    }
    public final void drawMapMarkers(Graphics g)
    {
        g.setClip(clipX, clipY, clipWidth, clipHeight);

        // Seven fixed markers; trackOffsetsB, completedMarkers and lockedMarkers need at least
        // seven entries.
        for (int i = 0; i < 7; i++)
        {
            transformPoint(projectedTmp, mapTransform, trackOffsetsB[i]);
            projectPoint(markerScreen, projectedTmp);

            // only markers in front of the model's centre are drawn
            if (projectedTmp[2] < mapPosition[2] - 0.1F)
            {
                if (completedMarkers[i])
                    hud.drawFrame(g, 1, (int) markerScreen[0], (int) markerScreen[1], 0);
                else if (lockedMarkers[i])
                    hud.drawFrame(g, 3, (int) markerScreen[0], (int) markerScreen[1], 0);
                else
                    hud.drawFrame(g, 1, frameCounter2 % hud.getFrameCount(1), (int) markerScreen[0], (int) markerScreen[1], 0);

                if (i == bannerIndex)
                    hud.drawFrame(g, 0, frameCounter2 % hud.getFrameCount(0), (int) markerScreen[0], (int) markerScreen[1] - 14, 0);
            }
        }
    }
    public final void computeRotation()
    {
        // The turn is split into ten equal steps toward the new marker's yaw and tilt.
        plane_x = trackXs[bannerIndex] - trackXs[previousIndex];
        plane_y = trackZs[bannerIndex] - trackZs[previousIndex];
        pitch = plane_x / 10.0F;
        roll = plane_y / 10.0F;
        rotation_flags = true;
    }
    public final void resetRotation(int i)
    {
        mapYaw = trackXs[i];
        mapTilt = trackZs[i];
        mapScale = 1.0F;
        rotation_flags = false;
    }
    public final void stepRotation()
    {
        if (rotation_flags)
        {
            // Holding the key skips the animation and snaps to the target, with a key delay to
            // avoid repeats.
            if (isKeyHeld(7196))
            {
                mapYaw = trackXs[bannerIndex];
                mapTilt = trackZs[bannerIndex];
                mapScale = 1.0F;
                rotation_flags = false;
                setKeyDelay(1);
            }
            else
            {
                mapYaw += pitch;
                mapTilt += roll;
                // f is the remaining fraction of the yaw turn: 1 at the start, 0 at the target.
                // With plane_x zero this is NaN and neither zoom branch runs. Since scale is
                // capped at 1 on the way in, the net effect is a dip down to at most 0.8 and back.
                float f = (trackXs[bannerIndex] - mapYaw)/plane_x;
                // zoom out over the first half of the turn, back in over the second
                if (f <= 0.5F && f > 0.0F)
                {
                    mapScale += 0.01F;
                    if (mapScale > 1.0F)
                        mapScale = 1.0F;
                }
                else if (f <= 1.0F && f > 0.5F)
                {
                    mapScale -= 0.01F;
                    if (mapScale < 0.8F)
                        mapScale = 0.8F;
                }
                // Yaw overshoot ends the turn, or tilt overshoot when the yaw does not change; tilt is
                // clamped separately and may finish earlier.
                if ((mapYaw > trackXs[bannerIndex] && pitch > 0.0F) ||
                    (mapYaw < trackXs[bannerIndex] && pitch < 0.0F) ||
                    (pitch == 0.0F && (roll >= 0.0F ? mapTilt >= trackZs[bannerIndex] : mapTilt <= trackZs[bannerIndex])))
                {
                    mapYaw = trackXs[bannerIndex];
                    rotation_flags = false;
                }
                if ((mapTilt > trackZs[bannerIndex] && roll > 0.0F) ||
                    (mapTilt < trackZs[bannerIndex] && roll < 0.0F))
                {
                    mapTilt = trackZs[bannerIndex];
                }
            }
        }
    }
    public final void releaseModelData()
    {
        if (morphTargets != null)
        {
            for (int i = 0; i < target_count; i++)
                morphTargets[i] = null;
            morphTargets = null;
        }
        enemyTargets = null;
        enemyAnim = null;
        enemyVisible = null;
        target_count = 0;
        bodyMesh = null;
        targetMesh = null;
        bodyTexture = null;
        overlayTexture = null;
        enemyAnim = null;
    }
    public final void loadModelData(int i1)
    {
        if (i1 < 0) return;
        byte abyte0[] = loadResource(i1);
        setData(abyte0);
        readByte();
        readByte();

        // Count is read unsigned, so 0 to 255 targets; the two bytes before it are skipped.
        target_count = readByte() & 0xff;
        morphTargets = new float[target_count][3];

        for (int i = 0; i < target_count; i++)
        {
            // Coordinates are stored as fixed point in thousandths. The Y value is then replaced
            // by distanceTo on the point just read.
            morphTargets[i][0] = readInt() / 1000.0F;
            morphTargets[i][1] = readInt() / 1000.0F;
            morphTargets[i][2] = readInt() / 1000.0F;
            morphTargets[i][1] = distanceTo(morphTargets[i], -1);
        }

        bodyMesh = getMesh(trackIds[0], 0);
        bodyTexture = getTexture(100);
        bodyMesh.getAppearance(0).setTexture(0, bodyTexture);
        targetMesh = getMesh(trackIds[1], 0);
        overlayTexture = getTexture(102);
        targetMesh.getAppearance(0).setTexture(0, overlayTexture);
    }
    public final void initSlots()
    {
        slotStart = 0;
        // Slots are sized from enemyCount and slotTotal, which must be set before this runs.
        slotsLeft = slotTotal - slotStart;
        slotCursor = 0;

        enemyTargets = new int[enemyCount];
        enemyKinds = new int[enemyCount];
        enemyAnim = new int[enemyCount];
        enemyVisible = new boolean[enemyCount];

        for (int i = 0; i < enemyCount; i++)
        {
            // -1 marks an empty enemy slot.
            enemyTargets[i] = -1;
            enemyVisible[i] = false;
            initSlot(i);
        }

        nextSpawn = 0;
    }
	public int enemyCount;
	public int[] enemyKinds;
	public int loadProgress = 0;
	public static float[] tempTrackB;
	public static float[] tempTrackC;
	public static final int[] fontOffsets;
	public static float[] screenPos;
	public static float[] tempTrackE;
	public static final float[] groundNormal;
	public float enemyAngle;
	public boolean bossAlert;
	public int ammo;
	public int kills;
	public int messageFont2 = 0;
	public int borderColor = 1598704202;
	public int msgLeft;
	public int msgHeight;
	public static final int[] fontSizes;
	public static final int[] groundOrder;
	public static final float[] leftSide;
	public static final float[] leftSideB;
	public float[][] coinPos;
	public float[][] coinRest;
	public float[][] coinStart;
	public float[][][] coinCorners;
	public float[] coinSX;
	public float[] coinSY;
	public float[] coinSZ;
	public int[] coinAnim;
	public short[][] faces;
	public boolean coinsEnabled;
	public float[][] bonusPos;
	public int[] bonusKinds2;
	public int bonusCount;
	public float bonusAngle;
	public static float[] tempButton;
	public static float[] tempButtonB;
	public final void updateEnemies() {
		if (gameMode != 1) {
			return;
		}
		if (gameState != 3) {
			return;
		}
		boolean prev = bossAlert;
		// The boss alert is on only while the timer runs, at most a quarter of the clock is left,
		// and fewer than lapTotal enemyTargets have been reached.
		bossAlert = timerRunning && remaining <= clockPending >> 2 && endIndex < lapTotal;
		// The message is shown only on the frame the alert turns on, not every frame it stays on.
		if (!prev && bossAlert) {
			showMessage(strings[67], messageColor, 4, 1, false);
		}
		// Distances here are squared, so this start value stands for "no enemy found yet".
		float nearest = 1e+30F;
		int nearestIndex = -1;

		// Each slot holds a bone index in enemyTargets, or -1 when it is empty.
		for (int i = 0; i < enemyCount; i++) {
			if (enemyTargets[i] != -1) {
				enemyVisible[i] = isInRange(morphTargets[enemyTargets[i]], 2.0F, cameraPos4, 50.0F, fieldOfView2 / 2.0F);
				// The animation time wraps to 0 once it passes 1666, so it steps by 100 per update
				// within 0..1666.
				enemyAnim[i] += 100;
				if (enemyAnim[i] > 1666) {
					enemyAnim[i] = 0;
				}
				subtractVectors(tempTrackB, player.position, morphTargets[enemyTargets[i]]);
				tempTrackB[1] += player.height;
				float dist;
				// A squared distance under 4 means the player is within 2 units, with the player's
				// height added to the vertical offset; the slot is emptied and counted as reached.
				if ((dist = lengthSquared(tempTrackB)) < 4.0F) {
					enemyTargets[i] = -1;
					activeEnemies--;
					endIndex++;
				} else if (dist < 49.0F && player.speed > player.maxSpeed / 6.0F) {
					player.speed = player.maxSpeed / 6.0F;
				}

				// This check reads enemyTargets again because the slot may have been emptied above
				// in the same pass.
				if (nearest > dist && enemyTargets[i] >= 0) {
					nearest = dist;
					nearestIndex = i;
				}
			}
		}

		// The heading toward the nearest enemy is only worked out while the boss alert is on.
		if (nearestIndex >= 0 && bossAlert) {
			subtractVectors(tempTrackC, morphTargets[enemyTargets[nearestIndex]], player.position);
			enemyAngle = atan2(tempTrackC[2], tempTrackC[0]);
		}

		// Slots are refilled every 100 updates when some are empty, or at once when none are
		// active; initSlot leaves slots that are already filled alone.
		if (loadProgress % 100 == 99 && activeEnemies < enemyCount || activeEnemies == 0) {
			for (int i = 0; i < enemyCount; i++) {
				initSlot(i);
			}
			loadProgress = 0;
		}

		// deficit is how many more enemyTargets must be reached to get to lapTotal.
		deficit = lapTotal - endIndex;
		loadProgress++;
	}
	/**
	 * Fills an empty slot with a random bone that no other slot uses. Indexes out of range and
	 * slots that are already filled are ignored.
	 */
	public final void initSlot(int index) {
		if (index >= 0 && index < enemyCount) {
			if (enemyTargets[index] != -1) {
				return;
			}
			// randomRange is given 0 and target_count - 1 as bounds.
			enemyTargets[index] = randomRange(0, target_count - 1);
			for (int i = 0; i < enemyCount; i++) {
				if (i == index) {
					continue;
				}
				// pick again when another slot already uses this target
				if (enemyTargets[index] == enemyTargets[i]) {
					enemyTargets[index] = -1;
					// This retries by recursion until it draws an unused bone. If every bone is
					// already taken, which can happen when enemyCount exceeds target_count, it never
					// returns.
					initSlot(index);
					return;
				}
			}
			// activeEnemies is raised only once the target has been accepted.
			activeEnemies++;
			enemyAnim[index] = 0;
			enemyKinds[index] = randomRange(0, 2);
		}
	}
	public final void drawLabels(Graphics g) {
		if (gameMode != 1) {
			return;
		}

		for (int i = 0; i < enemyCount; i++) {
			if (enemyTargets[i] != -1 && enemyVisible[i]) {
				// The label is placed at the enemy's bone position moved by groundNormal, then
				// raised on screen by the per-level font offset.
				addVectors(tempTrackE, morphTargets[enemyTargets[i]], groundNormal);
				boolean visible;
				if (visible = projectPoint(screenPos, tempTrackE)) {
					fontMedium.setPalette(1);
					fontMedium.drawText(g, 130, (int) screenPos[0], (int) screenPos[1] - fontOffsets[level], 33);
				}
			}
		}
	}
	public final void drawEnemies() {
		if (gameMode != 1) {
			return;
		}

		for (int i = 0; i < enemyCount; i++) {
			if (enemyTargets[i] != -1 && enemyVisible[i]) {
				Mesh enemy = enemyKinds[i] == 0 ? bodyMesh : enemyMeshB;
				// With flags[1] set, a fresh Transform is made each time instead of resetting the
				// shared one.
				if (flags[1]) {
					cameraTransform = new Transform();
				} else {
					cameraTransform.setIdentity();
				}

				cameraTransform.postTranslate(morphTargets[enemyTargets[i]][0], morphTargets[enemyTargets[i]][1], morphTargets[enemyTargets[i]][2]);
				enemy.animate(enemyAnim[i]);
				renderNode(graphics3D, enemy, cameraTransform);
			}
		}

		if (bossAlert) {
			// The angle is given relative to the player's heading about the Y axis.
			renderWorld(graphics3D, enemyAngle - player.eulerAngles[1]);
		}
	}
	/**
	 * A null message clears the current one. The other arguments are kept in the fields kills,
	 * ammo and hp, which here hold the anchor, x and y.
	 */
	public final void showMessage(String msg, int fontStyle, int anchor, int x, int y) {
		if (msg == null) {
			clearMessage();
			return;
		}
		errorMessage = msg;
		messageFont2 = fontStyle;
		kills = anchor;
		ammo = x;
		hp = y;
		// The box starts 6 pixels left of and above the anchor point, and the text size then moves
		// it further.
		msgLeft = ammo - 6;
		deaths = hp - 6;
		fontMedium.setText(errorMessage);
		// Anchor bit 8 moves the box left by the full text width and bit 1 by half of it; bit 32
		// moves it up by the full line height and bit 2 by half.
		if ((kills & 8) != 0) {
			msgLeft -= SpriteFont.glyphWidth;
		} else if ((kills & 1) != 0) {
			msgLeft -= SpriteFont.glyphWidth >> 1;
		}

		if ((kills & 32) != 0) {
			deaths -= SpriteFont.lineHeight;
		} else if ((kills & 2) != 0) {
			deaths -= SpriteFont.lineHeight >> 1;
		}

		// The box is the text size plus 6 pixels of padding on each side, and a tile is a sixth of
		// it. For example, a width of 88 gives a box of 100 and tiles 16 wide.
		bonusCount2 = SpriteFont.glyphWidth + 12;
		msgHeight = SpriteFont.lineHeight + 12;
		checkpoint = bonusCount2 / 6;
		angle = msgHeight / 6;
		// One small tile in the colour chosen by cubeRow is built and drawn many times, so no
		// image the size of the whole box is needed.
		int[] data = new int[checkpoint * angle];

		for (int i = 0; i < checkpoint * angle; i++) {
			data[i] = colorBits[cubeRow];
		}

		messageImage = Image.createRGBImage(data, checkpoint, angle, true);
		// A collection is requested right after the image is created.
		System.gc();
	}
	public final void clearMessage() {
		errorMessage = null;
		messageImage = null;
		kills = 0;
	}
	public final void drawMessage(Graphics g) {
		if (!enabled) {
			return;
		}
		if (errorMessage != null) {
			g.setClip(msgLeft, deaths, bonusCount2, msgHeight);
			int x = msgLeft;

			// fill the box background with a 7x7 grid of tiles
			int col;
			for (col = 0; col < 7; col++) {
				int y = deaths;

				for (int row = 0; row < 7; row++) {
					g.drawImage(messageImage, x, y, 0);
					y += angle;
				}

				x += checkpoint;
			}

			// The clip is reset to the full screen before the border and text, which are drawn
			// outside the tile clip.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(borderColor);
			g.drawRect(msgLeft, deaths, bonusCount2, msgHeight);
			fontMedium.setPalette(messageFont2);
			fontMedium.drawText(g, errorMessage, ammo, hp, kills);
			drawBorderRunner(g, msgLeft, deaths, bonusCount2, msgHeight);
		}
	}
	public final void drawLoading(Graphics g) {
		if (!enabled) {
			return;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, clipY);
		digitFont.setPalette(fontSizes[cubeRow]);
		// The text is the loading line and a hint picked by cubeRow, joined by a newline.
		digitFont.drawWrappedText(g, new StringBuffer().append(strings[129]).append('\n').append(strings[heightTable[cubeRow]]).toString(), 4, cellCenterY, 6);
		fontLarge.setPalette(0);
		fontLarge.drawText(g, 268, screenWidth - 2, screenHeight - 2, 40);
	}
	/**
	 * Only rows 0 to 6 are loaded, since groundOrder is read by row. Any read error is swallowed,
	 * which can leave strings null or only partly filled.
	 */
	public final void loadStrings(int row) {
		if (row < 0 || row >= 7) {
			return;
		}

		try {
			strings = null;
			groundIndex = row;
			clearTextures();
			byte[] data = loadResource(groundOrder[row]);
			DataInputStream ds;
			(ds = new DataInputStream(new ByteArrayInputStream(data))).read();
			int count;
			strings = new String[count = ((ds.read() & 255) << 8) + (ds.read() & 255)];

			int i;
			for (i = 0; i < count; ++i) {
				byte[] bytes = new byte[ds.read() & 255];
				ds.read(bytes);

				try {
					strings[i] = new String(bytes, "ISO8859_1");
				} catch (Exception e) {
				}

				// Entry 252 gets the MIDlet-Version application property filled into it through
				// formatWithStrings.
				if (i == 252) {
					appProps[0] = GloftTJS3.instance.getAppProperty("MIDlet-Version");
					strings[i] = formatWithStrings(strings[i], appProps);
				}
			}

			ds.close();
			clearTextures();
		} catch (Exception e) {
		}
	}
	/**
	 * Returns the index of the face that holds vec, or -1. A negative face means a full scan;
	 * otherwise the search starts at face and spreads out both ways with wrap-around.
	 */
	public final int findClosest(float[] vec, int face) {
		if (!fromBundle) {
			return -1;
		}
		if (faceVertexIndices == null) {
			return -1;
		}
		int count = faceVertexIndices.length;
		int i;
		if (face < 0) {
			for (i = 0; i < count; i++) {
				if (isPointInFace(i, vec)) {
					return i;
				}
			}

			return -1;
		} else {
			if (isPointInFace(face, vec)) {
				return face;
			} else {
				// search outward from the given face in both directions
				for (i = 0; i <= count / 2; i++) {
					if (isPointInFace((face + i) % count, vec)) {
						return (face + i) % count;
					}

					if (isPointInFace((face - i + count) % count, vec)) {
						return (face - i + count) % count;
					}
				}

				return -1;
			}
		}
	}
	/**
	 * Gives the height interpolated from the first three vertices of the face, or 0 when there is
	 * no bundle data or no face matches. A face of -1 starts a search.
	 */
	public final float distanceTo(float[] vec, int face) {
		if (!fromBundle) {
			return 0.0F;
		}
		float dist = 0.0F;
		int faceIndex = face;
		if (face == -1) {
			faceIndex = findClosest(vec, -1);
		}

		if (faceIndex != -1) {
			float[][] corners = getFaceVertices(faceIndex);
			dist = interpolateHeight(corners[0], corners[1], corners[2], vec);
		}

		return dist;
	}
	public final void releaseMeshes() {
		int i;
		if (coinPos != null) {
			for (i = 0; i < coinCount; ++i) {
				coinPos[i] = null;
			}

			coinPos = (float[][]) null;
		}

		if (coinRest != null) {
			for (i = 0; i < coinCount; ++i) {
				coinRest[i] = null;
			}

			coinRest = (float[][]) null;
		}

		if (coinStart != null) {
			for (i = 0; i < coinCount; ++i) {
				coinStart[i] = null;
			}

			coinStart = (float[][]) null;
		}

		if (coinCorners != null) {
			for (i = 0; i < coinCount; ++i) {
				for (int corner = 0; corner < 4; ++corner) {
					coinCorners[i][corner] = null;
				}

				coinCorners[i] = (float[][]) null;
			}

			coinCorners = (float[][][]) null;
		}

		if (coinTransforms != null) {
			for (i = 0; i < coinCount; ++i) {
				coinTransforms[i] = null;
			}

			coinTransforms = null;
		}

		coinAngle = null;
		coinSX = null;
		coinSY = null;
		coinSZ = null;
		explodeMesh = null;
		idleMesh = null;
		coinHidden = null;
		coinFalling = null;
		coinAnim = null;
		coinCount = 0;
	}
	public final void loadMeshes(int index) {
		if (index < 0) {
			return;
		}

		byte[] data;
		setData(data = loadResource(index));
		// The coin block holds a count, and then per coin: position x, y, z in hundredths, an
		// angle in thousandths, and scale x, y, z in hundredths, all as ints.
		coinCount = readInt();
		coinPos = new float[coinCount][3];
		coinRest = new float[coinCount][3];
		coinStart = new float[coinCount][3];
		coinCorners = new float[coinCount][4][3];
		coinTransforms = new Transform[coinCount];
		coinAngle = new float[coinCount];
		coinSX = new float[coinCount];
		coinSY = new float[coinCount];
		coinSZ = new float[coinCount];
		coinHidden = new boolean[coinCount];
		coinFalling = new boolean[coinCount];
		coinAnim = new int[coinCount];

		for (int i = 0; i < coinCount; ++i) {
			coinPos[i][0] = (float) readInt() / 100.0F;
			coinPos[i][1] = (float) readInt() / 100.0F;
			coinPos[i][2] = (float) readInt() / 100.0F;
			copyVector(coinRest[i], coinPos[i]);
			setVector(coinStart[i], 0.0F, 0.0F, 0.0F);
			coinAngle[i] = (float) readInt() / 1000.0F;
			coinSX[i] = (float) readInt() / 100.0F;
			coinSY[i] = (float) readInt() / 100.0F;
			coinSZ[i] = (float) readInt() / 100.0F;
			coinTransforms[i] = new Transform();
			coinTransforms[i].postTranslate(coinRest[i][0], coinRest[i][1], coinRest[i][2]);
			coinTransforms[i].postRotate(coinAngle[i], 0.0F, 1.0F, 0.0F);
			// The scale is divided per axis by 5, 1 and 0.1. The four corners are then the shared
			// corner vectors put through this transform.
			coinTransforms[i].postScale(coinSX[i] / 5.0F, coinSY[i] / 1.0F, coinSZ[i] / 0.1F);
			transformPoint(coinCorners[i][0], coinTransforms[i], leftSide);
			transformPoint(coinCorners[i][1], coinTransforms[i], legVecB);
			transformPoint(coinCorners[i][2], coinTransforms[i], leftSideB);
			transformPoint(coinCorners[i][3], coinTransforms[i], legVecD);
			coinHidden[i] = false;
			coinFalling[i] = false;
			coinAnim[i] = 0;
		}

		if (explodeMesh == null) {
			// The meshes are loaded only once and kept across reloads. The sub-index depends on
			// whether cubeRow is 3.
			explodeMesh = getMesh(140, cubeRow == 3 ? 1 : 2);
		}

		if (idleMesh == null) {
			idleMesh = getMesh(140, cubeRow == 3 ? 3 : 4);
		}

	}
	public final void resetTransforms() {
		for (int i = 0; i < coinCount; ++i) {
			coinHidden[i] = false;
			coinFalling[i] = false;
			coinAnim[i] = 0;
			copyVector(coinRest[i], coinPos[i]);
			if (flags[1]) {
				coinTransforms[i] = new Transform();
			} else {
				coinTransforms[i].setIdentity();
			}

			coinTransforms[i].postTranslate(coinRest[i][0], coinRest[i][1], coinRest[i][2]);
			coinTransforms[i].postRotate(coinAngle[i], 0.0F, 1.0F, 0.0F);
			coinTransforms[i].postScale(coinSX[i] / 5.0F, coinSY[i] / 1.0F, coinSZ[i] / 0.1F);
		}

	}
	public final void drawMeshes(Graphics3D r) {
		for (int i = 0; i < coinCount; ++i) {
			// A hidden coin is still drawn while its fall is animating, and explodeMesh is used
			// for that.
			if ((!coinHidden[i] || coinFalling[i]) && isNearCamera(coinRest[i])) {
				if (coinFalling[i]) {
					explodeMesh.animate(coinAnim[i]);
					renderNode(r, explodeMesh, coinTransforms[i]);
				} else {
					renderNode(r, idleMesh, coinTransforms[i]);
				}
			}
		}

	}
	public final void updateExplosions() {
		for (int i = 0; i < coinCount; ++i) {
			if (coinFalling[i]) {
				// Each update adds the velocity in coinStart, then lowers the coin by
				// Actor.gravity.
				addInPlace(coinRest[i], coinStart[i]);
				coinRest[i][1] -= Actor.gravity;
				if (flags[1]) {
					coinTransforms[i] = new Transform();
				} else {
					coinTransforms[i].setIdentity();
				}

				coinTransforms[i].postTranslate(coinRest[i][0], coinRest[i][1], coinRest[i][2]);
				coinTransforms[i].postRotate(coinAngle[i], 0.0F, 1.0F, 0.0F);
				coinTransforms[i].postScale(coinSX[i] / 5.0F, coinSY[i] / 1.0F, coinSZ[i] / 0.1F);
				// The animation time goes up by 38 per update and stops at 233, which also ends
				// the fall. That is 7 updates from 0.
				coinAnim[i] += 38;
				if (coinAnim[i] > 233) {
					coinAnim[i] = 233;
					coinFalling[i] = false;
				}
			}
		}

	}
	public final void releaseGeometry() {
		int i;
		if (vertices != null) {
			for (i = 0; i < vertices.length; ++i) {
				vertices[i] = null;
			}

			vertices = (float[][]) null;
		}

		if (faces != null) {
			// faces is cleared up to doorCount, and doorCount is then reset to 0.
			for (i = 0; i < doorCount; ++i) {
				faces[i] = null;
			}

			faces = (short[][]) null;
			doorCount = 0;
		}

	}
	public final void loadGeometry(int index) {
		if (index < 0) {
			return;
		}

		byte[] data;
		setData(data = loadResource(index));
		// The geometry block holds a short vertex count, then vertices in thousandths, then a
		// short face count, and then per face a short length, its vertex indices, and a second
		// list of the same length.
		short count = readShort();
		vertices = new float[count][];

		int i;
		int upTo;
		for (i = 0; i < count; ++i) {
			vertices[i] = new float[3];
			vertices[i][0] = (float) readInt() / 1000.0F;
			vertices[i][1] = (float) readInt() / 1000.0F;
			vertices[i][2] = (float) readInt() / 1000.0F;
		}

		doorCount = readShort();
		faces = new short[doorCount][];

		for (i = 0; i < doorCount; ++i) {
			short vc = readShort();
			faces[i] = new short[vc];

			for (upTo = 0; upTo < vc; ++upTo) {
				faces[i][upTo] = readShort();
			}

			// a second list of the same length follows and is skipped
			for (upTo = 0; upTo < vc; ++upTo) {
				readShort();
			}
		}

	}
	public final void updateCoins() {
		if (!coinsEnabled) {
			return;
		}

		if (player.carryingBonus) {
			bonusAngle += 75.0F;
		} else {
			bonusAngle += 15.0F;
		}

		for (int i = 0; i < bonusCount; i++) {
			// An inactive bonus comes back 10 s after pickup for kind 0 and 20 s for the other
			// kinds, measured by elapsedTime.
			if (!bonusActive[i] && elapsedTime - bonusRespawn[i] > (bonusKinds2[i] == 0 ? 10000L : 20000L)) {
				bonusActive[i] = true;
			}
		}

		if (player.carryingBonus) {
			int index = player.activeBonus;
			copyVector(tempButton, player.position);
			tempButton[1] += player.height + 1.25F;
			copyVector(bonusPos[index], tempButton);
			// The carried bonus floats 1.25 above the player's head and shrinks by 0.075 per
			// update. After about 14 updates it drops below 0, which completes the collection.
			bonusScale[index] -= 0.075F;

			if (bonusScale[index] < 0.0F) {
				player.carryingBonus = false;
				player.bonusCollected = true;
				// The collected bonus is moved to the player's home position at full size and
				// stays inactive until its respawn time.
				copyVector(bonusPos[index], player.homePosition);
				bonusScale[index] = 1.0F;

				if (bonusKinds2[index] == 1) {
					player.bonusPoints += 5;
				} else if (bonusKinds2[index] == 2) {
					player.bonusPoints += 10;
				}

				player.activeBonus = -1;
				bonusActive[index] = false;
				player.bonusReady = false;
				bonusRespawn[index] = elapsedTime;
			}
		}
	}
	public final int findNearestCoin() {
		int nearest = -1;
		// Only bonuses closer than 100 units (10000 squared) can be chosen.
		float bestDistance = 10000.0F;

		for (int i = 0; i < bonusCount; i++) {
			if (!bonusActive[i] || i == player.activeBonus) {
				continue;
			}

			float limit;
			// The reach depends on the kind: 50 for kind 1, 30 for kind 2, and 65 otherwise. The
			// search is measured from actors[1], not from player.
			if (bonusKinds2[i] == 1) {
				limit = 50.0F;
			} else if (bonusKinds2[i] == 2) {
				limit = 30.0F;
			} else {
				limit = 65.0F;
			}

			subtractVectors(tempButtonB, actors[1].position, bonusPos[i]);
			float dist;
			if (!((dist = lengthSquared(tempButtonB)) > limit * limit) && !(dist > bestDistance) && isInRange(bonusPos[i], 1.0F, actors[1].position, limit, 45.0F)) {
				bestDistance = dist;
				nearest = i;
			}
		}

		return nearest;
	}
	public final void drawCoins(Graphics3D g3d) {
		if (!coinsEnabled) {
			return;
		}

		for (int i = 0; i < bonusCount; i++) {
			if (!bonusActive[i]) {
				continue;
			}

			float range;
			if (bonusKinds2[i] == 1) {
				range = 50.0F;
			} else if (bonusKinds2[i] == 2) {
				range = 30.0F;
			} else {
				range = 65.0F;
			}

			if (isInRange(bonusPos[i], 1.0F, cameraPos4, range, fieldOfView2 / 2.0F)) {
				if (flags[1]) {
					cameraTransform = new Transform();
				} else {
					cameraTransform.setIdentity();
				}
				cameraTransform.postTranslate(bonusPos[i][0], bonusPos[i][1], bonusPos[i][2]);
				cameraTransform.postRotate(bonusAngle, 0.0F, 1.0F, 0.0F);
				cameraTransform.postScale(bonusScale[i], bonusScale[i], bonusScale[i]);

				if (bonusKinds2[i] == 1) {
					bonusMesh.getAppearance(0).setTexture(0, baseTexture);
				} else if (bonusKinds2[i] == 2) {
					bonusMesh.getAppearance(0).setTexture(0, bonusTexB);
				}

				renderNode(g3d, bonusMesh, cameraTransform);
			}
		}
	}
	public final void resetCoins() {
		bonusAngle = 0.0F;
		int randomize = 0;
		// Kinds 1 and 2 are picked at random only when gameMode and challengeKind are both 3; otherwise
		// every bonus is kind 0 and keeps its mesh texture.
		if (gameMode == 3 && challengeKind == 3) {
			randomize = 1;
		}

		for (int i = 0; i < bonusCount; i++) {
			bonusActive[i] = true;
			bonusScale[i] = 1.0F;
			bonusRespawn[i] = 0L;

			if (randomize != 0) {
				bonusKinds2[i] = randomRange(1, 3);
			} else {
				bonusKinds2[i] = 0;
			}
		}
	}
	public final void loadLevel2(int index) {
		// A negative trackPrizes entry means the level has no bonuses, and coinsEnabled is left as
		// it was.
		if (trackPrizes[index] < 0) {
			return;
		}
		coinsEnabled = true;
		loadVertices(trackPrizes[index]);
		bonusMesh = getMesh(138, 0);

		if (gameMode == 3 && challengeKind == 3) {
			baseTexture = getTexture(150);
			bonusTexB = getTexture(149);
		}

		resetCoins();
	}
    public static boolean[] firstFlagRow = GameCanvas.deviceFlagTable[0];
    public static boolean enabledFlag;
    public static int stateCode;
    public SpriteFont menuFont;
    public static float deltaTime;
    public static float globalScale;
    public SpriteFont auxFont;
    public static int heightIndex;
    public static int lineCount;
    public static int selection;
    public static SpriteFont largeFont;
    public static SpriteFont smallFont;
    public static Appearance sharedAppearance;
    public static Image[] images;
    public float progress;
    public Actor otherRacer;
    public static int raceType;
    public static final int[] keyPads;
    public static final int[] keyDirs;
    public static final int[] scoreThresholds;
    public static int dirIndex;
    public static int coins2;
    public static int[] offsetA;
    public int[] stackAn = new int[15];
    public int[] stackAh = new int[15];
    public int eventType;
    public static final int[] bonusBlockWidths;
    public int[] itemIds2 = new int[10];
    public int hintFlow = 0;
    public boolean firstRun = false;
    public int lastRow = 0;
    public final void loadVertices(int block) {
        // A negative block loads nothing and leaves the current bonus arrays as they are.
        if (block < 0) {
            return;
        }
        setData(loadResource(block));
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
                unlockedFlags[i] = false;
            } else {
                unlockedFlags[i] = true;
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
        this.bonusTimer = -1;
        this.lastRow = 0;
        this.firstRun = false;
        this.hintsOn = true;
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
            unlockedFlags[i] = false;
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
        setData(loadResource(132));
        int count = readInt();
        offsetA = new int[count];
        for (int i = 0; i < count; i++) {
            offsetA[i] = readInt();
        }
        setData(loadResource(133));
        int count2 = readInt();
        coinValues = new int[count2];
        for (int i2 = 0; i2 < count2; i2++) {
            coinValues[i2] = readInt();
        }
        setData(loadResource(130));
        int count3 = readInt();
        baseValues = new int[count3];
        for (int i3 = 0; i3 < count3; i3++) {
            baseValues[i3] = readInt();
        }
        setData(loadResource(131));
        int count4 = readInt();
        maxValues = new int[count4];
        for (int i4 = 0; i4 < count4; i4++) {
            maxValues[i4] = readInt();
        }
        setData(loadResource(129));
        int count5 = readInt();
        fixedValues = new int[count5];
        for (int i5 = 0; i5 < count5; i5++) {
            fixedValues[i5] = readInt();
        }
        setData(loadResource(135));
        int count6 = readInt();
        levelScores = new int[count6];
        for (int i6 = 0; i6 < count6; i6++) {
            levelScores[i6] = readInt();
        }
        setData(loadResource(134));
        int count7 = readInt();
        costTable = new int[count7];
        for (int i7 = 0; i7 < count7; i7++) {
            costTable[i7] = readInt();
        }
    }
    public final int computeBonus() {
        int compensationValue = 0;
        if (gameMode == 0) {
            int rank = player.rank - 1;
            // costTable holds 8 entries per ground: 2 slot columns of 4 ranks each. For example,
            // cubeRow 1, currentSlot%5 = 1 and rank 3 give 8 + 4 + 2 = index 14.
            compensationValue = costTable[(cubeRow * 2 * 4) + ((currentSlot % 5) * 4) + rank];
        } else if (gameMode == 1) {
            if (this.altLayout) {
                // Each unit of endIndex - lapTotal is worth 500, capped per ground. For example, a
                // difference of 3 gives 1500 unless maxValues is lower.
                int extra = (this.endIndex - this.lapTotal) * 500;
                if (extra > maxValues[cubeRow]) {
                    extra = maxValues[cubeRow];
                }
                compensationValue = baseValues[cubeRow] + extra;
            }
        } else if (gameMode == 2) {
            if (this.altLayout) {
                // Half of the value above maxCars counts here, capped by coinValues for the
                // ground.
                int extra = ((int) player.value - targetValue) >> 1;
                if (extra > coinValues[cubeRow]) {
                    extra = coinValues[cubeRow];
                }
                compensationValue = offsetA[cubeRow] + extra;
            }
        } else if (gameMode == 3 && this.altLayout) {
            compensationValue = fixedValues[cubeRow];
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
        if (index < 2) {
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
        if (gameMode == 0) {
            // bonusBlockWidths gives, per ground, the worst rank that still counts as solved.
            if (player.rank <= bonusBlockWidths[cubeRow]) {
                cellDone[currentSlot] = true;
            }
        } else if (this.altLayout) {
            cellDone[currentSlot] = true;
        }
    }
    public final void fireTriggers() {
        if (cubeRow < 6) {
            // bestFlags holds 4 entries per ground, and entry 1 is awarded when all five cells of
            // the ground are done.
            int i2 = (cubeRow * 4) + 1;
            if (bestFlags[i2] && isAllFlagged(cubeRow)) {
                bestFlags[i2] = false;
                pushEvent(3, i2);
                percent++;
            }
        }
        // The loop stops at the first threshold above totalScore, so blockShapes must be ordered
        // by ascending column 0 or later entries are skipped.
        for (int i3 = 0; i3 < keyMapSize && totalScore >= blockShapes[i3][0]; i3++) {
            int i2 = blockShapes[i3][1];
            if (bestFlags[i2]) {
                bestFlags[i2] = false;
                pushEvent(3, i2);
                percent++;
            }
        }
        int i;
        // A negative colorPalette entry means no award for that cursorStep.
        if (mode == 2 && (i = colorPalette[cursorStep]) >= 0 && bestFlags[i] && meshIndices[0] == 0) {
            bestFlags[i] = false;
            pushEvent(3, i);
            percent++;
        }
    }
    public final void updateProgress() {
        if (gameMode == 0) {
            // levelStars keeps two bytes per ground, one per slot column. The value -1 written by
            // resetState reads as 255 through the mask, so any rank beats it.
            int starIndex = (cubeRow * 2) + (currentSlot % 5);
            int starValue = levelStars[starIndex] & 255;
            if (player.rank < starValue) {
                levelStars[starIndex] = (byte) (player.rank & 255);
            }
            int star0 = levelStars[cubeRow * 2] & 255;
            int star1 = levelStars[(cubeRow * 2) + 1] & 255;
            // Ranking first in both columns unlocks the next ground, and only once, because
            // unlockedFlags[next] is then cleared.
            if (star0 == 1 && star1 == 1) {
                int next = cubeRow - 0 + 1;
                if (next < 6 && unlockedFlags[next]) {
                    pushEvent(0, next);
                    percent++;
                    unlockedFlags[next] = false;
                }
            }
            // coins2 advances only when it equals the next ground, so row rewards arrive in order
            // and each at most once.
            if (coins2 < 7 && coins2 == cubeRow + 1 && star0 <= keyDirs[coins2] && star1 <= keyDirs[coins2]) {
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
        // the row is taken again each time the index advances, so the check uses the row of dirIndex
        int row = dirIndex / 3;
        // 21 = 7 rows × 3 score thresholds. Each passed threshold reports the encoded slot row*5 +
        // (dirIndex%3) + 2, which are the slot indices 2..4.
        while (row < 7 && !activeFlags[row] && dirIndex < 21 && totalScore >= levelScores[dirIndex]) {
            pushEvent(2, (row * 5) + (dirIndex % 3) + 2);
            percent += 2;
            dirIndex++;
            row = dirIndex / 3;
        }
        // At most three drop thresholds exist, and each one passed is reported once because
        // dropCount only grows.
        while (dropCount < 3 && totalScore >= scoreThresholds[dropCount]) {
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
                line2 = new StringBuffer().append(strings[keyPads[slotIndex]]).append("\n").append(strings[278]).append(" ").append(strings[heightTable[slotRow]]).toString();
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
        fontMedium.setPalette(1);
        fontMedium.drawText(g, line1, centerX, brightnessTable[level], 17);
        fontMedium.setPalette(0);
        fontMedium.drawText(g, line2, centerX, rewardTimes[level], 17);
        // A new banner is started only every 5th frame, which limits how fast the 10 slots refill.
        if (frameCounter2 % 5 == 0) {
            addMessage(randomRange(0, screenWidth), randomRange(hintYs[level], hintYOffsets[level]));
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
        int totalFrames = bannerSprite.getFrameCount(0);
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
                // slotKinds[row]; other columns use their own index.
                int tableIndex = keyPads[i4] == 39 ? 4 + slotKinds[i2] : i4;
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
        int idx = keyPads[column] == 39 ? 4 + slotKinds[row] : column;
        int n = menuItems[idx];
        // The one stored record and the new value are sorted together. Which end is kept depends
        // on whether n < 1, and only depth 1 is stored.
        int[] sorted = new int[2];
        for (int i = 0; i < 1; i++) {
            sorted[i] = gridLevels[row][column][i];
        }
        sorted[1] = value;
        boolean ascending = n < 1;
        sortDescending(sorted, 0, 1);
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
     * Save layout inside the 358-byte buffer: 1..7 settings, 8..13 unlockedFlags, 14..19 achievedFlags,
     * 20..26 activeFlags, 27..33 bonusTaken, 34..68 cellShown, 69..103 cellDone, 104..117
     * levelStars, 118 coins2, 119 dirIndex, 120..123 totalScore, 124 percent, 125..180 bestScores,
     * 181..320 gridLevels, 321..326 misc, 327..332 anim/packet, 333..356 bestFlags. Byte 0 is not
     * written here.
     */
    public final void saveState() {
        checkBuffer[1] = (byte) (checkOk ? 1 : 0);
        checkBuffer[2] = (byte) (checkDone ? 1 : 0);
        // Byte 3 is rewritten only while checkOk is false; otherwise it keeps whatever value it
        // already held.
        if (!checkOk) {
            checkBuffer[3] = (byte) stringSetIndex;
        }
        checkBuffer[4] = (byte) difficulty4;
        checkBuffer[5] = (byte) (paused3 ? 1 : 0);
        checkBuffer[6] = (byte) (hasSave ? 1 : 0);
        checkBuffer[7] = (byte) (this.soundEnabled ? 1 : 0);
        for (int i = 0; i < 6; i++) {
            checkBuffer[8 + i] = (byte) (unlockedFlags[i] ? 1 : 0);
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
        // A bonusTimer of -1 is stored as the byte 0xFF.
        checkBuffer[321] = (byte) this.bonusTimer;
        checkBuffer[322] = (byte) this.lastRow;
        checkBuffer[323] = (byte) (this.firstRun ? 1 : 0);
        checkBuffer[324] = (byte) (this.hintsOn ? 1 : 0);
        checkBuffer[325] = (byte) this.hintFlow;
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
	public int currentLevelId2;
	public static SpriteFont fontDefault;
	public boolean waiting = false;
	public static SpriteFont fontSmall;
	public static long currentTime;
	public float[] cameraForward;
	public static float[] towardsCamera;
	public short[] indices;
	public int nextState;
	public static final int[] checkPads;
	public int currentStep = -1;
	public int nextStep = -1;
	public String prompt;
	public int dirtyFlags;
	public int textY;
	public int lineWidth;
	public int cursorRow;
	public int cursorCol;
	public int camX;
	public int camY;
	public int bossHp;
	public int bossPhase;
	public String messageText = null;
	public int cutsceneIndex;
	public int lastSelected = -1;
	public int fadeLevel;
	public int effectType;
	public int effectDuration;
	public int effectTime;
	public int messageFont;
	public int[] effectParams = new int[2];
	// Creates the save record on first use, then either writes the current state or loads it back.
	public final void syncRecordStore(final boolean boolean1)
	{
		try
		{
			RecordStore store;
			// Opens the store and creates it when missing; an empty store gets a freshly reset
			// state first, so the read branch always has record 1 to load.
			if ((store = RecordStore.openRecordStore("GloftTJS3", true)).getNumRecords() == 0)
			{
				GameCanvas.initSaveData();
				this.resetState();
				this.saveState();
				// Every save record is 358 bytes long; the field offsets used when reading below
				// must stay inside that length.
				store.addRecord(GameCanvas.checkBuffer, 0, 358);
			}
			// Passing true writes the current state over record 1; passing false reads record 1
			// back into the static and instance fields.
			if (boolean1)
			{
				this.saveState();
				store.setRecord(1, GameCanvas.checkBuffer, 0, 358);
			}
			else
			{
				GameCanvas.checkBuffer = store.getRecord(1);
				// Booleans are stored one per byte, and only the value 1 reads back as true; any
				// other byte reads as false.
				GameCanvas.checkOk = GameCanvas.checkBuffer[1] == 1;
				GameCanvas.checkDone = GameCanvas.checkBuffer[2] == 1;
				GameCanvas.stringSetIndex = GameCanvas.checkBuffer[3];
				GameCanvas.difficulty4 = GameCanvas.checkBuffer[4];
				GameCanvas.paused3 = GameCanvas.checkBuffer[5] == 1;
				GameCanvas.hasSave = GameCanvas.checkBuffer[6] == 1;
				this.soundEnabled = GameCanvas.checkBuffer[7] == 1;
				for (int int1 = 0; int1 < 6; ++int1)
					GameCanvas.unlockedFlags[int1] = GameCanvas.checkBuffer[8 + int1] == 1;
				for (int int1 = 0; int1 < 6; ++int1)
				{
					for (int int2 = 0; int2 < 4; ++int2)
						GameCanvas.bestFlags[int1 * 4 + int2] = GameCanvas.checkBuffer[333 + int1 * 4 + int2] == 1;
					GameCanvas.achievedFlags[int1] = GameCanvas.checkBuffer[14 + int1] == 1;
				}
				for (int int1 = 0; int1 < 7; ++int1)
				{
					GameCanvas.activeFlags[int1] = GameCanvas.checkBuffer[20 + int1] == 1;
					GameCanvas.bonusTaken[int1] = GameCanvas.checkBuffer[27 + int1] == 1;
					for (int int2 = 0; int2 < 5; ++int2)
					{
						// These are two 7 by 5 blocks, one starting at 34 and one at 69; each runs
						// for 35 bytes, so the star pairs begin at 104.
						GameCanvas.cellShown[int1 * 5 + int2] = GameCanvas.checkBuffer[34 + int1 * 5 + int2] == 1;
						GameCanvas.cellDone[int1 * 5 + int2] = GameCanvas.checkBuffer[69 + int1 * 5 + int2] == 1;
					}
					GameCanvas.levelStars[int1 * 2] = GameCanvas.checkBuffer[104 + int1 * 2];
					GameCanvas.levelStars[int1 * 2 + 1] = GameCanvas.checkBuffer[104 + int1 * 2 + 1];
				}
				for (int int1 = 0; int1 < 3; ++int1)
				{
					GameCanvas.animFlags[int1] = GameCanvas.checkBuffer[327 + int1] == 1;
					GameCanvas.packetBuffer[int1] = GameCanvas.checkBuffer[330 + int1];
				}
				GameCanvas.coins2 = GameCanvas.checkBuffer[118];
				GameCanvas.dirIndex = GameCanvas.checkBuffer[119];
				// Offsets passed to readSaveInt are spaced four bytes apart, as 120 to 124 and then
				// 125, 129 and so on.
				GameCanvas.totalScore = GameCanvas.readSaveInt(120);
				GameCanvas.percent = GameCanvas.checkBuffer[124];
				for (int int1 = 0; int1 < 14; ++int1)
					GameCanvas.bestScores[int1] = GameCanvas.readSaveInt(125 + int1 * 4);
				int int1 = 0;
				for (int int2 = 0; int2 < 7; ++int2)
					for (int int3 = 0; int3 < 5; ++int3)
						for (int int4 = 0; int4 < 1; ++int4)
						{
							// The innermost dimension has size 1, so the 35 grid values fill 181
							// to 320, and the single bytes resume at 321.
							GameCanvas.gridLevels[int2][int3][int4] = GameCanvas.readSaveInt(181 + int1 * 4);
							++int1;
						}
				this.bonusTimer = GameCanvas.checkBuffer[321];
				this.lastRow = GameCanvas.checkBuffer[322];
				this.firstRun = GameCanvas.checkBuffer[323] == 1;
				this.hintsOn = GameCanvas.checkBuffer[324] == 1;
				// The stored byte picks between the two guided flows: 1 runs startStep and
				// checkStepAdvance, and 2 runs startSecondaryStep and checkSecondaryStep.
				this.hintFlow = GameCanvas.checkBuffer[325];
				GameCanvas.dropCount = GameCanvas.checkBuffer[326];
			}
			// The store is closed only on success; any exception, a failed read included, is
			// swallowed, leaving fields partly loaded and the store open.
			store.closeRecordStore();
		}
		catch (final Exception exception1) {}
	}
	/**
	 * Only one vibration can be pending at a time; a new request is ignored until pulseVibration
	 * has used up the pending one.
	 */
	public static final void queueVibration(final int int1)
	{
		if (hasSave && checkIndex == 0)
		{
			pauseState = int1;
			checkIndex = 1;
		}
	}
	/**
	 * Takes the pending request and passes the stored value to Display.vibrate, but only while
	 * hasSave is set.
	 */
	public static final void pulseVibration()
	{
		if (hasSave && checkIndex > 0)
			try
			{
				--checkIndex;
				Display.getDisplay(GloftTJS3.instance).vibrate(pauseState);
			}
			catch (final Exception exception1)
			{
				exception1.printStackTrace();
			}
	}
	public final void clearPrompt()
	{
		this.prompt = null;
		this.currentStep = -1;
	}
	/**
	 * Starts step int1 of the first guided flow, range 0 to 7; step 0 may interrupt any step, but
	 * other steps start only when nothing is showing.
	 */
	public final void startStep(final int int1)
	{
		if (this.hintsOn && this.hintFlow == 1)
		{
			if (this.gameMode != 0)
				return;
			if (int1 < 0 || int1 > 7)
				return;
			if (this.currentStep >= 0 && int1 != 0)
				return;
			// bonusTimer holds the last step finished, so steps already done are not shown again;
			// step 0 may repeat only while fewer than two rows have been counted.
			if (this.bonusTimer >= int1 && (this.lastRow >= 2 || int1 != 0))
				return;
			this.currentStep = int1;
			if (this.currentStep == 0)
				++this.lastRow;
			// camX chooses the layout: 0 draws the text still, 1 scrolls it as a ticker. A ticker
			// is needed when the text is wider than the clip.
			this.camX = 1;
			this.prompt = this.strings[198 + this.currentStep];
			if (this.currentStep == 0)
			{
				this.camX = 0;
				// Step 0 is drawn three quarters of the way down the screen, for example at 240
				// when screenHeight is 320.
				this.textY = GameCanvas.screenHeight * 3 >> 2;
			}
			else
			{
				GameCanvas.fontLarge.setText(this.prompt);
				this.lineWidth = SpriteFont.glyphWidth;
				if (this.lineWidth < GameCanvas.clipWidth)
					this.camX = 0;
				this.textY = this.bottomY2;
			}
			if (this.camX == 0)
			{
				this.dirtyFlags = GameCanvas.angleStep;
				this.cursorCol = 17;
			}
			else
			{
				this.dirtyFlags = GameCanvas.clipWidth;
				this.cursorCol = 20;
				this.bossHp = 0;
			}
			if (this.currentStep == 1 || this.currentStep == 2)
				this.bossPhase = this.player.distance;
		}
	}
	/**
	 * Draws the current prompt each frame and also moves its scroll position, so it has to be
	 * called once per frame.
	 */
	public final void paintPrompt(final Graphics graphics)
	{
		if (!this.hintsOn)
			return;
		if (this.gameMode != 0 && this.gameMode != 4)
			return;
		if (GameCanvas.gameState < 3)
		{
			if (this.gameMode == 4)
			{
				graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				GameCanvas.digitFont.setPalette(0);
				GameCanvas.digitFont.drawText(graphics, 197, GameCanvas.centerX, this.cellCenterY, 3);
				return;
			}
			if (this.prompt != null)
				GameCanvas.fontLarge.drawText(graphics, this.prompt, this.dirtyFlags, this.textY, this.cursorCol);
		}
		else if (this.prompt != null)
		{
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCanvas.fontLarge.setPalette(0);
			if (this.gameMode == 4)
			{
				if (this.currentStep != 12 && this.currentStep != 11)
				{
					// checkSizes, checkLimits and checkPads are indexed by level; they give the
					// top margin, the bottom margin and the padding of the text box.
					final int int1 = GameCanvas.checkSizes[GameCanvas.level];
					final int int2 = GameCanvas.checkLimits[GameCanvas.level];
					final int int3 = int1 + int2;
					// Long texts scroll up and down between the top and bottom margins, pausing at each end.
					if (this.camX == 3)
					{
						--this.textY;
						// The lowest allowed textY puts the last line of text at the bottom
						// margin; after 16 frames held there, the direction changes to downward.
						if (this.textY < this.bottomY2 - int2 - this.cursorRow - GameCanvas.checkPads[GameCanvas.level])
						{
							++this.camY;
							if (this.camY > 15)
							{
								this.camY = 0;
								this.camX = 4;
							}
							this.textY = this.bottomY2 - int2 - this.cursorRow - GameCanvas.checkPads[GameCanvas.level];
						}
					}
					else if (this.camX == 4)
					{
						++this.textY;
						if (this.textY > int1 + GameCanvas.checkPads[GameCanvas.level])
						{
							++this.camY;
							if (this.camY > 15)
							{
								this.camY = 0;
								this.camX = 3;
							}
							this.textY = int1 + GameCanvas.checkPads[GameCanvas.level];
						}
					}
					// The clip limits drawing to the band between the margins; the full-screen
					// clip is put back afterwards so later drawing is not cut off.
					graphics.setClip(0, int1, GameCanvas.screenWidth, this.bottomY2 - int3);
					GameCanvas.fontLarge.drawText(graphics, this.prompt, this.dirtyFlags, this.textY, this.cursorCol);
					graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				}
				else
				{
					if (this.currentStep == 12)
					{
						GameCanvas.fontMedium.setPalette(1);
						GameCanvas.fontLarge.setPalette(0);
						GameCanvas.fontLarge.drawText(graphics, 27, GameCanvas.centerX, GameCanvas.clipY + GameCanvas.frameTimer, 3);
					}
					else
					{
						GameCanvas.fontMedium.setPalette(0);
					}
					GameCanvas.fontMedium.drawText(graphics, this.prompt, GameCanvas.centerX, this.cellCenterY, 3);
				}
			}
			else
			{
				// Ticker mode: the text moves left and wraps around, counting completed passes.
				if (this.camX == 1)
				{
					this.dirtyFlags -= 4;
					// Once the text has moved fully off the left edge it comes back in at the
					// right of the clip, and bossHp counts the completed passes.
					if (this.dirtyFlags + this.lineWidth < 0)
					{
						this.dirtyFlags = GameCanvas.clipWidth;
						++this.bossHp;
					}
				}
				GameCanvas.fontLarge.drawText(graphics, this.prompt, this.dirtyFlags, this.textY, this.cursorCol);
			}
		}
	}
	/**
	 * Moves the first guided flow forward when the player has done what the current step asks;
	 * bonusTimer records each finished step.
	 */
	public final void checkStepAdvance()
	{
		if (!this.hintsOn || this.hintFlow != 1)
			return;
		if (this.gameMode != 0)
			return;
		switch (this.currentStep)
		{
			case 0: {
				// Step 0 waits for countdownTick to reach 60; the first time it goes on to step 1,
				// and later it continues after the last finished step.
				if (this.countdownTick >= 60)
				{
					if (this.lastRow == 1)
					{
						this.bonusTimer = this.currentStep;
						this.clearPrompt();
						this.startStep(1);
						return;
					}
					if (this.bonusTimer < 0)
						this.bonusTimer = 0;
					this.clearPrompt();
					this.startStep(this.bonusTimer + 1);
				}
				break;
			}
			case 1: {
				if (this.player.distance - this.bossPhase > 0)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
					this.startStep(2);
				}
				break;
			}
			case 2: {
				if (this.player.distance - this.bossPhase > 3)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
					this.startStep(3);
				}
				break;
			}
			case 3: {
				// Step 3 ends after the ticker text has gone past more than once; no next step is
				// started from here.
				if (this.bossHp > 1)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
				}
				break;
			}
			case 4: {
				if (this.player.hasJumped)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
					this.startStep(5);
				}
				break;
			}
			case 5: {
				if (this.player.hasSlid)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
					this.startStep(6);
				}
				break;
			}
			case 6: {
				if (this.player.onTrack && this.player.lateralSpeeds[1] >= 0.0f && this.player.lateralOffsets[1] < -0.5f)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
					this.startStep(7);
				}
				break;
			}
			case 7: {
				if (this.player.crashState != 0)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
				}
				break;
			}
			default: {
				break;
			}
		}
	}
	/**
	 * Shows step int1 of the second guided flow. Steps 8 to 10 and 11 and 12 use their own
	 * strings; the other steps reuse the first flow's strings.
	 */
	public final void startSecondaryStep(final int int1)
	{
		if (!this.hintsOn || this.hintFlow != 2)
			return;
		if (this.gameMode != 4)
			return;
		if (!this.firstRun)
			this.firstRun = true;
		this.currentStep = int1;
		if (this.currentStep <= 10 && this.currentStep >= 8)
			this.prompt = this.strings[206 + this.currentStep - 8];
		else if (this.currentStep == 11)
			this.prompt = this.strings[209];
		else if (this.currentStep == 12)
		{
			this.prompt = this.strings[210];
			// Clears some bits in controlFlags while the final step is showing.
			GameCanvas.controlFlags &= 0xFFFFEF9F;
		}
		else
			this.prompt = this.strings[198 + this.currentStep];
		final byte[] array = GameCanvas.fontLarge.wrap(this.prompt, GameCanvas.screenWidth);
		GameCanvas.fontLarge.setLayout(array);
		this.dirtyFlags = GameCanvas.centerX;
		this.textY = this.cellCenterY;
		this.lineWidth = SpriteFont.glyphWidth;
		this.cursorRow = SpriteFont.textHeight;
		this.cursorCol = 3;
		this.camX = 0;
		// When the wrapped text is taller than the space between the margins, it starts at the top
		// and scrolls, as mode 4 in paintPrompt.
		if (this.cursorRow > this.bottomY2 - GameCanvas.checkSizes[GameCanvas.level] - GameCanvas.checkLimits[GameCanvas.level])
		{
			this.camX = 4;
			this.textY = GameCanvas.checkSizes[GameCanvas.level] + GameCanvas.checkPads[GameCanvas.level];
			this.camY = 0;
			this.cursorCol = 17;
		}
		try
		{
			// Turns the wrapped bytes back into the prompt; if this fails, the unwrapped prompt is
			// kept.
			this.prompt = new String(array, "ISO8859_1");
		}
		catch (final Exception ex) {}
		if (this.currentStep == 1)
			this.bossPhase = this.player.travelled;
		else if (this.currentStep == 2)
			this.bossPhase = this.player.travelled;
		// Saves the start time so that the timed checks in checkSecondaryStep measure from when
		// the step was shown.
		this.lastTickTime = GameCanvas.currentTime;
	}
	/**
	 * Each task step, once done, goes through step 11, a 2-second interlude, before the step saved
	 * in nextStep starts. The order is 1, 2, 4, 8, 9, 10, 5, 6, 7 and then 12.
	 */
	public final void checkSecondaryStep()
	{
		if (!this.hintsOn || this.hintFlow != 2)
			return;
		if (this.gameMode != 4)
			return;
		boolean boolean1 = false;
		switch (this.currentStep)
		{
			case 1: {
				if (this.player.travelled - this.bossPhase <= 0)
					return;
				this.nextStep = 2;
				this.startSecondaryStep(11);
				break;
			}
			case 2: {
				if (this.player.travelled - this.bossPhase <= 3)
					return;
				this.nextStep = 4;
				this.startSecondaryStep(11);
				break;
			}
			case 4: {
				if (!this.player.hasJumped)
					return;
				this.nextStep = 8;
				this.startSecondaryStep(11);
				break;
			}
			case 5: {
				if (!this.player.hasSlid)
				{
					// The timer resets for as long as the player is not sliding, so the slide has
					// to be held more than 1.5 seconds without a break.
					this.lastTickTime = GameCanvas.currentTime;
					return;
				}
				if (GameCanvas.currentTime - this.lastTickTime <= 1500L)
					return;
				this.nextStep = 6;
				this.startSecondaryStep(11);
				break;
			}
			case 6: {
				if (!this.player.onTrack || this.player.lateralSpeeds[1] < 0.0f || this.player.lateralOffsets[1] >= -0.5f)
					return;
				this.nextStep = 7;
				this.startSecondaryStep(11);
				break;
			}
			case 7: {
				if (this.player.crashState == 0)
				{
					this.lastTickTime = GameCanvas.currentTime;
					return;
				}
				if (GameCanvas.currentTime - this.lastTickTime <= 2000L)
					return;
				this.startSecondaryStep(12);
				this.player.dirty = true;
				break;
			}
			case 8: {
				// lastIndex is inclusive; tile types 5 to 16 meet this step.
				for (int int1 = 0; int1 <= this.player.lastIndex; ++int1)
					if (this.player.tileTypes[int1] >= 5 && this.player.tileTypes[int1] <= 16)
					{
						boolean1 = true;
						break;
					}
				if (!boolean1)
					return;
				this.nextStep = 9;
				this.startSecondaryStep(11);
				break;
			}
			case 9: {
				for (int int1 = 0; int1 <= this.player.lastIndex; ++int1)
					if (this.player.tileTypes[int1] == 3 || this.player.tileTypes[int1] == 4)
					{
						boolean1 = true;
						break;
					}
				if (!boolean1)
					return;
				this.nextStep = 10;
				this.startSecondaryStep(11);
				break;
			}
			case 10: {
				for (int int1 = 0; int1 <= this.player.lastIndex; ++int1)
					if (this.player.tileTypes[int1] == 1 || this.player.tileTypes[int1] == 2)
					{
						boolean1 = true;
						break;
					}
				if (!boolean1)
					return;
				this.nextStep = 5;
				this.startSecondaryStep(11);
				break;
			}
			case 11: {
				if (GameCanvas.currentTime - this.lastTickTime <= 2000L)
					return;
				this.startSecondaryStep(this.nextStep);
				break;
			}
			case 12: {
				// The flow ends only when the key mask 2064 is held; then the flow is switched off
				// and the state is saved, so it does not run again.
				if (!GameCanvas.isKeyHeld(2064))
					return;
				this.clearPrompt();
				if (this.currentState >= 0)
				{
					this.selectedIndex2 = this.currentState;
					this.loadCursorImage();
					this.setState(5);
				}
				else
				{
					this.setState(10);
					this.nextState = 10;
				}
				this.hintsOn = false;
				this.syncRecordStore(true);
				break;
			}
			default: {
				break;
			}
		}
	}
	/**
	 * int2 picks the row of checkRoutes; the effects in that row play one after another, and
	 * int1 is the text's y position.
	 */
	public final void showMessage(final String string, final int int1, final int int2, final int int3, final boolean boolean1)
	{
		this.lastSelected = int2;
		this.messageText = string;
		this.cutsceneIndex = int1;
		this.messageFont = int3;
		this.effectTime = 0;
		this.fadeLevel = 0;
		this.setMessageEffect(GameCanvas.checkRoutes[this.lastSelected][this.fadeLevel]);
		this.confirmed = boolean1;
	}
	public final void setMessageEffect(final int[] array)
	{
		this.effectType = array[0];
		this.effectTime = 0;
		switch (this.effectType)
		{
			case 0: {
				// The slide-in starts half the text width past the clip width, so it begins off
				// screen to the right.
				this.effectParams[0] = this.messageText.length() * GameCanvas.digitFont.charWidth() / 2 + GameCanvas.clipWidth;
				this.effectDuration = 9;
				break;
			}
			case 1: {
				this.effectDuration = 9;
				break;
			}
			case 2: {
				this.effectParams[0] = array[1];
				this.effectParams[1] = array[2];
				this.effectDuration = array[3];
				break;
			}
			case 3: {
				this.effectDuration = 4;
				break;
			}
			case 4: {
				this.effectDuration = 4;
				break;
			}
			case 5: {
				// The typewriter effect shows one more character each tick, so it lasts one tick
				// per character.
				this.effectDuration = this.messageText.length();
				break;
			}
			case 6: {
				this.effectDuration = 17;
				break;
			}
			case 7: {
				this.effectDuration = array[1];
				break;
			}
			case 8: {
				this.effectParams[0] = this.messageText.length() * GameCanvas.digitFont.charWidth() / 2;
				this.effectDuration = 9;
				break;
			}
			default: {
				break;
			}
		}
	}
	/**
	 * Moves the message effect forward one tick; once the last effect in the row ends,
	 * lastSelected becomes -1 and only a confirmed message stays drawn.
	 */
	public final void updateMessage()
	{
		if (this.lastSelected < 0)
			return;
		++this.effectTime;
		if (this.effectTime > this.effectDuration)
		{
			++this.fadeLevel;
			if (this.fadeLevel == GameCanvas.checkRoutes[this.lastSelected].length)
			{
				this.lastSelected = -1;
				return;
			}
			this.setMessageEffect(GameCanvas.checkRoutes[this.lastSelected][this.fadeLevel]);
		}
	}
	public final void hideMessage()
	{
		this.lastSelected = -1;
		this.confirmed = false;
		this.messageText = null;
	}
	public final void paintMessage(final Graphics graphics)
	{
		if (this.messageText == null)
			return;
		if (this.cutsceneIndex < GameCanvas.clipY)
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		else
			graphics.setClip(GameCanvas.clipX, GameCanvas.clipY, GameCanvas.clipWidth, GameCanvas.clipHeight);
		String substring = this.messageText;
		int int1 = GameCanvas.clipX + GameCanvas.angleStep;
		int int2 = this.cutsceneIndex;
		int int3 = 100;
		if (this.lastSelected >= 0)
		{
			switch (this.effectType)
			{
				case 0: {
					// x moves from effectParams[0] toward the resting x as effectTime goes from 0
					// to effectDuration; with a duration of 9 it reaches the rest point on the
					// ninth tick.
					int1 = GameCanvas.clipX + GameCanvas.angleStep + (this.effectParams[0] - GameCanvas.angleStep) * (this.effectDuration - this.effectTime) / this.effectDuration;
					break;
				}
				case 1: {
					int2 = this.cutsceneIndex * this.effectTime / this.effectDuration;
					break;
				}
				case 2: {
					// Scale goes linearly from the first parameter to the second, in percent,
					// where 100 is the default when no effect applies.
					int3 = this.effectParams[0] + (this.effectParams[1] - this.effectParams[0]) * this.effectTime / this.effectDuration;
					break;
				}
				case 3: {
					if (this.effectTime == 0)
						int2 -= 3;
					break;
				}
				case 4: {
					if (this.effectTime == 0)
						int2 += 3;
					break;
				}
				case 5: {
					int1 = GameCanvas.clipX + GameCanvas.angleStep - this.messageText.length() * GameCanvas.digitFont.charWidth() / 2;
					// effectTime can go as far as effectDuration, which equals the text length, so
					// the substring call stays in range.
					substring = this.messageText.substring(0, this.effectTime);
					break;
				}
				case 8: {
					int1 = GameCanvas.clipX + GameCanvas.angleStep + (this.effectParams[0] + GameCanvas.angleStep) * (-this.effectDuration + this.effectTime) / this.effectDuration;
					break;
				}
				default: {
					break;
				}
			}
			GameCanvas.digitFont.setPalette(this.messageFont);
			if (this.effectType == 6)
			{
				// The text is split at its first space; the second word is drawn after the first.
				String substring2 = this.messageText;
				final int int4 = GameCanvas.clipX + GameCanvas.angleStep - this.messageText.length() * GameCanvas.digitFont.charWidth() / 2;
				try
				{
					final byte[] array = this.messageText.getBytes("ISO8859_1");
					for (int int5 = 0; int5 < array.length; ++int5)
						if (array[int5] == 32)
						{
							substring = this.messageText.substring(0, int5);
							substring2 = this.messageText.substring(int5 + 1, this.messageText.length());
							break;
						}
				}
				catch (final Exception ex) {}
				// Scale grows from 50 in 70-point steps spread over half the duration, restarting
				// every 9 ticks; with a duration of 17, 70/8 gives 8, so it goes 50, 58 and so on
				// to 114.
				final int int6 = 50 + this.effectTime % 9 * 70 / (this.effectDuration / 2);
				// Over the first 9 ticks only the first word grows; after that the first word is
				// drawn at normal size and the second word grows.
				if (this.effectTime < 9)
				{
					GameCanvas.digitFont.drawTextScaled(graphics, substring, int4, int2, int6, 6);
				}
				else
				{
					GameCanvas.digitFont.drawText(graphics, substring, int4, int2, 6);
					GameCanvas.digitFont.drawTextScaled(graphics, substring2, int4 + (substring.length() + 1) * GameCanvas.digitFont.charWidth(), int2, int6, 6);
				}
			}
			else if (this.effectType == 5)
			{
				GameCanvas.digitFont.drawTextScaled(graphics, substring, int1, int2, int3, 6);
			}
			else
			{
				GameCanvas.digitFont.drawTextScaled(graphics, substring, int1, int2, int3, 3);
			}
		}
		else if (this.confirmed)
		{
			GameCanvas.digitFont.setPalette(this.messageFont);
			GameCanvas.digitFont.drawText(graphics, substring, int1, int2, 3);
		}
	}
	// Three-component float vector utilities.
	public static final void setVector(final float[] array, final float float1, final float float2, final float float3)
	{
		array[0] = float1;
		array[1] = float2;
		array[2] = float3;
	}
	public static final void copyVector(final float[] array, final float[] array2)
	{
		array[0] = array2[0];
		array[1] = array2[1];
		array[2] = array2[2];
	}
	public static final void addVectors(final float[] array, final float[] array2, final float[] array3)
	{
		array[0] = array2[0] + array3[0];
		array[1] = array2[1] + array3[1];
		array[2] = array2[2] + array3[2];
	}
	public static final void subtractVectors(final float[] array, final float[] array2, final float[] array3)
	{
		array[0] = array2[0] - array3[0];
		array[1] = array2[1] - array3[1];
		array[2] = array2[2] - array3[2];
	}
	public static final void scaleVector(final float[] array, final float[] array2, final float float1)
	{
		array[0] = array2[0] * float1;
		array[1] = array2[1] * float1;
		array[2] = array2[2] * float1;
	}
	public static final void divideVector(final float[] array, final float[] array2, final float float1)
	{
		array[0] = array2[0] / float1;
		array[1] = array2[1] / float1;
		array[2] = array2[2] / float1;
	}
	public static final float dotProduct(final float[] array, final float[] array2)
	{
		return array[0] * array2[0] + array[1] * array2[1] + array[2] * array2[2];
	}
	public static final void negateVector(final float[] array, final float[] array2)
	{
		array[0] = -array2[0];
		array[1] = -array2[1];
		array[2] = -array2[2];
	}
	public static final void negateInPlace(final float[] array)
	{
		array[0] = -array[0];
		array[1] = -array[1];
		array[2] = -array[2];
	}
	public static final void addInPlace(final float[] array, final float[] array2)
	{
		array[0] += array2[0];
		array[1] += array2[1];
		array[2] += array2[2];
	}
	public static final void subtractInPlace(final float[] array, final float[] array2)
	{
		array[0] -= array2[0];
		array[1] -= array2[1];
		array[2] -= array2[2];
	}
	public static final void scaleInPlace(final float[] array, final float float1)
	{
		array[0] *= float1;
		array[1] *= float1;
		array[2] *= float1;
	}
	public static final void crossProduct(final float[] array, final float[] array2, final float[] array3)
	{
		final float float1 = array2[1] * array3[2] - array2[2] * array3[1];
		final float float2 = -array2[0] * array3[2] + array2[2] * array3[0];
		final float float3 = array2[0] * array3[1] - array2[1] * array3[0];
		array[0] = float1;
		array[1] = float2;
		array[2] = float3;
	}
	public static final float lengthSquared(final float[] array)
	{
		return array[0] * array[0] + array[1] * array[1] + array[2] * array[2];
	}
	/**
	 * Square root through doubleFloat; a zero or negative squared length gives 0.
	 */
	public static final float length(final float[] array)
	{
		final float float1;
		if ((float1 = lengthSquared(array)) > 0.0f)
			return GameCanvas.sqrt(float1);
		return 0.0f;
	}
	/**
	 * Returns the length from before scaling; a zero vector, or one already of unit length, is
	 * left as it is.
	 */
	public static final float normalize(final float[] array)
	{
		float float1;
		if ((float1 = length(array)) > 0.0f && float1 != 1.0f)
		{
			final float float2 = 1.0f / float1;
			array[0] *= float2;
			array[1] *= float2;
			array[2] *= float2;
		}
		return float1;
	}

    // ---- Per-frame dispatcher: one update and one paint for the top-level state (combo).
    public final void renderStage(Graphics g) {
        switch (combo) {
            case 0:
                this.resetGame();
                break;
            case 1:
                this.advanceStep();
                if (combo == 1) {
                    this.paintLoading(g);
                }
                break;
            case 2:
                this.updateSplash();
                if (combo == 2) {
                    this.paintSplash(g);
                }
                break;
            case 3:
                this.paintMenu(g);
                this.closeMenu();
                break;
            case 4:
                this.updateMenu();
                if (combo == 4) {
                    this.paintMenuScreen(g);
                }
                break;
            case 5:
            case 6:
                this.drawLoading(g);
                if (this.loadNextStage()) {
                    this.startRace();
                }
                break;
            case 9:
                this.updateRace();
                if (combo == 9) {
                    this.paintRace(g);
                }
                break;
            case 10:
                this.hideLevel();
                this.setState(4);
                this.setScreen(0, 0);
                break;
            default:
                break;
        }
    }

    // The sound question: LEFT/RIGHT/4/6 move the highlight, the soft keys answer directly and
    // fire/5 takes the highlighted answer (0 = Yes, 1 = No).
    public final void updateSplash() {
        if (isKeyHeld(5132)) {
            this.lastDirection ^= 1;
        }
        int answer = -1;
        if (isKeyHeld(524288)) {
            answer = 0;
        } else if (isKeyHeld(1048576)) {
            answer = 1;
        } else if (isKeyHeld(2064)) {
            answer = this.lastDirection;
        }
        if (answer >= 0) {
            this.setSoundOption(answer == 0);
            this.menuSheet = false;
            this.loadMenu();
            this.setState(3);
            if (musicEnabled) {
                this.playSound(357);
            }
        }
    }

    // The sound option (save byte 7), the playback switch and the settings copy read at start.
    public final void setSoundOption(boolean on) {
        this.soundEnabled = on;
        musicEnabled = on;
        GameSettings.soundEnabled = on;
        if (!on) {
            this.stopSound();
        }
    }

    // ---- Menu engine. A levelTable row is {title, item string ids..., back flag, soft-key style}.
    public int[] menuCursors = new int[10];
    public int pageTextId;
    public int pageScroll;
    public byte[] pageLines;

    public final void setScreen(int screen, int item) {
        if (screen == 0 || screen == 16 || combo != 4 || currentScreen < 0) {
            this.menuStackTop = 0;
            this.menuStack[0] = -1;
        } else if (this.menuStackTop < 9) {
            this.menuCursors[this.menuStackTop] = bannerIndex;
            this.menuStack[++this.menuStackTop] = currentScreen;
        }
        this.showScreen(screen, item);
    }

    // The menu sheet (17) replaces the title sheet (42) in hud when the first menu opens.
    public boolean menuSheet;

    public final void showScreen(int screen, int item) {
        if (this.hud == null || !this.menuSheet) {
            this.loadSpriteSheet();
            this.menuSheet = true;
        }
        currentScreen = screen;
        itemIds = levelTable[screen];
        bannerIndex = item;
        this.pageScroll = 0;
        this.pageLines = null;
        if (screen == 12) {
            this.pageTextId = 252;
        }
        if (screen == 4) {
            for (int i = 0; i < 7; i++) {
                lockedMarkers[i] = activeFlags[i];
                completedMarkers[i] = true;
                for (int j = 0; j < 5; j++) {
                    completedMarkers[i] &= cellDone[i * 5 + j];
                }
            }
        }
        if (screen >= 4 && screen <= 6) {
            this.updateTextState();
        }
    }

    public final int menuItemCount() {
        return itemIds.length - 3;
    }

    public final void menuBack() {
        if (this.menuStackTop > 0) {
            int screen = this.menuStack[this.menuStackTop--];
            this.showScreen(screen, this.menuCursors[this.menuStackTop]);
        } else if (currentScreen == 16) {
            this.resumeRace();
        }
    }

    public final void updateMenu() {
        int count = this.menuItemCount();
        if (count <= 0) {
            // text page: UP/DOWN scroll, any other key goes back
            if (isKeyPressedNow(257)) {
                this.pageScroll = Math.max(0, this.pageScroll - 2);
            } else if (isKeyPressedNow(16386)) {
                this.pageScroll += 2;
            } else if (isKeyHeld(1050640 | 524288)) {
                this.menuBack();
            }
            return;
        }
        if (isKeyHeld(1285)) {
            bannerIndex = (bannerIndex + count - 1) % count;
            this.menuMoved();
        } else if (isKeyHeld(20490)) {
            bannerIndex = (bannerIndex + 1) % count;
            this.menuMoved();
        } else if (isKeyHeld(526352)) {
            this.selectItem(itemIds[bannerIndex + 1]);
        } else if (isKeyHeld(1048576) && itemIds[itemIds.length - 2] == 0) {
            this.menuBack();
        }
    }

    public final void menuMoved() {
        if (currentScreen >= 4 && currentScreen <= 6) {
            if (currentScreen == 4) {
                cubeRow = bannerIndex;
            }
            this.updateTextState();
        }
    }

    // Runs the chosen item of the current screen.
    public final void selectItem(int id) {
        int screen = currentScreen;
        switch (screen) {
            case 0:
                if (id == 15) {
                    this.setScreen(7, 0);
                } else if (id == 22) {
                    this.setScreen(10, 0);
                } else if (id == 16) {
                    this.setScreen(12, 0);
                } else if (id == 17) {
                    this.setScreen(13, 1);
                } else if (id == 33) {
                    this.setScreen(6, 0);
                } else if (id == 32) {
                    this.setScreen(3, extraValue);
                } else {
                    this.setScreen(1, 0);
                }
                return;
            case 7:
            case 18:
                if (id == 243) {
                    this.setSoundOption(!this.soundEnabled);
                } else if (id == 19) {
                    hasSave = !hasSave;
                } else if (id == 117) {
                    this.hintsOn = !this.hintsOn;
                } else if (id == 28) {
                    this.setScreen(14, 1);
                    return;
                } else if (id == 18) {
                    this.setScreen(8, stringSetIndex);
                    return;
                }
                this.syncRecordStore(true);
                return;
            case 8:
                stringSetIndex = bannerIndex;
                this.loadStrings(stringSetIndex);
                boolean firstChoice = checkOk;
                checkOk = false;
                this.syncRecordStore(true);
                if (firstChoice) {
                    this.setState(2);
                } else {
                    this.menuBack();
                }
                return;
            case 10:
                if (id == 197) {
                    this.setScreen(9, 0);
                } else {
                    this.pageTextId = id;
                    this.setScreen(11, 0);
                }
                return;
            case 13:
                if (bannerIndex == 0) {
                    combo = -1;
                } else {
                    this.menuBack();
                }
                return;
            case 14:
                if (bannerIndex == 0) {
                    this.resetState();
                    this.syncRecordStore(true);
                }
                this.menuBack();
                return;
            case 15:
                this.setScreen(0, 0);
                return;
            case 16:
                if (id == 20) {
                    this.resumeRace();
                } else if (id == 41) {
                    this.setScreen(17, 1);
                } else if (id == 15) {
                    this.setScreen(18, 0);
                } else if (id == 22) {
                    this.pageTextId = 189;
                    this.setScreen(19, 0);
                } else if (id == 40) {
                    this.setScreen(20, 1);
                } else if (id == 17) {
                    this.setScreen(13, 1);
                }
                return;
            case 17:
                if (bannerIndex == 0) {
                    this.resumeRace();
                    this.beginTurn();
                    this.showResult();
                } else {
                    this.menuBack();
                }
                return;
            case 20:
                if (bannerIndex == 0) {
                    this.setState(10);
                } else {
                    this.menuBack();
                }
                return;
            default:
                this.selectRaceItem(screen);
                return;
        }
    }

    public final void paintMenuScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (currentScreen != 16) {
            this.paintBackground(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        this.drawBanner(g);
        if (itemIds[0] >= 0) {
            fontMedium.setPalette(0);
            fontMedium.drawText(g, itemIds[0], centerX, bannerY + halfBannerHeight, 3);
        }
        if (this.menuItemCount() <= 0) {
            this.paintTextPage(g);
        } else {
            if (currentScreen >= 1 && currentScreen <= 3) {
                this.drawPreview3D(g, bannerIndex, currentScreen);
            } else if (currentScreen == 4) {
                this.drawMapModel(g);
            } else if (currentScreen == 5 || currentScreen == 6) {
                this.drawWeaponList(g);
            }
            this.drawCursor(g);
            if (currentScreen == 0) {
                this.drawScoreLine(g);
            }
        }
        this.drawSoftKeys(g);
    }

    public final void paintTextPage(Graphics g) {
        if (this.pageLines == null) {
            this.pageLines = fontMedium.wrap(strings[this.pageTextId], screenWidth - 16);
        }
        g.setClip(0, contentY, screenWidth, screenHeight - contentY - 16);
        fontMedium.setPalette(0);
        fontMedium.drawLines(g, this.pageLines, centerX, contentY + 4 - this.pageScroll, 17);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Soft-key labels: the corner icon is the select key on menus, string 14 (back) on the right
    // where the row allows going back.
    public final void drawSoftKeys(Graphics g) {
        if (combo == 4) {
            this.bottomLayer.drawFrame(g, 18, 1 + Math.abs(this.bottomLayer.getOffsetX(18, 0)), screenHeight, 0);
            if (itemIds[itemIds.length - 2] == 0) {
                fontMedium.setPalette(0);
                fontMedium.drawText(g, 14, screenWidth - 2, screenHeight - 1, 40);
            }
        } else if (combo == 9 && gameState >= 2 && gameState <= 3) {
            fontMedium.setPalette(0);
            fontMedium.drawText(g, 34, 2, screenHeight - 1, 36);
        }
    }

    public final boolean isSoftKeyVisible() {
        return combo == 9 && gameState == 1;
    }

    // ---- Choosing a race (screens 1-6) and the hand-over to the race load.
    // A locked entry (its flag set) is refused; an open one is taken and leads to the next screen.
    public final void selectRaceItem(int screen) {
        int item = bannerIndex;
        if (screen == 1) {
            if (!achievedFlags[item]) {
                activeCube = item;
                this.setScreen(2, cubeOrientation[item]);
            }
        } else if (screen == 2) {
            if (!bestFlags[activeCube * 4 + item]) {
                cubeOrientation[activeCube] = item;
                this.setScreen(4, cubeRow);
            }
        } else if (screen == 3) {
            if (!unlockedFlags[item]) {
                extraValue = item;
                this.menuBack();
            }
        } else if (screen == 4) {
            if (!activeFlags[item]) {
                cubeRow = item;
                this.setScreen(5, 0);
            }
        } else if (screen == 5) {
            if (!this.isUnlocked(cubeRow * 5 + item)) {
                this.selectedIndex2 = cubeRow * 5 + item;
                mode = 0;
                this.loadCursorImage();
                this.setState(5);
            }
        } else if (screen == 6) {
            if (item < dropCount) {
                cursorStep = item;
                cubeSlot = 0;
                mode = 2;
                this.selectedIndex2 = levelData[cursorStep][0][0] * 5 + levelData[cursorStep][0][1];
                this.loadCursorImage();
                this.setState(5);
            }
        } else if (screen == 9) {
            // a lesson of the tutorial: the guided race of the last level-table record
            mode = 0;
            this.hintsOn = true;
            this.currentState = -1;
            this.selectedIndex2 = this.trackRecordCount - 1;
            this.loadCursorImage();
            this.hintFlow = 2;
            gameMode = 4;
            cubeRow = 0;
            this.setState(5);
        }
    }

    // Prepares the race load of the event slot in selectedIndex2 (track = slot / 5, event = column).
    public final void loadCursorImage() {
        if (combo == 9) {
            this.hideLevel();
        }
        currentSlot = this.selectedIndex2;
        cubeRow = currentSlot / 5;
        int column = currentSlot % 5;
        gameMode = column < 2 ? 0 : column == 2 ? 2 : column == 3 ? 1 : 3;
        // normal races show the in-race hints (the first guided flow) while hints are on
        this.hintFlow = 1;
        this.loadStage = 0;
        this.finished = true;
        this.stopSound();
    }

    public final void loadTextures() {
        clearTextures();
        this.refreshTextures();
    }

    public final void loadModels() {
        this.initRacers();
    }

    // The track blocks of the event slot; their resource ids are fields 3-8 and 11-13 of the slot's
    // record in resource 128 (a negative id means none). The loaders that take the slot read their
    // own fields (camera path 23/24, bonuses 37, minimap 30, sky 9/10).
    public final void loadTrack() {
        int slot = currentSlot;
        // Every track feature starts on; a loader clears its bit when the record has no data.
        featureFlags = 65535;
        this.loadPlanes(trackSkyIds[slot]);
        this.loadMesh(trackGroundIds[slot]);
        this.loadOutline(trackFogColors[slot]);
        this.loadPieces(trackFogNear[slot]);
        this.loadTrackMarkers(trackFogFar[slot]);
        this.loadObstacles(trackLightColors[slot]);
        this.loadLevel(trackOpponents[slot]);
        this.loadMeshes(trackMusic[slot]);
        this.loadModelData(trackSegments[slot]);
        this.loadSegments(slot);
        this.loadLevel2(slot);
        this.buildMinimap(slot);
        this.loadTile(slot);
        this.initComboIcon();
        this.loadSpriteSheets();
        this.loadWarningSheet();
    }

    public final void startRace() {
        maxCars = racerCount;
        fadeTime = 8;
        this.setupHudFlags();
        this.applyTimeLimit();
        this.beginTurn();
        this.setState(9);
        this.showResult();
    }

    // ---- Race: per-frame update and paint by gameState.
    public long pausedAt;

    // The world runs in every race state (update also takes the pause key); then the sub-state's
    // own handler runs. The race clock runs while racing.
    public final void updateRace() {
        if (gameState == 3) {
            exitRequested = true;
        }
        this.update(1.0F / entityCap);
        if (combo != 9) {
            return;
        }
        switch (gameState) {
            case 1:
                this.updateReplay();
                break;
            case 2:
            case 3:
                this.updateCountdown();
                break;
            case 4:
                this.showResultNotice();
                break;
            case 5:
                this.handleConfirm();
                break;
            case 6:
                this.handleKeys();
                break;
            case 7:
                this.handleSubmit();
                break;
            case 8:
                this.advanceRound();
                break;
            case 9:
                this.handleBack();
                break;
            default:
                break;
        }
    }

    public final void paintRace(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        graphics3D.bindTarget(g);
        graphics3D.clear(this.background);
        this.renderScene();
        graphics3D.releaseTarget();
        this.drawOverlay(g);
        this.paintGame(g);
        this.drawLabels(g);
        this.drawMessage(g);
        this.paintPrompt(g);
    }

    // Pausing keeps combo 9's sub-state and the race clock; resuming brings both back.
    public final void pushState2() {
        this.pausedAt = elapsedTime;
    }

    public final void resumeRace() {
        elapsedTime = this.pausedAt;
        this.setState(9);
        exitRequested = gameState == 3;
        startTime = System.currentTimeMillis();
        this.resumeSound();
    }

    // ---- Boot loading helpers.
    public final void initSounds() {
        musicAvailable = true;
        try {
            Class.forName("javax.microedition.media.Manager");
        } catch (Throwable t) {
            musicAvailable = false;
        }
    }

    public final boolean isDone() {
        return SpriteFont.cachedData != null && fontLarge != null && fontMedium != null && imageLoader != null && digitFont != null;
    }

    public final void initGraphics3D() {
        graphics3D = Graphics3D.getInstance();
        if (cameraTransform == null) {
            cameraTransform = new Transform();
        }
    }

    // Load step 39, once the fonts and strings are in: the screen positions that follow from the
    // screen size and the font height.
    public final void computeLayout() {
        int line = fontMedium.lineHeight();
        footerHeight = line;
        footerGap = 2;
        cellCenterY = centerY;
        messageY = screenHeight / 3;
        bottomY = screenHeight / 2;
        bottomY2 = screenHeight - line - 2;
        clipRight = clipX + clipWidth;
        speedoTextY = bottomY2;
        speedoIconY = bottomY2;
    }

    // The sheets whose resource ids the boot load needs after the 43 fixed steps.
    public final boolean loadStep(int step) {
        switch (step) {
            case 0:
                this.bottomLayer = this.loadSheet(15);
                break;
            case 1:
                this.softKeySprite = this.loadSheet(16);
                effectSprite = this.softKeySprite;
                break;
            case 2:
                this.panelSprites = this.loadSheet(18);
                break;
            case 3:
                this.fontScore = this.loadSheet(19);
                this.arrowSprite = this.bottomLayer;
                this.arrowHalfHeight = this.arrowSprite.getFrameHeight(0) >> 1;
                break;
            case 4:
                this.backgroundSheet = this.loadSheet(20);
                smallFont = digitFont;
                iconSprite = fontMedium;
                break;
            default:
                return true;
        }
        return false;
    }

    public final SpriteFont loadSheet(int id) {
        SpriteFont sheet = new SpriteFont();
        sheet.load(loadResource(id), 0);
        sheet.setBounds(0, 0, -1, -1);
        sheet.reset();
        return sheet;
    }

    public final void drawGradient(Graphics g) {
        for (int y = 0; y < screenHeight; y += 4) {
            g.setColor(0, 0, 64 + (y * 128) / screenHeight);
            g.fillRect(0, y, screenWidth, 4);
        }
    }

    // ---- Race start resets.
    public final void resetCamera() {
        this.resetCameraState();
        if (player != null) {
            this.setCameraActor(player);
        }
    }

    public final void resetPickups() {
        this.resetTransforms();
        this.resetCoins();
    }

    public final void resetSection(int section) {
        for (int i = 0; i < racerCount; i++) {
            actors[i].level = section;
            actors[i].prevLevel = section;
        }
    }

    public final void resetObstacles() {
        for (int i = 0; i < obstacleCount; i++) {
            this.advanceMeshIndex(i);
        }
    }

    public final void resetWheels() {
        for (int i = 0; i < trackCount; i++) {
            this.updateTrackMarker(i);
        }
    }

    public final void resetHud() {
        this.resetRacerTimers();
        raceFrames = 0;
    }

    public final void resetRacers() {
        for (int i = 0; i < racerCount; i++) {
            actors[i].resetState();
        }
    }

    // ---- Race per-frame parts.
    public final void stopRound() {
        if (gameState == 3) {
            this.checkStepAdvance();
            this.checkSecondaryStep();
            this.updateRound();
        }
    }

    public final void updateTraffic() {
        raceFrames++;
    }

    // The cup's points table (drawRoundScreen) replaces the race view: the race's banner and
    // celebration sprites are cleared so they do not cover it.
    public final void showStandings() {
        this.clearMessage();
        this.closeSlider();
    }

    // ---- Race release, in the order clearState/restartLevel/hideLevel call them.
    public final void releaseResources() {
        this.stopSound();
        exitRequested = false;
    }

    public final void releaseResources2() {
        this.unloadCountdown();
        this.releaseComboIcon();
    }

    public final void buildRotation() {
        this.freeTrackMarkers();
        this.freePieces();
    }

    public final void releaseTrackData() {
        this.freeOutline();
        this.freeObstacles();
        this.clearLoadedObjects();
    }

    public final void releaseEffects() {
        this.releaseSpriteSheets();
        this.releaseWarningSheet();
        this.resetParticles();
    }

    public final void resetEngine() {
        gameState = 0;
        racerCount = 0;
    }

    public final void disableCamera() {
        exitRequested = false;
    }

    public final void buildTransform() {
        cameraTransform = new Transform();
    }

    // Next race of a cup: unload this one and load the slot advanceRound picked (pendingOffset),
    // keeping the racers' cars and points.
    public final void resetAll() {
        this.hideLevel();
        currentSlot = this.pendingOffset;
        gameMode = 0;
        this.loadStage = 0;
    }

    // The cup's final placing: a podium place sets off (3 - place) celebration bursts.
    public final void openSlider(int place) {
        for (int i = place; i < 3; i++) {
            addMessage(randomRange(0, screenWidth), randomRange(hintYs[level], hintYOffsets[level]));
        }
    }

    // Clears the celebration bursts when the race is unloaded.
    public final void closeSlider() {
        for (int i = 0; i < 10; i++) {
            this.itemSlots[i] = false;
        }
    }

    // ---- Camera and geometry.
    // Keeps the data derived from the camera in step with it: eye position, view angles and the
    // world-to-camera transform that projectPoint uses.
    public final void refreshView() {
        copyVector(eyePosition, cameraPos4);
        copyVector(this.rotationAngles, this.rotation);
        inverseCameraTransform.set(worldTransform);
        this.updateHorizon();
    }

    public static final float projectOnSegment(float[] point, float[] origin, float[] segment, float lateralLimit,
            float heightLimit) {
        float lengthSquared = dotProduct(segment, segment);
        if (lengthSquared == 0.0F) {
            return -1.0F;
        }
        float dx = point[0] - origin[0];
        float dy = point[1] - origin[1];
        float dz = point[2] - origin[2];
        float t = (dx * segment[0] + dy * segment[1] + dz * segment[2]) / lengthSquared;
        float sx = dx - t * segment[0];
        float sz = dz - t * segment[2];
        if (sx * sx + sz * sz > lateralLimit * lateralLimit || Math.abs(dy - t * segment[1]) > heightLimit) {
            return -1.0F;
        }
        return t;
    }

    // Rotates v into the frame whose X axis is side (unit, horizontal), writing out.
    public final void rotateVector(float[] v, float[] side, float[] out) {
        float x = v[0] * side[0] - v[2] * side[2];
        float z = v[0] * side[2] + v[2] * side[0];
        out[0] = x;
        out[2] = z;
    }

    // ---- HUD parts drawn by paintGame.
    public final void renderWorld(Graphics g) {
        if (this.player != null) {
            this.drawMinimap(g);
        }
    }

    public final void drawReplayLabel(Graphics g) {
        fontMedium.setPalette(0);
        fontMedium.drawText(g, 197, centerX, 2, 17);
    }

    public final void drawNotifications(Graphics g) {
        this.paintMessage(g);
        this.drawMessages(g);
    }

    // The race opens from black: bars from the top and bottom edges shrink over fadeTime frames.
    public final void drawFade(Graphics g) {
        if (fadeTime > 0) {
            int bar = fadeTime * screenHeight / 16;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, bar);
            g.fillRect(0, screenHeight - bar, screenWidth, bar);
            fadeTime--;
        }
    }

    public final void renderRacers() {
        for (int i = 0; i < racerCount; i++) {
            actors[i].drawBody(graphics3D);
        }
    }

    // Direction arrow (the additive mesh 136) above the player, turned by a yaw relative to the
    // player's heading.
    public Mesh arrowMesh;

    public final void renderWorld(Graphics3D g3d, float relativeYaw) {
        if (this.arrowMesh == null) {
            this.arrowMesh = getMesh(136, 0);
        }
        if (this.arrowMesh != null) {
            Transform t = new Transform();
            t.postTranslate(player.position[0], player.position[1] + 2.0F, player.position[2]);
            t.postRotate(player.eulerAngles[1] + relativeYaw, 0.0F, 1.0F, 0.0F);
            renderNode(g3d, this.arrowMesh, t);
        }
    }
}
