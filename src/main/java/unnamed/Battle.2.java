package unnamed;

public final class Battle
{
    int enemyCount;
    int firstPending;
    Unit[] units;
    UnitType[] unitTypes;
    int frameCounter;
    byte mode;
    byte bossVariant;
    boolean hasShield;
    boolean spellCEmpty;
    boolean spellBEmpty;
    int itemIndex;
    Effect[] fallingItems;
    Effect[] activeEffects;
    Effect[] bottomEffects;
    float attackRate;
    float rightPadding;
    short armTimer;
    short shotCount;
    short dragOffset;
    int cooldownC;
    int columnWidth;
    int burnTimer;
    Unit player;
    int baseX;
    short caMax;
    boolean finished2;
    int countdown;
    float amplitudeStep;
    float bounceFactor;
    int bounceVelocity;
    int bounceOffset;
    boolean pointerDown;
    boolean pointerDragged;
    int anchorX;
    int baseMaxHealth;
    int baseHealth;
    int maxMp;
    int currentMp;
    short criticalThreshold;
    short itemHeight;
    short itemWidth;
    int countB;
    int attackDamage;
    short tickDelta;
    int touchX;
    int touchY;
    byte subMode;
    Picture banner;
    int scrollX;
    int scrollY;
    int bonusA;
    int gridWidth;
    short elapsedTicks;
    int bulletDamage;
    short lastLevelId;
    byte tutorialStep;
    Unit[] bossParts;
    int attackCount;
    int hitCount;
    Sprite bodySprite;
    Sprite shadowSprite;
    short count;
    short dropChance;
    Renderer renderer;
    boolean finished;
    boolean stopped;
    float amplitude;
    Lane[] layers = new Lane[7];
    Pool pool = new Pool(700);
    boolean hasLoaded = false;
    int difficultyTier = 3;
    public int score = 0;
    boolean active;
    boolean armed;
    byte bottomEffectCount;
    byte fallingItemCount;
    byte activeEffectCount;
    byte patternCount;
    Ability[] abilities;
    Ability[] spells;
    Ability[] achievements;
    int baseDamage;
    public int stage;
    short cooldownTimer;
    boolean[] enabledFlags;
    byte[][] lanePatterns;
    byte[] laneOrder;
    Game game;

