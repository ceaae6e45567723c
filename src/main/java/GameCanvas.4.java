import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static boolean gameLoaded;

    public static GameCanvas instance;

    public static long frameTime;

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
    public static final boolean[][] deviceFlagTable = {
            {false, true, false, false, false, false, false, false, false},
            {true, true, true, true, true, false, false, true, false}
    };
    public static boolean[] defaultFlags = deviceFlagTable[0];
    public static String statusText;
    public static int deviceIndex = -1;
    public static final int[] lapCounts = {0, 1, 0};
    public int maxRacers;
    public float scale2;
    public static int entityCap = 15;
    public static boolean isLoaded = false;
    public static boolean musicEnabled = true;
    public static int frameCounter2 = 0;
    public long lastPaintMillis;
    public static boolean musicAvailable;

    // Sound ids that loop while playing
    private static final int[] menuKeyCodes = {358, 359, 360, 361, 362, 363, 364};
    public static final int[] softKeyCodes = {358, 359, 360, 361, 362, 363, 364};
    private static final int[] explosionFrames = {365, 366, 367, 368, 369, 370};

    public static int phase;
    private static Player player2;
    private static byte[][] dataBlocks;
    public static int pendingSound;
    public static boolean inputLocked;
    public static int menuIndex;
    public static boolean active;
    public static int currentLevel;
    public static int keysHeld;
    public static int keysPressed;
    public static int keysCurrent;
    public static int keysNew;
    public static int keysReleased;
    public static boolean keysDisabled;
    public static int keyDelay;
    public static int combo;
    public static int gameState;
    public static final float[][] boxCorners;
    public static final float[][] rotations;
    public int pageCount;
    public int[] boneIndices;
    public int animFrame2;
    public int frameCounter4;
    public int animationState;
    public Sprite stage;
    public int selectedIndex = 0;
    public static boolean orangeFlag;
    public static final int[] loadingBarOffsets;
    public Sprite hud;
    public int menuX;
    public int jumpState;
    public int lastDirection = 1;
    public static float scale;
    public Mesh mesh;
    public float[] cameraPos2 = new float[3];
    public static int defaultMaxCommands;
    public static int maxCommands;
    public static Graphics3D graphics3D;
    public static float cameraZoom;
    public int modeIndex = 0;
    public boolean followCamera = true;
    public Sprite overlaySprite;
    public Mesh altMesh;
    public Mesh[] meshes;
    public int[] meshIndices;
    public static boolean[] loadedFlags;
    public Mesh extraMesh;
    public int menuState = 0;
    public static final int[] screenOffsets;
    public boolean altLayout;
    public static final int[] spacingTable;
    public static final int[] colorTable;
    public int applyFocusTimes;
    public int baseY2;
    public int controlMode = 0;
    public static final int[] rates;
    public static final int[] lengths;
    public static final int[] positionTable;
    public static final int[] frameTable;
    public boolean paused2 = false;
    public int fadeStep = 0;
    public static Sprite fontLarge;
    public static Sprite fontMedium;
    public static int lastHeight;
    public static final int[] cellHeights;
    public static final int[] timingTable;
    public static long startTime;
    public static long bestTime;
    public static long elapsedTime;
    public static long clockPending;
    public static long remaining;
    public static boolean timerRunning;
    public static boolean exitRequested;
    public int[] pathIndices;
    public int[] offsets;
    public int[] stepValues;
    public int[] gridValues;
    public static int cameraPreset;
    public static float[] tempVector;
    public static float[] tempDirection;
    public static final int[] indexTable;
    public static float[] tempMatrix;
    public static float[] tempPoint;
    private int internalState;
    public static final float[] ratioTable;
    public static int currentScreen;
    public static int bannerIndex;
    public int stepCounter = 0;
    public static final int[] valueTable;
    public int layoutOffset;
    public int cellCenterY;
    public int[] menuStack = new int[10];
    public int menuStackTop = 0;
    public Sprite bottomLayer;
    public int[] savedIndices;
    public static String[] strings;
    public static int stringSetIndex;
    public int difficulty;
    public int[] cursorStack = new int[10];
    public static boolean checkOk;

    public final void initPlatformFlags() {
        for (int i = 0; i < 3; i++) {
            flags[i] = false;
        }
        defaultMaxCommands = 24;
        if (statusText.startsWith("sonyericsson")) {
            flags[0] = true;
            flags[1] = true;
        } else if (statusText.startsWith("nokian") || statusText.startsWith("nokiae") || statusText.startsWith("nokia5500") || statusText.startsWith("nokia3250") ||
                statusText.startsWith("nokia5700") || statusText.startsWith("nokia6110") || statusText.startsWith("nokia6120") || statusText.startsWith("nokia6290") ||
                statusText.startsWith("nokia6630") || statusText.startsWith("nokia6680") || statusText.startsWith("nokia6681")) {
            flags[2] = true;
            defaultMaxCommands = 103;
        }
        // maxCommands is always one more than defaultMaxCommands: 25 by default, 104 on the
        // matched prefixes.
        maxCommands = defaultMaxCommands + 1;
    }

    public final void initPlatform() {
        deviceIndex = 0;
        this.maxRacers = 4;
        this.scale2 = 1.0F;
        statusText = System.getProperty("microedition.platform");
        int index;
        // Only the part before the first '-' and then before the first '/' is kept, so any suffix
        // after those characters never takes part in matching.
        if ((index = statusText.indexOf('-')) >= 0) {
            statusText = statusText.substring(0, index);
        }

        if ((index = statusText.indexOf('/')) >= 0) {
            statusText = statusText.substring(0, index);
        }

        statusText = statusText.toLowerCase();
        if (statusText.startsWith("sonyericsson")) {
            // For platform strings with this prefix, the last character is dropped after cutting
            // at '-' and '/', so that variants of one model compare equal to a single table entry.
            statusText = statusText.substring(0, statusText.length() - 1);
        }

        // deviceNames and lapCounts are indexed by the same group, so each group of names maps to
        // one deviceIndex, and that index picks the row of deviceFlagTable.
        for (int group = 0; group < deviceNames.length; group++) {
            for (int n = 0; n < deviceNames[group].length; n++) {
                if (statusText.equalsIgnoreCase(deviceNames[group][n])) {
                    deviceIndex = lapCounts[group];
                    if (group == 2) {
                        this.maxRacers = 3;
                        this.scale2 = 1.5F;
                    }
                    break;
                }
            }
        }

        this.maxRacers = 3;
        this.scale2 = 1.5F;
        // deviceIndex is 0 unless a name matched, so deviceFlagTable must have a row for every
        // value in lapCounts.
        defaultFlags = deviceFlagTable[deviceIndex];
        // Flag 3 of the device row doubles the camera zoom, from 100 to 200.
        if (defaultFlags[3]) {
            cameraZoom = 200.0F;
        } else {
            cameraZoom = 100.0F;
        }

        this.initPlatformFlags();
    }

    public GameCanvas() {
        this.setFullScreenMode(true);
        this.initPlatform();
        this.setState(0);
    }

    public final void run() {
        if (!isLoaded) {
            GameSettings.load();
            if (!GameSettings.soundEnabled) {
                musicEnabled = false;
            }
            isLoaded = true;
        }

        frameTime = System.currentTimeMillis();
        try {
            Display.getDisplay(GloftTJS3.instance).setCurrent(this);
            do {
                // A combo of -1 leaves the loop. The loop also ends once GameSettings.pendingUrl
                // is set.
                if (combo == -1) {
                    break;
                }

                if (exitRequested) {
                    // bestTime is the wall time of the last frame, clamped at zero so that a clock
                    // set backwards cannot shrink elapsedTime.
                    bestTime = System.currentTimeMillis() - startTime;
                    if (bestTime < 0L) {
                        bestTime = 0L;
                    }

                    // Gaps of two seconds or more, such as time spent suspended, are not added to
                    // the game clock.
                    if (bestTime < 2000L) {
                        elapsedTime += bestTime;
                        if (timerRunning) {
                            if (remaining > 0L) {
                                if (!paused2) {
                                    // remaining counts down from clockPending and stops at zero.
                                    // For example, clockPending 60000 with elapsedTime 61000 gives
                                    // 0, not -1000.
                                    remaining = clockPending - elapsedTime;
                                    if (remaining < 0L) {
                                        remaining = 0L;
                                    }
                                }
                            }
                        }
                    }
                }

                startTime = System.currentTimeMillis();
                if (!gameLoaded) {
                    this.repaint();
                    this.serviceRepaints();
                    this.startPlayer();
                    long delay;
                    // This sleeps off what is left of the frame budget. With entityCap 15 the
                    // budget is 1000 / 15 = 66 ms, so a 40 ms frame sleeps 26 ms. A frame over
                    // budget does not sleep.
                    if ((delay = 1000 / entityCap - (System.currentTimeMillis() - startTime)) > 0L) {
                        Thread.sleep(delay);
                    }
                }
            } while (GameSettings.pendingUrl == null);

            this.stopSound();
            if (GameSettings.pendingUrl != null) {
                try {
                    String url = GameSettings.pendingUrl;
                    // pendingUrl is cleared before the request, so the URL is handed to
                    // platformRequest at most once.
                    GameSettings.pendingUrl = null;
                    ((MIDlet) GloftTJS3.instance).platformRequest(url);
                    // The short pause gives the platform request time before the MIDlet is
                    // destroyed.
                    Thread.sleep(200L);
                } catch (Exception ex) {
                }
            }

            Display.getDisplay(GloftTJS3.instance).setCurrent(null);
            ((MIDlet) GloftTJS3.instance).notifyDestroyed();
            GloftTJS3.instance = null;
        } catch (Exception ex) {
        }
    }

    public final void paint(Graphics graphics) {
        long currentTime;
        // A gap of more than 2.5 s between paints is treated as a lost hide/show pair, so both
        // handlers are run. The very first paint is excluded by the zero check.
        if ((currentTime = System.currentTimeMillis()) - this.lastPaintMillis > 2500L && this.lastPaintMillis != 0L) {
            this.hideNotify();
            this.showNotify();
        }

        this.lastPaintMillis = currentTime;
        // The first paint only advances the counter, so nothing is updated or drawn before the
        // frame state exists.
        if (frameCounter2 == 0) {
            ++frameCounter2;
        } else if (!gameLoaded) {
            try {
                this.updateKeys();
                this.pulseVibration();
                this.renderStage(graphics);
            } catch (Exception ex) {
            }

            currentTime = System.currentTimeMillis();
            if (currentTime - frameTime > 1000L) {
                frameTime = currentTime;
            }

            // frameCounter2 drives blinking and other timing, and it stops while paused2 is set.
            if (!paused2) {
                ++frameCounter2;
            }
        }
    }

    public static final void clearTextures() {
        System.gc();
        Thread.yield();
        System.gc();
    }

    public final void hideNotify() {
        try {
            // gameLoaded set means the hidden state has already been entered, so repeated hide
            // events do nothing until showNotify clears it.
            if (gameLoaded) {
                return;
            }

            // The playing sound id is stored before the record store is synced and before the keys
            // are cleared, so that showNotify can restart it.
            this.saveResumeSound();
            this.syncRecordStore(true);
            clearKeys();
            if (this.isFinalPhase()) {
                this.pushState2();
                exitRequested = false;
                this.setState(4);
                this.stopSound();
                this.setScreen(16, 0);
            }

            if (combo == 4) {
                if (currentScreen == 17 || currentScreen == 20 || currentScreen == 13 || currentScreen == 14) {
                    bannerIndex = 1;
                }
            } else if (combo == 2) {
                this.lastDirection = 1;
            }

            gameLoaded = true;
        } catch (Exception ex) {
        }
    }

    public final void showNotify() {
        try {
            // This only acts after a matching hideNotify. It clears gameLoaded so that run and
            // paint resume.
            if (!gameLoaded) {
                return;
            }

            clearKeys();
            gameLoaded = false;
            if (graphics3D == null) {
                this.initGraphics3D();
            }

            if (combo == 4) {
                // On these screens music is not resumed on show. Screen 16 additionally stops any
                // sound.
                if (currentScreen >= 16 && currentScreen <= 20 || currentScreen == 13 && this.menuStack[this.menuStackTop] == 16) {
                    if (combo == 4 && currentScreen == 16) {
                        this.stopSound();
                    }
                } else {
                    this.resumeSound();
                }
            } else {
                this.resumeSound();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sound ids listed in menuKeyCodes loop forever, while all others play once.
     */
    public static final boolean isSoundId(int s) {
        for (int j = 0; j < menuKeyCodes.length; ++j) {
            if (s == menuKeyCodes[j]) {
                return true;
            }
        }
        return false;
    }

    /**
     * index is a slot from 0 to 23, read from resource index + 357. runStep calls it for steps 14
     * to 37. A failed read leaves the slot as it was.
     */
    public static final void loadSound(int index) {
        try {
            if (dataBlocks == null) {
                dataBlocks = new byte[24][];
            }
            dataBlocks[index] = loadSoundData(index + 357);
        } catch (Exception ex) {
        }
        System.gc();
    }

    /**
     * Player state 400 is STARTED, so this returns the resource id of the current sound only while
     * it is actually playing, and -1 otherwise.
     */
    public static final int getPlayingSound() {
        if (phase >= 0 && player2 != null && player2.getState() == 400) {
            return phase + 357;
        }
        return -1;
    }

    /**
     * index is a resource id, stored as slot index - 357. Nothing is queued while sound is
     * unavailable or the game is hidden. An index below 0 only passes the checks.
     */
    public final void playSound(int index) {
        if (musicAvailable && !gameLoaded) {
            if (currentLevel < 0 && index == getPlayingSound()) {
                return;
            }
            // Once sound 357 has played to its end, inputLocked blocks it from being queued again.
            if (index == 357 && inputLocked) {
                return;
            }
            if (index >= 0) {
                pendingSound = index - 357;
                if (pendingSound != phase) {
                    if (phase >= 0) {
                        this.stopSound();
                    }
                }
                pendingSound = index - 357;
            }
        }
    }

    /**
     * phase and pendingSound are reset only if stopPlayer managed to close and release the player.
     */
    public final void stopSound() {
        this.stopPlayer();
        if (player2 != null) {
            return;
        }
        phase = -1;
        pendingSound = -1;
    }

    /**
     * End of media or an error on the current player stops it, unless it is a looping id. The end
     * of sound 357 also sets inputLocked.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        try {
            if (!event.equals("endOfMedia") && !event.equals("error")) {
                if (event.equals("stopped")) {
                    this.stopPlayer();
                }
            } else if (player2 != null && player.equals(player2)) {
                if (event.equals("endOfMedia") && phase + 357 == 357) {
                    inputLocked = true;
                }
                if (!isSoundId(phase + 357)) {
                    this.stopSound();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * This only builds a Player when the queued slot differs from the one that is playing.
     * menuIndex counts attempts and returns to 0 on any failure.
     */
    public final void preparePlayer() {
        if (pendingSound != phase) try {
            final ByteArrayInputStream stream = new ByteArrayInputStream(dataBlocks[pendingSound]);
            if (dataBlocks[pendingSound] != null) {
                // The format is chosen from the data's signature bytes
                if (dataBlocks[pendingSound][0] == 77
                        && dataBlocks[pendingSound][1] == 84
                        && dataBlocks[pendingSound][2] == 104
                        && dataBlocks[pendingSound][3] == 100) {
                    player2 = Manager.createPlayer(stream, "audio/midi");
                } else if (dataBlocks[pendingSound][0] == 82
                        && dataBlocks[pendingSound][1] == 73
                        && dataBlocks[pendingSound][2] == 70
                        && dataBlocks[pendingSound][3] == 70) {
                    player2 = Manager.createPlayer(stream, "audio/x-wav");
                } else if (dataBlocks[pendingSound][0] == 35
                        && dataBlocks[pendingSound][1] == 33
                        && dataBlocks[pendingSound][2] == 65
                        && dataBlocks[pendingSound][3] == 77
                        && dataBlocks[pendingSound][4] == 82) {
                    player2 = Manager.createPlayer(stream, "audio/amr");
                } else if (dataBlocks[pendingSound][0] == 77
                        && dataBlocks[pendingSound][1] == 77
                        && dataBlocks[pendingSound][2] == 77
                        && dataBlocks[pendingSound][3] == 68) {
                    player2 = Manager.createPlayer(stream, "audio/x-smaf");
                } else {
                    // Data with an unknown signature is dropped from its slot, so it is not tried
                    // again.
                    dataBlocks[pendingSound] = null;
                    player2 = null;
                    stream.close();
                    pendingSound = -1;
                    menuIndex = 0;
                    return;
                }
            }
            stream.close();
        } catch (Exception ex) {
            phase = -1;
            pendingSound = -1;
            menuIndex = 0;
        }
        ++menuIndex;
    }

    /**
     * This is called once per frame from run. It plays the queued slot, and phase takes the slot
     * only when start succeeds, so a failed start is retried next frame.
     */
    public final void startPlayer() {
        if (pendingSound >= 0) {
            if (musicAvailable && !gameLoaded) try {
                // active is false while stopPlayer is tearing down a player. In that state the
                // queue is dropped instead of started.
                if (!active) {
                    this.stopSound();
                    return;
                }

                this.preparePlayer();
                if (player2 != null) {
                    menuIndex = 0;
                    player2.addPlayerListener(this);
                    try {
                        player2.realize();
                    } catch (Exception ex) {
                    }

                    try {
                        player2.prefetch();
                    } catch (Exception ex) {
                    }

                    if (isSoundId(pendingSound + 357)) {
                        try {
                            // A loop count of -1 makes the sound repeat until it is stopped.
                            player2.setLoopCount(-1);
                        } catch (Exception ex) {
                        }
                    } else {
                        try {
                            player2.setLoopCount(1);
                        } catch (Exception ex) {
                        }
                    }

                    boolean startOk;
                    try {
                        player2.start();
                        startOk = true;
                    } catch (Exception ex) {
                        startOk = false;
                    }

                    if (startOk) {
                        phase = pendingSound;
                        pendingSound = -1;
                    }
                }

                menuIndex = 0;
            } catch (Exception ex) {
                phase = -1;
            }
        }
    }

    /**
     * The player is stopped only if STARTED (400) and deallocated if PREFETCHED (300). It is
     * released only once its state reads CLOSED (0), which also restores active.
     */
    public final void stopPlayer() {
        if (phase >= 0) {
            if (player2 != null) {
                active = false;
                menuIndex = 0;
                if (player2.getState() == 400) {
                    try {
                        player2.removePlayerListener(this);
                    } catch (Exception ex) {
                    }

                    try {
                        player2.stop();
                    } catch (Exception ex) {
                    }
                }

                if (player2.getState() == 300) {
                    try {
                        player2.deallocate();
                    } catch (Exception ex) {
                    }
                }

                try {
                    player2.close();
                } catch (Exception ex) {
                }

                if (player2.getState() == 0) {
                    player2 = null;
                    active = true;
                }
                return;
            }
        }
        phase = -1;
    }

    /**
     * This remembers the resource id only when the sound is playing and is below 378, which means
     * slots 0 to 20. Otherwise currentLevel becomes -1. The sound is always stopped.
     */
    public final void saveResumeSound() {
        if (musicAvailable && player2 != null) {
            try {
                if (player2.getState() == 400) {
                    if (phase >= 0 && phase + 357 < 378) {
                        currentLevel = phase + 357;
                    }
                } else {
                    currentLevel = -1;
                }
            } catch (Exception ex) {
                currentLevel = -1;
            } finally {
                this.stopSound();
            }
            return;
        }
        currentLevel = -1;
    }

    /**
     * currentLevel is consumed once here, so a second show does not replay it.
     */
    public final void resumeSound() {
        try {
            if (currentLevel >= 0) {
                this.playSound(currentLevel);
                currentLevel = -1;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * keysCurrent tracks what is down now. keysNew collects presses since the last frame, so a tap
     * shorter than one frame is still seen.
     */
    public final void keyPressed(int keyCode) {
        this.handleKey(keyCode);
        int masked = this.keyToMask(keyCode);
        keysCurrent |= masked;
        keysNew |= masked;
    }

    public final void keyReleased(int keyCode) {
        int masked = this.keyToMask(keyCode);
        keysCurrent &= ~masked;
        keysReleased |= masked;
    }

    /**
     * This tests keysPressed, which holds the keys newly pressed in this frame.
     */
    public static final boolean isKeyHeld(int key) {
        if ((keysPressed & key) != 0) {
            return true;
        }
        return false;
    }

    /**
     * This tests keysHeld, which holds the keys that are down as of this frame.
     */
    public static final boolean isKeyPressedNow(int key) {
        if ((keysHeld & key) != 0) {
            return true;
        }
        return false;
    }

    public static final void setKeyDelay(int delay) {
        keyDelay = delay;
        clearKeys();
    }

    public static final void clearKeys() {
        keysHeld = 0;
        keysPressed = 0;
        keysCurrent = 0;
        keysNew = 0;
        keysReleased = 0;
    }

    /**
     * Raw key state is latched once per frame here. While keyDelay is positive the latch is
     * skipped, and earlier presses stay in keysNew until it runs out.
     */
    private final void updateKeys() {
        if (keyDelay > 0) {
            --keyDelay;
        } else {
            keysHeld = keysCurrent;
            keysPressed = keysNew;
            keysNew = 0;
            keysReleased = 0;
            if (keysDisabled) {
                keysHeld = 0;
                keysPressed = 0;
            }
        }
    }

    /**
     * Each key maps to one bit. Game keys use bits 0 to 4, digits use bits 7 to 16, star and pound
     * use bits 17 and 18, and codes -6 and -7 use bits 19 and 20. Unknown codes give 0.
     */
    private final int keyToMask(int keyCode) {
        switch (keyCode) {
            case -7:
                return 1048576;
            case -6:
                return 524288;
            case -5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case Canvas.KEY_POUND:
                return 262144;
            case Canvas.KEY_STAR:
                return 131072;
            case Canvas.KEY_NUM0:
                return 65536;
            case Canvas.KEY_NUM1:
                return 128;
            case Canvas.KEY_NUM2:
                return 256;
            case Canvas.KEY_NUM3:
                return 512;
            case Canvas.KEY_NUM4:
                return 1024;
            case Canvas.KEY_NUM5:
                return 2048;
            case Canvas.KEY_NUM6:
                return 4096;
            case Canvas.KEY_NUM7:
                return 8192;
            case Canvas.KEY_NUM8:
                return 16384;
            case Canvas.KEY_NUM9:
                return 32768;
        }
        return 0;
    }

    public final int setState(int newScreen) {
        combo = newScreen;
        // Entering state 10 also hides the message and resets the turn state.
        if (combo == 10) {
            this.hideMessage();
            this.resetTurnState();
        }
        return newScreen;
    }

    public final int runCommand(int cmd) {
        gameState = cmd;
        switch (cmd) {
            case 6:
                this.buildBackdrop(rates[level], lengths[level]);
                controlMode = 0;
                break;
            case 1:
                this.stopSound();
                break;
            case 2:
                this.playSound(-1);
                break;
            case 4:
                int i1 = frameTimer;
                int i2 = -1;
                int j2 = 0;
                int k2 = -1;
                if (cameraPreset == 0 || cameraPreset == 3) {
                    i2 = altLayout ? 43 : 44;
                    k2 = 4;
                    if (this.altLayout && cameraPreset == 3 && this.difficulty == 1) {
                        i2 = 210;
                        k2 = 4;
                    }
                    i1 = cellCenterY;
                }
                if (i2 != -1) {
                    this.showMessage(strings[i2], i1, k2, this.altLayout ? 1 : 0, true);
                }
                this.measureEntry();
                this.buildBackdrop(applyFocusTimes, baseY2);
                break;
            case 5:
                int j1 = 190;
                if (cameraPreset == 1 || cameraPreset == 2 || cameraPreset == 3) {
                    j1 = instance.altLayout ? 46 : 191;
                }
                showMessage(strings[j1], cellCenterY, altLayout ? 3 : 4, altLayout ? 1 : 0, true);
                break;
        }
        return cmd;
    }

    public final void updateScreenSize() {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        // level indexes the per-screen tables. Widths 128 and 220 give 0, 176 and 208 give 1, 240
        // gives 2, 320 gives 3 and 352 gives 4. Any other width keeps the previous level.
        if (screenWidth != 220 && screenWidth != 128)
            if (screenWidth != 176 && screenWidth != 208) {
                if (screenWidth == 240)
                    level = 2;
                else if (screenWidth == 320)
                    level = 3;
                else if (screenWidth == 352)
                    level = 4;
            } else {
                level = 1;
            }
        else
            level = 0;
        lastHeight = screenHeight;
        this.updateViewport(true);
    }

    public final void resetGame() {
        this.updateScreenSize();
        this.loadScene();
        this.syncRecordStore(false);
        stepCounter = 0;
        selectedIndex = 0;
        this.setState(1);
    }

    public final void updateViewport(boolean full) {
        if (full) {
            clipWidth = screenWidth;
            clipHeight = screenHeight;
        } else {
            clipWidth = screenWidth;
            // In reduced mode the bottom cellHeights[level] pixels are left out, so clipY equals
            // that height. clipX is always 0 because the clip width is the full screen width.
            clipHeight = screenHeight - cellHeights[level];
        }
        angleStep = clipWidth >> 1;
        frameTimer = clipHeight >> 1;
        clipX = screenWidth - clipWidth >> 1;
        clipY = screenHeight - clipHeight;
    }

    public final void loadScene() {
        this.stage = new Sprite();
        this.stage.load(loadResource(14), 0);
        this.stage.buildCache(0, 0, -1, -1);
        this.stage.initialize();
        this.pageCount = this.stage.getFrameCount(0);
        animFrame2 = 0;
        this.boneIndices = new int[this.pageCount];
        frameCounter4 = 0;
        animationState = 0;
        // Each entry holds the tick at which its frame starts
        for (int i = 0; i < this.pageCount; i++) {
            this.boneIndices[i] = animFrame2;
            animFrame2 += this.stage.getFrameTime(0, i);
        }
    }

    /**
     * index is the load step. Steps above 42 mean loading is finished. Step 11 repeats, by
     * stepping selectedIndex back, until isDone returns true.
     */
    public final boolean runStep(int index) {
        if (index > 42) {
            return true;
        } else {
            if (index >= 14 && index < 38) {
                loadSound(index - 14);
            }
            switch (index) {
                case 0:
                    clearTextures();
                    break;
                case 1:
                    playEffect(25);
                    break;
                case 2:
                    initSounds();
                    break;
                case 3:
                    loadTables();
                    break;
                case 4:
                    initLevelTable();
                    break;
                case 5:
                    loadColumns();
                    break;
                case 6:
                    loadCompressedData();
                    break;
                case 7:
                    initFontTiny();
                    break;
                case 8:
                    initFontMedium();
                    break;
                case 9:
                    initFontLarge();
                    break;
                case 10:
                    initFontSmall();
                    break;
                case 11:
                    if (!isDone()) {
                        selectedIndex--;
                    }
                    break;
                case 13:
                    initGraphics3D();
                    initGrid();
                    World.load();
                    World.setup();
                    initEffects();
                    addEffectSource(0, boxCorners[0], rotations[0], 0.1F, -World.unitSize, 0);
                    addEffectSource(1, boxCorners[1], rotations[1], 0.1F, -World.unitSize, 0);
                    addEffectSource(2, boxCorners[2], rotations[2], 0.1F, -World.unitSize, 0);
                    addEffectSource(3, boxCorners[3], rotations[3], 1.0F, World.unitSize * 2.0F, 1);
                    break;
                case 38:
                    loadStrings(stringSetIndex);
                    closeResourceStream();
                    break;
                case 39:
                    computeLayout();
                    break;
                case 40:
                    loadMenu();
                    break;
                case 41:
                    clearTextures();
                    break;
            }
            return false;
        }
    }

    public final void advanceStep() {
        // Loading steps start only after the intro animation has played through all animFrame2
        // ticks.
        if (frameCounter4 >= animFrame2) {
            if (runStep(selectedIndex++) && loadStep(stepCounter++)) {
                try {
                    String append = null;
                    String orange = ((MIDlet) GloftTJS3.instance).getAppProperty("URL-ORANGE").toUpperCase();
                    // A URL-ORANGE property starting with the character '1' sets orangeFlag. A
                    // missing property ends up in the catch block.
                    if (orange != null && orange.charAt(0) == 49) {
                        orangeFlag = true;
                    }
                } catch (Exception ex) {
                }

                if (checkOk) {
                    this.setState(4);
                    this.setScreen(8, 0);
                } else {
                    this.setState(2);
                }

                // The loading sprite and its timing table are released once loading ends.
                this.stage = null;
                this.boneIndices = null;
            }
        }
        this.frameCounter4++;
    }

    public final void paintLoading(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (frameCounter4 <= animFrame2) {
            // animationState moves one frame forward per tick once the current tick passes that
            // frame's start, and it is capped at the last frame.
            if (frameCounter4 > this.boneIndices[this.animationState]) {
                ++this.animationState;
            }

            if (this.animationState > this.pageCount - 1) {
                this.animationState = this.pageCount - 1;
            }
        } else {
            int width = screenWidth;
            int h = 3;
            int sY = screenHeight - loadingBarOffsets[level];
            // The bar fills over 51 ticks after the intro. For example, width 240 at 17 ticks past
            // gives 240 * 17 / 51 = 80 px.
            int width2 = width * (frameCounter4 - animFrame2) / 51;
            int barY = sY - h;
            int sY2 = barY - 1;
            graphics.setColor(13107);
            graphics.fillRect(0, sY2, width, 1);
            graphics.fillRect(0, sY, width, 1);
            graphics.setColor(39321);
            graphics.fillRect(0, barY, width2, h);
        }

        this.stage.paintAnimFrame(graphics, 0, this.animationState, centerX, centerY, 0);
    }

    public final void loadMenu() {
        this.hud = new Sprite();
        this.hud.load(loadResource(42), 0);
        this.hud.buildCache(0, 0, -1, -1);
        this.hud.initialize();
        this.menuX = this.hud.getFrameWidth(0) >> 1;
        this.jumpState = this.hud.getFrameHeight(0) >> 1;
    }

    public final void paintMenu(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.hud.setPalette(0);
        this.hud.paintFrame(graphics, 0, this.menuX, this.jumpState, 0);
        fontLarge.setPalette(2);
        // The prompt is shown on frames where frameCounter2 % 20 is between 11 and 19, which makes
        // it blink.
        if (frameCounter2 % 20 > 10) {
            fontLarge.drawText(graphics, 174, centerX, screenHeight - 44, 33);
        }
    }

    public final void closeMenu() {
        // 2097055 covers every bit keyToMask can return, so any mapped key closes the menu.
        if (isKeyHeld(2097055)) {
            this.hud = null;
            System.gc();
            this.setState(4);
            this.setScreen(0, 0);
        }
    }

    public final void paintSplash(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.drawGradientBackground(graphics);
        int i;
        int j;
        int k;
        int ll;

        i = screenHeight / 3;
        j = screenHeight * 2 / 3;
        fontMedium.setPalette(0);
        fontMedium.drawText(graphics, 2, centerX, i, 17);
        // lastDirection selects which of the two options gets the highlighted palette.
        if (this.lastDirection == 0) {
            k = 1;
            ll = 0;
        } else {
            k = 0;
            ll = 1;
        }
        fontMedium.setPalette(k);
        fontMedium.drawText(graphics, 12, 30, j, 6);
        fontMedium.setPalette(ll);
        fontMedium.drawText(graphics, 13, screenWidth - 30, j, 10);
        this.bottomLayer.paintFrame(graphics, 18, 1 + Math.abs(this.bottomLayer.getFrameOffsetX(18, 0)), screenHeight, 0);
    }
}
