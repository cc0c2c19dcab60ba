/**
 * Runs a timed lane-matching minigame. startGame builds lanes from a randomly picked item row,
 * each lane bound to one of four keys, and may mutate them. It sizes the difficulty from song data
 * and fills a circular track with key values. update is a per-tick step that only acts when
 * gameState is 1: it scrolls a playhead over the track, latches the slot under it for the current
 * target lane, judges it a few ticks later, and moves the target on until every lane is finished
 * or failed. All state is static and shared, so startGame must run before update, and
 * calculateScore reads the laneKeys and lastLanes that update leaves behind.
 */
public final class NoteSequencer
{
    public static int songIndex;       // song selection index
    public static int playerSlot;      // player input slot

    public static int laneCount;       // number of active lanes for current song
    public static int gameState;       // 1 while playing

    public static int noteIndex;
    private static int targetNoteIndex;
    public static int noteTimer;
    private static int targetActive;

    public static int holdTimer;
    public static int holdState;

    public static int countdown;
    private static int countdownReset;
    public static int[] laneHits;
    public static int hitsPerLane;
    public static int[] track;
    public static int totalNotes;

    public static int playhead;
    public static int playheadFraction;
    private static int speed;
    private static int tempo;

    public static int targetSlot;
    public static int hitCounter;
    public static boolean awaitingHit;


    public static boolean speedBoost;

    public static int[] laneKeys;
    private static int[] lastLanes;
    private static int[] laneWeights;
    private static int[] laneLocked;

