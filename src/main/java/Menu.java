import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One menu screen: its items, laid out and painted by ScreenController, and the keys that move
 * the focus, change items and follow targets.
 *
 * An item is an int[]: 0 type, 1 height, 2 zero, 3.. its parameters. A target is -1 for none;
 * with 0x1000 set it is the action target & 0xFFF; else it opens screen target & 0xFFF, 0xFFF
 * being Back, and 0x4000 keeps the current screen to come back to.
 */
public final class Menu {
    /**
     * The menu last built by open; HG.openHelp appends to it.
     */
    public static Menu current;
    /** Set while the menus are open over the game: Back from the first screen returns to it. */
    public static boolean fromGame;

    // The item being painted
    public static int drawX;
    public static int drawY;
    public static int drawWidth;
    public static int drawHeight;
    public static int drawBaseY;

    /**
     * Screens to return to, pushed by KEEP targets in go and popped by back; open(0) and
     * openOverGame empty it.
     */
    private static int[] backStack = new int[16];
    private static int backCount;

    public int screenType;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    /** Whether the focus wraps from the last item to the first. */
    public boolean wrap = true;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public int leftMarkerX = -1;
    public int leftMarkerY;
    public int leftMarkerType;
    public int rightMarkerX = -1;
    public int rightMarkerY;
    public int rightMarkerType;
    public boolean showUp;
    public boolean showDown;

    private String title;
    private Vector items = new Vector();
    private Vector texts = new Vector();
    /**
     * -1 while the menu has no item of type 2xx.
     */
    private int focus = -1;
    /**
     * How many pixels the content is scrolled up inside the clip.
     */
    private int scroll;
    /** How far below the clip's top paintContent starts the items. */
    private int offset;

    public static void open(int id) {
        if (id == 0) {
            // The title menu is the root: nothing to go back to, and the game is left.
            backCount = 0;
            fromGame = false;
            GameScreen.state = 1;
        }
        Menu menu = new Menu();
        current = menu;
        ScreenController.currentScreen = id;
        ScreenController.handleCommand(menu, id);
        // Types below 100 are screen settings, not items. An item is dropped when applyItemParams
        // returns false. i is not advanced after a removal, because the next item slides into
        // place.
        for (int i = 0; i < menu.items.size(); ) {
            int[] item = menu.item(i);
            if (item[0] < 100 && !ScreenController.applyItemParams(menu, item[0], item)) {
                menu.items.removeElementAt(i);
            } else {
                i++;
            }
        }
        // The layout sets the margins, so the clip can only be worked out after it.
        ScreenController.computeLayout(menu);
        menu.clipX = menu.marginLeft;
        menu.clipY = menu.marginTop;
        menu.clipWidth = Canvas.screenWidth - menu.marginLeft - menu.marginRight;
        menu.clipHeight = Canvas.screenHeight - menu.marginTop - menu.marginBottom;
        // Texts are wrapped only once the clip width is known. texts keeps the same indices as
        // items, so items must not change after this.
        for (int i = 0; i < menu.items.size(); i++) {
            menu.texts.addElement(ScreenController.createItem(menu, i, menu.item(i)[0], menu.item(i)));
        }
        if (menu.firstFocusable() >= 0) {
            menu.setFocus(menu.firstFocusable());
        }
        menu.updateArrows();
    }

    public int[] item(int i) {
        return (int[]) items.elementAt(i);
    }

    public int itemCount() {
        return items.size();
    }

    public int focus() {
        return focus;
    }

    public void addItem(int[] item, int index) {
        items.insertElementAt(item, index);
    }

    public void addSpacer(int index) {
        addItem(new int[] {106, 0, 0, 10}, index);
    }

    public void appendItem(int[] item) {
        items.addElement(item);
    }

    public void removeAll() {
        items.removeAllElements();
    }

