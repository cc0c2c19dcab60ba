/**
 * Mini-game 2, set from a recipe: a row of laneCount cells (one per ingredient unit) to fill, and
 * a bar of cellCount cells with each lane's fill levels.
 */
public final class BattleState {
    /** Fill levels (tenths of the bar) of each lane's bar cells; a row is one longer than cellCount. */
    private static byte[][] fillPatterns = {
        {0, 0, 3, 3, 5, 1, 0, 0}, {2, 2, 0, 6, 6, 6, 0, 0}, {0, 4, 4, 1, 8, 0, 0, 0}, {7, 0, 0, 2, 2, 5, 5, 0}};

    public static int state;
    public static int currentLevel;
    public static int laneCount;
    public static int cellCount = fillPatterns[0].length - 1;
    public static int[] laneRequired;
    public static int[] laneGoal;
    public static int[] laneHits;
    public static byte[][] laneFill;
    public static int selectedLane;
    /** In hundredths of a cell. */
    public static int targetCell;
    public static int targetLevel;
    public static int hitCounter;
    /** Percent. */
    public static int progress;
    public static boolean holding;
    public static boolean pressed;
    public static int activeCount;
    public static int cooldown;

    /** What each station holds, by station. */
    public static int[] supply = new int[ItemTable.supplyLimits.length];
    public static int[] charge = new int[ItemTable.chargeLimits.length];

    public static void start(int recipe) {
        currentLevel = recipe;
        laneCount = 0;
        for (int i = 5; i < 9; i++) {
            laneCount += ItemTable.rows[recipe][i];
        }
        cellCount = fillPatterns[0].length - 1;
        laneRequired = new int[laneCount];
        laneGoal = new int[laneCount];
        laneHits = new int[laneCount];
        laneFill = new byte[laneCount][];
        for (int i = 0; i < laneCount; i++) {
            laneRequired[i] = 2 + i % 2;
            laneGoal[i] = laneRequired[i] + 1;
            laneFill[i] = fillPatterns[i % fillPatterns.length];
        }
        state = 0;
        selectedLane = 0;
        targetCell = 0;
        targetLevel = fillPatterns[0][0];
        hitCounter = 0;
        progress = 0;
        holding = false;
        pressed = false;
        GameData.messageTimer = 0;
    }
}
