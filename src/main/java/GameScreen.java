/*
 * Runs the game's state machine for Canvas's frame loop, which calls update once a frame, then
 * paint, and forwards every key press, repeat and release. In state 2 each update loads the images
 * and asks ScreenController for the next state, opening menu 0 when that is 1. In state 8, update
 * advances the round clock, slides a pending money change into the top bar, and steps mini-game 1
 * (NoteSequencer) or mini-game 2 (BattleState). keyPressed sends each key to the first matching
 * handler in a fixed order, and paint draws the views in a matching order. heldAction is set on a
 * press and cleared on a release, and update reads it to drive holds. startLevel has to run before
 * state 8 is used, since it sizes MapRenderer's unit queues and places the cursor.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The game's state and its views: 2 loading, 1 the menus, 8 the map with what opens over it
 * (the pause menu, the lists, the grid, the tab panel, the character picker and the two
 * mini-games).
 */
public final class GameScreen {
    public static int state;
    public static int tickCounter;
    public static boolean showTitle;

    // The kind of game chosen in the menus
    public static boolean levelStarted;
    public static boolean isChallenge;
    public static boolean editMode;
    public static boolean hasTutorial;
    /**
     * The challenge menu's choice, else 0; it indexes levels and bestScores, which each have one
     * row, so it can only be 0 here.
     */
    public static int levelIndex;
    /** One challenge slot a level; the game has one level. */
    public static int slotLimit = 1;
    public static int bestScore;
    /**
     * Sized from slotLimit once, when the class is set up.
     */
    public static int[] bestScores = new int[slotLimit];

    /**
     * The level's tuning: money at start, round length in frames, mini-game 1's progress low and
     * high marks, variation chance (percent) and most variations.
     */
    private static int[][] levels = {{100, 900, 2, 6, 40, 3}};

    // The map
    public static int timeLeft;
    public static int tileCol;
    public static int tileRow;
    public static int tileTypeAt;
    public static int focusX;
    public static int focusY;
    /**
     * The map's scroll, passed to drawMap; only moveCursor and startLevel change it.
     */
    private static int offsetX;
    private static int offsetY;
    public static int cameraX;
    public static int cameraY;
    public static int firstTileCol;
    public static int firstTileRow;
    public static int endTileCol;
    public static int endTileRow;
    public static boolean hasSelection;
    public static int selectedSlot;
    public static boolean isPaused;
    public static boolean isSpinning;
    public static boolean lastActionOk = true;
    public static boolean isTooling;
    public static int lastSlotX = -1;
    public static int lastSlotZ;
    /**
     * Station index and kind saved for BattleState.credit; kind 3 credits supply, any other kind
     * credits charge.
     */
    public static int lastTarget;
    public static int lastTargetType;

    // The top bar
    public static int money;
    /**
     * Screen x of the sliding money change, 0 when none; pendingDelta is the amount not yet added
     * to money.
     */
    public static int changeX;
    public static int pendingDelta;
    /**
     * Whole seconds of play, since frames run every 66 ms: 45 frames give 3.
     */
    public static int elapsedTicks;
    public static int barWidth;
    public static int[] slotCounts = new int[4];
    public static int roundTicks;
    public static int roundLimit = 1;
    public static int gaugeValue;

    // The tutorial panel
    public static TextBox tutorialBox;
    /**
     * How far the tutorial panel still has to slide in, from 100 down by 10 a frame, so 10 frames.
     */
    public static int barFill;
    public static int buttonWidth;
    public static int buttonGap;
    public static int buttonX;

    // The views over the map
    public static boolean isMenuOpen;
    public static boolean isShopOpen;
    public static boolean isInventory;
    public static boolean isPicking;
    private static boolean tabsOpen;
    private static boolean battleOpen;
    public static int pickIndex;
    /** The player's look as picked: variant, hat, head, body, legs. */
    public static int[] levelPicks = new int[5];
    /**
     * Number of choices for each of the five picks; pickKey skips any pick with one choice or
     * fewer.
     */
    public static int[] levelPickLimits = {2, 4, 4, 5, 3};

