/**
 * The menu data: for each screen id its screen type, then its static items (content first, the
 * screen settings of types 1..3 last).
 */
public final class MenuBuilder {
    /**
     * Menu.go treats a target whose low twelve bits are all set as Back, returning to the screen
     * on the back stack.
     */
    private static final int BACK = 0xFFF;
    /**
     * Menu.go pushes the current screen before opening the target, so Back returns to it.
     */
    private static final int KEEP = 0x4000;
    /**
     * Menu.go passes target & 0xFFF to ScreenController.handleAction instead of opening a screen.
     */
    private static final int ACTION = 0x1000;

    /**
     * Several screens share this one array; reset copies every item, so a menu never changes it.
     */
    private static final int[] backKey = {3, 0, 0, 1, BACK, 0};

    /**
     * Indexed by screen id; ids left unassigned stay null, so reset needs currentScreen to be one
     * set below.
     */
    private static final int[][][] screens = new int[24][][];

    static {
        // In focusable items (type 2xx) index 4 is the target and index 5 its argument: {201, 0,
        // 0, 65601, KEEP | 1, 0} opens screen 1 and keeps screen 0 to come back to.
        screens[0] = new int[][] {{0}, {104, 0, 0, 0, 0}, {201, 0, 0, 65601, KEEP | 1, 0},
            {201, 0, 0, 65602, KEEP | 3, 0}, {203, 0, 0, 65603, KEEP | 12, 0, 65607},
            {201, 0, 0, 65604, KEEP | 13, 0}, {202, 0, 0, 65605, KEEP | 23, 0}, {201, 0, 0, 65606, KEEP | 15, 0},
            {1, 0, 0, 65600}, {3, 0, 0, 1, KEEP | 15, 0}};
        screens[1] = new int[][] {{0}, {201, 0, 0, 65608, ACTION | 14, 0}, {201, 0, 0, 65609, KEEP | 5, 0},
            {1, 0, 0, 65601}, backKey};
        screens[2] = new int[][] {{0}, {102, 0, 0, 65631, 17}, {1, 0, 0, 131144}, backKey};
        screens[3] = new int[][] {{0}, {204, 0, 0, 65611, -1, 1, 1, 0}, {106, 0, 0, 10}, {102, 0, 0, 65612, 17},
            {205, 0, 0, 0, 4, 0, 6, 1, 0}, {1, 0, 0, 65613}, backKey};
        screens[4] = new int[][] {{0}, {102, 0, 0, 65628, 17}, {201, 0, 0, 65629, ACTION | 14, 0},
            {1, 0, 0, 131140}, backKey};
        screens[5] = new int[][] {{0}, {102, 0, 0, 65630, 17}, {201, 0, 0, 65629, ACTION | 14, 0},
            {1, 0, 0, 65609}, backKey};
        screens[6] = new int[][] {{0}, {204, 0, 0, 65538, -1, -1, 1, 0}, {1, 0, 0, 65660},
            {2, 0, 0, 3, ACTION | 14, 0}, backKey};
        // Target 0 without KEEP reopens the title screen, which empties the back stack.
        screens[7] = new int[][] {{5}, {201, 0, 0, 65626, BACK, 0}, {201, 0, 0, 65603, KEEP | 12, 0},
            {201, 0, 0, 65602, KEEP | 3, 0}, {201, 0, 0, 65627, 0, 0}, {1, 0, 0, 65625}, backKey};
        screens[8] = new int[][] {{0}, {102, 0, 0, 65632, 17}, {1, 0, 0, 131144}, backKey};
        screens[12] = new int[][] {{3}, {101, 0, 0, 65619}, {103, 0, 0, 65620, 17, 6}, {1, 0, 0, 65603}, backKey};
        screens[13] = new int[][] {{0}, {1, 0, 0, 65604}, backKey};
        screens[15] = new int[][] {{4}, {102, 0, 0, 65614, 17}, {201, 0, 0, 65615, ACTION | 15, 0},
            {201, 0, 0, 65616, BACK, 0}, {1, 0, 0, 65606}, backKey};
        screens[23] = new int[][] {{3}, {102, 0, 0, 65617, 20}, {102, 0, 0, 65618, 20}, {106, 0, 0, 10},
            {1, 0, 0, 65605}, backKey};
    }

    /** Empties the menu and lays in the static items of the current screen. */
    public static void reset(Menu menu) {
        int[][] screen = screens[ScreenController.currentScreen];
        menu.removeAll();
        menu.screenType = screen[0][0];
        for (int i = 1; i < screen.length; i++) {
            // Each item is copied because Menu changes its items, e.g. FIRE flips a checkbox's
            // index 7.
            int[] item = new int[screen[i].length];
            System.arraycopy(screen[i], 0, item, 0, item.length);
            menu.appendItem(item);
        }
    }
}
