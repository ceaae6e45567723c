import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static long frameTime;
    public static int screenWidth;
    public static int screenHeight;
    public static int inputState;
    public static int layoutIndex = 1;
    public static boolean[] optionFlags = new boolean[3];
    public static boolean[] settings = GameCanvas.settingsSets[0];
    public static String statusText;
    public static final int[] defaultChoices = {0, 1, 0};
    public float timeScale;
    public static boolean soundEnabled = true;
    public static int frameCounter = 0;
    public long lastUpdateTime;
    public static boolean interrupted;
    private static final int[][] soundIds = {{371, 377, 372, 375, 374, 376, 373}};
    private static Player player;
    public static boolean vibrationEnabled;
    public static int difficulty;
    public static int gameState;
    public static final float[][] lightColors;
    public Sprite mainFont;
    public Mesh skyMesh;
    public static final int[] menuOffsets;
    public boolean firstFrame = true;
    public Mesh shadowMesh;
    public Mesh groundMesh;
    public Mesh[] wheelMeshes;
    public int carModel;
    public Racer playerRacer;
    public static int racerCount;
    public Racer[] racers;
    public int[] checkpoints;
    public static final int[] menuColors;
    public Mesh markerMesh;
    public static int menuIndex;
    public int countdown = 0;
    public int stateTimer = 0;
    public int raceFrames = 0;
    public boolean raceStarted;
    public static final int[] trackIds;
    public static long[] bestTimes;
    public int blinkTimer;
    public float zoom;
    public boolean cinematic = false;
    public static final int[] lapCounts;
    public static int speedoIconY;
    public static Sprite effectSprite;
    public static Sprite iconSprite;
    public static Sprite smallFont;
    public static Sprite digitFont;
    public static final int[] positions;
    public static int speedoTextY;
    public static final int[] speedoMargins;
    public static final int[] rankBoxWidths;
    public static final int[] rankBoxHeights;
    public boolean hudVisible = true;
    public boolean metricUnits = true;
    public static long raceStartTime;
    public static long raceTime;
    public static long timeLimit;
    public static long timeLimitBase;
    public static boolean timeLimited;
    public float[] sortedProgress;
    public int trackCount;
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
    public int[] trackLengths;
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
    public int currentTrack = -1;
    public float[] sideVector = new float[3];
    public static float[] rowVector;
    public static int gameMode;
    public static final int[] challengeFlags;
    public static int hudFlags;
    public int targetScore;
    public static float[] gridPosition;
    public static float[] gridOffset;
    public static float[] gridRowOffset;
    public int loadStage = 0;
    public static Random random;
    public static float[] sinTable;
    public static float[] atanTable;
    public static float[] tempVector4;
    public static float[] tempVector;
    public static float[] segmentVector;
    public static final int[] skyColors;
    public Camera camera = new Camera();
    public float[] cameraPosition = new float[3];
    public float[] cameraTarget = new float[3];
    public float[] cameraUp;
    public int shakeTimer = 0;
    public static float[] lightDirection;
    private int messageTimer;
    private int[] messageQueue;
    public Transform[] transforms = new Transform[15];
    public static final int[] unlockCosts;
    public int horizonY;
    public static final int[] rankColors;
    public Sprite softKeySprite;
    public static final float[] speedLimits;
    public static final float[][] cameraOffsets;
    public int targetCount;
    public int collectedCount;
    public static String[] texts;
    public static final int[] trackChallenges;
    public int challengeType;
    public static int trackIndex;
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
        int color = skyColors[trackIndex];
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
        if (settings[1]) {
            drawBackdrop(graphics);
        }
        renderWorld(graphics);
        renderEffects(graphics);
        // The clip is reset because the world and effect passes may leave it narrowed.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawSkyGradient(graphics);
        if (gameState < 4) {
            playerRacer.drawBackground(graphics);
        }
        switch (gameMode) {
            case 1:
                if (gameState < 4) {
                    drawCollectibles(graphics);
                    smallFont.setPalette(collectedCount < targetCount ? 0 : 1);
                    smallFont.drawString(graphics,
                            new StringBuffer().append(texts[121]).append(" ").append(collectedCount).append("/")
                            .append(targetCount).toString(), 1, 1, 20);
                }
                break;
            case 2:
                if (gameState < 4) {
                    int score = (int) playerRacer.score;
                    if (!playerRacer.isFinished && !playerRacer.isOut) {
                        smallFont.setPalette(0);
                    } else {
                        smallFont.setPalette(1);
                    }
                    smallFont.drawString(graphics,
                            new StringBuffer().append(texts[120]).append(" ").append((Object) formatScore(score))
                            .append("/").append((Object) formatScore(targetScore)).toString(), 1, 1, 20);
                    playerRacer.drawScoreBar(graphics);
                }
                break;
            default:
                break;
        }
        // Rank box
        if ((hudFlags & 0x10) != 0 && gameState >= 3) {
            drawRank(graphics, playerRacer.rank, rankBoxWidths[layoutIndex], rankBoxHeights[layoutIndex]);
        }
        // Lap counter
        if ((hudFlags & 0x800) != 0) {
            smallFont.setPalette(0);
            smallFont.drawString(graphics,
                    new StringBuffer().append(texts[123]).append("  ").append(playerRacer.lap).append("/").append(3)
                    .toString(), 1, 1, 20);
        }
        drawLapTimes(graphics);
        // Speedometer, in km/h or mph
        if ((hudFlags & 0x1000) != 0 && !cinematic) {
            // Multiplying by 36/10 converts metres per second to km/h. For mph, km/h is scaled by
            // 1000/1609; for example, 100 km/h shows as 62.
            int speed = (int) (playerRacer.speed * Racer.speedScale * 36.0F / 10.0F);
            if (!metricUnits) {
                speed = speed * 1000 / 1609;
            }
            digitFont.setPalette(0);
            digitFont.drawString(graphics, new StringBuffer().append("").append(speed).toString(),
                    screenWidth - speedoMargins[layoutIndex] - 1, speedoTextY - 2, 36);
            iconSprite.setPalette(0);
            iconSprite.drawFrameAnchored(graphics, metricUnits ? 247 : 248,
                    screenWidth - speedoMargins[layoutIndex] - 3, speedoIconY, 40);
        }
        drawMinimap(graphics);
        if (gameState < 4) {
            if (!cinematic) {
                playerRacer.drawHud(graphics);
            } else {
                drawReplayLabel(graphics);
            }
            for (int i = 0; i < racerCount; i++) {
                racers[i].drawMarker(graphics);
            }
        }
        drawNotifications(graphics);
        switch (gameState) {
            case 3:
                // Names appear only after the first 60 race frames.
                if (raceFrames > 60) {
                    for (int i = 0; i < racerCount; i++) {
                        racers[i].drawName(graphics);
                    }
                }
                // falls through
            case 2:
                drawRaceHud(graphics);
                drawCountdown(graphics);
                break;
            case 4:
                drawPauseMenu(graphics);
                break;
            case 5:
                drawFinishScreen(graphics);
                break;
            case 6:
                drawResults(graphics);
                break;
            case 7:
                drawGameOver(graphics);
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
            softKeySprite.drawFrame(graphics, 17, 1 + Math.abs(softKeySprite.getFrameOffset(17, 0)), screenHeight, 0);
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
            sortedProgress[i] = racers[i].raceProgress;
        }
        // racerCount must be at least 1, since a range of 0..-1 would read values[-1].
        sortDescending(sortedProgress, 0, racerCount - 1);
        for (int i = 0; i < racerCount; i++) {
            for (int j = 0; j < racerCount; j++) {
                // Racers with equal progress get the same rank, the last matching slot in sorted
                // order. A NaN progress matches nothing and keeps its old rank.
                if (racers[i].raceProgress == sortedProgress[j]) {
                    racers[i].rank = j + 1;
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

    public final void loadTracks() {
        openStream(loadResource(128));
        // Every per-track array is sized from this count, and the fields must be read in exactly
        // the order readTrackRecord uses.
        int count = readInt();
        trackCount = count;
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
        challengeType = trackChallenges[trackIndex];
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
            hudFlags = challengeFlags[challengeType];
        }
    }

    public final void applyTimeLimit() {
        if (currentTrack < 0) {
            return;
        }
        // A negative stored limit means the track has no time limit. The seconds are multiplied by
        // 1000 in int arithmetic before widening.
        timeLimit = trackTimeLimits[currentTrack] * 1000;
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
        if (gameMode == 3 && challengeType == 4 && timeLimited) {
            for (int i = 0; i < racerCount; i++) {
                racers[i].timeBonus = 0L;
                racers[i].timeLeft = timeLimitBase + racers[i].timeBonus;
                racers[i].timerRunning = true;
            }
            return;
        }
    }

    // Start position for a grid slot: three cars per row.
    public final float[] getGridPosition(int slot) {
        float[] offset = gridOffset;
        float[] rowOffset = gridRowOffset;
        setVector(gridPosition, trackStartX[currentTrack], 0.0F, trackStartZ[currentTrack]);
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
        addTo(offset, rowOffset);
        addVector(gridPosition, offset);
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
                loadSounds();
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
        resetTimers();
        resetEffects();
    }

    public final void updateGame() {
        updateInput();
        updateRacers();
        updateCamera();
        updateEffects();
    }

    public final void renderFrame() {
        renderScene();
        renderTrack();
        renderRacers();
        renderOverlay();
    }

    public static final void initMathTables() {
        openStream(loadResource(125));
        int sinCount;
        sinTable = new float[sinCount = readInt()];
        for (int i = 0; i < sinCount; i++) {
            sinTable[i] = readShort() / 700.0F;
        }
        openStream(loadResource(124));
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
        // Cosine reads the same table shifted back by a quarter turn of 1024 steps.
        if ((index = (shifted = (steps = (int) (degrees * 11.37)) - 1024) & 0xfff) < 0) {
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
            return -sinTable[2048 - index];
        }
        if (index <= 3072) {
            return -sinTable[index - 2048];
        }
        if (index <= 4096) {
            return sinTable[4096 - index];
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
            return -sinTable[2048 - index];
        }
        if (index <= 3072) {
            return -sinTable[index - 2048];
        }
        if (index <= 4096) {
            return sinTable[4096 - index];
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
        subtract(segmentVector, segmentEnd, segmentStart);
        float t;
        // The point counts as on the segment only when its projection parameter lies in 0..1.
        // segmentVector is static scratch space and is overwritten on each call.
        if ((t = projectOnSegment(point, origin, segmentVector, lateralLimit, heightLimit)) <= 1.0 && t >= 0.0) {
            return true;
        }
        return false;
    }
}
