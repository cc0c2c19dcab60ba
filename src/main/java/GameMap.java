/** The object ids of the units on the map, kept in the order their tiles are drawn. */
public final class GameMap {
    /**
     * Each entity stands on at most one tile, so at most every entity is listed.
     */
    public static int[] objectIds = new int[SongTable.entities.length];
    public static int objectCount;

    /** Lists the units by tile, row by row and left to right, as drawMap meets them. */
    public static void sort() {
        objectCount = 0;
        for (int y = 0; y < Board.rows; y++) {
            for (int x = 0; x < Board.cols; x++) {
                // Entities on the same tile keep their table order.
                for (int i = 0; i < SongTable.entities.length; i++) {
                    if (SongTable.entities[i][1] == x && SongTable.entities[i][2] == y) {
                        // This stores the entity's id, column 0, not its table index.
                        objectIds[objectCount++] = SongTable.entities[i][0];
                    }
                }
            }
        }
    }

    /** The unit standing on a tile, or -1. */
    public static int unitAt(int x, int y) {
        for (int i = 0; i < SongTable.entities.length; i++) {
            if (SongTable.entities[i][1] == x && SongTable.entities[i][2] == y) {
                // The first entity in table order wins when several share a tile.
                return i;
            }
        }
        return -1;
    }
}
