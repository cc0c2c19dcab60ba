/*
 * Plays mini-game 2 on the map's stations: setUp enters free play, seeds Rng with 5, zeroes
 * station 0's supply and charge and gives upgradeProgress a new array. startOn walks to a station,
 * fires, runs a frame and fires again to reach BattleState state 1. Some tests play by keys
 * through GameScreen; others call BattleState.start and update directly and set targetCell,
 * targetLevel and holding by hand. targetCell counts hundredths of a cell: 200 is cell 2, and
 * cellCount * 100 - 10 is just before a bar's end.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** Mini-game 2 on the stations, through GameScreen, BattleState and StatusPanel. */
public class MiniGameTwoTest {
    @Before
    public void setUp() {
        Phone.freePlay();
        Rng.random = new Random(5);
        BattleState.supply[0] = 0;
        BattleState.charge[0] = 0;
        // A fresh array keeps credits from earlier tests out of the checks.
        Progress.upgradeProgress = new int[ItemTable.rows.length];
    }

    /** Moves the cursor to a station and starts mini-game 2 on it. */
    private static void startOn(int col, int row) {
        Phone.moveTo(col, row);
        // Fails before any key is sent if the cursor is not on a station.
        assertEquals(Board.STATION, GameScreen.tileTypeAt);
        Phone.action(Canvas.FIRE);
        Phone.frames(1);
        Phone.action(Canvas.FIRE);
        assertEquals(1, BattleState.state);
    }

    @Test
    public void aRoundOnTheSupplyStationCreditsIt() {
        startOn(6, 7);
        // The station at (6, 7) is target 0 of type 3, the supply station.
        assertEquals(11, GameScreen.lastSlotZ);
        assertEquals(3, GameScreen.lastTargetType);
        assertEquals(0, GameScreen.lastTarget);
        int recipe = BattleState.currentLevel;
        assertTrue(GameData.isRowAvailable(recipe));
        // Fire held while the marker is under the level under it, let go above it.
        int frames = 0;
        // Fire is held while twice the marker's level is below the cell's level and let go
        // otherwise; the 1000-frame bound ends the loop if the lanes never finish.
        while (BattleState.selectedLane < BattleState.laneCount && frames++ < 1000) {
            int level = BattleState.laneFill[BattleState.selectedLane][BattleState.targetCell / 100];
            if (2 * BattleState.targetLevel < level) {
                GameScreen.keyPressed(HG.screen().getKeyCode(Canvas.FIRE), Canvas.FIRE);
            } else {
                GameScreen.keyReleased(0, 0);
            }
            Phone.frames(1);
        }
        // The frame count equals laneCount * cellCount * 10, so the marker moves 10 hundredths, a
        // tenth of a cell, each frame.
        assertEquals(BattleState.laneCount * BattleState.cellCount * 10, frames);
        for (int i = 0; i < BattleState.laneCount; i++) {
            assertTrue(BattleState.laneHits[i] >= BattleState.laneGoal[i]);
        }
        assertEquals(100, BattleState.progress);
        assertTrue(BattleState.hitCounter >= 100 * BattleState.laneCount);
        // A full round credits 100 to supply slot 0 and 100 to the recipe's upgrade progress.
        assertEquals(100, BattleState.supply[0]);
        assertEquals(100, Progress.upgradeProgress[recipe]);
        // The map is back.
        GameScreen.keyReleased(0, 0);
        // Up moves the cursor from row 7 to 6, so the map takes keys again.
        Phone.action(Canvas.UP);
        assertEquals(6, GameScreen.tileRow);
        Phone.frames(1);
    }

    @Test
    public void aMatchCountsOnceACellAndOnlyAboveLevelOne() {
        // Starting directly and setting state 1 skips the key path.
        BattleState.start(0);
        BattleState.state = 1;
        // Lane 0's cell 2 is at level 3: the marker's level 2 is within a pixel of it.
        BattleState.targetCell = 200;
        BattleState.targetLevel = 1;
        BattleState.holding = true;
        BattleState.update();
        assertEquals(1, BattleState.laneHits[0]);
        assertEquals(10, BattleState.hitCounter);
        assertEquals(20, BattleState.progress);
        // A second update in the same cell, let go, adds no hit but hitCounter still grows, from
        // 10 to 20.
        BattleState.holding = false;
        BattleState.update();
        assertEquals(1, BattleState.laneHits[0]);
        assertEquals(20, BattleState.hitCounter);
        // Cell 4 is at level 5: level 4 (8 pixels) is too high.
        BattleState.targetCell = 400;
        BattleState.targetLevel = 3;
        BattleState.holding = true;
        BattleState.update();
        assertEquals(1, BattleState.laneHits[0]);
        // Cell 5 is at level 1, which StatusPanel does not draw as a level.
        BattleState.targetCell = 500;
        BattleState.targetLevel = 0;
        // Holding raises the marker from 0 to 1, yet a cell at level 1 gives no hit.
        BattleState.update();
        assertEquals(1, BattleState.targetLevel);
        assertEquals(1, BattleState.laneHits[0]);
        assertEquals(20, BattleState.hitCounter);
        // Letting go lowers the marker, never under 0.
        BattleState.holding = false;
        // Two updates let go from level 1 stop at 0, not -1.
        BattleState.update();
        BattleState.update();
        assertEquals(0, BattleState.targetLevel);
    }

    @Test
    public void theBarsEndMovesOnAndTheLastLaneEnds() {
        BattleState.start(0);
        BattleState.state = 1;
        BattleState.targetCell = BattleState.cellCount * 100 - 10;
        // Crossing the first bar's end returns false, moves to lane 1 at cell 0 and credits
        // nothing.
        assertFalse(BattleState.update());
        assertEquals(1, BattleState.selectedLane);
        assertEquals(0, BattleState.targetCell);
        assertEquals(0, BattleState.supply[0] + BattleState.charge[0]);
        BattleState.targetCell = BattleState.cellCount * 100 - 10;
        // Crossing the next end returns true, so start(0) made two lanes.
        assertTrue(BattleState.update());
    }

    @Test
    public void theChargeStationIsCreditedUpToItsLimit() {
        startOn(8, 6);
        assertEquals(4, GameScreen.lastTargetType);
        assertEquals(0, GameScreen.lastTarget);
        // The credit is capped at chargeLimits[0][0] * 100; supply stays 0 and the upgrade gets
        // progress 50.
        BattleState.charge[0] = 290;
        BattleState.progress = 50;
        BattleState.selectedLane = BattleState.laneCount - 1;
        BattleState.targetCell = BattleState.cellCount * 100 - 10;
        Phone.frames(1);
        assertEquals(ItemTable.chargeLimits[0][0] * 100, BattleState.charge[0]);
        assertEquals(0, BattleState.supply[0]);
        assertEquals(50, Progress.upgradeProgress[BattleState.currentLevel]);
    }

    @Test
    public void backLeavesAndCreditsNothing() {
        startOn(6, 7);
        BattleState.progress = 50;
        // Key -7 leaves the round; forcing the last lane's end afterwards credits nothing.
        Phone.press(-7);
        BattleState.selectedLane = BattleState.laneCount - 1;
        BattleState.targetCell = BattleState.cellCount * 100 - 10;
        Phone.frames(1);
        assertEquals(0, BattleState.supply[0]);
        assertEquals(0, Progress.upgradeProgress[BattleState.currentLevel]);
        Phone.action(Canvas.UP);
        assertEquals(6, GameScreen.tileRow);
    }
}
