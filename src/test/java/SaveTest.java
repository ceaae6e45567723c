// Saving: options, language and progress are written to the record store and come back at the next start.
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The first-run test must see the empty store, so it runs first (names in ascending order).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.waitUntil("loading ends in the language menu", 60000,
                () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 8);
    }

    /**
     * Waits up to 3 s for the key's effect, so the next step starts from it.
     */
    static void press(int key, String what, BooleanSupplier until) {
        Emulator.press(key);
        Emulator.waitUntil(what, 3000, until);
    }

    /**
     * Moves only down: the item must lie below the cursor or the list must wrap, and a cursor that
     * stops moving fails the wait.
     */
    static void moveTo(int item) {
        while (GameCanvas.bannerIndex != item) {
            int before = GameCanvas.bannerIndex;
            press(Emulator.DOWN, "cursor moves", () -> GameCanvas.bannerIndex != before);
        }
    }

    static byte[] record() throws Exception {
        // Opened with create false, so a store that does not exist throws; record ids start at 1
        // and this must be the only record.
        RecordStore store = RecordStore.openRecordStore("GloftTJS3", false);
        assertEquals(1, store.getNumRecords());
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    @Test
    public void firstRunOnAnEmptyStoreAsksForTheLanguage() throws Exception {
        // True only before the first pass through the menus; the next test sees it turn false.
        assertTrue(GameCanvas.checkOk);
        byte[] data = record();
        assertEquals(358, data.length);
        assertEquals(1, data[1]);
        assertEquals(0, GameCanvas.stringSetIndex);
    }

    @Test
    public void optionsLanguageAndProgressSurviveARestart() throws Exception {
        GameCanvas game = GameCanvas.instance;
        // first run: language 1, sound yes, title, main menu
        moveTo(1);
        press(Emulator.FIRE, "sound question", () -> GameCanvas.combo == 2);
        press(Emulator.SOFT_LEFT, "title", () -> GameCanvas.combo == 3);
        press(Emulator.FIRE, "main menu", () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 0);
        assertFalse(GameCanvas.checkOk);
        assertTrue(game.soundEnabled);

        // Options (item 15): sound off, vibration on, hints off, then language 3.
        moveTo(4);
        press(Emulator.FIRE, "options", () -> GameCanvas.currentScreen == 7);
        press(Emulator.FIRE, "sound off", () -> !game.soundEnabled);
        moveTo(1);
        // The vibration option shows in hasSave.
        press(Emulator.FIRE, "vibration on", () -> GameCanvas.hasSave);
        moveTo(2);
        press(Emulator.FIRE, "hints off", () -> !game.hintsOn);
        moveTo(4);
        press(Emulator.FIRE, "language menu", () -> GameCanvas.currentScreen == 8);
        moveTo(3);
        press(Emulator.FIRE, "back in options", () -> GameCanvas.currentScreen == 7);
        assertEquals(3, GameCanvas.stringSetIndex);
        // Choosing language 3 also sets groundIndex to 3.
        assertEquals(3, GameCanvas.groundIndex);

        // A won race with a lap record, its unlocks and score: set directly (a full race takes minutes).
        GameCanvas.unlockedFlags[1] = false;
        GameCanvas.levelStars[0] = 1;
        GameCanvas.levelStars[1] = 1;
        GameCanvas.cellDone[0] = true;
        GameCanvas.activeFlags[1] = false;
        GameCanvas.achievedFlags[2] = false;
        GameCanvas.bestFlags[1] = false;
        GameCanvas.coins2 = 2;
        GameCanvas.dirIndex = 5;
        GameCanvas.dropCount = 1;
        // Distinct multi-byte values, so a misplaced or truncated field shows up on reload.
        GameCanvas.totalScore = 750123;
        GameCanvas.percent = 17;
        GameCanvas.bestScores[0] = 61234;
        GameCanvas.gridLevels[0][0][0] = 98765;
        game.bonusTimer = 3;
        game.hintFlow = 2;
        // True writes the state; false, below, reads it back.
        game.syncRecordStore(true);
        byte[] saved = record();

        // "Restart": spoil everything the record holds, then load it as the boot does.
        game.resetState();
        GameCanvas.checkOk = true;
        GameCanvas.checkDone = false;
        GameCanvas.difficulty4 = 9;
        GameCanvas.stringSetIndex = 0;
        // Language 0 is loaded, so only the reload can bring back 3.
        game.loadStrings(0);
        game.soundEnabled = true;
        GameSettings.soundEnabled = true;
        game.syncRecordStore(false);

        // The reload also marks the game as no longer on its first run.
        assertFalse(GameCanvas.checkOk);
        assertFalse(game.soundEnabled);
        assertTrue(GameCanvas.hasSave);
        assertFalse(game.hintsOn);
        assertEquals(3, GameCanvas.stringSetIndex);
        assertFalse(GameCanvas.unlockedFlags[1]);
        assertEquals(2, GameCanvas.coins2);
        assertEquals(5, GameCanvas.dirIndex);
        assertEquals(1, GameCanvas.dropCount);
        assertEquals(750123, GameCanvas.totalScore);
        assertEquals(17, GameCanvas.percent);
        assertEquals(61234, GameCanvas.bestScores[0]);
        assertEquals(98765, GameCanvas.gridLevels[0][0][0]);
        // Every byte went back into the variable it was written from: saving again gives the same record.
        game.saveState();
        // Byte for byte equal, so no field was lost or moved.
        assertArrayEquals(saved, GameCanvas.checkBuffer);

        // Boot: GameSettings.load gives the sound option; state 0 reloads the save, the loading
        // steps load its language (step 38) and, no longer a first run, skip the language menu.
        GameSettings.load();
        assertFalse(GameSettings.soundEnabled);
        game.loadStrings(0);
        GameCanvas.combo = 0;
        Emulator.waitUntil("boot ends in the sound question", 30000, () -> GameCanvas.combo == 2);
        assertEquals(3, GameCanvas.groundIndex);
        assertEquals(750123, GameCanvas.totalScore);
    }
}
