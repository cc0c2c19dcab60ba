/*
 * Paints an isometric scene and its heads-up pieces through a MIDP Graphics context, and leaves
 * image storage and frame drawing to Canvas. drawMap draws the scene: floor tiles for every area,
 * then flat floor objects, then a walk over every tile, row by row and column by column, that
 * draws walls, standing objects and units in that order so nearer things cover farther ones.
 * drawUnit builds a unit from leg, body, head and hat frames, or for some seated units puts the
 * unit in the shared pending arrays, which drawMap drains at the queued tile and clears after each
 * pass. findNextObject feeds drawMap the next unit in GameMap order through the static cursor and
 * target fields, so units are reached only when GameMap lists them in the same row-then-column
 * tile order as the walk. The other public methods draw the top bar, the part picker, panels,
 * corner markers and tiled rows, and digitCount measures numbers for centering and sign placement.
 */
import javax.microedition.lcdui.Graphics;

public final class MapRenderer {
    /**
     * Resolves to 16 by 8 pixels; the projection uses halves of these, so one column step moves a
     * tile 8 px right and 4 px down, and one row step moves it 8 px left and 4 px down.
     */
    public static int tileWidth = 32 / 2;
    public static int tileHeight = 16 / 2;

    /**
     * Tile column and row of the unit drawMap will draw next, copied from entity columns 1 and 2
     * by findNextObject.
     */
    private static int cursorX;
    private static int cursorY;
    /**
     * Raw GameMap id of that unit, or -1 once the list is exhausted; drawMap's unit loop stops on
     * -1.
     */
    private static int pendingItem;
    /**
     * Entity columns 3 and 4 of the current unit, which drawMap turns into a pixel offset within
     * the tile.
     */
    private static int targetX;
    private static int targetY;
    private static int targetIndex;
    /**
     * Scratch values that drawMap sets for each standing object before drawing its overlay frame.
     */
    private static int spriteOffsetX;
    private static int spriteOffsetY;
    private static int spriteId;
    /**
     * Number of queued units not yet drawn; drawMap scans the queue at each tile only while this
     * is above zero.
     */
    public static int pendingCount = 0;
    /**
     * A slot counts as free while its entry is zero or less, and the four arrays below share its
     * index.
     */
    public static int[] pendingUnits;
    public static int[] pendingArgX;       // screen x of a deferred unit
    public static int[] pendingArgY;       // screen y of a deferred unit
    public static int[] pendingTileX;      // tile x after which the deferred unit is drawn
    public static int[] pendingTileY;      // tile y after which the deferred unit is drawn
    public static byte[] frameTable = {1, 1, 1, 2, 3, 10, 21, 100, 16, 100, 13, 100};
    /**
     * Indexed by the direction index (0 to 5) that drawUnit derives from entity column 16; frames
     * 2 and 5 also lower the head by one pixel.
     */
    private static int[] facingFrames = {1, 0, 2, 3, 0, 4};

    /**
     * Scans GameMap.objectIds from start for the first positive id and maps it to a SongTable
     * entity row: id 1 is row 0, ids 100 to 199 look up NoteTable.lowEntries, ids from 200 look up
     * NoteTable.highEntries. It returns the index where the id was found, or start unchanged when
     * none is left, so drawMap can resume with that value plus one.
     */
    private static int findNextObject(int start) {
        pendingItem = -1;
        targetIndex = -1;
        // Ids of zero or below are skipped, and the first positive id ends the scan even if it
        // falls between 2 and 99 and so maps to no entity.
        for (int i = start; i < GameMap.objectCount; i++) {
            if (GameMap.objectIds[i] > 0) {
                if (GameMap.objectIds[i] == 1) {
                    targetIndex = 0;
                }
                if (GameMap.objectIds[i] >= 100 && GameMap.objectIds[i] < 200) {
                    targetIndex = NoteTable.lowEntries[GameMap.objectIds[i] - 100][0];
                }
                if (GameMap.objectIds[i] >= 200) {
                    targetIndex = NoteTable.highEntries[GameMap.objectIds[i] - 200][0];
                }
                pendingItem = GameMap.objectIds[i];
                start = i;
                // Setting the counter to the bound leaves the loop after the first match, while
                // start keeps the index to return.
                i = GameMap.objectCount;
            }
        }
        // The cursor and target fields are loaded only when an entity row was found.
        if (targetIndex >= 0) {
            cursorX = SongTable.entities[targetIndex][1];
            cursorY = SongTable.entities[targetIndex][2];
            targetX = SongTable.entities[targetIndex][3];
            targetY = SongTable.entities[targetIndex][4];
        }
        return start;
    }