    /** The mini-games' message box. */
    public static TextBox messageBox;

    /** The game action of the key held down, 0 for none. */
    private static int heldAction;

    /**
     * Sets up a level from its levels row: money, round length and mini-game 1 tuning. It closes
     * every view and menu, sorts the units and sizes the unit queues. It counts the customers,
     * unpacks the player's look and puts the cursor on unit 0's tile.
     */
    public static void startLevel() {
        levelIndex = isChallenge ? Game.menuSelection : 0;
        int[] level = levels[levelIndex];
        money = level[0];
        pendingDelta = changeX = 0;
        roundLimit = level[1];
        Game.progress = 0;
        Game.progressLow = level[2];
        Game.progressHigh = level[3];
        Game.variationChance = level[4];
        Game.maxVariations = level[5];
        timeLeft = 0;
        roundTicks = 0;
        isMenuOpen = isShopOpen = isInventory = isPicking = tabsOpen = battleOpen = false;
        Game.minigameRunning = Game.showResult = false;
        hasSelection = false;
        Menu.current = null;
        Menu.fromGame = false;
        GameMap.sort();
        // One queue slot per unit: at most every unit waits for a tile in front of it.
        int units = SongTable.entities.length;
        MapRenderer.pendingUnits = new int[units];
        MapRenderer.pendingArgX = new int[units];
        MapRenderer.pendingArgY = new int[units];
        MapRenderer.pendingTileX = new int[units];
        MapRenderer.pendingTileY = new int[units];
        // Counts customers: entities whose id is from 100 up to 199, the same test Board.tileType
        // uses for CUSTOMER.
        slotCounts[3] = 0;
        for (int i = 0; i < SongTable.entities.length; i++) {
            if (SongTable.entities[i][0] >= 100 && SongTable.entities[i][0] < 200) {
                slotCounts[3]++;
            }
        }
        barWidth = Canvas.imageWidth(358) + 16;
        // The look is packed in entity 0's field 22; it is split into the five picks so pickKey
        // can step each part and pack them back.
        int look = SongTable.entities[0][22];
        levelPicks = new int[] {SongTable.variantOf(look), SongTable.hatFrameOf(look), SongTable.headFrameOf(look),
            SongTable.bodyFrameOf(look), SongTable.legFrameOf(look)};
        offsetX = offsetY = 0;
        // Screen point of tile 0,0 before scrolling: centred across, 16 pixels below the top bar
        // image.
        focusX = Canvas.screenWidth / 2 - MapRenderer.tileWidth / 2;
        focusY = Canvas.imageHeight(354) + 16;
        // Needs focusX, focusY and the zeroed offsets set first, since it places the scroll from
        // them.
        moveCursor(SongTable.entities[0][1], SongTable.entities[0][2]);
        tutorialBox = null;
        if (hasTutorial && levelIndex == 0) {
            showTutorial();
        }
        Game.nextState = 8;
        state = 8;
    }

    /** Slides the tutorial panel in. */
    public static void showTutorial() {
        // The buttons start at the right screen edge and barFill starts full, so update can count
        // the slide down.
        buttonGap = 4;
        buttonX = Canvas.screenWidth;
        buttonWidth = Canvas.imageHeight(354) + 6;
        barFill = 100;
        tutorialBox = new TextBox(Canvas.screenWidth - 24, 40, 0);
        tutorialBox.setText(Strings.get(65720), new int[] {20, 0, Canvas.fontHeight(1), 0, 0, 0x401a10, 0});
        // MapRenderer's panel ends 6 pixels above the text's end plus the height: 6 more below it.
        tutorialBox.height += 12;
    }

