/** Opens the list view. */
public final class Screens {
    public static void open(int mode) {
        Game.shopMode = mode;
        // Mode 2 marks the list as the upgrade list.
        MenuState.upgradeList = mode == 2;
        MenuState.itemCount = 0;
        // Lists every table row in table order, so itemCount ends at the row count.
        for (int i = 0; i < ItemTable.rows.length; i++) {
            MenuState.items[MenuState.itemCount++] = (byte) i;
        }
        MenuState.cursor = 0;
        MenuState.firstVisible = 0;
        Game.infoDirty = true;
        GameScreen.isShopOpen = true;
    }
}