    /** Checks or clears the n-th checkbox. */
    public void setChecked(int n, boolean on) {
        for (int i = 0; i < items.size(); i++) {
            // n-- compares before it counts down, so n is 0-based among the checkboxes only.
            if (item(i)[0] == 204 && n-- == 0) {
                // Parameter 4 of a checkbox holds 1 for checked, 0 for clear.
                item(i)[3 + 4] = on ? 1 : 0;
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }

    public int footerHeight() {
        return SoftKeys.height;
    }

    /** The text of item i wrapped to the clip width; null for no text. */
    public Object newItem(int i, String text, int font) {
        return newWrappedItem(i, text, font, clipWidth, 0, 0);
    }

    /** Like newItem, with the first maxLines lines indent pixels narrower. */
    public Object newWrappedItem(int i, String text, int font, int width, int maxLines, int indent) {
        return text == null ? null : TextBox.wrap(text, font, width, maxLines, indent);
    }

    public static String[] toLines(Object item) {
        return (String[]) item;
    }

    public String[] lines(int i) {
        return (String[]) texts.elementAt(i);
    }

    // ---------------------------------------------------------------------------------------
    // Painting
    // ---------------------------------------------------------------------------------------

    public void paint(Graphics g, int y) {
        // A new offset shifts every item, so the focused item's scroll and the arrows are worked
        // out again.
        if (y != offset) {
            offset = y;
            if (focus >= 0) {
                setFocus(focus);
            }
            updateArrows();
        }
        int py = clipY + y - scroll;
        for (int i = 0; i < items.size(); i++) {
            int[] params = item(i);
            // Only items overlapping the clip are painted, but py still advances past the hidden
            // ones.
            if (py + params[1] > clipY && py < clipY + clipHeight) {
                drawX = clipX;
                drawY = py;
                drawWidth = clipWidth;
                drawHeight = params[1];
                drawBaseY = py + params[1] / 2;
                ScreenController.paintItem(g, this, py, i, params[0], i == focus, i == focus && params[0] >= 200, params);
            }
            py += params[1];
        }
        Canvas.resetClip(g);
    }

    public void drawTitle(Graphics g, int y, int width, int lineHeight, int fg, int bg) {
        Canvas.drawString(g, width / 2, y, title, 0, Graphics.HCENTER | Graphics.TOP, 1, fg, bg);
    }

    public void drawLines(Graphics g, String[] lines, int font, int anchor, int outline, int fg, int bg) {
        if (lines != null) {
            drawLineRange(g, lines, 0, lines.length, font, anchor, outline, fg, bg);
        }
    }

    /** Lines from..to-1, one under the other from drawY, placed across the item by anchor. */
    public void drawLineRange(Graphics g, String[] lines, int from, int to, int font, int anchor, int outline, int fg, int bg) {
        for (int i = from; i < to && i < lines.length; i++) {
            Canvas.drawString(g, lineX(anchor), drawY + (i - from) * Canvas.fontHeight(font), lines[i], font,
                    anchor & ~(Graphics.VCENTER | Graphics.BOTTOM) | Graphics.TOP, outline, fg, bg);
        }
    }

    /** A label on the item's base line. */
    public void drawLabel(Graphics g, String text, int font, int anchor, int outline, int fg, int bg, boolean focused) {
        Canvas.drawString(g, lineX(anchor), drawBaseY, text, font, anchor, outline, fg, bg);
    }

    private static int lineX(int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return drawX + drawWidth / 2;
        }
        // HCENTER is tested first, so an anchor with both HCENTER and RIGHT centers.
        return (anchor & Graphics.RIGHT) != 0 ? drawX + drawWidth : drawX;
    }

    // ---------------------------------------------------------------------------------------
    // Keys
    // ---------------------------------------------------------------------------------------

    public void keyPressed(int key, int action) {
        int[] params = focus >= 0 ? item(focus) : null;
        // Keys -6 and -7 follow the left and right marker targets whether or not an item has
        // focus.
        if (key == -6) {
            go(leftMarkerX, leftMarkerY);
        } else if (key == -7) {
            go(rightMarkerX, rightMarkerY);
        } else if (action == Canvas.UP) {
            move(-1);
        } else if (action == Canvas.DOWN) {
            move(1);
        } else if (params == null) {
            return;
        } else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            ScreenController.adjustItem(params[0], params, action == Canvas.LEFT ? 3 : 4);
        } else if (action == Canvas.FIRE && params[0] == 204) {
            params[3 + 4] ^= 1;
            ScreenController.commitItem(params[0], params);
        } else if (action == Canvas.FIRE && params[0] >= 201 && params[0] <= 203) {
            // Types 201..203 follow their parameter 1 as target, with parameter 2 as its argument.
            go(params[3 + 1], params[3 + 2]);
        }
        // Any key may have moved the focus or the scroll.
        updateArrows();
    }