    /** Puts the cursor on a tile and scrolls the map so that it stays on screen. */
    private static void moveCursor(int col, int row) {
        // Moves off the board are ignored, so an arrow key pressed at an edge does nothing.
        if (col < 0 || row < 0 || col >= Board.cols || row >= Board.rows) {
            return;
        }
        tileCol = col;
        tileRow = row;
        tileTypeAt = Board.tileType(col, row);
        // A one-tile window round the cursor, in each direction.
        firstTileCol = col - 1;
        endTileCol = col + 1;
        firstTileRow = row - 1;
        endTileRow = row + 1;
        Board.select(col, row);
        // Isometric placement: column 3, row 1 lands 1.5 tile widths right of focusX and 2.5 tile
        // heights below focusY.
        int x = focusX + (col - row) * (MapRenderer.tileWidth / 2) + MapRenderer.tileWidth / 2;
        int y = focusY + (col + row) * (MapRenderer.tileHeight / 2) + MapRenderer.tileHeight / 2;
        int margin = 3 * MapRenderer.tileWidth;
        // Keeps the old scroll unless the cursor would come within margin of an edge; then it
        // moves just enough. If the cursor sits 10 pixels from the left, offsetX drops to x -
        // margin. Because max is applied last, the right-edge bound wins on a screen narrower than
        // two margins.
        offsetX = Math.max(x - Canvas.screenWidth + margin, Math.min(offsetX, x - margin));
        offsetY = Math.max(y - Canvas.screenHeight + margin, Math.min(offsetY, y - margin));
        // The cursor's point on screen after scrolling.
        cameraX = x - offsetX;
        cameraY = y - offsetY;
    }

    public static void closeMenu() {
        isMenuOpen = false;
        Menu.current = null;
        Menu.fromGame = false;
    }

    /**
     * Returns before any play step outside state 8 or while the pause menu is open, so timers, the
     * money slide and both mini-games stop under the menu.
     */
    public static void update() {
        if (state == 2) {
            Canvas.loadImages();
            state = ScreenController.checkState();
            if (state == 1) {
                Menu.open(0);
            }
        }
        if (state != 8 || isMenuOpen) {
            return;
        }
        timeLeft++;
        elapsedTicks = timeLeft / 15;
        // Counts up to roundLimit and then holds there.
        if (roundTicks < roundLimit) {
            roundTicks++;
        }
        gaugeValue = Game.progress;
        // drawTopBar centres the change 5 pixels and its sign left of changeX, and the money 22
        // pixels right of the top bar's centre piece: there the change is paid.
        if (changeX > 0 && (changeX -= 6) <= (Canvas.screenWidth - Canvas.imageWidth(354)) / 2 + 27 + Canvas.imageWidth(360)) {
            money += pendingDelta;
            pendingDelta = changeX = 0;
        }
        if (tutorialBox != null && barFill > 0) {
            barFill -= 10;
        }
        if (Game.minigameRunning) {
            // Any arrow held during mini-game 1 turns speedBoost on; this method never turns it
            // off.
            if (heldAction == Canvas.LEFT || heldAction == Canvas.RIGHT || heldAction == Canvas.UP || heldAction == Canvas.DOWN) {
                NoteSequencer.speedBoost = true;
            }
            NoteSequencer.update();
        }
        if (battleOpen) {
            // Holding is true only while fire is held and the battle is running;
            // BattleState.update raises the marker while holding and lowers it otherwise.
            BattleState.holding = heldAction == Canvas.FIRE && BattleState.state == 1;
            // Closes once update reports the end, after the last lane has credited the station.
            battleOpen = !BattleState.update();
        }
    }

