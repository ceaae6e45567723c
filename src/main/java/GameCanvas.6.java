import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.media.PlayerListener;

// Race-round flow, ranking, result and summary screens, and the drawing of the timing panels and backdrop.
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    public static boolean playing;

    public static long frameTime;

    public static int screenWidth;

    public static int screenHeight;

    public static int centerX;

    public static int centerY;

    public static int clipX;

    public static int clipY;

    public static int clipRight;

    public static int clipHeight;

    public static int level = 1;

    public static boolean[] defaultFlags = GameCanvas.flagSets[0];

    public static int selectedIndex3 = -1;

    public float scale2;

    public static boolean musicEnabled = true;

    public static int frameCounter2 = 0;

    private static final int[] menuKeyCodes = { 358, 359, 360, 361, 362, 363, 364 };

    public static int frameCounter;

    public static int cameraPreset;

    public static int cameraMode;

    public static float scrollOffset;

    public int spawnCount;

    public Mesh wheelMesh;

    public int selectedIndex2 = 0;

    public int pendingOffset = 0;

    public int rankCounter = 0;

    public boolean followCamera = true;

    public Mesh shadowMesh;

    public Actor target;

    public static int maxCars;

    public Actor[] actors;

    public int[] racerIds;

    public int[] positions;

    public int[] points;

    public int[] meshIndices;

    public static final int[] bufferOffsetsX;

    public static int cubeRow2;

    public int comboCount = 0;

    public int fadeStep = 0;

    public float[] upVector = new float[3];

    public boolean dirty2 = false;

    public static SpriteFont countdownSprites;

    public int eventData;

    public boolean altLayout;

    public static int[] playerSlots;

    public static int[] cooldowns;

    public static final int[] columnOffsets;

    public static final int[] health;

    public static final int[] radii;

    public static final int[] labelX;

    public static final int[] colorTable3;

    public static final int[] angles;

    public static final int[] counts;

    public static final int[] hintYs;

    public static final int[] rankLabelY;

    public static final int[] baseY;

    public static final int[] offsets;

    public static final int[] bonuses;

    public static boolean[] timeAssigned;

    public static long[] finishTimes;

    public static final int[] colorBits;

    public int labelY;

    public int baseY2;

    public Image hudImage;

    public int tileWidth;

    public int tileHeight;

    public boolean finished3 = false;

    public boolean finished2 = false;

    public static SpriteFont fontLarge;

    public static SpriteFont fontMedium;

    public static SpriteFont imageLoader;

    public static SpriteFont digitFont;

    public static long remaining1;

    public static long elapsedTime;

    public static long clockPending;

    public static long timeLimit;

    public static long remaining;

    public static boolean timerRunning;

    public static boolean exitRequested;

    public int[] slotOrder;

    public int[] slotValues;

    public int currentSlot = -1;

    public static int difficulty2;

    public static int controlFlags;

    public int targetValue;

    public int roundStep = 0;

    public static Random random;

    public static Appearance appearance;

    public short[][] chartData;

    public static float[] scaleTable;

    public static float[] gains;

    public float[][][] frameData;

    public Actor rival;

    public float[] tempVector3 = new float[3];

    public int vertexCount;

    public static int mode;

    public static final int[] colorTable2;

    public SpriteFont arrowSprite;

    public int arrowHalfHeight;

    public int messageY;

    public int footerHeight;

    public int footerGap;

    public SpriteFont fontScore;

    public static int[] argBuffer;

    public int lapTotal;

    public int endIndex;

    public int deficit;

    public static String[] strings;

    public int difficulty;

    public static int cubeRow;

    public static int cursorStep;

    public static int cubeSlot;

    public boolean finished;

    public static final int[][][] levelData;

    public static final int[] rankPoints;

    public static byte[] bestRanks;

    public static int totalScore;

    public static int cameraX;

    public static int percent;

    public int rank;

    public static final int[] effectMinY;

    public static final int[] effectMaxY;

    // Handles the confirm key on the round-end notice: standings in tournament mode, else the summary message.
    public final void showResultNotice() {
        if (target.active && (target.state == 7 || target.state == 8)) {
            target.dirty = true;
        }
        if (isKeyHeld(2064)) {
            if (mode == 2) {
                rankRacers();
                showStandings();
                setState(8);
                return;
            } else {
                focusActor(target);
                setState(5);

                argBuffer[0] = totalScore;
                String s2 = formatWithInts(strings[275], argBuffer);
                showMessage(strings[178] + "\n"
                            + strings[179] + " "
                            + s2 + "\n"
                            + strings[181] + " "
                            + percent + "%",
                            1, 17, centerX, colorTable3[level]);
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
            if (!timeAssigned[i])
            {
                timeAssigned[i] = true;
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
        sortRange(copy, 0, maxCars - 1);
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

        if (difficulty2 == 4)
        {
            if (finished)
            {
                openScreen(12);
                target.dirty = true;
            }
        }
        else if (difficulty2 == 0)
        {
            if (target.level > 3 || finished)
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
                    altLayout = (target.rank == 1);
                    if (GameCanvas.mode != 2)
                    {
                        updateRecord(currentSlot, (int) clockPending);
                    }
                }
                exitRequested = false;
                setState(4);
            }
        }
        else if (difficulty2 == 1)
        {
            if (GameCanvas.remaining <= 0L && timerRunning || finished)
            {
                clockPending = elapsedTime;
                GameCanvas.controlFlags &= ~0x3000;
                target.dirty = true;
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
                setState(5);
            }
        }
        else if (difficulty2 == 2)
        {
            if (GameCanvas.remaining <= 0L && timerRunning && !finished2 || finished)
            {
                target.setActive(true);
                int val = (int) target.value;
                clockPending = elapsedTime;
                GameCanvas.controlFlags &= ~0x3000;
                target.dirty = true;
                if (finished)
                {
                    altLayout = choice;
                    target.value = targetValue;
                }
                else
                {
                    altLayout = val >= targetValue;
                    updateRecord(currentSlot, val);
                }
                exitRequested = false;
                setState(5);
            }
        }
        else if (difficulty2 == 3)
        {
            processRound(finished, choice);
        }

        if (cameraMode == 5 || cameraMode == 4)
        {
            // Calculate and display level summary
            if (mode != 2)
            {
                cameraX = computeBonus();
                totalScore += cameraX;
                markSolved();
                updateProgress();
                syncRecordStore(true);
            }

            target.crashed = false;
            target.boosted = false;
            target.gridSlot = 0;
            target.penalty = 0;

            if (altLayout)
            {
                playSound(378);
                target.setAnimation(7);
            }
            else
            {
                if (isStackEmpty())  playSound(380); else playSound(-1);
                target.setAnimation(8);
            }

            if (difficulty2 != 0 && (difficulty != 1 || difficulty2 != 3 || !altLayout))
            {
                argBuffer[0] = totalScore;
                String s2 = formatWithInts(strings[275], argBuffer);
                showMessage(strings[178] + "\n"
                            + strings[179] + " "
                            + s2 + "\n"
                            + strings[181] + " "
                            + percent + "%",
                            1, 17, centerX, colorTable3[level]);
            }
        }
    }

    // Decides the end of a challenge round; forced carries a cheat result in choice.
    public final void processRound(boolean forced, boolean choice)
    {
        boolean prev = false;
        int info = 0;

        switch (difficulty)
        {
            case 0:
                if (target.level > 3 || forced)
                {
                    prev = true;
                    computeRanks();
                    if (forced)
                    {
                        altLayout = choice;
                    }
                    else
                    {
                        altLayout = (target.rank == 1);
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
                        target.progress = 0;
                    }
                }
                else
                {
                    if (target.progress <= 0)
                    {
                        prev = true;
                        altLayout = false;
                        target.progress = 0;
                    }
                    else if (GameCanvas.remaining <= 0L)
                    {
                        prev = true;
                        altLayout = true;
                    }
                }
                info = target.progress;
                break;

            case 3:
                info = target.distance - actors[1].distance;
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
                        target.timeSpent = 0L;
                        target.lapStart = 0L;
                        GameCanvas.remaining = 0L;
                    }
                }
                info = (int) target.timeSpent;
                break;

            default:
                break;
        }

        if (prev)
        {
            exitRequested = false;
            target.dirty = true;
            GameCanvas.controlFlags &= ~0x3832;

            if (difficulty == 1)
            {
                if (altLayout)
                {
                    setState(4);
                    focusActor(actors[1]);

                    actors[1].visible = true;
                    actors[1].locked = false;
                    actors[1].offset = 0.0F;
                    startTimedPhase(0L, 2000, false);
                }
                else
                {
                    setState(4);
                }
            }
            else
            {
                setState(5);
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

        if (difficulty2 != 3)
        {
            drawEntries(g);
        }

        drawTitle(g);
    }

    // Confirm key on the result screen: back to the previous state, the next round, or a retry.
    public final void handleConfirm() {
        if (target.active && (target.state == 7 || target.state == 8)) {
            target.dirty = true;
        }
        if (isKeyHeld(1050640))
        {
            if (!isStackEmpty())
            {
                popState2();
                setState(7);
                showBanner(strings[192], messageY, 3, 1, true);
                return;
            }
            syncRecordStore(true);
            if (difficulty2 != 1 && difficulty2 != 2 && difficulty2 != 3)
            {
                changeScreen(10);
            }
            else if (altLayout)
            {
                changeScreen(10);
            }
            else
            {
                hideMessage();
                setState(6);
            }
            clearMessage();
        }
    }

    public final void drawScreen(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        if (difficulty2 == 0)
        {
            drawSummary(g);
        }
        else if (difficulty2 == 1)
        {
            drawResults(g);
        }
        else if (difficulty2 == 2)
        {
            drawStats(g);
        }
        else if (difficulty2 == 3)
        {
            drawStatusPanel(g);
        }

        fontLarge.setStyle(0);
        fontLarge.drawGlyph(g, 14, screenWidth - 2, screenHeight - 2, 40);

        if (altLayout)
        {
            // every fifth frame spawns another celebration effect
            if (frameCounter2 % 5 == 0)
            {
                addMessage(randomInRange(0, screenWidth), randomInRange(effectMinY[level], effectMaxY[level]));
            }

            drawMessages(g);
        }
    }

    // Result panel for a race: rank, time and bonus
    public final void drawSummary(Graphics g)
    {
        int y = columnOffsets[level];
        int x = labelX[level];
        fontMedium.setStyle(0);
        fontMedium.drawGlyph(g, 175, x, y, 6);
        y += radii[level];
        fontMedium.drawGlyph(g, 176, x, y, 6);
        y += radii[level];
        fontMedium.drawGlyph(g, 177, x, y, 6);

        y = columnOffsets[level];
        drawLabel(g, target.rank, clipRight - angles[level] - x, y - counts[level]);

        fontMedium.setStyle(1);
        y += radii[level];

        fontMedium.drawText(
                g,
                formatTime(clockPending),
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
        int x = labelX[level];
        fontMedium.setStyle(0);
        fontMedium.drawGlyph(g, 122, x, y, 20);
        y += radii[level];
        fontMedium.drawGlyph(g, 182, x, y, 20);
        y += radii[level];
        fontMedium.drawGlyph(g, 177, x, y, 20);

        y = columnOffsets[level];

        fontMedium.setStyle(1);
        fontMedium.drawText(g, "" + formatThousands(targetValue), clipRight - x, y, 24);

        y += radii[level];
        fontMedium.drawText(g, "" + formatThousands((int) target.value), clipRight - x, y, 24);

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
        int x = labelX[level];
        fontMedium.setStyle(0);
        fontMedium.drawGlyph(g, 122, x, y, 20);
        y += radii[level];
        fontMedium.drawGlyph(g, 182, x, y, 20);
        y += radii[level];
        fontMedium.drawGlyph(g, 177, x, y, 20);

        y = columnOffsets[level];

        fontMedium.setStyle(1);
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
        String val = formatTime(clockPending);

        if (difficulty == 2)
        {
            lbl = strings[216] + strings[124];
            val = "" + (target.progress) + "%";
        }
        else if (difficulty == 4)
        {
            lbl = strings[143];
            val = formatTime(target.timeSpent);     
        }
        else if (difficulty == 3)
        {
            lbl = strings[120];
            int diff = target.distance - actors[1].distance;
            String pre = diff > 0 ? "+" : "";

            val = pre + diff;
        }

        int y = health[level];
        int x = labelX[level];

        fontMedium.setStyle(0);
        fontMedium.drawText(g, lbl, x, y, 20);
        y += radii[level];
        fontMedium.drawGlyph(g, 177, x, y, 20);

        y = health[level];

        fontMedium.setStyle(1);
        fontMedium.drawText(g, val, clipRight - x, y, 24);

        y += radii[level];
        argBuffer[0] = cameraX;

        String s2 =
                formatWithInts(strings[275], argBuffer);

        fontMedium.drawText(g, s2, clipRight - x, y, 24);
    }

    public final void drawTitle(Graphics g)
    {
        fontLarge.setStyle(0);
        fontLarge.drawGlyph(g, 27,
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
        drawBackground(g);

        if (cubeSlot < 4)
        {
            digitFont.setStyle(1);
            digitFont.drawGlyph(g, 232, centerX, messageY, 3);

            for (int i = 0; i < maxCars ; i++)
            {
                String val = "" + (points[i]) + " " + strings[233];
                int num = meshIndices[i];

                int y = baseY[level] + offsets[level] * num;

                arrowSprite.drawSprite(g, 0, clipX, y - arrowHalfHeight, 0);
                fontMedium.setStyle(i == 0 ? 1 : 0);
                fontMedium.drawText(g, strings[racerIds[i] + 84], clipX + bonuses[level], y, 6);

                fontMedium.drawText(g, val, clipRight - bonuses[level], y, 10);
            }
        }

        else
        {
            String s1 = strings[277] + '\u0001' + '\u0001' + " "
                    + points[0]
                    + " " + '\u0001' + '\0'
                    + strings[214];

            fontMedium.setStyle(0);
            fontMedium.drawText(g, s1, centerX, hintYs[level], 3);

            paintPanels(g);

            int num = meshIndices[0];

            int y = centerY + 10;

            drawLabel(g, num+1, centerX, y);

            y += imageLoader.lineHeight();

            fontMedium.drawGlyph(g, 284, (screenWidth * 2) / 3, y, 36);

            fontScore.setStyle(num);

            fontScore.drawNumber(g, cursorStep,
                    centerX - fontScore.frameWidth(cursorStep) / 2,
                    centerY - fontScore.frameHeight(cursorStep),
                    0);

            fontMedium.setStyle(1);
            fontMedium.drawGlyph(g, 229 + cursorStep, centerX, rankLabelY[level], 17);
        }

        fontLarge.setStyle(0);
        fontLarge.drawGlyph(g, 14, screenWidth - 2, screenHeight - 2, 40);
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
                spawnCount = randomInRange(0, 5);
                selectedIndex2 = 0;
                finished = false;
                resetAll();
                changeScreen(6);
                stopSound();
            }
            else if (cubeSlot == 4)
            {
                // keep the best placing reached in this cup
                int best = bestRanks[cursorStep] & 0xffffff;
                if (best > meshIndices[0] + 1)
                {
                    bestRanks[cursorStep] = (byte) (meshIndices[0] + 1);
                }
                fireTriggers();

                if (meshIndices[0] <= 1)
                {
                    showBanner(strings[192], messageY, 3, 1, true);
                }
                else
                {
                    showBanner(strings[64], messageY, 3, 1, true);
                }

                openSlider(meshIndices[0]);
            }
            else
            {
                if (!isStackEmpty())
                {
                    popState2();
                    setState(7);
                    showBanner(strings[192], messageY, 3, 1, true);

                    argBuffer[0] = totalScore;
                    String s2 = formatWithInts(strings[275], argBuffer);
                    showMessage(strings[178] + "\n"
                                + strings[179] + " "
                                + s2 + "\n"
                                + strings[181] + " "
                                + percent + "%",
                                1, 17, centerX, colorTable3[level]);
                }
                else
                {
                    changeScreen(10);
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
            points[i] +=  rankPoints[actors[i].rank - 1];
        }

        int[] encArray = playerSlots;
        int[] indArray = cooldowns;
        for (int i = 0; i < maxCars; i++)
        {
            encArray[i] = points[i];
            indArray[i] = i;
        }

        sortRangeWithIndex(encArray, 0, maxCars - 1, indArray);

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
        drawBackground(g);

        drawHud2(g);
        drawMessage(g);

        fontLarge.setStyle(0);
        fontLarge.drawGlyph(g, 14, screenWidth - 2, screenHeight - 2, 40);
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
                showBanner(strings[192], messageY, 3, 1, true);
                setState(9);
                return;
            }
            if (difficulty2 == 1 || difficulty2 == 2)
            {
                if (altLayout)
                {
                    changeScreen(10);
                    return;
                }
                hideMessage();
                setState(6);
                return;
            }
            changeScreen(10);
        }
    }

    // Confirm key that restarts the level
    public final void handleBack()
    {
        if (isKeyHeld(1050640))
        {
            changeScreen(4);
            runCommand(15, 0);
        }
    }

    public final void drawSaveScreen(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        drawGradient(g);
        drawBackground(g);

        paintPanels(g);

        fontMedium.setStyle(1);
        byte[] msg = fontMedium.wrap(strings[270], screenWidth);
        fontMedium.drawLines(g, msg, centerX, centerY, 3);

        fontLarge.setStyle(0);
        fontLarge.drawText(g, 
                "" + percent + "% " + strings[180],
                centerX, 
                screenHeight - footerHeight - footerGap - 5, 33);

        fontLarge.drawGlyph(g, 14, screenWidth - 2, screenHeight - 2, 40);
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

            arrowSprite.drawSprite(g, 0, clipX, y - arrowHalfHeight, 0);

            fontMedium.setStyle(i == 0 ? 1 : 0);
            fontMedium.drawText(g, strings[racerIds[i] + 84], clipX + bonuses[level], y, 6);

            fontMedium.drawText(g, formatTime(finishTimes[i]), clipRight - bonuses[level], y, 10);
        }
    }

    public final void measureEntry()
    {
        fontMedium.measure(strings[racerIds[0] + 84]);
        
        labelY = SpriteFont.glyphWidth + 10;

        fontMedium.measure(formatTime(finishTimes[0]));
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

        drawOutline(g, x, y, w, h);
    }
}
