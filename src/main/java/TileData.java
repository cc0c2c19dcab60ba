/**
 * The station slots where units stand at objects. Indexed by slot: 0 the object's kind, 4 the
 * marker kind (2 shows it), 5 bit 0 the footprint turned, 6 how the unit is drawn (1 queued
 * behind the object, 2 at once), 7 the object. Indexed by object: 1 and 2 its first tile.
 */
public final class TileData {
    /**
     * Rows are fields and columns are slots or objects: slot 1 is queued behind object 0, whose
     * first tile is (2, 3).
     */
    public static byte[][] columns = {
        {1, 0, 2},
        {2, 6, 6, 8},
        {3, 3, 6, 6},
        {0, 0, 0},
        {2, 0, 0},
        {0, 0, 0},
        {2, 1, 0},
        {1, 0, 2}};
}
