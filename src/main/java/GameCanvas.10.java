import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
	public static boolean runFlag;
	public static int screenWidth;
	public static int clipX;
	public static int clipY;
	public static int clipWidth;
	public static int clipHeight;
	public static int angleStep;
	public static int keyCode;
	public static boolean[] flags = new boolean[3];
	public static boolean[] activeFlags = flagTable[0];
	public static String statusText;
	public static int pendingIndex = -1;
	public static int frameCounter2 = 0;
	private static Player musicPlayer;
	private static byte[][] dataBlocks;
	public static int screenState;
	public static int combo;
	public int jumpState;
	public Mesh mesh2;
	public int selectedIndex2 = 0;
	public static Graphics3D graphics3D;
	public Background background = new Background();
	public static Fog fog;
	public boolean firstRun2 = true;
	public Mesh[] meshes;
	public boolean skipFaceScan;
	public int bottomY;
	public Actor player;
	public Actor[] actors;
	public int[] orderIndices;
	public static final int[] indexTable;
	public boolean loaded = false;
	public int countdownHeight;
	public static long[] finishTimes;
	public int eventState = 0;
	public static SpriteFont hudSprite;
	public boolean enabled = true;
	public int lastSlot = -1;
	public int carTotal;
	public int[] carBoosts2;
	public int[] carColors2;
	public int[] carBrakes;
	public int[] carEngine;
	public int[] retired;

	public int currentSlot = -1;

	public static int featureFlags;
	public static Image[] icons;
	public static int[] cachedImageIds;
	public static int cachedCount;

	public static final int[] colorTable5;
	public static final int[] magicValues;

	private int bannerColor;
	private int bannerOffset;

	public SpriteFont bannerSprite;

	private Image logo = null;
	public SpriteFont highScores;
	private int menuIndex2 = 0;
	private int pageIndex = 0;

	public SpriteFont fontSet;
	private boolean hasOverlay = true;

	public static SpriteFont starSprite;
	public static final int[] scratchInts;
	public static final int[] slotOrder;
	public static int screenWidth2;
	public static int minY;
	public static int lastInput;
	public static int lastKey2;

	public float[][] vertices2;
	public short[][] faceVertexIndices;
	public short[][] chartData;
	public static float[] gains;

	public int edgeCount;
	public float[] planeOffsets;
	public float[] edgeLengths;
	public float perimeter;
	public float[][] planeNormals;
	public float[][] planeBases;
	public int extraCount;
	public int[] cutsceneIndex2;
	public short[][] segmentBuffers;
	public short[] segmentCounts;

	public static float[] tempDelta;
	public static float[] tempDeltaNext;
	public static float[] tempLeft;
	public static float[] tempUp;

	public static float[][] altVertices;
	public static float[][] quadVertices;
	public static int[] altTypes;
	public static int[] axisOrder;
	public static float[] tempEuler;
	public static float[] tempOrigin;
	public static float[] scaleTable;
	public float[][][] frameData;
	public float[][][] pathRotations;
	public int segmentCount = 0;
	public int[] planeCounts;
	public static int readPos;
	public static byte[] dataBuffer;
	public Camera camera = new Camera();

	public static Transform cameraTransform2;
	public static Transform worldTransform;

	public float fieldOfView2;
	public float aspectRatio;
	public float blendAmount;
	public float nearPlane;
	public static float[] cameraPos4;

	public float[] targetPosition = new float[3];
	public float[] rotation = new float[3];
	public float[] tmpAngles = new float[3];
	public static float[] tempRotation;
	public float[] upVector = new float[3];

	public static int cameraState;
	public boolean autoUpdate = true;

	public static float[] tempBasis;

	public Transform[] transforms = new Transform[15];
	public static int cubeRow;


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
			bannerSprite.init();
		}
	}

	/**
	 * Sets up the sky panorama for one slot from the per-slot tables. A negative carBoosts2 entry
	 * turns the sky feature bit (256) off instead.
	 */
	public final void loadTile(int index) {
		int imageId;

		if ((imageId = carBoosts2[index]) < 0) {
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
		if ((shapeId = carColors2[index]) < 0) {
			this.hasOverlay = false;
		} else {
			this.hasOverlay = true;
			this.fontSet = new SpriteFont();
			fontSet.load(loadResource(shapeId), 0);
			this.fontSet.setBounds(0, 0, -1, -1);
			this.fontSet.init();
			this.fontSet.setAnimation(0);
		}

		// Slots are grouped five at a time to choose the banner color. The last slot always uses
		// group 0. For example, with carTotal 12, index 7 gives group 1 and index 11 gives group
		// 0.
		int group = index == carTotal - 1 ? 0 : index / 5;
		this.bannerColor = colorTable5[group];
		this.bannerOffset = magicValues[group];

		this.background.setColor(bannerColor);

		initPanel();

		// The scrolling layer is loaded only for groups 0 and 1. For other groups drawScrollLayer
		// returns early unless a previous load left a sprite behind.
		if (group == 0 || group == 1) {
			this.highScores = new SpriteFont();
			highScores.load(loadResource(9), 0);
			this.highScores.setBounds(0, 0, -1, -1);
			this.highScores.init();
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
			starSprite.loadData(loadResource(44));
			starSprite.setImage(getCachedImage(52));
		}
	}

	/**
	 * Draws sprites along the line from (baseX, baseY) toward the point paintSky recorded. Each
	 * scratchInts entry is a 4.12 fixed-point fraction of that line, so 4096 lands on the recorded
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

		for (int i = 0; i < scratchInts.length; i++) {
			int px = baseX + ((dx * scratchInts[i]) >> 12);
			int py = baseY + ((dy * scratchInts[i]) >> 12);
			// slotOrder must be at least as long as scratchInts.
			starSprite.drawAnimation(graphics, slotOrder[i], px, py, 0);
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

		setData(data = readBlockBytes(id));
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
		setData((data = readBlockBytes(id)));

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
			this.planeOffsets[index] = doubleFloat((1.0F + dot) / 2.0F);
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
	 * Reads point lists from carBrakes[id], then rotation lists from carEngine[id]. The second
	 * block must have the same segment count. A negative carBrakes entry clears feature bit 128
	 * instead.
	 */
	public final void loadSegments(int id) {
		int resource;
		if ((resource = this.carBrakes[id]) < 0) {
			featureFlags &= -129;
			return;
		}

		byte[] data;
		setData((data = readBlockBytes(resource)));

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
		setData((data1 = readBlockBytes(resource = carEngine[id])));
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
		copyVector2(this.rotation, diff);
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
		this.nearPlane = halfFloat(fov / 2.0F) / cosDegrees(fov / 2.0F);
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

}
