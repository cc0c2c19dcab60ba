/*
 * Drives the menu screens through Phone: each test starts a fresh game at the title menu, then
 * sends key actions or opens a screen by number and reads the open menu's item arrays, focus,
 * scroll flags and markers. The helpers find, focusOn, text and shows look items up by the text id
 * in slot 3, and find and shows count only items whose slot 0 is above 100. Menu.current is shared
 * static state, so every lookup reads whatever menu the last open or key press left. The options
 * test deletes the "settings" record store at its end; the exit test leaves it written.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The menu jobs, played through HG, GameScreen and Menu as the phone joins them. */
public class MenuTest {
    @Before
    public void setUp() {
        // Boots a new HG and runs one update, so each test begins on screen 0 with a freshly built
        // menu.
        Phone.start();
    }

    /** The index of the item whose label (params[3]) is the text id, -1 for none. */
    static int find(int textId) {
        for (int i = 0; i < Menu.current.itemCount(); i++) {
            // Items with slot 0 at or below 100 are skipped even when slot 3 matches; with
            // duplicate ids the lowest index wins.
            if (Menu.current.item(i)[0] > 100 && Menu.current.item(i)[3] == textId) {
                return i;
            }
        }
        return -1;
    }

    /** Presses Down until the item with the text id has the focus. */
    static void focusOn(int textId) {
        // If the menu lacks the id, find gives -1, the focus never equals it and the loop never
        // ends, so callers must pass an id the open menu shows.
        while (Menu.current.focus() != find(textId)) {
            Phone.action(Canvas.DOWN);
        }
    }

    private static String text(int i) {
        return Strings.get(Menu.current.item(i)[3]);
    }

    private static void open(int screen) {
        Menu.open(screen);
        // Paints once, as the canvas loop would, before the test reads the menu.
        GameScreen.paint(Phone.graphics());
    }

    @Test
    public void navigationMovesFocusOpensTargetsAndGoesBack() {
        // Two Downs from here land on 65603, so the items for 65601 and 65603 sit two focus steps
        // apart.
        assertEquals(find(65601), Menu.current.focus());
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        int help = find(65603);
        assertEquals(help, Menu.current.focus());
        // The focused 203 shows its help line, and its height grows by it.
        assertEquals(Canvas.fontHeight(2) * 2 + 12, Menu.current.item(help)[1]);
        // The title menu is taller than its panel: going down scrolls it.
        assertFalse(Menu.current.showUp);
        assertTrue(Menu.current.showDown);
        // Three more Downs take the focus off the help item, so its height drops back by one line:
        // with a font 10 pixels high, 32 becomes 22.
        for (int i = 0; i < 3; i++) {
            Phone.action(Canvas.DOWN);
        }
        assertTrue(Menu.current.showUp);
        assertEquals(Canvas.fontHeight(2) + 12, Menu.current.item(help)[1]);
        GameScreen.paint(Phone.graphics());
        // Five Downs and four Ups leave the focus one step below the start, on 65602.
        for (int i = 0; i < 4; i++) {
            Phone.action(Canvas.UP);
        }
        assertEquals(find(65602), Menu.current.focus());
        // Fire on that item opens screen 3, whose right marker has type 1.
        Phone.action(Canvas.FIRE);
        assertEquals(3, ScreenController.currentScreen);
        assertEquals(1, Menu.current.rightMarkerType);
        // Phone.press sends a negative key code with game action 0; this one returns to screen 0.
        Phone.press(-7);
        assertEquals(0, ScreenController.currentScreen);
    }

    @Test
    public void optionsChangeSettingsThatOutliveARestart() throws Exception {
        open(3);
        int sound = find(65611);
        // The array is taken once and checked again after the slider moves, so the test relies on
        // the menu updating this same array in place, with the value in slot 5.
        int[] slider = Menu.current.item(Menu.current.itemCount() - 1);
        assertEquals(205, slider[0]);
        assertEquals(1, Menu.current.item(sound)[7]);
        // Fire on the first focused item clears slot 7's flag and sets HG value 1 to 0.
        Phone.action(Canvas.FIRE);
        assertEquals(0, HG.getValue(1));
        // With the sound off, SoundFx queues no tone.
        SoundFx.stop();
        SoundFx.play(3);
        assertEquals(-1, SoundFx.pending);
        Phone.action(Canvas.DOWN);
        // Six Rights end at 4, so the value stops there; the single Left then gives 3.
        for (int i = 0; i < 6; i++) {
            Phone.action(Canvas.RIGHT);
        }
        assertEquals(4, HG.getValue(6));
        assertEquals(4, slider[5]);
        Phone.action(Canvas.LEFT);
        assertEquals(3, HG.getValue(6));

        // Phone keeps one MemoryRecordStoreManager across boots, so the new HG reads back the
        // values the options just stored.
        Phone.start();
        assertEquals(0, HG.getValue(1));
        assertEquals(3, HG.getValue(6));
        open(3);
        assertEquals(0, Menu.current.item(find(65611))[7]);
        // Removes the stored settings so they do not carry into other tests.
        RecordStore.deleteRecordStore("settings");
    }

