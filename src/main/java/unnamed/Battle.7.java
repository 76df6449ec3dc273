package unnamed;

public final class Battle {
    int clock;
    int cooldownC;
    int columnWidth;
    int cooldownLimit;
    int burnTimer;
    public int stage;

    public int centerX, centerY;
    final byte initialLevel;
    Ability[] spells;
    Ability[] abilities;

    UnitLayer[] layers = new UnitLayer[7];
    byte mode;
    byte attackIndex;
    Effect[] fallingItems;
    Effect[] activeEffects;
    Effect[] bottomEffects;
    float rightPadding;
    short armTimer;
    Unit target;
    Panel footerBox;
    int attackDamage;
    short bestScore;
    short highScore;
    short bestTime;
    short wave;
    short waveTotal;
    byte bonusLevel;
    short bonusTimer;
    boolean bonusRising;
    short lives;
    int attackCount;
    Sprite bulletSprite;
    Sprite armSprite;
    Gauge leftGauge;
    Gauge rightGauge;
    boolean breached;
    boolean active;
    boolean dragStarted;
    byte attackStartedA;
    byte attackStartedB;
    byte attackStartedC;
    short[] laneX;
    short[] laneY;

    private int stageCost() {
        // Stage 0 to 9 costs 100 and later stages cost only 1 to 3, so the first tier is priced on
        // a different scale from the rest.
        return (stage < 10) ? 100 : (stage < 20) ? 1 : (stage < 30) ? 2 : 3;
    }

    GameCanvas game;

    // Fills the bonus bar; once full, the units of the first layers are pushed back and hit.
    private void updateBonus() {
        int layerLimit = 7;
        if (bonusLevel > 0) {
            if (bonusRising) {
                // The bar grows by 20 scaled units per call and is clamped at 61 scaled units. At
                // a scaleX of 1 that means four calls, with 80 clamped to 61.
                bonusTimer = (short) (bonusTimer + 20 * game.scaleX);

                if (bonusTimer >= 61 * game.scaleX) {
                    bonusTimer = (short) (61 * game.scaleX);

                    bonusRising = false;

                    // Each bonus level reaches two layers, capped at the seven layers held in the
                    // array. For example, bonusLevel 2 hits layers 0 to 3, and bonusLevel 4 or
                    // more hits all seven.
                    int doubled = bonusLevel * 2;
                    layerLimit = (doubled <= layerLimit ? doubled : layerLimit);

                    for (int b = 0; b < layerLimit; b++) {
                        for (int c = 0; c < layers[b].top + 1; c++) {
                            Unit ares = layers[b].items[c];

                            // Only types 0 to 4, excluding type 3, are pushed back. They must be
                            // in action 0, 2 or 5 and have a tick below 300.
                            if (ares.type < 5 && ares.type != 3 && (ares.action == 0 || ares.action == 2 || ares.action == 5) && ares.tick < 300) {
                                ares.health = (short) (unitTypes[ares.type].duration * rightPadding);
                                ares.tick = 10;
                                // The push-back duration is never shorter than 1000, whatever the
                                // type's duration times rightPadding gives.
                                if (ares.health < 1000) {
                                    ares.health = 1000;
                                }
                                // The old action is saved before switching to 15 so it can be
                                // restored later. Type 4 instead casts and ends in action 10.
                                ares.previousAction = ares.action;
                                ares.action = 15;

                                if (ares.type == 4) {
                                    ares.action = 10;
                                    playCast(ares, unitTypes[ares.type].attackAnim);
                                } else {
                                    playWalk(ares, unitTypes[ares.type].attackAnim);
                                    applyDamage(ares, armTimer);

                                    // A unit whose frame has dropped to zero or below from this
                                    // hit is removed immediately.
                                    if (ares.frame <= 0) {
                                        die(ares);
                                    }
                                }
                            }
                        }
                    }
                    // Returning here skips the decay branch on the same call that fills the bar.
                    return;
                }
            } else {
                // After peaking, the bar drains by 2 scaled units per call. Once it goes negative,
                // the bonus level and timer reset to zero, which ends the bonus.
                bonusTimer -= (short) (2 * game.scaleX);

                if (bonusTimer < 0) {
                    bonusLevel = 0;
                    bonusTimer = 0;
                }
            }
        }
    }