    /**
     * Draws the menus in state 1, then mini-game 1 or its result list, or the battle, over the
     * whole screen. Otherwise it draws the map, tutorial panel and top bar, then one view in the
     * order picker, shop, inventory, tabs. The pause menu goes on top and returns before the
     * markers.
     */
    public static void paint(Graphics g) {
        ScreenController.clearBackground(g);
        if (state == 1 && Menu.current != null) {
            paintMenu(g);
            return;
        }
        if (state != 8) {
            return;
        }
        if (Game.minigameRunning || Game.showResult) {
            StatusPanel.paint(g, 1, Game.minigameRunning);
            if (Game.showResult) {
                // Places the list so that its bottom meets Panel.y.
                ItemListLayout.yOffset = Panel.y - ItemListLayout.listY - ItemListLayout.listHeight;
                ItemListLayout.paintList(g);
            }
            MapRenderer.drawRightMarker(g, Game.showResult ? 0 : -1);
            return;
        }
        if (battleOpen) {
            StatusPanel.paint(g, 2, true);
            MapRenderer.drawRightMarker(g, 1);
            return;
        }
        MapRenderer.drawMap(g, offsetX, offsetY);
        if (tutorialBox != null) {
            MapRenderer.drawBottomPanel(g);
        }
        MapRenderer.drawTopBar(g);
        if (isPicking) {
            MapRenderer.drawUnitIcons(g);
        } else if (isShopOpen) {
            ItemListLayout.paintList(g);
        } else if (isInventory) {
            ItemListLayout.paintMain(g);
        } else if (tabsOpen) {
            ItemListLayout.paintHeader(g);
        }
        if (isMenuOpen) {
            paintMenu(g);
            return;
        }
        boolean viewOpen = isPicking || isShopOpen || isInventory || tabsOpen;
        MapRenderer.drawLeftMarker(g, viewOpen ? -1 : 2);
        MapRenderer.drawRightMarker(g, viewOpen ? 1 : -1);
    }

    private static void paintMenu(Graphics g) {
        ScreenController.paintScreen(g, Menu.current);
        ScreenController.paintContent(g, Menu.current);
        ScreenController.paintScrollArrows(g, Menu.current);
    }

    /**
     * Any release clears the held action, so with two keys down, letting go of either one ends the
     * hold.
     */
    public static void keyReleased(int key, int action) {
        heldAction = 0;
        BattleState.pressed = false;
    }

    public static void keyPressed(int key, int action) {
        heldAction = action;
        // The first matching branch wins: the back soft key (-7) closes the views only when no
        // menu, mini-game, result list or battle has taken the key first.
        if (state == 1 || state == 8 && isMenuOpen) {
            if (Menu.current != null) {
                Menu.current.keyPressed(key, action);
            }
        } else if (state == 8 && Game.minigameRunning) {
            // The first fire starts mini-game 1; a later fire sets holdState only when it is 0.
            if (action == Canvas.FIRE && NoteSequencer.gameState == 0) {
                NoteSequencer.gameState = 1;
            } else if (action == Canvas.FIRE && NoteSequencer.holdState == 0) {
                NoteSequencer.holdState = 1;
            }
        } else if (state == 8 && Game.showResult) {
            resultKey(action);
        } else if (state == 8 && battleOpen) {
            battleKey(key, action);
        } else if (state == 8 && key == -7) {
            isPicking = isShopOpen = isInventory = tabsOpen = false;
        } else if (state == 8 && isPicking) {
            pickKey(action);
        } else if (state == 8 && isShopOpen) {
            listKey(action);
        } else if (state == 8 && isInventory) {
            gridKey(action);
        } else if (state == 8 && tabsOpen) {
            tabKey(action);
        } else if (state == 8) {
            mapKey(key, action);
        }
    }

