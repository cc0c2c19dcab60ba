/*
 * Lays out and paints a status display for two play modes. Mode 2 reads BattleState and mode 1
 * reads NoteSequencer. setupLayout must run first: it stores the bar, panel and label geometry in
 * static fields and builds the message box through showMessage, which paint later draws. When full
 * is true, paint draws the message panel, the frame around the bar and the mode's lower row. It
 * always draws the strip of lane cells, and when full it also draws the bar contents: a fill
 * profile for mode 2 or a scrolling note track for mode 1. The full bar pass writes markerX and
 * markerY, and the level-0 pointer at the end reads them.
 */
import javax.microedition.lcdui.Graphics;

public final class StatusPanel {

	private static int barX;
    public static int barY;
    private static int barWidth;
    private static int barHeight;
    /**
     * Height reserved between the bar and the bottom of the screen; it is 12 pixels plus the
     * height of cell image 46.
     */
    private static int labelHeight;
    /**
     * Width of one bar cell; setupLayout divides by BattleState.cellCount to get it, so that count
     * must be non-zero when it runs.
     */
    private static int cellWidth;
    private static int padding;
    /**
     * Stays 0 until setupLayout runs, and paint skips the label box while it is 0.
     */
    private static int labelWidth = 0;
    /**
     * Holds an image id, not a pixel count: setupLayout sets 54 or 68, and the code passes it to
     * Canvas.imageWidth, Canvas.imageHeight and drawFrameAnchored.
     */
    private static int boxWidth = 0;
    /**
     * Anchor point for the level-0 pointer, written only by the full bar pass of paint. A partial
     * paint reuses the last values.
     */
    private static int markerX;
    private static int markerY;
    public static boolean markerShown = false;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;

    /**
     * Mode 2 uses the battle layout; any other value takes the else branch. The call ends by
     * rebuilding GameScreen.messageBox, so the panel size must be final before showMessage.
     */
    public static void setupLayout(int mode) {
        padding = 2;
        barWidth = Canvas.screenWidth - 16;
        cellWidth = barWidth / BattleState.cellCount;
        // Rounds the bar down to a whole number of cells. For example, a 176-pixel screen gives
        // 160; with 50 cells, cellWidth is 3 and the bar shrinks to 150, so barX becomes 13.
        barWidth = cellWidth * BattleState.cellCount;
        barHeight = 20;
        labelHeight = 12 + Canvas.imageHeight(46);
        barX = (Canvas.screenWidth - barWidth) / 2;
        if (mode == 2) {
            barY = Canvas.screenHeight - barHeight - Canvas.imageHeight(2) - labelHeight - padding;
            boxWidth = 54;
        } else {
            barY = Canvas.screenHeight - barHeight - Canvas.imageHeight(2) - labelHeight - padding;
            // Moves the bar lower by the row image 34 height minus 6 for modes other than 2. paint
            // undoes this shift for the cell strip in mode 1.
            barY += Canvas.imageHeight(34) - 6;
            boxWidth = 68;
        }
        panelWidth = Canvas.screenWidth - 2 * padding;
        // Three text lines of font 1 plus padding; the next check raises this if the label image
        // is taller.
        panelHeight = Canvas.fontHeight(1) * 6 / 2 + 4 * padding;
        panelX = (Canvas.screenWidth - panelWidth) / 2;
        panelY = 20;
        labelWidth = Canvas.imageWidth(boxWidth) + 2;
        if (Canvas.imageHeight(boxWidth) + 4 * padding > panelHeight) {
            panelHeight = Canvas.imageHeight(boxWidth) + 4 * padding;
        }
        showMessage(Strings.get(65769));
    }

    /**
     * Replaces GameScreen.messageBox with a new TextBox sized to the panel minus the box on the
     * left, then sets its text. Each call discards the earlier label.
     */
    public static void showMessage(String text) {
        GameScreen.messageBox = new TextBox(panelWidth - 8 - labelWidth, panelHeight - 8, 0);
        GameScreen.messageBox.setMode(0);
        // (x << 1) / 2 equals x for non-negative widths, so this adds the width of image 340 to
        // the panel width minus the label and margins.
        GameScreen.messageBox.maxWidth = -1 + panelWidth - labelWidth - 12 + (Canvas.imageWidth(340) << 1) / 2;
        GameScreen.messageBox.setText(text, new int[] {17, 0, Canvas.fontHeight(1), 1, 0, 0xffffff, 0xffa0a0});
    }

