/*
 * Plays mini-game 1 through Phone: setUp boots, opens screen 5, fires its second item to reach
 * state 8, dismisses the tutorial and seeds Rng with 7. Tests then fire on the customer at tile
 * (7, 4), step frames, and read or write NoteSequencer's static fields such as track, laneHits and
 * noteIndex to force hits and misses. The score helper builds a two-lane round by hand and runs
 * update before calculateScore, so its expected numbers hold for that setup only.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** Mini-game 1 and its result, through GameScreen, NoteSequencer and StatusPanel. */
public class MiniGameTest {
    @Before
    public void setUp() {
        Phone.start();
        Menu.open(5);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals(8, GameScreen.state);
        Phone.action(Canvas.FIRE); // the tutorial goes
        // The seed is set after the tutorial, so the steps before it do not shift the draws of the
        // round.
        Rng.random = new Random(7);
    }

    /** Fire on customer 100 at (7, 4). */
    private static void serve() {
        Phone.moveTo(7, 4);
        Phone.action(Canvas.FIRE);
    }

    @Test
    public void fireOnACustomerStartsTheOrder() {
        GameData.messageTimer = 40; // left from a round before
        serve();
        // Serving resets a message timer left from an earlier round.
        assertEquals(0, GameData.messageTimer);
        assertTrue(Game.minigameRunning);
        assertEquals(0, NoteSequencer.gameState);
        assertEquals(1, NoteSequencer.songIndex);
        // Customer 100's difficulty 40: 3 hits a lane unless the lanes need fewer or more.
        assertTrue(NoteSequencer.laneCount * NoteSequencer.hitsPerLane >= 6);
        assertTrue(NoteSequencer.laneCount * NoteSequencer.hitsPerLane <= 15);
        Phone.frames(1);
        // A message box is open after one frame exactly when text 65769 has characters.
        assertEquals(Strings.get(65769).length() > 0, GameScreen.messageBox != null);
    }

    @Test
    public void playingHitsMissesAndMovesOn() {
        serve();
        // The second Fire moves the round from state 0 to playing, state 1.
        Phone.action(Canvas.FIRE);
        assertEquals(1, NoteSequencer.gameState);
        int lane = NoteSequencer.noteIndex;
        // A hit: the slot under the playhead holds the lane's key when the press is judged.
        Phone.action(Canvas.FIRE);
        assertEquals(1, NoteSequencer.holdState);
        Phone.frames(3);
        // Writing the lane's key at targetSlot between frames makes the judged slot hold it; three
        // frames later the lane counts one hit and the message timer is above 70.
        NoteSequencer.track[NoteSequencer.targetSlot] = NoteSequencer.laneKeys[lane];
        Phone.frames(3);
        assertEquals(1, NoteSequencer.laneHits[lane]);
        assertTrue(GameData.messageTimer > 70);
        // A miss fails the lane and the target moves to the next open lane.
        Phone.frames(6);
        Phone.action(Canvas.FIRE);
        Phone.frames(3);
        // For this seed 4 is not the lane's key, so the press is judged a miss and laneHits
        // becomes -1.
        NoteSequencer.track[NoteSequencer.targetSlot] = 4;
        Phone.frames(3);
        assertEquals(-1, NoteSequencer.laneHits[lane]);
        // Twelve frames after the miss the target has moved to the following lane.
        Phone.frames(12);
        assertEquals(lane + 1, NoteSequencer.noteIndex);
        // The countdown presses by itself.
        Phone.frames(NoteSequencer.countdown);
        assertTrue(NoteSequencer.holdState != 0);
    }

