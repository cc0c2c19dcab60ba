import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** The MIDlet: starts the display, keeps the settings and leaves. */
public final class HG extends MIDlet {
    public static HG midlet;

    private static Canvas canvas;
    private static byte[] settings;

    /** The help pages: icon image, icon frame, text id. */
    private static final int[][] helpPages = {{46, 0, 65621}, {257, 0, 65622}, {2, 3, 65623}, {54, 0, 65624}};

    protected void startApp() {
        if (midlet != null) {
            canvas.start();
            return;
        }
        midlet = this;
        settings = loadSettings();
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
        saveSettings();
    }

    /** Starts the level chosen in the menus. */
    public static void startGame() {
        GameScreen.startLevel();
    }

    public static void exitGame() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        midlet = null;
    }

    /** Appends the help pages to the open menu, one icon with text a page. */
    public static void openHelp() {
        for (int i = 0; i < helpPages.length; i++) {
            Menu.current.appendItem(new int[] {105, 0, 0, helpPages[i][0], helpPages[i][1], helpPages[i][2]});
        }
    }

    public static int getValue(int key) {
        return settings[key];
    }

    public static void setValue(int key, int value) {
        if (key < 0) {
            return;
        }
        settings[key] = (byte) value;
        saveSettings();
    }

    public static Canvas screen() {
        return canvas;
    }

    private static byte[] loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", false);
            byte[] stored = store.getRecord(1);
            store.closeRecordStore();
            return stored;
        } catch (RecordStoreException e) {
            return ScreenController.defaultSettings();
        }
    }

    private static void saveSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(settings, 0, settings.length);
            } else {
                store.setRecord(1, settings, 0, settings.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // The settings stay as they are for this run.
        }
    }
}
