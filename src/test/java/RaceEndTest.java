/*
 * Finishes races through the emulator and checks what follows: standings, result panel, unlock
 * notices, retry prompt, cup points and stored records. Helpers walk the menus to a track and
 * column, wait through loading into racing, and confirm panels back to the menu. All tests share
 * one MIDlet and its in-memory save in name order, so wins, totals and unlocks carry from one test
 * to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Race end: standings, result panel, unlock notices, retry, cups, records. Races are ended with the
// game's own cheat codes (#*49 win, #*47 loss) instead of driving 3 laps (about 90 s each).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceEndTest {

    @BeforeClass
    public static void start() {
        Emulator.toMainMenu();
    }

    /**
     * Each char is sent as its own key code, the same way the menu cheat keys are pressed.
     */
    static void cheat(char... keys) {
        for (char k : keys) {
            Emulator.press(k);
        }
    }

    static void waitState(String what, int gameState) {
        // States on the race screen (combo 9): 4 standings, 5 result panel, 6 retry prompt, 7
        // notice, 8 points table.
        Emulator.waitUntil(what, 5000, () -> GameCanvas.combo == 9 && GameCanvas.gameState == gameState);
    }

    // Main menu -> first character and variant -> track -> event column; returns once racing.
    static void race(int track, int column) {
        Emulator.choose(35);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        // Screen 4 is the track list. The cursor then moves toward the wanted index without
        // wrapping.
        assertEquals(4, GameCanvas.currentScreen);
        while (GameCanvas.bannerIndex != track) {
            Emulator.press(GameCanvas.bannerIndex < track ? Emulator.DOWN : Emulator.UP);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(5, GameCanvas.currentScreen);
        // The column is counted from the top of the event list, one DOWN per step.
        for (int i = 0; i < column; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        toRacing();
    }

    static void toRacing() {
        // Accepts any loaded state, because the race may already be past the fly-over. SOFT_RIGHT
        // skips it only while it is still showing.
        Emulator.waitUntil("race loaded", 20000, () -> GameCanvas.combo == 9 && GameCanvas.gameState >= 1);
        if (GameCanvas.gameState == 1) {
            Emulator.press(Emulator.SOFT_RIGHT);
        }
        Emulator.waitUntil("racing", 10000, () -> GameCanvas.gameState == 3);
    }

    // Confirms the result panel and each unlock notice; returns the number of notices.
    static int confirmToMenu() {
        int notices = 0;
        // Every FIRE that leaves the race screen up must show state 7, a notice; the loop ends
        // once the screen changes to the menu.
        while (GameCanvas.combo == 9) {
            Emulator.press(Emulator.FIRE);
            if (GameCanvas.combo == 9) {
                assertEquals(7, GameCanvas.gameState);
                notices++;
            }
        }
        toMenu();
        return notices;
    }

    /**
     * Presses back the given number of times, then requires the main menu.
     */
    static void back(int times) {
        for (int i = 0; i < times; i++) {
            Emulator.press(Emulator.SOFT_RIGHT);
        }
        toMenu();
    }

    static void toMenu() {
        Emulator.waitUntil("main menu", 5000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 0);
    }

    @Test
    public void aWonRacesWalkStandingsResultsNoticesToTheMenuWithTheUnlockApplied() {
        GameCanvas game = GameCanvas.instance;
        // activeFlags[1] is set before the wins and must be cleared, together with
        // unlockedFlags[1], after the second one.
        assertTrue(GameCanvas.activeFlags[1]);
        race(0, 0);
        cheat('#', '*', '4', '9');
        waitState("standings", 4);
        assertTrue(game.altLayout);
        assertEquals(1, game.player.rank);
        // Each win adds 1000 to totalScore, giving 2000 after the second.
        assertEquals(1000, GameCanvas.totalScore);
        Emulator.press(Emulator.FIRE);
        waitState("result panel", 5);
        Emulator.press(Emulator.FIRE);
        // With no notices pending, one FIRE on the result panel goes straight back to the menu.
        toMenu(); // one win unlocks nothing yet

        race(0, 1); // first in both races of track 0: next track, craft and character
        cheat('#', '*', '4', '9');
        waitState("standings", 4);
        Emulator.press(Emulator.FIRE);
        waitState("result panel", 5);
        // The second win queues notices; confirmToMenu must count exactly three before the menu.
        assertFalse(game.isStackEmpty());
        assertEquals(3, confirmToMenu());
        assertFalse(GameCanvas.activeFlags[1]);
        assertFalse(GameCanvas.unlockedFlags[1]);
        assertEquals(2000, GameCanvas.totalScore);
        Emulator.choose(35);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        // DOWN selects track 1. The event screen appears only if that track has been opened.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("track 1 is open now", 5, GameCanvas.currentScreen);
        back(4);
    }

    // Three laps by direct state (a lap of the placeholder track takes about 30 s): the player's
    // passed sections jump a loop at a time, at different intervals.
    @Test
    public void bTheBestLapAndTheRaceTimeBecomeTheRecords() {
        GameCanvas game = GameCanvas.instance;
        race(0, 0);
        // Each added edgeCount counts as one loop, so the three waits mark three laps. The 500 ms
        // lap is the best, checked within [400, 700) to allow for scheduling, and the 2100 ms
        // total must pass 1900.
        int[] waits = {900, 500, 700};
        for (int wait : waits) {
            Emulator.sleep(wait);
            game.player.sectionsPassed += game.edgeCount;
        }
        waitState("standings", 4);
        assertEquals(1, game.player.rank);
        long raceTime = GameCanvas.clockPending;
        assertTrue(raceTime > 1900);
        int bestLap = GameCanvas.bestScores[0];
        assertTrue("best lap " + bestLap, bestLap >= 400 && bestLap < 700);
        // The finished race time is stored as the record at gridLevels[0][0][0], the entry for
        // track 0, column 0.
        assertEquals((int) raceTime, GameCanvas.gridLevels[0][0][0]);
        Emulator.press(Emulator.FIRE);
        waitState("result panel", 5);
        assertEquals(1, confirmToMenu()); // 3000 points open the score event
        // the event screen's record line reads gridLevels[track][column]
        Emulator.choose(35);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        // The third FIRE keeps the track cursor at 0, and the event screen opens on column 0.
        Emulator.press(Emulator.FIRE);
        assertEquals(5, GameCanvas.currentScreen);
        assertEquals((int) raceTime, GameCanvas.gridLevels[GameCanvas.cubeRow][GameCanvas.bannerIndex][0]);
        back(4);
    }

    @Test
    public void cALostChallengeOffersRetryYesRestartsNoLeaves() {
        GameCanvas game = GameCanvas.instance;
        cheat('#', '4', '7', '3'); // unlock everything
        // Column 4 gives game mode 3.
        race(0, 4);
        assertEquals(3, GameCanvas.gameMode);
        // The loss cheat skips the standings and goes straight to the result panel, with altLayout
        // off.
        cheat('#', '*', '4', '7');
        waitState("result panel", 5);
        assertFalse(game.altLayout);
        Emulator.press(Emulator.FIRE);
        waitState("retry prompt", 6);
        Emulator.press(Emulator.FIRE); // Yes is highlighted
        // A restart drops back to state 2 or earlier and resets the race clock, so elapsed time
        // must be under 500 ms.
        Emulator.waitUntil("restarted", 5000, () -> GameCanvas.gameState <= 2);
        assertTrue(GameCanvas.elapsedTime < 500);
        toRacing();
        cheat('#', '*', '4', '7');
        waitState("result panel", 5);
        Emulator.press(Emulator.FIRE);
        waitState("retry prompt", 6);
        // RIGHT moves the highlight from Yes to No.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE); // No
        toMenu();
    }

    @Test
    public void dACupRunsItsFourRacesAndShowsThePointsAndThePlacing() {
        GameCanvas game = GameCanvas.instance;
        Emulator.choose(33);
        assertEquals(6, GameCanvas.currentScreen);
        Emulator.press(Emulator.FIRE);
        for (int race = 0; race < 4; race++) {
            toRacing();
            // Each cup race must load the slot of its levelData entry, row times five plus column.
            assertEquals(GameCanvas.levelData[0][race][0] * 5 + GameCanvas.levelData[0][race][1], game.currentSlot);
            // Race index 1 is lost and the other three are won, which gives the point totals noted
            // below.
            cheat('#', '*', '4', race == 1 ? '7' : '9');
            waitState("standings", 4);
            Emulator.press(Emulator.FIRE);
            waitState("points table", 8);
            // cubeSlot counts the finished cup races, so it reaches 4 on the final placing screen,
            // also state 8.
            assertEquals(race, GameCanvas.cubeSlot);
            Emulator.press(Emulator.FIRE);
        }
        // bonusTable {10, 8, 6, 4}: 10 + 6 + 10 + 10 for the player, 32 and 28 for the others
        Emulator.waitUntil("final placing", 5000, () -> GameCanvas.cubeSlot == 4);
        assertEquals(8, GameCanvas.gameState);
        assertEquals(36, game.points[0]);
        assertEquals(0, game.meshIndices[0]);
        assertEquals(1, GameCanvas.packetBuffer[0]);
        Emulator.press(Emulator.FIRE);
        toMenu();
    }

    // The timed events: the clock counts down from the slot's limit; a loss offers the retry.
    @Test
    public void eTargetAndScoreEventsRunTheirClockAndALossOffersRetry() {
        GameCanvas game = GameCanvas.instance;
        // Columns 2 and 3 are the timed events. Their lap total and target score come from the
        // per-column tables.
        for (int column = 2; column <= 3; column++) {
            race(0, column);
            assertEquals(column == 2 ? 2 : 1, GameCanvas.gameMode);
            assertTrue(GameCanvas.timerRunning);
            assertEquals(game.trackGrips[column], game.lapTotal);
            assertEquals(game.trackTargetScores[column], game.targetValue);
            Emulator.sleep(1000);
            // After a second the remaining time must be more than 500 ms below the limit, showing
            // the clock counts down.
            assertTrue(GameCanvas.remaining < GameCanvas.timeLimit - 500);
            cheat('#', '*', '4', '7');
            waitState("result panel", 5);
            Emulator.press(Emulator.FIRE);
            waitState("retry prompt", 6);
            Emulator.press(Emulator.RIGHT);
            Emulator.press(Emulator.FIRE);
            toMenu();
        }
    }

    @Test
    public void fTheTutorialEndsOnItsLastStepAndFireLeavesToTheMenu() {
        GameCanvas game = GameCanvas.instance;
        Emulator.choose(22);
        Emulator.choose(197);
        assertEquals(9, GameCanvas.currentScreen);
        Emulator.press(Emulator.FIRE);
        toRacing();
        assertEquals(4, GameCanvas.gameMode);
        cheat('#', '*', '4', '9');
        // The win cheat must move the tutorial to step 12 within two seconds. FIRE then leaves
        // directly to the menu.
        Emulator.waitUntil("last step", 2000, () -> game.currentStep == 12);
        Emulator.press(Emulator.FIRE);
        toMenu();
    }

    // levelScores holds the score thresholds of the event columns 2..4 only; the races have none.
    @Test
    public void gOnlyTheScoredEventsHaveAThreshold() {
        GameCanvas game = GameCanvas.instance;
        // Slot 1 has no threshold and gives -1, while slot 7 must return levelScores[3].
        assertEquals(-1, game.getTableValue(1));
        assertEquals(GameCanvas.levelScores[3], game.getTableValue(7));
    }
}
