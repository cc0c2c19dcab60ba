/** Rules over the recipe table and the level's small data. */
public final class GameData {
    public static int rowCount = ItemTable.rows.length;
    /** The tab sliders: base value, half range. */
    public static int[][] sliderRanges = {{50, 10}, {5, 5}};
    /** Frames left to show the mini-game's hit or miss message. */
    public static int messageTimer;

    /** Recipe 0 always is; another from the level its column 9 names. */
    public static boolean isRowAvailable(int row) {
        // Since recipe 0 is always available, fireOnTile's random retry loop always ends.
        return row == 0 || ItemTable.rows[row][9] <= GameScreen.levelIndex;
    }
}