    private static void mapKey(int key, int action) {
        // The left soft key opens pause menu 7 over the map.
        if (key == -6) {
            isMenuOpen = true;
            Menu.openOverGame(7);
        } else if (action == Canvas.UP) {
            moveCursor(tileCol, tileRow - 1);
        } else if (action == Canvas.DOWN) {
            moveCursor(tileCol, tileRow + 1);
        } else if (action == Canvas.LEFT) {
            moveCursor(tileCol - 1, tileRow);
        } else if (action == Canvas.RIGHT) {
            moveCursor(tileCol + 1, tileRow);
        } else if (action == Canvas.FIRE && tutorialBox != null) {
            tutorialBox = null;
        } else if (action == Canvas.FIRE) {
            fireOnTile();
        } else if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM3) {
            // Keys 1 to 3 open screens 1 to 3, and the list fills the height between the top bar
            // and the soft keys.
            Screens.open(key - Canvas.KEY_NUM0);
            ItemListLayout.layoutList(Canvas.screenHeight - SoftKeys.height - Canvas.imageHeight(354));
        } else if (key == Canvas.KEY_NUM4) {
            isInventory = true;
            ItemListLayout.layoutMain();
        } else if (key == Canvas.KEY_NUM5) {
            tabsOpen = true;
            ItemListLayout.layoutCompact();
            // Opens on the tab chosen last time.
            MenuState.selectTab(MenuState.selectedTab);
        } else if (key == Canvas.KEY_NUM6) {
            isPicking = true;
        }
    }

    private static void fireOnTile() {
        int unit = GameMap.unitAt(tileCol, tileRow);
        // A customer starts mini-game 1, a station starts mini-game 2, another unit is selected,
        // and anything else clears the selection.
        if (tileTypeAt == Board.CUSTOMER) {
            // The last round's message would show beside the intro.
            GameData.messageTimer = 0;
            NoteSequencer.startGame(unit, 0, false);
            StatusPanel.setupLayout(1);
            Game.minigameRunning = true;
        } else if (tileTypeAt == Board.STATION) {
            // Draws until it hits an available recipe; recipe 0 is always available, so the draw
            // always has a match.
            int recipe = Rng.nextInt(GameData.rowCount);
            while (!GameData.isRowAvailable(recipe)) {
                recipe = Rng.nextInt(GameData.rowCount);
            }
            lastSlotZ = 11;
            // Saved before the battle starts, so credit at its end reaches this station.
            lastTargetType = Board.kindAt(tileCol, tileRow);
            lastTarget = Board.stationIndex(tileCol, tileRow);
            BattleState.start(recipe);
            StatusPanel.setupLayout(2);
            battleOpen = true;
        } else if (unit >= 0) {
            // With a selection, Board.isHighlighted marks the stations of kinds 3 and 4.
            hasSelection = true;
            selectedSlot = unit;
        } else {
            hasSelection = false;
        }
    }

    /** The result list: up and down choose a recipe, fire scores it. */
    private static void resultKey(int action) {
        if (action == Canvas.FIRE) {
            // The highlighted entry is the window's first row plus the cursor.
            int recipe = MenuState.items[MenuState.firstVisible + MenuState.cursor];
            int score = NoteSequencer.calculateScore(recipe, false);
            if (isChallenge) {
                bestScores[levelIndex] = Math.max(bestScores[levelIndex], score);
                if (score > 0) {
                    // One bit per level: level 0 sets bit 1.
                    Progress.completed |= 1 << levelIndex;
                }
            } else {
                bestScore = Math.max(bestScore, score);
            }
            HG.saveScores();
            if (score > 0) {
                Progress.itemProgress[recipe] += 100;
            }
            // The price slides in from the right edge; a change still sliding is paid first.
            money += pendingDelta;
            // A positive score earns the recipe's price from column 4, a negative one costs it,
            // and zero gives no change.
            pendingDelta = score > 0 ? ItemTable.rows[recipe][4] : score < 0 ? -ItemTable.rows[recipe][4] : 0;
            changeX = pendingDelta != 0 ? Canvas.screenWidth : 0;
            Game.progress++;
            Game.showResult = false;
            isShopOpen = false;
            // Back to the state startLevel set, 8.
            state = Game.nextState;
        } else {
            listKey(action);
        }
    }

    private static void listKey(int action) {
        // The cursor moves inside the visible window first and scrolls only at its edge. With 4
        // visible, 6 items, cursor 3 and first row 0, two downs scroll to first row 2, and a third
        // does nothing. A key that moves nothing leaves infoDirty unset.
        if (action == Canvas.DOWN && MenuState.cursor < ItemListLayout.visibleItems - 1) {
            MenuState.cursor++;
        } else if (action == Canvas.DOWN && MenuState.firstVisible + ItemListLayout.visibleItems < MenuState.itemCount) {
            MenuState.firstVisible++;
        } else if (action == Canvas.UP && MenuState.cursor > 0) {
            MenuState.cursor--;
        } else if (action == Canvas.UP && MenuState.firstVisible > 0) {
            MenuState.firstVisible--;
        } else {
            return;
        }
        Game.infoDirty = true;
    }

    private static void gridKey(int action) {
        int row = MenuState.gridRow;
        int column = MenuState.gridColumn;
        if (action == Canvas.UP) {
            row--;
        } else if (action == Canvas.DOWN) {
            row++;
        } else if (action == Canvas.LEFT) {
            column--;
        } else if (action == Canvas.RIGHT) {
            column++;
        }
        // The move is made on copies and kept only if it stays in the visible window and inside
        // cells; otherwise the selection stays put.
        if (row >= 0 && row < ItemListLayout.visibleRows && column >= 0 && column < ItemListLayout.columnCount
                && column + MenuState.columnOffset < MenuState.cells[0].length) {
            MenuState.gridRow = row;
            MenuState.gridColumn = column;
            MenuState.select(MenuState.cells[row + MenuState.rowOffset][column + MenuState.columnOffset]);
        }
    }

    private static void tabKey(int action) {
        // Left gives -1, right gives +1, and any other key gives 0.
        int step = action == Canvas.LEFT ? -1 : action == Canvas.RIGHT ? 1 : 0;
        if (action == Canvas.DOWN) {
            ItemListLayout.expandedHeight = ItemListLayout.detailHeight;
        } else if (action == Canvas.UP) {
            ItemListLayout.expandedHeight = 0;
        } else if (ItemListLayout.expandedHeight == 0) {
            // Wraps round: from tab 0, left gives (0 - 1 + tabCount) % tabCount, the last tab.
            MenuState.selectTab((MenuState.selectedTab + step + MenuState.tabCount) % MenuState.tabCount);
        } else if (MenuState.showSlider) {
            int half = GameData.sliderRanges[MenuState.sliderIndex][1];
            int value = Game.sliderValues[MenuState.sliderIndex] + step;
            // Clamped to plus or minus the half range: slider 0 runs from -10 to 10, slider 1 from
            // -5 to 5.
            Game.sliderValues[MenuState.sliderIndex] = Math.max(-half, Math.min(half, value));
        }
    }

    private static void pickKey(int action) {
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            // Adding 4 modulo 5 steps back one pick.
            int step = action == Canvas.LEFT ? 4 : 1;
            do {
                pickIndex = (pickIndex + step) % 5;
            } while (levelPickLimits[pickIndex] <= 1);
        } else if (action == Canvas.UP || action == Canvas.DOWN) {
            int limit = levelPickLimits[pickIndex];
            // Down adds limit - 1, which steps back one modulo limit: a hat at 0 with limit 4 goes
            // to 3.
            levelPicks[pickIndex] = (levelPicks[pickIndex] + (action == Canvas.UP ? 1 : limit - 1)) % limit;
            // Packs the look back at once, so the player shows the change.
            SongTable.entities[0][22] = SongTable.pack(levelPicks);
        }
    }

    private static void battleKey(int key, int action) {
        // The back soft key closes the battle without crediting the station.
        if (key == -7) {
            battleOpen = false;
        } else if (action == Canvas.FIRE && BattleState.state == 0) {
            // The first fire starts the run; after that, fire only sets pressed, which a key
            // release clears.
            BattleState.state = 1;
        } else if (action == Canvas.FIRE) {
            BattleState.pressed = true;
        } else if (action == Canvas.LEFT && BattleState.selectedLane > 0) {
            BattleState.selectedLane--;
        } else if (action == Canvas.RIGHT && BattleState.selectedLane < BattleState.laneCount - 1) {
            BattleState.selectedLane++;
        }
    }
}
