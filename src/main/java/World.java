// The game's own world constants (not the M3G World): unitSize is the distance an effect source
// moves per tick, derived from the frame rate so effects keep their speed at any frame cap.
public final class World {

    public static float unitSize;

    public static float unitsPerSecond;

    public static void load() {
        unitsPerSecond = 1.5F;
    }

    public static void setup() {
        // Must run after load. For example, 1.5 units per second at an entityCap of 30 gives 0.05
        // per tick.
        unitSize = unitsPerSecond / GameCanvas.entityCap;
    }
}
