import javax.microedition.rms.RecordStore;

// Settings read once before the game loop: the sound option kept in the save record (byte 7),
// and a URL that run() hands to platformRequest on exit.
public final class GameSettings {

    public static boolean soundEnabled = true;

    public static String pendingUrl;

    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("GloftTJS3", true);
            if (store.getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                // A record shorter than eight bytes throws here. Like any other failure, it is
                // swallowed and soundEnabled keeps its previous value.
                soundEnabled = record[7] != 0;
            }
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}
