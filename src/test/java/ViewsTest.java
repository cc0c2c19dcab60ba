/*
 * JUnit tests that drive the game with simulated phone key presses and check the shared static
 * state of the item lists, the inventory grid and the tab panel. Before each test,
 * Phone.freePlay() runs. Most tests then open a view with a number key and move through it with
 * directional actions. They paint between steps so the drawing code runs against each new state.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The lists, the grid and the tab panel, opened from the map. */
public class ViewsTest {
    @Before
    public void setUp() {
        Phone.freePlay();
    }

    /**
     * Runs one update and then paints onto the phone's graphics, so drawing uses the state just
     * set by key presses.
     */
    private static void paint() {
        GameScreen.update();
        GameScreen.paint(Phone.graphics());
    }

    @Test
    public void listsOpenScrollAndClose() {
        Phone.press(Canvas.KEY_NUM2);
        assertTrue(GameScreen.isShopOpen && MenuState.upgradeList);
        assertEquals(2, Game.shopMode);
        // Pressing -7 and then 1 leaves the upgrade list for the plain list of four items.
        Phone.press(-7);
        Phone.press(Canvas.KEY_NUM1);
        assertFalse(MenuState.upgradeList);
        assertEquals(4, MenuState.itemCount);
        Progress.itemProgress[1] = 250;
        paint();
        // Clearing the flag here lets the next assertion show that moving the cursor sets it
        // again.
        Game.infoDirty = false;
        Phone.action(Canvas.DOWN);
        assertEquals(1, MenuState.cursor);
        assertTrue(Game.infoDirty);
        // Five more DOWN presses run past four items, so the check below expects the selection to
        // stop on item 3.
        for (int i = 0; i < 5; i++) Phone.action(Canvas.DOWN);
        assertEquals(MenuState.itemCount - 1, MenuState.firstVisible + MenuState.cursor);
        paint();
        Phone.press(-7);
        assertFalse(GameScreen.isShopOpen);
    }

    @Test
    public void listWindowStaysInsideTheItems() {
        Screens.open(1);
        // Starting at item 3 is further down than a 60-pixel window allows, so the layout must
        // pull the window back.
        MenuState.firstVisible = 3;
        MenuState.cursor = 0;
        ItemListLayout.layoutList(60);
        assertTrue(MenuState.scrollable);
        assertEquals(MenuState.itemCount, MenuState.firstVisible + ItemListLayout.visibleItems);
        // The height grows a pixel at a time until two items fit. The window then shows items 2
        // and 3, with the cursor still on item 3.
        for (int h = 60; ItemListLayout.visibleItems < 2; h++) ItemListLayout.layoutList(h);
        assertEquals(2, MenuState.firstVisible);
        assertEquals(1, MenuState.cursor);
        // A taller window moves back over the list's start and keeps the last item selected.
        ItemListLayout.layoutList(400);
        assertFalse(MenuState.scrollable);
        assertEquals(0, MenuState.firstVisible);
        assertEquals(3, MenuState.cursor);
    }

    @Test
    public void gridMovesAndSelects() {
        Phone.press(Canvas.KEY_NUM4);
        assertTrue(GameScreen.isInventory);
        // Columns of at least 22 pixels share the width evenly.
        assertEquals(ItemListLayout.cellPitch * ItemListLayout.columnCount / 22, ItemListLayout.columnCount);
        assertEquals(ItemListLayout.cellPitch - 2, ItemListLayout.cellSize);
        paint();
        Phone.action(Canvas.RIGHT);
        assertEquals(1, MenuState.gridColumn);
        Image shot = Image.createImage(176, 220);
        Game.titleBox.paint(shot.getGraphics(), 0, 0, 20);
        Phone.action(Canvas.DOWN);
        assertEquals(1, MenuState.gridRow);
        // Two LEFT presses from column 1 end at 0, so the column stops there instead of wrapping.
        Phone.action(Canvas.LEFT);
        Phone.action(Canvas.LEFT);
        assertEquals(0, MenuState.gridColumn);
        paint();
        Phone.press(-7);
        assertFalse(GameScreen.isInventory);
    }

    @Test
    public void tabsChangeAndTheSliderStaysInRange() {
        Phone.press(Canvas.KEY_NUM5);
        Phone.action(Canvas.RIGHT);
        assertEquals(1, MenuState.selectedTab);
        assertTrue(MenuState.showSlider);
        Phone.action(Canvas.DOWN);
        assertEquals(ItemListLayout.detailHeight, ItemListLayout.expandedHeight);
        // Focus is on the slider after DOWN, so RIGHT raises the value and leaves the tab
        // unchanged.
        for (int i = 0; i < 15; i++) Phone.action(Canvas.RIGHT);
        assertEquals(10, Game.sliderValues[0]);
        assertEquals(1, MenuState.selectedTab);
        paint();
        // Going from 10 down by 25 would reach -15, so the value must stop at -10.
        for (int i = 0; i < 25; i++) Phone.action(Canvas.LEFT);
        assertEquals(-10, Game.sliderValues[0]);
        paint();
        // UP returns focus to the tabs. Two LEFT presses then go from 1 to 0 and wrap to tab 2.
        Phone.action(Canvas.UP);
        Phone.action(Canvas.LEFT);
        Phone.action(Canvas.LEFT);
        assertEquals(2, MenuState.selectedTab);
        paint();
    }
}
