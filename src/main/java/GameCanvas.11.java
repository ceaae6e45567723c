import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    public static long frameTime;

    public static int            screenX;
    public static int            screenWidth;
    public static int            screenHeight;

    public static boolean[]      visibleFlags = new boolean[3];

    public static boolean[]      defaultFlags = ((GameCanvas) null).deviceFlagTable[0];

    public static String         statusText;

    public static boolean        paused       = false;

    private static final int[]   menuKeyCodes =
        {358, 359, 360, 361, 362, 363, 364};

    public static final int[]    softKeyCodes =
        {358, 359, 360, 361, 362, 363, 364};

    private static final int[][] gearIds =
        {{371, 377, 372, 375, 374, 376, 373}};

    private static Player        music;

    public static int cameraMode;

    public static final float[][] pointTable;

    public static final float[][] valueTable;

    public int                   state;

    public Mesh                  wheelMesh;

    public static final float[]  offsetValues;

    public static float          baseCameraDistance;

    public boolean               followCamera     = true;

    public SpriteFont            stage;

    public static final int[]    imageIds;

    public Mesh                  shadowMesh;

    public Mesh[]                wheelMeshes;

    public static Transform      tempTransform;

    public float                 horizonOffset;

    public int                   horizonY;

    public Actor                 player;

    public int[]                 indexTable;

    public static final int[]    resourceIds;

    public static final int[]    modelIds;

    public static boolean[]      optionFlags;

    public float[]               offsetVector = new float[3];

    public Image                 hudImage;

    // Yaw added to the camera while it circles the actor after the race
    public float                 orbitAngle;

    public boolean               isRaceOver       = false;

    public boolean               autoCamera       = true;

    public int[]                 pathIndices;

    public int[]                 positionIds;

    public int[]                 vertexIndices;

    public static int            cameraPreset;

    public static final float[]  curveTable;

    public static int            featureFlags;

    public static DataInputStream inputStream;

    public Camera camera = new Camera();

    public float fieldOfView;

    public float focalLength;

    public float viewHalfHeight;

    public static float[] eyePosition;

    public float[] rotationAngles = new float[3];

    public static float[] tempDirection;

    public static float[] tempOffset;

    public Actor              currentActor;

    public float[] cameraPosition = new float[3];

    public float[] lookTarget    = new float[3];

    public float[] lookDirection = new float[3];

    public float[] desiredAngles = new float[3];

    public float[] smoothedPosition = new float[3];

    public float[] smoothedTarget = new float[3];

    public float[] smoothedDirection = new float[3];

    public float[] smoothedAngles = new float[3];

    public float                    turnSpeed;

    public float                    cameraDistance;

    public float                    idleDistanceOffset  = -0.3F;

    public float                    boostDistanceOffset = 0.8F;

    public float                    cameraHeight        = 1.2F;

    public float                    lookAheadDistance   = 2.7F;

    public boolean                  isShaking           = false;

    public int                      shakeTimer;

    public static final float[]     shakeOffsets;

    public static final int         shakeDuration;

    public int                      trackCount;

    public static Mesh              trackMesh;

    public int[]                    trackTypes;

    public float[][]                trackPositions;

    public float[][]                trackRotations;

    public float[][]                trackDirections;

    public float                    trackPhase;

    public boolean                  trackReverse;

    public int                      textureIndex;

    public Texture2D[]              trackTextures;

    public static final int[]       trackTextureIds;

    public static int               animDelay;

    public int                      animFrame;

    public int                      animCounter;

    public static float[]           scratchAngles;

    public static float[]           relativeVector;

    public static float[]           previousRelativeVector;

    public static float[]           crossA;

    public static float[]           crossB;

    public static float[]           relativeVector2;

    public static float[]           previousRelativeVector2;

    public static float[]           crossResult;

    public int                      pieceCount;

    public float[][]                piecePositions;

    public float[][]                pieceDirections;

    public int                      vertexCount;

    public int                      faceCount;

    public float[][]                vertices;

    public short[]                  faceA;

    public short[]                  faceB;

    public short[][]                faceNeighbors;

    public int                      obstacleCount;

    public float[][]                obstaclePositions;

    public float[][]                obstacleDirections;

    public float[][]                obstacleForward;

    public float[][]                obstacleSide;

    public float[]                  obstacleHeights;

    public float[]                  obstacleWidths;

    public float[]                  obstacleAngles;

    public float[]                  obstacleLengths;

    public Transform[]              obstacleTransforms;

    public Transform[]              obstacleInverses;

    public static Mesh[]            obstacleMeshes;

    public int                      meshIndex           = 0;

    public static final int[]       meshIds;

    public int                      frameCounter        = 0;

    public static float[]           localPoint;

    public static float[]           localOffset;

    public static final float[]     curveValues;

    public static final int         curveSteps;

    public static final float[]     curveSlopes;

    public static float[]           tempShadow;

    public static float[]           tempSteer;

    public static final int[]       levelIds;

    public boolean                  lapFlag;

    public int                      lastRoute           = -1;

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
            // shakeOffsets is never indexed outside 0..shakeDuration-1.
            if ((i = shakeDuration - shakeTimer) < 0) {
                i = 0;
            } else if (i >= shakeDuration) {
                i = shakeDuration - 1;
            }
            shake = shakeOffsets[i];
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
        normalizeVector(direction);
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
        addVector(offset, currentActor.position);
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
            cameraHeight = cameraDistance * sinDeg(angle) + offset[1] + 0.3F;
        } else {
            cameraHeight = 1.2F;
        }
        scaleVector(cameraPosition, direction, -cameraDistance);
        addVector(cameraPosition, offset);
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
        normalizeVector(lookDirection);
        // Rear view: look back along the actor's path
        if (cameraMode >= 4 || cameraPreset == 4 && lastRoute == 12) {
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
        directionToAngles(desiredAngles, lookDirection);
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
        anglesToDirection(smoothedDirection, smoothedAngles);
        // The eye is placed cameraDistance back from the target along the smoothed direction, so
        // the shake and height set in computeCamera are not used here.
        scaleVector(smoothedPosition, smoothedDirection, cameraDistance);
        subtractVectors(smoothedPosition, lookTarget, smoothedPosition);
        setCameraView(smoothedPosition, smoothedTarget);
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
            horizonOffset = -((eyePosition[1] / sinDeg(pitch) - focalLength) * sinDeg(pitch) / cosDeg(pitch)) / focalLength;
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
        openData(data = loadResource(resource));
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
            trackPositions[i][1] = groundHeightAt(trackPositions[i], -1);
            trackRotations[i][1] = readInt();
            // The 180 and 90 degree offsets turn the stored heading into the marker yaw and its
            // crossing line direction.
            trackRotations[i][1] += 180.0F;
            setVector(scratchAngles, trackRotations[i][0], trackRotations[i][1] + 90.0F, trackRotations[i][2]);
            anglesToDirection(trackDirections[i], scratchAngles);
            trackDirections[i][1] = 0.0F;
        }
        trackMesh = loadMesh(141, 0);
        trackTextures = new Texture2D[2];
        for (int i = 0; i < 2; i++) {
            trackTextures[i] = loadTexture(trackTextureIds[i]);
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
            // A new Transform is allocated while visibleFlags[1] is set. Otherwise the shared one
            // is reused.
            if (visibleFlags[1]) {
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
        openData(data = loadResource(resource));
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

    public final void freeVertices() {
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

    public final void loadVertices(int resource) {
        if (resource < 0) {
            return;
        }
        byte[] data;
        openData(data = loadResource(resource));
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
        openData(data = loadResource(resource));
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
            normalizeVector(obstacleDirections[i]);
            obstacleHeights[i] = readInt() / 100.0F;
            obstacleWidths[i] = readInt() / 100.0F;
            obstacleLengths[i] = readInt() / 100.0F;
            // The stored angle is the ramp's incline from its length and height. It uses the same
            // atan2Angle argument order as slopeAt.
            obstacleAngles[i] = atan2Angle(obstacleLengths[i], obstacleHeights[i]);
            obstacleTransforms[i] = new Transform();
            obstacleTransforms[i].postTranslate(obstaclePositions[i][0], groundHeightAt(obstaclePositions[i], -1), obstaclePositions[i][2]);
            obstacleTransforms[i].postRotate(atan2Angle(obstacleDirections[i][2], obstacleDirections[i][0]), 0.0F, 1.0F, 0.0F);
            // z is scaled by half the length because the local ramp spans z from 0 to 2. x and y
            // are scaled to width and height, which makes the local box unit-sized.
            obstacleTransforms[i].postScale(obstacleWidths[i], obstacleHeights[i], obstacleLengths[i] / 2.0F);
            // The forward and side axes are pushed through the full transform, including
            // translation and scale, before being used as collision normals.
            transformVector(obstacleForward[i], obstacleTransforms[i], obstacleForward[i]);
            transformVector(obstacleSide[i], obstacleTransforms[i], obstacleSide[i]);
            // The inverse is cached once per obstacle so that each collision and height query
            // needs only one point transform.
            obstacleInverses[i] = new Transform(obstacleTransforms[i]);
            obstacleInverses[i].invert();
            // The three shared animation meshes are loaded only once, on the first obstacle. With
            // a count of 0 they are never loaded, so drawObstacle must not run.
            if (obstacleMeshes == null) {
                obstacleMeshes = new Mesh[3];
                for (int j = 0; j < 3; j++) {
                    obstacleMeshes[j] = loadMesh(144, meshIds[j]);
                }
            }
        }
    }

    /**
     * Cycles the obstacle mesh 0, 1, 2 once every 13 calls. The argument is ignored.
     */
    public final void advanceMeshIndex(int n) {
        frameCounter++;
        if (frameCounter > 12) {
            meshIndex++;
            if (meshIndex > 2) {
                meshIndex = 0;
            }
            frameCounter = 0;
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

        // The table index maps q linearly onto 0..curveSteps. For example, with curveSteps = 8 and
        // q = 1.3 the index is 5. With q exactly 2 (z = 0) the index equals curveSteps, so the
        // curve tables need curveSteps + 1 entries.
        int i = (int)(q * (float)curveSteps / 2.0F);

        // Linear interpolation within the segment starts at q0 = 2i / curveSteps. The result is
        // scaled by the obstacle height because the curve is for a unit-height ramp.
        float h = curveValues[i] + (q - (float)(i * 2) / (float)curveSteps) * curveSlopes[i];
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
        	int i = (int)(q * (float)curveSteps / 2.0F);
        	// atan2Angle(1, slope) turns the segment's slope into an angle. Its argument order
        	// must match the one used elsewhere in this class.
        	return atan2Angle(1.0F, curveSlopes[i]);
    }

    public final void drawObstacle(int i, Graphics3D graphics3D) {
        if ((0x200 & featureFlags) == 0) {
            return;
        }
        if (isNearCamera(obstaclePositions[i])) {
            renderNode(graphics3D, obstacleMeshes[meshIndex], obstacleTransforms[i]);
        }
    }
}