    /**
     * Draws one unit whose feet sit at (drawX, drawY), or queues it for later. The result depends
     * on movement in entity columns 12 and 13, the facing kept in column 21 and, for seated units,
     * the TileData row in column 25. drawMap calls it with deferred false from its unit loop and
     * with true when it drains the queue, and true also forces a seated unit to be drawn at once.
     */
    private static void drawUnit(Graphics g, int unitIndex, int drawX, int drawY, boolean deferred) {
        int facingFront = 1;
        int flipped = 1;
        int mounted = 0;
        int showMarker = 0;
        int frameOffset = -1;
        int mirror = 0;
        int yOffset2 = 0;
        int legOffsetY = 0;
        int legOffsetX = 0;
        int bodyOffsetX = 0;
        int bodyOffsetY = 0;
        int headOffsetX = 0;
        int headOffsetY = 0;

        // appearance parts packed into one value
        int variant = SongTable.variantOf(SongTable.entities[unitIndex][22]);
        int hatFrame = SongTable.hatFrameOf(SongTable.entities[unitIndex][22]);
        int headFrame = SongTable.headFrameOf(SongTable.entities[unitIndex][22]);
        int bodyFrame = SongTable.bodyFrameOf(SongTable.entities[unitIndex][22]);
        int legFrame = SongTable.legFrameOf(SongTable.entities[unitIndex][22]);

        // Adding 10000 keeps the remainder non-negative for column 16 values up to 10000; for
        // example a value of 7 gives 9993 % 6 = 3, which selects walk frame 3.
        int directionIndex = (10000 - SongTable.entities[unitIndex][16]) % 6;

        int actionFrame;
        int hitFrame;

        // With no movement the unit idles on frame 0 unless the seat test below switches it to
        // seated frame 5.
        if (SongTable.entities[unitIndex][12] == 0 && SongTable.entities[unitIndex][13] == 0) {
            actionFrame = 0;
            hitFrame = 0;
            // Only entities with ids 100 to 199 in state 11 or 20 can sit, and column 25 then
            // indexes the TileData columns.
            if (SongTable.entities[unitIndex][0] >= 100 && SongTable.entities[unitIndex][0] < 200 &&
                    (SongTable.entities[unitIndex][14] == 11 || SongTable.entities[unitIndex][14] == 20)) {
                short posIdx = SongTable.entities[unitIndex][25];
                byte tileOff = TileData.columns[6][posIdx];

                // The tile under the unit must hold an object and TileData column 6 must be 1 or 2
                // for the unit to count as seated.
                if (Board.objectAt(SongTable.entities[unitIndex][1], SongTable.entities[unitIndex][2], false) > 0 &&
                        (tileOff == 1 || tileOff == 2)) {
                    actionFrame = 5;
                    hitFrame = 5;
                    mounted = 1;

                    if (!deferred) {
                        if (tileOff == 1) {
                            // Takes the first slot whose entry is zero or below; the scan has no
                            // other stop, so the queue needs a free slot.
                            int nextSlot = 0;
                            while (pendingUnits[nextSlot] > 0) {
                                nextSlot++;
                            }

                            // Bit 0 of TileData column 5 picks the axis: direction 0 keeps the
                            // item's width and depth as given, direction 1 swaps them.
                            int direction = TileData.columns[5][posIdx] & 1;
                            int tx = -1;
                            int ty = -1;

                            // The far corner is the object's base tile plus the item's size minus
                            // one; a negative index leaves it at (-1, -1) so the unit is queued.
                            byte objIdx = TileData.columns[7][posIdx];
                            if (objIdx >= 0) {
                                byte baseX = TileData.columns[1][objIdx];
                                byte baseY = TileData.columns[2][objIdx];
                                if (direction == 0) {
                                    // Worked case: base (4, 6), item size 2 by 3, direction 0
                                    // gives corner (5, 8); with direction 1 the sizes swap and the
                                    // corner is (6, 7).
                                    tx = baseX + (ItemTable.items[TileData.columns[0][posIdx]][0] - 1);
                                    ty = baseY + (ItemTable.items[TileData.columns[0][posIdx]][1] - 1);
                                } else {
                                    tx = baseX + (ItemTable.items[TileData.columns[0][posIdx]][1] - 1);
                                    ty = baseY + (ItemTable.items[TileData.columns[0][posIdx]][0] - 1);
                                }
                            }

                            // A unit already standing on the far corner has nothing of its seat in
                            // front of it, so it is drawn now.
                            if (tx == SongTable.entities[unitIndex][1] && ty == SongTable.entities[unitIndex][2]) {
                                deferred = true;
                            } else {
                                // draw this unit later, after the tile in front of it
                                pendingUnits[nextSlot] = unitIndex;
                                pendingArgX[nextSlot] = drawX;
                                pendingArgY[nextSlot] = drawY;

                                // The unit waits for the next tile along the seat's axis: one row
                                // further for direction 0, one column further for direction 1.
                                if (direction == 0) {
                                    pendingTileX[nextSlot] = SongTable.entities[unitIndex][1];
                                    pendingTileY[nextSlot] = SongTable.entities[unitIndex][2] + 1;
                                } else {
                                    pendingTileX[nextSlot] = SongTable.entities[unitIndex][1] + 1;
                                    pendingTileY[nextSlot] = SongTable.entities[unitIndex][2];
                                }

                                // With mounted = 1 and deferred still false, the drawing block
                                // below is skipped, so a queued unit is not drawn twice.
                                pendingCount++;
                            }
                        } else {
                            // Seats with TileData column 6 equal to 2 are drawn at once and may
                            // carry the animated marker.
                            deferred = true;
                            // The marker shows on seats whose TileData column 4 is 2 unless the
                            // tool is active on this very slot, and on the tooled slot itself
                            // while BattleState has active entries and no cooldown.
                            if ((TileData.columns[4][posIdx] == 2 && (GameScreen.lastSlotX != posIdx ||
                                    !GameScreen.isTooling)) || (GameScreen.isTooling &&
                                    GameScreen.lastSlotX == posIdx && BattleState.activeCount > 0 && BattleState.cooldown <= 0)) {
                                showMarker = 1;
                            }
                        }
                    }
                }
            }
        } else {
            // Moving units take their walk frame from facingFrames and use the same frame for the
            // legs.
            actionFrame = facingFrames[directionIndex];
            if (actionFrame == 2 || actionFrame == 5) {
                yOffset2 = 1;
            }
            hitFrame = actionFrame;
        }

        // Runs for every free unit and for seated units being drawn now; a seated unit that was
        // queued skips everything below.
        if (mounted == 0 || deferred) {
            // facing follows the larger movement component
            if (SongTable.entities[unitIndex][13] >= 1 && SongTable.entities[unitIndex][13] >=
                    Math.abs(SongTable.entities[unitIndex][12])) {
                flipped = 0;
                facingFront = 1;
                frameOffset = 0;
            }
            if (SongTable.entities[unitIndex][12] <= -1 && SongTable.entities[unitIndex][12] <=
                    -Math.abs(SongTable.entities[unitIndex][13])) {
                flipped = 1;
                facingFront = 0;
                frameOffset = 1;
            }
            if (SongTable.entities[unitIndex][13] <= -1 && SongTable.entities[unitIndex][13] <=
                    -Math.abs(SongTable.entities[unitIndex][12])) {
                flipped = 0;
                facingFront = 0;
                frameOffset = 2;
            }
            // The tests run in a fixed order and later ones override earlier ones on diagonals:
            // movement (1, 1) ends at offset 3 and (-1, -1) ends at offset 2.
            if (SongTable.entities[unitIndex][12] >= 1 && SongTable.entities[unitIndex][12] >=
                    Math.abs(SongTable.entities[unitIndex][13])) {
                flipped = 1;
                facingFront = 1;
                frameOffset = 3;
            }

            // The chosen facing is stored in column 21 so that an idle unit keeps facing the way
            // it last moved.
            if (frameOffset >= 0) {
                SongTable.entities[unitIndex][21] = (short) frameOffset;
            } else {
                // Reached when there is no movement, including every seated unit, because all four
                // tests need a nonzero component.
                switch (SongTable.entities[unitIndex][21]) {
                    case 0:
                        flipped = 0;
                        facingFront = 1;
                        break;
                    case 1:
                        flipped = 1;
                        facingFront = 0;
                        break;
                    case 2:
                        flipped = 0;
                        facingFront = 0;
                        break;
                    case 3:
                        flipped = 1;
                        facingFront = 1;
                        break;
                    // Values outside 0 to 3 keep the defaults, so the unit faces front and is
                    // mirrored.
                    default:
                        break;
                }

                // Seated units always face front and shift their parts by a per-seat offset taken
                // from item column 4.
                if (mounted != 0) {
                    facingFront = 1;
                    int bodyBaseX;
                    int headBaseX;

                    if (variant == 0) {
                        bodyBaseX = 2;
                        headBaseX = 2;
                    } else {
                        bodyBaseX = 3;
                        headBaseX = 3;
                    }

                    short slot = SongTable.entities[unitIndex][25];
                    byte itemId = TileData.columns[0][slot];
                    int typ = ItemTable.items[itemId][4];
                    int xx = 0;
                    int yy = 0;

                    // Seat types not listed keep a zero shift, so only the base offsets apply.
                    switch (typ) {
                        case 130:
                            xx = -6;
                            yy = -8;
                            break;
                        case 128:
                        case 129:
                        case 131:
                        case 132:
                            xx = -6;
                            yy = -4;
                            break;
                        case 162:
                            xx = -5;
                            yy = -2;
                            break;
                        default:
                            break;
                    }

                    // The shift is halved by (v << 1) / 4; for type 130 with variant 0, xx = -6
                    // gives -3 and yy = -8 gives -4, so body x = -1, head (-1, -1) and legs (-2,
                    // -4).
                    bodyOffsetX = bodyBaseX + (xx << 1) / 4;
                    bodyOffsetY = 0 + (yy << 1) / 4;
                    headOffsetX = headBaseX + (xx << 1) / 4;
                    headOffsetY = 3 + (yy << 1) / 4;
                    legOffsetX = 1 + (xx << 1) / 4;
                    legOffsetY = 0 + (yy << 1) / 4;

                    // Mirroring negates only the x offsets, and y stays the same.
                    if (flipped != 0) {
                        legOffsetX = -legOffsetX;
                        headOffsetX = -headOffsetX;
                        bodyOffsetX = -bodyOffsetX;
                    }
                }
            }

            int hatImage;
            int headImage;
            int bodyImage;
            int legImage;

            // Each part has a front and a back image range and two variant sets; body and leg
            // images are then offset by their packed frame values.
            if (facingFront != 0) {
                if (variant == 0) {
                    hatImage = 260;
                    headImage = 264;
                    bodyImage = 268;
                    legImage = 288;
                } else {
                    hatImage = 261;
                    headImage = 265;
                    bodyImage = 273;
                    legImage = 291;
                }
            } else {
                if (variant == 0) {
                    hatImage = 262;
                    headImage = 266;
                    bodyImage = 278;
                    legImage = 294;
                } else {
                    hatImage = 263;
                    headImage = 267;
                    bodyImage = 283;
                    legImage = 297;
                }
            }

            // Adds 512 to each frame argument, the same offset drawUnitSprite uses for its
            // facing-1 frames.
            if (flipped != 0) {
                mirror = 512;
            }

            // The legs sit on drawY, and partY moves up from their top edge as each higher part is
            // placed, horizontally centered on drawX.
            int partY = drawY - Canvas.frameHeight(legImage, 0);
            Canvas.drawFrame(g, drawX - Canvas.frameWidth(legImage, 0) / 2 + legOffsetX, partY + legOffsetY,
                    legImage + legFrame, hitFrame + mirror);

            // From the front the body goes 6 px above the legs and the head 8 px above that, so
            // the head is drawn last and covers the body.
            if (facingFront != 0) {
                partY -= 6;
                Canvas.drawFrame(g, drawX - Canvas.frameWidth(bodyImage, 0) / 2 + bodyOffsetX, partY + bodyOffsetY,
                        bodyImage + bodyFrame, actionFrame + mirror);
                partY -= 8;
                Canvas.drawFrame(g, drawX - Canvas.frameWidth(headImage, 0) / 2 + headOffsetX,
                        partY + yOffset2 + headOffsetY, headImage, mirror + headFrame);
            } else {
                // From behind the head is drawn first and the body second so the body covers it;
                // partY returns to 14 px above the legs, the same height the front path reaches.
                partY -= 14;
                Canvas.drawFrame(g, drawX - Canvas.frameWidth(headImage, 0) / 2, partY + yOffset2,
                        headImage, mirror);
                partY += 8;
                Canvas.drawFrame(g, drawX - Canvas.frameWidth(bodyImage, 0) / 2, partY,
                        bodyImage + bodyFrame, actionFrame + mirror);
                partY -= 8;
            }

            // A zero hat value means no hat; otherwise the hat frame is the value minus one.
            if (hatFrame > 0) {
                Canvas.drawFrame(g, drawX - Canvas.frameWidth(hatImage, 0) / 2 + headOffsetX,
                        partY + yOffset2 + headOffsetY, hatImage, mirror + hatFrame - 1);
            }

            // Two frames of image 74 move with timeLeft % 7 and sit 5 px to the side the unit
            // faces.
            if (showMarker != 0) {
                int cc = 5;
                // add runs 6 down to 0; with timeLeft 10, add is 3, the frames are 3 and 6, and
                // the upper one sits 1 px lower than its base.
                int add = 6 - GameScreen.timeLeft % 7;
                if (flipped != 0) {
                    cc = -5;
                }
                Canvas.drawFrame(g, drawX - Canvas.frameWidth(hatImage, 0) / 2 + headOffsetX + cc,
                        partY + yOffset2 + headOffsetY + 4, 74, add);
                Canvas.drawFrame(g, drawX - Canvas.frameWidth(hatImage, 0) / 2 + headOffsetX,
                        partY + yOffset2 + headOffsetY - ((add - 4) << 1) / 2, 74, (add + 3) % 7);
            }

            int barCap = -1;
            int barFill = -1;

            // Entities 100 to 199 show their counter when fewer than 20 time units remain.
            if (SongTable.entities[unitIndex][0] >= 100 && SongTable.entities[unitIndex][0] < 200) {
                int entry = SongTable.entities[unitIndex][0] - 100;
                // Column 15 counts steps of 10000 on top of column 14, so values 500 and 2 give
                // 20500 before timeLeft is subtracted.
                int remaining = NoteTable.lowEntries[entry][14] + NoteTable.lowEntries[entry][15] * 10000
                        - GameScreen.timeLeft;
                // A negative counter value hides the counter even when the time is close.
                if (remaining < 20 && NoteTable.lowEntries[entry][13] >= 0) {
                    drawCounter(g, drawX, partY, NoteTable.lowEntries[entry][13]);
                }
            }

            // Entities from 200 use the same rule with columns 11, 12 and 10 of
            // NoteTable.highEntries.
            if (SongTable.entities[unitIndex][0] >= 200) {
                int entry = SongTable.entities[unitIndex][0] - 200;
                int remaining = NoteTable.highEntries[entry][11] + NoteTable.highEntries[entry][12] * 10000
                        - GameScreen.timeLeft;
                if (remaining < 20 && NoteTable.highEntries[entry][10] >= 0) {
                    drawCounter(g, drawX, partY, NoteTable.highEntries[entry][10]);
                }
                short slot;
                // In state 11 the item under slot column 25 decides through its column 17 whether
                // a supply (3) or charge (4) bar appears.
                if (SongTable.entities[unitIndex][14] == 11 && (slot = SongTable.entities[unitIndex][25]) >= 0) {
                    byte itemId = TileData.columns[0][slot];
                    int targetType = ItemTable.items[itemId][17];
                    if (targetType == 3) {
                        // The fill shrinks as the stock grows: supply 250 with limit 5 gives 14 -
                        // 3500 / 500 = 7 px of 14, supply 0 gives 14, and a full 500 gives 0.
                        barFill = 14 - BattleState.supply[NoteTable.highEntries[entry][9]] * 14
                                / (ItemTable.supplyLimits[NoteTable.highEntries[entry][9]][0] * 100);
                        barCap = 0;
                    }
                    if (targetType == 4) {
                        barFill = 14 - BattleState.charge[NoteTable.highEntries[entry][9]] * 14
                                / (ItemTable.chargeLimits[NoteTable.highEntries[entry][9]][0] * 100);
                        barCap = 0;
                    }
                }
            }

            // Unit 0 also gets a bar from GameScreen's last target while the last slot state is
            // 11.
            if (unitIndex == 0 && GameScreen.lastSlotZ == 11) {
                if (GameScreen.lastTargetType == 3) {
                    barFill = 14 - BattleState.supply[GameScreen.lastTarget] *
                            14 / (ItemTable.supplyLimits[GameScreen.lastTarget][0] * 100);
                    barCap = 0;
                }
                if (GameScreen.lastTargetType == 4) {
                    barFill = 14 - BattleState.charge[GameScreen.lastTarget] *
                            14 / (ItemTable.chargeLimits[GameScreen.lastTarget][0] * 100);
                    barCap = 0;
                }
            }
            // A bar repeats the two animated marker frames and then draws a black 17 by 5 outline,
            // a grey 16 by 4 track and a white fill barFill wide, 10 px above partY.
            if (barCap >= 0) {
                int cc = 5;
                int add = 6 - GameScreen.timeLeft % 7;
                if (flipped != 0) {
                    cc = -5;
                }
                // Only the upper bound is clamped here.
                if (barFill > 14) {
                    barFill = 14;
                }
                Canvas.drawFrame(g, drawX - Canvas.frameWidth(hatImage, 0) / 2 + headOffsetX + cc,
                        partY + yOffset2 + headOffsetY + 4, 74, add);
                Canvas.drawFrame(g, drawX - Canvas.frameWidth(hatImage, 0) / 2 + headOffsetX,
                        partY + yOffset2 + headOffsetY - ((add - 4) << 1) / 2, 74, (add + 3) % 7);
                g.setColor(0, 0, 0);
                g.drawRect(drawX - 7 - 2, partY - 10 - 1, 17, 5);
                g.setColor(127, 127, 127);
                g.fillRect(drawX - 7 - 1, partY - 10, 16, 4);
                g.setColor(255, 255, 255);
                g.fillRect(drawX - 7, partY - 10 + 1, barFill, 2);
            }

            // The selection arrow bobs by tickCounter % 5, so it moves through 0 to 4 px and then
            // jumps back.
            if (GameScreen.hasSelection && GameScreen.selectedSlot == unitIndex) {
                Canvas.drawFrameAnchored(g, drawX, partY - 25 + ((GameScreen.tickCounter % 5) << 1) / 2, 259, 0, 17);
            }
        }
    }

