/** What the player has done: completed challenge slots, item flags and stock progress. */
public final class Progress {
    /** Bit n: challenge slot n completed. */
    public static int completed;
    public static int itemFlags;
    /** Progress of each recipe's and each upgrade's stock, in hundredths of the recipe's unit. */
    public static int[] itemProgress = new int[ItemTable.rows.length];
    public static int[] upgradeProgress = new int[ItemTable.rows.length];

    public static boolean isItemComplete(int item) {
        // In hundredths: a row with 3 in entry 0 is complete at 300 or more.
        return itemProgress[item] >= ItemTable.rows[item][0] * 100;
    }

    /**
     * Upgrades use the same threshold, entry 0 times 100.
     */
    public static boolean isUpgradeComplete(int item) {
        return upgradeProgress[item] >= ItemTable.rows[item][0] * 100;
    }
}
