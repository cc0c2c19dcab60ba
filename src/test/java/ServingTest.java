/*
 * Serves the customer at (7, 4) in free play and checks what the chosen recipe pays. setUp clears
 * the settings store and the score state, enters free play, seeds Rng with 3 and turns variations
 * off. serve forces every lane full to reach the result list, pick compares calculateScore over
 * the listed recipes, and choose takes the score first, then presses Down index times and Fire. A
 * payment waits in pendingDelta while changeX slides from the screen width toward 0, and reaches
 * money when the slide ends.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;

/** What serving pays: the money, the dishes' progress, the result list and the scores kept. */
public class ServingTest {
    @Before
    public void setUp() throws RecordStoreException {
        Phone.start();
        // Opening with create set first makes sure the store exists, as deleteRecordStore throws
        // on a missing store.
        RecordStore.openRecordStore("settings", true).closeRecordStore();
        RecordStore.deleteRecordStore("settings");
        GameScreen.bestScore = 0;
        GameScreen.bestScores[0] = 0;
        Progress.completed = 0;
        Progress.itemProgress = new int[ItemTable.rows.length];
        Phone.freePlay();
        Rng.random = new Random(3);
        Game.variationChance = 0;
    }

    /** Fire on customer 100 at (7, 4), every lane done: the result list. */
    private static void serve() {
        Phone.moveTo(7, 4);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        for (int i = 0; i < NoteSequencer.laneCount; i++) {
            NoteSequencer.laneHits[i] = NoteSequencer.hitsPerLane;
        }
        Phone.frames(1);
        assertTrue(Game.showResult);
    }

    /** The listed recipe that scores best, or worst. */
    private static int pick(boolean best) {
        int chosen = 0;
        for (int i = 1; i < MenuState.itemCount; i++) {
            int difference = NoteSequencer.calculateScore(MenuState.items[i], false)
                    - NoteSequencer.calculateScore(MenuState.items[chosen], false);
            // Comparisons are strict, so on a tie the earlier index is kept.
            if (best ? difference > 0 : difference < 0) {
                chosen = i;
            }
        }
        return chosen;
    }

    /** Chooses the listed recipe at an index: its score. */
    private static int choose(int index) {
        int score = NoteSequencer.calculateScore(MenuState.items[index], false);
        for (int i = 0; i < index; i++) Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertFalse(Game.showResult);
        return score;
    }

    @Test
    public void theRightDishPaysTheWrongOneCosts() {
        serve();
        int right = pick(true);
        // One serving short of complete.
        Progress.itemProgress[right] = ItemTable.rows[right][0] * 100 - 100;
        assertTrue(choose(right) > 0);
        int price = ItemTable.rows[right][4];
        // Money stays at 100 while the price waits in pendingDelta, with changeX at the screen's
        // width.
        assertEquals(price, GameScreen.pendingDelta);
        assertEquals(Canvas.screenWidth, GameScreen.changeX);
        assertEquals(100, GameScreen.money);
        assertTrue(Progress.isItemComplete(right));
        Phone.frames(3);
        assertTrue(GameScreen.changeX < Canvas.screenWidth && GameScreen.changeX > 0);
        // A second serving pays what still slides first.
        serve();
        int wrong = pick(false);
        int progress = Progress.itemProgress[wrong];
        assertTrue(choose(wrong) < 0);
        // The next serving first adds the price still sliding, then the wrong dish's negative
        // price becomes pending and its progress is unchanged.
        assertEquals(100 + price, GameScreen.money);
        assertEquals(-ItemTable.rows[wrong][4], GameScreen.pendingDelta);
        assertEquals(progress, Progress.itemProgress[wrong]);
        // Thirty frames finish the slide, and the negative price lands in money.
        Phone.frames(30);
        assertEquals(0, GameScreen.changeX);
        assertEquals(0, GameScreen.pendingDelta);
        assertEquals(100 + price - ItemTable.rows[wrong][4], GameScreen.money);
    }

    @Test
    public void aDishNotYetAvailableCanBeChosen() {
        // Rounds are served and recipe 0 chosen until the best recipe listed is 3.
        Game.progress = Game.progressHigh;
        int ordered;
        do {
            serve();
            assertEquals(ItemTable.rows.length, MenuState.itemCount);
            ordered = MenuState.items[pick(true)];
            if (ordered != 3) {
                choose(0);
            }
        } while (ordered != 3);
        assertFalse(GameData.isRowAvailable(3));
        assertTrue(choose(3) > 0);
        // Choosing recipe 3 pays although it is not available on this level, and adds one serving
        // of 100.
        assertEquals(100, Progress.itemProgress[3]);
    }

    @Test
    public void scoresKeepTheirHeadingsAndOutliveARestart() {
        serve();
        int free = choose(pick(true));
        // A free-play score goes to bestScore only.
        assertEquals(free, GameScreen.bestScore);
        assertEquals(0, GameScreen.bestScores[0]);
        // A challenge: its score is kept apart.
        Phone.start();
        // The same steps as MiniGameTest's setUp enter the challenge and dismiss its tutorial.
        Menu.open(5);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        serve();
        int story = choose(pick(true));
        assertEquals(free, GameScreen.bestScore);
        assertEquals(story, GameScreen.bestScores[0]);
        assertEquals(1, Progress.completed);
        // The fields are zeroed before a restart, so the values read back come from storage.
        GameScreen.bestScore = GameScreen.bestScores[0] = Progress.completed = 0;
        Phone.start();
        assertEquals(free, GameScreen.bestScore);
        assertEquals(story, GameScreen.bestScores[0]);
        Menu.open(13);
        // idOf gives the id of the formatted label, so find can look it up on screen 13.
        assertTrue(MenuTest.find(Strings.idOf(Strings.get(131145) + ": " + free, false)) >= 0);
        assertTrue(MenuTest.find(Strings.idOf(Strings.get(65664) + ": " + story, false)) >= 0);
        Menu.open(6);
        assertEquals(1, Menu.current.item(MenuTest.find(65538))[7]);
    }

    @Test
    public void aLongNameScrollsInTheSelectedRow() {
        int name = ItemTable.rows[0][1];
        // The long name is set only for the two paints and restored before the pixels are
        // compared.
        ItemTable.rows[0][1] = Strings.format("A name much wider than the bar of its row");
        Phone.press(Canvas.KEY_NUM1);
        Image first = Image.createImage(176, 220);
        Image second = Image.createImage(176, 220);
        ItemListLayout.paintList(first.getGraphics());
        ItemListLayout.paintList(second.getGraphics());
        ItemTable.rows[0][1] = name;
        int[] a = new int[176 * 220];
        int[] b = new int[176 * 220];
        first.getRGB(a, 0, 176, 0, 0, 176, 220);
        second.getRGB(b, 0, 176, 0, 0, 176, 220);
        // The two paints differ, so the selected row's name has moved between them.
        assertFalse(java.util.Arrays.equals(a, b));
    }
}