    final void initLevel()
    {
        bonusA = 0;
        // Reload the banner only when the equipped weapon has changed.
        if (lastLevelId != game.equippedWeaponIndex)
        {
            // Weapons come in groups of three by index modulo 3. Indices 0, 1 and 2 each have
            // their own banner sprite. Higher indices pick a sprite offset by index / 3 - 1 within
            // the range for their group.
            if (game.equippedWeaponIndex % 3 == 0)
            {
                bulletDamage = 2;
                if (game.equippedWeaponIndex == 0)
                    bulletDamage = 0;
                banner = game.equippedWeaponIndex == 0 ? DataArchive.getSprite(23582) : DataArchive.getSprite(23562 + (game.equippedWeaponIndex / 3) - 1);
            }
            else if (game.equippedWeaponIndex % 3 == 1)
            {
                bulletDamage = 0;
                if (game.equippedWeaponIndex == 1)
                    bulletDamage = 1;
                banner = game.equippedWeaponIndex == 1 ? DataArchive.getSprite(23583) : DataArchive.getSprite(23552 + (game.equippedWeaponIndex / 3) - 1);
            }
            else if (game.equippedWeaponIndex % 3 == 2)
            {
                bulletDamage = 1;
                banner = game.equippedWeaponIndex == 2 ? DataArchive.getSprite(23584) : DataArchive.getSprite(23572 + (game.equippedWeaponIndex / 3) - 1);
            }
            // Runs only after a new banner has been fetched, so an unchanged weapon keeps the
            // cache.
            DataArchive.clearCache();
        }
        lastLevelId = game.equippedWeaponIndex;

        // Flags for empty spell slots.
        spellCEmpty = (game.selectedSpellC == -1) ? true : false;
        spellBEmpty = (game.selectedSpellB == -1) ? true : false;

        if (game.selectedSpellC == 2)
        {
            // For the first half of the levels the width shrinks with level. Above half it is
            // fixed. With maxLevel 10: level 5 gives 70 - 15 = 55, and level 6 gives 65.
            if (spells[2].level <= (spells[2].maxLevel / 2))
                itemWidth = (short)(70 - (spells[2].level * 30 / spells[2].maxLevel));
            else
                itemWidth = 65;
        }
        else if (game.selectedSpellC == 6)
        {
            if (spells[6].level <= (spells[6].maxLevel / 2))
                itemWidth = (short)(100 - (spells[6].level * 30 / spells[6].maxLevel));
            else
                itemWidth = 85;
        }
        else if (game.selectedSpellC == 10)
        {
            if (spells[10].level <= (spells[10].maxLevel / 2))
                itemWidth = (short)(125 - (spells[10].level * 30 / spells[10].maxLevel));
            else
                itemWidth = 110;
        }
        // Spell B sets both the item height and countB. With spell 7 at level 4, countB = 3 + 8 =
        // 11.
        if (game.selectedSpellB == 3)
        {
            if (spells[3].level <= (spells[3].maxLevel / 2))
                itemHeight = (short)(45 - (spells[3].level * 20 / spells[3].maxLevel));
            else
                itemHeight = 35;
            // Integer division: if maxLevel is 0 here, the level * 20 / maxLevel step above
            // throws.
            countB = spells[3].level;
        }
        else if (game.selectedSpellB == 7)
        {
            if (spells[7].level <= (spells[7].maxLevel / 2))
                itemHeight = (short)(85 - (spells[7].level * 20 / spells[7].maxLevel));
            else
                itemHeight = 75;
            countB = 3 + (spells[7].level * 2);
        }
        else if (game.selectedSpellB == 11)
        {
            if (spells[11].level <= (spells[11].maxLevel / 2))
                itemHeight = (short)(110 - (spells[11].level * 30 / spells[11].maxLevel));
            else
                itemHeight = 95;
            countB = 6 + (spells[11].level * 3);
        }
        if (game.selectedSpellA == 1)
        {
            if (spells[1].level <= (spells[1].maxLevel / 2))
                criticalThreshold = (short)(38 - (spells[1].level * 20 / spells[1].maxLevel));
            else
                criticalThreshold = 28;
            // Truncated toward zero, so level 3 gives (int)3.9 = 3.
            attackDamage = (int)(spells[1].level * 1.3f);
        }
        else if (game.selectedSpellA == 5)
        {
            if (spells[5].level <= (spells[5].maxLevel / 2))
                criticalThreshold = (short)(73 - (spells[5].level * 20 / spells[5].maxLevel));
            else
                criticalThreshold = 63;
            attackDamage = (int)(spells[5].level * 1.5) + 4;
        }
        else if (game.selectedSpellA == 9)
        {
            if (spells[9].level <= (spells[9].maxLevel / 2))
                criticalThreshold = (short)(100 - (spells[9].level * 30 / spells[9].maxLevel));
            else
                criticalThreshold = 85;
            attackDamage = (int)(spells[9].level * 2.5) + 7;
        }
        attackCount = hitCount = 0;
        // The per-level setup below depends on stage, so setLives runs first with the current
        // stage.
        setLives(stage);

        cooldownTimer = 0;

        elapsedTicks = 0;

        // Empty the pool.
        pool.top = -1;
        for (int i = 0; i < pool.items.length; i++)
            pool.items[i] = null;

        stopped = finished = false;

        refreshStatus();

        mode = 0;
        subMode = 0;
        scrollX = 0;
        scrollY = 0;
        setStage(0);
        touchX = touchY = 0;
        pointerDown = pointerDragged = false;
        hasShield = false;
        // The effective level is level plus bonus, capped at maxLevel. With level 6 and bonus 2 it
        // is 8, so dropChance = 8 / 4 + 5 = 7.
        int i = abilities[6].level + abilities[6].bonusLevel;
        if (i > abilities[6].maxLevel)  i = abilities[6].maxLevel;
        dropChance = (short)((i / 4) + 5);
        // At the capped maximum level the height is 61 * scale and the count is 2000 - 1500 = 500.
        bodySprite.height = (short)(61.0F * game.scale * i / abilities[6].maxLevel);
        count = (short)(2000 - (1500 * i / abilities[6].maxLevel));

        // The divisor is scaled by 1.3, so even the maximum level stays below 1. Any nonzero level
        // then gains 0.02. With level 3, bonus 0 and maxLevel 10: 3 / 13 ≈ 0.23, then about 0.25.
        attackRate = (float)((abilities[4].level + abilities[4].bonusLevel) / (abilities[4].maxLevel * 1.3));
        if (attackRate > 0)
            attackRate = (float)(attackRate + 0.02);
        rightPadding = (abilities[5].level + abilities[5].bonusLevel) / (float)abilities[5].maxLevel;
        // currentTier() is read here, before difficultyTier is recomputed below. With rightPadding
        // 0.5 and tier 3: 20 + 35 * 0.5 * 2 = 55.
        armTimer = (short)(20 + (35 * rightPadding * (5 - currentTier())));

        shotCount = (short)(abilities[7].level + 1);
        dragOffset = (short)(abilities[7].percent + (abilities[7].bonusLevel * 10));
        // A percent of 100 or more becomes one extra whole shot with no partial strength. Percent
        // 90 with bonus 1 gives 100, so dragOffset becomes 0 and shotCount grows by one.
        if (dragOffset >= 100)
        {
            dragOffset = 0;
            shotCount++;
        }
        burnTimer = columnWidth = cooldownC = 0;
        fallingItemCount = 0;
        fallingItems = null;
        bottomEffectCount = 0;
        bottomEffects = null;
        activeEffectCount = 0;
        activeEffects = null;

        // Stages 23 to 31 match none of these tests and keep whatever difficultyTier already
        // holds.
        if (stage < 3)  difficultyTier = 1;
        else if (stage < 5) difficultyTier = 2;
        else if (stage < 23) difficultyTier = 3;
        else if (stage >= 32)  difficultyTier = 4;
        active = false;
        armed = false;

        setLevel(100 + (abilities[2].level * 10));
        // baseMaxHealth is expected to be set by setLevel, so it is copied only after that call.
        baseHealth = baseMaxHealth;
        setHealth(100 + (spells[0].level * 20));
        currentMp = maxMp;
        baseX = 2000 + (stage * 30);
        i = abilities[1].level + abilities[1].bonusLevel;
        // Lower caMax for higher effective levels, in three slopes. i = 3 gives 610, i = 4 gives
        // 580, i = 5 gives 560, i = 9 gives 480, i = 10 gives 468.
        if (i == 1) caMax = 850;
        else if (i == 2) caMax = 700;
        else if (i < 5) caMax = (short)(700 - (i * 30));
        else if (i < 10)
        {
            i -= 4;
            caMax = (short)(580 - (i * 20));
        }
        else
        {
            i -= 9;
            caMax = (short)(480 - (i * 12));
        }
        baseDamage = abilities[0].level + abilities[0].bonusLevel + 3;
        // Must follow the baseDamage update above, in case computeStat reads it.
        unitTypes[0].stat = computeStat(0);
        unitTypes[1].stat = computeStat(1);
        unitTypes[2].stat = computeStat(2);
        unitTypes[3].stat = computeStat(3);
        unitTypes[4].stat = computeStat(4);
        unitTypes[5].stat = computeStat(5);
        itemIndex = 0;

        // Spawn budget for this level.
        frameCounter = (stage == 1) ? 10 : ((stage * 22) + 80);
        score = 0;

        // Unit array capacity is the budget divided by the cost of kind 1, plus 30. Every tenth
        // stage adds 3 more, for the extra boss slots. From stage 300 a further (stage - 200) /
        // 100 is added.
        i = (frameCounter / unitTypes[1].cost) + 30;
        if (stage % 10 == 0)
        {
            i += 3;
            if (stage >= 300)
                i += ((stage - 200) / 100);
        }
        units = null;
        units = new Unit[i];
        for (int f = 0; f < layers.length; f++)
        {
            layers[f] = null;
            // Each lane is sized to three times the unit capacity.
            layers[f] = new Lane(i * 3);
        }

        finished2 = false;

        player.frontFrame.moveTo(player.x);
        amplitude = 0;
        anchorX = baseMaxHealth;

        enemyCount = firstPending = 0;
        gridWidth = game.screenWidth2;
        if (stage == 1)
        {
            // Tutorial level: a single unit and a back button.
            spawnUnit((byte)0, enemyCount, 5);
            game.buttons = new Button2[1];
            game.buttons[0] = new Button2(game.screenWidth2 - game.backButtonImage.getWidth(), game.screenHeight2 / 2 - game.backButtonImage.getHeight(), game.backButtonImage.getWidth(), game.backButtonImage.getHeight(), (byte)8);
            game.pulseScale = 1.0f;
            tutorialStep = 1;
            hasLoaded = true;
            bossParts = new Unit[2];
            // The tutorial boss list points at the single unit spawned above.
            bossParts[0] = units[0];
        }
        else
        {
            // Spawning stops when the budget runs out or a group can no longer be afforded.
            // enemyCount is the running spawn position, advanced after each group.
            while (frameCounter > 0)
            {
                byte kind = (byte)game.sleepFor(difficultyTier);
                // Upper bound of the group size grows with the stage.
                int maxCount;
                if (stage == 2)  maxCount = 2;
                else if (stage < 4)  maxCount = 3;
                else if (stage < 6)  maxCount = 4;
                else if (stage < 8)  maxCount = 5;
                else if (stage < 10)  maxCount = 6;
                else if (stage < 13)  maxCount = 7;
                else if (stage < 15)  maxCount = 8;
                else if (stage < 18)  maxCount = 9;
                else  maxCount = stage / 2;

                int count = game.sleepFor(maxCount) + 1;

                // Later stages favour larger groups.
                if (stage > 100)
                {
                    // At stage 120 maxCount is 60. Any roll above 30 becomes 45 plus a roll of up
                    // to 15.
                    if (count > (maxCount / 2))
                    {
                        count = maxCount * 3 / 4;
                        count += game.sleepFor((maxCount / 4) + 1);
                    }
                }

                // Do not exceed the remaining budget.
                if (frameCounter - (unitTypes[kind].cost * count) < 0)
                {
                    // The group is shrunk to what the budget still covers. Kind 3 is then halved
                    // again, which can reach 0 and end the loop.
                    count = (frameCounter / unitTypes[kind].cost);
                    if (kind == 3) count /= 2;
                }
                if (count <= 0)  break;
                if (count == 1)
                {
                    spawnUnit(kind, enemyCount, -1);
                    enemyCount += computeSpawnOffset(kind);
                    continue;
                }

                // Collect the formations allowed for this group size.
                boolean[] flags = new boolean[patternCount];
                flags[1] = true;
                int k = 1;
                if (count < 15)
                {
                    flags[0] = true;
                    k = 2;
                }
                // The group size is folded modulo 26 into the enabledFlags table.
                if (enabledFlags[count % 26])
                {
                    k++;
                    flags[2] = true;
                }
                // Sizes above 8 that are multiples of 4 get the four-lane formation. Other even
                // sizes above 3 get the mirrored pair.
                if (count > 8 && count % 4 == 0)
                {
                    k++;
                    flags[4] = true;
                }
                else if (count % 2 == 0 && count > 3)
                {
                    k++;
                    flags[3] = true;
                }
                // Pick a random allowed formation.
                int retr = game.sleepFor(k);
                while (! flags[retr % 7])  retr++;

                // Occasionally mix unit kinds within one row formation.
                boolean ra = false;
                if (stage > 30)
                {
                    byte g = (byte)game.sleepFor(10);
                    // Mixed kinds are used only after stage 30, and only when the draw equals 9.
                    if (g == 9)  ra = true;
                }

                if (retr == 0) // single column in the middle lane
                {
                    for (int j = 0; j < count; j++)
                    {
                        spawnUnit(kind, enemyCount, 3);
                        enemyCount += unitTypes[kind].spacing;
                    }
                }
                else if (retr == 1) // rows across the lanes
                {
                    int lanes = 7;
                    // With fewer than seven units, only count lanes are typed. Then j % 7 stays
                    // below count, so types[j % 7] stays inside the array.
                    if (count < 7)  lanes = count;
                    byte[] types = new byte[lanes];
                    if (ra)
                    {
                        for (int j = 0; j < types.length; j++)
                            types[j] = (byte)game.sleepFor(difficultyTier);
                    }
                    for (int j = 0; j < count; j++)
                    {
                        if (ra)  kind = types[j % 7];
                        // Every seventh unit starts a new row one spacing further on. Units in the
                        // same row share enemyCount.
                        if (j != 0 && j % 7 == 0)  enemyCount += unitTypes[kind].spacing;
                        spawnUnit(kind, enemyCount, laneOrder[j % 7]);
                    }
                }
                else if (retr == 2) // predefined lane patterns
                {
                    int laneMax = 0;
                    for (int f = 0; f < lanePatterns.length; f++)
                    {
                        // Patterns are filled in order until count units exist. The position
                        // advances after each pattern row, even a partly filled one.
                        if (laneMax >= count) break;
                        for (int p = 0; p < lanePatterns[f].length; p++)
                        {
                            if (laneMax >= count)  break;
                            spawnUnit(kind, enemyCount, lanePatterns[f][p]);
                            laneMax++;
                        }
                        enemyCount += unitTypes[kind].spacing;
                    }
                }
                else if (retr == 3) // two mirrored lanes
                {
                    int laneMin, laneMax;
                    // Each lane pair sums to 6, so the two lanes mirror around the middle lane 3.
                    // Each step places two units at the same position.
                    int f = game.sleepFor(3);
                    if (f == 0)
                    {
                        laneMax = 6;
                        laneMin = 0;
                    }
                    else if (f == 1)
                    {
                        laneMax = 5;
                        laneMin = 1;
                    }
                    else if (f == 2)
                    {
                        laneMax = 4;
                        laneMin = 2;
                    }
                    else
                    {
                        laneMax = laneMin = 0;
                    }
                    for (int j = 0; j < count; j++)
                    {
                        spawnUnit(kind, enemyCount, laneMin);
                        spawnUnit(kind, enemyCount, laneMax);
                        enemyCount += unitTypes[kind].spacing;
                    }
                }
                else if (retr == 4) // outer lanes plus a mirrored pair
                {
                    int laneMax, laneMin;
                    int f = game.sleepFor(2);
                    if (f == 0)
                    {
                        laneMin = 1;
                        laneMax = 5;
                    }
                    else if (f == 1)
                    {
                        laneMin = 2;
                        laneMax = 4;
                    }
                    else
                        laneMax = laneMin = 0;
                    // Each step places four units: both outer lanes plus a mirrored inner pair. So
                    // count steps spawn 4 * count units.
                    for (int j = 0; j < count; j++)
                    {
                        spawnUnit(kind, enemyCount, 0);
                        spawnUnit(kind, enemyCount, laneMin);
                        spawnUnit(kind, enemyCount, laneMax);
                        spawnUnit(kind, enemyCount, 6);
                        enemyCount += unitTypes[kind].spacing;
                    }
                }
                // Adds a gap after every multi-unit group before the next group starts. Single
                // units add their gap in the branch above.
                enemyCount += computeSpawnOffset(kind);
            }
        }
        setStage(score);
        countdown = 1500;
        amplitudeStep = 0.01f;
        bounceFactor = 0.5f;
        bounceVelocity = game.screenHeight2;
        bounceOffset = game.screenHeight2 / 2;
    }

