import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The display: screen size, images, fonts, colours and the drawing helpers the game draws with,
 * and the loop that runs the game about 15 frames a second.
 */
public final class Canvas extends javax.microedition.lcdui.Canvas implements Runnable {
    public static int screenWidth = 176;
    public static int screenHeight = 220;

    /**
     * Slots for ids 0 to 361, the highest id in sizes. Ids outside sizes stay null.
     */
    private static Image[] images = new Image[362];

    /**
     * Placeholder sizes, one row per run of image ids: first id, last id, frame width, frame
     * height, columns, rows. The art is missing, so every image is made blank from this table.
     */
    private static final short[][] sizes = {
        {0, 0, 120, 40, 1, 1}, {2, 2, 12, 12, 9, 1}, {3, 3, 9, 9, 2, 1}, {4, 4, 8, 6, 1, 1},
        {5, 5, 6, 10, 1, 1}, {10, 10, 4, 4, 3, 3}, {17, 17, 10, 10, 6, 1}, {19, 19, 6, 6, 4, 1},
        {21, 21, 12, 12, 4, 1}, {24, 24, 6, 8, 2, 1}, {25, 25, 12, 8, 10, 1}, {26, 26, 12, 8, 100, 1},
        {27, 27, 6, 8, 10, 1}, {28, 28, 8, 8, 1, 1}, {29, 29, 8, 8, 1, 1}, {30, 31, 8, 8, 1, 1},
        {32, 33, 8, 12, 1, 1}, {34, 36, 8, 16, 1, 1}, {37, 38, 4, 22, 1, 1}, {39, 41, 8, 8, 1, 1},
        {42, 42, 8, 8, 1, 1}, {43, 43, 8, 8, 1, 1}, {44, 45, 8, 8, 1, 1}, {46, 46, 20, 20, 5, 1},
        {47, 47, 20, 20, 4, 1}, {54, 54, 24, 24, 1, 1}, {68, 68, 24, 24, 1, 1}, {74, 74, 6, 6, 7, 1},
        {48, 48, 20, 20, 4, 1}, {76, 86, 16, 40, 6, 1}, {87, 99, 16, 40, 3, 1},
        {128, 133, 16, 24, 6, 1}, {162, 162, 16, 16, 1, 1}, {240, 252, 32, 16, 1, 1},
        {253, 253, 16, 8, 16, 2}, {254, 256, 16, 8, 1, 1}, {257, 258, 16, 8, 1, 1},
        {259, 259, 8, 8, 1, 1}, {260, 267, 12, 8, 4, 1}, {268, 287, 12, 8, 6, 1},
        {288, 299, 12, 8, 6, 1}, {340, 343, 4, 4, 3, 3}, {344, 345, 16, 16, 1, 1},
        {348, 349, 4, 4, 3, 3}, {350, 351, 16, 18, 1, 1}, {354, 354, 120, 24, 1, 1},
        {355, 355, 8, 24, 1, 1}, {356, 356, 12, 12, 1, 1}, {357, 358, 12, 12, 1, 1},
        {359, 359, 5, 7, 10, 1}, {360, 360, 5, 7, 2, 1}, {361, 361, 5, 7, 10, 1}};