    int countdown;
    float amplitude;
    float bounceFactor;
    int bounceVelocity;
    int bounceOffset;

    private void initCamera() {
        countdown = 1500;

        amplitude = 0.01F;
        bounceFactor = 0.5F;

        bounceVelocity = game.screenHeight2;

        bounceOffset = game.screenHeight2 / 2;

        bossPhase = true;
    }

    // Swings the amplitude around the bounce factor until it settles, then eases the velocity back.
    private void updateWobble(int dt) {
        // While bounceFactor is outside ±0.001, amplitude overshoots and undershoots 1 +
        // bounceFactor. Each crossing flips the sign of bounceFactor and shrinks it: by 50 on the
        // way up and by 100 on the way down. This makes it reach the threshold in a few swings.
        if (bounceFactor > 0.001 || bounceFactor < -0.001) {
            if (amplitude < bounceFactor + 1.0) {
                amplitude = (float) (amplitude * (1.5 - amplitude / 4.0F));
                if (amplitude >= bounceFactor + 1.0) {
                    bounceFactor = (float) (bounceFactor * -1.0 / 50.0);
                }
            } else {
                amplitude = (float) (amplitude / (1.1 - amplitude / 20.0F));
                if (amplitude <= bounceFactor + 1.0) {
                    bounceFactor = (float) (bounceFactor * -1.0 / 100.0);
                }
            }
            return;
        }
        // Once the wobble has settled, the velocity loses 1/20 of itself per call until it reaches
        // half the screen height. Only after that does the countdown start consuming dt.
        if (bounceVelocity > game.screenHeight2 / 2) {
            bounceVelocity -= bounceVelocity / 20;
            if (bounceVelocity < game.screenHeight2 / 2) {
                bounceVelocity = game.screenHeight2 / 2;
            }
        } else {
            countdown -= dt;
        }
    }

    boolean bossPhase;
    int baseHealth;
    int baseMaxHealth;
    int countB;
    int advanceStep;
    public final void createButtons() {
        // hasLoaded guards against rebuilding the buttons every frame. handleButton clears it on
        // each action that closes the view.
        if (!hasLoaded) {
            if (tutorialStep <= 0) {
                game.buttons = new Button2[7];
                int h = (int) (50 * game.scaleX);
                int y = (int) (50 * game.scaleY);
                int top = game.scaleHeight(10) + footerBox.getBottom();

                // The first row places five buttons at 2/13 through 10/13 of the screen width. The
                // second row sits one button height lower and reuses the first two x positions.
                game.buttons[0] = new Button2(game.screenWidth2 * 2 / 13, top, h, y, (byte) 15);

                game.buttons[1] = new Button2(game.screenWidth2 * 4 / 13, top, h, y, (byte) 26);

                game.buttons[2] = new Button2(game.screenWidth2 * 6 / 13, top, h, y, (byte) 8);

                game.buttons[3] = new Button2(game.screenWidth2 * 8 / 13, top, h, y, (byte) 39);

                game.buttons[4] = new Button2(game.screenWidth2 * 10 / 13, top, h, y, (byte) 37);

                game.buttons[5] = new Button2(game.screenWidth2 * 2 / 13, top + y, h, y, (byte) 16);

                game.buttons[6] = new Button2(game.screenWidth2 * 4 / 13, top + y, h, y, (byte) 17);

                game.missionsView.setState(5);
                game.missionsView.open();
            }
            hasLoaded = true;
        }
    }
    boolean hasLoaded = false;
    int boxWidth;
    int boxHeight;
    int boxX;
    int boxY;

