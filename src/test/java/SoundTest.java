import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Music and vibration: Yes to the sound question, title tune, a tutorial race's sting and looped track music,
// pause/resume, the full boost bar's vibration with the option on and off, and silence with sound off.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {

    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    /**
     * -1 means nothing is playing.
     */
    static int playing() {
        return GameCanvas.getPlayingSound();
    }

    /**
     * One music id per row: cubeRow 2 gives 360.
     */
    static int trackMusic() {
        return 358 + GameCanvas.cubeRow;
    }

    static void pause() {
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitUntil("pause menu", 2000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 16);
    }

    /**
     * Opens options, flips the item and returns, which must land back on the pause menu.
     */
    static void toggleInPauseOptions(int item) {
        Emulator.choose(15);
        Emulator.choose(item);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(16, GameCanvas.currentScreen);
    }

    @Test
    public void aYesToTheSoundQuestionStartsTheTitleTune() {
        Emulator.waitUntil("language menu", 60000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 8);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("sound question", 5000, () -> GameCanvas.combo == 2);
        assertEquals(-1, playing());
        // The left soft key is Yes; StartTest answers with the right one, and music stays off.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitUntil("title tune", 2000, () -> GameCanvas.combo == 3 && playing() == 357);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("main menu", 5000, () -> GameCanvas.combo == 4 && GameCanvas.currentScreen == 0);
        assertEquals(357, playing());
        // vibration on (options item 19, save byte 6)
        Emulator.choose(15);
        Emulator.choose(19);
        assertTrue(GameCanvas.hasSave);
        Emulator.press(Emulator.SOFT_RIGHT);
    }

    @Test
    public void bTheRacePlaysItsStingThenTheLoopedTrackMusic() throws Exception {
        Emulator.choose(22);
        Emulator.choose(197);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("fly-over", 20000, () -> GameCanvas.combo == 9 && GameCanvas.gameState == 1);
        // Indexed by cubeRow, so it must be 0 to 6; cubeRow 1 plays 377.
        int sting = new int[] {371, 377, 372, 375, 374, 376, 373}[GameCanvas.cubeRow];
        Emulator.waitUntil("intro sting", 3000, () -> playing() == sting);
        // (in a tutorial lesson the right soft key does not skip the fly-over, so it runs to its end)
        Emulator.waitUntil("countdown", 20000, () -> GameCanvas.gameState == 2);
        // The sting still plays when the countdown begins; the track music waits for tick 60.
        assertEquals(sting, playing());
        Emulator.waitUntil("track music at tick 60", 8000, () -> playing() == trackMusic());
        assertEquals(3, GameCanvas.gameState);
        assertTrue(GameCanvas.instance.countdownTick >= 60);
        // The end of each pass is reported to the game's listener; a looping id keeps playing.
        Field field = GameCanvas.class.getDeclaredField("player2");
        field.setAccessible(true);
        Player player = (Player) field.get(null);
        // Sent by hand as the end of one pass; the looping track must restart at once.
        GameCanvas.instance.playerUpdate(player, "endOfMedia", null);
        assertEquals(Player.STARTED, player.getState());
        assertEquals(trackMusic(), playing());
    }

    @Test
    public void cTheFullBoostBarVibratesOnlyWithVibrationOnAndPauseKeepsTheMusic() {
        GameCanvas game = GameCanvas.instance;
        // Direct state setup: filling the bar by driving takes far longer.
        game.player.boostFloat = 100;
        Emulator.waitUntil("vibration queued", 2000, () -> GameCanvas.checkIndex == 1 && GameCanvas.pauseState == 4);

        pause();
        // Pausing stops the music; resume must bring the same track back.
        assertEquals(-1, playing());
        toggleInPauseOptions(19);
        assertTrue(!GameCanvas.hasSave);
        Emulator.choose(20);
        Emulator.waitUntil("music resumed", 2000, () -> GameCanvas.gameState == 3 && playing() == trackMusic());

        game.player.boostFloat = 100;
        Emulator.waitUntil("bar full", 2000, () -> game.player.boostCharge == 100);
        // For 500 ms (20 × 25) no vibration may be queued with the option off.
        for (int i = 0; i < 20; i++) {
            assertEquals(0, GameCanvas.checkIndex);
            Emulator.sleep(25);
        }
    }

    @Test
    public void dWithSoundOffTheRaceIsSilent() {
        pause();
        toggleInPauseOptions(243);
        assertTrue(!GameCanvas.musicEnabled);
        Emulator.choose(41);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE); // restart: Yes
        Emulator.waitUntil("fly-over again", 2000, () -> GameCanvas.combo == 9 && GameCanvas.gameState == 1);
        Emulator.waitUntil("countdown", 20000, () -> GameCanvas.gameState == 2);
        assertEquals(-1, playing()); // no sting
        // Two ticks past 60, so the track music would surely have started.
        Emulator.waitUntil("past tick 60", 8000, () -> GameCanvas.instance.countdownTick > 62);
        assertEquals(-1, playing());
        // Nothing is queued to start later either.
        assertEquals(-1, GameCanvas.pendingSound);
    }
}
