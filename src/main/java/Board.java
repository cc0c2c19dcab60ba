/** The level's layers, one byte a tile, and the queries the map is drawn from. */
public final class Board {
    public static int rows = 10;
    public static int cols = 10;

    /** Floor areas: id, first column, first row, end column, end row. */
    public static byte[][] areas = {{0, 0, 0, 10, 10}};
    /**
     * Counted once, when the class loads.
     */
    public static int areaCount = areas.length;

    /** Floor codes: under 100 a group and variant drawn as 2x2 tiles, from 100 a pattern. */
    private static byte[][] floor = {
        {100, 101, 102, 103, 104, 100, 101, 102, 103, 104},
        {105, 106, 107, 108, 109, 105, 106, 107, 108, 109},
        {11, 11, 11, 11, 11, 11, 11, 11, 11, 11}, {11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
        {11, 11, 11, 11, 11, 11, 11, 11, 11, 11}, {11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
        {21, 21, 21, 21, 21, 21, 21, 21, 21, 21}, {21, 21, 21, 21, 21, 21, 21, 21, 21, 21},
        {21, 21, 21, 21, 21, 21, 21, 21, 21, 21}, {21, 21, 21, 21, 21, 21, 21, 21, 21, 21}};

    /** Object parts: ObjectCatalog.firstIds of the object's kind plus the part's number. */
    private static byte[][] objects = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 1, 2, 0, 0, 7, 8, 0, 0},
        {14, 0, 3, 4, 0, 0, 9, 10, 0, 0}, {0, 0, 5, 6, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 11, 0, 13, 0}, {0, 0, 0, 0, 15, 0, 12, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};

    /** The kind (ItemTable.items row) of each object part. */
    public static byte[] objectTypes = {0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 4, 5};

    /** Tiles whose object is mirrored, and the overlay variant of each object tile. */
    private static byte[][] facing = new byte[10][10];
    private static byte[][] variants = new byte[10][10];

    /** Wall codes: style in the tens digit, kind in the ones digit (6 and up a door), from 100 the door wall. */
    private static byte[][] rightWalls = new byte[10][10];
    private static byte[][] leftWalls = new byte[10][10];

    private static boolean[][] locked = new boolean[10][10];

    static {
        // Row 1 gets right walls and column 0 gets left walls: style 1, kinds 1 and 2.
        for (int i = 0; i < 10; i++) {
            rightWalls[1][i] = 11;
            leftWalls[i][0] = 12;
        }
        // This is the door wall, at column 5 of row 1.
        rightWalls[1][5] = 107;
        for (int y = 3; y < 5; y++) {
            for (int x = 6; x < 8; x++) {
                // These are the tiles of object parts 7 to 10.
                facing[y][x] = 1;
            }
            for (int x = 2; x < 4; x++) {
                // These are the tiles of object parts 1 to 6.
                variants[y][x] = 1;
                variants[y + 2][x] = 1;
            }
        }
        for (int y = 8; y < 10; y++) {
            // The bottom-right 2x2 tiles are locked, so objectAt and tileType treat them as off
            // limits.
            locked[y][8] = true;
            locked[y][9] = true;
        }
    }

    /** 0 closed, 1 and 2 the door opening. */
    public static int doorState;

    /** The selection: the tiles of the object or unit under the cursor. */
    public static int selMinX = -1;
    public static int selMinY = -1;
    public static int selMaxX = -1;
    public static int selMaxY = -1;

    /** Tile types under the cursor (GameScreen.tileTypeAt) and their properties: bit 1 shows the highlight. */
    public static final int FLOOR = 0;
    public static final int OBJECT = 1;
    public static final int CUSTOMER = 2;
    public static final int STATION = 3;
    public static final int UNIT = 4;
    public static final int LOCKED = 5;
    /**
     * LOCKED alone has bit 1 clear, so no highlight is drawn on it.
     */
    private static int[] tileProperties = {1, 1, 1, 1, 1, 0};

    private static boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < cols && y < rows;
    }