    /**
     * The full flag controls every frame, bar and selection drawing step; with full false only the
     * cell strip and the pointer are drawn, and the strip is not scrolled.
     */
    public static void paint(Graphics g, int mode, boolean full) {
        int highlightGroup = 0;
        if (full) {
            Canvas.drawPanel(g, panelX, panelY, panelWidth, panelHeight, 342, -1, 1446722, true);
            if (labelWidth > 0) {
                Canvas.drawFrameAnchored(g, panelX + 4, panelY + 4, boxWidth, 0, 20);
            }
            if ((BattleState.state == 0 && mode == 2 || NoteSequencer.gameState == 0 && mode == 1) && GameScreen.messageBox != null) {
                GameScreen.messageBox.paint(g, panelX + 4 + labelWidth, panelY + 4, 20);
            }
            if (GameData.messageTimer > 0 && GameScreen.messageBox != null) {
                GameScreen.messageBox.paint(g, panelX + 4 + labelWidth, panelY + panelHeight / 2 - GameScreen.messageBox.height / 2, 20);
            }
            // The frame spans from the left edge image 32 to the right edge image 33, with 5
            // pixels of margin on each side. Its top row is a left cap (30), a tiled middle (29)
            // and a right cap (31).
            int frameLeft = barX - Canvas.imageWidth(32) - 5;
            int frameRight = barX + barWidth + Canvas.imageWidth(33) - Canvas.imageWidth(31) + 5;
            int frameTop = barY - Canvas.imageHeight(30);
            Canvas.drawImage(g, frameLeft, frameTop, 30);
            MapRenderer.drawTiledRow(g, frameLeft + Canvas.imageWidth(30), frameTop, frameRight - frameLeft - Canvas.imageWidth(30), 29, 0, 0);
            Canvas.drawImage(g, frameRight, frameTop, 31);
            int rowTop = barY;
            Canvas.drawImage(g, frameLeft + 5, rowTop, 32);
            Canvas.drawImage(g, barX + barWidth, rowTop, 33);
            if (mode == 2) {
                int rowY = barY + Canvas.imageHeight(32);
                int rowLeft = barX - Canvas.imageWidth(32) + 2;
                int rowRight = barX + barWidth + Canvas.imageWidth(33) - Canvas.imageWidth(36) - 2;
                Canvas.drawImage(g, rowLeft, rowY, 34);
                MapRenderer.drawTiledRow(g, rowLeft + Canvas.imageWidth(34), rowY, rowRight - rowLeft - Canvas.imageWidth(34), 35, 0, 0);
                Canvas.drawImage(g, rowRight, rowY, 36);
                // Repeats tile 43 leftward from the row's left cap until the x position falls
                // below 0. The next loop repeats it rightward from the right cap to the screen
                // edge.
                for (int tileX = rowLeft; tileX >= 0; tileX -= Canvas.imageWidth(43)) {
                    Canvas.drawFrameAnchored(g, tileX, rowY + 4, 43, 0, 8);
                }
                for (int tileX = rowRight + Canvas.imageWidth(36); tileX < Canvas.screenWidth;tileX += Canvas.imageWidth(43)) {
                    Canvas.drawImage(g, tileX, rowY + 4, 43);
                }
                // Shows BattleState.hitCounter in hundreds.
                Canvas.drawNumber(g, barX + 8, rowY + Canvas.imageHeight(34) / 2, BattleState.hitCounter / 100, 3, 27);
                // First pass draws the empty gauge: image 44 followed by a solid fill, clipped to
                // the gauge area.
                g.clipRect(barX + 34, rowY + 4, barWidth - 34 + 1, 8);
                Canvas.drawImage(g, barX + 34, rowY + 4, 44);
                g.setColor(4009985);
                g.fillRect(barX + 34 + Canvas.imageWidth(44), rowY + 4, barWidth - 34 - Canvas.imageWidth(44), 8);
                Canvas.resetClip(g);
                // Progress gauge is clipped to the filled percentage
                g.clipRect(barX + 34, rowY + 4, (barWidth - 34 - 2) * BattleState.progress / 100, 8);
                Canvas.drawImage(g, barX + 34, rowY + 4, 45);
                g.setColor(11483393);
                g.fillRect(barX + 34 + Canvas.imageWidth(44), rowY + 4, barWidth - 34 - Canvas.imageWidth(44), 8);
                Canvas.resetClip(g);
            } else {
                int rowY = barY + Canvas.imageHeight(32);
                int rowLeft = barX - Canvas.imageWidth(32) + 2;
                int rowRight = barX + barWidth + Canvas.imageWidth(33) - Canvas.imageWidth(41) - 2;
                Canvas.drawImage(g, rowLeft, rowY, 39);
                MapRenderer.drawTiledRow(g, rowLeft + Canvas.imageWidth(39), rowY, rowRight - rowLeft - Canvas.imageWidth(39), 40, 0, 0);
                Canvas.drawImage(g, rowRight, rowY, 41);
                for (int tileX = rowLeft; tileX >= 0; tileX -= Canvas.imageWidth(40)) {
                    Canvas.drawFrameAnchored(g, tileX, rowY, 40, 0, 8);
                }
                for (int tileX = rowRight + Canvas.imageWidth(41); tileX < Canvas.screenWidth;tileX += Canvas.imageWidth(40)) {
                    Canvas.drawImage(g, tileX, rowY, 40);
                }
            }
        }
        int cellsInGroup = 0;
        int itemId = 0;
        int scroll = 0;
        int columns;
        int selected;
        int groups;
        if (mode == 2) {
            columns = BattleState.laneCount;
            selected = BattleState.selectedLane;
            // Mode 2 always has four groups; the cell count of each group comes from ItemTable for
            // the current level.
            groups = 4;
        } else {
            columns = NoteSequencer.laneCount;
            groups = NoteSequencer.laneCount;
            cellsInGroup = 1;
            selected = NoteSequencer.noteIndex;
            // Scrolls the strip so the selected cell's centre sits at the screen centre, shifted
            // further by noteTimer. For example, with 5 columns and noteIndex 2 the factor is 0
            // and only noteTimer moves it; with noteIndex 0 it is -4 half-cells, moving the strip
            // two cells right.
            scroll = NoteSequencer.noteTimer + ((NoteSequencer.noteIndex << 1) - columns + 1) * (Canvas.imageWidth(46) / 2);
        }
        int cellX = (Canvas.screenWidth - columns * Canvas.imageWidth(46)) / 2;
        int cellY = barY + Canvas.imageHeight(32) + Canvas.imageHeight(34);
        if (mode == 1) {
            // Cancels the shift setupLayout adds to barY outside mode 2, so in mode 1 the strip
            // sits where the mode 2 formula puts it when setupLayout got the same mode.
            cellY -= Canvas.imageHeight(34) - 6;
        }
        if (!full) {
            scroll = 0;
        }
        Canvas.drawFrameAnchored(g, cellX - scroll, cellY - 1, 37, 0, 8);
        Canvas.drawImage(g, cellX - scroll + columns * Canvas.imageWidth(46), cellY - 1, 38);
        g.setColor(141, 136, 167);
        g.fillRect(cellX - scroll, cellY - 1, columns * Canvas.imageWidth(46), Canvas.imageHeight(37));
        g.setColor(0, 0, 0);
        g.drawLine(cellX - scroll - 3, cellY - 1 + Canvas.imageHeight(37), cellX + columns * Canvas.imageWidth(46) + 3 - scroll, cellY - 1 + Canvas.imageHeight(37));
        // Counts cells across all groups, so laneHits, laneRequired and laneGoal are indexed by
        // position in the whole strip, not within a group.
        int cell = 0;
        for (int group = 0; group < groups;group++) {
            if (mode == 2) {
                cellsInGroup = ItemTable.rows[BattleState.currentLevel][group + 5];
                itemId = group;
            }
            if (mode == 1) {
                itemId = NoteSequencer.laneKeys[group];
            }
            for (int k = 0; k < cellsInGroup;k++) {
                int fillHeight = 0;
                g.setColor(0, 0, 0);
                g.fillRect(cellX - scroll, cellY, Canvas.imageWidth(46), Canvas.imageHeight(46));
                g.setColor(0, 127, 0);
                if (mode == 2) {
                    // Fills in proportion to hits over required hits; for example, a 16-pixel cell
                    // with 3 of 4 hits gets 12 pixels. Mode 2 never sets scroll, so these rects
                    // can use cellX unshifted.
                    fillHeight = Canvas.imageHeight(46) * BattleState.laneHits[cell] / BattleState.laneRequired[cell];
                    if (BattleState.laneHits[cell] >= BattleState.laneRequired[cell]) {
                        fillHeight = Canvas.imageHeight(46);
                        g.setColor(0, 255, 0);
                    }
                    // An unfinished lane before the selected one, or the selected lane while
                    // holding or pressed, is painted solid red at full height.
                    if (BattleState.laneHits[cell] < BattleState.laneRequired[cell] && (cell < BattleState.selectedLane || cell == BattleState.selectedLane && (BattleState.holding || BattleState.pressed))) {
                        g.setColor(255, 0, 0);
                        fillHeight = Canvas.imageHeight(46);
                    }
                    if (fillHeight > 0) {
                        g.fillRect(cellX, cellY + Canvas.imageHeight(46) - fillHeight, Canvas.imageWidth(46), fillHeight);
                    }
                    if (BattleState.laneHits[cell] >= BattleState.laneGoal[cell]) {
                        g.setColor(255, 255, 0);
                        g.drawRect(cellX, cellY + Canvas.imageHeight(46) - fillHeight, Canvas.imageWidth(46), fillHeight);
                        // tickCounter % 8 / 2 cycles through insets 0 to 3 every eight ticks, so
                        // the inner yellow outline pulses inward.
                        g.drawRect(cellX + 2 + GameScreen.tickCounter % 8 / 2, cellY + Canvas.imageHeight(46) - fillHeight + 2 + GameScreen.tickCounter % 8 / 2, Canvas.imageWidth(46) - 4 - (GameScreen.tickCounter % 8 / 2 << 1), fillHeight - 4 - (GameScreen.tickCounter % 8 / 2 << 1));
                    }
                } else {
                    fillHeight = Canvas.imageHeight(46) * NoteSequencer.laneHits[cell] / NoteSequencer.hitsPerLane;
                    g.setColor(127, 127, 127);
                    // Divides the cell into hitsPerLane bands with grey lines; this loop also
                    // leaves grey as the fill colour for counts above hitsPerLane.
                    for (int line = 1; line < NoteSequencer.hitsPerLane;line++) {
                        g.setColor(127, 127, 127);
                        g.drawLine(cellX - scroll + 1, cellY + line * Canvas.imageHeight(46) / NoteSequencer.hitsPerLane, cellX - scroll + Canvas.imageWidth(46) - 1, cellY + line * Canvas.imageHeight(46) / NoteSequencer.hitsPerLane);
                    }
                    if (NoteSequencer.laneHits[cell] <= NoteSequencer.hitsPerLane) {
                        g.setColor(0, 255, 0);
                    }
                    // A count of -1 also passes the check above, and this overrides it with full
                    // red.
                    if (NoteSequencer.laneHits[cell] == -1) {
                        g.setColor(255, 0, 0);
                        fillHeight = Canvas.imageHeight(46);
                    }
                    if (fillHeight > 0) {
                        g.fillRect(cellX - scroll, cellY + Canvas.imageHeight(46) - fillHeight, Canvas.imageWidth(46), fillHeight);
                    }
                    if (NoteSequencer.laneHits[cell] == NoteSequencer.hitsPerLane) {
                        g.setColor(255, 255, 0);
                        g.drawRect(cellX - scroll + 2 + GameScreen.tickCounter % 8 / 2, cellY + Canvas.imageHeight(46) - fillHeight + 2 + GameScreen.tickCounter % 8 / 2, Canvas.imageWidth(46) - 4 - (GameScreen.tickCounter % 8 / 2 << 1), fillHeight - 4 - (GameScreen.tickCounter % 8 / 2 << 1));
                    }
                }
                // Draws the item frame over the fill: the group number in mode 2, the lane key in
                // mode 1.
                Canvas.drawFrame(g, cellX - scroll, cellY, 46, itemId);
                if (cell == selected && full) {
                    g.setColor(255, 255, 255);
                    g.drawRect(cellX - scroll, cellY, Canvas.imageWidth(46) - 2, Canvas.imageHeight(46));
                    g.drawRect(cellX - scroll - 1, cellY - 1, Canvas.imageWidth(46), Canvas.imageHeight(46) + 2);
                    if (mode != 2) {
                        // Shows the hits still needed for the selected lane at the bottom of the
                        // screen, centred under the cell.
                        Canvas.drawFrameAnchored(g, cellX - scroll + Canvas.imageWidth(46) / 2, Canvas.screenHeight, 27, NoteSequencer.hitsPerLane - NoteSequencer.laneHits[cell], 33);
                    }
                    highlightGroup = group;
                }
                cellX += Canvas.imageWidth(46);
                cell++;
            }
        }
        if (full) {
            if (mode == 2) {
                g.setColor(7552698);
                g.fillRect(barX, barY, barWidth, barHeight);
                g.clipRect(barX, barY, barWidth, barHeight);
                for (int tileX = barX; tileX < barX + barWidth;tileX += Canvas.imageWidth(47)) {
                    Canvas.drawFrame(g, tileX, barY, 47, highlightGroup);
                }
                Canvas.resetClip(g);
                // Draw runs of empty cells, then runs of cells sharing one fill level
                for (int index = 0; index < BattleState.cellCount;index++) {
                    int emptyRun;
                    // Counts consecutive cells whose fill is below 1. For example, fills
                    // 0,0,3,3,3,5 give a run of 2 at index 0; index then lands on the last empty
                    // cell, the level check below fails for it, and the loop moves to index 2. A
                    // fill of exactly 1 matches neither branch and keeps the background.
                    for (emptyRun = 0; BattleState.laneFill[BattleState.selectedLane][index + emptyRun] < 1 && index + emptyRun < BattleState.cellCount;emptyRun++) {
                        ;
                    }
                    if (emptyRun > 0) {
                        g.setColor(3612249);
                        g.fillRect(barX + index * cellWidth, barY, emptyRun * cellWidth, barHeight);
                        index += emptyRun - 1;
                    }
                    if (BattleState.laneFill[BattleState.selectedLane][index] > 1) {
                        // Bar height scales in tenths: with level 5 and a 20-pixel bar the band is
                        // 10 pixels, centred 5 pixels down.
                        int levelHeight = BattleState.laneFill[BattleState.selectedLane][index] * barHeight / 10;
                        byte level = BattleState.laneFill[BattleState.selectedLane][index];
                        int levelRun;
                        for (levelRun = 0; BattleState.laneFill[BattleState.selectedLane][index + levelRun] == level && index + levelRun < BattleState.cellCount;levelRun++) {
                            ;
                        }
                        g.setColor(7552698);
                        g.fillRect(barX + index * cellWidth, barY, levelRun * cellWidth, barHeight);
                        g.setColor(12559841);
                        g.fillRect(barX + index * cellWidth, barY + (barHeight - levelHeight) / 2, levelRun * cellWidth, levelHeight);
                        index += levelRun - 1;
                    }
                }
                g.setColor(255, 255, 255);
                g.drawLine(barX, barY + barHeight / 2, barX + barWidth, barY + barHeight / 2);
                // targetCell is in hundredths of a cell; for example, 250 with 3-pixel cells puts
                // the marker 7 pixels into the bar. It is lifted 2 * targetLevel pixels above the
                // centre line.
                Canvas.drawFrameAnchored(g, barX + BattleState.targetCell * cellWidth / 100, barY + barHeight / 2 - (2 * BattleState.targetLevel << 1) / 2, 28, 0, 36);
                
                markerX = barX + BattleState.targetCell * cellWidth / 100;
                // The stored pointer anchor uses the centre line minus the marker height and
                // leaves out the targetLevel lift.
                markerY = barY + barHeight / 2 - Canvas.imageHeight(28);
                g.setColor(127, 127, 127);
                g.drawLine(barX + BattleState.targetCell * cellWidth / 100, barY + barHeight / 2, barX + BattleState.targetCell * cellWidth / 100 + 1, barY + barHeight / 2);

            } else {
                g.setColor(8091350);
                g.fillRect(barX, barY, barWidth, barHeight);
                int noteWidth = Canvas.imageWidth(46);
                // playheadFraction is in thousandths of a note width; for example, 500 with
                // 16-pixel notes moves the playhead note 8 pixels left of centre.
                int noteX = Canvas.screenWidth / 2 - NoteSequencer.playheadFraction * noteWidth / 1000;
                int noteY = barY + 2;
                int startX = noteX;
                g.clipRect(barX, barY, barWidth, barHeight);
                // Notes at and before the playhead, walking left
                int offset = 0;
                for (noteX = startX; noteX > 0;noteX -= noteWidth) {
                    // Adding totalNotes before the modulo wraps backward past the track start.
                    // Negative entries are empty slots and are skipped.
                    int note = NoteSequencer.track[(NoteSequencer.playhead - offset + NoteSequencer.totalNotes) % NoteSequencer.totalNotes];
                    if (note >= 0) {
                        if (NoteSequencer.targetSlot == (NoteSequencer.playhead - offset + NoteSequencer.totalNotes) % NoteSequencer.totalNotes && NoteSequencer.awaitingHit) {
                            // The slot awaiting a hit drops by 4 pixels per hitCounter step.
                            Canvas.drawFrame(g, noteX, noteY + (NoteSequencer.hitCounter << 2 << 1) / 2, 46, note);
                        } else {
                            Canvas.drawFrame(g, noteX, noteY, 46, note);
                        }
                    }
                    offset++;
                }
                // Notes after the playhead, walking right
                offset = 1;
                for (noteX = startX + noteWidth; noteX < Canvas.screenWidth;noteX += noteWidth) {
                    // Wraps forward past the track end with a plain modulo.
                    int note = NoteSequencer.track[(NoteSequencer.playhead + offset) % NoteSequencer.totalNotes];
                    if (note >= 0) {
                        if (NoteSequencer.targetSlot == (NoteSequencer.playhead + offset) % NoteSequencer.totalNotes && NoteSequencer.awaitingHit) {
                            Canvas.drawFrame(g, noteX, noteY + (NoteSequencer.hitCounter << 2 << 1) / 2, 46, note);
                        } else {
                            Canvas.drawFrame(g, noteX, noteY, 46, note);
                        }
                    }
                    offset++;
                }
                Canvas.resetClip(g);
                int centerX = Canvas.screenWidth / 2;
                int top = barY;
                Canvas.drawFrameAnchored(g, centerX, top + NoteSequencer.holdTimer, 42, 0, 33);
                markerX = centerX;
                markerY = top + NoteSequencer.holdTimer - Canvas.imageHeight(42);
                // Above 20 ticks the number is always shown; in the last 20 it blinks, shown only
                // when countdown % 4 is 0 or 1. For example, 45 shows 3, and 13 shows 1.
                if (NoteSequencer.countdown / 20 > 0 || NoteSequencer.countdown % 4 < 2) {
                    Canvas.drawNumber(g, centerX, top - 10 + NoteSequencer.holdTimer, NoteSequencer.countdown / 20 + 1, 33, 27);
                }
            }
        }
        if (GameScreen.levelIndex == 0 && markerShown == true) {
            // The pointer bobs down by tickCounter % 10 pixels, 0 to 9, from the anchor saved in
            // the last full paint.
            Canvas.drawFrameAnchored(g, markerX, markerY + (GameScreen.tickCounter % 10 << 1) / 2, 259, 0, 33);
        }
    }

}
