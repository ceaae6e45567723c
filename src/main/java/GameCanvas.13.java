import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public static int level = 1;
    public static boolean flags[] = new boolean[3];
    public static boolean[] activeFlags = flagSets[0];
    public static String statusText;
    public float timeScale;
    public static int frameCounter2 = 0;
    public static boolean paused3;
    private static byte dataBlocks[][];
    public static int actionCode;
    public static boolean active;
    public static int currentLevel;
    public int modelIndex;
    public TextFont fontSmall;
    public TextFont fontTitle;
    public Graphics bufferGraphics = bufferImage.getGraphics();
    public Mesh mainMesh;
    public static final int[] layoutValues;
    public static Graphics3D graphics3D;
    public Background background = new Background();
    public static float zoomLevel;
    public boolean firstRun = true;
    public Mesh groundMesh;
    public Mesh[] partMeshes;
    public static Transform cameraTransform;
    public static final int[] cubeIds;
    public static final int[] menuOffsets;
    public static int activeCube;
    public boolean loaded = false;
    public static final int[] frameTable;
    public float cameraDistance;
    public static int cameraMode;
    public static TextFont fontLarge;
    public static TextFont fontMedium;
    public static TextFont imageLoader;
    public static TextFont activeFont;
    public static final int[] colorValues;
    public int[] carSpin;
    public int[] carPosY;
    public int[] carPosZ;
    public int[] carPosX;
    public static Random random;
    public static DataInputStream dataStream;
    public static final int[] slotYs;
    public static float[] scaleTable;
    public Camera camera = new Camera();
    public float[] cameraPos3 = new float[3];
    public float[] cameraTarget3 = new float[3];
    public float[] cameraUp3 = new float[3];
    public float[] matrixBuffer = new float[15];
    public static int currentScreen;
    public static int previousIndex;
    public static int bannerIndex;
    public static int[] itemIds;
    public Mesh backgroundMesh;
    public Texture2D backgroundTexture;
    public Mesh[] cubeMeshes;
    public TextFont hud;
    public static final int[] cursorOffsets;
    public static final int[] attackWait;
    public static final int[] menuRepeat;
    public static final int[] previewTextureIds;
    public float animFrame;
    public TextFont bottomLayer;
    public static final float[] axisLimits;
    public static final float[] axisScales;
    public static float[] mapPosition;
    public static final int[] titleOffsets;
    public static final int[] timeOffset;
    public static final int[] timeGap;
    public static final int[] cameraOffsets;
    public static int bannerWidth;
    public static int bannerHeight;
    public static int halfBannerWidth;
    public static int halfBannerHeight;
    public static int bannerX;
    public static int bannerY;
    public static int contentX;
    public static int contentY;
    public static int contentWidth;
    public static int contentHeight;
    public static final int[] g_bossX;
    public static final int[] g_bossChargeTime;
    public static final int[] contentWidthPads;
    public static final int[] g_bossAnimDuration;
    public int scrollMode;
    public int scrollX;
    public int scrollLength;
    public int spriteHeight;
    public String currentText;
    public int bossHealth;
    public static final int[] carPrices;
    public static final int[] carLimits;
    public static final int[] carCarrot;
    public static final int[] carGap;
    public static final int[] bonusCosts;
    public static int[] argBuffer;
    public static final char[] separators;
    public static int arrowFrame;
    public static final float[][] cornerPoints;
    public static final float[] previewHeights;
    public static float[] tempCorner;
    public static float[] tempCornerB;
    public static float[] tempCornerC;
    public float[] lightDirection = new float[3];
    public static final int[] colorTable4;
    public static final int[] timeBase;
    public static final int[] statRowGaps;
    public static final int[] pipOffsets;
    public static final int[] g_bossDamage;
    public static final int[][] carColors;
    public static final int[] statLabelIds;
    public static final int[] g_bossHp;
    public TextFont[] overlaySprites = new TextFont[6];
    public static final int[] carCodes;
    public Texture2D[] cubeTextures;
    public static final float[] cornerFlash;
    public static final float[] cornerXY;
    public static final float[][] markerPoints;
    public float[] markerScreen = new float[3];
    public Mesh mapMesh;
    public Transform mapTransform = new Transform();
    public boolean rotation_flags = false;
    public float mapYaw = cornerFlash[0];
    public float mapTilt = cornerXY[0];
    public float mapScale = 1.0F;
    public float pitch;
    public float roll;
    public float plane_x;
    public float plane_y;
    public static float[] markerView;
    public int target_count;
    public float[][] morphTargets;
    public static final int[] trackIds;
    public int slotTotal;
    public int slotStart;
    public int slotsLeft;
    public int enemy_cnt;
    public int slotCursor;
    public int[] enemies;
    public int[] enemiesEnergy;
    public Mesh bodyMesh;
    public Mesh targetMesh;
    public Texture2D bodyTexture;
    public Texture2D overlayTexture;
    public int[] enemyAnimStuff;
    public int nextSpawn = 0;
    public boolean[] enemyVisible;
    public static String[] strings;
    public static int groundIndex;
    public static final int[] buttonMap;
    public static final int[] carIds;
    public static int cubeRow;
    public static final int[][][] levelData;
    public static boolean[] flagA;
    public static boolean[] achievedFlags;
    public static boolean[] completedMarkers;
    public static boolean[] lockedMarkers;
    public static boolean[] bestFlags;
    public static int totalScore;
    public static int percent;
    public static int[] levelScores;
    public static final int[] menuItems;
    public static int[][][] gridLevels;

    public final void updateTextState()
    {
        // For item 39 the text comes from a per-row block starting at 135; otherwise from the
        // block starting at 131, indexed by bannerIndex. itemIds is read at bannerIndex+1, so it
        // must be at least one longer than the banner count.
        spriteHeight = itemIds[bannerIndex+1] == 39 ? 135 + buttonMap[cubeRow] : 131+bannerIndex;
        currentText = strings[spriteHeight];

        if (itemIds[bannerIndex+1] == 37 || itemIds[bannerIndex+1] == 38)
        {
            // carSpin and carPosZ are laid out five entries per cubeRow.
            int i = cubeRow * 5 + bannerIndex;
            if (itemIds[bannerIndex+1] == 37) argBuffer[0] = carSpin[i];
            else argBuffer[0] = carPosZ[i];
            currentText = formatWithInts(currentText, argBuffer);
        }

        scrollMode = 0;
        scrollX = centerX;
        bossHealth = 33;
        fontLarge.setText(currentText);
        // TextFont.lineHeight is read here as the width of the text just set; it must follow
        // setText to be current.
        scrollLength = TextFont.lineHeight;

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
        fontMedium.setStyle(0);
        fontMedium.drawText(g, itemIds[bannerIndex+1], centerX, j, 17);
        if (currentScreen == 6)
        {
            int k = contentX + carLimits[level];
            int l = contentY + carCarrot[level];

            for (int i3 = 0; i3 < 4; i3++)
            {
                int k3 = levelData[bannerIndex][i3][0];
                int l3 = levelData[bannerIndex][i3][1];

                String s = "";
                s += strings[carIds[k3]];
                s += " - ";
                s += l3 == 0 ? strings[241] : strings[242];

                fontLarge.drawLine(g, s, k, l, 20);
                l += carGap[level];
            }

        } else
        if (currentScreen == 5)
        {
            fontLarge.setStyle(0);
            fontLarge.drawLine(g, currentText, scrollX, attackWait[level], bossHealth);

            if (scrollMode == 1)
            {
                scrollX -= 2;
                // Wraps once the whole string has left the left edge, so scrolling speed is two
                // pixels per frame.
                if (scrollX + scrollLength < 0) scrollX = screenWidth;
            }

            fontMedium.setStyle(1);
            fontMedium.drawText(g, 142, i, contentY + titleOffsets[level], 17);
            // Item 39 selects menuItems entries from 4 upward by row; other items use bannerIndex
            // directly.
            int j1 = itemIds[bannerIndex + 1] == 39 ? 4 + buttonMap[cubeRow] : bannerIndex;
            int l1 = menuItems[j1];
            int j4 = contentY + timeOffset[level];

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
                    fontLarge.setStyle(0);
                } else
                {
                    if (l1 == 0 || l1 == 1)
                    {
                        s1 += formatValue(j5);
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
                    fontLarge.setStyle(i5 == 0 ? 2 : 0);
                }

                fontLarge.drawLine(g, s1, i, j4, 17);
                j4 += timeGap[level];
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
        activeFont.setStyle(1);
        activeFont.setText(strings[itemIds[bannerIndex+1]]);
        // Centres the text horizontally; relies on setText above having updated lineHeight.
        spikes_count -= TextFont.lineHeight / 2;
        activeFont.drawText(g, itemIds[bannerIndex+1], spikes_count, bonusCosts[level], 6);
        bottomLayer.drawFrame(g, 1, spikes_count - 8 - i, bonusCosts[level], 0);
        bottomLayer.drawFrame(g, 0, (spikes_count + TextFont.lineHeight) + 8 + i, bonusCosts[level], 0);
    }

    public final void drawScoreLine(Graphics g)
    {
        fontLarge.setStyle(0);
        argBuffer[0] = totalScore;
        argBuffer[1] = percent;
        String s = formatWithInts(strings[219], argBuffer);
        fontLarge.drawLine(g, s, centerX, screenHeight - 1, 33);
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
        hud = new TextFont();
        hud.load(loadResource(17), 0);
        hud.setBounds(0, 0, -1, -1);
        hud.finish();

        // All banner and content geometry derives from the arrowFrame size in the hud sheet, so
        // this must run before drawBanner, drawPreview3D or drawWeaponList.
        bannerWidth = hud.frameWidth(arrowFrame);
        bannerHeight = hud.frameHeight(arrowFrame);
        // Example: a 121-pixel frame gives halfBannerWidth 60.
        halfBannerWidth = bannerWidth >> 1;
        halfBannerHeight = bannerHeight >> 1;
        bannerX = centerX - halfBannerWidth;
        bannerY = cameraOffsets[level];
        contentX = bannerX + g_bossX[level];
        contentY = bannerY + g_bossChargeTime[level];
        contentWidth = bannerWidth + contentWidthPads[level];
        contentHeight = bannerHeight + g_bossAnimDuration[level];
    }

    public final void drawBanner(Graphics g)
    {
        int i = slotYs[0];
        int j = contentY;

        // Channels are decremented separately and clamped at zero, so the gradient never wraps
        // into another hue; rows beyond the channel's start value stay at zero.
        int k = redOf(i);
        int l = greenOf(i);
        int i1 = blueOf(i);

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
                setVector(af, 0.0F, previewHeights[selection], 0.0F);
                rotateVector(af1, af);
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
        int j = timeBase[level];

        for (int k = 0; k < 3; k++)
        {
            fontLarge.setStyle(0);
            fontLarge.drawText(g, statLabelIds[k], i, j, 20);
            j += pipOffsets[level];
            drawStatPips(g, i, j, carColors[bannerIndex][k]);
            j += statRowGaps[level] + g_bossDamage[level];
        }

    }

    public final void drawStatPips(Graphics g, int k, int l, int spike_offset)
    {
        bottomLayer.drawFrame(g, 2, k, l, 0);
        int i;
        int j;

        // Frame 2 is the empty bar, then spike_offset filled pips spaced g_bossHp[level] apart.
        for (i = g_bossHp[level], j = 0; j < spike_offset; j++)
            bottomLayer.drawFrame(g, 3, k + (i * j), l, 0);

    }

    public final void loadPreviewTexture(int i)
    {
        if (flagA[i])
            backgroundTexture = null;
        else
            backgroundTexture = createTexture(previewTextureIds[i], 99);
    }

    public final void ensureOverlay(int i, boolean flag1)
    {
        // Loads lazily and at most once; clearOverlay drops it so a later call reloads.
        if (overlaySprites[i] == null && flag1)
        {
            overlaySprites[i] = new TextFont();
            overlaySprites[i].load(loadResource(carCodes[i]), 0);
            overlaySprites[i].setBounds(0, 0, -1, -1);
            overlaySprites[i].finish();
            closeResourceStream();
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
            texture2d = buildOverlayTexture(i, cubeIds[i], j);
            closeResourceStream();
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

        // Seven fixed markers; markerPoints, completedMarkers and lockedMarkers need at least
        // seven entries.
        for (int i = 0; i < 7; i++)
        {
            transformPoint(markerView, mapTransform, markerPoints[i]);
            projectToScreen(markerScreen, markerView);

            // only markers in front of the model's centre are drawn
            if (markerView[2] < mapPosition[2] - 0.1F)
            {
                if (completedMarkers[i])
                    hud.drawFrame(g, 1, (int) markerScreen[0], (int) markerScreen[1], 0);
                else if (lockedMarkers[i])
                    hud.drawFrame(g, 3, (int) markerScreen[0], (int) markerScreen[1], 0);
                else
                    hud.drawAnimFrame(g, 1, frameCounter2 % hud.frameCount(1), (int) markerScreen[0], (int) markerScreen[1], 0);

                if (i == bannerIndex)
                    hud.drawAnimFrame(g, 0, frameCounter2 % hud.frameCount(0), (int) markerScreen[0], (int) markerScreen[1] - 14, 0);
            }
        }
    }

    public final void computeRotation()
    {
        // The turn is split into ten equal steps toward the new marker's yaw and tilt.
        plane_x = cornerFlash[bannerIndex] - cornerFlash[previousIndex];
        plane_y = cornerXY[bannerIndex] - cornerXY[previousIndex];
        pitch = plane_x / 10.0F;
        roll = plane_y / 10.0F;
        rotation_flags = true;
    }

    public final void resetRotation(int i)
    {
        mapYaw = cornerFlash[i];
        mapTilt = cornerXY[i];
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
                mapYaw = cornerFlash[bannerIndex];
                mapTilt = cornerXY[bannerIndex];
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
                float f = (cornerFlash[bannerIndex] - mapYaw)/plane_x;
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
                // Only yaw overshoot ends the turn; tilt is clamped separately and may finish
                // earlier.
                if ((mapYaw > cornerFlash[bannerIndex] && pitch > 0.0F) ||
                    (mapYaw < cornerFlash[bannerIndex] && pitch < 0.0F))
                {
                    mapYaw = cornerFlash[bannerIndex];
                    rotation_flags = false;
                }
                if ((mapTilt > cornerXY[bannerIndex] && roll > 0.0F) ||
                    (mapTilt < cornerXY[bannerIndex] && roll < 0.0F))
                {
                    mapTilt = cornerXY[bannerIndex];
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
        enemies = null;
        enemyAnimStuff = null;
        enemyVisible = null;
        target_count = 0;
        bodyMesh = null;
        targetMesh = null;
        bodyTexture = null;
        overlayTexture = null;
        enemyAnimStuff = null;
    }

    public final void loadModelData(int i1)
    {
        if (i1 < 0) return;
        byte abyte0[] = readBlockBytes(i1);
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
        bodyTexture = loadTexture(100);
        bodyMesh.getAppearance(0).setTexture(0, bodyTexture);
        targetMesh = getMesh(trackIds[1], 0);
        overlayTexture = loadTexture(102);
        targetMesh.getAppearance(0).setTexture(0, overlayTexture);
    }

    public final void initSlots()
    {
        slotStart = 0;
        // Slots are sized from enemy_cnt and slotTotal, which must be set before this runs.
        slotsLeft = slotTotal - slotStart;
        slotCursor = 0;

        enemies = new int[enemy_cnt];
        enemiesEnergy = new int[enemy_cnt];
        enemyAnimStuff = new int[enemy_cnt];
        enemyVisible = new boolean[enemy_cnt];

        for (int i = 0; i < enemy_cnt; i++)
        {
            // -1 marks an empty enemy slot.
            enemies[i] = -1;
            enemyVisible[i] = false;
            initSlot(i);
        }

        nextSpawn = 0;
    }
}
