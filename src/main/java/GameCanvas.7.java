import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas
    extends Canvas
    implements Runnable, PlayerListener
{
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
    public static int level = 1;
    public static boolean[] flags = new boolean[3];
    public static boolean[] settings = ((GameCanvas) null).settingPresets[0];
    public static String statusText;
    public float scale2;
    public static boolean awaitingInput = false;
    public static int frameCounter2 = 0;
    private static final int[] menuIconIds = {
            358, 359, 360, 361, 362, 363, 364
    };
    private static final int[] explosionFrames = {
            365, 366, 367, 368, 369, 370
    };
    private static final int[][] soundIds = {
            {371, 377, 372, 375, 374, 376, 373}
    };
    private static Player player2;
    private static byte[][] dataBlocks;
    public static boolean active;
    public static int keysCurrent;
    public static int coins;
    public static int combo;
    public static int gameState;
    public int animationState;
    public int spawnCount;
    public Mesh mesh2;
    public static final float[] cameraPosition2;
    public float[] cameraPos2 = new float[3];
    public static final int[] iconYs;
    public int pendingAction2 = 0;
    public static Graphics3D graphics3D;
    public static float fieldOfView;
    public static float zoomLevel;
    public int menuState = 0;
    public boolean firstRun2 = true;
    public SpriteFont hudLayer;
    public Mesh cachedMesh;
    public Mesh explosionMesh;
    public Mesh mesh3;
    public Mesh mesh4;
    public Mesh[] meshes;
    public float[] cameraPos = new float[3];
    public static Transform cameraTransform;
    public boolean fromBundle;
    public Actor player;
    public static int racerCount;
    public Actor[] actors;
    public static final int[] animTable;
    public Mesh cameraMesh;
    public Transform spriteTransform;
    public static int difficulty3;
    public int lastKey = -1;
    public int fadeStep = 0;
    public int frameCounter3 = 0;
    public float[] scale = new float[3];
    public int countdownTick = 0;
    public static final int[] offsetTable;
    public boolean altLayout;
    public static int[] cooldowns;
    public static final int[] columnOffsets;
    public static final int[] health;
    public static final int[] baseY;
    public static boolean[] racerFinished;
    public static long[] finishTimes;
    public Image backdropImage;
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
    public float angle2;
    public boolean paused2 = false;
    public boolean phaseEnded = false;
    public boolean finished2 = false;
    public boolean phaseIsAlternating = false;
    public int phaseSubState = 0;
    public static final int[] gaps;
    public static int hoverIndex;
    public static int minimapOriginY;
    public static int score;
    public static int minimapTextHeight;
    public int[] minimapX;
    public int[] minimapY;
    public boolean minimapVisible = true;
    public static SpriteFont minimapFont;
    public static final int[] colorTable;
    public static final int[] minimapArrowWidths;
    public int[] triangleCoords = new int[6];
    public static int powerBarX;
    public static int powerBarY;
    public static int barX;
    public static int messageColor;
    public static int powerBarWidth;
    public static int powerBarHeight;
    public static SpriteFont bigFont;
    public int barFillWidth = 0;
    public int comboBlinkCount = 0;
    public static SpriteFont fontLarge;
    public static SpriteFont fontMedium;
    public static SpriteFont imageLoader;
    public static SpriteFont activeFont;
    public static SpriteFont digitFont;
    public static final int[] bonusTable2;
    public static final int[] segments;
    public static int lastHeight;
    public static final int[] speeds;
    public static final int[] pauses;
    public static final int[] buttonHeights;
    public long bestLapTime = Long.MAX_VALUE;
    public long lastLapTime = -1L;
    public long lapStartTime = -1L;
    public boolean lapMessageShown = false;
    public boolean dirty = false;
    public int lapMessageTimer = -1;
    public static final int[] dropRates;
    public static final int[] fuel;
    public static final int[] boostLevels;
    public static final int[] hitRanges;
    public static final int[] jumps;
    public static final int[] lanes;
    public static final int[] flashTimes;
    public static final int[] powerups;
    public static final int[] fogDistances;
    public static long bestTime;
    public static long elapsedTime;
    public static long clockNow;
    public static long remaining;
    public static boolean timerRunning;
    public static boolean exitRequested;
    public int[] bufferA;
    public int[] carTiming;
    public float[] carGrip;
    public int[] carPosX;
    public int[] carVelocity;
    public int[] bufferD;
    public int currentSlot = -1;
    public static int difficulty2;
    public static final float[] tints;
    public static int controlFlags;
    public static float[] gains;
    public int edgeCount;
    public float[] planeOffsets;
    public float[] edgeLengths;
    public int[] cutsceneIndex2;
    public static float[] scaleTable;
    public static Transform worldTransform;
    public static float[] cameraPos4;
    public float[] targetPosition = new float[3];
    public float[] cameraPosition = new float[3];
    public float[] prevVelocity = new float[3];
    public float[] upVector = new float[3];
    public int trackCount;
    public int animCounter;
    public int obstacleCount;
    public float[] cameraUp;
    public static float[] tempRay;
    public static int actorCount;
    private int gridCols;
    public float[] actorAmplitude = new float[15];
    public static int currentScreen;
    public int bottomY2;
    public static final int[] sizeTable;
    public SpriteFont bottomLayer;
    public static int halfBannerWidth;
    public static int contentY;
    public static String[] strings;
    public static int groundIndex;
    public int difficulty;
    public static int cubeRow;
    public int[] cursorStack = new int[10];
    public static int[] bestScores;
    public int lastRoute = -1;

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
        digitFont.setColorIndex(0);
        digitFont.drawString(graphics, strings[188], centerX, stepTableF[level], 17);
        // The highlight sits on the left button in control mode 0 and is mirrored to the right in
        // mode 1.
        fillPatternRect(graphics, controlMode == 0 ? depths[level] : screenWidth - depths[level] - rates[level], colorTable2[level], rates[level], lengths[level]);
        int j = rates[level] >> 1;
        int k = lengths[level] >> 1;
        fontMedium.setColorIndex(0);
        fontMedium.drawStringId(graphics, 12, depths[level] + j, colorTable2[level] + k, 3);
        fontMedium.drawStringId(graphics, 13, screenWidth - depths[level] - j, colorTable2[level] + k, 3);
        bottomLayer.drawFrame(graphics, 18, 1 + Math.abs(bottomLayer.getOffsetX(18, 0)), screenHeight, 0);
    }

    public final void beginTurn()
    {
        player.enabled = false;
        for (int i = 0; i < racerCount; i++)
        {
            actors[i].resetState();
            // Racers must be reset before they are placed; currentSlot must be non-negative here,
            // since it indexes carGrip.
            actors[i].placeAt(startSlotOf(i), carGrip[currentSlot]);
            if (difficulty2 == 3)
                actors[i].setSpeedScale(tints[difficulty]);
            actors[i].stateTimer = 0;
        }
        resetTurnState();
        resetCamera();
        resetPickups();
        resetSection(0);
        countdownTick = 0;
        resetObstacles();
        resetWheels();
        resetEffects();
        resetHud();
        resetMessages();
        // The camera is attached only after every reset, so it follows the freshly placed player.
        attachCamera(player);
        startCountdown();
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
        if (difficulty2 == 4)
        {
            // In mode 4, a final phase needs a state past 1 and any route but 12; otherwise it
            // needs a state between 2 and 5.
            if (gameState > 1 && lastRoute != 12)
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
            addMessage(16, 0);
            showPauseMenu();
            return;
        }
        tickTimedPhase();
        if (!paused2 || phaseEnded) {
            updateEnemies();
            updateMinimap();
            updateCameraMode();
            advanceTime(f);
            for (int i = 0; i < obstacleCount; i++)
                updateObstacle(i);

            for (int i = 0; i < trackCount; i++)
                updateWheel(i);

            advanceRound();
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
            updateScenery();
            updateTraffic();
            checkCombo();
            if (settings[1])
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
            drawSlot(i, graphics3D);

        drawMeshes(graphics3D);
        for (int i = 0; i < trackCount; i++)
            renderSlot(i, graphics3D);

        drawCoins(graphics3D);
        if (meshes != null && isNearTrack(cameraPos))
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
        if (difficulty2 != 1 && !paused2)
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
                float f3 = squareRoot((float) l);
                float f4;
                float f5;
                // The angle beyond the half field of view is turned into a lateral distance with a
                // tangent; the point is culled only if that distance exceeds its radius.
                if ((f4 = atan2Angle(-tempVector[2], Math.abs(tempVector[0])) - f2) > 0.0F
                        && (f5 = f3 * sine(f4) / cosine(f4)) > f)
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
        if ((controlFlags & 2) == 0)
            return;
        if (carVelocity[i] < 0)
        {
            controlFlags &= ~2;
            return;
        }
        minimapX = new int[racerCount];
        minimapY = new int[racerCount];
        int j = carVelocity[i];
        minimapFont = new SpriteFont();
        minimapFont.load(dataBlockOf(j), 0);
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
            float f9 = squareRoot(f7 = f3 * f3 + f5 * f5);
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
                if ((f11 = (f10 = wrapAngle(player.heading - player.eulerAngles[1])) > 0.0F ? f10 : -f10) > 90F) {
                    f3 = -f3;
                    f5 = -f5;
                }
                int x = minimapX[i];
                int y = minimapY[i];
                int k1 = minimapArrowWidths[level];
                int l1 = colorTable[level];
                // The tip lies minimapArrowWidths ahead along the edge direction, and the two base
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
        bigFont.load(dataBlockOf(8), 0);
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
            playEffect(4);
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
            bigFont.drawAnimFrame(graphics, 0, frameCounter2 % bigFont.getFrameCount(0), powerBarX, powerBarY, 0);
            return;
        }
        if (player.barFull)
            graphics.setClip(powerBarX, powerBarY, barFillWidth, powerBarHeight);
        bigFont.drawAnimFrame(graphics, 1, frameCounter2 % bigFont.getFrameCount(1), powerBarX, powerBarY, 0);
    }

    public final void loadCompressedData()
    {
        // Loads the packed data only once; releaseFonts clears the cache so the next call reads it
        // again.
        if (SpriteFont.cachedData == null)
        {
            byte[] block = readBlockBytes(126);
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
            fontLarge.load(dataBlockOf(12), 0);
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
            fontMedium.load(dataBlockOf(11), 0);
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
            imageLoader.load(dataBlockOf(13), 0);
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
            digitFont.load(dataBlockOf(10), 0);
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
            imageLoader.drawString(graphics, new StringBuffer().append("").append(i).append(strings[buttonHeights[i - 1]]).toString(), j - 1, k, 17);
            return;
        }
        imageLoader.drawString(graphics, new StringBuffer().append("").append(i).toString(), j, k, 24);
        fontMedium.setColorIndex(1);
        int x = i == 1 ? j + bonusTable2[level] : j;
        fontMedium.drawStringId(graphics, buttonHeights[i - 1], x, k, 20);
    }

    public final void resetRound()
    {
        lapMessageShown = false;
        dirty = false;
        lapMessageTimer = -1;
        bestLapTime = Long.MAX_VALUE;
        if (difficulty2 == 0 && currentSlot >= 0) {
            int i = currentSlot % 5;
            // Loads the stored best so that recordLapTime only flags laps that beat the saved
            // value.
            bestLapTime = bestScores[cubeRow * 2 + i];
        }
        lastLapTime = -1L;
    }

    public final void recordLapTime()
    {
        if (difficulty2 != 0)
            return;
        if (player.level > player.prevLevel)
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
            if (difficulty2 == 3)
            {
                if (difficulty == 4)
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
                    fontLarge.setColorIndex(0);
                    fontLarge.drawString(graphics, (new StringBuffer()).append(strings[246]).append(strings[124]).toString(), fuel[level], boostLevels[level], 24);
                    fontLarge.drawStringId(graphics, 182, fuel[level], hitRanges[level], 24);
                    fontLarge.setColorIndex(i);
                    fontLarge.drawString(graphics, formatTime(actors[1].timeSpent), dropRates[level], boostLevels[level], 20);
                } else
                if (difficulty == 3)
                {
                    fontLarge.setColorIndex(0);
                    fontLarge.drawStringId(graphics, 249, centerX, jumps[level], 17);
                    fontLarge.drawString(graphics, strings[273], lanes[level], jumps[level], 20);
                    fontLarge.drawString(graphics, strings[250], screenWidth - lanes[level], jumps[level], 24);
                    fontMedium.setColorIndex(0);
                    fontMedium.drawString(graphics, (new StringBuffer()).append("").append(player.lapCount).toString(), powerups[level], flashTimes[level], 20);
                    fontMedium.drawString(graphics, (new StringBuffer()).append("").append(actors[1].lapCount).toString(), fogDistances[level], flashTimes[level], 24);
                } else
                {
                    fontMedium.setColorIndex(0);
                    fontMedium.drawStringId(graphics, 144, centerX, 5, 17);
                }
            }
            imageLoader.setColorIndex(j);
            imageLoader.drawString(graphics, formatTime(l), centerX, pauses[level], 17);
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
            fontLarge.setColorIndex(0);
            fontLarge.drawStringId(graphics, j1, centerX, pauses[level] - 2, 33);
            // blinks the lap time while the message is shown
            if ((lapMessageTimer % 4) >= 2)
                return;
        }
        imageLoader.setColorIndex(0);
        imageLoader.drawString(graphics, formatTime(l1), centerX, pauses[level], 17);
    }
}
