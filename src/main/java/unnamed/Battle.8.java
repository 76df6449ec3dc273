package unnamed;

/**
 * Battlefield state: seven lanes of units and their per-frame update.
 */
public final class Battle {
   /**
    * Indexed by unit.type; every per-type frame, timing and damage lookup in updateLanes reads
    * from this table.
    */
   UnitStats[] unitTypes;
   byte difficulty;
   float attackRate;
   Sprite player;
   int hintY; // x at which falling type 6/7 units land
   int countB; // damage per tick while in state 5
   int attackDamage; // damage per tick while in state 6
   int advanceStep; // per-frame x step of a unit walking in state 4
   short rate;
   short bonusDamagePercent;
   int headerHeight; // y of lane 0
   int bodyHeight; // height of one lane
   short elapsed;
   short lives;
   short resetTimer;
   AnimCursor bodySprite;
   AnimCursor armSprite;
   short count;
   short dropChance;
   SpriteModel bulletPoolB;
   int centerY;
   /**
    * One stack per lane, lanes 0 to 6; lane 0 sits at headerHeight and each next lane is
    * bodyHeight lower.
    */
   IndexStack[] layers = new IndexStack[7];
   RenderQueue pool = new RenderQueue(700);
   byte attackStartedC;
   Perk[] abilities;
   int baseDamage;
   public int stage;
   GameContext game;

