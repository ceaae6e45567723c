/*
 * Drives one race through the emulator from the main menu, with each test starting in the state
 * the previous one left, which is why the methods are ordered by their letter prefixes a to g.
 * Keys go in through Emulator, and every check reads static or instance fields of GameCanvas.
 * Screens that appear after a delay are awaited with a timeout rather than asserted at once. Test
 * a's choices decide the slot, car and racer count that the later tests race with, and each of
 * tests c to f opens the pause menu from a running race.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Choosing a race, loading it, fly-over, countdown, racing, and the pause menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {

    @BeforeClass
    public static void start() {
        // This runs once for the whole class, so only test a starts from the main menu. Every
        // later test relies on the race state that the tests before it leave behind.
        Emulator.toMainMenu();
    }

    @Test
    public void aLockedEntriesAreRefusedAndTheChoiceIsWhatLoads() {
        Emulator.choose(35);
        assertEquals(1, GameCanvas.currentScreen);
        // Two DOWN presses from the first entry reach entry 2. The refused FIRE that follows is
        // proven by the screen staying at 1.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // character 2 starts locked
        assertEquals(1, GameCanvas.currentScreen);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertEquals(2, GameCanvas.currentScreen);
        // activeCube is 1 because UP moved back from the locked entry 2, so the confirmed choice
        // is recorded and not the refused one.
        assertEquals(1, GameCanvas.activeCube);
        Emulator.press(Emulator.FIRE);
        assertEquals(4, GameCanvas.currentScreen);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // track 1 starts locked
        assertEquals(4, GameCanvas.currentScreen);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertEquals(5, GameCanvas.currentScreen);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // the score event needs points first
        assertEquals(5, GameCanvas.currentScreen);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // Loading finishes asynchronously, so this polls for up to 20 s instead of asserting at
        // once.
        Emulator.waitUntil("race loaded", 20000, () -> GameCanvas.combo == 9);
        GameCanvas game = GameCanvas.instance;
        // Slot 1 and car 1 match the UP-from-locked choices made above. Three racers are the
        // player plus actors[1] and actors[2], which test b checks.
        assertEquals(1, game.currentSlot);
        assertEquals(0, GameCanvas.gameMode);
        assertEquals(1, game.player.carIndex);
        assertEquals(3, GameCanvas.racerCount);
    }

    @Test
    public void bFlyOverSkipsToCountdownThenRacing() {
        Emulator.waitUntil("fly-over", 5000, () -> GameCanvas.gameState == 1);
        // SOFT_RIGHT cuts the fly-over short, so the countdown is awaited next.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitUntil("countdown", 5000, () -> GameCanvas.gameState == 2);
        GameCanvas game = GameCanvas.instance;
        Emulator.waitUntil("first hint (hints are on)", 3000, () -> game.currentStep == 0 && game.prompt != null);
        Emulator.waitUntil("racing", 10000, () -> GameCanvas.gameState == 3);
        // The clone is needed because position is updated in place. Without it, start would alias
        // the live array and dx and dz would always be 0.
        float[] start = game.player.position.clone();
        Emulator.keyPressed(Emulator.UP);
        Emulator.sleep(2000);
        Emulator.keyReleased(Emulator.UP);
        float dx = game.player.position[0] - start[0];
        float dz = game.player.position[2] - start[2];
        // This compares squared distance in the x-z plane only, so the player must have moved more
        // than 10 units: dx 8 and dz 7 give 113 and pass, while height changes are ignored.
        assertTrue("player moved", dx * dx + dz * dz > 100);
        assertTrue(game.player.speed > 0);
        // UP was held for 2 s, but only 1500 ms is required, which leaves slack for frame timing.
        assertTrue(GameCanvas.elapsedTime > 1500);
        // The two other racers get no input, so any progress here shows the AI is driving.
        assertTrue(game.actors[1].raceProgress > 0 && game.actors[2].raceProgress > 0);
    }

    @Test
    public void cPauseResumesWhereItWasWithoutCountingThePause() {
        GameCanvas game = GameCanvas.instance;
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitUntil("pause menu", 2000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 16);
        long clock = GameCanvas.elapsedTime;
        float[] where = game.player.position.clone();
        Emulator.sleep(1000);
        // The clock must not advance at all during 1 s on the pause menu.
        assertEquals(clock, GameCanvas.elapsedTime);
        Emulator.choose(15);
        // Going to screen 18 and then SOFT_RIGHT back to 16 checks that leaving a sub-screen
        // returns to the pause menu rather than to the race.
        assertEquals(18, GameCanvas.currentScreen);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(16, GameCanvas.currentScreen);
        Emulator.choose(20);
        Emulator.waitUntil("racing again", 2000, () -> GameCanvas.combo == 9 && GameCanvas.gameState == 3);
        // A gain under 500 ms shows the 1 s spent paused was not added when the race resumed.
        assertTrue(GameCanvas.elapsedTime - clock < 500);
        // A 5-unit tolerance allows for the frames of driving that run before the position is
        // read.
        assertEquals(where[0], game.player.position[0], 5.0F);
    }

    @Test
    public void dRestartAsksThenStartsOver() {
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitUntil("pause menu", 2000, () -> GameCanvas.currentScreen == 16);
        Emulator.choose(41);
        assertEquals(17, GameCanvas.currentScreen);
        // The confirmation opens with No selected, so a plain FIRE declines and returns to screen
        // 16.
        Emulator.press(Emulator.FIRE); // No
        assertEquals(16, GameCanvas.currentScreen);
        Emulator.choose(41);
        // Yes sits above No, so UP before FIRE confirms.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE); // Yes
        Emulator.waitUntil("intro again", 2000, () -> GameCanvas.combo == 9 && GameCanvas.gameState == 1);
        // A clock under 500 ms shows the race was restarted from zero rather than resumed.
        assertTrue(GameCanvas.elapsedTime < 500);
    }

    @Test
    public void eQuitGoesToTheMainMenuAndANewRaceStarts() {
        // The restart left the game in the fly-over, which is skipped again here.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitUntil("countdown", 5000, () -> GameCanvas.gameState == 2);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitUntil("pause menu", 2000, () -> GameCanvas.currentScreen == 16);
        Emulator.choose(40);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("main menu", 5000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 0);
        Emulator.choose(35);
        // Four FIRE presses repeat the four steps test a took from screen 1 to loading, each
        // accepting whatever entry that list's cursor is on.
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitUntil("new race", 20000, () -> GameCanvas.combo == 9 && GameCanvas.gameState == 1);
    }

    // The host hides and shows the canvas when the emulator is minimised and restored.
    @Test
    public void fHidingTheGameDuringARacePauses() {
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitUntil("countdown", 5000, () -> GameCanvas.gameState == 2);
        GameCanvas game = GameCanvas.instance;
        // The hide and show calls stand in for minimising and restoring the emulator. The game
        // must open the pause menu by itself, with no key pressed.
        game.hideNotify();
        game.showNotify();
        Emulator.waitUntil("pause menu", 2000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 16);
        Emulator.choose(20);
        // Resuming must come back to the countdown (state 2), so the pause keeps the phase it
        // interrupted.
        Emulator.waitUntil("countdown again", 2000, () -> GameCanvas.combo == 9 && GameCanvas.gameState == 2);
    }

    // A model that does not load is handed back as null and is not cached, so a later lookup of the
    // same resource by user id finds nothing in its way.
    @Test
    public void gTheMeshCacheKeepsOnlyLoadedMeshes() {
        int cached = GameCanvas.meshCount;
        assertNull(GameCanvas.getMesh(999, 0));
        // An unchanged count proves the failed load added no entry to the cache.
        assertEquals(cached, GameCanvas.meshCount);
        assertNull(GameCanvas.getMesh(999, 1));
    }
}