    /**
     * Recounts the purchasable abilities, spells and weapons and
     * updates the availability flag of each one.
     */
    final void countUnlocked()
    {
        int i, score;
        // The local score holds the equipped weapon index, not this object's score.
        score = game.equippedWeaponIndex;

        game.statsLabel1 = 0;
        game.statsLabel2 = 0;
        game.statsLabel3 = 0;

        for (i = 0; i < abilities.length; i++)
        {
            if (updateAvailability(abilities[i], false)) game.statsLabel1++;
        }

        for (i = 0; i < spells.length; i++)
        {
            if (updateAvailability(spells[i], false)) game.statsLabel2++;
        }

        // Weapons up to the equipped one are never offered.
        for (i = 0; i < (score + 1); i++)
            achievements[i].available = false;
        for (i = (score + 1); i < achievements.length; i++)
        {
            if (updateAvailability(achievements[i], true)) game.statsLabel3++;
        }
    }

    // Marks the item available if it can be bought with the current funds.
    private boolean updateAvailability(Ability ability, boolean isWeapon)
    {
        ability.available = false;
        // Weapons skip the owned and zero-price checks. Other items must be unowned with a nonzero
        // price. Premium items are priced in gems, others in coins.
        if (!ability.disabled && (isWeapon || (!ability.owned && (ability.price != 0))))
        {
            if (ability.premium)
            {
                if (ability.price <= game.platform2.gems)
                    ability.available = true;
            }
            else
            {
                if (ability.price <= game.platform2.coins)
                    ability.available = true;
            }
        }
        return ability.available;
    }