    public static byte floorAt(int x, int y) {
        // No bounds check here, so callers must pass a tile on the board.
        return floor[y][x];
    }

    /** The object part on a tile; on a locked tile only when evenLocked. */
    public static byte objectAt(int x, int y, boolean evenLocked) {
        // Off the board the result is always 0, even with evenLocked.
        return inside(x, y) && (evenLocked || isUnlocked(x, y)) ? objects[y][x] : 0;
    }

    /** What the object on a tile is (ItemTable.items field 17), -1 for no object. */
    public static int kindAt(int x, int y) {
        int part = objectAt(x, y, false);
        // Part 0 means no object. Any other part maps through objectTypes to its items row.
        return part > 0 ? ItemTable.items[objectTypes[part]][17] : -1;
    }

    /** The index of the station on a tile among the stations of its kind (BattleState.supply or charge). */
    public static int stationIndex(int x, int y) {
        // With no object, part 0 gives type 0 and the loop finds index 0.
        int type = objectTypes[objectAt(x, y, false)];
        int index = 0;
        // Counts earlier item rows of the same kind. If rows 0 to 2 are of kinds 1, 1 and 3 and
        // the tile's type is 3 of kind 3, the index is 1.
        for (int i = 0; i < type; i++) {
            if (ItemTable.items[i][17] == ItemTable.items[type][17]) {
                index++;
            }
        }
        return index;
    }

    public static boolean isFloorObject(int x, int y) {
        return kindAt(x, y) == 1;
    }

    public static byte facingAt(int x, int y) {
        return facing[y][x];
    }

    public static byte variantAt(int x, int y) {
        return variants[y][x];
    }

    public static byte rightWallAt(int x, int y) {
        return rightWalls[y][x];
    }

    public static byte leftWallAt(int x, int y) {
        return leftWalls[y][x];
    }

    /** Outside the board counts as locked. */
    public static boolean isUnlocked(int x, int y) {
        return inside(x, y) && !locked[y][x];
    }

    /** While a unit is selected, the stations it can be sent to. */
    public static boolean isHighlighted(int x, int y) {
        int kind = kindAt(x, y);
        return GameScreen.hasSelection && (kind == 3 || kind == 4);
    }

    public static boolean hasProperty(int tileType, int property) {
        return (tileProperties[tileType] & property) != 0;
    }

    /** The type of a tile for the cursor. */
    public static int tileType(int x, int y) {
        if (!isUnlocked(x, y)) {
            return LOCKED;
        }
        int unit = GameMap.unitAt(x, y);
        if (unit >= 0) {
            // Entity ids from 100 to 199 are customers. Every other unit is a plain UNIT.
            return SongTable.entities[unit][0] >= 100 && SongTable.entities[unit][0] < 200 ? CUSTOMER : UNIT;
        }
        int kind = kindAt(x, y);
        if (kind < 0) {
            return FLOOR;
        }
        return kind == 3 || kind == 4 ? STATION : OBJECT;
    }

    /** Sets the selection to the footprint of the object on a tile; with no object it is empty. */
    public static void select(int x, int y) {
        // Cleared first, so an empty tile leaves the selection at -1.
        selMinX = selMaxX = selMinY = selMaxY = -1;
        int part = objectAt(x, y, false);
        if (part > 0) {
            selMinX = selMaxX = x;
            selMinY = selMaxY = y;
            // This reads objects directly, so parts on locked tiles count too. All parts of the
            // same kind anywhere on the board widen the box.
            for (int ty = 0; ty < rows; ty++) {
                for (int tx = 0; tx < cols; tx++) {
                    int other = objects[ty][tx];
                    // other > 0 keeps empty tiles out, because objectTypes[0] is also type 0.
                    if (other > 0 && objectTypes[other] == objectTypes[part]) {
                        selMinX = Math.min(selMinX, tx);
                        selMinY = Math.min(selMinY, ty);
                        selMaxX = Math.max(selMaxX, tx);
                        selMaxY = Math.max(selMaxY, ty);
                    }
                }
            }
        }
    }
}