    /** Whether an item of the open menu shows the text. */
    private static boolean shows(String text) {
        for (int i = 0; i < Menu.current.itemCount(); i++) {
            if (Menu.current.item(i)[0] > 100 && text.equals(text(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scoresShowTheNoScoreTextsThenTheScores() {
        // With no scores kept, screen 13 shows texts 131146 and 65663 and no left marker (-1).
        open(13);
        assertTrue(shows(Strings.get(131146)));
        assertTrue(shows(Strings.get(65663)));
        assertEquals(-1, Menu.current.leftMarkerX);

        // Setting both scores before reopening builds the labels as the text, a colon and the
        // number, and 65663 is no longer listed.
        GameScreen.bestScore = 2127;
        GameScreen.bestScores[0] = 1090;
        open(13);
        assertTrue(shows(Strings.get(131145) + ": 2127"));
        assertTrue(shows(Strings.get(65538)));
        assertTrue(shows(Strings.get(65664) + ": 1090"));
        assertFalse(shows(Strings.get(65663)));
        assertEquals(20494, Menu.current.leftMarkerX);
        assertEquals(3, Menu.current.leftMarkerType);
    }

    @Test
    public void aboutShowsTheYearAndTheVersion() {
        open(23);
        assertEquals("(c) 2009", text(0));
        assertEquals("1.0.0", text(3));
    }

    @Test
    public void helpIsATextSheetWithThePages() {
        open(12);
        // Screen 12 is a sheet of type 3: item 0 has type 101 and item 1 type 103, whose first
        // line holds "6" after its start.
        assertEquals(3, Menu.current.screenType);
        assertEquals(101, Menu.current.item(0)[0]);
        assertEquals(103, Menu.current.item(1)[0]);
        assertTrue(Menu.current.lines(1)[0].indexOf("6") > 0);
        int pages = 0;
        for (int i = 0; i < Menu.current.itemCount(); i++) {
            if (Menu.current.item(i)[0] == 105) {
                pages++;
                assertTrue(Menu.current.item(i)[1] > 0);
            }
        }
        assertEquals(4, pages);
        // A sheet with no command scrolls by lines.
        Phone.action(Canvas.DOWN);
        assertTrue(Menu.current.showUp);
    }

    @Test
    public void playMenusFollowProgress() {
        // Zeroing Progress makes the play menus below depend only on the values this test sets.
        Progress.completed = 0;
        Progress.itemFlags = 0;
        open(1);
        assertTrue(GameScreen.levelStarted && !GameScreen.isChallenge && !GameScreen.editMode);
        assertEquals(0, find(131140));
        assertEquals(-1, find(65660));
        Progress.completed = 1;
        open(1);
        // Once one level is completed, 65660 appears at index 1; item flags 6 then remove 131140.
        assertEquals(1, find(65660));
        Progress.itemFlags = 6;
        open(1);
        assertEquals(-1, find(131140));

        Progress.itemFlags = 0;
        open(2);
        assertEquals(1, Menu.current.item(0)[5]);
        assertEquals(2, Menu.current.item(2)[5]);
        Progress.itemFlags = 4;
        open(2);
        assertEquals(2, Menu.current.item(find(131144))[5]);

        open(4);
        assertTrue(GameScreen.editMode);
        open(5);
        assertTrue(GameScreen.isChallenge);
        assertTrue(find(65685) >= 0);
        GameScreen.slotLimit = 2;
        open(5);
        assertEquals(-1, find(65685));
        GameScreen.slotLimit = 1;

        Progress.completed = 1;
        open(6);
        assertEquals(1, Menu.current.item(find(65538))[7]);
        Progress.completed = 2;
        open(6);
        assertEquals(0, Menu.current.item(find(65538))[7]);

        // Every target of the play menus opens a screen that exists.
        int[] screens = {0, 1, 2, 4, 5, 6, 7, 8, 12, 13, 15, 23};
        // Each of 12 screens is opened with all 8 item-flag values; items typed 201 to 203 whose
        // slot 4 lacks bit 0x1000 and whose low 12 bits are not 0xFFF are followed, and the source
        // screen is reopened after each so index i still refers to the same list.
        for (int s = 0; s < screens.length; s++) {
            for (int flags = 0; flags < 8; flags++) {
                Progress.itemFlags = flags;
                Menu.open(screens[s]);
                for (int i = 0; i < Menu.current.itemCount(); i++) {
                    int[] item = Menu.current.item(i);
                    if (item[0] >= 201 && item[0] <= 203 && (item[4] & 0x1000) == 0 && (item[4] & 0xFFF) != 0xFFF) {
                        Menu.open(item[4] & 0xFFF);
                        assertNotNull(Menu.current.title());
                        Menu.open(screens[s]);
                    }
                }
            }
        }
    }

    @Test
    public void exitAsksThenSavesAndEnds() throws Exception {
        open(0);
        focusOn(65606);
        Phone.action(Canvas.FIRE);
        // The exit item opens screen 15.
        assertEquals(15, ScreenController.currentScreen);
        // The items start below the question: the arrow shows that "No" is further down, and
        // focused it shows whole inside the clip.
        GameScreen.paint(Phone.graphics());
        assertTrue(Menu.current.showDown);
        Phone.action(Canvas.DOWN);
        GameScreen.paint(Phone.graphics());
        assertEquals(Menu.current.itemCount() - 1, Menu.current.focus());
        assertTrue(Menu.drawY + Menu.drawHeight <= Menu.current.clipY + Menu.current.clipHeight);
        assertFalse(Menu.current.showDown);
        Phone.action(Canvas.UP);
        // The value is set just before Fire on the first item, which ends the midlet; byte 6 of
        // record 1 then holds it, so setting 6 is stored at that offset.
        HG.setValue(6, 2);
        Phone.action(Canvas.FIRE);
        assertNull(HG.midlet);
        RecordStore store = RecordStore.openRecordStore("settings", false);
        assertEquals(2, store.getRecord(1)[6]);
        store.closeRecordStore();
    }
}