    public static void startGame(int songIdx, int player, boolean practice)
    {
        int initCount = 0;
        int startSlot = 0;

        tempo = 100;
        playhead = 0;
        playheadFraction = 0;
        targetSlot = 0;
        hitCounter = 0;
        noteIndex = 0;
        noteTimer = 0;
        targetActive = 0;
        holdTimer = 0;
        holdState = 0;
        speedBoost = false;
        gameState = 0;
        laneCount = 0;

        songIndex = songIdx;
        playerSlot = player;
        laneKeys = new int[5];
        lastLanes = new int[5];
        laneLocked = new int[5];
        laneWeights = new int[4];

        int thresholdMult;
        int thresholdValue;
        // Row choice depends on progress. At or below progressLow it rerolls until a row is
        // available; between low and high it probes forward to the next available row only when
        // progress is under a random threshold; at or above high any row is kept.
        int chosenRow = Rng.nextInt(GameData.rowCount);
        if (Game.progress <= Game.progressLow) {
            for (; !GameData.isRowAvailable(chosenRow); chosenRow = Rng.nextInt(GameData.rowCount));
        } else if (Game.progress < Game.progressHigh) {
            thresholdValue = Rng.between(Game.progressLow, Game.progressHigh);
            if (Game.progress < thresholdValue) {
                while (!GameData.isRowAvailable(chosenRow))
                    chosenRow = (chosenRow + 1) % GameData.rowCount;
            }
        }

        thresholdMult = chosenRow;
        // With a probability of variationChance percent, a variation budget in 0..maxVariations-1
        // is drawn; otherwise it stays 0 and the lanes keep the row's keys.
        thresholdValue = Rng.nextInt(100);
        if (thresholdValue >= Game.variationChance) {

        } else {
            startSlot = Rng.nextInt(Game.maxVariations);
            if (startSlot < 0)
                startSlot = 0;
        }
        int laneCapacity = 5;
        laneCount = 0;
        int activeLanes = 0;

        // Columns 5 to 8 of the row give a weight per key. The weights sum to laneCount, and
        // activeLanes counts the nonzero ones; for example, weights 1,0,2,0 give laneCount 3 and
        // activeLanes 2.
        for (thresholdValue = 0; thresholdValue < 4; thresholdValue++)
        {
            laneWeights[thresholdValue] = ItemTable.rows[thresholdMult][thresholdValue + 5];
            laneCount += laneWeights[thresholdValue];
            if (laneWeights[thresholdValue] > 0)
                activeLanes++;
        }

        for (thresholdValue = 0; thresholdValue < laneCount; thresholdValue++)
        {
            // A random start is probed forward, modulo 4, to the next key with nonzero weight, so
            // each initial lane gets a key the row uses.
            int candidate = Rng.nextInt(4);
            while (laneWeights[candidate % 4] == 0)
                candidate++;
            laneKeys[thresholdValue] = candidate % 4;
        }

        // thresholdCount keeps the original lane count, so modes 1 and 3 only rewrite lanes taken
        // from the row and never appended ones; the budget is capped at twice the lane count minus
        // one.
        int thresholdCount = laneCount;
        int maxExpansion = laneCount << 1;
        int randomLanes = startSlot;
        if (randomLanes > maxExpansion - 1)
            randomLanes = maxExpansion - 1;

        // randomly add or change lanes until the variation budget is spent
        int budget = 50;
        // The budget of 50 caps the iterations, so the loop ends even when draws keep spending
        // nothing.
        while (randomLanes > 0 && budget > 0)
        {
            int mutationMode;
            // With one unit left, only the cost-1 modes 0 and 1 can be drawn; modes 2 and 3 cost
            // two units.
            if (randomLanes <= 1)
                mutationMode = Rng.nextInt(2);
            else
                mutationMode = Rng.nextInt(4);
            budget--;
            // Mode 0 appends a lane with a key the row already uses, up to five lanes.
            if (mutationMode == 0 && laneCount < laneCapacity)
            {
                int candidate = Rng.nextInt(4);
                while (laneWeights[candidate % 4] == 0)
                    candidate++;
                laneKeys[laneCount] = candidate % 4;
                laneCount++;
                randomLanes--;
            }
            if (mutationMode == 1)
            {
                thresholdMult = Rng.nextInt(thresholdCount);
                // Mode 1 gives an unlocked original lane a different used key and locks it, so
                // each lane changes at most once; drawing the same key spends only the iteration.
                if (laneLocked[thresholdMult] == 0 && activeLanes > 1)
                {
                    int candidate = Rng.nextInt(4);
                    while (laneWeights[candidate % 4] == 0)
                        candidate++;
                    if (laneKeys[thresholdMult] != candidate % 4)
                    {
                        laneKeys[thresholdMult] = candidate % 4;
                        laneLocked[thresholdMult] = 1;
                        randomLanes--;
                    }
                }
            }
            // Mode 2 appends a lane whose key has zero weight in the row, only while fewer than
            // three keys are active.
            if (mutationMode == 2 && laneCount < laneCapacity && activeLanes < 3)
            {
                int candidate = Rng.nextInt(4);
                while (laneWeights[candidate % 4] != 0)
                    candidate++;
                laneKeys[laneCount] = candidate % 4;
                laneCount++;
                randomLanes -= 2;
                activeLanes++;
            }
            if (mutationMode == 3)
            {
                // Mode 3 rewrites an unlocked original lane to an unweighted key under the same
                // active-key limit.
                thresholdMult = Rng.nextInt(thresholdCount);
                if (laneLocked[thresholdMult] == 0 && activeLanes < 3)
                {
                    int candidate = Rng.nextInt(4);
                    while (laneWeights[candidate % 4] != 0)
                        candidate++;
                    laneKeys[thresholdMult] = candidate % 4;
                    laneLocked[thresholdMult] = 1;
                    randomLanes -= 2;
                    activeLanes++;
                }
            }
        }

        int difficulty = SongTable.entities[songIdx][0] - 100;
        short difficultyRating = NoteTable.lowEntries[difficulty][21];
        int[] laneTargets = new int[4];
        boolean[] laneAssigned = new boolean[4];

        for (thresholdValue = 0; thresholdValue < 4; thresholdValue++)
            laneAssigned[thresholdValue] = false;

        // Example with a rating of 40: hitsPerLane is 2+1=3, countdownReset is (60/17)*20+59=119,
        // and speed is (80+250)/2=165.
        hitsPerLane = 2 + difficultyRating / 40;
        countdownReset = (100 - difficultyRating) / 17 * 20 + 60 - 1;
        countdown = countdownReset;
        speed = (difficultyRating * 2 + 250) / 2;
        thresholdMult = laneCount * hitsPerLane;

        // The required hits, laneCount times hitsPerLane, are pulled into 6..15 in steps of
        // laneCount; for example, 5 lanes at 4 hits give 20, which drops to 3 hits for 15.
        while (thresholdMult < 6)
        {
            hitsPerLane++;
            thresholdMult += laneCount;
        }

        while (thresholdMult > 15)
        {
            hitsPerLane--;
            thresholdMult -= laneCount;
        }

        // Base notes shrink and filler notes grow as the rating rises. With 2 lanes, 3 hits and a
        // rating of 40, base is 6*220/100=13, filler is 6*1100/1000=6, and the total is 19.
        int baseNotes = laneCount * hitsPerLane * (300 - difficultyRating * 2) / 100;
        thresholdValue = laneCount * hitsPerLane * (500 + difficultyRating * 15) / 1000;
        totalNotes = baseNotes + thresholdValue;

        laneHits = new int[laneCount];
        track = new int[totalNotes];



        int assigned;
        // -1 marks an empty slot for the scatter loop below and a consumed slot in update.
        for (assigned = 0; assigned < totalNotes; assigned++)
            track[assigned] = -1;

        // Base notes are dealt round-robin over the lanes, each adding one to its lane's key
        // count, so keys shared by several lanes get more notes; laneAssigned records which keys
        // any lane uses.
        for (assigned = 0; assigned < baseNotes; )
        {
            for (int lane = 0; lane < laneCount; lane++)
            {
                if (assigned >= baseNotes) continue;
                laneTargets[laneKeys[lane]]++;
                laneAssigned[laneKeys[lane]] = true;
                assigned++;
            }
        }
        assigned = 0;



        // filler notes go to keys not used by any lane
        while (assigned < thresholdValue)
        {
            // Filler is dealt round-robin over keys that no lane uses, so these notes never match
            // a lane.
            for (randomLanes = 0; randomLanes < 4; randomLanes++)
            {
                if (laneAssigned[randomLanes] || assigned >= thresholdValue) continue;
                laneTargets[randomLanes]++;
                assigned++;
            }
        }




        // scatter notes into free track slots, wrapping around
        for (randomLanes = 0; randomLanes < 4; randomLanes++)
        {
            for (assigned = 0; assigned < laneTargets[randomLanes]; assigned++)
            {
                // Each note starts at a random slot and probes forward, wrapping from the last
                // slot to 0 by setting the index to -1 before the increment; the per-key counts
                // sum to totalNotes, so every slot ends filled.
                for (baseNotes = Rng.nextInt(totalNotes); track[baseNotes] >= 0; baseNotes++)
                    if (baseNotes == totalNotes - 1)
                        baseNotes = -1;
                track[baseNotes] = randomLanes;
            }
        }
        noteIndex = 0;
        targetNoteIndex = 0;
        awaitingHit = false;
        StatusPanel.markerShown = false;
    }

