/** The recipes and the kinds of objects that stand on the map. */
public final class ItemTable {
    /**
     * The recipes: 0 progress unit, 1 name id, 2 icon image, 3 icon frame, 4 price, 5..8 the
     * counts of the four ingredients, 9 the first level it is available on. No recipe asks for
     * all four ingredients: mini-game 1 puts its filler notes on an ingredient no lane uses.
     */
    public static int[][] rows = {
        {5, 65700, 48, 0, 12, 1, 1, 0, 0, 0},
        {5, 65701, 48, 1, 18, 2, 0, 1, 0, 0},
        {8, 65702, 48, 2, 25, 0, 1, 1, 2, 0},
        {10, 65703, 48, 3, 40, 2, 0, 1, 2, 1}};

    /**
     * The kinds of objects: 0 and 1 footprint, 4 image, 17 what it is (3 supply, 4 charge, 16
     * and 19 on a wall, 1 lying flat), 24 and 25 the overlay's offset (-9999: no overlay).
     */
    public static int[][] items = {
        {2, 3, 0, 0, 128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, -6}, // counter, with an overlay
        {2, 2, 0, 0, 130, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -9999, -9999}, // table
        {1, 2, 0, 0, 131, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, -9999, -9999}, // supply station
        {1, 1, 0, 0, 132, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, -9999, -9999}, // charge station
        {1, 1, 0, 0, 133, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, -9999, -9999}, // shelf on the wall
        {1, 1, 0, 0, 162, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, -9999, -9999}, // rug, lying flat
    };

    /** Per cook: the most a supply or a charge station holds, in hundreds. */
    public static int[][] supplyLimits = {{2}};
    /**
     * One row per cook with a single entry, as in supplyLimits: 3 here means 300.
     */
    public static int[][] chargeLimits = {{3}};
}