    private void handleButton() {
        byte by = game.getBackend();

        // The codes checked here are the same byte ids given to the buttons in createButtons. Code
        // 7 is deliberately ignored.
        if (by == 15) {
            hasLoaded = false;
            game.missionsView.close();
        } else if (by == 7) {
        } else if (by == 26) {
            // Level images are unloaded before initLevel only when mode is above zero.
            if (mode > 0) {
                game.unloadLevelImages(false);
            }
            initLevel();
            hasLoaded = false;
            game.missionsView.close();
        } else if (by == 8) {
            hasLoaded = false;
            game.missionsView.close();
            game.setState((short) 98);
        } else if (by == 39) {
            // musicOn toggles between 0 and 1. Each change is saved right away.
            game.musicOn = (byte) ((game.musicOn + 1) % 2);

            if (game.musicOn == 1) {
                game.resumeMusic();
            } else {
                game.stopMusic();
            }

            game.saveGame(0);
        } else if (by == 37) {
            game.soundOn = (byte) ((game.soundOn + 1) % 2);

            if (game.soundOn == 1) {
                game.playSound();
            }

            game.saveGame(0);
        }
    }

    byte tutorialStep;
    ObjectPool pool = new ObjectPool(700);

    // Moves every queued unit whose time has come into its layer.
    private void spawnDue(int dt) {
        // Queued units are ordered by spawn time, so the scan stops at the first one not yet due.
        // firstPending skips the slots already emptied on earlier calls.
        for (int i = firstPending; i < units.length; i++) {
            if (units[i] != null) {
                if (units[i].flags <= clock) {
                    // A unit's state field selects which of the seven layers it joins.
                    layers[units[i].state].add(units[i]);
                    units[i] = null;
                    firstPending = i + 1;
                } else break;
            }
        }

        // The clock advances after the check, so units due exactly at the current clock value
        // spawn on this call.
        clock += dt;
    }

    int firstPending;
    Unit[] units;

    private boolean takeDamage(Unit lk1, int bar) {
        boolean editing = true;
        // Only a tick above 1 moves the unit. When it is at 1 or lower the call does nothing and
        // returns false.
        if (lk1.tick > 1) {
            if (lk1.health > 0) {
                // With health left, the unit loses 40 plus a fifth of its health. For example,
                // health 500 drops to 400. The tick then grows by 40 plus a fifth of the
                // already-reduced health (here 120).
                lk1.health = (short) (lk1.health - (40 + (lk1.health / 5)));
                lk1.tick += (40 + (lk1.health / 5));
            } else {
                lk1.tick -= bar;
            }
            if (lk1.tick <= 0) {
                lk1.tick = 0;
            }
            // The x position is interpolated along the type's path in proportion to tick over
            // duration. The tick is clamped at 0, so the position never goes behind startX.
            lk1.frontFrame.offsetX = (short) (unitTypes[lk1.type].startX + unitTypes[lk1.type].pathLength * lk1.tick / unitTypes[lk1.type].duration);
        } else {
            editing = false;
        }
        return editing;
    }

    UnitType[] unitTypes;

    private void checkBase(byte gs) {
        setLevel(baseHealth - unitTypes[gs].baseDamage);
        // Below a quarter of max health, the breach sequence starts once, and bossActive prevents
        // it from repeating. Below half, the shield turns on.
        if (!bossActive && baseHealth < baseMaxHealth / 4) {
            bossActive = true;
            breached = true;

            armSprite.setSprite(0);
            lives = 14;

            game.playSfx((byte) 11);
        }
        if (baseHealth < baseMaxHealth / 2) {
            hasShield = true;
        }
        // The check on gameState 102 stops the defeat state and its sound from firing twice. On
        // stage 1 or lower, health is reset to 0 instead of ending the game.
        if (baseHealth <= 0 && game.gameState != 102) {
            if (stage > 1) {
                game.playSfx((byte) 23);
                game.setState((short) 102);
            } else {
                setLevel(0);
            }
        }
    }

