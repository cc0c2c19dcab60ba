/*
 * Drives whole game flows through Phone's key presses and frame steps, then checks GameScreen's
 * state, MapRenderer's queue and the pixels of painted frames. Each test starts inside a level
 * entered from menu 4, so the cursor, camera and clock all begin from that start. Key -6 opens the
 * in-game menu and -7 closes it and the picker, and moveTo puts the cursor on a tile.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The map jobs, through GameScreen and MapRenderer as the game joins them. */
public class MapTest {
    @Before
    public void setUp() {
        Phone.start();
        Menu.open(4);
        Phone.action(Canvas.FIRE);
    }

    @Test
    public void startingAChallengeOpensItsLevel() {
        // Moving down once from selection 3 and confirming starts challenge level 0 in state 8,
        // with 100 money.
        Menu.open(5);
        Game.menuSelection = 3;
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals(8, GameScreen.state);
        assertTrue(GameScreen.isChallenge);
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(100, GameScreen.money);
    }

    @Test
    public void timeRunsAndTheMapAndTopBarDraw() {
        Image shot = Image.createImage(176, 220);
        GameScreen.paint(shot.getGraphics());
        int[] before = new int[176 * 220];
        shot.getRGB(before, 0, 176, 0, 0, 176, 220);
        // Customer 100's counter shows from 20 frames before its time.
        Phone.frames(185);
        assertEquals(185, GameScreen.timeLeft);
        assertEquals(185, GameScreen.roundTicks);
        assertEquals(12, GameScreen.elapsedTicks);
        assertEquals(2, GameScreen.slotCounts[3]);
        GameScreen.paint(shot.getGraphics());
        int[] after = new int[176 * 220];
        shot.getRGB(after, 0, 176, 0, 0, 176, 220);
        assertFalse(java.util.Arrays.equals(before, after));
        assertEquals(0, MapRenderer.pendingCount);
    }

    @Test
    public void cursorMovesScrollsAndSelects() {
        Phone.action(Canvas.FIRE); // the tutorial goes
        int col = GameScreen.tileCol;
        int cameraX = GameScreen.cameraX;
        Phone.action(Canvas.RIGHT);
        assertEquals(col + 1, GameScreen.tileCol);
        // One step right moves the camera by half a tile width.
        assertEquals(cameraX + MapRenderer.tileWidth / 2, GameScreen.cameraX);
        Phone.moveTo(9, 9);
        assertEquals(Board.LOCKED, GameScreen.tileTypeAt);
        Phone.action(Canvas.RIGHT);
        assertEquals(9, GameScreen.tileCol);
        Phone.moveTo(0, 0);
        // Even at tile (0, 0) the camera stays at zero or above.
        assertTrue(GameScreen.cameraX >= 0 && GameScreen.cameraY >= 0);
        Phone.moveTo(6, 3);
        assertEquals(Board.OBJECT, GameScreen.tileTypeAt);
        // The object at (6, 3) spans columns 6 to 7, the same footprint the rules test gives for
        // tile (7, 3).
        assertEquals(6, Board.selMinX);
        assertEquals(7, Board.selMaxX);
        // On the floor the selection is empty: drawMap's cursor-tile branch, which hides the
        // highlight while a view is open, draws it.
        Phone.moveTo(5, 5);
        assertEquals(-1, Board.selMinX);
        // Opens the picker, steps one frame and closes it with -7 before the selection below.
        Phone.press(Canvas.KEY_NUM6);
        Phone.frames(1);
        Phone.press(-7);
        Phone.moveTo(5, 6);
        Phone.action(Canvas.FIRE);
        // Tile (5, 6) is a unit's tile, and firing on it selects station slot 3.
        assertTrue(GameScreen.hasSelection);
        assertEquals(3, GameScreen.selectedSlot);
        Phone.frames(1);
    }