    /**
     * Draws value n centered on drawX, with spriteX used as the vertical position. Values below
     * 1000 show as a hundreds frame of image 25 and a remainder frame of image 26; larger values
     * are read as a signed distance from 1500.
     */
    private static void drawCounter(Graphics g, int drawX, int spriteX, int n) {
        // For n = 347 the frames are 3 of image 25 and 47 of image 26, the second 2 px higher.
        if (n < 1000) {
            Canvas.drawFrameAnchored(g, drawX, spriteX - Canvas.frameHeight(25, 0) / 2, 25, (n % 1000) / 100, 3);
            Canvas.drawFrameAnchored(g, drawX, spriteX - Canvas.frameHeight(25, 0) / 2 - 2, 26, (n % 1000) % 100, 3);
        } else {
            // Above 1500 the sign is frame 0 of image 360, placed left of the digits, followed by
            // n - 1500, so 1512 shows sign 0 and 12; drawTopBar uses the same frame with positive
            // amounts.
            if (n > 1500) {
                int px = -1500 + n;
                Canvas.drawFrameAnchored(g, drawX - digitCount(px) * Canvas.imageWidth(360), spriteX -
                        Canvas.frameHeight(25, 0) / 3, 360, 0, 3);

                Canvas.drawNumber(g, drawX, spriteX -
                        Canvas.frameHeight(25, 0) / 3, px, 3, 359);
            }
            // From 1000 to 1499 the sign is frame 1 with 1500 - n, so 1488 shows sign 1 and 12;
            // exactly 1500 draws nothing.
            if (n < 1500) {
                Canvas.drawFrameAnchored(g, drawX - digitCount(1500 - n) * Canvas.imageWidth(360),
                        spriteX - Canvas.frameHeight(25, 0) / 3, 360, 1, 3);
                Canvas.drawNumber(g, drawX, spriteX -
                        Canvas.frameHeight(25, 0) / 3, 1500 - n, 3, 359);
            }
        }
    }

