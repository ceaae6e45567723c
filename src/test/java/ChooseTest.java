/*
 * Drives the emulator from the main menu into a cup race and a tutorial race and checks the mode,
 * cup step and slot that each hand-over sets. Both tests share one MIDlet and run in name order,
 * so the first test leaves through the pause menu to put the second back on the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Choosing a cup and a tutorial lesson: locked until unlocked, then the hand-over loads that race.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChooseTest {

    @BeforeClass
    public static void start() {
        Emulator.toMainMenu();
    }

    static void toMainMenu() {
        Emulator.press(Emulator.SOFT_LEFT);
        // SOFT_LEFT during the race opens the pause screen. Choosing its item, then UP and FIRE,
        // confirms the return to the menu.
        Emulator.waitUntil("pause", 3000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 16);
        Emulator.choose(40);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("main menu", 5000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 0);
    }

    @Test
    public void aCupsOpenOnceUnlockedAndRunTheirFirstRace() {
        Emulator.choose(33);
        assertEquals(6, GameCanvas.currentScreen);
        Emulator.press(Emulator.FIRE);
        // The cup screen stays open after FIRE until the cheat keys below unlock the cups.
        assertEquals("a locked cup is refused", 6, GameCanvas.currentScreen);
        for (int key : new int[] { '#', '4', '7', '3' }) {
            Emulator.press(key); // the unlock-all code
        }
        // Moves the cursor to the cup at index 1, the one whose first race levelData[1][0] is
        // checked below.
        while (GameCanvas.bannerIndex != 1) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("cup race", 20000, () -> GameCanvas.combo == 9 && GameCanvas.gameState == 1);
        assertEquals(2, GameCanvas.mode);
        assertEquals(1, GameCanvas.cursorStep);
        int[] race = GameCanvas.levelData[1][0];
        assertEquals(race[0], GameCanvas.cubeRow);
        // The slot is the track row times five plus the event column, taken from the cup's first
        // race entry.
        assertEquals(race[0] * 5 + race[1], GameCanvas.instance.currentSlot);
        // SOFT_RIGHT skips the fly-over straight to the countdown.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitUntil("countdown", 5000, () -> GameCanvas.gameState == 2);
        toMainMenu();
    }

    @Test
    public void bTutorialLessonStartsTheGuidedRace() {
        Emulator.choose(22);
        Emulator.choose(197);
        assertEquals(9, GameCanvas.currentScreen);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("tutorial race", 20000, () -> GameCanvas.combo == 9 && GameCanvas.gameState == 1);
        assertEquals(4, GameCanvas.gameMode);
    }
}
