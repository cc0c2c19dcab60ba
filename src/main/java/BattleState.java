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
    /** The marker's highest level: two pixels a level up to the top of StatusPanel's 20-pixel bar. */
    private static final int TOP_LEVEL = 5;
    /** The bar cell that gave the selected lane its last hit in this pass, -1 for none. */
    private static int hitCell;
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
        // The lane count is the sum of the recipe row's columns 5 to 8. For example, 1, 2, 0 and 1
        // give 4 lanes.
        for (int i = 5; i < 9; i++) {
            laneCount += ItemTable.rows[recipe][i];
        }
        cellCount = fillPatterns[0].length - 1;
        laneRequired = new int[laneCount];
        laneGoal = new int[laneCount];
        laneHits = new int[laneCount];
        laneFill = new byte[laneCount][];
        for (int i = 0; i < laneCount; i++) {
            // Lanes alternate between needing 2 and 3 hits, and each goal is one more than the
            // lane needs.
            laneRequired[i] = 2 + i % 2;
            laneGoal[i] = laneRequired[i] + 1;
            // Lanes share the pattern rows rather than copies. Lane 4 reuses pattern 0, and a
            // write into laneFill also changes fillPatterns.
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
        hitCell = -1;
        GameData.messageTimer = 0;
    }

    /**
     * A frame of play: the marker runs along the bar and its level follows the held fire key; a
     * match with the bar cell under it scores. At the bar's end the next lane starts, and after
     * the last one the station is credited. Returns true when the game has ended.
     */
    public static boolean update() {
        if (state != 1) {
            return false;
        }
        if (GameData.messageTimer > 0) {
            GameData.messageTimer--;
        }
        // While fire is held the level rises one step a frame, otherwise it falls one, kept within
        // 0..TOP_LEVEL.
        targetLevel = Math.max(0, Math.min(TOP_LEVEL, targetLevel + (holding ? 1 : -1)));
        // The marker moves 10 hundredths a frame, so each cell lasts 10 frames and a pass over 7
        // cells lasts 70.
        int cell = targetCell / 100;
        int level = laneFill[selectedLane][cell];
        // StatusPanel draws the marker 2 * targetLevel pixels above the bar's middle, and a level's
        // band (tenths of the bar, centred) level pixels above it: within a pixel they match.
        if (level > 1 && Math.abs(2 * targetLevel - level) <= 1) {
            hitCounter += 10;
            // hitCounter grows on every matching frame, but a cell adds at most one lane hit per
            // pass.
            if (cell != hitCell) {
                hitCell = cell;
                laneHits[selectedLane]++;
                // Hits beyond the requirement keep left at 0. Each count of hits left has three
                // texts, and one is picked at random.
                int left = Math.max(0, laneRequired[selectedLane] - laneHits[selectedLane]);
                StatusPanel.showMessage(Strings.get(65553 + left * 3 + Rng.nextInt(3)));
                GameData.messageTimer = 80;
                if (left == 0) {
                    SoundFx.play(21);
                }
                int made = 0;
                int required = 0;
                for (int i = 0; i < laneCount; i++) {
                    // Extra hits do not raise progress. Requirements of 2 and 3 with 3 and 1 hits
                    // give made 3 of 5, which is 60%.
                    made += Math.min(laneHits[i], laneRequired[i]);
                    required += laneRequired[i];
                }
                progress = made * 100 / required;
            }
        }
        targetCell += 10;
        // The bar ends at cellCount * 100. Cell indexes therefore stay below cellCount, and the
        // pattern's last entry is never under the marker.
        if (targetCell >= cellCount * 100) {
            targetCell = 0;
            hitCell = -1;
            if (++selectedLane == laneCount) {
                // Type 3 stations are credited in supply, and all others in charge.
                credit(GameScreen.lastTargetType == 3 ? supply : charge,
                        GameScreen.lastTargetType == 3 ? ItemTable.supplyLimits : ItemTable.chargeLimits);
                return true;
            }
        }
        return false;
    }

    /** The station the player's bar points at grows by the progress, up to its limit, and so does the recipe's upgrade. */
    private static void credit(int[] held, int[][] limits) {
        int station = GameScreen.lastTarget;
        // Credit is capped at the station's limit times 100. A limit of 5 caps the station at 500.
        held[station] = Math.min(held[station] + progress, limits[station][0] * 100);
        // Unlike the station, the upgrade has no cap here.
        Progress.upgradeProgress[currentLevel] += progress;
    }
}
