import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
	public static boolean[] defaultFlags = ((GameCanvas) null).deviceFlagTable[0];
	public static int phase;
	public static int selectedIndex;
	public static int stepCounter;
	public static boolean active;
	public static int currentLevel;
	public static int keysHeld;
	public static int keysPressed;
	public static int keysHeld2;
	public static int keysPressed2;
	public static int keysCurrent;
	public static int keysPrev;
	public static int keysNew;
	public static int lastKeyCode;
	public static final float[][] boxCorners;
	public static final float[][] fovTable;
	public static boolean paused;
	public static final int[] markerSizes;
	public static float scrollOffset;
	public static final float[] bufferOffsetsX;
	public static final float[] cubeColors;
	public static final float[] cameraPosition2;
	public static final float[] playerSpawn;
	public static final float[] floorOffset;
	public static final float[] cameraDistances;
	public static final int[] frameIds;
	public static final int[] panelWidths;
	public static final int[] panelHeights;
	public static float zoomLevel;
	public static final float[] fieldOfViews;
	public static final int[] delays;
	public static final float[] angleTable;
	public static Transform cameraTransform;
	public static final int[] framePairs;
	public static final int[] frequencies;
	public static final int[] animTable;
	public static boolean[] collisionFlags;
	public static final int[] toggles;
	public static int[] cubeOrientation;
	public static final float[] timings;
	public static int difficulty4;
	public static final int[] categories;
	public static final int[] costs;
	public static int[] cooldowns;
	public static int[] upgradeLevels;
	public static final int[] columnOffsets;
	public static final int[] health;
	public static final int[] radii;
	public static final int[] marginSizes;
	public static final int[] barWidths;
	public static final int[] angles;
	public static final int[] counts;
	public static final int[] masses;
	public static final int[] bounds;
	public static final int[] baseY;
	public static final int[] offsets;
	public static final int[] bonuses;
	public static final int[] colorBits;
	public static final int[] rates;
	public static final int[] lengths;
	public static final int[] stepTableF;
	public static final int[] colorTable2;
	public static final int[] depths;
	public static float[] scratchVector;
	public static final int[] gaps;
	public static final int[] tiers;
	public static final int[] colorTable;
	public static final int[] bonusTable2;
	public static final int[] segments;
	public static final int[] speeds;
	public static final int[] bonusValues;
	public static final int[] pauses;
	public static final int[] buttonHeights;
	public static final int[] cellHeights;
	public static final int[] dropRates;
	public static final int[] fuel;
	public static final int[] boostLevels;
	public static final int[] hitRanges;
	public static final int[] jumps;
	public static final int[] lanes;
	public static final int[] flashTimes;
	public static final int[] powerups;
	public static final int[] fogDistances;
	public static long startTime;
	public static long bestTime;
	public static long elapsedTime;
	public static long clockNow;
	public static boolean exitRequested;
	public static float[] worldUp;
	public static final int[] colorMask;
	public static final float[] tints;
	public static int controlFlags;
	public static float[] tempVector;
	public static float[] squatVector;
	public static float[] resultMatrix;
	public static Random random;
	public static float[] quaternion;
	public static float[] tempAngles;
	public static float[] tempForce;
	public static float[] tempNormal;
	public static float[] fadeValues;
	public static float[] tempOffset;
	public static float[] matrix;
	public static DataInputStream dataStream;
	public static float texOffsetU;
	public static float pitch2;
	public static final float[] lightColor;
	public static final float[] texCoordOut;
	public static Mesh[] meshCache;
	public static int[] meshCacheIds;
	public static Texture2D[] meshTextures;
	public static Texture2D[] bumpTextures;
	public static int meshCount;
	public static Object3D[] loadedObjects;
	public static int currentTexture;
	public static Texture2D[] overlayTextures;
	public static int[] imageIds;
	public static int imageCount;
	public static Image[] icons;
	public static int[] cachedImageIds;
	public static int cachedCount;
	public static final int[] backgroundColors;
	public static final int[] tintColors;
	public static final int[] fixedFactors;
	public static final int[] faceOrder;
	public static int viewWidth;
	public static int viewOffset;
	public static int lod;
	public static int detailLevel;
	public static float[] gains;
	public static float[] shadeTable;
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
	public static byte[] dataBuffer;
	public static Transform cameraTransform2;
	public static Transform worldTransform;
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
	public static float[] crossB;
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
		lightColors = new float[3];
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
	}
}
