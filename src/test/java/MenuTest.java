/*
 * Checks the main menu through the emulator: cursor wrap and ignored keys, option toggles against
 * the save record, switching the string table, scrolling the help and about pages, and the exit
 * confirmation. The tests share one MIDlet and run in name order. Each must leave on the main menu
 * because the @Before check asserts screen 0, and the z-prefixed exit test runs last since it
 * destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Menus: cursor, screens and back, options kept in the save, language, help and about pages, exit.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() {
        Emulator.toMainMenu();
    }

    @Before
    public void onMainMenu() {
        assertEquals(0, GameCanvas.currentScreen);
    }

    static void back() {
        Emulator.press(Emulator.SOFT_RIGHT);
    }

    @Test
    public void cursorMovesAndWrapsAndUnknownKeysDoNothing() {
        // The item count is taken as itemIds.length minus 3. UP from index 0 must wrap to the last
        // item, and DOWN wraps back to 0.
        int count = GameCanvas.itemIds.length - 3;
        Emulator.press(Emulator.UP);
        assertEquals(count - 1, GameCanvas.bannerIndex);
        Emulator.press(Emulator.DOWN);
        assertEquals(0, GameCanvas.bannerIndex);
        Emulator.press(Emulator.SOFT_RIGHT); // the root has no back
        // A desktop key code with no mapping must leave both the screen and the cursor unchanged.
        Emulator.keyPressed(java.awt.event.KeyEvent.VK_Q);
        Emulator.keyReleased(java.awt.event.KeyEvent.VK_Q);
        Emulator.sleep(200);
        assertEquals(0, GameCanvas.currentScreen);
        assertEquals(0, GameCanvas.bannerIndex);
    }

    @Test
    public void optionsToggleAndAreSaved() throws Exception {
        GameCanvas game = GameCanvas.instance;
        Emulator.choose(15);
        assertEquals(7, GameCanvas.currentScreen);
        // The local keeps hasSave's starting value, which the item with id 19 is expected to flip
        // and which record byte 6 mirrors.
        boolean vibration = GameCanvas.hasSave;
        boolean hints = game.hintsOn;
        Emulator.choose(243);
        // Choosing id 243 from this state must leave both sound and music on. Choosing it again
        // below turns music off.
        assertTrue(game.soundEnabled);
        assertTrue(GameCanvas.musicEnabled);
        Emulator.choose(19);
        assertEquals(!vibration, GameCanvas.hasSave);
        Emulator.choose(117);
        assertEquals(!hints, game.hintsOn);
        // Record stores live in memory for the JVM, so this reads what the toggles above just
        // wrote to record 1.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("GloftTJS3", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Byte 7 is the sound flag that GameSettings.load reads back on start.
        assertEquals(1, record[7]);
        assertEquals(GameCanvas.hasSave ? 1 : 0, record[6]);
        Emulator.choose(243);
        assertFalse(GameCanvas.musicEnabled);
        back();
        assertEquals(0, GameCanvas.currentScreen);
    }

    @Test
    public void languageLoadsTheChosenTable() {
        Emulator.choose(15);
        Emulator.choose(18);
        assertEquals(8, GameCanvas.currentScreen);
        // Two DOWNs from the top pick the third language, so the loaded table index must be 2, and
        // FIRE returns to the options screen.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(7, GameCanvas.currentScreen);
        assertEquals(2, GameCanvas.stringSetIndex);
        assertTrue(GameCanvas.strings[21].startsWith("C"));
        // A single back from the options screen returns to the main menu for the next test.
        back();
    }

    @Test
    public void helpAndAboutPagesScrollAndGoBack() {
        Emulator.choose(22);
        assertEquals(10, GameCanvas.currentScreen);
        Emulator.choose(189);
        assertEquals(11, GameCanvas.currentScreen);
        GameCanvas game = GameCanvas.instance;
        // Holding DOWN for 300 ms must move the page offset above 0.
        Emulator.keyPressed(Emulator.DOWN);
        Emulator.sleep(300);
        Emulator.keyReleased(Emulator.DOWN);
        assertTrue(game.pageScroll > 0);
        back();
        assertEquals(10, GameCanvas.currentScreen);
        // The second back leaves the help list for the main menu, where the about page is opened.
        back();
        Emulator.choose(16);
        assertEquals(12, GameCanvas.currentScreen);
        assertTrue(GameCanvas.strings[game.pageTextId].contains("1.0.0"));
        back();
        assertEquals(0, GameCanvas.currentScreen);
    }

    @Test
    public void zExitAsksAndYesEndsTheGame() {
        Emulator.choose(17);
        assertEquals(13, GameCanvas.currentScreen);
        // The cursor starts on entry 1, so the first FIRE cancels and returns to the main menu.
        assertEquals(1, GameCanvas.bannerIndex);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, GameCanvas.currentScreen);
        Emulator.choose(17);
        // UP moves to entry 0, and FIRE on it ends the MIDlet.
        Emulator.press(Emulator.UP);
        Emulator.keyPressed(Emulator.FIRE); // no release: the MIDlet is gone by then
        Emulator.waitUntil("MIDlet destroyed", 5000, () -> GloftTJS3.instance == null);
    }
}