    /**
     * Index 0 is large bold, 1 is small plain and 2 is medium plain.
     */
    private static Font[] fonts = {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)};

    /** The colour table, 0xRRGGBB a row; ScreenController.colorTable gets it as r, g, b. */
    private static final int[] palette = {0x3a0608, 0x000000, 0x000000, 0x000000, 0x000000,
        0x401a10, 0xffe9b0, 0xc02020, 0xffe9b0, 0x000000, 0xffe9b0, 0x5a1010, 0x000000, 0x401a10,
        0x000000, 0x000000, 0xc02020, 0xffe9b0, 0x000000, 0x000000, 0x000000, 0x401a10};

    private boolean running;

    public Canvas() {
        setFullScreenMode(true);
        // color() reads this table, so nothing may draw before a Canvas is built.
        ScreenController.colorTable = new byte[palette.length][];
        for (int i = 0; i < palette.length; i++) {
            // Each shift and byte cast keeps one channel. 0xffe9b0 becomes ff, e9 and b0, stored
            // as signed bytes.
            ScreenController.colorTable[i] = new byte[] {(byte) (palette[i] >> 16), (byte) (palette[i] >> 8), (byte) palette[i]};
        }
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();
            GameScreen.tickCounter++;
            GameScreen.update();
            repaint();
            serviceRepaints();
            // Each frame aims at 66 ms, about 15 a second. A frame that overruns still sleeps 5
            // ms.
            long rest = 66 - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good.
                running = false;
            }
        }
    }

    protected void sizeChanged(int w, int h) {
        // Positions computed from the screen size earlier, such as startLevel's focus, are not
        // redone here.
        screenWidth = w;
        screenHeight = h;
    }

    protected void paint(Graphics g) {
        resetClip(g);
        GameScreen.paint(g);
    }

    protected void keyPressed(int keyCode) {
        GameScreen.keyPressed(keyCode, gameKey(keyCode));
    }

    protected void keyRepeated(int keyCode) {
        // A repeat counts as a fresh press.
        GameScreen.keyPressed(keyCode, gameKey(keyCode));
    }

    protected void keyReleased(int keyCode) {
        GameScreen.keyReleased(keyCode, gameKey(keyCode));
    }

    private int gameKey(int keyCode) {
        // Digits and soft keys have no game action on some phones, and asking throws there.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == -6 || keyCode == -7) {
            return 0;
        }
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Images
    // ---------------------------------------------------------------------------------------

    private static short[] sizeOf(int id) {
        // The first matching run wins. Runs need not be in id order.
        for (int i = 0; i < sizes.length; i++) {
            if (id >= sizes[i][0] && id <= sizes[i][1]) {
                return sizes[i];
            }
        }
        // Every id that loadImages fills is in a run, so an available image always has a size.
        return null;
    }

    /** Loads /img/<id>.png where the jar has it, else makes the blank placeholder. */
    public static void loadImages() {
        for (int i = 0; i < sizes.length; i++) {
            for (int id = sizes[i][0]; id <= sizes[i][1]; id++) {
                try {
                    // A missing resource throws IOException and gets the placeholder, so every id
                    // in sizes ends up with an image.
                    images[id] = Image.createImage("/img/" + id + ".png");
                } catch (IOException e) {
                    images[id] = placeholder(sizes[i]);
                }
            }
        }
    }

    /** A transparent image with a one-pixel outline round each frame. */
    private static Image placeholder(short[] size) {
        int fw = size[2];
        int fh = size[3];
        int w = fw * size[4];
        // Run {2,2,12,12,9,1} gives a 108 x 12 image of nine 12 x 12 frames.
        int[] rgb = new int[w * fh * size[5]];
        for (int y = 0; y < fh * size[5]; y++) {
            for (int x = 0; x < w; x++) {
                if (x % fw == 0 || x % fw == fw - 1 || y % fh == 0 || y % fh == fh - 1) {
                    // Opaque grey. The remaining pixels are 0 and, with alpha on, transparent.
                    rgb[y * w + x] = 0xff808080;
                }
            }
        }
        return Image.createRGBImage(rgb, w, fh * size[5], true);
    }

    public static boolean isAvailable(int id) {
        return id >= 0 && id < images.length && images[id] != null;
    }

    public static int imageWidth(int id) {
        return frameWidth(id, 0);
    }

    public static int imageHeight(int id) {
        return frameHeight(id, 0);
    }

    /** Frames of one image share one size: the image divided by its columns. */
    public static int frameWidth(int id, int frame) {
        // frame is ignored because all frames share one size. A frame is width divided by columns,
        // rounded down.
        return isAvailable(id) ? images[id].getWidth() / sizeOf(id)[4] : 0;
    }

    public static int frameHeight(int id, int frame) {
        return isAvailable(id) ? images[id].getHeight() / sizeOf(id)[5] : 0;
    }

    public static int rowCount(int id) {
        // Only for ids in the size table.
        return sizeOf(id)[5];
    }

    /** The frame that draws wall piece n seen from the other side: its mirror. */
    public static short transformFor(int n) {
        // Adding 512 asks drawFrame for the mirrored frame.
        return (short) (n + 512);
    }

    /** Draws frame (n + 512 for its mirror) of an image with its top-left at x, y. */
    public static void drawFrame(Graphics g, int x, int y, int id, int frame) {
        if (!isAvailable(id)) {
            return;
        }
        int w = frameWidth(id, 0);
        int h = frameHeight(id, 0);
        // The low 9 bits are the frame number. Bit 512 is the mirror flag.
        int n = frame & 511;
        int columns = sizeOf(id)[4];
        int transform = frame >= 512 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
                : javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        // A frame number past the last frame draws nothing.
        if (n >= columns * sizeOf(id)[5]) {
            return;
        }
        // Frames run row by row. With id 253's 16 x 8 frames in 16 columns, frame 20 is at x 64, y
        // 8.
        g.drawRegion(images[id], n % columns * w, n / columns * h, w, h, transform, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    public static void drawFrameAnchored(Graphics g, int x, int y, int id, int frame, int anchor) {
        drawFrame(g, anchorX(x, frameWidth(id, 0), anchor), anchorY(y, frameHeight(id, 0), anchor), id, frame);
    }

    /** Draws the whole image with its top-left at x, y. */
    public static void drawImage(Graphics g, int x, int y, int id) {
        if (isAvailable(id)) {
            g.drawImage(images[id], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // HCENTER is checked before RIGHT, and the same order holds for VCENTER and BOTTOM.
            return x - w / 2;
        }
        return (anchor & Graphics.RIGHT) != 0 ? x - w : x;
    }

    private static int anchorY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - h / 2;
        }
        return (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
    }

    /** Draws value's digits as frames 0..9 of image, the whole number placed by anchor. */
    public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int image) {
        // The sign is not drawn.
        String digits = String.valueOf(Math.abs(value));
        int w = imageWidth(image);
        x = anchorX(x, digits.length() * w, anchor);
        y = anchorY(y, imageHeight(image), anchor);
        for (int i = 0; i < digits.length(); i++) {
            // A digit's frame is its value, from 0 to 9.
            drawFrame(g, x + i * w, y, image, digits.charAt(i) - '0');
        }
    }

    /**
     * A panel: filled with colour (none when -1), framed by the 3x3 frames of image, corners
     * fixed and edges repeated. With inset the fill stays inside the frame.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int image, int unused, int colour, boolean inset) {
        // Frames 0 to 8 form the 3x3 grid row by row. The centre frame 4 is never drawn, and the
        // corners are the size of frame 0.
        int pw = imageWidth(image);
        int ph = imageHeight(image);
        if (colour != -1) {
            g.setColor(colour);
            if (inset) {
                g.fillRect(x + pw, y + ph, w - 2 * pw, h - 2 * ph);
            } else {
                g.fillRect(x, y, w, h);
            }
        }
        // The last edge piece may run under a corner. Corners are drawn after the edges, so they
        // cover it.
        for (int px = x + pw; px < x + w - pw; px += pw) {
            drawFrame(g, px, y, image, 1);
            drawFrame(g, px, y + h - ph, image, 7);
        }
        for (int py = y + ph; py < y + h - ph; py += ph) {
            drawFrame(g, x, py, image, 3);
            drawFrame(g, x + w - pw, py, image, 5);
        }
        drawFrame(g, x, y, image, 0);
        drawFrame(g, x + w - pw, y, image, 2);
        drawFrame(g, x, y + h - ph, image, 6);
        drawFrame(g, x + w - pw, y + h - ph, image, 8);
    }

    /** Repeats the frames of a slider track image across w pixels. */
    public static void drawBar(Graphics g, int x, int y, int w, int image) {
        // The clip trims the last partial tile. Afterwards the whole screen is the clip, not the
        // clip that was set before.
        g.setClip(x, y, w, imageHeight(image));
        for (int px = x; px < x + w; px += imageWidth(image)) {
            drawFrame(g, px, y, image, 0);
        }
        resetClip(g);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void fillBox(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /** The soft-key strip at the bottom of the screen. */
    public static void drawBackground(Graphics g) {
        resetClip(g);
        g.setColor(color(0));
        g.fillRect(0, screenHeight - SoftKeys.height, screenWidth, SoftKeys.height);
    }

    /** Whether the open menu can scroll up (0) or down (1), shown in the blink phase. */
    public static boolean showArrow(int n) {
        Menu menu = Menu.current;
        // The arrow shows 5 frames of every 8.
        return menu != null && (n == 0 ? menu.showUp : menu.showDown) && GameScreen.tickCounter % 8 < 5;
    }

    public static void drawScrollHint(Graphics g, int x, int y, int n) {
        // Frames 5 and 6 of image 2 are the up and down hints.
        drawFrameAnchored(g, x, y, 2, 5 + n, Graphics.HCENTER | Graphics.VCENTER);
    }

    // ---------------------------------------------------------------------------------------
    // Fonts, text and colours
    // ---------------------------------------------------------------------------------------

    public static Font font(int n) {
        return fonts[n];
    }

    public static int fontHeight(int n) {
        return fonts[n].getHeight();
    }

    public static int textWidth(String text, Font font) {
        return font.stringWidth(text);
    }

    /** Text placed by anchor (VCENTER allowed), outlined in bg when outline is not 0. */
    public static void drawString(Graphics g, int x, int y, String text, int font, int anchor, int outline, int fg, int bg) {
        Font f = fonts[font];
        g.setFont(f);
        x = anchorX(x, f.stringWidth(text), anchor);
        y = anchorY(y, f.getHeight(), anchor);
        // Four copies shifted one pixel each way go under the text to outline it.
        if (outline != 0) {
            g.setColor(bg);
            g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(fg);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int color(int n) {
        byte[] rgb = ScreenController.colorTable[n];
        // Masking with 255 undoes the sign of the stored bytes.
        return (rgb[0] & 255) << 16 | (rgb[1] & 255) << 8 | rgb[2] & 255;
    }
}
