/**
 * The units on the map: 0 object id (1 the player, from 100 a customer, from 200 a cook), 1 and 2
 * the tile, 3 and 4 the place on the tile, 12 and 13 the movement, 14 the pose (11 and 20 at a
 * station slot), 16 the direction, 21 the facing kept, 22 the look, 25 the station slot.
 */
public final class SongTable {
    public static short[][] entities = {
        {1, 4, 8, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0}, // the player
        {100, 7, 4, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // a customer at the table
        {101, 2, 4, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1}, // a customer at the counter, drawn behind it
        {200, 5, 6, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 0, 3, 0, 0, 0, 0, 0, 130, 0, 0, 2}, // the cook at the supply station
    };

    /*
     * The look packs variant, hat, head, body and leg frame three bits each, low bits first: five
     * fields of four bits would not fit the short.
     */
    public static int variantOf(int packed) {
        // The cook's look 130 reads as variant 2, hat 0, head 2.
        return packed & 7;
    }

    public static int hatFrameOf(int packed) {
        return packed >> 3 & 7;
    }

    public static int headFrameOf(int packed) {
        return packed >> 6 & 7;
    }

    public static int bodyFrameOf(int packed) {
        return packed >> 9 & 7;
    }

    public static int legFrameOf(int packed) {
        return packed >> 12 & 7;
    }

    /**
     * Each part must fit 0..7, or it spills into the next field. The five fields take bits 0..14,
     * so the short stays positive: {1, 3, 2, 4, 2} packs to 10393.
     */
    public static short pack(int[] parts) {
        int packed = 0;
        for (int i = 0; i < 5; i++) {
            packed |= parts[i] << 3 * i;
        }
        return (short) packed;
    }
}
