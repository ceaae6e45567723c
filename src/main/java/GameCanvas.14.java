import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
	public static int screenWidth;
	public static int screenHeight;
	public static int clipY;
	public static int level = 1;
	public static boolean[] flags = new boolean[3];
	public static boolean[] defaultFlags = deviceFlagTable[0];
	public float scale2;
	public static boolean paused = false;
	public static boolean paused3;
	private static final int[] menuKeyCodes = new int[] {358,359,360,361,362,363,364};
	public static final int[] buttonIds = new int[] {358,359,360,361,362,363,364};
	private static final int[] explosionFrames = new int[] {365,366,367,368,369,370};
	private static final int[][] soundIds = new int[][] {new int[] {371,377,372,375,374,376,373}};
	public static int actionCode;
	public static int gameState;
	public int animFrame2;
	public Mesh mesh2;
	public static Graphics3D graphics3D;
	public Background background = new Background();
	public boolean firstRun2 = true;
	public Mesh explosionMesh;
	public Mesh[] meshes;
	public static Transform cameraTransform;
	public boolean fromBundle;
	public Actor player;
	public Actor[] actors;
	public int[] positions;
	public static final int[] baseY;
	public static long[] finishTimes;
	public static final int[] colorBits;
	public static final int[] colorTable2;
	public boolean paused2 = false;
	public static int score;
	public static final int[] colorTable;
	public static int messageColor;
	public int comboWidth = 0;
	public static SpriteFont fontLarge;
	public static SpriteFont fontMedium;
	public static SpriteFont digitFont;
	public boolean enabled = true;
	public boolean dirty = false;
	public static long elapsedTime;
	public static long clockPending;
	public static long remaining;
	public static boolean timerRunning;
	public int[] carPosX;
	public int[] carStamina;
	public static int difficulty2;
	public static DataInputStream dataStream;
	public static Object3D[] loadedObjects;
	public short[][] faceVertexIndices;
	public int[] cutsceneIndex2;
	public static float[] scaleTable;
	public Camera camera = new Camera();
	public float fieldOfView2;
	public static float[] cameraPos4;
	public float[] upVector = new float[3];
	private int lastTick;
	public static int currentScreen;
	public int cellCenterY;
	public static String[] appProps;
	public int boneCount;
	public float[][] boneOffsets;
	public int lapTotal;
	public int endIndex;
	public int deficit;
	public int enemyCount;
	public int activeEnemies;
	public int[] enemyTargets;
	public int[] enemyKinds;
	public Mesh bodyMesh;
	public Mesh enemyMeshB;
	public int[] enemyAnim;
	public int loadProgress = 0;
	public boolean[] enemyVisible;
	public static float[] tempTrackB;
	public static float[] tempTrackC;
	public static final int[] fontOffsets;
	public static float[] screenPos;
	public static float[] tempTrackE;
	public static final float[] groundNormal;
	public float enemyAngle;
	public boolean bossAlert;
	public int ammo;
	public int hp;
	public int kills;
	public String errorMessage = null;
	public int messageFont2 = 0;
	public int borderColor = 1598704202;
	public int msgLeft;
	public int deaths;
	public int bonusCount2;
	public int msgHeight;
	public int checkpoint;
	public int angle;
	public Image messageImage;
	public static final int[] fontSizes;
	public static String[] strings;
	public static int groundIndex;
	public static final int[] groundOrder;
	public static final float[] leftSide;
	public static final float[] legVecB;
	public static final float[] leftSideB;
	public static final float[] legVecD;
	public Mesh explodeMesh;
	public Mesh idleMesh;
	public int coinCount;
	public float[][] coinPos;
	public float[][] coinRest;
	public float[][] coinStart;
	public float[][][] coinCorners;
	public Transform[] coinTransforms;
	public float[] coinAngle;
	public float[] coinSX;
	public float[] coinSY;
	public float[] coinSZ;
	public boolean[] coinHidden;
	public boolean[] coinFalling;
	public int[] coinAnim;
	public float[][] vertices;
	public short[][] faces;
	public int doorCount;
	public int difficulty;
	public boolean coinsEnabled;
	public float[][] bonusPos;
	public int[] bonusKinds2;
	public float[] bonusScale;
	public boolean[] bonusActive;
	public long[] bonusRespawn;
	public int bonusCount;
	public float bonusAngle;
	public Mesh bonusMesh;
	public Texture2D baseTexture;
	public Texture2D bonusTexB;
	public static float[] tempButton;
	public static float[] tempButtonB;
	public static final int[] heightTable;
	public static int cubeRow;

	public final void updateEnemies() {
		if (difficulty2 != 1) {
			return;
		}
		if (gameState != 3) {
			return;
		}
		boolean prev = bossAlert;
		// The boss alert is on only while the timer runs, at most a quarter of the clock is left,
		// and fewer than lapTotal enemies have been reached.
		bossAlert = timerRunning && remaining <= clockPending >> 2 && endIndex < lapTotal;
		// The message is shown only on the frame the alert turns on, not every frame it stays on.
		if (!prev && bossAlert) {
			showMessage(strings[67], messageColor, 4, 1, 0);
		}
		// Distances here are squared, so this start value stands for "no enemy found yet".
		float nearest = 1e+30F;
		int nearestIndex = -1;

		// Each slot holds a bone index in enemyTargets, or -1 when it is empty.
		for (int i = 0; i < enemyCount; i++) {
			if (enemyTargets[i] != -1) {
				enemyVisible[i] = isInRange(boneOffsets[enemyTargets[i]], 2.0F, cameraPos4, 50.0F, fieldOfView2 / 2.0F);
				// The animation time wraps to 0 once it passes 1666, so it steps by 100 per update
				// within 0..1666.
				enemyAnim[i] += 100;
				if (enemyAnim[i] > 1666) {
					enemyAnim[i] = 0;
				}
				subtractVectors(tempTrackB, player.position, boneOffsets[enemyTargets[i]]);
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
			subtractVectors(tempTrackC, boneOffsets[enemyTargets[nearestIndex]], player.position);
			enemyAngle = atan2Angle(tempTrackC[2], tempTrackC[0]);
		}

		// Slots are refilled every 100 updates when some are empty, or at once when none are
		// active; initSlot leaves slots that are already filled alone.
		if (loadProgress % 100 == 99 && activeEnemies < enemyCount || activeEnemies == 0) {
			for (int i = 0; i < enemyCount; i++) {
				initSlot(i);
			}
			loadProgress = 0;
		}

		// deficit is how many more enemies must be reached to get to lapTotal.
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
			// randomInt is given 0 and boneCount - 1 as bounds.
			enemyTargets[index] = randomInt(0, boneCount - 1);
			for (int i = 0; i < enemyCount; i++) {
				if (i == index) {
					continue;
				}
				// pick again when another slot already uses this target
				if (enemyTargets[index] == enemyTargets[i]) {
					enemyTargets[index] = -1;
					// This retries by recursion until it draws an unused bone. If every bone is
					// already taken, which can happen when enemyCount exceeds boneCount, it never
					// returns.
					initSlot(index);
					return;
				}
			}
			// activeEnemies is raised only once the target has been accepted.
			activeEnemies++;
			enemyAnim[index] = 0;
			enemyKinds[index] = randomInt(0, 2);
		}
	}

	public final void drawLabels(Graphics g) {
		if (difficulty2 != 1) {
			return;
		}

		for (int i = 0; i < enemyCount; i++) {
			if (enemyTargets[i] != -1 && enemyVisible[i]) {
				// The label is placed at the enemy's bone position moved by groundNormal, then
				// raised on screen by the per-level font offset.
				addVectors(tempTrackE, boneOffsets[enemyTargets[i]], groundNormal);
				boolean visible;
				if (visible = projectToScreen(screenPos, tempTrackE)) {
					fontMedium.setStyle(1);
					fontMedium.drawText(g, 130, (int) screenPos[0], (int) screenPos[1] - fontOffsets[level], 33);
				}
			}
		}
	}

	public final void drawEnemies() {
		if (difficulty2 != 1) {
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

				cameraTransform.postTranslate(boneOffsets[enemyTargets[i]][0], boneOffsets[enemyTargets[i]][1], boneOffsets[enemyTargets[i]][2]);
				enemy.animate(enemyAnim[i]);
				renderNode(graphics3D, enemy, cameraTransform);
			}
		}

		if (bossAlert) {
			// The angle is given relative to the player's heading about the Y axis.
			renderWorld(graphics3D, enemyAngle - player.heading[1]);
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
			fontMedium.setStyle(messageFont2);
			fontMedium.drawText(g, errorMessage, ammo, hp, kills);
			drawBox(g, msgLeft, deaths, bonusCount2, msgHeight);
		}
	}

	public final void drawLoading(Graphics g) {
		if (!enabled) {
			return;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, clipY);
		digitFont.setStyle(fontSizes[cubeRow]);
		// The text is the loading line and a hint picked by cubeRow, joined by a newline.
		digitFont.drawWrappedText(g, new StringBuffer().append(strings[129]).append('\n').append(strings[heightTable[cubeRow]]).toString(), 4, cellCenterY, 6);
		fontLarge.setStyle(0);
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
			byte[] data = readBlockBytes(groundOrder[row]);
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
					appProps[0] = ((MIDlet) GloftTJS3.instance).getAppProperty("MIDlet-Version");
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
				for (i = 0; i < (count + 1) / 2; i++) {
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
		setData(data = readBlockBytes(index));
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
			if ((!coinHidden[i] || coinFalling[i]) && isVisible(coinRest[i])) {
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
		setData(data = readBlockBytes(index));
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
		// Kinds 1 and 2 are picked at random only when both difficulty values are 3; otherwise
		// every bonus is kind 0 and keeps its mesh texture.
		if (difficulty2 == 3 && difficulty == 3) {
			randomize = 1;
		}

		for (int i = 0; i < bonusCount; i++) {
			bonusActive[i] = true;
			bonusScale[i] = 1.0F;
			bonusRespawn[i] = 0L;

			if (randomize != 0) {
				bonusKinds2[i] = randomInt(1, 3);
			} else {
				bonusKinds2[i] = 0;
			}
		}
	}

	public final void loadLevel2(int index) {
		// A negative carStamina entry means the level has no bonuses, and coinsEnabled is left as
		// it was.
		if (carStamina[index] < 0) {
			return;
		}
		coinsEnabled = true;
		loadVertices(carStamina[index]);
		bonusMesh = getMesh(138, 0);

		if (difficulty2 == 3 && difficulty == 3) {
			baseTexture = loadTexture(150);
			bonusTexB = loadTexture(149);
		}

		resetCoins();
	}
}