    boolean hasShield;
    boolean bossActive;

    private void setMode(byte bad) {
        updateBox();
        active = true;
        dragStarted = true;
        attackIndex = bad;
    }

    boolean armed;
    private void updateBox() {
        armed = true;
        boxHeight = (int) (baseSize * game.scaleY);
        boxWidth = (int) (baseSize * game.scaleX);
        boxX = centerX - boxWidth / 2;
        boxY = centerY - boxHeight / 2;
    }

    short baseSize;
    private void updateEffects(int dt) {
        if (cooldownC > 0) {
            // Each of these three timers counts up from any positive value and resets to 0 once it
            // reaches 4000. A value of 0 means the timer is idle.
            if (cooldownC < 4000) {
                cooldownC += dt;
            } else {
                cooldownC = 0;
            }
        }

        if (burnTimer > 0) {
            if (burnTimer < 4000) {
                burnTimer += dt;
            } else {
                burnTimer = 0;
            }
        }

        if (columnWidth > 0) {
            if (columnWidth < 4000){
                columnWidth += dt;
            } else {
                columnWidth = 0;
            }
        }

        // stays true only while every effect list checked so far is empty
        boolean finished = true;

        if (attackStartedA > 0) {

            for (int i = 0; i < bottomEffects.length; i++) {
                if (bottomEffects[i] != null) {
                    boolean playing = bottomEffects[i].frame.advance(dt);

                    // An effect's layer field is used as a phase number: 0 plays the first sprite,
                    // 1 plays the second, and 2 removes the effect once it finishes. Only slot 0
                    // advances the shared counter and fires the attack, so the attack triggers
                    // once per wave.
                    if (bottomEffects[i].layer == 0) {
                        if (!playing) {
                            bottomEffects[i].frame.setSprite(1);
                            bottomEffects[i].layer++;
                            if (i == 0) {
                                attackStartedA++;
                                triggerAttack(0, game.brainwashItemIndex);
                            }
                        }
                    } else if (bottomEffects[i].layer == 1) {
                        if (!playing) {
                            bottomEffects[i].layer++;
                            if (i == 0) {
                                attackStartedA++;
                            }
                        }
                    } else if (bottomEffects[i].layer == 2) {
                        if (!playing) {
                            bottomEffects[i] = null;
                        }
                    }
                    finished = false;
                }
            }

            if (finished) {
                attackStartedA = 0;
                bottomEffects = null;
            }
        }

        if (attackStartedB > 0) {

            for (int i = 0; i < fallingItems.length; i++) {
                if (fallingItems[i] != null) {
                    boolean playing = fallingItems[i].frame.advance(dt);

                    if (fallingItems[i].layer == 0) {
                        if (!playing) {
                            fallingItems[i].frame.setSprite(1);
                        }

                        // Items move by their velocity until the next step would reach gridX. At
                        // that point they snap to the grid cell and land.
                        if (fallingItems[i].frame.offsetX + fallingItems[i].velocityX < fallingItems[i].gridX) {
                            fallingItems[i].frame.offsetX += fallingItems[i].velocityX;
                            fallingItems[i].frame.offsetY += fallingItems[i].velocityY;
                            finished = false;
                        } else {
                            fallingItems[i].frame.offsetX = fallingItems[i].gridX;
                            fallingItems[i].frame.offsetY = fallingItems[i].gridY;
                            fallingItems[i].layer++;
                            fallingItems[i].frame.setSprite(0);
                            game.playSfx((byte) 17);
                        }
                    } else if (fallingItems[i].layer == 1) {
                        fallingItems[i].layer++;
                        // With more than 20 items, slot 19 triggers the attack instead of slot 0.
                        if (fallingItems.length > 20) {
                            if (i == 19) {
                                triggerAttack(1, game.sleepItemIndex);
                            }
                        } else if (i == 0) {
                            triggerAttack(1, game.sleepItemIndex);
                        }
                    } else if (fallingItems[i].layer == 2) {
                        if (!playing) {
                            fallingItems[i] = null;
                        }
                    }
                    finished = false;
                }
            }

            if (finished) {
                attackStartedB = 0;
                fallingItems = null;
            }
        }

        if (attackStartedC > 0) {

            for (int i = 0; i < activeEffects.length; i++) {
                if (activeEffects[i] != null) {
                    boolean playing = activeEffects[i].frame.advance(dt);

                    if (activeEffects[i].layer == 0) {
                        if (!playing) {
                            game.playSfx((byte) 16);
                            activeEffects[i].frame.setSprite(1);
                            activeEffects[i].layer++;
                            if (i == 0) {
                                attackStartedC = 2;
                                triggerAttack(2, game.yelpItemIndex);
                            }
                        }
                    } else if (activeEffects[i].layer == 1) {
                        if (!playing) {
                            activeEffects[i].frame.setSprite(2);
                            activeEffects[i].layer++;
                            if (i == 0) {
                                attackStartedC = 3;
                            }
                        }
                    } else if (activeEffects[i].layer == 2) {
                        if (!playing) {
                            activeEffects[i] = null;
                        }
                    }
                    finished = false;
                }
            }

            // Effect C is cleared only when its effects are gone, cooldownC is idle and the
            // counter equals 4. No statement in this class sets the counter to 4.
            if (finished && cooldownC == 0 && attackStartedC == 4) {
                attackStartedC = 0;

                activeEffects = null;
            }
        }
    }

