import javax.microedition.midlet.MIDlet;

public class GloftTJS3 extends MIDlet {

    public GameCanvas runner;

    public static GloftTJS3 instance;

    public final void startApp() {
        instance = this;
        // Only the first start creates the canvas and thread; later starts, such as resuming after
        // pauseApp, reuse the runner.
        if (runner == null) {
            runner = new GameCanvas();
            // Assigned before the thread starts, so its code sees this reference.
            GameCanvas.instance = runner;
            new Thread(runner).start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }
}
