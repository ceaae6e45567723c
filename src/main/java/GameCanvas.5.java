import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

	public static long frameTime;

	public static int centerX;
	public static int clipX;
	public static int clipY;
	public static int clipWidth;
	public static int clipHeight;
	public static int angleStep;

	// display visuals
	public static int frameTimer;

	public static int level = 1;
	public static boolean[] flags = new boolean[3];
	public static final boolean[][] deviceFlagTable = {{false, true, false, false, false, false, false, false, false},
		{true, true, true, true, true, false, false, true, false}};

	public static boolean[] defaultFlags = deviceFlagTable[0];

	// game menu
	public static String statusText;

	public static final int[] lapCounts = {0, 1, 0};

	public int maxRacers;
	public float bobHeight;

	public static int frameCounter2 = 0;
	public static final int[] buttonIds = {358, 359, 360, 361, 362, 363, 364};
	private static final int[][] soundIds = {{371, 377, 372, 375, 374, 376, 373}};

	private static byte[][] dataBlocks;

	public static int actionCode2;
	public static int actionCode;
	public static int combo;
	public static int gameState;

	public int raceVariant;
	public int phaseStep;
	public int comboWidth;
	public Mesh activeMesh;

	public static final float[] playerSpawn;

	public int selectedIndex2 = 0;

	public static Graphics3D graphics3D;
	public Background background = new Background();

	public static final float[] skyParams;

	public static float cameraHeight;

	public SpriteFont camera2;
	public int menuState = 0;
	public boolean firstRun2 = true;
	public SpriteFont panelSprites;
	public int stepValue = 1;
	public int spriteIndex = 1;
	public int panelCount = 1;

	public static final int[] delays;

	public Mesh skeletonMesh;
	public Mesh mesh2;
	public Mesh mesh3;
	public Mesh mesh4;
	public Mesh wheelMesh;
	public Mesh[] meshes;

	public static Transform cameraTransform;

	public boolean skyRaised;
	public int bottomY;

	// Room for the player in its current location
	public Actor player;

	public static int racerCount;

	public Actor[] actors;
	public int[] racerCars;
	public int[] racerSkins;
	public int[] racerOrientations;
	public int[] points;
	public int[] meshIndices;

	public static final int[] bufferOffsetsX;
	public static final int[] frequencies;
	public static final int[] animTable;

	public static boolean[] collisionFlags;
	public static final int[] toggles;

	public static int activeCube;
	public static int[] cubeOrientation;
	public static int extraValue;
	public static int leaderIndex;
	public static int lastSlot;
	public static int lastSlotIndex;

	public Mesh cameraMesh;
	public Transform spriteTransform;
	public boolean blinking = false;

	public static final int[] categories;
	public static int difficulty3;

	public int cameraMode2 = 0;
	public int lastKey = -1;
	public long lastKeyMask = -1L;
	public int fadeStep = 0;
	public int frameCounter3 = 0;
	public int attackTimer = 0;
	public int comboCount = 0;
	public float[] scale = new float[3];
	public float[] targetStep = new float[3];
	public int countdownTick = 0;
	public boolean dirty2 = false;

	public static SpriteFont countdownSprites;

	public int countdownX;

	public static final int[] costs;

	public int animFrame3;
	public int countdownHeight;

	public static int[] scoreTable;
	public static final int[] bonusTable;

	public static boolean[] racerFinished;
	public static long[] finishTimes;

	public Image backdropImage;

	public static final int[] layoutTable;
	public static final int[] itemTable;

	public int itemCount;
	public float zoom;
	public boolean paused2 = false;
	public boolean finished2 = false;
	public int[] pathPoints;
	public int eventCount = 0;

	public static SpriteFont digitFont;
	public static final int[] eventTable;
	public static final int[] timeTable;

	public static long elapsedTime;
	public static long clockPending;

	public float[] cameraTarget;
	public int[] bufferA;
	public int[] trackSettings;
	public float[] trackSpeeds;
	public int[] trackScores;
	public int[] carBrakes;
	public int[] trackTimes;
	public int[] trackLengths;
	public int[] trackRecords;
	public int[] carFlags;
	public int currentSlot = -1;

	public static int difficulty2;
	public static int controlFlags;

	public int maxCars;

	public static final int[] unlockTable;
	public static SpriteFont overlaySprites;
	public static int lastInput;
	public static float[] lightDirection;

	public int edgeCount;

	public static float[] lightColor;

	public float[][][] frameData;
	public float[][][] pathRotations;
	public int segmentCount = 0;
	public int[] planeCounts;
	public Camera camera = new Camera();

	public static Transform worldTransform;

	public float[] rotation = new float[3];

	public static float[] fogColor;

	public Actor player3;
	public float[] cameraPos3 = new float[3];
	public float[] cameraTarget3 = new float[3];
	public float[] upVector = new float[3];
	public float currentHeight;
	public int animFrame;

	public static Mesh[] sharedMeshes;
	public static float[] tempVector;

	private int loadStep;
	private int[] loadQueue;

	public float[] matrixBuffer = new float[15];

	// number of loaded meshes
	private static int effectCount;

	public static int currentScreen;
	public static int mode;
	public static final int[] soundSlots;
	public static int promptState;

	public static int[] argBuffer;

	// Car laps completed
	public int lapTotal;

	public static String[] strings;
	public static final int[] buttonCodes;

	public int difficulty;

	public static int cubeRow;

	public boolean finished;

	public int bonusTimer = -1;

	public final void paintBackground(final Graphics graphics) {
		// This is for the sky and back images
		final int bass = camera2.getFrameWidth(0), mass = camera2.getFrameHeight(0);

		// Nothing is drawn when the background band lies fully outside the clip vertically.
		if (bottomY > clipY + clipHeight || bottomY < clipY - mass) {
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

		int skyOffset = bass * 2 - ((frameCounter2 * 4) % (bass * 2));
		if (player != null) {
			menuState += player.pathIndices * 6.F;
		}
		// menuState keeps growing with the player's path index and wraps every 30 pixels, which
		// gives a looping vertical offset.
		menuState %= 30;
		// The yaw is mapped to 0..360 even when negative, then to a pixel shift over two frame
		// widths. For example with rotation -90 and width 100: 270 * 200 / 360 = 150.
		skyOffset += (int) ((-rotation[1] % 360.0F + 360.0F) % 360.0F * bass * 2.0F / 360.0F);
		final int l_scroll = skyOffset % bass;
		int y = bottomY;

		if (skyRaised) {
			y -= delays[level];
		}

		camera2.drawFrame(graphics, 0, centerX - l_scroll, y + menuState, 0);
		camera2.drawFrame(graphics, 0, centerX - l_scroll + bass, y + menuState, 0);

		// This clip limits the second frame to the menuState band above the main strip.
		graphics.setClip(clipX, y, clipWidth, menuState);
		camera2.drawFrame(graphics, 1, centerX - l_scroll, y + menuState, 0);
		camera2.drawFrame(graphics, 1, centerX - l_scroll + bass, y + menuState, 0);

		y += menuState;

		// Fill the rest of the view with alternating rows
		if (y + mass < clipY + clipHeight) {
			graphics.setClip(0, y + mass, clipWidth, clipY + clipHeight - y - mass);
			camera2.drawFrame(graphics, 2, centerX - l_scroll, y + mass, 0);
			camera2.drawFrame(graphics, 2, centerX - l_scroll + bass, y + mass, 0);

			if (y + mass * 2 < clipY + clipHeight) {
				boolean state = true;
				// Rows below alternate frame 0 and frame 2 until the clip bottom is reached.
				for (int b = y + mass * 2; b < clipY + clipHeight; b += mass, state = !state) {
					camera2.drawFrame(graphics, state ? 0 : 2, centerX - l_scroll, b, 0);
					camera2.drawFrame(graphics, state ? 0 : 2, centerX - l_scroll + bass, b, 0);
				}
			}
		}

		// Random overlay panels
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		if ((combo == 4 && currentScreen != 16) || (currentSlot >= 0 && (carFlags[currentSlot] & 0x01) > 0)) {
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
		// halves. Panels are drawn in the near half when randomInt(0,5) > 2 and in the far half
		// otherwise.
		final int MAX_Y = clipHeight + clipY - GROUND;

		boolean leftRight;
		int index; // determine which type of panel to draw

		// draw all panels
		panelIndex = 0;
		while (panelIndex < panelCount) {

			panelX = randomInt(0, clipWidth) + clipX;

			leftRight = randomInt(0, 5) > 2;
			if (leftRight) {
				panelY = GROUND + randomInt(3, MAX_Y / 2);
			} else {
				panelY = GROUND + randomInt(MAX_Y / 2, MAX_Y);
			}

			index = randomInt(0, leftRight ? stepValue : spriteIndex);

			panelSprites.drawSetFrame(g, leftRight ? 1 : 0, index, panelX, panelY, 0);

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
				racerCars[i] = randomInt(0, 6);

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
			leaderIndex = randomInt(1, racerCount);
		} else {
			leaderIndex = 0;
		}

		lastSlot = randomInt(0, 6);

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
				if (difficulty2 == 3 && difficulty == 2) {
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
		racerCount = bufferA[selectedIndex2];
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
		final boolean randomBitmap = difficulty2 == 3;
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

			//Racer 0 is always the player
			if (i == 0) {
				// player must be set at i == 0 before later opponents copy player.carModel.
				player = actors[i];
				actors[i].setup(bufferOffsetsX[l * 2], bufferOffsetsX[l * 2 + 1], frequencies[l],
					soundSlots[racerSkins[i]], 0);
			} else {
				if (randomBitmap) {
					actors[i].setup(buttonCodes[difficulty], buttonCodes[difficulty], -1, -1, 0);
				} else {
					if (i == leaderIndex) {
						actors[i].carModel = player.carModel;
					} else {
						actors[i].carModel = loadCarModel(frequencies[lastSlot]);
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

		releaseCarData();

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

		releaseSounds();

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
		if (carBrakes[currentSlot] < 0) {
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

		countdownTick = 0;

		clearMessage();

		initReplay();

		String resultString = null;
		if (difficulty2 == 1) {
			initSlots();
			argBuffer[0] = lapTotal;
			// clockPending is in ms; it is shown in whole seconds.
			argBuffer[1] = (int) (clockPending / 1000L);
			resultString = formatWithInts(strings[244], argBuffer);
		} else if (difficulty2 == 2) {
			argBuffer[0] = maxCars;
			argBuffer[1] = (int) (clockPending / 1000L);
			resultString = formatWithInts(strings[245], argBuffer);
		} else if (difficulty2 == 3) {
			resultString = new StringBuffer().append(strings[122]).append('\n').append(strings[183 + difficulty]).toString();
			if (difficulty == 2 || difficulty == 1) {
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

	public final void loadCountdown() {
		if (null == countdownSprites) {
			countdownSprites = new SpriteFont();
			countdownSprites.load(loadResource(37), 0);
			countdownSprites.setBounds(0, 0, -1, -1);
			countdownSprites.prepare();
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
				if (isKeyHeld(2064) && (difficulty2 == 0 || difficulty2 == 3)) {
					// Holding a key in ticks 48 to 59 sets the boost once per countdown; dirty2
					// blocks a second boost until the tick passes 72. Only difficulty2 values 0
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

			digitFont.setStyle(1);
			digitFont.drawString(graphics, "3", centerX, RANK_Y, 3);
		} else if (countdownTick < 36) {
			countdownSprites.drawFrame(graphics, 0, countdownX, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX + animFrame3, y, 0);

			digitFont.setStyle(1);
			digitFont.drawString(graphics, "2", centerX, RANK_Y, 3);
		} else if (countdownTick < 48) {
			countdownSprites.drawFrame(graphics, 0, countdownX, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX + animFrame3, y, 0);
			countdownSprites.drawFrame(graphics, 1, countdownX + animFrame3 * 2, y, 0);

			digitFont.setStyle(1);
			digitFont.drawString(graphics, "1", centerX, RANK_Y, 3);
		} else if (countdownTick < 60) {
			// Linear slide out over 12 ticks. With y = 60, tick 54 gives 60 - 6*60/12 = 30, and
			// tick 59 gives 5.
			final int objY = y - (countdownTick - 48) * y / 12;

			countdownSprites.drawFrame(graphics, 0, countdownX, objY, 0);
			countdownSprites.drawFrame(graphics, 2, countdownX, objY + countdownHeight, 0);

			digitFont.setStyle(1);
			digitFont.drawText(graphics, 279, centerX, RANK_Y, 3);
		}
	}
}
