import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The start, in a JVM of its own so that no image is loaded yet. */
public class StartTest {
    @Test
    public void loadsThePlaceholdersThenShowsTheTitleMenu() {
        // boot, not start: no update has run, so image 0 is not loaded yet (state 2).
        Phone.boot();
        assertEquals(2, GameScreen.state);
        assertFalse(Canvas.isAvailable(0));
        GameScreen.update();
        assertTrue(Canvas.isAvailable(0));
        assertEquals(1, GameScreen.state);
        assertEquals(0, ScreenController.currentScreen);
        assertEquals(104, Menu.current.item(0)[0]);
        // The logo is drawn as a blank frame: transparent inside a one-pixel outline.
        Image shot = Image.createImage(176, 220);
        javax.microedition.lcdui.Graphics g = shot.getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, 176, 220);
        Canvas.drawFrame(g, 10, 10, 0, 0);
        int[] rgb = new int[3];
        // Pixels (10, 10) and (11, 10) are the outline. Pixel (12, 11) keeps the background fill.
        shot.getRGB(rgb, 0, 3, 10, 10, 3, 1);
        assertEquals(0x808080, rgb[0] & 0xffffff);
        assertEquals(0x808080, rgb[1] & 0xffffff);
        shot.getRGB(rgb, 0, 3, 11, 11, 3, 1);
        assertEquals(0x123456, rgb[1] & 0xffffff);
        // The logo item is exactly as tall as image 0.
        assertEquals(Canvas.imageHeight(0), Menu.current.item(0)[1]);
    }
}
