import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Test helper: MicroEmulator's J2SE device without a window, and the game started on it. */
public final class Phone implements EmulatorContext {
    /**
     * One Phone per JVM: MicroEmulator is set up once, and its in-memory record stores survive
     * later boots.
     */
    private static Phone phone;
    private final DisplayComponent display = new NoUiDisplayComponent();
    private final InputMethod input = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fonts = new J2SEFontManager();

    public DisplayComponent getDisplayComponent() {
        return display;
    }

    public InputMethod getDeviceInputMethod() {
        return input;
    }

    public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
    }

    public FontManager getDeviceFontManager() {
        return fonts;
    }

    public InputStream getResourceAsStream(String name) {
        return Phone.class.getResourceAsStream(name);
    }

    public boolean platformRequest(String url) {
        return false;
    }

    /** Starts a new HG as the phone does, the canvas thread stopped, and runs it to the title menu. */
    public static HG start() {
        HG hg = boot();
        GameScreen.update();
        return hg;
    }

    /** Starts a new HG as the phone does, the canvas thread stopped. */
    public static HG boot() {
        if (phone == null) {
            phone = new Phone();
            Common common = new Common(phone) {
                {
                    // The JAD the build writes, as the README's start command hands it in.
                    try {
                        // This is a relative path, so the package must be built and the tests must
                        // run from the project root.
                        jad.read(new FileInputStream("target/restaurant.jad"));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            common.setRecordStoreManager(new MemoryRecordStoreManager());
            common.initParams(new ArrayList(), new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        HG.midlet = null;
        HG hg = new HG();
        hg.startApp();
        HG.screen().stop();
        // The canvas thread ends the frame it is in; then the test alone drives the game.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals("Canvas") && frame.getMethodName().equals("run")) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return hg;
    }

    /** Starts free play from its menu and dismisses the tutorial. */
    public static void freePlay() {
        start();
        Menu.open(4);
        action(Canvas.FIRE);
        action(Canvas.FIRE);
    }

    /** Runs frames as the canvas loop does. */
    public static void frames(int n) {
        // Each frame ticks, updates, then paints onto a fresh 176x220 image, so nothing drawn
        // carries over.
        for (int i = 0; i < n; i++) {
            GameScreen.tickCounter++;
            GameScreen.update();
            GameScreen.paint(graphics());
        }
    }

    public static void moveTo(int col, int row) {
        // The start tile is read once per loop, and each step sends one key, so a blocked move is
        // not retried.
        for (int i = GameScreen.tileCol; i < col; i++) action(Canvas.RIGHT);
        for (int i = GameScreen.tileCol; i > col; i--) action(Canvas.LEFT);
        for (int i = GameScreen.tileRow; i < row; i++) action(Canvas.DOWN);
        for (int i = GameScreen.tileRow; i > row; i--) action(Canvas.UP);
    }

    public static Graphics graphics() {
        return Image.createImage(176, 220).getGraphics();
    }

    public static void press(int key) {
        // Negative key codes get game action 0 instead of a lookup.
        GameScreen.keyPressed(key, key < 0 ? 0 : HG.screen().getGameAction(key));
        GameScreen.keyReleased(key, 0);
    }

    /** Presses the key for a game action. */
    public static void action(int action) {
        GameScreen.keyPressed(HG.screen().getKeyCode(action), action);
        // The release always carries code 0 and action 0, not the pressed key.
        GameScreen.keyReleased(0, 0);
    }
}