    public static void update()
    {
        if (gameState == 0)
            return;

        // Only state 1 runs the tick; any other value leaves all state untouched.
        if (gameState != 1)
            return;

        if (GameData.messageTimer > 0)
            GameData.messageTimer--;

        if (targetActive == 1)
        {
            // While a new target is set, the cursor slides 4 units per tick. Each time it passes
            // the width of image 46, noteIndex steps one lane, until it reaches targetNoteIndex.
            noteTimer += 4;

            if (noteTimer > Canvas.imageWidth(46))
            {
                noteTimer = 0;
                noteIndex++;

                if (targetNoteIndex == noteIndex)
                    targetActive = 0;
            }
        }

        if (holdState == 1)
        {
            // A hold rises 4 per tick and fires at 12, three ticks after it starts. If the lane at
            // noteIndex is neither failed nor complete, the slot under the playhead is latched for
            // judging.
            holdTimer += 4;

            if (holdTimer >= 12)
            {
                if (laneHits[noteIndex] == -1)
                {

                }
                else if (laneHits[noteIndex] < hitsPerLane)
                {
                    targetSlot = (playhead + totalNotes) % totalNotes;
                    awaitingHit = true;
                    hitCounter = 1;
                }

                // Firing always resets the countdown and makes the hold fall back by 4 per tick to
                // 0.
                countdown = countdownReset;
                holdState = -1;
            }
        }
        else if (holdState == -1)
        {
            holdTimer -= 4;

            if (holdTimer <= 0)
            {
                holdTimer = 0;
                holdState = 0;
            }
        }

        StatusPanel.markerShown = false;
        // markerShown is set when the slot under the playhead holds the target lane's key.
        int targetKey = laneKeys[targetNoteIndex];
        int scrollPos = (playhead + totalNotes) % totalNotes;
        int slotKey = track[scrollPos];

        if (targetKey == slotKey)
            StatusPanel.markerShown = true;
        // A boost adds 25 to the tempo, capped at 400, once per set flag; otherwise the tempo
        // moves halfway back to 100 each tick, e.g. 200, 150, 125, 112.
        if (speedBoost)
        {
            tempo += 25;
            if (tempo > 400)
                tempo = 400;
            speedBoost = false;
        }
        else
        {
            tempo = (100 + tempo) / 2;
        }

        // Movement is fixed point in thousandths of a slot: at speed 165 and tempo 100, the
        // fraction gains 165 per tick, so the playhead moves about one slot every six ticks and
        // keeps the remainder.
        playheadFraction += speed * tempo / 100;
        playhead += playheadFraction / 1000;
        playheadFraction %= 1000;

        // Reaching the end sends the playhead to slot 0 rather than wrapping by modulo.
        if (playhead >= totalNotes)
            playhead = 0;
        if (awaitingHit)
        {
            // hitCounter starts at 1 when a slot is latched, so the judgement comes three ticks
            // later, at 4.
            hitCounter++;

            if (hitCounter == 4)
            {
                awaitingHit = false;
                hitCounter = 0;

                // A match adds a hit and picks one of three messages by the hits still needed; a
                // mismatch marks the lane failed with -1. Either way the latched slot is emptied
                // so it cannot count again.
                if (laneKeys[targetNoteIndex] == track[targetSlot])
                {
                    laneHits[targetNoteIndex]++;
                    StatusPanel.showMessage(Strings.get(65553 + (hitsPerLane - laneHits[targetNoteIndex]) * 3 + Rng.nextInt(3)));

                    GameData.messageTimer = 80;
                    if (hitsPerLane - laneHits[targetNoteIndex] == 0)
                        SoundFx.play(21);
                }
                else
                {
                    laneHits[targetNoteIndex] = -1;
                    StatusPanel.showMessage(Strings.get(65565 + Rng.nextInt(3)));
                    GameData.messageTimer = 80;
                    SoundFx.play(7);
                }

                track[targetSlot] = -1;
            }

            // A failed or finished target moves the target to the next open lane.
            if (laneHits[targetNoteIndex] == -1 || laneHits[targetNoteIndex] == hitsPerLane)
                findNextNote();
        }

        boolean allDone = true;

        // The game ends when each lane is either failed (-1) or at hitsPerLane.
        for (scrollPos = 0; scrollPos < laneCount; scrollPos++)
            if (laneHits[scrollPos] >= 0 && laneHits[scrollPos] < hitsPerLane)
                allDone = false;

        if (allDone)
        {
            // lastLanes keeps the key of each completed lane and 4, outside the key range 0..3,
            // for failed ones, so calculateScore counts those as mismatches.
            for (scrollPos = 0; scrollPos < laneCount; scrollPos++)
                if (laneHits[scrollPos] == hitsPerLane)
                    lastLanes[scrollPos] = laneKeys[scrollPos];
                else
                    lastLanes[scrollPos] = 4;

            Game.minigameRunning = false;
            Game.showResult = true;
            Game.menuSelection = 0;
            Game.nextState = 8;
            Screens.open(Game.menuSelection);
            Panel.setHeight(Canvas.screenHeight - SoftKeys.height - 2 - Canvas.imageHeight(354));
            Panel.y = StatusPanel.barY + Canvas.imageHeight(32) + Canvas.imageHeight(34) - (Canvas.imageHeight(34) - 6) - (Panel.paddingTop + Panel.paddingBottom);
        }

        countdown--;

        // When the countdown reaches 0, a new hold starts without input.
        if (countdown == 0)
            holdState = 1;
    }

