import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static int screenWidth;
    public static int screenHeight;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public static int keysCurrent;
    public static int level = 1;
    public static boolean[] flags = new boolean[3];
    public static boolean[] defaultFlags = flagSets[0];
    public static String statusText;
    public static int entityCap = 15;
    public static boolean musicEnabled = true;
    public static int frameCounter2 = 0;
    public static boolean statusFlag;
    private static final int[][] musicIds = {{371, 377, 372, 375, 374, 376, 373}};
    private static Player musicPlayer;
    private static byte[][] dataBlocks;
    public static int spareCounter;
    public static final float[][] fovTable;
    public int[] carTiming;
    public static float spareDistance;
    public Mesh wheelMesh;
    public int currentState = 0;
    public static Graphics3D graphics3D;
    public static Fog fog;
    public static float zoomLevel;
    public Mesh mesh2;
    public Mesh[] meshes;
    public static Transform cameraTransform;
    public float cameraHeight;
    public Actor player;
    public Actor[] actors;
    public int animFrame3;
    public static int[] cooldowns;
    public static final int[] speeds;
    public static final int[] gaps;
    public boolean enabled = true;
    public long lastLapTime = -1L;
    public long lapStartTime = -1L;
    public int[] carGears;
    public int[] boneIndices;
    public int[] vertexIndices;
    public static int difficulty2;
    public static DataInputStream dataStream;
    private int bannerOffset;
    public Camera camera = new Camera();
    public static Transform cameraTransform2;
    public float aspectRatio;
    public float focalScale;
    public static float[] cameraPos4;
    public float[] upVector = new float[3];
    public static float[] scratchCoords;
    public static Mesh[] obstacleMeshes;
    public int stateTimer = 0;
    public static float[] scratchPos;
    public static float[] scratchPrevA;
    public static float[] scratchEdgeA;
    public static float[] cameraTable;
    public static float[] scratchLocalA;
    public static float[] scratchLocalB;
    public static float[] scratchCenter;
    public static float[] scratchDelta;
    private float elapsedTime2 = 0.0F;
    public static int actorCount;
    private int gridRows;
    private int gridCols;
    private int vertexCount;
    private int triangleTotal;
    private float[][] gridVertices;
    private int[] loadedIndices;
    private short[] shortVertexData;
    public float[][] actorPos = new float[15][];
    public float[][] actorBasisX = new float[15][];
    public float[][] actorPathDir = new float[15][];
    public float[] actorSpeed = new float[15];
    public float[] actorRadius = new float[15];
    public float[] actorAmplitude = new float[15];
    public float[] actorYaw = new float[15];
    public float[][] actorWorldPos = new float[15][];
    public boolean[] actorAlive = new boolean[15];
    public float[] actorScaleY = new float[15];
    public int hoveredActor = -1;
    public Transform[] actorTransforms = new Transform[15];
    public Transform[] transforms = new Transform[15];
    public static Mesh actorMesh;
    public static byte[] heightMap;
    public VertexBuffer gridVertexBuffer = new VertexBuffer();
    public IndexBuffer gridIndexBuffer;
    public Appearance gridAppearance = new Appearance();
    public PolygonMode gridPolygonMode = new PolygonMode();
    public CompositingMode gridCompositing = new CompositingMode();
    public VertexArray gridPositions;
    public float[] gridOrigin = new float[3];
    public float gridCellSize;
    public float gridScale;
    public int[] stripCounts;
    public static float[] projectedPos;
    private static int effectCount;
    public static float[][] effectOrigins;
    public static float[][] effectDirs;
    public static float[][] effectVelocities;
    public static Transform[] effectTransforms;
    public static float[] effectRiseSpeed;
    public static int[] effectSpriteIdx;
    public float[] effectBaseAlpha = new float[4];
    public static float[][] effectPos;
    public static float[][] effectVel;
    public static float[] effectAngle;
    public static float[] effectSpin;
    public static int[] effectKind;
    public static float[] effectScale;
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
    public static final int[] colorTable4;
    public static final float[] offsetTable;
    public int difficulty;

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
        actorYaw[index] = atan2Angle(actorBasisX[index][2], actorBasisX[index][0]);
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
        scrollTexCoords(actorMesh, 0.0F, length(scratchPos) / 5.0F);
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
        vertexCount = gridCols * gridRows;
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
        vertexCount = gridCols * gridRows;
        triangleTotal = (gridCols - 1) * (gridRows - 1) * 2;
        gridVertices = new float[vertexCount][];
        loadedIndices = new int[triangleTotal * 3];
        shortVertexData = new short[vertexCount * 3];
        for (int i = 0; i < vertexCount; i++)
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
        float f2 = cameraHeight;          // near plane top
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
        gridPositions = new VertexArray(vertexCount, 3, 2);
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

        gridPositions.set(0, vertexCount, shortVertexData);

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

        setData(readBlockBytes(levelId));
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
        if (difficulty2 == 3 && difficulty == 1 && spriteSheets[1] == null) {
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
            boolean visible = projectToScreen(scratchAlpha, scratchAlpha);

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
                effectAngle[effectCount] = randomUpTo(0x168);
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
        if (difficulty == 2 && difficulty2 == 3 && warningSheet == null) {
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
        if (difficulty != 2 || difficulty2 != 3)
            return;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        targetTransform = actors[1].target;
        if (targetTransform != null) {
            // Even and odd frames sample different offsets and draw the even or odd frame, so the
            // marker alternates each frame.
            if (frameCounter2 % 2 == 0) {
                transformPoint(targetScratch, targetTransform, frameOffsetEven);
                targetVisible = projectToScreen(screenProjected, targetScratch);
                if (targetVisible) {
                    if (screenProjected[2] <= 0.05D)
                        proximityLevel = 0;
                    else if (screenProjected[2] < 0.1D && screenProjected[2] > 0.1D)
                        proximityLevel = 1;
                    else
                        proximityLevel = 2;
                    warningSheet.drawFrame(graphics, 2 * proximityLevel, (int) screenProjected[0], (int) screenProjected[1], 0);
                }
            } else {
                transformPoint(targetScratch, targetTransform, frameOffsetOdd);
                targetVisible = projectToScreen(screenProjected, targetScratch);
                if (targetVisible) {
                    if (screenProjected[2] <= 0.05D)
                        proximityLevel = 0;
                    else if (screenProjected[2] < 0.1D && screenProjected[2] > 0.1D)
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
            pointLights[i][0] = randomInt(0, 360);
            pointLights[i][1] = randomInt(0, 50);
        }

    }

    public final void drawOverlay(Graphics graphics) {
        if (!enabled)
            return;
        // Streaks are shown once the player passes a distance that shrinks as Actor.speed grows,
        // or after finishing.
        if (player.trackDistance >= 24.722221F / Actor.speed || player.finished) {
            graphics.setColor(0xffffff);
            for (int i = 0; i < 4; i++) {
                int x1 = (int) (halfFloat(pointLights[i][0]) * 1000F);
                int y1 = (int) (cosDegrees(pointLights[i][0]) * 1000F);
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
            setVector(linePoints[particleCount * 2], origin[0] + (randomInt(1, 5) / 20F), origin[1] + (randomInt(1, 5) / 20F), origin[2] + (randomInt(1, 5) / 20F));
            scaleVector(lineStart, dir, 0.5F + (randomInt(1, 5) / 10F));
            addVectors(linePoints[particleCount * 2 + 1], linePoints[particleCount * 2], lineStart);
            particleCount++;
        }

    }

}
