/*
 * Computes and paints pixel layouts for three menu screens: a grid of item cells, a compact tab
 * header with an optional detail panel and value slider, and a scrolling item list with progress
 * bars and stat pips. Each layout method writes the shared static fields and rebuilds
 * Game.titleBox and Game.infoBox, and the matching paint method only reads them. So layoutMain
 * must run before paintMain, layoutCompact before paintHeader, and layoutList before paintList.
 * Because every layout overwrites the same statics, including spacing and yOffset, the most recent
 * layout call decides the geometry any paint method uses.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemListLayout {
    private static int areaWidth;
    private static int areaHeight;
    public static int gridLeft;
    public static int gridTop;
    public static int gridWidth;
    public static int gridHeight;
    public static int gridMargin;
    public static int gridRowsTop;
    public static int rowHeight;
    public static int cellWidth;
    private static int gridRightPad;
    public static int columnCount;
    private static int maxRows;
    /**
     * Vertical shift added to every y coordinate the paint methods draw at; layoutMain sets it
     * below image 354, and the other layouts set it to 0.
     */
    public static int yOffset;
    /**
     * Number of row tabs paintMain draws down the left: MenuState.entryCount capped at maxRows.
     */
    public static int visibleRows;
    public static int layoutSpare;
    public static int panelX;
    public static int panelY;
    private static int panelWidth;
    private static int titleHeight;
    public static int cellsLeft;
    public static int cellsTop;
    private static int cellsWidth;
    /**
     * Horizontal distance between cell origins in the grid; cellSize is two less, which leaves a
     * 2-pixel gap between cells.
     */
    public static int cellPitch;
    public static int cellSize;
    private static int minCellWidth;
    public static int infoX;
    public static int infoY;
    public static int infoWidth;
    public static int infoHeight;
    public static int detailHeight;
    /**
     * Height of the detail area under the compact title; at zero paintHeader draws only the title
     * frame. Only layoutCompact sets it in this class, and it sets it to 0.
     */
    public static int expandedHeight;
    public static int detailOffset;
    public static int detailSize;
    public static int sliderHeight;
    private static int tabsLeft;
    private static int tabsTop;
    private static int listX;
    public static int listY;
    private static int listWidth;
    public static int listHeight;
    private static int rowInsetX;
    private static int rowWidth;
    /**
     * Vertical distance from one list row to the next, including its 3-gap margin; paintList fills
     * rowPitch - spacing of it.
     */
    private static int rowPitch;
    private static int headerHeight;
    private static int iconX;
    private static int iconY;
    private static int iconHeight;
    private static int iconWidth;
    private static int barX;
    private static int barY;
    private static int barWidth;
    private static int barHeight;
    private static int statsX;
    private static int statsY;
    private static int statsHeight;
    public static int visibleItems;
    public static int reservedSpacing;
    public static int arrowHeight;
    public static int spacing;
    // Text styles: anchor, line height, colours
    private static int[] titleStyle;
    /**
     * Same seven-entry layout as titleStyle; index 1 of both arrays is never set and stays 0. Used
     * for the scrolling label of the selected list row.
     */
    private static int[] infoStyle;

    /**
     * Derives the grid screen from the screen size: a column of row tabs on the left, a panel
     * holding a title, one row of cells and an info box, then rebuilds both text boxes and selects
     * the cell under the cursor.
     */
    public static void layoutMain() {
        // Leaves room for the height of image 354 plus 2 pixels above everything paintMain draws.
        yOffset = 2 + Canvas.imageHeight(354);
        spacing = 2;
        arrowHeight = Canvas.imageHeight(2);
        cellWidth = 16;
        rowHeight = 16;
        gridMargin = 6;
        gridRightPad = 4;
        // The row tabs occupy gridMargin to gridMargin + cellWidth, so the panel starts right
        // after them; with the values above that is x = 22.
        gridLeft = gridMargin + cellWidth;
        minCellWidth = 22;
        areaWidth = Canvas.screenWidth - 8;
        areaHeight = Canvas.screenHeight - 12 - Canvas.imageHeight(354);
        gridTop = 2;
        // Example: a 176-pixel screen gives areaWidth 168 and gridWidth 168 - 6 - 16 - 4 = 142.
        gridWidth = areaWidth - gridMargin - cellWidth - gridRightPad;
        gridHeight = areaHeight - gridTop - 4;
        // Whole rows that fit after 4 pixels of padding; gridHeight 180 gives (180 - 4) / 16 = 11
        // rows.
        maxRows = (gridHeight - 4) / rowHeight;
        panelX = gridLeft;
        panelY = gridTop + 2;
        panelWidth = gridWidth;
        titleHeight = Canvas.fontHeight(1);
        cellsLeft = gridLeft + spacing;
        cellsWidth = gridWidth - spacing;
        // As many columns as fit at minCellWidth pixels each; any leftover width is spread into
        // the pitch below.
        columnCount = cellsWidth / minCellWidth;
        // Pitch is the usable width divided evenly per column. Then cellsWidth shrinks to
        // an exact multiple, dropping the remainder pixels. Example: cellsWidth 150 with
        // minCellWidth 22 gives 6 columns, pitch 25, width 150.
        cellPitch = cellsWidth / columnCount;
        cellsWidth = cellPitch * columnCount;
        cellSize = cellPitch - 2;
        // Centres the block of maxRows tabs in the grid by splitting the leftover height;
        // gridHeight 180 with 11 rows leaves 4 pixels, so the tabs start at 2 + 2 = 4.
        gridRowsTop = gridTop + (gridHeight - maxRows * rowHeight) / 2;
        cellsTop = panelY + titleHeight + 2;
        infoX = gridLeft + spacing;
        // The info box sits below the single row of cells with a gap of two spacings, and takes
        // whatever height is left after the title, cells and three gaps.
        infoY = cellsTop + cellSize + 2 * spacing;
        infoWidth = gridWidth - 2 * spacing;
        infoHeight = gridHeight - cellSize - titleHeight - 3 * spacing;
        // visibleRows is capped at maxRows, so paintMain never draws tabs past the grid.
        visibleRows = MenuState.entryCount;
        if (visibleRows > maxRows) {
            visibleRows = maxRows;
        }
        MenuState.displayMode = 1;
        Game.titleLineHeight = Canvas.fontHeight(1);
        // Both text boxes are replaced with new ones on each call, so any text or scroll state in
        // the previous boxes is dropped.
        Game.titleBox = new TextBox(panelWidth - 4, Game.titleLineHeight, 5);
        Game.titleBox.setMode(20);
        Game.infoLineHeight = infoHeight - 8;
        Game.infoBox = new TextBox(infoWidth - 8, Game.infoLineHeight, 0);
        Game.infoBox.setMode(0);
        Game.infoBox.maxWidth = infoWidth - 8 + Canvas.imageWidth(340) / 2 - 1;
        // The cell index is absolute: gridRow + rowOffset picks the row and gridColumn +
        // columnOffset the column. Both sums must already address a valid entry in
        // MenuState.cells.
        MenuState.select(MenuState.cells[MenuState.gridRow + MenuState.rowOffset][MenuState.gridColumn + MenuState.columnOffset]);
    }

    /**
     * Lays out the compact screen that paintHeader draws: a row of tabs centred vertically with
     * the header panel directly beneath, starting collapsed with no detail area.
     */
    public static void layoutCompact() {
        yOffset = 0;
        spacing = 2;
        tabsLeft = 8;
        tabsTop = 0;
        cellWidth = 16;
        rowHeight = 18;
        // Narrow margin when the tabs would not fit the screen
        if (MenuState.tabCount * cellWidth + 2 * tabsLeft > Canvas.screenWidth - 4) {
            // Example: 10 tabs need 10 * 16 + 2 * 8 = 176 pixels, which is more than 172 on a
            // 176-wide screen, so the margin drops to 2.
            tabsLeft = 2;
        }
        // The panel starts 2 pixels left of the first tab and is inset by the same amount on the
        // right (the shift doubles panelX), so it is centred horizontally.
        panelX = tabsLeft - 2;
        titleHeight = Canvas.fontHeight(1) + 3;
        panelWidth = Canvas.screenWidth - (panelX << 1);
        // Centres the tab row plus the title on the screen; with screenHeight 208, rowHeight 18
        // and titleHeight 15, tabsTop is (208 - 33) / 2 = 87 and panelY is 105.
        tabsTop = (Canvas.screenHeight - rowHeight - titleHeight) / 2;
        panelY = tabsTop + rowHeight;
        // paintHeader adds this height to the outer frame only while the slider is shown.
        sliderHeight = Canvas.imageHeight(27) + spacing;
        Game.infoLineHeight = Canvas.fontHeight(1);
        Game.infoBox = new TextBox(panelWidth - 8, Game.infoLineHeight, 0);
        Game.infoBox.setMode(0);
        Game.infoBox.maxWidth = panelWidth - 8 + 1;
        // Space left under the title down to the height of image 2 and five gaps; this class
        // stores it but does not read it.
        detailHeight = Canvas.screenHeight - Canvas.imageHeight(2) - panelY - titleHeight - 5 * spacing;
        expandedHeight = 0;
        detailOffset = 0;
        detailSize = 0;
        Game.titleLineHeight = Canvas.fontHeight(1);
        Game.titleBox = new TextBox(panelWidth - 3 * spacing, Game.titleLineHeight, 5);
        Game.titleBox.setMode(20);
    }

    /**
     * Paints the compact header: an outer frame sized to the title plus any expanded area, then
     * the inner detail panel with info text and optional slider, the tab strip, and finally the
     * title. It relies on the geometry set by layoutCompact.
     */
    public static void paintHeader(Graphics graphics) {
        int frameExtra;
        // The outer frame grows by four gaps, plus sliderHeight when the slider shows; collapsed
        // it adds 2 pixels. Example: spacing 2 and sliderHeight 10 give 18.
        if (expandedHeight > 0) {
            frameExtra = 4 * spacing;
            if (MenuState.showSlider) {
                frameExtra += sliderHeight;
            }
        } else {
            frameExtra = 2;
        }
        Canvas.drawPanel(graphics, panelX, panelY + yOffset, panelWidth, titleHeight + expandedHeight + frameExtra, 343, -1, 4211630, true);
        if (expandedHeight > 0) {
            // The inner panel starts just under the title and is expandedHeight plus three gaps
            // tall, so it fits inside the outer frame.
            Canvas.drawPanel(graphics, panelX, panelY + yOffset + titleHeight, panelWidth, expandedHeight + 3 * spacing, 340, -1, 4211630, true);
            if (Game.infoBox != null) {
                Game.infoBox.paint(graphics, panelX + 2 * spacing, panelY + yOffset + titleHeight + 1 + spacing, 20);
            }
            if (MenuState.showSlider) {
                // Arrow frames 7 and 8 of image 2 sit at the two ends of the slider row, centred
                // on half of sliderHeight.
                Canvas.drawFrameAnchored(graphics, panelX + 3, panelY + yOffset + titleHeight + expandedHeight + 3 * spacing + sliderHeight / 2, 2, 7, 6);
                Canvas.drawFrameAnchored(graphics, panelX + panelWidth - 3, panelY + yOffset + titleHeight + expandedHeight + 3 * spacing + sliderHeight / 2, 2, 8, 10);
                // The knob maps a value v from -range/2..range/2 onto 0..trackWidth. With
                // sliderRanges entry 10, range is 20; on a 100-pixel track v = 0 gives knobX 50
                // and v = 10 gives 100.
                int range = GameData.sliderRanges[MenuState.sliderIndex][1] << 1;
                // The track is the panel minus 8 pixels of padding, both arrow widths and the
                // 16-pixel knob, so the knob's right edge stays inside the arrows.
                int trackWidth = panelWidth - 8 - 2 * Canvas.imageWidth(2) - 16;
                int knobX = (Game.sliderValues[MenuState.sliderIndex] + range / 2) * trackWidth / range;
                // The knob is three nested rectangles, each inset by one more pixel, giving an
                // outline, a highlight and a face.
                graphics.setColor(0);
                graphics.fillRect(panelX + 4 + Canvas.imageWidth(2) + knobX, panelY + yOffset + titleHeight + expandedHeight + 3 + 2 * spacing, 16, sliderHeight - 3);
                graphics.setColor(15395309);
                graphics.fillRect(panelX + 4 + Canvas.imageWidth(2) + knobX + 1, panelY + yOffset + titleHeight + expandedHeight + 3 + 2 * spacing + 1, 14, sliderHeight - 3 - 2);
                graphics.setColor(6841473);
                graphics.fillRect(panelX + 4 + Canvas.imageWidth(2) + knobX + 2, panelY + yOffset + titleHeight + expandedHeight + 3 + 2 * spacing + 2 + 1, 13, sliderHeight - 5 - 2);
                // The shown number is the range base plus the slider value, drawn at the panel's
                // horizontal centre.
                Canvas.drawNumber(graphics, panelX + panelWidth / 2, panelY + yOffset + titleHeight + expandedHeight + 3 + 2 * spacing,
                        GameData.sliderRanges[MenuState.sliderIndex][0] + Game.sliderValues[MenuState.sliderIndex], 17, 27);
                // Frame 0 of image 24 is placed half the number's digit width left of centre, so
                // it lines up with the start of the centred number.
                Canvas.drawFrameAnchored(graphics,
                        panelX + panelWidth / 2 - Canvas.imageWidth(27)
                                * MapRenderer.digitCount(GameData.sliderRanges[MenuState.sliderIndex][0] + Game.sliderValues[MenuState.sliderIndex]) / 2,
                        panelY + yOffset + titleHeight + expandedHeight + 3 + 2 * spacing, 24, 0, 24);
            }
        }
        // The selected tab uses image 350, drawn one pixel left and one pixel higher than the
        // image 351 used for other tabs. The icon frame is tabIcons % 6, so only frames 0 to 5 are
        // drawn.
        for (int tab = 0; tab < MenuState.tabCount; tab++) {
            if (tab == MenuState.selectedTab) {
                Canvas.drawImage(graphics, tabsLeft + tab * cellWidth - 1, tabsTop + yOffset + 1, 350);
                Canvas.drawFrameAnchored(graphics, tabsLeft + tab * cellWidth + cellWidth / 2, tabsTop + yOffset + rowHeight / 2 + 1, 17, MenuState.tabIcons[tab] % 6, 3);
            } else {
                Canvas.drawImage(graphics, tabsLeft + tab * cellWidth, tabsTop + yOffset + 2, 351);
                Canvas.drawFrameAnchored(graphics, tabsLeft + tab * cellWidth + cellWidth / 2, tabsTop + yOffset + rowHeight / 2 + 2, 17, MenuState.tabIcons[tab] % 6, 3);
            }
        }
        // The title is painted last so it lies on top of the panel frames.
        if (Game.titleBox != null) {
            Game.titleBox.paint(graphics, panelX + 2 * spacing, panelY + yOffset + 2, 20);
        }
    }

    /**
     * Draws the grid that layoutMain lays out: the row tabs down the left, the panel with its
     * title, the cells of the selected row with the cursor cell framed, and the info box.
     */
    public static void paintMain(Graphics graphics) {
        Canvas.drawPanel(graphics, gridLeft, gridTop + yOffset, gridWidth, gridHeight, 340, -1, 4211630, true);
        // The tab highlight compares the on-screen row with gridRow, not with gridRow + rowOffset;
        // each tab is one pixel smaller than its slot, which leaves a gap between tabs.
        for (int row = 0; row < visibleRows; row++) {
            graphics.setColor(row == MenuState.gridRow ? 8091350 : 3290271);
            graphics.fillRect(gridMargin, gridRowsTop + yOffset + row * rowHeight, cellWidth - 1, rowHeight - 1);
        }
        if (Game.titleBox != null) {
            Game.titleBox.paint(graphics, panelX + 2 * spacing, panelY + yOffset, 20);
        }
        // Only the selected row's cells are drawn, starting at columnOffset. The loop stops at
        // columnCount or at the end of that row, whichever comes first.
        int[] cells = MenuState.cells[MenuState.gridRow + MenuState.rowOffset];
        for (int column = 0; column < columnCount && column + MenuState.columnOffset < cells.length; column++) {
            int x = cellsLeft + column * cellPitch;
            int cell = cells[column + MenuState.columnOffset];
            graphics.setColor(1644897);
            graphics.fillRect(x, cellsTop + yOffset, cellSize, cellSize);
            // A negative entry marks an empty cell, which keeps just the dark background;
            // otherwise columns 2 and 3 of the item's table row give the image and frame.
            if (cell >= 0) {
                Canvas.drawFrameAnchored(graphics, x + cellSize / 2, cellsTop + yOffset + cellSize / 2, ItemTable.rows[cell][2], ItemTable.rows[cell][3], 3);
            }
            if (column == MenuState.gridColumn) {
                graphics.setColor(255, 255, 0);
                // The cursor outline is drawn one pixel outside the cell on every side.
                graphics.drawRect(x - 1, cellsTop + yOffset - 1, cellSize + 1, cellSize + 1);
            }
        }
        if (Game.infoBox != null) {
            Game.infoBox.paint(graphics, infoX + 4, infoY + yOffset + 4, 20);
        }
    }

    /**
     * Lays out the item list within availableHeight: header height, row pitch, how many rows fit,
     * vertical centring and bar geometry. It then builds the two text boxes and the title text
     * from shopMode, and finally clamps the scroll window to the item count.
     */
    public static void layoutList(int availableHeight) {
        yOffset = 0;
        spacing = 2;
        MenuState.scrollable = false;
        headerHeight = spacing * 3 + Canvas.fontHeight(1);
        rowInsetX = spacing * 3;
        // Height left for rows after the header and one gap.
        int listSpace = availableHeight - (headerHeight + spacing);
        listX = 2 * spacing;
        listWidth = Canvas.screenWidth - 4 * spacing;
        iconHeight = 24;
        iconY = spacing;
        barY = spacing;
        barHeight = Canvas.fontHeight(1) + spacing;
        statsY = spacing + barHeight + spacing;
        statsHeight = Canvas.imageHeight(19) + spacing;
        // rowPitch is the taller of the 24-pixel icon and the bar-plus-stats stack, plus three
        // gaps. Example: font 12 and spacing 2 give barHeight 14; with image 19 at 8 pixels,
        // statsHeight is 10, so 24 vs 24 gives 24 + 6 = 30.
        rowPitch = iconHeight;
        if (rowPitch < barHeight + statsHeight) {
            rowPitch = barHeight + statsHeight;
        }
        rowPitch += 3 * spacing;
        rowWidth = listWidth - 5 * spacing;
        rowWidth = rowWidth - spacing;
        // Example: listSpace 180 / 30 gives 6 rows; this is capped at itemCount, and scrolling is
        // enabled only when fewer rows than items fit.
        visibleItems = listSpace / rowPitch;
        if (MenuState.upgradeList) {
            if (visibleItems > MenuState.itemCount) {
                visibleItems = MenuState.itemCount;
            }
            if (visibleItems < MenuState.itemCount) {
                MenuState.scrollable = true;
            }
        } else {
            if (visibleItems > MenuState.itemCount) {
                visibleItems = MenuState.itemCount;
            }
            if (visibleItems < MenuState.itemCount) {
                MenuState.scrollable = true;
            }
        }
        iconWidth = 24;
        iconX = spacing;
        barX = iconX + iconWidth + spacing;
        // The bar fills the row to the right of the icon with gaps on both sides; the stats line
        // uses the same left edge.
        barWidth = rowWidth - iconWidth - iconX - 2 * spacing;
        statsX = iconX + iconWidth + spacing;
        // Only the rows are centred in listSpace (the header is not counted), and the result is
        // then pushed below image 354.
        listY = (listSpace - visibleItems * rowPitch) / 2;
        listY = listY + Canvas.imageHeight(354);
        // The panel covers all visible rows, the header and two gaps.
        listHeight = visibleItems * rowPitch + headerHeight + (spacing << 1);
        Game.titleLineHeight = Canvas.fontHeight(1);
        Game.titleBox = new TextBox(listWidth - 10, Game.titleLineHeight, 5);
        Game.titleBox.setMode(20);
        Game.infoLineHeight = Canvas.fontHeight(1);
        Game.infoBox = new TextBox(barWidth - 2, Game.infoLineHeight, 5);
        Game.infoBox.setMode(0);
        String title;
        // shopMode 0 selects one title, 1 or 2 another, and any other value a third.
        if (Game.shopMode == 0) {
            title = Strings.get(65552);
        } else if (Game.shopMode != 2 && Game.shopMode != 1) {
            title = Strings.get(110);
        } else {
            title = Strings.get(65571);
        }
        titleStyle = new int[7];
        infoStyle = new int[7];
        titleStyle[0] = 20;
        titleStyle[2] = Canvas.fontHeight(1);
        titleStyle[3] = 1;
        titleStyle[4] = 0;
        titleStyle[5] = 16777215;
        titleStyle[6] = 16752800;
        infoStyle[0] = 6;
        infoStyle[2] = Canvas.fontHeight(1);
        infoStyle[3] = 1;
        infoStyle[4] = 0;
        infoStyle[5] = 1644897;
        infoStyle[6] = 0;
        // Reconfiguring after construction replaces mode 20 with mode 10. Only the title gets text
        // here; the info box is filled in paintList when a selected label needs scrolling.
        Game.titleBox.reset();
        Game.titleBox.margin = 8;
        Game.titleBox.setMode(10);
        Game.titleBox.lineHeight = Canvas.fontHeight(1);
        Game.titleBox.setText(title, titleStyle);
        Game.infoBox.reset();
        Game.infoBox.margin = 8;
        Game.infoBox.setMode(10);
        Game.infoBox.lineHeight = Canvas.fontHeight(1) + 2;
        // Keep the visible window inside the list
        if (MenuState.firstVisible + visibleItems > MenuState.itemCount) {
            // cursor is relative to firstVisible, so both shift together and the selected item
            // stays the same. Example: itemCount 10, visibleItems 6, firstVisible 7 and cursor 1
            // become firstVisible 4 and cursor 4, still item 8.
            MenuState.cursor += MenuState.firstVisible - (MenuState.itemCount - visibleItems);
            MenuState.firstVisible = MenuState.itemCount - visibleItems;
        }
    }

    /**
     * Paints the list laid out by layoutList: the panel and title, a scrollbar when the items
     * overflow, then each visible row with its icon, progress bar, label, stat pips and a price or
     * amount. rowY advances by rowPitch per row.
     */
    public static void paintList(Graphics graphics) {
        graphics.setColor(127, 0, 0);
        Canvas.drawPanel(graphics, listX, listY + yOffset, listWidth, listHeight, 340, -1, 4211630, true);
        if (Game.titleBox != null) {
            Game.titleBox.paint(graphics, listX + spacing * 3, listY + (spacing << 1) + yOffset, 20);
        }
        int rowY = listY + headerHeight;
        if (MenuState.scrollable) {
            Canvas.drawFrameAnchored(graphics, listX + listWidth - 2, listY + headerHeight + 1 + yOffset, 2, 5, 17);
            Canvas.drawFrameAnchored(graphics, listX + listWidth - 2, listY + listHeight - 2 * spacing - 1 + yOffset, 2, 6, 33);
            int lastIndex = MenuState.itemCount - 1;
            int trackHeight = listHeight - headerHeight - 2 * spacing - 4 - 2 * Canvas.imageHeight(2);
            // The thumb length is the track scaled by the track's share of the total row height,
            // with a floor of 4 pixels. Example: track 150, 10 items, pitch 30 gives 150 * 150 /
            // 300 = 75.
            int thumbHeight = trackHeight * trackHeight / (MenuState.itemCount * rowPitch);
            if (thumbHeight < 4) {
                thumbHeight = 4;
            }
            // The thumb position follows the absolute index firstVisible + cursor: item 0 puts it
            // at the top and lastIndex puts it at trackHeight - thumbHeight.
            int thumbY = (MenuState.firstVisible + MenuState.cursor) * (trackHeight - thumbHeight) / lastIndex;
            graphics.setColor(0);
            graphics.fillRect(listX + listWidth - 2 - 2, listY + headerHeight + 2 + thumbY + Canvas.imageHeight(2) + yOffset, 4, thumbHeight);
            graphics.setColor(15395309);
            graphics.fillRect(listX + listWidth - 2 - 2 + 1, listY + headerHeight + 2 + thumbY + Canvas.imageHeight(2) + 1 + yOffset, 2, thumbHeight - 2);
            graphics.setColor(6841473);
            graphics.fillRect(listX + listWidth - 2 - 2 + 1, listY + headerHeight + 2 + thumbY + Canvas.imageHeight(2) + 2 + yOffset, 1, thumbHeight - 3);
        }
        for (int row = 0; row < visibleItems; row++) {
            byte item = MenuState.items[MenuState.firstVisible + row];
            graphics.setColor(1644897);
            // The selected row gets a yellow frame half a gap larger on each side, then its body
            // is filled in the highlight colour instead of the dark one.
            if (MenuState.cursor == row) {
                graphics.setColor(255, 255, 0);
                graphics.fillRect(listX + rowInsetX - spacing / 2, rowY - spacing / 2 + yOffset, rowWidth + spacing, rowPitch);
                graphics.setColor(8091350);
            }
            graphics.fillRect(listX + rowInsetX, rowY + yOffset, rowWidth, rowPitch - spacing);
            if (MenuState.upgradeList) {
                graphics.setColor(127, 127, 127);
                graphics.fillRect(listX + rowInsetX + iconX, rowY + iconY + yOffset, iconWidth, iconHeight);
                // Completed upgrades show image 54 and others image 68, both centred in a grey
                // square.
                if (Progress.isUpgradeComplete(item)) {
                    Canvas.drawFrameAnchored(graphics, listX + rowInsetX + iconX + iconWidth / 2, rowY + iconY + iconWidth / 2 + yOffset, 54, 0, 3);
                } else {
                    Canvas.drawFrameAnchored(graphics, listX + rowInsetX + iconX + iconWidth / 2, rowY + iconY + iconWidth / 2 + yOffset, 68, 0, 3);
                }
            } else {
                if (MenuState.cursor == row) {
                    Canvas.drawPanel(graphics, listX + rowInsetX + iconX, rowY + iconY + yOffset, iconWidth, iconHeight, 348, -1, 2763213, true);
                } else {
                    Canvas.drawPanel(graphics, listX + rowInsetX + iconX, rowY + iconY + yOffset, iconWidth, iconHeight, 349, -1, 3290271, true);
                }
                Canvas.drawFrameAnchored(graphics, listX + rowInsetX + iconX + iconWidth / 2, rowY + iconY + iconWidth / 2 + yOffset, ItemTable.rows[item][2], ItemTable.rows[item][3], 3);
            }
            // Progress bar: white part is the remaining work
            graphics.setColor(192, 192, 192);
            graphics.fillRect(listX + rowInsetX + barX, rowY + barY + yOffset, barWidth, barHeight);
            int innerWidth = barWidth - 2;
            int remainingWidth;
            int percent;
            if (MenuState.upgradeList) {
                if (Progress.isUpgradeComplete(item)) {
                    // A complete entry shows the full white bar and percent 0.
                    remainingWidth = innerWidth;
                    percent = 0;
                } else {
                    // Progress runs up to rows[item][0] * 100. Example: rows[item][0] 5, progress
                    // 250 and innerWidth 100 give remainingWidth 50 and percent 50.
                    remainingWidth = innerWidth - Progress.upgradeProgress[item] * innerWidth / (ItemTable.rows[item][0] * 100);
                    percent = Progress.upgradeProgress[item] / ItemTable.rows[item][0];
                }
            } else if (Progress.isItemComplete(item)) {
                remainingWidth = innerWidth;
                percent = 0;
            } else {
                remainingWidth = innerWidth - Progress.itemProgress[item] * innerWidth / (ItemTable.rows[item][0] * 100);
                percent = Progress.itemProgress[item] / ItemTable.rows[item][0];
            }
            if (remainingWidth > 0) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(listX + rowInsetX + barX + 1, rowY + barY + 1 + yOffset, remainingWidth, barHeight - 2);
            }
            String label = "";
            // Clips to the inside of the bar so a long label cannot spill into the stats area.
            graphics.setClip(listX + rowInsetX + barX + 1, rowY + barY + yOffset, barWidth - 2, barHeight);
            // Label order: 100 percent picks string 65690, percent 0 or any item-list row then
            // picks the item's name, and 1 to 99 percent overrides both with the remaining share,
            // e.g. percent 40 shows "60%".
            if (percent == 100) {
                label = Strings.get(65690);
            }
            if (percent == 0 || !MenuState.upgradeList) {
                if (MenuState.upgradeList) {
                    label = Strings.get(ItemTable.rows[item][1]);
                } else {
                    label = Strings.get(ItemTable.rows[item][1]);
                }
            }
            if (percent > 0 && percent < 100) {
                label = (100 - percent) + "%";
            }
            int anchor = 3;
            int textX = barWidth / 2;
            boolean scrolls = false;
            // Labels too wide for the bar scroll when the row is selected
            if (Canvas.textWidth(label, Canvas.font(1)) > barWidth - 2) {
                anchor = 6;
                textX = 1;
                if (MenuState.cursor == row) {
                    scrolls = true;
                }
            }
            if (scrolls) {
                // The box is rebuilt from the label only while Game.infoDirty is set, and clearing
                // it lets later frames keep painting the same box and its scroll state.
                if (Game.infoDirty) {
                    Game.infoBox.init(barWidth - 2, Game.infoLineHeight, 5);
                    Game.infoBox.setText(label, infoStyle);
                    Game.infoBox.reset();
                    Game.infoBox.margin = 8;
                    Game.infoDirty = false;
                }
                if (Game.infoBox != null) {
                    Game.infoBox.paint(graphics, listX + rowInsetX + barX + textX, rowY + barY + barHeight / 2 + yOffset, anchor);
                }
            } else {
                Canvas.drawString(graphics, listX + rowInsetX + barX + textX, rowY + barY + barHeight / 2 + yOffset, label, 1, anchor, 0, 1644897, 0);
            }
            // Restores the full-screen clip before the stats line is drawn.
            graphics.setClip(0, 0, Canvas.screenWidth, Canvas.screenHeight);
            if (Game.shopMode == 0) {
                // Adding 100000 before the modulo keeps the result in 0..999 for scores down to
                // -100000. Example: score 20 gives red 235 and green 148 - 48 = 100; score 100
                // gives red 155 - 16 = 139 and green 228.
                int score = (NoteSequencer.calculateScore(item, false) + 100000) % 1000;
                int red = 255 - score;
                int green = score + 128;
                if (score > 96) {
                    red -= score - 96 << 2;
                }
                if (score < 32) {
                    green -= 32 - score << 2;
                }
                graphics.setColor(red, green, 0);
                graphics.drawRect(listX + rowInsetX + statsX, rowY + statsY + yOffset, barWidth - 1, statsHeight - 1);
                // The colored fill starts just right of five stat-image widths, leaving room for
                // the pips.
                graphics.fillRect(listX + 5 * Canvas.imageWidth(19) + rowInsetX + statsX + spacing / 2 + 1, rowY + statsY + yOffset,
                        barWidth - 5 * Canvas.imageWidth(19) - spacing / 2 - 1, statsHeight);
            }
            if (Game.shopMode < 3) {
                int statX = listX + rowInsetX + statsX + spacing / 2;
                // Four stats, each drawn as rows[item][5 + stat] copies of frame stat of image 19,
                // moving x one image width per pip.
                for (int stat = 0; stat < 4; stat++) {
                    for (int pip = 0; pip < ItemTable.rows[item][stat + 5]; pip++) {
                        Canvas.drawFrame(graphics, statX, rowY + statsY + spacing / 2 + yOffset, 19, stat);
                        statX += Canvas.imageWidth(19);
                    }
                }
            }
            if (Game.shopMode == 0) {
                // The price from column 4 is drawn ending at the bar's right edge, with frame 0 of
                // image 24 just left of its digits.
                Canvas.drawNumber(graphics, listX + rowInsetX + barWidth + barX - spacing / 2, rowY + statsY + spacing / 2 + yOffset, ItemTable.rows[item][4], 24, 27);
                Canvas.drawFrameAnchored(graphics, listX + rowInsetX + barWidth + barX - spacing / 2 - Canvas.imageWidth(27) * MapRenderer.digitCount(ItemTable.rows[item][4]),
                        rowY + statsY + spacing / 2 + yOffset, 24, 0, 24);
            } else {
                int amount;
                if (MenuState.upgradeList) {
                    // Outside shopMode 0 the right-hand number is progress / 1000, marked with
                    // frame 1 of image 24, and nothing is drawn while that amount is 0.
                    amount = Progress.upgradeProgress[item] / 1000;
                } else {
                    amount = Progress.itemProgress[item] / 1000;
                }
                if (amount > 0) {
                    Canvas.drawNumber(graphics, listX + rowInsetX + barWidth + barX - spacing / 2, rowY + statsY + spacing / 2 + yOffset, amount, 24, 27);
                    Canvas.drawFrameAnchored(graphics, listX + rowInsetX + barWidth + barX - spacing / 2 - Canvas.imageWidth(27) * MapRenderer.digitCount(amount),
                            rowY + statsY + spacing / 2 + yOffset, 24, 1, 24);
                }
            }
            rowY += rowPitch;
        }
    }
}
