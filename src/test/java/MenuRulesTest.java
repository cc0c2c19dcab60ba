/*
 * Checks the menu building blocks one call at a time: how Menu.go reads a target, where inserted
 * items land, how sliders and checkboxes read and write HG settings, and the Strings and TextBox
 * helpers. Each test starts from a fresh Phone.start. Settings are given values in the test before
 * they are read.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules the menus rest on. */
public class MenuRulesTest {
    @Before
    public void setUp() {
        Phone.start();
    }

    @Test
    public void targetsDecodeToActionScreenKeepAndBack() {
        // Target -1 leaves the current screen at 0.
        Menu.go(-1, 7);
        assertEquals(0, ScreenController.currentScreen);
        // 0x4001 opens screen 1 and keeps 5 as the menu selection.
        Menu.go(0x4001, 5);
        assertEquals(1, ScreenController.currentScreen);
        assertEquals(5, Game.menuSelection);
        // Without 0x4000 the screen replaces the current one: Back skips it.
        Menu.go(0x0005, 0);
        assertEquals(5, ScreenController.currentScreen);
        // 0xFFF goes back to screen 0, not to screen 5, because screen 5 replaced screen 1.
        Menu.go(0xFFF, 0);
        assertEquals(0, ScreenController.currentScreen);
        // An action runs handleAction: 14 starts the game.
        Menu.go(0x500E, 0);
        assertEquals(8, GameScreen.state);
    }

    @Test
    public void insertsLandAtTheirIndex() {
        Menu menu = new Menu();
        menu.appendItem(new int[] {102, 0, 0, 1});
        menu.appendItem(new int[] {102, 0, 0, 2});
        menu.addSpacer(1);
        // This insert at 1 pushes the spacer from index 1 to index 2, which gives the order 1, 3,
        // spacer, 2.
        menu.addItem(new int[] {201, 0, 0, 3}, 1);
        assertEquals(1, menu.item(0)[3]);
        assertEquals(3, menu.item(1)[3]);
        assertEquals(106, menu.item(2)[0]);
        assertEquals(10, menu.item(2)[3]);
        assertEquals(2, menu.item(3)[3]);
    }

    @Test
    public void sliderStepsAndStopsAtItsEnds() {
        // Range 0..100 in steps of 10: the count comes from the step.
        int[] bySize = {205, 0, 0, 0, 100, 0, 6, 10, 0};
        HG.setValue(6, 95);
        ScreenController.createItem(Menu.current, 0, 205, bySize);
        assertEquals(10, bySize[8]);
        assertEquals(95, bySize[5]);
        // Direction 4 steps up: 95 + 10 stops at the maximum, 100.
        ScreenController.adjustItem(205, bySize, 4);
        assertEquals(100, HG.getValue(6));
        ScreenController.adjustItem(205, bySize, 3);
        assertEquals(90, HG.getValue(6));
        HG.setValue(6, 5);
        // Direction 3 from 5 gives 5 - 10, which stops at 0.
        ScreenController.adjustItem(205, bySize, 3);
        assertEquals(0, HG.getValue(6));
        // Range 0..100 in 4 steps: the step comes from the count.
        int[] byCount = {205, 0, 0, 0, 100, 0, 6, 0, 4};
        ScreenController.createItem(Menu.current, 0, 205, byCount);
        // The step is 100 / 4 = 25.
        assertEquals(25, byCount[7]);
    }

    @Test
    public void checkboxCommitsItsValueOrZero() {
        // Field 5 is the setting key, field 6 the value stored when checked, and field 7 the
        // check.
        int[] box = {204, 0, 0, 65611, -1, 2, 7, 1};
        ScreenController.commitItem(204, box);
        assertEquals(7, HG.getValue(2));
        box[7] = 0;
        ScreenController.commitItem(204, box);
        assertEquals(0, HG.getValue(2));
        // createItem reads the check from the setting.
        HG.setValue(2, 7);
        ScreenController.createItem(Menu.current, 0, 204, box);
        assertEquals(1, box[7]);
        // A negative key is no setting.
        HG.setValue(-1, 3);
    }

    @Test
    public void stringsFormatFindAndNormalize() {
        int id = Strings.format("A new text");
        assertEquals("A new text", Strings.get(id));
        // idOf finds the new text by its value, whatever id it was given.
        assertEquals(id, Strings.idOf("A new text", false));
        assertEquals(-1, Strings.idOf("Nowhere", false));
        int added = Strings.idOf("Nowhere", true);
        assertEquals("Nowhere", Strings.get(added));
        assertEquals("Two words", Strings.normalize("  Two   words "));
        // Texts loaded from the resource are found by idOf too.
        assertEquals(65601, Strings.idOf(Strings.get(65601), false));
        assertEquals("Price: 12", Formats.format(12, 65704));
    }

    @Test
    public void textWrapsAtSpacesWithinTheWidth() {
        int w = Canvas.textWidth("aaaa bbbb", Canvas.font(1));
        // w is exactly the width of "aaaa bbbb", so "cccc" starts a second line and the newline
        // starts "dd".
        String[] lines = TextBox.wrap("aaaa bbbb cccc\ndd", 1, w, 0, 0);
        assertArrayEquals(new String[] {"aaaa bbbb", "cccc", "dd"}, lines);
        // The first line narrower by the indent.
        lines = TextBox.wrap("aaaa bbbb cccc", 1, w, 1, w / 2);
        assertArrayEquals(new String[] {"aaaa", "bbbb cccc"}, lines);
        // A word wider than the width is cut.
        String[] cut = TextBox.wrap("aaaaaaaaaaaaaaaaaa", 1, w, 0, 0);
        assertTrue(cut.length > 1);
        assertEquals("aaaaaaaaaaaaaaaaaa", cut[0] + cut[1] + (cut.length > 2 ? cut[2] : ""));
        assertTrue(Canvas.textWidth(cut[0], Canvas.font(1)) <= w);
        TextBox box = new TextBox(w, 40, 0);
        // Style field 2 sets a line height of 10, and the two wrapped lines make 20.
        box.setText("aaaa bbbb cccc", new int[] {20, 0, 10, 0, 0, 0, 0});
        assertEquals(20, box.height);
    }
}