    /**
     * Searches forward from noteIndex, without wrapping, for the first lane that is neither failed
     * nor complete, makes it the target and starts the cursor slide; setting searchIndex to the
     * last lane ends the loop after the first find.
     */
    private static boolean findNextNote()
    {
        boolean found = false;
        int searchIndex = noteIndex;

        while (searchIndex < laneCount - 1)
        {
            searchIndex++;

            if (laneHits[searchIndex] >= 0 && laneHits[searchIndex] < hitsPerLane)
            {
                targetNoteIndex = searchIndex;
                targetActive = 1;
                found = true;
                searchIndex = laneCount - 1;
            }
        }

        return found;
    }

    /**
     * Scores the lanes against the key weights of row recipe. The score starts at two per lane and
     * loses 3 per lane whose key differs from lastLanes, 2 per missing key unit, and 1 per extra
     * unit of a weighted key or 2 per extra unit of an unweighted one.
     */
    public static int calculateScore(int recipe, boolean cleared)
    {
        byte[] remaining = new byte[5];
        byte[] played = new byte[5];

        for (int i = 0; i < 4; i++)
            remaining[i] = (byte) ItemTable.rows[recipe][i + 5];

        int score = laneCount << 1;
        int maxScore = laneCount << 1;

        for (int i = 0; i < laneCount; i++)
        {
            played[laneKeys[i]]++;

            if (laneKeys[i] != lastLanes[i])
                score -= 3;
        }

        for (int j = 0; j < 5; j++)
        {
            int diff;

            if ((diff = remaining[j] - played[j]) > 0)
                score -= diff << 1;

            if (diff < 0)
            {
                if (remaining[j] > 0)
                    score -= -diff;
                else
                    score -= -diff << 1;
            }
        }

        // The result is score*1000 plus a bonus of score*64/maxScore+63, floored at 0. For
        // example, 2 completed lanes matching the row give score 4 and 4000+127=4127, while one
        // failed lane gives score 1 and 1000+79=1079.
        int finalScore = score * 1000;
        int bonus;

        if ((bonus = (score << 6) / maxScore + 63) < 0)
            bonus = 0;

        return finalScore + bonus;
    }
}