    @Test
    public void storysTutorialShowsUnderTheTopBarAndComesBack() {
        Menu.open(0);
        Phone.action(Canvas.FIRE);
        MenuTest.focusOn(65608);
        Phone.action(Canvas.FIRE);
        assertEquals(100, GameScreen.barFill);
        Phone.frames(3);
        // The bar falls from 100 to 70 over three frames.
        assertEquals(70, GameScreen.barFill);
        Phone.frames(7);
        // The top bar's centre piece is drawn over the panel, and the text ends inside the panel.
        Image shot = Image.createImage(176, 220);
        GameScreen.paint(shot.getGraphics());
        // The pixel at x 60 on the last row of image 354, the top bar's centre piece, is grey.
        assertEquals(0x808080, pixel(shot, 60, Canvas.imageHeight(354) - 1));
        // The wrapped text's height is its line count at the screen width less 24, times the font
        // height.
        int text = TextBox.wrap(Strings.get(65720), 1, Canvas.screenWidth - 24, 0, 0).length * Canvas.fontHeight(1);
        assertTrue(GameScreen.tutorialBox.height - 6 >= text);
        Phone.action(Canvas.FIRE);
        // Fire removes the tutorial box and leaves the cursor on column 4, the player's tile
        // column.
        assertNull(GameScreen.tutorialBox);
        assertEquals(4, GameScreen.tileCol);
        Phone.press(-6);
        MenuTest.focusOn(65654);
        Phone.action(Canvas.FIRE);
        // Closing the menu through entry 65654 brings the tutorial back with a full bar.
        assertFalse(GameScreen.isMenuOpen);
        assertNotNull(GameScreen.tutorialBox);
        assertEquals(100, GameScreen.barFill);
    }

    @Test
    public void pauseMenuGoesBackOrToTheTitle() {
        int cameraX = GameScreen.cameraX;
        int cameraY = GameScreen.cameraY;
        Phone.moveTo(0, 0);
        Phone.press(-6);
        assertTrue(GameScreen.isMenuOpen);
        assertEquals(7, ScreenController.currentScreen);
        Phone.frames(1);
        // While the pause menu is open, a frame leaves timeLeft unchanged.
        int time = GameScreen.timeLeft;
        Phone.frames(1);
        assertEquals(time, GameScreen.timeLeft);
        Phone.press(-7);
        assertFalse(GameScreen.isMenuOpen);
        assertEquals(8, GameScreen.state);
        Phone.press(-6);
        MenuTest.focusOn(65627);
        Phone.action(Canvas.FIRE);
        assertEquals(1, GameScreen.state);
        assertEquals(0, ScreenController.currentScreen);
        // A new start shows the view of the first one.
        for (int i = 0; i < 3; i++) Phone.action(Canvas.FIRE);
        assertEquals(8, GameScreen.state);
        // The camera matches the values saved before the cursor went to (0, 0).
        assertEquals(cameraX, GameScreen.cameraX);
        assertEquals(cameraY, GameScreen.cameraY);
    }

    @Test
    public void pickerChangesThePlayersLook() {
        Phone.press(Canvas.KEY_NUM6);
        assertTrue(GameScreen.isPicking);
        Phone.action(Canvas.RIGHT);
        // pickIndex chooses which of the five look parts the arrows change, and index 1 is the
        // hat.
        assertEquals(1, GameScreen.pickIndex);
        Phone.action(Canvas.UP);
        assertEquals(2, GameScreen.levelPicks[1]);
        // Column 22 of the player's row is the packed look, so the hat frame follows the pick.
        assertEquals(2, SongTable.hatFrameOf(SongTable.entities[0][22]));
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        assertEquals(3, GameScreen.levelPicks[1]);
        Phone.action(Canvas.LEFT);
        Phone.action(Canvas.LEFT);
        // Two steps left from 1 reach 4, so the index wraps below 0.
        assertEquals(4, GameScreen.pickIndex);
        Phone.frames(1);
        Phone.press(-7);
        assertFalse(GameScreen.isPicking);
    }

    /** The colour at a point after drawing with g. */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void softKeyMarkersSitInTheBottomCorners() {
        Image shot = Image.createImage(176, 220);
        Graphics g = shot.getGraphics();
        MapRenderer.drawLeftMarker(g, -1);
        // With -1, the bottom-left corner pixel stays white.
        assertEquals(0xffffff, pixel(shot, 1, 219));
        MapRenderer.drawLeftMarker(g, 2);
        MapRenderer.drawRightMarker(g, 1);
        assertEquals(0x808080, pixel(shot, 1, 218));
        // The left marker is grey both at row 218 and at the row that is image 2's height above
        // the bottom edge.
        assertEquals(0x808080, pixel(shot, 1, 220 - Canvas.imageHeight(2)));
        assertEquals(0x808080, pixel(shot, 174, 218));
    }
}
