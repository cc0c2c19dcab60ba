/** The state of the game in play that the menus, lists and mini-games share. */
public final class Game {
    public static int menuSelection;
    public static int nextState;
    public static boolean minigameRunning;
    public static boolean showResult;
    public static int shopMode;

    // Mini-game 1 tuning, set from the level
    public static int progress;
    public static int progressLow;
    public static int progressHigh;
    public static int variationChance;
    public static int maxVariations;

    // The title and info boxes of the lists, the grid and the tab panel
    public static TextBox titleBox;
    public static TextBox infoBox;
    public static int titleLineHeight;
    public static int infoLineHeight;
    /**
     * Set by listKey whenever the cursor or the window moves.
     */
    public static boolean infoDirty;

    /**
     * Indexed by MenuState.sliderIndex. tabKey keeps each within plus or minus its half range in
     * GameData.sliderRanges.
     */
    public static int[] sliderValues = new int[2];
}
