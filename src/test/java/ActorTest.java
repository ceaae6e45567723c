import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Transform;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The craft: the player drives under the keys, opponents race the same loop, racers collide,
// and rank and laps follow what happens.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActorTest {

    static GameCanvas game;

    /**
     * Tests run in name order on one race, so each starts from the state the previous one left.
     * The throttle pressed in the first test is never released there.
     */
    @BeforeClass
    public static void start() {
        Emulator.toMainMenu();
        Emulator.choose(35);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.FIRE);
        }
        // combo 9 with state 1 is the fly-over; SOFT_RIGHT skips it to state 3.
        Emulator.waitUntil("fly-over", 20000, () -> GameCanvas.combo == 9 && GameCanvas.gameState == 1);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitUntil("racing", 10000, () -> GameCanvas.gameState == 3);
        game = GameCanvas.instance;
    }

    // The placeholder track has one ramp on the straight ahead of the start grid.
    @Test
    public void aFullThrottleJumpsOffTheRampAhead() {
        Emulator.keyPressed(Emulator.UP);
        // A height above 1 counts as airborne, and below 0.5 as landed.
        Emulator.waitUntil("airborne off the ramp", 5000, () -> game.player.position[1] > 1.0F);
        Emulator.waitUntil("back on the water", 5000, () -> game.player.position[1] < 0.5F);
    }

    @Test
    public void bThrottleAndSteering() {
        Emulator.keyPressed(Emulator.UP);
        Emulator.sleep(500);
        assertTrue(game.player.speed > 5);
        float heading = game.player.eulerAngles[1];
        Emulator.keyPressed(Emulator.LEFT);
        Emulator.sleep(600);
        Emulator.keyReleased(Emulator.LEFT);
        float turned = GameCanvas.normalizeAngle(game.player.eulerAngles[1] - heading);
        Emulator.keyPressed(Emulator.RIGHT);
        Emulator.sleep(600);
        Emulator.keyReleased(Emulator.RIGHT);
        Emulator.keyReleased(Emulator.UP);
        float back = GameCanvas.normalizeAngle(game.player.eulerAngles[1] - heading) - turned;
        assertTrue(Math.abs(turned) > 10);
        // Opposite signs show that the right turn undid part of the left one.
        assertTrue("right turns the other way", turned * back < 0);
        Emulator.sleep(3000);
        assertTrue("slows down off the throttle", game.player.speed < 5);
    }

    @Test
    public void cRacersBumpApart() {
        Actor a = game.actors[1], b = game.actors[2];
        // Holds the game's monitor so the three coordinates change together against any code
        // synchronised on it.
        synchronized (game) {
            b.position[0] = a.position[0] + 0.2F;
            b.position[2] = a.position[2];
            b.position[1] = a.position[1];
        }
        Emulator.sleep(300);
        float dx = b.position[0] - a.position[0], dz = b.position[2] - a.position[2];
        // Placed 0.2 apart, the two racers must have pushed each other more than 1 unit apart
        // within 300 ms.
        assertTrue(dx * dx + dz * dz > 1.0F);
    }

    // The opponents' first lap takes about half a minute of race time.
    @Test
    public void dOpponentsLapTheTrackAndRankFollows() {
        float before = game.actors[1].raceProgress;
        // level 2 is taken to mean the first lap is done.
        Emulator.waitUntil("an opponent completes a lap", 60000, () -> game.actors[1].level >= 2 || game.actors[2].level >= 2);
        assertTrue(game.actors[1].raceProgress > before);
        assertEquals(3, game.player.rank);
        int ranks = 0;
        for (int i = 0; i < GameCanvas.racerCount; i++) {
            ranks |= 1 << game.actors[i].rank;
        }
        // 14 is bits 1 to 3, so ranks 1, 2 and 3 each appear. A rank 0 or 4 would set another bit,
        // and a shared rank would leave one clear.
        assertEquals(14, ranks);
    }

    @Test
    public void eCollisionGeometry() {
        // a ray that starts inside the combined radius is already touching
        float[] center = {0, 0, 0}, origin = {2, 0, 0}, direction = {1, 0, 0};
        // The origin, 2 from the centre, lies inside the 2 + 1 radius, so the distance is 0.
        assertEquals(0.0F, GameCanvas.raySphereDistance(center, origin, direction, 2.0F, 1.0F), 0.0F);
        // a box turned a quarter about Y: x takes the old z, z the old -x
        float[][] box = {{0, 0, 0}, {1, 2, 3}};
        Transform turn = new Transform();
        turn.postRotate(90.0F, 0, 1, 0);
        GameCanvas.transformBounds(box, turn);
        assertArrayEquals(new float[] {0, 0, -1}, box[0], 1E-5F);
        // The box's corners span x 0..1 and z 0..3. After the turn, x spans 0..3 and z spans
        // -1..0.
        assertArrayEquals(new float[] {3, 2, 0}, box[1], 1E-5F);
    }
}