    /** Advances every unit of every lane by dtMs milliseconds. */
    private void updateLanes(int dtMs) {
        // Units can move between lanes during this pass, so a unit pushed into a later lane may be
        // updated again in the same frame.
        for (int layer = 0; layer < this.layers.length; ++layer) {
            // The bound is reread on every pass because removals and inserts inside the loop
            // change top; removeEffectAt returns the slot to continue from so the unit that slides
            // into the freed slot is not skipped.
            for (int slot = 0; slot < this.layers[layer].top + 1; ++slot) {
                Sprite unit = this.layers[layer].items[slot];
                // finished is true while the current animation is still running; most "!finished"
                // branches therefore fire once, when a clip ends.
                boolean finished = unit.frontFrame.advance(dtMs);

                // === Type 7: falls to the landing line, then switches to the impact model ===
                if (unit.type == 7) {
                    // For falling types y works as a phase: 0 means still falling, 1 means landed
                    // and showing the impact model.
                    if (unit.y == 0) {
                        // Falling moves toward smaller offsetX until it reaches hintY; the step is
                        // scaled by scaleX so speed matches the screen scale.
                        if (unit.frontFrame.offsetX > hintY) {
                            unit.frontFrame.offsetX -= 15.0f * this.game.scaleX;
                        }
                        else {
                            this.game.playSfx((byte)11);
                            // Lives is overwritten, not added to: 4 after a type 7 impact and 9
                            // after a type 6 impact.
                            lives = 4;
                            unit.frontFrame.model = bulletPoolB;
                            unit.frontFrame.setSprite(0);
                            // Pushes the impact sprite back by 20 scaled units, for example 40
                            // pixels at scaleX 2.0, cast to short before it is added.
                            unit.frontFrame.offsetX += (short)(20.0f * this.game.scaleX);
                            checkBase((byte)3);
                            // Setting y to 1 makes sure the impact code runs only once per unit.
                            unit.y = 1;
                        }
                    }
                    // Once the animation ends the type 7 unit is removed, whether it is still
                    // falling or has landed.
                    if (!finished) {
                        slot = removeEffectAt(this.layers[layer], slot);
                    }
                }
                // === Type 6: same, with a faster fall ===
                else if (unit.type == 6) {
                    if (unit.y == 0) {
                        if (unit.frontFrame.offsetX > hintY) {
                            unit.frontFrame.offsetX -= 20.0f * this.game.scaleX;
                        }
                        else {
                            this.game.playSfx((byte)11);
                            lives = 9;
                            unit.frontFrame.model = bulletPoolB;
                            unit.frontFrame.setSprite(0);
                            unit.frontFrame.offsetX += (short)(40.0f * this.game.scaleX);
                            checkBase((byte)5);
                            unit.y = 1;
                        }
                    }
                    if (!finished) {
                        // A landed type 6 unit is removed when its impact clip ends; while still
                        // falling, a finished sprite 0 moves on to sprite 1 and keeps falling.
                        if (unit.frontFrame.model == bulletPoolB) {
                            slot = removeEffectAt(this.layers[layer], slot);
                        }
                        else if (unit.frontFrame.spriteIndex == 0) {
                            unit.frontFrame.setSprite(1);
                        }
                    }
                }

                // === Type 4: hops between lanes ===
                else if (unit.type == 4) {
                    if (unit.y == 0) {
                        if (unit.frontFrame.model == unit.tileA) {
                            if (unit.frontFrame.spriteIndex == 1) {
                                takeDamage(unit, dtMs);
                                // The hop step grows with difficulty: 2, 4, 6, … pixels per frame,
                                // and it doubles on slow frames of 40 ms or more to keep ground
                                // speed roughly the same.
                                byte hop = (byte)(this.difficulty * 2 + 2);
                                if (dtMs >= 40) {
                                    hop *= 2;
                                }
                                // unit.layer holds the signed lane offset of the hop: a positive
                                // value moves down, zero or negative moves up. The target y is the
                                // top of the current loop lane, and it is snapped exactly so the
                                // equality test further down can match.
                                if (unit.layer > 0) {
                                    // Moving down: step until the lane top is reached, then clamp,
                                    // because float steps can overshoot.
                                    if (unit.frontFrame.offsetY < this.headerHeight + this.bodyHeight * layer) {
                                        float scaleY = this.game.scaleY;
                                        float push = (float)hop;
                                        unit.frontFrame.offsetY += push * scaleY;
                                    }
                                    else {
                                        unit.frontFrame.offsetY = (short)(this.headerHeight + this.bodyHeight * layer);
                                    }
                                }
                                else if (unit.frontFrame.offsetY > this.headerHeight + this.bodyHeight * layer) {
                                    float scaleY = this.game.scaleY;
                                    float push = (float)hop;
                                    unit.frontFrame.offsetY -= push * scaleY;
                                }
                                else {
                                    unit.frontFrame.offsetY = (short)(this.headerHeight + this.bodyHeight * layer);
                                }
                            }
                            if (!finished) {
                                if (unit.frontFrame.spriteIndex == 0) {
                                    playRun(unit, 1);
                                    // The unit leaves its current lane and is inserted into lane
                                    // layer + unit.layer; a target outside 0..6 would overflow the
                                    // layers array, so the direction picker at state 11 must keep
                                    // it in range.
                                    slot = removeEffectAt(this.layers[layer], slot);
                                    if (unit.layer > 0) {
                                        // Moving down appends at the end and moving up inserts at
                                        // the front; this ordering decides draw order and how the
                                        // units coming next in the loop are visited.
                                        this.layers[unit.layer + layer].add(unit);
                                    }
                                    else {
                                        this.layers[unit.layer + layer].pushFront(0, unit);
                                    }
                                }
                                else if (unit.frontFrame.offsetY == this.headerHeight + this.bodyHeight * layer) {
                                    // With tick at or below 100 the unit attacks; otherwise it
                                    // picks a random idle or run action, and a unit past
                                    // screenWidth2 is forced to idx 2, which picks no new
                                    // animation here.
                                    if (unit.tick <= 100) {
                                        playAttack(unit, this.unitTypes[unit.type].attackFrame);
                                        unit.y = 2;
                                        this.game.playSfx((byte)26);
                                    }
                                    else {
                                        int idx = this.game.sleepFor(4);
                                        if (unit.frontFrame.offsetX > this.game.screenWidth2) {
                                            idx = 2;
                                        }
                                        if (idx == 0) {
                                            resetIdle(unit, 0);
                                            this.game.playSfx((byte)27);
                                        }
                                        else if (idx == 1) {
                                            playRun(unit, 2);
                                            this.game.playSfx((byte)28);
                                        }
                                        // State 11 waits for the chosen clip to end and then picks
                                        // a new hop direction.
                                        unit.y = 11;
                                    }
                                }
                            }
                        }
                    }
                    else if (unit.y == 11) {
                        if (!finished) {
                            // The direction is reset to zero first, so any branch that sets
                            // nothing leaves the unit in its lane.
                            unit.layer = 0;
                            // Stages 10 and 30 sweep units in a fixed direction: group 1 hops up
                            // by difficulty + 1 lanes until layer drops to difficulty or below,
                            // then group 0 hops down until it reaches lane 6 - difficulty. Example
                            // at difficulty 1: a group 1 unit in lane 3 gets layer -2 and lands in
                            // lane 1.
                            if (this.stage == 10 || this.stage == 30) {
                                if (unit.group != 0) {
                                    if (layer > this.difficulty) {
                                        unit.layer = (byte)(-1 - this.difficulty);
                                    }
                                    else {
                                        unit.group = 0;
                                    }
                                }
                                else if (layer >= 6 - this.difficulty) {
                                    unit.group = 1;
                                }
                                else {
                                    unit.layer = (byte)(this.difficulty + 1);
                                }

                            }
                            else if (this.game.sleepFor(2) != 0 && layer <= 5 - this.difficulty || layer <= this.difficulty) {
                                unit.layer = (byte)(this.difficulty + 1);
                            }
                            else {
                                unit.layer = (byte)(-1 - this.difficulty);
                            }
                            playRun(unit, 0);
                            unit.y = 0;
                        }

                    }
                    else if (unit.y == 2) {
                        unit.timer += dtMs;

                        // === Attack and health transition ===
                        if (unit.timer > this.unitTypes[unit.type].swingTime) {
                            unit.timer = 0;
                            this.game.playSfx((byte)26);
                            playAttack(unit, this.unitTypes[unit.type].attackFrame);
                            finished = true;
                        }
                        if (!finished) {
                            // Damage to the base lands at the end of the attack frame, then the
                            // recover clip plays; when any other clip ends the unit returns to
                            // idle.
                            if (unit.frontFrame.model == unit.edgeTop && unit.frontFrame.spriteIndex == this.unitTypes[unit.type].attackFrame) {
                                checkBase(unit.type);
                                playAttack(unit, this.unitTypes[unit.type].recoverFrame);
                            }
                            else {
                                resetIdle(unit, 0);
                                this.game.playSfx((byte)27);
                            }
                        }
                    }
                    else if (unit.y == 10) {
                        // State 10 is a timed hold: while health is above zero it keeps ticking
                        // down through takeDamage, then a walk-frame clip is followed by a cast
                        // clip, and other clips lead on to state 11.
                        if (unit.health <= 0) {
                            if (!finished) {
                                if (unit.frontFrame.model == unit.edgeBottom && unit.frontFrame.spriteIndex == this.unitTypes[unit.type].walkFrame) {
                                    playCast(unit, 1);
                                }
                                else {
                                    unit.y = 11;
                                }
                            }

                        }
                        else {
                            takeDamage(unit, dtMs);
                        }
                    }
                    // State 3 is dying: when the death clip ends the unit is dispatched and parked
                    // in state 12 so this branch does not run again.
                    if (unit.y == 3) {
                        if (!finished) {
                            dispatchUnit(unit);
                            unit.y = 12;
                            this.game.missionsView.signal(13);
                        }
                    }
                    else if (unit.y != 12) {
                        // === Hit check ===
                        if (this.checkHit(unit)) {
                            if (this.bonusDamagePercent > 0) {
                                this.applyDamage(unit, this.baseDamage * this.bonusDamagePercent / 100);
                                this.bonusDamagePercent = 0;
                            }
                            else {
                                this.applyDamage(unit, this.baseDamage);
                            }
                            // unit.frame is used as the hit points here; at zero or below the
                            // death animation starts.
                            if (unit.frame <= 0) {
                                this.game.playSfx((byte)2);
                                playCast(unit, this.unitTypes[unit.type].deathFrame);
                                unit.y = 3;
                            }
                        }
                    }

                    // === Timers ===
                    if (unit.speed > 0) {
                        unit.speed -= dtMs;
                    }
                    if (unit.offsetX > 0) {
                        unit.offsetX -= dtMs;
                    }
                }

                // === Type 5: jumps to a random other lane ===
                else if (unit.type == 5) {
                    if (unit.y == 0) {
                        if (unit.frontFrame.model == unit.tileA) {
                            this.takeDamage(unit, dtMs);
                            // A type 5 unit starts its attack cycle once takeDamage has brought
                            // tick down to 6000 or less.
                            if (unit.tick <= 6000) {
                                this.beginAttack(unit);
                            }
                        }
                    }
                    else if (unit.y == 12) {
                        if (!finished) {
                            if (unit.frontFrame.spriteIndex == 0) {
                                this.game.playSfx((byte)33);
                                this.playDie(unit, 1);
                            }
                            else {
                                playRest(unit, 3);
                                unit.y = 13;
                                this.game.playSfx((byte)32);
                            }
                        }
                    }
                    else if (unit.y == 13) {
                        if (!finished) {
                            if (unit.frontFrame.spriteIndex == 3) {
                                if (unit.group == 0) {
                                    // Group 0 units draw a random wait of 2000 to 5999 ms; group 1
                                    // units use 60 percent of cycleLength.
                                    unit.tick = this.game.sleepFor(4000) + 2000;
                                }
                                else if (unit.group == 1) {
                                    unit.tick = this.unitTypes[unit.type].cycleLength * 6 / 10;
                                }
                                this.takeDamage(unit, dtMs);
                                // Picks a random lane from 1 to 6 that differs from the current
                                // one; lane 0 is never chosen. The loop ends because five other
                                // lanes can be drawn.
                                unit.layer = (byte)layer;
                                while (unit.layer == layer) {
                                    unit.layer = (byte)(this.game.sleepFor(6) + 1);
                                }
                                // The y position snaps to the new lane's line before the unit
                                // moves lists, so the position and the list match.
                                unit.frontFrame.offsetY = (short)(this.headerHeight + unit.layer * this.bodyHeight);
                                slot = removeEffectAt(this.layers[layer], slot);
                                this.layers[unit.layer].pushFront(0, unit);
                                playRest(unit, 2);
                                unit.offsetX = 0;
                            }
                            else if (unit.frontFrame.spriteIndex == 2) {
                                if (unit.group == 0) {
                                    // Group 0 chooses a move direction from the remaining time:
                                    // clip 1 above half the cycle, clip 0 at half or below.
                                    if (unit.tick > this.unitTypes[unit.type].cycleLength / 2) {
                                        playMove(unit, 1);
                                    }
                                    else {
                                        playMove(unit, 0);
                                    }
                                    unit.y = 14;
                                }
                                else if (unit.group == 1) {
                                    unit.y = 2;
                                    playAttack(unit, 0);
                                    this.game.playSfx((byte)29);
                                    unit.group = 0;
                                }
                            }
                        }
                    }
                    else if (unit.y == 14) {
                        if (unit.frontFrame.spriteIndex == 0) {
                            // Clip 0 counts tick down at 7/9 speed and clip 1 counts it up at 7/9
                            // speed (example: 18 ms becomes 14). The state changes when the count
                            // falls to 1000 or below, or rises to 70 percent of cycleLength.
                            this.takeDamage(unit, dtMs * 7 / 9);
                            if (unit.tick <= 1000) {
                                playRest(unit, 3);
                                this.game.playSfx((byte)32);
                                unit.y = 13;
                                unit.group = 1;
                            }
                        }
                        else if (unit.frontFrame.spriteIndex == 1) {
                            this.takeDamage(unit, -dtMs * 7 / 9);
                            if (unit.tick >= this.unitTypes[unit.type].cycleLength * 7 / 10) {
                                if (this.game.sleepFor(2) == 0) {
                                    unit.y = 13;
                                    playRest(unit, 3);
                                    this.game.playSfx((byte)32);
                                }
                                else {
                                    unit.y = 2;
                                    playAttack(unit, 0);
                                    this.game.playSfx((byte)29);
                                }
                            }
                        }
                    }
                    else if (unit.y == 2) {
                        if (!finished) {
                            if (unit.frontFrame.spriteIndex == 0) {
                                // At the end of attack sprite 0 a type 6 falling child is spawned,
                                // and then sprite 1 plays before a new attack cycle starts.
                                spawnChild((byte)6, unit, unit.state);
                                this.game.playSfx((byte)31);
                                unit.frontFrame.setSprite(1);
                            }
                            else if (unit.frontFrame.spriteIndex == 1) {
                                beginAttack(unit);
                            }
                        }
                    }
                    else if (unit.y == 10) {
                        if (!finished) {
                            unit.group = 0;
                            beginAttack(unit);
                        }
                    }
                    // A dying type 5 unit drifts across the screen: flipFlags 0 moves left to
                    // stopX, 2 moves right to screenWidth2. It also rises (group 0) or sinks
                    // (group 1), moving between lane lists as it crosses lane lines.
                    if (unit.y == 3) {
                        if (unit.frontFrame.model == unit.tileB && unit.frontFrame.spriteIndex == 1) {
                            if (unit.frontFrame.flipFlags == 0) {
                                if (unit.frontFrame.offsetX > this.unitTypes[unit.type].stopX) {
                                    unit.frontFrame.offsetX -= 4.0f * this.game.scaleX;

                                }
                                else {
                                    unit.frontFrame.flipFlags = 2;
                                }
                            }
                            else {
                                if (unit.frontFrame.flipFlags == 2) {
                                    if (unit.frontFrame.offsetX < this.game.screenWidth2) {
                                        unit.frontFrame.offsetX += 4.0f * this.game.scaleX;

                                    }
                                    else {
                                        unit.frontFrame.flipFlags = 0;
                                    }
                                }
                            }
                            if (unit.group == 0) {
                                // Rising stops once the top half of the sprite would go above y 0;
                                // the group then flips to 1 and the unit sinks.
                                if (unit.frontFrame.offsetY - unit.frontFrame.getHeight(0) / 2 > 0) {
                                    unit.frontFrame.offsetY -= 1.0f * this.game.scaleY;

                                    // When the unit passes the line above its lane it moves into
                                    // the previous lane's list; this path assumes layer is at
                                    // least 1.
                                    if (unit.frontFrame.offsetY < this.headerHeight + (layer - 1) * this.bodyHeight) {
                                        slot = removeEffectAt(this.layers[layer], slot);
                                        this.layers[layer - 1].add(unit);
                                    }
                                    else if (unit.frontFrame.offsetY < this.headerHeight + this.bodyHeight * layer && unit.layer == -1) {
                                        slot = removeEffectAt(this.layers[layer], slot);
                                        this.layers[layer].add(unit);
                                        unit.layer = 0;
                                    }
                                }
                                else {
                                    unit.group = 1;
                                }
                            }
                            else if (unit.frontFrame.offsetY < this.game.screenHeight2) {
                                unit.frontFrame.offsetY += 1.0f * this.game.scaleY;

                                // While sinking, the unit moves down a list when it passes the
                                // next lane's line; the layer < 6 check keeps the index inside
                                // layers.
                                if (unit.frontFrame.offsetY > this.headerHeight + (layer + 1) * this.bodyHeight && layer < 6) {
                                    slot = removeEffectAt(this.layers[layer], slot);
                                    this.layers[layer + 1].pushFront(0, unit);
                                }
                            }
                            else {
                                // At the bottom of the screen the unit starts rising again and is
                                // marked with layer -1.
                                unit.group = 0;
                                unit.layer = -1;
                            }
                        }
                        if (!finished) {
                            if (unit.frontFrame.model == unit.edgeBottom) {
                                playRest(unit, 0);
                            }
                            else if (unit.frontFrame.model == unit.tileB) {
                                if (unit.frontFrame.spriteIndex == 0) {
                                    unit.frontFrame.setSprite(1);
                                    this.game.playSfx((byte)1);
                                    this.game.missionsView.signal(13);
                                }
                                this.dispatchUnit(unit);
                            }
                        }
                    }
                    else {
                        // === Hit check ===
                        if (this.checkHit(unit)) {
                            if (this.bonusDamagePercent > 0) {
                                this.applyDamage(unit, this.baseDamage * this.bonusDamagePercent / 100);
                                this.bonusDamagePercent = 0;
                            }
                            else {
                                this.applyDamage(unit, this.baseDamage);
                            }
                            if (unit.frame <= 0) {
                                this.game.playSfx((byte)3);
                                playCast(unit, this.unitTypes[unit.type].deathFrame);
                                unit.y = 3;
                            }
                        }
                    }

                    // === Timers ===
                    if (unit.speed > 0) {
                        unit.speed -= dtMs;
                    }
                    if (unit.offsetX > 0) {
                        unit.offsetX -= dtMs;
                    }

                }
                // === Other types: walk, attack and lock onto foes in the same lane ===
                else {
                    if (unit.y == 0) {
                        // Type 0 can leave idle on its walk frame only when perk 4 has charges.
                        // takeDamage returning false means the wait is over and the unit goes to
                        // attack state 2.
                        if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].idleFrame || unit.frontFrame.spriteIndex == this.unitTypes[unit.type].walkFrame && (unit.type != 0 || this.abilities[4].count > 0)) {
                            if (!this.takeDamage(unit, dtMs)) {
                                if (unit.timer == 0) {
                                    // A unit whose timer is zero starts swinging at once;
                                    // otherwise the swing starts once timer passes swingTime in
                                    // state 2.
                                    playWalk(unit, this.unitTypes[unit.type].attackFrame);
                                }
                                unit.y = 2;
                            }
                        }
                        if (!finished) {
                            playWalk(unit, this.unitTypes[unit.type].idleFrame);
                        }
                    }
                    else if (unit.y == 15) {
                        // State 15 is a timed hold that keeps the attached bodyDef sprite lined up
                        // with the unit. When health reaches zero the unit goes back to the state
                        // saved in z, and z of 2 goes to walking instead.
                        this.takeDamage(unit, dtMs);
                        if (unit.bodyDef != null) {
                            unit.bodyDef.offsetX = unit.frontFrame.offsetX;
                        }
                        if (unit.health <= 0) {
                            if (unit.z == 2) {
                                unit.y = 0;
                                playWalk(unit, this.unitTypes[unit.type].idleFrame);
                            }
                            else {
                                unit.y = unit.z;
                            }
                        }
                    }
                    else if (unit.y == 2) {
                        // A unit that still has health is sent back to state 0 on this frame.
                        if (unit.health > 0) {
                            unit.y = 0;
                        }
                        unit.timer += dtMs;

                        // === Attack and health transition ===
                        if (unit.timer > this.unitTypes[unit.type].swingTime && (unit.frontFrame.spriteIndex != this.unitTypes[unit.type].walkFrame || !finished)) {
                            unit.timer = 0;
                            playWalk(unit, this.unitTypes[unit.type].attackFrame);
                            finished = true;
                        }
                        if (!finished && unit.frontFrame.spriteIndex == this.unitTypes[unit.type].attackFrame) {
                            // Type 3 fires a type 7 falling child instead of hitting the base
                            // directly.
                            if (unit.type == 3) {
                                spawnChild((byte)7, unit, unit.state);
                            }
                            else {
                                checkBase(unit.type);
                            }
                            this.game.playSfx(this.unitTypes[unit.type].attackSfx);
                            playWalk(unit, this.unitTypes[unit.type].recoverFrame);
                            finished = true;
                        }
                    }
                    else if (unit.y == 4) {
                        // State 4 walks to the right. At the end of the cast clip the unit turns
                        // (flipFlags 2) and gets an attached bodyDef sprite placed 5 scaled px
                        // behind it, at its top edge.
                        if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].castFrame && !finished) {
                            unit.frontFrame.flipFlags = 2;
                            playWalk(unit, this.unitTypes[unit.type].idleFrame);
                            unit.bodyDef = this.game.createSprite(1033, 1024, 1);
                            unit.bodyDef.offsetX = (short)(unit.frontFrame.offsetX - 5.0f * this.game.scaleX);

                            unit.bodyDef.offsetY = (short)(unit.frontFrame.offsetY - unit.frontFrame.getHeight(0));
                        }
                        else if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].idleFrame) {
                            if (unit.bodyDef != null) {
                                unit.bodyDef.advance(dtMs);
                            }

                            boolean linked = false;
                            for (int enemySlot = 0; enemySlot < this.layers[layer].top + 1; ++enemySlot) {
                                Sprite foe = this.layers[layer].items[enemySlot];
                                // The reach is the walker's own width for type 1 and the foe's
                                // width for other types. A foe counts only when its offsetX is
                                // more than half that reach ahead and less than a full reach
                                // ahead.
                                short radius = (short)(unit.type == 1 ? unit.frontFrame.getWidth(0) : foe.frontFrame.getWidth(0));
                                // Foes that are dying, walking, falling, thrown, latched, flipped,
                                // or of type 4 or higher cannot be grabbed.
                                if (unit.frontFrame.offsetX + radius / 2 >= foe.frontFrame.offsetX || unit.frontFrame.offsetX + radius <= foe.frontFrame.offsetX || foe.y == 9 || foe.y == 4 || foe.type >= 4 || foe.y == 7 || foe.y == 3 || foe.flipped) {
                                    continue;
                                }

                                // Each foe can hold at most 20 attackers. foe.offsetY is reused as
                                // the count of attackers filled in children, and a full foe is
                                // skipped.
                                if (foe.children == null) {
                                    foe.children = new Sprite[20];
                                }

                                if (foe.offsetY < foe.children.length) {
                                    playWalk(unit, this.unitTypes[unit.type].attackFrame);
                                    unit.parent = foe;
                                    unit.y = 9;
                                    foe.children[foe.offsetY] = unit;
                                    ++foe.offsetY;

                                    // The first attacker becomes the foe's parent, so the foe
                                    // fights back against it in state 8.
                                    if (foe.parent == null) {
                                        foe.parent = unit;
                                    }
                                    // A foe that is stunned (5) or in state 6 keeps its state; any
                                    // other foe starts fighting back.
                                    if (foe.y != 6 && foe.y != 5) {
                                        playWalk(foe, this.unitTypes[foe.type].attackFrame);
                                        foe.y = 8;
                                    }
                                    linked = true;
                                    break;
                                }

                            }

                            if (!linked) {
                                unit.frontFrame.offsetX += this.advanceStep;

                                if (unit.bodyDef != null) {
                                    unit.bodyDef.offsetX += this.advanceStep;

                                }

                                // A walker that moves fully past screenWidth2 by its own width
                                // leaves the field.
                                if (unit.frontFrame.offsetX - unit.frontFrame.getWidth(0) > this.game.screenWidth2) {
                                    slot = removeEffectAt(this.layers[layer], slot);
                                    dispatchUnit(unit);
                                }
                            }

                        }
                    }
                    else if (unit.y == 9) {
                        if (unit.bodyDef != null) {
                            unit.bodyDef.advance(dtMs);
                        }
                        if (!finished) {
                            if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].attackFrame) {
                                this.game.playSfx(this.unitTypes[unit.type].attackSfx);
                                playWalk(unit, this.unitTypes[unit.type].recoverFrame);
                            }
                            else {
                                playWalk(unit, this.unitTypes[unit.type].attackFrame);
                            }
                        }
                        unit.timer += dtMs;
                        if (unit.timer > this.unitTypes[unit.type].swingTime) {
                            // A latched unit lets go when its target is gone, dying, or no longer
                            // fighting back. Target states 8 and 5 keep the hold, and state 6
                            // keeps it only if the target is not flipped.
                            if (unit.parent == null || unit.parent.y == 3 || unit.parent.y != 8 && unit.parent.y != 5 && (unit.parent.y != 6 || unit.parent.flipped)) {
                                playWalk(unit, this.unitTypes[unit.type].idleFrame);
                                unit.y = 4;
                                unit.parent = null;
                            }
                            else {
                                unit.timer = 0;
                                Sprite sprite = unit.parent;
                                // Every swing deals this unit type's splashDamage to the target's
                                // hit points (frame).
                                sprite.frame -= this.unitTypes[unit.type].splashDamage;

                                if (unit.parent.frame <= 0) {
                                    this.playIdle(unit.parent, this.unitTypes[unit.parent.type].deathFrame);
                                    unit.parent.y = 3;
                                    // When the target dies, every attacker still latched on goes
                                    // back to walking (state 4), and their parent links are
                                    // cleared unless they point at the dead target.
                                    for (int linkSlot = 0; linkSlot < unit.parent.children.length; ++linkSlot) {
                                        if (unit.parent.children[linkSlot] != null) {
                                            if (unit.parent.children[linkSlot].y == 9) {
                                                this.playWalk(unit.parent.children[linkSlot], this.unitTypes[unit.parent.children[linkSlot].type].idleFrame);
                                                unit.parent.children[linkSlot].y = 4;
                                            }
                                            if (unit.parent.children[linkSlot].parent != unit.parent) {
                                                unit.parent.children[linkSlot].parent = null;
                                            }
                                        }
                                    }
                                    unit.parent = null;
                                }
                            }
                        }
                    }
                    else if (unit.y == 8) {
                        if (unit.bodyDef != null) {
                            unit.bodyDef.advance(dtMs);
                        }
                        if (!finished) {
                            if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].attackFrame) {
                                this.game.playSfx(this.unitTypes[unit.type].attackSfx);
                                playWalk(unit, this.unitTypes[unit.type].recoverFrame);
                            }
                            else {
                                playWalk(unit, this.unitTypes[unit.type].attackFrame);
                            }
                        }
                        unit.timer += dtMs;
                        if (unit.timer > this.unitTypes[unit.type].swingTime) {
                            // A defender stops fighting once its parent is gone, dying, or no
                            // longer latched on (state 9).
                            if (unit.parent == null || unit.parent.y == 3 || unit.parent.y != 9) {
                                playWalk(unit, this.unitTypes[unit.type].idleFrame);
                                unit.y = 0;
                            }
                            else {
                                unit.timer = 0;
                                Sprite sprite2 = unit.parent;
                                sprite2.frame -= this.unitTypes[unit.type].splashDamage;

                                if (unit.parent.frame <= 0) {
                                    this.playIdle(unit.parent, this.unitTypes[unit.parent.type].deathFrame);
                                    unit.parent.y = 3;
                                    boolean nextParent = false;
                                    // When the current attacker dies, the next live entry in
                                    // children that is not the dead unit becomes the new target;
                                    // if none is left the list is cleared and the unit goes idle.
                                    for (int parentSlot = 0; parentSlot < unit.children.length; ++parentSlot) {
                                        if (unit.children[parentSlot] != null && unit.children[parentSlot] != unit.parent) {
                                            unit.parent = unit.children[parentSlot];
                                            nextParent = true;
                                            break;
                                        }
                                    }
                                    if (!nextParent) {
                                        playWalk(unit, this.unitTypes[unit.type].idleFrame);
                                        unit.y = 0;
                                        unit.children = null;
                                    }
                                }
                            }
                        }
                    }
                    else if (unit.y == 5) {
                        if (unit.bodyDef != null) {
                            unit.bodyDef.advance(dtMs);
                        }
                        // State 5 runs windup, then charge, then exit clips. During charge,
                        // colorIndex counts down the total time and anchorX triggers countB damage
                        // every 3000 ms.
                        if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].windupFrame) {
                            if (!finished) {
                                this.playIdle(unit, this.unitTypes[unit.type].chargeFrame);
                            }
                        }
                        else if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].chargeFrame) {
                            unit.colorIndex -= dtMs;
                            if (unit.colorIndex < 0) {
                                this.playIdle(unit, this.unitTypes[unit.type].exitFrame);
                            }
                            else {
                                unit.anchorX -= dtMs;
                                if (unit.anchorX < 0) {
                                    unit.anchorX = 3000;
                                    this.applyDamage(unit, this.countB);

                                    if (unit.frame <= 0) {
                                        if (unit.parent != null) {
                                            // The unit's links are released before it dies, so no
                                            // attacker stays pointed at it.
                                            this.releaseLinks(unit);
                                        }
                                        this.playIdle(unit, this.unitTypes[unit.type].deathFrame);
                                        unit.y = 3;
                                    }
                                }
                            }
                        }
                        else if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].exitFrame) {
                            if (!finished) {
                                unit.bodyDef = null;
                                // On exit the unit goes back to fighting in state 8 if it still
                                // has a parent; otherwise it returns to idle.
                                if (unit.parent != null) {
                                    playWalk(unit, this.unitTypes[unit.type].attackFrame);
                                    unit.y = 8;
                                }
                                else {
                                    playWalk(unit, this.unitTypes[unit.type].idleFrame);
                                    unit.y = 0;
                                }
                            }
                        }
                        else if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].walkFrame && !finished) {
                            this.playIdle(unit, this.unitTypes[unit.type].windupFrame);
                        }

                    }
                    else if (unit.y == 6) {
                        if (unit.flipped) {
                            // attackStartedC drives the lift of flipped units: phase 2 raises
                            // anchorY, phase 3 lowers it, and once anchorY goes below zero the
                            // phase becomes 4, which releases every flipped unit.
                            if (this.attackStartedC == 2) {
                                unit.anchorY += this.game.scaleX;
                            }
                            else if (this.attackStartedC == 3) {
                                unit.anchorY -= this.game.scaleX;
                            }
                            if (unit.anchorY < 0 && this.attackStartedC == 3) {
                                this.attackStartedC = 4;
                            }
                            // Extra time is added to tick in proportion to anchorY times dtMs
                            // squared. For example, anchorY 60 with dtMs 30 adds 30 + 60 = 90.
                            unit.tick += dtMs + unit.anchorY * dtMs / 30 * dtMs / 30;

                            this.takeDamage(unit, dtMs);
                        }

                        else if (unit.parent == null) {
                            if (unit.health > 0 || (this.attackStartedC == 1 && unit.frontFrame.spriteIndex != this.unitTypes[unit.type].guardFrame && unit.frontFrame.spriteIndex != this.unitTypes[unit.type].stunFrame)) {
                                this.takeDamage(unit, dtMs);
                            }
                            else if (unit.type != 3) {
                                // An unflipped unit with no parent, no health left and outside
                                // attack phase 1 waits at one third speed; type 3 is skipped, so
                                // it does not wait at all.
                                this.takeDamage(unit, dtMs / 3);
                            }
                        }
                        if (this.attackStartedC == 4 && unit.flipped) {
                            unit.anchorY = 0;
                            unit.flipped = false;
                        }
                        // colorIndex is how long the unit stays in state 6. When it runs out the
                        // stun clip plays, and after it the unit returns to fighting (state 8) or
                        // to idle.
                        unit.colorIndex -= dtMs;
                        if (unit.colorIndex < 0) {
                            if (unit.frontFrame.spriteIndex != this.unitTypes[unit.type].stunFrame) {
                                playWalk(unit, this.unitTypes[unit.type].stunFrame);
                            }
                            else if (!finished) {
                                if (unit.parent != null) {
                                    playWalk(unit, this.unitTypes[unit.type].attackFrame);
                                    unit.y = 8;
                                }
                                else {
                                    playWalk(unit, this.unitTypes[unit.type].idleFrame);
                                    unit.y = 0;
                                }
                            }
                        }
                        else {
                            if (!finished) {
                                if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].walkFrame) {
                                    playWalk(unit, this.unitTypes[unit.type].moveFrame);
                                }
                                else if (!unit.flipped) {
                                    playWalk(unit, this.unitTypes[unit.type].guardFrame);
                                }
                            }
                            // Every 3000 ms the unit in state 6 takes attackDamage.
                            unit.anchorX -= dtMs;
                            if (unit.anchorX < 0) {
                                unit.anchorX = 3000;
                                this.applyDamage(unit, this.attackDamage);

                                if (unit.frame <= 0) {
                                    if (unit.parent != null) {
                                        this.releaseLinks(unit);
                                    }
                                    // A dead unit that is not flipped, or is lifted only to 90 or
                                    // less outside phase 2, dies in place; otherwise it is thrown
                                    // into state 7 with a starting speed taken from the frame
                                    // time.
                                    if (!unit.flipped || unit.anchorY <= 90 && this.attackStartedC != 2) {
                                        this.game.playSfx(this.unitTypes[unit.type].deathSfx);
                                        this.playIdle(unit, this.unitTypes[unit.type].deathFrame);
                                        unit.y = 3;
                                        finished = true;
                                    }
                                    else {
                                        unit.anchorY = (short)(this.game.scaleX * dtMs / 5.0f);

                                        unit.y = 7;
                                    }
                                }
                            }

                        }
                    }
                    else if (unit.y == 7) {
                        // In state 7 the throw speed grows by scaleX each frame up to 100 scaled
                        // units. Above 15 the unit grows, becomes visible, and rises 2 scaled px
                        // per frame as it moves right.
                        if (unit.anchorY < 100.0f * this.game.scaleX) {
                            unit.anchorY += this.game.scaleX;
                        }
                        if (unit.anchorY > 15.0f * this.game.scaleX) {
                            unit.width += unit.width / 20 + 10;
                            unit.visible = true;
                            unit.frontFrame.offsetX += unit.anchorY / 3 + 1;

                            unit.frontFrame.offsetY -= this.game.scaleY * 2.0f;

                            if (unit.type == 1) {
                                unit.frontFrame.setSprite(12);
                            }
                        }
                        else {
                            unit.frontFrame.offsetX += unit.anchorY / 3 + 1;
                        }

                        // A thrown unit is removed when it goes fully above the top of the screen
                        // or fully past the right edge.
                        if (unit.frontFrame.offsetY + unit.frontFrame.getHeight(0) >= 0) {
                            if (unit.frontFrame.offsetX - unit.frontFrame.getWidth(0) > this.game.screenWidth2) {
                                slot = removeEffectAt(this.layers[layer], slot);
                                dispatchUnit(unit);
                            }
                        }
                        else {
                            slot = removeEffectAt(this.layers[layer], slot);
                            dispatchUnit(unit);
                        }
                    }

                    // bodyDef is cleared as soon as the unit starts dying; the unit is removed
                    // once the death clip ends.
                    if (unit.y == 3) {
                        unit.bodyDef = null;
                        if (!finished) {
                            slot = removeEffectAt(this.layers[layer], slot);
                            dispatchUnit(unit);
                        }
                    }
                    else if (unit.y != 7 && unit.y != 9 && unit.y != 4) {
                        if (checkHit(unit)) {
                            if (this.bonusDamagePercent > 0) {
                                this.applyDamage(unit, this.baseDamage * this.bonusDamagePercent / 100);
                                this.bonusDamagePercent = 0;
                            }
                            else {
                                applyDamage(unit, this.baseDamage);
                            }

                            if (unit.frame <= 0) {
                                die(unit);
                            }
                            else {
                                playWalk(unit, this.unitTypes[unit.type].walkFrame);
                                // A unit that survives a hit is stunned for cycleLength × level ×
                                // attackRate ms, and tick is raised to at least 2.
                                unit.health = (short)(this.unitTypes[unit.type].cycleLength * this.unitTypes[unit.type].level * this.attackRate);

                                if (unit.tick < 2) {
                                    unit.tick = 2;
                                }
                            }
                        }
                        else if (this.abilities[6].count > 0 && unit.frontFrame.offsetX < this.bodySprite.offsetX + this.bodySprite.getWidth(0)) {
                            if (unit.cooldown <= 0) {
                                unit.cooldown = this.count;
                                this.applyDamage(unit, this.dropChance);

                                if (unit.frame <= 0) {
                                    die(unit);
                                }
                                if (!finished && unit.y != 5) {
                                    playWalk(unit, this.unitTypes[unit.type].walkFrame);
                                }
                            }
                            unit.cooldown -= dtMs;
                        }
                    }
                    if (unit.speed > 0) {
                        unit.speed -= dtMs;
                    }
                    if (unit.offsetX > 0) {
                        unit.offsetX -= dtMs;
                    }
                }
            }
        }

    }
}