    /**
     * Draws the part of a multi-tile object that belongs to cell n, where n minus
     * ObjectCatalog.firstIds[type] is the cell number and item columns 0 and 1 give the footprint.
     * Only some cells of each footprint get a frame, so the whole image appears once and no slice
     * is drawn twice. It returns 50 for any footprint it knows and 0 otherwise, and drawMap halves
     * that into the height of the selection arrow.
     */
    private static int drawUnitSprite(Graphics g, int xx, int yy, int n, int type, int spriteId, int facingFlag) {
        int markerHeight = 0;
        // Facing 1 uses frames with 512 added, the mirror offset, and numbers the slices in
        // reverse; facing 0 uses the plain frames. Any other facing draws nothing and returns 0.
        switch (facingFlag) {
            case 1:
                // Footprints handled are 2x3, 1x3, 2x2, 1x2 and 1x1; each branch lifts the frame
                // by the image height and drops it by whole or half tile heights so its slice
                // lines up with the cell.
                if (ItemTable.items[type][0] == 2 && ItemTable.items[type][1] == 3) {
                    if (n == ObjectCatalog.firstIds[type] + 3) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 516);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 4) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 515);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 5) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 514);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 2) {
                        // A pair of frames side by side, the second placed one frame width to the
                        // right, closes the end cell of the footprint.
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + (tileHeight << 1), spriteId, 513);
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 0), yy - Canvas.imageHeight(spriteId) + (tileHeight << 1) + tileHeight / 2, spriteId, 512);
                    }
                    markerHeight = 50;
                }
                if (ItemTable.items[type][0] == 1 && ItemTable.items[type][1] == 3) {
                    if (n == ObjectCatalog.firstIds[type]) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 515);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 1) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 514);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 2) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 513);
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 0), yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 512);
                    }
                    markerHeight = 50;
                }
                if (ItemTable.items[type][0] == 2 && ItemTable.items[type][1] == 2) {
                    if (n == ObjectCatalog.firstIds[type] + 2) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 515);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 3) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 514);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 1) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 513);
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 0), yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 512);
                    }
                    markerHeight = 50;
                }
                if (ItemTable.items[type][0] == 1 && ItemTable.items[type][1] == 2) {
                    if (n == ObjectCatalog.firstIds[type]) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 514);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 1) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 513);
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 0), yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 512);
                    }
                    markerHeight = 50;
                }
                if (ItemTable.items[type][0] == 1 && ItemTable.items[type][1] == 1) {
                    if (n == ObjectCatalog.firstIds[type]) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 512);
                    }
                    markerHeight = 50;
                }
                break;
            case 0:
                // In the unmirrored 1x3 and 1x2 cases single slices are drawn one frame width to
                // the right, because their left neighbour slice belongs to the paired cell.
                if (ItemTable.items[type][0] == 2 && ItemTable.items[type][1] == 3) {
                    if (n == ObjectCatalog.firstIds[type] + 4) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + (tileHeight << 1) + tileHeight / 2, spriteId, 0);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 5) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 1);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 3) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 2);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 1) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 3);
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 0), yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 4);
                    }
                    markerHeight = 50;
                }
                if (ItemTable.items[type][0] == 1 && ItemTable.items[type][1] == 3) {
                    if (n == ObjectCatalog.firstIds[type]) {
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 1), yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 3);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 1) {
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 1), yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 2);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 2) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 0);
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 0), yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 1);
                    }
                    markerHeight = 50;
                }
                if (ItemTable.items[type][0] == 2 && ItemTable.items[type][1] == 2) {
                    if (n == ObjectCatalog.firstIds[type] + 2) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 0);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 3) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 1);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 1) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 2);
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 0), yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 3);
                    }
                    markerHeight = 50;
                }
                if (ItemTable.items[type][0] == 1 && ItemTable.items[type][1] == 2) {
                    if (n == ObjectCatalog.firstIds[type]) {
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 1), yy - Canvas.imageHeight(spriteId) + tileHeight + tileHeight / 2, spriteId, 2);
                    }
                    if (n == ObjectCatalog.firstIds[type] + 1) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 0);
                        Canvas.drawFrame(g, xx + Canvas.frameWidth(spriteId, 0), yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 1);
                    }
                    markerHeight = 50;
                }
                if (ItemTable.items[type][0] == 1 && ItemTable.items[type][1] == 1) {
                    if (n == ObjectCatalog.firstIds[type]) {
                        Canvas.drawFrame(g, xx, yy - Canvas.imageHeight(spriteId) + tileHeight, spriteId, 0);
                    }
                    markerHeight = 50;
                }
                break;
            default:
                break;
        }
        // Returns zero when the footprint is not one of the five above, even if n matched nothing.
        return markerHeight;
    }

    /**
     * Draws the scene for the view centered on GameScreen.focusX and focusY, shifted by (offsetX,
     * offsetY). A tile (col, row) lands at x = focusX - offsetX + (col - row) * 8 and y = focusY -
     * offsetY + (row + col) * 4. It needs pendingUnits and its partner arrays to exist, because
     * the unit loop may queue units into them.
     */
    public static void drawMap(Graphics g, int offsetX, int offsetY) {
        int locx = GameScreen.focusX;
        int locy = GameScreen.focusY;
        int terrainId = 0;
        int showBar = 0;
        // Loads the first unit into the cursor fields before the tile walk starts comparing tiles
        // with it.
        int cur = findNextObject(0);
        // The queue starts empty each pass, and the end of the method clears any slots still in
        // use.
        pendingCount = 0;

        // floor tiles of every area
        for (int tt = 0; tt < Board.areaCount; tt++) {
            // Area columns 1 and 2 give the first tile and columns 3 and 4 the end, which is
            // exclusive, so the loops run over the tiles between them.
            byte x1 = Board.areas[tt][1];
            byte y1 = Board.areas[tt][2];
            byte x = Board.areas[tt][3];
            byte y = Board.areas[tt][4];
            for (int j = 0; j < y - y1; j++) {
                for (int k = 0; k < x - x1; k++) {
                    int skipBase = 0;
                    int actualTileW2 = 1;
                    byte blockId3;
                    int blockId;
                    int blockId2;

                    // Floor values from 1 to 99 are large two-tile images, values from 100 up
                    // select a frame of image 253, and a value of 0 draws nothing.
                    if ((blockId3 = Board.floorAt(x1 + k, y1 + j)) < 100) {
                        // Tens pick a group of three images and units pick one of them: value 12
                        // gives 240 + 0 + 2 = 242, value 23 gives 240 + 3 + 3 = 246.
                        blockId = 240 + (blockId3 / 10 - 1) * 3 + blockId3 % 10;
                        blockId2 = 0;
                        actualTileW2 = 2;
                        // large tiles are drawn once per 2x2 block
                        if (k % 2 == 1 || j % 2 == 1) {
                            skipBase = 1;
                        }
                    } else {
                        // Frames are laid out five per row of 16: value 107 gives pattern 7 and
                        // frame 2 + 16 = 18.
                        blockId = 253;
                        int pattern = blockId3 - 100;
                        blockId2 = pattern % 5 + (pattern / 5 << 4);
                    }

                    // With focus (100, 50), no offset and tile (3, 1), the tile lands at (100 +
                    // 16, 50 + 16) = (116, 66).
                    int locxHere = locx - offsetX + (k + x1) * (tileWidth / 2) - (j + y1) * (tileWidth / 2);
                    int locyHere = locy - offsetY + (j + y1) * (tileHeight / 2) + (k + x1) * (tileHeight / 2);
                    // Large tiles get a margin of two tiles on the top and left so their left half
                    // is not culled too soon.
                    if (blockId3 > 0 && locxHere >= -tileWidth * actualTileW2 && locyHere >= -tileHeight * actualTileW2
                            && locxHere < Canvas.screenWidth + tileWidth / 2 && locyHere < Canvas.screenHeight) {
                        // Locked tiles show image 252 instead of their floor and never get an
                        // overlay.
                        if (Board.isUnlocked(x1 + k, y1 + j)) {
                            // Tiles inside the selection rectangle get overlay 255 while the game
                            // is neither paused nor spinning.
                            if (!GameScreen.isPaused && !GameScreen.isSpinning && x1 + k >= Board.selMinX
                                    && y1 + j >= Board.selMinY && x1 + k <= Board.selMaxX && y1 + j <= Board.selMaxY) {
                                if (skipBase == 0) {
                                    Canvas.drawFrame(g, locxHere - (actualTileW2 - 1) * (tileWidth / 2), locyHere, blockId, blockId2);
                                }
                                // The overlay is drawn for every cell, while a large tile's base
                                // is drawn only from its first cell.
                                Canvas.drawFrame(g, locxHere, locyHere, 255, 0);
                            } else if (x1 + k == GameScreen.tileCol && y1 + j == GameScreen.tileRow) {
                                if (skipBase == 0) {
                                    Canvas.drawFrame(g, locxHere - (actualTileW2 - 1) * (tileWidth / 2), locyHere, blockId, blockId2);
                                }
                                if (Board.hasProperty(GameScreen.tileTypeAt, 1) && !GameScreen.isPicking
                                        && !GameScreen.isShopOpen && !GameScreen.isTooling && !GameScreen.isMenuOpen
                                        && !GameScreen.isInventory) {
                                    // While paused or spinning, overlay 256 marks a cursor tile
                                    // that is not highlighted.
                                    if (!GameScreen.isPaused && !GameScreen.isSpinning || Board.isHighlighted(x1 + k, y1 + j)) {
                                        Canvas.drawFrame(g, locxHere, locyHere, 255, 0);
                                    } else {
                                        Canvas.drawFrame(g, locxHere, locyHere, 256, 0);
                                    }
                                }
                            } else if (Board.isHighlighted(x1 + k, y1 + j)) {
                                if (skipBase == 0) {
                                    Canvas.drawFrame(g, locxHere - (actualTileW2 - 1) * (tileWidth / 2), locyHere, blockId, blockId2);
                                }
                                // Highlighted tiles outside the selection and away from the cursor
                                // get overlay 254.
                                Canvas.drawFrame(g, locxHere, locyHere, 254, 0);
                            } else if (skipBase == 0) {
                                Canvas.drawFrame(g, locxHere - (actualTileW2 - 1) * (tileWidth / 2), locyHere, blockId, blockId2);
                            }
                        } else if (skipBase == 0) {
                            Canvas.drawFrame(g, locxHere - (actualTileW2 - 1) * (tileWidth / 2), locyHere, 252, 0);
                        }
                    }
                }
            }
        }

        // objects lying flat on the floor
        for (int row = 0; row < Board.rows; row++) {
            for (int col = 0; col < Board.cols; col++) {
                byte cave;
                // Only objects marked as floor objects are drawn here, so they lie under walls,
                // standing objects and units of every tile.
                if ((cave = Board.objectAt(col, row, false)) > 0 && Board.isFloorObject(col, row)) {
                    int locxHere = locx - offsetX + col * (tileWidth / 2) - row * (tileWidth / 2);
                    int locyHere = locy - offsetY + row * (tileHeight / 2) + col * (tileHeight / 2);
                    if (locxHere >= -tileWidth && locyHere >= -tileHeight && locxHere < Canvas.screenWidth
                            && locyHere < Canvas.screenHeight + 20) {
                        byte typ = Board.objectTypes[cave];
                        // The image comes from item column 4 and the cell from the object id, the
                        // same inputs the third pass uses for standing objects.
                        drawUnitSprite(g, locxHere, locyHere, cave, typ, ItemTable.items[typ][4], Board.facingAt(col, row));
                    }
                }
            }
        }

        // Third pass, row by row: for each tile the right wall, left wall, standing object and the
        // units queued for this tile are drawn, then the units standing on it and the selection
        // arrow.
        for (int ii = 0; ii < Board.rows; ii++) {
            for (int tmpc = 0; tmpc < Board.cols; tmpc++) {
                // Default arrow height for tiles whose object is a floor object or missing; a
                // standing object replaces it with half of drawUnitSprite's result.
                int col2 = 50;
                int deltaH = 0;
                int locxHere = locx - offsetX + tmpc * (tileWidth / 2) - ii * (tileWidth / 2);
                int locyHere = locy - offsetY + ii * (tileHeight / 2) + tmpc * (tileHeight / 2);
                // The culling box allows 54 px below the screen because walls and objects rise
                // above their tile's base point.
                if (locxHere >= -tileWidth << 1 && locyHere >= -tileHeight &&
                        locxHere < Canvas.screenWidth && locyHere < Canvas.screenHeight + 54) {
                    byte cave;
                    // The code family is 1 to 9 in the tens, the digit is a frame or opening type;
                    // 100 and above are door walls and locked tiles use image 86.
                    if ((cave = Board.rightWallAt(tmpc, ii)) > 0) {
                        // Wall value 23 selects cave image 88 and, while unlocked, wall image 77
                        // with transform index 3.
                        int caveId = 87 + cave / 10 - 1;
                        byte terrain;
                        if (Board.isUnlocked(tmpc, ii)) {
                            // terrainId is kept between tiles, so each wall sets it and later
                            // height calculations read the latest value.
                            if (cave < 100) {
                                terrainId = 76 + cave / 10 - 1;
                                terrain = (byte) (cave % 10);
                            } else {
                                // Door walls use image 85 for the solid style and 97 for the
                                // opening, with the digit taken from the value minus 100.
                                terrainId = 85;
                                caveId = 97;
                                terrain = (byte) ((cave - 100) % 10);
                                // A door state above zero changes the 7 and 8 openings to image 97
                                // plus the state and moves the index down by one.
                                if (Board.doorState > 0 && (terrain - 6 == 1 || terrain - 6 == 2)) {
                                    caveId = 97 + Board.doorState;
                                    terrain--;
                                }
                            }
                        } else {
                            // Locked walls reduce digits 1 to 4 to 1 and 5 to 2, and keep 0 and 6
                            // upward as they are.
                            terrainId = 86;
                            if ((terrain = (byte) (cave % 10)) > 0 && terrain < 5) {
                                terrain = 1;
                            }
                            if (terrain == 5) {
                                terrain = 2;
                            }
                        }
                        // Digits below 6 are solid wall faces; 6 and above are openings drawn from
                        // caveId with the digit minus 6.
                        if (terrain < 6) {
                            short transform = Canvas.transformFor(terrain);
                            // Right walls count as in front from one column before firstTileCol,
                            // while left walls widen the rows instead; in front, a solid wall
                            // shows as its top and bottom edges in white.
                            if (tmpc >= GameScreen.firstTileCol - 1 && tmpc <= GameScreen.endTileCol
                                    && ii >= GameScreen.firstTileRow && ii <= GameScreen.endTileRow) {
                                // walls in front of the view area are reduced to outlines
                                g.setColor(255, 255, 255);
                                g.drawLine(locxHere + tileWidth / 2,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(terrainId) + 1,
                                        locxHere + tileWidth / 2 + tileWidth / 2,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(terrainId) + tileHeight / 2 + 1);
                                g.drawLine(locxHere + tileWidth / 2, locyHere - 1,
                                        locxHere + tileWidth / 2 + tileWidth / 2, locyHere + tileHeight / 2 - 1);
                            } else {
                                Canvas.drawFrame(g, locxHere + tileWidth / 2,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(terrainId), terrainId, transform);
                            }
                        } else {
                            // An opening turns into image 96 when this tile or the tile in row ii
                            // - 1 is locked.
                            if (!Board.isUnlocked(tmpc, ii) || !Board.isUnlocked(tmpc, ii - 1)) {
                                caveId = 96;
                            }
                            short transform = Canvas.transformFor(terrain % 10 - 6);
                            // An opening in front of the view shows only its top edge in grey.
                            if (tmpc >= GameScreen.firstTileCol - 1 && tmpc <= GameScreen.endTileCol
                                    && ii >= GameScreen.firstTileRow && ii <= GameScreen.endTileRow) {
                                g.setColor(127, 127, 127);
                                g.drawLine(locxHere + tileWidth / 2,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(terrainId) + 1,
                                        locxHere + tileWidth / 2 + tileWidth / 2,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(terrainId) + tileHeight / 2 + 1);
                            } else {
                                Canvas.drawFrame(g, locxHere + tileWidth / 2,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(caveId), caveId, transform);
                            }
                        }
                    }

                    // The left wall uses the same decoding as the right wall, but runs from
                    // locxHere, checks the tile in column tmpc - 1, and passes the digit itself as
                    // the frame argument instead of a Canvas.transformFor value.
                    if ((cave = Board.leftWallAt(tmpc, ii)) > 0) {
                        int caveId = 87 + cave / 10 - 1;
                        byte terrain;
                        if (Board.isUnlocked(tmpc, ii)) {
                            if (cave < 100) {
                                terrainId = 76 + cave / 10 - 1;
                                terrain = (byte) (cave % 10);
                            } else {
                                terrainId = 85;
                                caveId = 97;
                                terrain = (byte) ((cave - 100) % 10);
                                if (Board.doorState > 0 && (terrain - 6 == 1 || terrain - 6 == 2)) {
                                    caveId = 97 + Board.doorState;
                                    terrain--;
                                }
                            }
                        } else {
                            terrainId = 86;
                            if ((terrain = (byte) (cave % 10)) > 0 && terrain < 5) {
                                terrain = 1;
                            }
                            if (terrain == 5) {
                                terrain = 2;
                            }
                        }

                        if (terrain < 6) {
                            if (tmpc >= GameScreen.firstTileCol && tmpc <= GameScreen.endTileCol
                                    && ii >= GameScreen.firstTileRow - 1 && ii <= GameScreen.endTileRow) {
                                g.setColor(255, 255, 255);
                                g.drawLine(locxHere - 1 + tileWidth / 2,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(terrainId) + 1,
                                        locxHere,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(terrainId) + tileHeight / 2 + 1);
                                g.drawLine(locxHere - 1 + tileWidth / 2, locyHere - 1,
                                        locxHere - 1, locyHere + tileHeight / 2 - 1);
                            } else {
                                Canvas.drawFrame(g, locxHere,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(terrainId), terrainId, terrain);
                            }
                        } else {
                            if (!Board.isUnlocked(tmpc, ii) || !Board.isUnlocked(tmpc - 1, ii)) {
                                caveId = 96;
                            }
                            if (tmpc >= GameScreen.firstTileCol && tmpc <= GameScreen.endTileCol
                                    && ii >= GameScreen.firstTileRow - 1 && ii <= GameScreen.endTileRow) {
                                g.setColor(127, 127, 127);
                                g.drawLine(locxHere - 1 + tileWidth / 2,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(terrainId) + 1,
                                        locxHere,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(terrainId) + tileHeight / 2 + 1);
                            } else {
                                Canvas.drawFrame(g, locxHere,
                                        locyHere + tileHeight / 2 - Canvas.imageHeight(caveId), caveId, terrain - 6);
                            }
                        }
                    }

                    // The variant value sits beside the object id and becomes an overlay frame or
                    // a choice of image further down.
                    byte objectId = Board.objectAt(tmpc, ii, false);
                    byte itemId2 = Board.variantAt(tmpc, ii);
                    if (objectId > 0) {
                        byte typ = Board.objectTypes[objectId];
                        int frame3 = ItemTable.items[typ][4];
                        byte facingFlag2 = Board.facingAt(tmpc, ii);

                        // -9999 in item column 24 marks items without an overlay: their variant
                        // picks a different whole image by adding to the base image id.
                        if (ItemTable.items[typ][24] != -9999) {
                            // Overlay offsets are halved, so column values 10 and -6 become 5 and
                            // -3 pixels.
                            spriteOffsetX = (ItemTable.items[typ][24] << 1) / 4;
                            spriteOffsetY = (ItemTable.items[typ][25] << 1) / 4;
                            spriteId = -1;
                        } else {
                            spriteOffsetX = 0;
                            spriteOffsetY = 0;
                            frame3 += itemId2;
                            itemId2 = 0;
                        }
                        // Floor objects were drawn in the second pass and are skipped here.
                        if (!Board.isFloorObject(tmpc, ii)) {
                            if (ItemTable.items[typ][17] == 16 || ItemTable.items[typ][17] == 19) {
                                // Item types 16 and 19 are lifted so that their top lines up with
                                // the wall image; rowCount beyond 2 lowers them by 4 px per extra
                                // row, and the result is reduced by 2 more px.
                                deltaH = Canvas.imageHeight(terrainId) - (
                                        Canvas.imageHeight(frame3) - (Canvas.rowCount(frame3) - 2) * (tileHeight / 2));
                                deltaH -= 2;
                            }
                            // drawUnitSprite returns 50 for known footprints, so the arrow height
                            // becomes 25; unknown ones give 0.
                            col2 = (drawUnitSprite(g, locxHere, locyHere - deltaH, objectId, typ,
                                    frame3, facingFlag2) << 1) / 4;
                            if (itemId2 > 0) {
                                spriteId = frame3 + itemId2;
                                switch (facingFlag2) {
                                    case 0:
                                        Canvas.drawFrame(g, locxHere + spriteOffsetX,
                                                locyHere - Canvas.imageHeight(frame3) + tileHeight - deltaH + spriteOffsetY,
                                                spriteId, 0);
                                        break;
                                    case 1:
                                        // The mirrored overlay is aligned from the right edge: its
                                        // x is the base width minus the overlay width minus the
                                        // halved column-24 offset.
                                        spriteOffsetX = Canvas.imageWidth(frame3) - Canvas.imageWidth(spriteId)
                                                - (ItemTable.items[typ][24] << 1) / 4;
                                        Canvas.drawFrame(g, locxHere + spriteOffsetX,
                                                locyHere - Canvas.imageHeight(frame3) + tileHeight - deltaH + spriteOffsetY,
                                                spriteId, 512);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // The arrow appears on the tile at the selection's maximum corner while no
                        // pause, spin or picking is active.
                        if (Board.selMaxX == tmpc && Board.selMaxY == ii && !GameScreen.isPaused
                                && !GameScreen.isSpinning && !GameScreen.isPicking) {
                            showBar = 1;
                        }
                    }

                    // Queued units are drawn after this tile's object, so the seat tile in front
                    // covers them and they cover what lies behind.
                    if (pendingCount > 0) {
                        for (int si = 0; si < pendingUnits.length; si++) {
                            if (pendingUnits[si] > 0 && pendingTileX[si] == tmpc && pendingTileY[si] == ii) {
                                drawUnit(g, pendingUnits[si], pendingArgX[si], pendingArgY[si], true);
                                // Clearing the slot keeps a unit from being drawn again, and the
                                // pass ends once pendingCount reaches zero.
                                pendingUnits[si] = 0;
                                pendingCount--;
                            }
                        }
                    }
                }

                // units standing on this tile
                while (tmpc == cursorX && ii == cursorY && pendingItem != -1) {
                    // The loop sits outside the visibility test, so off-screen units still move
                    // the cursor on, and several units on one tile are drawn in a row.
                    short itemId = 0;
                    if (pendingItem == 1) {
                        itemId = 0;
                    }
                    if (pendingItem >= 100 && pendingItem < 200) {
                        itemId = NoteTable.lowEntries[pendingItem - 100][0];
                    }
                    if (pendingItem >= 200) {
                        itemId = NoteTable.highEntries[pendingItem - 200][0];
                    }
                    // Target values are scaled down to sub-tile pixels: target (8, 4) gives x = 4
                    // - 2 = 2 and y = 1 + 2 = 3, added to the tile's center x and lower point.
                    int unitOffsetX = targetX * (tileWidth / 2) / tileWidth - targetY * (tileWidth / 2) / tileWidth;
                    int unitOffsetY = targetY * (tileHeight / 2) / tileWidth + targetX * (tileHeight / 2) / tileWidth;
                    drawUnit(g, itemId, locxHere + tileWidth / 2 + unitOffsetX,
                            locyHere + unitOffsetY + tileHeight, false);

                    // Moves past the unit just drawn; the next one is drawn at once only if it
                    // stands on the same tile.
                    cur = findNextObject(cur + 1);
                    // Each unit drawn on the arrow tile raises the arrow by 10 px so it clears the
                    // unit.
                    if (showBar != 0) {
                        col2 += 10;
                    }
                }

                // The arrow is drawn after the units so it stays on top of them.
                if (showBar != 0) {
                    // Since tmpc and ii equal the selection maximum here, the terms reduce to the
                    // sum of the minimum and the maximum; for columns 2 to 4 that is (8 - 2) * 4 =
                    // 24, the x of column 3, the center.
                    int hx = locx - offsetX + ((tmpc << 1) - (Board.selMaxX - Board.selMinX)) * (tileWidth / 4)
                            - ((ii << 1) - (Board.selMaxY - Board.selMinY)) * (tileWidth / 4);
                    int hy = locy - offsetY + ((ii << 1) - (Board.selMaxY - Board.selMinY)) * (tileHeight / 4)
                            + ((tmpc << 1) - (Board.selMaxX - Board.selMinX)) * (tileHeight / 4);
                    Canvas.drawFrame(g, hx - Canvas.frameWidth(259, 0) / 2 + tileWidth / 2,
                            hy - col2 + ((GameScreen.tickCounter % 5) << 1) / 2, 259, 0);
                    showBar = 0;
                }
            }
        }
        // The screen cursor is hidden while any picker, shop, tool, menu or inventory is open, and
        // it turns to image 258 during a pause or spin after a failed action.
        if (!GameScreen.isPicking && !GameScreen.isShopOpen && !GameScreen.isTooling && !GameScreen.isMenuOpen && !GameScreen.isInventory) {
            int cursorFrame = 257;
            if ((GameScreen.isPaused || GameScreen.isSpinning) && !GameScreen.lastActionOk) {
                cursorFrame = 258;
            }
            Canvas.drawFrameAnchored(g, GameScreen.cameraX, GameScreen.cameraY, cursorFrame, 0, 3);
        }
        // Units queued for tiles the walk never reached, such as culled ones, are dropped so the
        // next pass starts clean.
        if (pendingCount > 0) {
            for (int slot = 0; slot < pendingUnits.length; slot++) {
                pendingUnits[slot] = 0;
            }
            pendingCount = 0;
        }
    }

    /**
     * Draws the top bar centered, with side pieces tiled out to both screen edges, then the money,
     * change indicator, elapsed count, slot count, a round gauge and its value.
     */
    public static void drawTopBar(Graphics g) {
        int barX = (Canvas.screenWidth - Canvas.imageWidth(354)) / 2;
        Canvas.drawFrameAnchored(g, barX, 0, 354, 0, 20);

        // Tiles leftward from the center image until a piece starts left of the screen edge, so
        // the edge is always covered.
        int x = barX - Canvas.imageWidth(355);
        while (x > -Canvas.imageWidth(355)) {
            Canvas.drawFrameAnchored(g, x, 0, 355, 0, 20);
            x -= Canvas.imageWidth(355);
        }

        x = barX + Canvas.imageWidth(354);
        while (x < Canvas.screenWidth) {
            Canvas.drawFrameAnchored(g, x, 0, 355, 0, 20);
            x += Canvas.imageWidth(355);
        }

        // Clamps the stored money in GameScreen itself, not only the displayed value.
        if (GameScreen.money > 99999) {
            GameScreen.money = 99999;
        }
        if (GameScreen.money >= 0) {
            Canvas.drawNumber(g, barX + 22, 3, GameScreen.money, 17, 359);
        } else {
            // A negative balance puts sign frame 1 of image 360 before the digits, moved left by
            // half their width, and then draws the absolute value.
            Canvas.drawFrameAnchored(g, barX +
                    22 +
                    Canvas.imageWidth(360) / 2 -
                    digitCount(GameScreen.money) * Canvas.imageWidth(359) / 2, 3, 360, 1, 24);
            Canvas.drawNumber(g, barX + 22 +
                    Canvas.imageWidth(360) / 2, 3, -GameScreen.money, 17, 359);
        }
        // changeX holds the indicator's right edge, and a value of 0 or less hides it.
        if (GameScreen.changeX > 0) {
            Canvas.drawFrameAnchored(g, GameScreen.changeX, 12, 357, 0, 24);
        }
        // A positive delta is shown with sign frame 0 and a negative one with frame 1, both
        // right-aligned 5 px plus one sign width before changeX.
        if (GameScreen.pendingDelta > 0) {
            Canvas.drawNumber(g, GameScreen.changeX -
                    (5 + Canvas.imageWidth(360)), 16, GameScreen.pendingDelta, 17, 359);
            Canvas.drawFrameAnchored(g, GameScreen.changeX -
                    (5 + Canvas.imageWidth(360)) -
                    digitCount(GameScreen.pendingDelta) *
                            Canvas.imageWidth(359) / 2, 16, 360, 0, 24);
        }
        if (GameScreen.pendingDelta < 0) {
            Canvas.drawNumber(g, GameScreen.changeX -
                    (5 + Canvas.imageWidth(360)), 16, -GameScreen.pendingDelta, 17, 359);
            Canvas.drawFrameAnchored(g, GameScreen.changeX -
                    (5 + Canvas.imageWidth(360)) -
                    digitCount(GameScreen.pendingDelta) *
                            Canvas.imageWidth(359) / 2, 16, 360, 1, 24);
        }
        // A negative elapsed count hides the number.
        if (GameScreen.elapsedTicks >= 0) {
            Canvas.drawNumber(g, barX + 86, 3, GameScreen.elapsedTicks, 17, 359);
        }
        // barWidth gives the distance of the right-hand panel from the screen's right edge, and a
        // value of 0 or less hides it.
        if (GameScreen.barWidth > 0) {
            Canvas.drawFrameAnchored(g, Canvas.screenWidth - GameScreen.barWidth, 12, 358, 0,
                    20);
        }
        if (GameScreen.slotCounts[3] > 0) {
            Canvas.drawNumber(g, Canvas.screenWidth -
                    GameScreen.barWidth + 11, 16, GameScreen.slotCounts[3], 17, 359);
        }
        // gauge image is clipped to the remaining round time
        g.clipRect(0, Canvas.imageHeight(356) -
                Canvas.imageHeight(356) *
                        GameScreen.roundTicks /
                        GameScreen.roundLimit + 5, Canvas.screenWidth,
                Canvas.imageHeight(356));
        // The clip starts at the image height minus its share of roundTicks over roundLimit, plus
        // 5, so the visible part grows from the bottom as roundTicks rises; with height 20, ticks
        // 5 and limit 20 the clip starts at y = 20, leaving the lowest 5 px visible. roundLimit
        // must be nonzero for this division.
        Canvas.drawImage(g, barX + 47, 5, 356);
        Canvas.resetClip(g);
        // The value uses digit image 361, unlike the other numbers here, which use 359.
        Canvas.drawNumber(g, barX + 54, 7, GameScreen.gaugeValue, 17, 361);
    }

    /**
     * Draws one 16 px icon with a 1 px gap for each of the five part slots whose pick limit is
     * above 1, centered at the bottom, and marks the slot at pickIndex. Icons show the current
     * pick using the same image ranges drawUnit uses for hats, heads, bodies and legs.
     */
    public static void drawUnitIcons(Graphics g) {
        int frame = 0;

        int y = (Canvas.screenHeight - 4 - Canvas.imageHeight(2)) - 16;
        int x = Canvas.screenWidth / 2;

        int datacp = 0;

        // Starts 8 px left of center for each visible icon, so half of the row's width lies on
        // each side.
        for (int i = 0; i < 5; i++) {
            if (GameScreen.levelPickLimits[i] > 1) {
                x -= 8;
            }
        }

        for (int i = 0; i < 5; i++) {
            if (GameScreen.levelPickLimits[i] > 1) {
                // The chosen slot gets background 344 and arrow frames 5 and 6 of image 2 above
                // and below it.
                if (GameScreen.pickIndex == i) {
                    Canvas.drawImage(g, x, y, 344);
                    Canvas.drawFrameAnchored(g, x + 8, y - 2, 2, 5, 33);
                    Canvas.drawFrameAnchored(g, x + 8, y + 2 + 16, 2, 6, 17);
                } else {
                    Canvas.drawImage(g, x, y, 345);
                }

                // Pick 0 chooses the variant: 0 uses the 260, 264, 268 and 288 ranges, anything
                // else uses 261, 265, 273 and 291, as in drawUnit.
                int pick = GameScreen.levelPicks[0];
                if (i == 0) {
                    frame = 21;
                    datacp = pick;
                }

                if (i > 0) {
                    // Slot 0 shows frame 21 with the variant pick itself as its frame.
                    if (pick == 0) {
                        switch (i) {
                            case 1:
                                frame = 260;
                                // Hat pick 0 gives frame -1, which the check below skips, matching
                                // drawUnit where hat value 0 means no hat.
                                datacp = GameScreen.levelPicks[1] - 1;
                                break;
                            case 2:
                                frame = 264;
                                datacp = GameScreen.levelPicks[2];
                                break;
                            case 3:
                                frame = 268 + GameScreen.levelPicks[3];
                                datacp = 0;
                                break;
                            case 4:
                                frame = 288 + GameScreen.levelPicks[4];
                                datacp = 0;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (i) {
                            case 1:
                                frame = 261;
                                datacp = GameScreen.levelPicks[1] - 1;
                                break;
                            case 2:
                                frame = 265;
                                datacp = GameScreen.levelPicks[2];
                                break;
                            case 3:
                                frame = 273 + GameScreen.levelPicks[3];
                                datacp = 0;
                                break;
                            case 4:
                                frame = 291 + GameScreen.levelPicks[4];
                                datacp = 0;
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Negative frame values leave the slot's background empty.
                if (datacp >= 0) {
                    Canvas.drawFrameAnchored(g, x + 8, y + 8, frame, datacp, 3);
                }

                // Moves on by the icon width plus one gap pixel; hidden slots do not move it.
                x += 16 + 1;
            }
        }
    }

    /**
     * Works out a rectangle from the screen and button layout and hands it to Canvas.drawPanel
     * with image 341. With dir false the height depends on tutorialBox.height and the width on
     * buttonX; with dir true it depends on the screen width and two widths of image 341.
     */
    public static void drawPanel(Graphics g, int x, int y, int x2, int x1, boolean dir) {
        int x3;
        int y3;
        int y2;

        if (!dir) {
            // x1 is added and subtracted here, so with the final -12 the height is buttonWidth - y
            // + tutorialBox.height - 6.
            y2 = ((GameScreen.buttonWidth - y - x1) - 4) + GameScreen.tutorialBox.height + x1 + 10;
            y3 = (GameScreen.buttonX - 8) - 8;
            x3 = x + 8;
        } else {
            // With the two reductions and the final -12 this gives y + x1 - 58, and the second
            // coordinate moves down 16 px.
            y2 = (y + x1) - 32;
            y3 = (Canvas.screenWidth - 2 * Canvas.imageWidth(341)) - 16;
            x3 = x + 8;
            x2 += 16;
            y2 -= 14;
        }
        y2 -= 12;
        Canvas.drawPanel(g, x3, x2, y3, y2, 341, -1, 16577506,
                false);
    }

    public static void drawBottomPanel(Graphics g) {
        // barFill is a percentage of the screen height: 50 on a 320 px screen gives 160.
        int llx = GameScreen.barFill * Canvas.screenHeight / 100;
        int lly = 0;
        int offx = GameScreen.buttonWidth;
        int offy = GameScreen.buttonGap;
        drawPanel(g, offy, llx, lly, offx, false);
        // The tutorial box is painted only when one exists, 5 px in from the panel's left edge.
        if (GameScreen.tutorialBox != null) {
            GameScreen.tutorialBox.paint(g, offy + 5, (
                    GameScreen.buttonWidth - llx),
                    20);
        }
    }

    /**
     * A negative n hides the marker; 36 equals Graphics.BOTTOM | Graphics.LEFT.
     */
    public static void drawLeftMarker(Graphics g, int n) {
        if (n >= 0) {
            Canvas.drawFrameAnchored(g, 1, Canvas.screenHeight - 1, 2, n, 36);
        }
    }

    /**
     * Same as the left marker at the opposite corner; 40 equals Graphics.BOTTOM | Graphics.RIGHT.
     */
    public static void drawRightMarker(Graphics g, int n) {
        if (n >= 0) {
            Canvas.drawFrameAnchored(g, Canvas.screenWidth - 1, Canvas.screenHeight - 1, 2, n, 40);
        }
    }

    /**
     * Counts decimal digits of the absolute value, with at least one: 0 gives 1, 9 gives 1, -250
     * gives 3, 99999 gives 5.
     */
    public static int digitCount(int num) {
        int count = 1;
        for (int n = Math.abs(num); n >= 10; n /= 10) {
            count++;
        }
        return count;
    }

    /**
     * Fills a horizontal strip width pixels wide with copies of one image, letting the last copy
     * run past the end and clipping it; the last two parameters are not read.
     */
    public static void drawTiledRow(Graphics g, int x, int y, int width, int imageId, int unused1, int unused2) {
        int tileStep = Canvas.imageWidth(imageId);
        // endX is the last x at which a copy still fits whole; the first copy at or past it is the
        // final one.
        int endX = (x + width) - tileStep;
        int drawX = x;
        // setClip replaces whatever clip the caller had, and resetClip afterwards leaves it reset,
        // not restored.
        g.setClip(x, y, width, Canvas.imageHeight(imageId));
        Canvas.drawFrame(g, x, y, imageId, 0);
        while (true) {
            int nextX = drawX + tileStep;
            // With width 50 and a 16 px image, copies land at 0, 16, 32 and 48 relative to x, and
            // the last one is cut at 50; a width below one image still draws two copies.
            if (nextX >= endX) {
                Canvas.drawFrame(g, nextX, y, imageId, 0);
                Canvas.resetClip(g);
                return;
            } else {
                Canvas.drawFrame(g, nextX, y, imageId, 0);
                drawX = nextX;
            }
        }
    }
}