    @Test
    public void theResultScoresTheChosenRecipe() {
        serve();
        Phone.action(Canvas.FIRE);
        // Filling every lane to hitsPerLane ends the round within one frame and opens the result
        // list of all recipes.
        for (int i = 0; i < NoteSequencer.laneCount; i++) {
            NoteSequencer.laneHits[i] = NoteSequencer.hitsPerLane;
        }
        Phone.frames(1);
        assertFalse(Game.minigameRunning);
        assertTrue(Game.showResult);
        assertEquals(ItemTable.rows.length, MenuState.itemCount);
        // The score is taken before the choice, as choosing ends the result; Down then Fire
        // chooses item 1.
        int score = NoteSequencer.calculateScore(MenuState.items[1], false);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals(8, GameScreen.state);
        assertFalse(Game.showResult);
        assertEquals(score, GameScreen.bestScores[0]);
        // Completion counts only when the chosen recipe scored above zero.
        assertEquals(score > 0 ? 1 : 0, Progress.completed);
        assertEquals(1, Game.progress);
    }

    /** Lanes 0 and 1 with keys 0 and 1, the second one done or failed, judged on a recipe. */
    private static int score(boolean secondDone, int recipe) {
        // startGame fills the other state; the lanes are then overwritten with keys 0 and 1, lane
        // 0 full and lane 1 full or failed (-1).
        NoteSequencer.startGame(1, 0, false);
        NoteSequencer.gameState = 1;
        NoteSequencer.laneCount = 2;
        NoteSequencer.laneKeys = new int[] {0, 1, 0, 0, 0};
        NoteSequencer.laneHits = new int[] {NoteSequencer.hitsPerLane, secondDone ? NoteSequencer.hitsPerLane : -1};
        // Update runs once so the sequencer takes in the forced lanes before scoring.
        NoteSequencer.update();
        return NoteSequencer.calculateScore(recipe, false);
    }

    @Test
    public void scoreRewardsMatchingLanes() {
        // Recipe 0 with both lanes done scores 4127; failing lane 1 drops it to 1079, and recipe 1
        // with both done scores -1969.
        assertEquals(4127, score(true, 0));
        assertEquals(1079, score(false, 0));
        assertEquals(-1969, score(true, 1));
    }

    @Test
    public void startGameBuildsLanesAndTrackFromTheRecipe() {
        // With no variations, 20 seeds must each give 2 to 4 lanes and 6 to 15 hits in all.
        Game.variationChance = 0;
        for (int seed = 0; seed < 20; seed++) {
            Rng.random = new Random(seed);
            NoteSequencer.startGame(2, 0, false);
            int lanes = NoteSequencer.laneCount;
            assertTrue(lanes >= 2 && lanes <= 4);
            assertTrue(lanes * NoteSequencer.hitsPerLane >= 6 && lanes * NoteSequencer.hitsPerLane <= 15);
            int notes = 0;
            for (int i = 0; i < NoteSequencer.totalNotes; i++) {
                // Every slot below totalNotes must hold a note, 0 or above.
                notes += NoteSequencer.track[i] >= 0 ? 1 : 0;
            }
            assertEquals(NoteSequencer.totalNotes, notes);
            // Recipe 3 is not on level 0: keys come from the recipe's weighted ingredients only.
            for (int i = 0; i < lanes; i++) {
                int key = NoteSequencer.laneKeys[i];
                boolean weighted = false;
                for (int r = 0; r < 3; r++) {
                    // Columns from 5 on hold the ingredient weights; each lane's key must weigh
                    // above zero in one of rows 0 to 2.
                    weighted |= ItemTable.rows[r][5 + key] > 0;
                }
                assertTrue(weighted);
            }
        }
        // Variations add lanes up to five.
        Game.variationChance = 100;
        // With variations certain, lanes may grow but not past five.
        Game.maxVariations = 5;
        Rng.random = new Random(3);
        NoteSequencer.startGame(2, 0, false);
        assertTrue(NoteSequencer.laneCount <= 5);
    }

    @Test
    public void onlyAvailableRecipesAreOrdered() {
        // Row 3 becomes available only from level index 1.
        GameScreen.levelIndex = 0;
        assertTrue(GameData.isRowAvailable(0));
        assertFalse(GameData.isRowAvailable(3));
        GameScreen.levelIndex = 1;
        assertTrue(GameData.isRowAvailable(3));
    }
}
