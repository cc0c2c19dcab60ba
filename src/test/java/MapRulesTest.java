/*
 * Checks the map's rules by calling the renderer, the board, the unit table and the sort directly
 * after a fresh level start. The drawing tests render into a 176 by 220 image and compare its
 * pixels. The other tests compare answers from Board, GameMap and SongTable against the level's
 * fixed layout. Some tests move unit rows in SongTable and call GameMap.sort before they draw
 * again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules the map rests on. */
public class MapRulesTest {
    /**
     * Runs before each test, so each one begins from a started phone and level.
     */
    @Before
    public void setUp() {
        Phone.start();
        GameScreen.startLevel();
    }

    /**
     * Renders the map at the given offset and returns its pixels row by row, so two pictures can
     * be compared with Arrays.equals.
     */
    private static int[] draw(int offsetX, int offsetY) {
        Image shot = Image.createImage(176, 220);
        MapRenderer.drawMap(shot.getGraphics(), offsetX, offsetY);
        int[] rgb = new int[176 * 220];
        shot.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    @Test
    public void queuedUnitIsDrawnAtItsTileOrDropped() {
        // Customer 101 stands at a slot drawn behind the counter: it waits for tile (2, 5).
        int[] drawn = draw(0, 0);
        // After a whole draw, the queue of waiting units is empty and its first three entries read
        // zero.
        assertEquals(0, MapRenderer.pendingCount);
        assertEquals(0, MapRenderer.pendingUnits[0] + MapRenderer.pendingUnits[1] + MapRenderer.pendingUnits[2]);
        // Moving the customer to the counter's far corner draws it at once: the picture changes.
        SongTable.entities[2][1] = 3;
        SongTable.entities[2][2] = 5;
        // The drawing order is rebuilt after each move, before the next draw.
        GameMap.sort();
        assertFalse(java.util.Arrays.equals(drawn, draw(0, 0)));
        // With its tile scrolled off the screen, the queued unit is dropped at the end.
        SongTable.entities[2][1] = 2;
        SongTable.entities[2][2] = 4;
        GameMap.sort();
        draw(-150, 0);
        assertEquals(0, MapRenderer.pendingCount);
    }

    @Test
    public void digitCountCountsTheMagnitude() {
        assertEquals(1, MapRenderer.digitCount(0));
        // The sign is not counted, so -120 has three digits, and zero has one.
        assertEquals(3, MapRenderer.digitCount(-120));
        assertEquals(5, MapRenderer.digitCount(99999));
    }

    @Test
    public void tiledRowStaysInItsWidthAndResetsTheClip() {
        Image shot = Image.createImage(176, 220);
        Graphics g = shot.getGraphics();
        // Only the row at y 10 is read back: pixels 10 and 29 are grey and pixel 30 is white, so
        // the drawing covers x 10 through 29.
        MapRenderer.drawTiledRow(g, 10, 10, 20, 29, 0, 0);
        int[] rgb = new int[40];
        shot.getRGB(rgb, 0, 40, 0, 10, 40, 1);
        assertEquals(0x808080, rgb[10] & 0xffffff);
        assertEquals(0x808080, rgb[29] & 0xffffff);
        assertEquals(0xffffff, rgb[30] & 0xffffff);
        // Afterwards the clip is back to the whole 176-pixel width.
        assertEquals(176, g.getClipWidth());
    }

    @Test
    public void boardAnswersFromItsLayers() {
        assertFalse(Board.isUnlocked(-1, 0));
        assertFalse(Board.isUnlocked(9, 9));
        assertTrue(Board.isUnlocked(0, 0));
        assertEquals(1, Board.objectAt(2, 3, false));
        assertEquals(0, Board.objectAt(10, 3, true));
        assertTrue(Board.isFloorObject(4, 7));
        assertFalse(Board.isFloorObject(2, 3));
        assertEquals(1, Board.facingAt(6, 3));
        assertEquals(1, Board.variantAt(2, 3));
        assertEquals(107, Board.rightWallAt(5, 1));
        assertEquals(Board.CUSTOMER, Board.tileType(7, 4));
        assertEquals(Board.STATION, Board.tileType(6, 7));
        assertEquals(Board.UNIT, Board.tileType(5, 6));
        assertEquals(Board.FLOOR, Board.tileType(5, 5));
        assertFalse(Board.isHighlighted(6, 6));
        // Highlighting depends on hasSelection: the same tile (6, 6) answers false before it is
        // set and true after.
        GameScreen.hasSelection = true;
        assertTrue(Board.isHighlighted(6, 6));
        assertFalse(Board.isHighlighted(2, 3));
    }

    @Test
    public void selectionIsTheObjectsFootprintOrEmpty() {
        // A tile of each object, then its footprint: first column and row, last column and row.
        int[][] objects = {{3, 5, 2, 3, 3, 5}, {7, 3, 6, 3, 7, 4}, {6, 7, 6, 6, 6, 7}, {8, 6, 8, 6, 8, 6},
            {0, 4, 0, 4, 0, 4}, {4, 7, 4, 7, 4, 7}, {5, 5, -1, -1, -1, -1}};
        for (int i = 0; i < objects.length; i++) {
            Board.select(objects[i][0], objects[i][1]);
            assertArrayEquals(new int[] {objects[i][2], objects[i][3], objects[i][4], objects[i][5]},
                    new int[] {Board.selMinX, Board.selMinY, Board.selMaxX, Board.selMaxY});
        }
    }

    @Test
    public void lookPacksFiveParts() {
        // Each part takes three bits: 1 + (3 << 3) + (2 << 6) + (4 << 9) + (2 << 12) = 10393,
        // which fits the short.
        short packed = SongTable.pack(new int[] {1, 3, 2, 4, 2});
        assertEquals(1, SongTable.variantOf(packed));
        assertEquals(3, SongTable.hatFrameOf(packed));
        assertEquals(2, SongTable.headFrameOf(packed));
        assertEquals(4, SongTable.bodyFrameOf(packed));
        assertEquals(2, SongTable.legFrameOf(packed));
    }

    @Test
    public void unitsAreListedInDrawingOrder() {
        // These are rows 2, 1, 3 and 0 of the unit table, so the sort has changed the table's
        // order and put the player last.
        assertEquals(4, GameMap.objectCount);
        assertEquals(101, GameMap.objectIds[0]);
        assertEquals(100, GameMap.objectIds[1]);
        assertEquals(200, GameMap.objectIds[2]);
        assertEquals(1, GameMap.objectIds[3]);
    }
}
