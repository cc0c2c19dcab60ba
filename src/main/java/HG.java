import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** The MIDlet: starts the display, keeps the settings and leaves. */
public final class HG extends MIDlet {
    /**
     * Set on the first startApp and cleared by exitGame; while set, a later startApp only restarts
     * the canvas.
     */
    public static HG midlet;

    private static Canvas canvas;
    private static byte[] settings;

    /** The help pages: icon image, icon frame, text id. */
    private static final int[][] helpPages = {{46, 0, 65621}, {257, 0, 65622}, {2, 3, 65623}, {54, 0, 65624}};

    protected void startApp() {
        // startApp also runs again after pauseApp, so everything below must happen once only.
        if (midlet != null) {
            canvas.start();
            return;
        }
        midlet = this;
        // Record 1 holds the settings. A missing store or record gives null, and then the defaults
        // are used.
        settings = load(1);
        if (settings == null) {
            settings = ScreenController.defaultSettings();
        }
        // The scores are read before the canvas exists, so the first screen already sees them.
        loadScores();
        canvas = new Canvas();
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
        GameScreen.state = ScreenController.checkState();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
        save(1, settings);
    }

    /** Starts the level chosen in the menus. */
    public static void startGame() {
        GameScreen.startLevel();
    }

    public static void exitGame() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        // Cleared after notifyDestroyed, so a later startApp sets everything up again.
        midlet = null;
    }

    /** Appends the help pages to the open menu, one icon with text a page. */
    public static void openHelp() {
        for (int i = 0; i < helpPages.length; i++) {
            Menu.current.appendItem(new int[] {105, 0, 0, helpPages[i][0], helpPages[i][1], helpPages[i][2]});
        }
    }

    public static int getValue(int key) {
        // The value comes back sign-extended from a byte, so 200 stored reads back as -56.
        return settings[key];
    }

    public static void setValue(int key, int value) {
        // Negative keys are ignored here, while getValue gives them no such guard.
        if (key < 0) {
            return;
        }
        // Each change is written at once, not only on exit.
        settings[key] = (byte) value;
        save(1, settings);
    }

    public static Canvas screen() {
        return canvas;
    }

    /**
     * Keeps the best free-play score, the completed challenges and each challenge's best score,
     * four bytes each, beside the settings.
     */
    public static void saveScores() {
        int[] values = new int[2 + GameScreen.bestScores.length];
        values[0] = GameScreen.bestScore;
        values[1] = Progress.completed;
        System.arraycopy(GameScreen.bestScores, 0, values, 2, GameScreen.bestScores.length);
        byte[] data = new byte[values.length * 4];
        for (int i = 0; i < data.length; i++) {
            // Little-endian, four bytes per value: byte i holds bits 8*(i%4) of value i/4. For
            // example, 300 (0x12C) is stored as 2C 01 00 00.
            data[i] = (byte) (values[i / 4] >> 8 * (i % 4));
        }
        save(2, data);
    }

    private static void loadScores() {
        byte[] data = load(2);
        if (data == null) {
            return;
        }
        int[] values = new int[data.length / 4];
        for (int i = 0; i < data.length; i++) {
            // The & 0xff keeps a byte's sign from spreading into the higher bits: 2C 01 00 00
            // reads back as 300.
            values[i / 4] |= (data[i] & 0xff) << 8 * (i % 4);
        }
        GameScreen.bestScore = values[0];
        Progress.completed = values[1];
        System.arraycopy(values, 2, GameScreen.bestScores, 0, GameScreen.bestScores.length);
    }

    /** A record of the "settings" store: 1 the settings, 2 the scores; null when there is none. */
    private static byte[] load(int record) {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", false);
            // Record IDs are handed out from 1 upward, so an ID below getNextRecordID has been
            // added. With create false, a missing store throws, and the catch turns that into
            // null.
            byte[] stored = record < store.getNextRecordID() ? store.getRecord(record) : null;
            store.closeRecordStore();
            return stored;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    private static void save(int record, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // setRecord needs an existing ID, so empty records fill the gap. Saving record 2 into
            // a new store first adds records 1 and 2.
            while (store.getNextRecordID() <= record) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(record, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // What was to be kept stays as it is for this run.
        }
    }
}
