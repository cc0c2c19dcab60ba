/** The list, the grid and the tab panel drawn over the map. */
public final class MenuState {
    // The list
    public static byte[] items = new byte[ItemTable.rows.length];
    /**
     * At most items.length: Screens.open lists each row once, so every row has room.
     */
    public static int itemCount;
    public static int cursor;
    public static int firstVisible;
    public static boolean scrollable;
    public static boolean upgradeList;

    // The grid: recipe a cell, -1 empty
    public static int[][] cells = {{0, 1, 2, 3, -1, -1}, {-1, -1, -1, -1, -1, -1}};
    /**
     * Counts the grid's rows, two here, not its cells.
     */
    public static int entryCount = cells.length;
    public static int gridRow;
    public static int gridColumn;
    public static int rowOffset;
    public static int columnOffset;
    public static int displayMode;

    // The tab panel: icon, title and slider (-1 none) of each tab
    public static int tabCount = 3;
    public static int[] tabIcons = {0, 1, 2};
    public static int[] tabTitles = {65710, 65711, 65712};
    public static int[] tabSliders = {-1, 0, 1};
    public static int selectedTab;
    public static boolean showSlider;
    public static int sliderIndex;

    /**
     * Both boxes keep this array itself, so a height written into entry 2 also reaches a box
     * already set.
     */
    private static int[] titleStyle = {20, 0, 0, 1, 0, 0xffffff, 0x404040};
    private static int[] infoStyle = {20, 0, 0, 0, 0, 0x191961, 0};

    /** Puts a grid cell's name and text into the title and info boxes. */
    public static void select(int cell) {
        titleStyle[2] = Canvas.fontHeight(1);
        infoStyle[2] = Canvas.fontHeight(1);
        // A negative cell is an empty one, shown with the fixed empty title and info texts.
        if (cell < 0) {
            Game.titleBox.setText(Strings.get(65705), titleStyle);
            Game.infoBox.setText(Strings.get(65706), infoStyle);
        } else {
            Game.titleBox.setText(Strings.get(ItemTable.rows[cell][1]), titleStyle);
            Game.infoBox.setText(Formats.format(ItemTable.rows[cell][4], 65704), infoStyle);
        }
    }

    /** Shows the selected tab's title, and its slider when it has one. */
    public static void selectTab(int tab) {
        selectedTab = tab;
        // A -1 in tabSliders leaves showSlider false.
        sliderIndex = tabSliders[tab];
        showSlider = sliderIndex >= 0;
        titleStyle[2] = Canvas.fontHeight(1);
        infoStyle[2] = Canvas.fontHeight(1);
        Game.titleBox.setText(Strings.get(tabTitles[tab]), titleStyle);
        // Each tab's info text sits three ids past its title, so 65710 shows 65713.
        Game.infoBox.setText(Strings.get(tabTitles[tab] + 3), infoStyle);
    }
}