    // Applies attack type 0, 1 or 2 to every unit in the target box (or to all units for high levels).
    private void triggerAttack(int type, int level) {
        boolean hitAll = false;

        boxHeight = (int) (baseSize * game.scaleY);

        // boxX is computed from the box width left over from the previous use, before this call
        // may reset the width.
        boxX = laneX[type] - boxWidth / 2;
        // Levels 3 and below use a square box centred on the lane. Levels 4 to 7 keep the same x
        // but stretch the box over the full screen height. Higher levels ignore the box and hit
        // every unit.
        if (level <= 3) {
            boxWidth = (int) (baseSize * game.scaleX);
            boxY = laneY[type] - boxHeight / 2;
        } else if (level <= 7) {
            boxHeight = game.screenHeight2;
            boxY = 0;
        } else  {
            hitAll = true;
        }

        attackCount++;

        for (int b = 0; b < layers.length; b++) {
            for (int c = 0; c < layers[b].top + 1; c++) {
                Unit ares = layers[b].items[c];
                // Units already stunned (4), captured (9) or down (7) are skipped, as are all
                // types above 5.
                if ((ares.action == 4 || ares.action == 9 || ares.action == 7) || ares.type > 5) {
                    continue;
                }

                int left = boxX;
                int top = boxY;
                int l1 = boxWidth;
                int h1 = boxHeight;

                boolean inside = ares.frontFrame.offsetX >= left && ares.frontFrame.offsetY >= top && ares.frontFrame.offsetX < left + l1 && ares.frontFrame.offsetY < top + h1;

                if (inside || hitAll) {
                    if (ares.type == 5) {
                        if (ares.action != 3) {
                            game.playSfx((byte) 30);
                            ares.frontFrame.image = ares.edgeRight;

                            ares.frontFrame.setSprite(0);
                            ares.action = 10;
                        }
                    } else if (ares.type == 4) {
                        if (ares.action != 12) {
                            ares.health = (short) unitTypes[ares.type].duration;
                            // The type-4 penalty depends on tick. Below 1750, tick becomes 900 and
                            // health loses 3600. From 1750 to 2199, tick becomes 1200 and health
                            // loses 4800. Above 2800, health loses tick × 1.8. Otherwise it loses
                            // tick × 2.3.
                            if (ares.tick < 2200) {
                                if (ares.tick < 1750) {
                                    ares.tick = 900;
                                } else {
                                    ares.tick = 1200;
                                }

                                ares.health = (short) (ares.health - ares.tick * 4.0D);
                            } else if (ares.tick > 2800) {
                                ares.health = (short) (ares.health - ares.tick * 1.8D);
                            } else {
                                ares.health = (short) (ares.health - ares.tick * 2.3D);
                            }

                            ares.speed = 0;
                            ares.action = 10;
                            playCast(ares, unitTypes[ares.type].attackAnim);
                        }
                    } else if (type == 0) {
                        if (game.platform2.upgraded) {
                            // advanceStep falls as the spell level rises. The floor is 2 when the
                            // platform is upgraded and 1 when it is not.
                            advanceStep = 7 - spells[game.brainwashItemIndex].level;
                            if (advanceStep < 2) {
                                advanceStep = 2;
                            }
                        } else {
                            advanceStep = 3 - spells[game.brainwashItemIndex].level;
                            if (advanceStep <= 0) {
                                advanceStep = 1;
                            }
                        }

                        ares.action = 4;
                        playIdle(ares, unitTypes[ares.type].stunAnim);
                    } else if (type == 1) {
                        ares.colorIndex = 10000 + countB * 2000;
                        ares.anchorX = 3000;
                        playIdle(ares, unitTypes[ares.type].sleepAnim);

                        ares.action = 5;
                        applyDamage(ares, countB *2 + 5);

                        ares.backFrame = game.createSprite(13315, 13313, 2);

                        ares.backFrame.offsetX = (short) (ares.frontFrame.offsetX - 7 * game.scaleX);
                        ares.backFrame.offsetY = (short) (ares.frontFrame.offsetY - 3 * ares.frontFrame.getHeight(0) / 4);
                    } else if (type == 2) {
                        ares.flipped = true;
                        
                        // Links are released before the parent is cleared, so captured children go
                        // back to walking.
                        if (ares.parent != null) {
                            releaseLinks(ares);

                            ares.parent = null;
                        }
                        ares.backFrame = game.createSprite(1033, 1024, 0);

                        applyDamage(ares, attackDamage * 3 + 8);

                        // A unit knocked to zero frame goes straight to action 7 and is excluded
                        // from later attacks.
                        if (ares.frame <= 0) {
                            ares.anchorY = 0;
                            ares.action = 7;
                        } else {
                            playWalk(ares, unitTypes[ares.type].hurtAnim);

                            ares.action = 6;
                            ares.colorIndex = 5000 + attackDamage * 2000;
                            ares.anchorX = 1000;
                        }
                    }
                }
            }
        }
    }

    private byte currentTier() {
        // Tier boundaries on ability 5's level are: 1 to 4 gives 1, 5 to 14 gives 2, 15 to 29
        // gives 3, and 30 or more gives 4.
        return abilities[5].level >= 30 ? (byte) 4 : abilities[5].level >= 15 ? (byte) 3 : abilities[5].level >= 5 ? (byte) 2 : (byte) 1;
    }

    // Frees the units held by this one and sends captured ones back to walking.
    private void releaseLinks(Unit lk1) {
        if (lk1.children != null) {
            for (int i = 0; i < lk1.children.length; i++) {
                if (lk1.children[i] != null) {
                    // Only children in action 9 are reset to walking with action 4. Every child
                    // loses its parent link either way.
                    if (lk1.children[i].action == 9) {
                        playWalk(lk1.children[i], unitTypes[lk1.children[i].type].walkAnim);
                        lk1.children[i].action = 4;
                    }
                    lk1.children[i].parent = null;
                }
            }
        }
    }

}