    /** Spawns the bosses for the current stage. */
    private void spawnWave()
    {
        int i = 0;
        // Stages up to 30 use variant 0 on stage 10 and 1 otherwise. Later stages keep variant 2.
        bossVariant = 2;
        // Each branch switches to the background that matches the boss kind it spawns: 5 with 5, 4
        // with 4. From stage 71 the kinds alternate every 50 stages, and the boss count grows by
        // one every 100 stages.
        if (stage <= 30)
        {
            bossVariant = (stage == 10) ? (byte)0 : (byte)1;
            if (stage == 20)
            {
                game.switchBackground((byte)5);
                spawnBoss((byte)5);
            }
            else
            {
                game.switchBackground((byte)4);
                spawnBoss((byte)4);
            }
        }
        else
        {
            if (stage == 40)
            {
                game.switchBackground((byte)5);
                spawnBoss((byte)5);
            }
            else if (stage == 50)
            {
                game.switchBackground((byte)4);
                spawnBoss((byte)4);
            }
            else if (stage <= 70)
            {
                game.switchBackground((byte)5);
                spawnBoss((byte)5);
            }
            else if (stage <= 90)
            {
                game.switchBackground((byte)4);
                spawnBoss((byte)4);
                spawnBoss((byte)4);
            }
            else if (stage <= 140)
            {
                game.switchBackground((byte)5);
                spawnBoss((byte)5);
                spawnBoss((byte)5);
            }
            else if (stage <= 190)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 3; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 240)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 3; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 290)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 4; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 340)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 4; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 390)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 5; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 440)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 5; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 490)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 6; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 540)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 6; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 590)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 7; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 640)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 7; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 690)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 8; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 740)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 8; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 790)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 9; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 840)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 9; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 890)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 10; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 940)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 10; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 990)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 11; i++)
                    spawnBoss((byte)4);
            }
            else if (stage > 990)
            {
                game.switchBackground((byte)5);
                // The bound is re-rolled on every iteration.
                for (i = 0; i < game.sleepFor((stage - 999) / 10) + 12; i++)
                    spawnBoss((byte)5);
            }
        }
    }

    // Spawns one boss of the given kind and sets its timers.
    private void spawnBoss(byte kind)
    {
        if (kind == 4)
        {
            // Kind 4 is spawned with one argument and two timers. Kind 5 uses a different argument
            // and four timers.
            Unit u = spawnChild((byte)4, null, 3);
            u.moveTimer = game.resetViewport(4097, 4096);
            u.attackTimer = game.resetViewport(5121, 5120);
        }
        else if (kind == 5)
        {
            Unit u = spawnChild((byte)5, null, 4);
            u.moveTimer = game.resetViewport(8193, 8192);
            u.attackTimer = game.resetViewport(10241, 10240);
            u.summonTimer = game.resetViewport(9217, 9216);
            u.immunityTimer = game.resetViewport(12289, 12288);
        }
    }

    /** Sets the title and description of the next upgrade of an ability. */
    final void describePerk(short listIndex)
    {
        if (listIndex == 3)
        {
            abilities[listIndex].title = "Increase Chance To";
            abilities[listIndex].description = (new StringBuilder()).append(abilities[listIndex].percent + 4).append("% and Lvl To ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 5)
        {
            abilities[listIndex].title = "Increase Push";
            abilities[listIndex].description = (new StringBuilder()).append("Distance To Level ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 4)
        {
            abilities[listIndex].title = "Increase Push";
            abilities[listIndex].description = (new StringBuilder()).append("Back To Level ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 0)
        {
            abilities[listIndex].title = "Increase Strength";
            abilities[listIndex].description = (new StringBuilder()).append("Level To ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 1)
        {
            abilities[listIndex].title = "Increase Speed";
            abilities[listIndex].description = (new StringBuilder()).append("Level To ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 2)
        {
            abilities[listIndex].title = "Increase Health";
            abilities[listIndex].description = (new StringBuilder()).append("Level To ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 7)
        {
            // The title names the next shot number. At percent 100 the next purchase adds a whole
            // shot, so it counts from level + 2. The description shows the next strength step of
            // 10%. Once percent reaches 100 it shows 20%.
            if (abilities[listIndex].level < 2 && abilities[listIndex].percent != 100) abilities[listIndex].title = "A 2nd Shot";
            else if (abilities[listIndex].level < 3 && (abilities[listIndex].percent != 100 || abilities[listIndex].level == 1)) abilities[listIndex].title = "A 3rd Shot";
            else if (abilities[listIndex].percent == 100) abilities[listIndex].title = (new StringBuilder()).append("A ").append(abilities[listIndex].level + 2).append("th Shot").toString();
            else
                abilities[listIndex].title = (new StringBuilder()).append("A ").append(abilities[listIndex].level + 1).append("th Shot").toString();
            abilities[listIndex].description = (abilities[listIndex].percent < 100) ? (new StringBuilder()).append("At ").append(abilities[listIndex].percent + 10).append("% Strength").toString() : "At 20% Strength";
        }
        else if (listIndex == 6)
        {
            abilities[listIndex].title = "Upgrade Lava";
            abilities[listIndex].description = (new StringBuilder()).append("Level To ").append(abilities[listIndex].level + 1).toString();
        }
    }
}