    /** Moves the focus to the next item of type 2xx in dir, else scrolls a line. */
    private void move(int dir) {
        // Starting from focus -1, the search begins at item 0.
        int next = focus;
        do {
            next += dir;
        } while (next >= 0 && next < items.size() && item(next)[0] < 200);
        int line = Canvas.fontHeight(1);
        if (next >= 0 && next < items.size()) {
            setFocus(next);
        } else if (dir < 0 && scroll > 0 || dir > 0 && scroll + clipHeight < contentHeight()) {
            scroll = Math.max(0, Math.min(scroll + dir * line, contentHeight() - clipHeight));
        } else if (wrap && focus >= 0) {
            focus = dir > 0 ? -1 : items.size();
            move(dir);
        }
    }

    private void setFocus(int next) {
        if (focus >= 0 && focus < items.size()) {
            // The old item is measured again as unfocused first, since its height may depend on
            // focus.
            ScreenController.measureItem(this, focus, item(focus)[0], item(focus), false);
        }
        focus = next;
        ScreenController.measureItem(this, focus, item(focus)[0], item(focus), true);
        // The focused item's top within the content, offset included.
        int top = offset;
        for (int i = 0; i < focus; i++) {
            top += item(i)[1];
        }
        if (top < scroll) {
            scroll = top;
        }
        if (top + item(focus)[1] > scroll + clipHeight) {
            scroll = top + item(focus)[1] - clipHeight;
        }
        // The first item of a screen shows from the top, so a heading above it is seen.
        if (focus == firstFocusable()) {
            scroll = Math.max(0, Math.min(scroll, top + item(focus)[1] - clipHeight));
        }
    }

    private int firstFocusable() {
        for (int i = 0; i < items.size(); i++) {
            if (item(i)[0] >= 200) {
                return i;
            }
        }
        return -1;
    }

    private int contentHeight() {
        int h = offset;
        for (int i = 0; i < items.size(); i++) {
            h += item(i)[1];
        }
        return h;
    }

    private void updateArrows() {
        showUp = scroll > 0;
        showDown = scroll + clipHeight < contentHeight();
    }

    /** Follows a target with its argument in Game.menuSelection. */
    public static void go(int target, int argument) {
        if (target == -1) {
            return;
        }
        // The argument is set before the action or screen handler runs, so those handlers can read
        // it.
        Game.menuSelection = argument;
        // The action bit is tested first, so ACTION | 0xFFF is action 0xFFF and not Back. Back is
        // tested before KEEP, so KEEP | BACK pushes nothing.
        if ((target & 0x1000) != 0) {
            ScreenController.handleAction(target & 0xFFF);
        } else if ((target & 0xFFF) == 0xFFF) {
            back();
        } else {
            if ((target & 0x4000) != 0) {
                // The current screen is pushed before open replaces currentScreen.
                backStack[backCount++] = ScreenController.currentScreen;
            }
            open(target & 0xFFF);
        }
    }

    /** Opens a screen over the game: Back from it returns to the game. */
    public static void openOverGame(int id) {
        backCount = 0;
        fromGame = true;
        open(id);
    }

    public static void back() {
        // On the title root, with nothing kept and not over the game, Back does nothing.
        if (backCount > 0) {
            open(backStack[--backCount]);
        } else if (fromGame) {
            GameScreen.closeMenu();
        }
    }
}
