/*
 * Runs a cold start through the first-run screens in a single test. After each key press it waits
 * for the next screen, then checks the GameCanvas state that screen leaves behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Start: launch, loading, first-run language menu, sound question, title, main menu.
public class StartTest {

    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    @Test
    public void firstRunGoesThroughLanguageAndSoundQuestionToTheMainMenu() {
        Emulator.waitUntil("loading ends in the language menu", 60000,
                () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 8);
        // checkOk is still true on the first run, before any language has been chosen.
        assertTrue(GameCanvas.checkOk);
        assertTrue(GameCanvas.strings.length >= 285);
        // MicroEmulator's platform name is in no device group: the default racer count and scale
        assertEquals(4, GameCanvas.instance.maxRacers);
        assertEquals(1.0F, GameCanvas.instance.scale2, 0.0F);

        // DOWN then FIRE picks the second language, which sets stringSetIndex to 1.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("sound question", 5000, () -> GameCanvas.combo == 2);
        assertEquals(1, GameCanvas.stringSetIndex);

        GameCanvas game = GameCanvas.instance;
        // The old value is kept so the wait detects any change in highlight rather than a specific
        // direction.
        int before = game.lastDirection;
        Emulator.press(Emulator.LEFT);
        Emulator.waitUntil("highlight moves", 2000, () -> game.lastDirection != before);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitUntil("title", 5000, () -> GameCanvas.combo == 3);
        // Moving the highlight LEFT and answering with SOFT_RIGHT leaves music disabled.
        assertTrue(!GameCanvas.musicEnabled);

        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("main menu", 5000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 0);
    }
}
