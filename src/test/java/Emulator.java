// Test helper: runs the MIDlet inside MicroEmulator without a window, sends keys, reads the screen, waits.
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

public final class Emulator {
    /** MIDP key codes of MicroEmulator's default device. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** How long press() holds a key down, and waits after letting it go. */
    public static int holdMillis = 100;
    /** URLs the MIDlet passed to platformRequest (answered with false). */
    public static final List<String> requests = new Vector<String>();

    private static final NoUiDisplayComponent screen = new NoUiDisplayComponent();
    private static boolean started;

    private Emulator() {
    }

    /**
     * Starts the MIDlet once per JVM (surefire forks one JVM per test class): default device (176x220),
     * MIDlet attributes from the manifest, record stores in memory (empty at start), classes from the test
     * class path, so tests read the game's fields directly. Returns after startApp.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        // Set before initialising, so later calls from each test class return at once, even if
        // start-up failed.
        started = true;
        // Without MicroEmulator's class rewriting, System.getProperty reads the JVM's properties.
        System.setProperty("microedition.platform", "MicroEmulator-2.0");
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return screen;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the running MIDlet's class, so the test class path must hold
                // the game's resources.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.add(url);
                // In MIDP, false means the MIDlet need not exit first. The URL is only recorded
                // for the tests.
                return false;
            }
        };
        Common common = new Common(context);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF", "GloftTJS3"));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The Displayable on screen (the game's Canvas once it called setCurrent). */
    public static Object current() {
        return display().getCurrent();
    }

    public static void keyPressed(int key) {
        display().keyPressed(key);
    }

    public static void keyReleased(int key) {
        display().keyReleased(key);
    }

    /** Holds the key down for holdMillis, releases it, then waits holdMillis. */
    public static void press(int key) {
        keyPressed(key);
        sleep(holdMillis);
        keyReleased(key);
        // Each press takes twice holdMillis, 200 ms at the default, before the next key can go.
        sleep(holdMillis);
    }

    /** The last frame the MIDlet painted (null before its first paint). */
    public static BufferedImage screen() {
        J2SEMutableImage image = (J2SEMutableImage) screen.getDisplayImage();
        return image == null ? null : (BufferedImage) image.getImage();
    }

    /** Waits until the condition holds; exceptions thrown by it count as false. */
    public static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not ready yet
            }
            // The deadline is checked after the condition, so a condition that holds at the last
            // poll still passes. Polls run every 10 ms.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what);
            }
            sleep(10);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** First run: picks the first language, answers No to sound, passes the title; ends on the main menu. */
    public static void toMainMenu() {
        start();
        waitUntil("language menu", 60000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 8);
        press(FIRE);
        // combo 2 is waited on as the sound question, and SOFT_RIGHT answers No.
        waitUntil("sound question", 5000, () -> GameCanvas.combo == 2);
        press(SOFT_RIGHT);
        waitUntil("title", 5000, () -> GameCanvas.combo == 3);
        press(FIRE);
        waitUntil("main menu", 5000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 0);
    }

    /** From the main menu: opens the item with this string id on the current screen. */
    public static void choose(int stringId) {
        int[] row = GameCanvas.itemIds;
        int index = 0;
        // itemIds holds the item ids from position 1, so item k is at row[k + 1]. An id that is
        // not on the screen runs off the end of the array.
        while (row[index + 1] != stringId) {
            index++;
        }
        // Only moves down, relying on the cursor wrapping past the last item. Never returns if
        // index is never reached.
        while (GameCanvas.bannerIndex != index) {
            press(DOWN);
        }
        press(FIRE);
    }
}
