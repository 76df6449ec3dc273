package unnamed;

import com.apptentive.android.sdk.Apptentive;

/**
 * Per-stage combat state: player, enemy units, three aimed attacks with upgrade-driven particle
 * patterns, the special and power abilities, the tutorial steps, and the stage-cleared and
 * game-over overlays, all advanced from update.
 */
public final class Battle {
    int enemyCount;
    int firstPending;
    Sprite[] units;
    UnitStats[] unitTypes;
    int index;
    boolean attack0Locked;
    boolean attack1Locked;
    boolean attack2Locked;
    boolean attack0Disabled;
    boolean attack1Disabled;
    byte attackIndex;
    SpriteModel attack2Model;
    SpriteModel attack0Model;
    SpriteModel attack1Model;
    Particle[] attack1Particles;
    Particle[] attack2Particles;
    Particle[] attack0Particles;
    short shotDelay;
    short shotTimer;
    int attack2Cooldown;
    int attack1Cooldown;
    int attack0Cooldown;
    Sprite player;
    short chargeLimit;
    boolean aiming;
    int countdown;
    float amplitude;
    int bounceVelocity;
    int bounceOffset;
    boolean bossPhase;
    int maxLevel;
    int health;
    int maxHealth;
    short attack2Cost;
    short attack1Cost;
    short attack0Cost;
    int enemiesLeft;
    short overlayAlpha;
    short maxDragLength;
    byte powerTier;
    short powerTimer;
    boolean powerActive;
    boolean specialActive;
    boolean specialLocked;
    short elapsed;
    int resultStep;
    int scrollTarget;
    int tutorialScore;
    short topMargin;
    int handOffsetX;
    int handOffsetY;
    int dragLength;
    short shakeX;
    short shakeY;
    short shakeFrames;
    AnimCursor tutorialHand;
    byte tutorialStep;
    Sprite[] tutorialUnits;
    int specialUses;
    short sideMargin;
    AnimCursor cloneSprite;
    AnimCursor blastSprite;
    short bottomMargin;
    SpriteModel primaryModel;
    SpriteModel secondaryModel;
    boolean blastPlaying;
    boolean ready;
    float angle;
    int touchX;
    int touchY;
    Panel attack0Button;
    Panel attack1Button;
    Panel attack2Button;
    Panel specialButton;
    Panel powerZone;
    IndexStack[] layers = new IndexStack[7];
    ObjectPool pool = new ObjectPool(700);
    boolean paused = false;
    public int score = 0;
    boolean targeting;
    boolean targetReady;
    boolean targetConfirmed;
    byte attack0State;
    byte attack1State;
    byte attack2State;
    Perk[] abilities;
    short chargeTime;
    public int stage;
    short freeze;
    int bestFrameRate;
    short handOffset;
    short[] targetX;
    short[] targetY;
    GameContext game;

    /**
     * Advances one frame by deltaTime milliseconds. While not paused it runs input and simulation.
     * While paused it runs the overlay for game state 101 (stage cleared) or 102 (game over), then
     * the tutorial prompts, and otherwise the pause menu buttons.
     */
    final void update(int deltaTime) {
        // freeze counts down even while paused, so the 2000 set when the special fires runs out in
        // real time.
        if (freeze > 0) {
            freeze -= deltaTime;
        }
        if (!paused) {
            // keyboard shortcuts
            if (this.game.cheatsEnabled) {
                if (this.game.isKeyPressed((byte) 8)) {
                    onBackKey();
                }
                if (this.game.isKeyDown((byte) 2) && this.stage > 1) {
                    jumpToStage(this.stage - 1);
                }
                if (this.game.isKeyDown((byte) 5)) {
                    jumpToStage(this.stage + 1);
                }
                if (this.game.isKeyPressed((byte) 20) && this.stage > 1) {
                    jumpToStage(this.stage - 1);
                }
                if (this.game.isKeyPressed((byte) 22)) {
                    jumpToStage(this.stage + 1);
                }
            }
            // handle at most 10 queued touch events per frame
            for (int event = 0; TouchInput.hasEvent() && event < 10; event++) {
                this.touchX = TouchInput.getX();
                this.touchY = TouchInput.getY();
                if (TouchInput.getAction() == 1) {
                    int pauseWidth = (int) (40.0F * this.game.scaleX);
                    int pauseHeight = (int) (40.0F * this.game.scaleY);
                    // A touch in the top-left 40x40 scaled square opens the pause menu. The break
                    // drops the rest of this frame's touches, so none reach the combat handlers.
                    if (this.touchX >= 0 && this.touchY >= 0 && this.touchX < pauseWidth && this.touchY < pauseHeight) {
                        openPauseMenu();
                        break;
                    }
                    if (isInside(specialButton)) {
                        // While locked, the special button opens shop page 10 instead. Otherwise
                        // it costs 10 energy, refills health, and sets freeze to 2000 ms. It does
                        // nothing while specialActive is set or energy is below 10.
                        if (specialLocked) {
                            this.game.shop.open(10);
                        } else if (!specialActive && this.game.controller.energy >= 10) {
                            specialUses++;
                            this.game.playSound((byte) 35);
                            freeze = 2000;
                            this.game.controller.setEnergy(this.game.controller.energy - 10);
                            setHealth(maxHealth);
                            this.game.popupView.trigger(28);
                        }
                    } else if (this.touchX < powerZone.width && abilities[5].level > 0 && powerTier == 0) {
                        this.game.playSound((byte) 25);
                        powerTimer = 0;
                        powerActive = true;
                        powerTier = currentTier();
                    }
                    // A press either arms an attack mode or, once targeting has been armed by an
                    // earlier release, starts measuring the drag.
                    if (!targeting) {
                        aiming = true;
                        if (isInside(attack0Button)) {
                            // An attack can only be chosen when it is enabled, unlocked and its
                            // cooldown is exactly 0. A cooldown of 1 marks an attack in flight,
                            // and the tutorial uses -1 to block attack 2.
                            if (!attack0Disabled && !attack0Locked && attack0Cooldown == 0) {
                                setMode((byte) 0);
                            }
                        } else if (isInside(attack1Button)) {
                            if (!attack1Disabled && !attack1Locked && attack1Cooldown == 0) {
                                setMode((byte) 1);
                            }
                        } else if (isInside(attack2Button) && !attack2Locked && attack2Cooldown == 0) {
                            setMode((byte) 2);
                        }
                    } else if (targetReady) {
                        updateDrag();
                    }
                } else if (TouchInput.getAction() == 3) {
                    // Action 3 is a release. The first release after setMode only sets
                    // targetReady. The second one fires, and only if the drag stayed within
                    // maxDragLength.
                    aiming = false;
                    if (targeting) {
                        if (!targetReady) {
                            targetReady = true;
                        } else if (dragLength <= maxDragLength) {
                            // The target is stored per attack slot and narrowed to short. This
                            // assumes screen coordinates fit in 16 bits.
                            targetX[attackIndex] = (short) this.touchX;
                            targetY[attackIndex] = (short) this.touchY;
                            if (attackIndex == 0 && attack0Cooldown == 0) {
                                this.game.playSound((byte) 15);
                                setHealth(health - attack0Cost);
                                attack0Cooldown = 1;
                                attack0State = 1;
                                // The particle array is only replaced at upgrade levels 2, 6 and
                                // 10. At any other level the array from the previous shot is
                                // reused with its old length, so it must already be non-null.
                                if (this.game.attack0Upgrade == 2) {
                                    attack0Particles = new Particle[2];
                                } else if (this.game.attack0Upgrade == 6) {
                                    attack0Particles = new Particle[5];
                                } else if (this.game.attack0Upgrade == 10) {
                                    attack0Particles = new Particle[40];
                                }
                                for (int n = 0; n < attack0Particles.length; n++) {
                                    attack0Particles[n] = new Particle(this.player.anim.x, this.player.anim.y, 0, attack0Model);
                                    int offset = (int) (30.0F * this.game.scaleY);
                                    if (this.game.attack0Upgrade == 2) {
                                        attack0Particles[n].targetX = targetX[attackIndex];
                                        attack0Particles[n].targetY = targetY[attackIndex];
                                        if (n == 0) {
                                            Particle particle = attack0Particles[n];
                                            short y = particle.targetY;
                                            // Upgrade 2 splits the shot vertically around the
                                            // target. Example with offset 30: particle 0 lands 45
                                            // px below and particle 1 lands 45 px above, because
                                            // 60 - 15 = 45.
                                            particle.targetY = (short) (offset + offset / 2 + y);
                                        } else {
                                            attack0Particles[n].targetY -= offset * 2 - offset / 2;
                                        }
                                    } else if (this.game.attack0Upgrade == 6) {
                                        attack0Particles[n].targetX = targetX[attackIndex];
                                        // Upgrade 6 puts the five particles in a column at the
                                        // target x, spaced screenHeight/5 apart and starting
                                        // offset px from the top.
                                        attack0Particles[n].targetY = (short) (offset + this.game.screenHeight * n / 5);
                                    } else if (this.game.attack0Upgrade == 10) {
                                        // At upgrade 10, particles 0-19 fill a 4-column by 5-row
                                        // grid across the screen. Particles 20-39 land at random
                                        // points inside scaled margins.
                                        if (n < 20) {
                                            attack0Particles[n].targetX = (short) (int) (40.0F * this.game.scaleX + (n % 4 + 1) * this.game.screenWidth / 5);
                                            attack0Particles[n].targetY = (short) (offset + n / 4 * this.game.screenHeight / 5);
                                        } else {
                                            attack0Particles[n].targetX = (short) (int) (110.0F * this.game.scaleX
                                                    + this.game.random((int) (this.game.screenWidth - 150.0F * this.game.scaleX)));
                                            attack0Particles[n].targetY = (short) (int) (20.0F * this.game.scaleY
                                                    + this.game.random((int) (this.game.screenHeight - 40.0F * this.game.scaleY)));
                                        }
                                    }
                                    // The particle is placed directly on its target, so this
                                    // attack appears at the spot rather than travelling there.
                                    attack0Particles[n].anim.x = attack0Particles[n].targetX;
                                    attack0Particles[n].anim.y = attack0Particles[n].targetY;
                                }
                            } else if (attackIndex == 1 && attack1Cooldown == 0) {
                                // Speed is 10 px per step, scaled by screen width. Unlike attacks
                                // 0 and 2, these particles stay at the player and fly outward.
                                short speed = (short) (int) (10.0F * this.game.scaleX);
                                this.game.playSound((byte) 18);
                                setHealth(health - attack1Cost);
                                attack1Cooldown = 1;
                                attack1State = 1;
                                // The upgrade levels here are 3, 7 and 11. As with attack 0, any
                                // other level reuses the previous array.
                                if (this.game.attack1Upgrade == 3) {
                                    attack1Particles = new Particle[2];
                                } else if (this.game.attack1Upgrade == 7) {
                                    attack1Particles = new Particle[5];
                                } else if (this.game.attack1Upgrade == 11) {
                                    attack1Particles = new Particle[40];
                                }
                                int offset = (int) (30.0F * this.game.scaleY);
                                for (int n = 0; n < attack1Particles.length; n++) {
                                    attack1Particles[n] = new Particle(this.player.anim.x, this.player.anim.y, 3, attack1Model);
                                    if (this.game.attack1Upgrade == 3) {
                                        attack1Particles[n].targetX = targetX[attackIndex];
                                        attack1Particles[n].targetY = targetY[attackIndex];
                                        if (n == 0) {
                                            attack1Particles[n].targetY += offset / 2;
                                        } else {
                                            attack1Particles[n].targetY -= offset * 2;
                                        }
                                    } else if (this.game.attack1Upgrade == 7) {
                                        attack1Particles[n].targetX = targetX[attackIndex];
                                        // With upgrade 7, particle n lands at (n+1)*screenHeight/5
                                        // - offset. For a 480 px screen and offset 30 that gives
                                        // 66, 162, 258, 354 and 450.
                                        attack1Particles[n].targetY = (short) (-offset + (n + 1) * this.game.screenHeight / 5);
                                    } else if (this.game.attack1Upgrade == 11) {
                                        if (n < 20) {
                                            attack1Particles[n].targetX = (short) (int) (30.0F * this.game.scaleX + (n % 4 + 1) * this.game.screenWidth / 5);
                                            attack1Particles[n].targetY = (short) (-offset + (n / 4 + 1) * this.game.screenHeight / 5);
                                        } else {
                                            attack1Particles[n].targetX = (short) (int) (100.0F * this.game.scaleX
                                                    + this.game.random((int) (this.game.screenWidth - 150.0F * this.game.scaleX)));
                                            attack1Particles[n].targetY = (short) (int) (20.0F * this.game.scaleY
                                                    + this.game.random((int) (this.game.screenHeight - 40.0F * this.game.scaleY)));
                                        }
                                    }
                                    // launch from the player towards the target
                                    float direction = atan2Approx(this.player.anim.x, this.player.anim.y, attack1Particles[n].targetX, attack1Particles[n].targetY);
                                    attack1Particles[n].velocityX = speed * FastMath.cos(direction);
                                    attack1Particles[n].velocityY = FastMath.sin(direction) * speed;
                                }
                            } else if (attackIndex == 2 && attack2Cooldown == 0) {
                                this.game.playSound((byte) 34);
                                setHealth(health - attack2Cost);
                                attack2Cooldown = 1;
                                attack2State = 1;
                                // The upgrade levels here are 1, 5 and 9. The spreads are the same
                                // shapes as attack 0, with different margins.
                                if (this.game.attack2Upgrade == 1) {
                                    attack2Particles = new Particle[2];
                                } else if (this.game.attack2Upgrade == 5) {
                                    attack2Particles = new Particle[5];
                                } else if (this.game.attack2Upgrade == 9) {
                                    attack2Particles = new Particle[40];
                                }
                                for (int n = 0; n < attack2Particles.length; n++) {
                                    attack2Particles[n] = new Particle(this.player.anim.x, this.player.anim.y, 0, attack2Model);
                                    if (this.game.attack2Upgrade == 1) {
                                        int offset = (int) (30.0F * this.game.scaleY);
                                        attack2Particles[n].targetX = targetX[attackIndex];
                                        attack2Particles[n].targetY = targetY[attackIndex];
                                        if (n == 0) {
                                            attack2Particles[n].targetY -= offset;
                                        } else {
                                            Particle particle = attack2Particles[n];
                                            particle.targetY = (short) (offset + particle.targetY);
                                        }
                                    } else if (this.game.attack2Upgrade == 5) {
                                        attack2Particles[n].targetX = targetX[attackIndex];
                                        attack2Particles[n].targetY = (short) ((n + 1) * this.game.screenHeight / 5);
                                    } else if (this.game.attack2Upgrade == 9) {
                                        if (n < 20) {
                                            attack2Particles[n].targetX = (short) (int) (60.0F * this.game.scaleX + (n % 4 + 1) * this.game.screenWidth / 5);
                                            attack2Particles[n].targetY = (short) ((n / 4 + 1) * this.game.screenHeight / 5);
                                        } else {
                                            attack2Particles[n].targetX = (short) (int) (130.0F * this.game.scaleX
                                                    + this.game.random((int) (this.game.screenWidth - 150.0F * this.game.scaleX)));
                                            attack2Particles[n].targetY = (short) (int) (50.0F * this.game.scaleY
                                                    + this.game.random((int) (this.game.screenHeight - 40.0F * this.game.scaleY)));
                                        }
                                    }
                                    attack2Particles[n].anim.x = attack2Particles[n].targetX;
                                    attack2Particles[n].anim.y = attack2Particles[n].targetY;
                                }
                            }
                            // The targeting state is cleared whether or not a shot fired, so a
                            // release while the cooldown is busy cancels the aim.
                            targeting = false;
                            targetConfirmed = false;
                        } else {
                            // A drag longer than maxDragLength cancels the aim without firing or
                            // costing health.
                            targetConfirmed = false;
                            targeting = false;
                        }
                    }
                } else if (TouchInput.getAction() == 2 && targeting && targetReady) {
                    updateDrag();
                }
            }
            // The simulation below is frozen while the player is targeting, which gives a
            // pause-to-aim effect.
            if (!targeting) {
                if (shakeFrames > 0) {
                    shakeFrames--;
                    // Shake offsets are random in -3..-1 for x and -1..1 for y, assuming random(n)
                    // returns 0..n-1.
                    shakeX = (short) (-this.game.random(3) - 1);
                    shakeY = (short) (this.game.random(3) - 1);
                } else if (shakeX != 0) {
                    shakeX = 0;
                    shakeY = 0;
                }
                if (blastPlaying) {
                    blastPlaying = blastSprite.advance(deltaTime);
                }
                if (abilities[6].level > 0) {
                    // The clone animation advances by a random step between deltaTime/2 and
                    // 1.5*deltaTime, so it drifts out of sync with the player.
                    cloneSprite.advance(deltaTime / 2 + this.game.random(deltaTime));
                }
                updateTimers();
                if (chargeTime < chargeLimit) {
                    chargeTime += deltaTime;
                }
                // regenerate one health point per second
                elapsed += deltaTime;
                if (health < maxHealth && elapsed > 1000) {
                    elapsed = 0;
                    setHealth(health + 1);
                }
                // In the boss phase, countdown is held at 1500 while the wobble runs, then drops
                // to 1 as the wave spawns. After that the amplitude decays and countdown ends at
                // -1, which is the value the stage-advance check waits for.
                if (bossPhase) {
                    if (countdown > 0) {
                        if (countdown == 1500) {
                            updateWobble(deltaTime);
                        } else if (countdown > 1) {
                            countdown = 1;
                            spawnWave();
                        } else if (amplitude > 0.01) {
                            // The divisor is always above 1.2 and grows as the amplitude shrinks.
                            // Example: 1.0 becomes about 0.826, and the decay speeds up near 0.01.
                            amplitude = (float) (amplitude / (1.2 + 0.01 / amplitude));
                        } else {
                            countdown = -1;
                        }
                    }
                } else if (countdown > 500) {
                    updateWobble(deltaTime);
                } else if (bounceOffset < this.game.screenHeight * 2) {
                    // Outside the boss phase, bounceVelocity grows by 5% per frame. Once it passes
                    // twice the screen height, countdown is set to 0.
                    bounceVelocity += bounceVelocity / 20;
                    bounceOffset += bounceVelocity / 20;
                    if (bounceVelocity > this.game.screenHeight * 2) {
                        countdown = 0;
                    }
                }
                if (aiming) {
                    this.angle = atan2Approx(this.player.anim.x, this.player.anim.y, this.touchX, this.touchY);
                    // The aim is clamped to about ±60 degrees (1.05 rad) before firing.
                    if (this.angle < -1.05) {
                        this.angle = -1.05F;
                    } else if (this.angle > 1.05) {
                        this.angle = 1.05F;
                    }
                    fireVolley(this.angle);
                    // radians to degrees, then pick the matching player frame
                    this.angle = (float) (180.0F * this.angle / 3.141592653589793);
                    // Each 10-degree band picks a player frame. Frames 0-2 cover 10 to 60 degrees
                    // and frames 3-6 cover 10 down to -60. The order of the frame indices does not
                    // follow the angle order.
                    if (this.angle > 30.0F) {
                        this.player.anim.setSprite(2);
                    } else if (this.angle > 20.0F) {
                        this.player.anim.setSprite(1);
                    } else if (this.angle > 10.0F) {
                        this.player.anim.setSprite(0);
                    } else if (this.angle > 0.0F) {
                        this.player.anim.setSprite(3);
                    } else if (this.angle > -10.0F) {
                        this.player.anim.setSprite(4);
                    } else if (this.angle > -20.0F) {
                        this.player.anim.setSprite(5);
                    } else {
                        this.player.anim.setSprite(6);
                    }
                }
                updateBullets(deltaTime);
                spawnDue(deltaTime);
                updateLanes(deltaTime);
                updateEffects(deltaTime);
                if (tutorialStep > 0) {
                    // Tutorial step 3 finishes when the first unit dies. The best frame rate seen
                    // so far is recorded here and later decides whether frames get skipped.
                    if (tutorialStep == 3 && tutorialUnits[0].hp <= 0) {
                        tutorialStep++;
                        paused = true;
                        attack2Cooldown = 0;
                        if (this.game.frameRate > bestFrameRate) {
                            bestFrameRate = this.game.frameRate;
                        }
                    } else if (tutorialStep == 6) {
                        // State 7 means the unit is walking off the right edge. Getting it fully
                        // off screen advances the tutorial. Killing it instead adds a point and
                        // sends the tutorial back to step 5.
                        if (tutorialUnits[0].state == 7) {
                            if (tutorialUnits[0].anim.x > this.game.screenWidth + tutorialUnits[0].anim.getWidth(0)) {
                                tutorialStep++;
                                paused = true;
                                tutorialScore++;
                            }
                        } else if (tutorialUnits[0].hp <= 0) {
                            tutorialScore++;
                            tutorialStep--;
                            paused = true;
                        }
                    } else if (tutorialStep == 7) {
                        // Step 7 pauses once both units are gone. It advances only when both left
                        // past the right edge, and then awards 3 tutorial points.
                        if (enemiesLeft == 0) {
                            if (tutorialUnits[0].anim.x > this.game.screenWidth + tutorialUnits[0].anim.getWidth(0)) {
                                if (tutorialUnits[1].anim.x > this.game.screenWidth + tutorialUnits[1].anim.getWidth(0)) {
                                    tutorialStep++;
                                    paused = true;
                                    tutorialScore += 3;
                                } else {
                                    paused = true;
                                }
                            } else {
                                paused = true;
                            }
                        }
                    } else if (tutorialStep == 10) {
                        this.tutorialHand.advance(deltaTime);
                        // If energy is 0, or cheats are on, step 10 ends. Triggering the special
                        // sets health to maxHealth - 20 and goes back to step 9.
                        if (this.game.controller.energy != 0 && !this.game.cheatsEnabled) {
                            if (specialActive) {
                                setHealth(maxHealth - 20);
                                tutorialStep--;
                                paused = true;
                            }
                        } else {
                            tutorialStep++;
                            paused = true;
                        }
                    }
                } else if (enemiesLeft == 0) {
                    // Every 10th stage has a boss. The first time a stage clears, the boss is
                    // prepared. The stage advances only after the boss countdown reaches -1.
                    if (this.stage % 10 == 0) {
                        if (!bossPhase) {
                            if (this.stage == 10) {
                                GameController.trackEvent("REACH_THE_BOSS");
                                GameController.unlockAchievement("d130897d-794c-4f59-9bcd-8aa9812a8db6");
                            }
                            prepareBoss();
                        } else if (countdown == -1) {
                            this.stage++;
                            this.game.setState((short) 101);
                        }
                    } else {
                        this.stage++;
                        this.game.setState((short) 101);
                    }
                }
            }
            this.player.anim.advance(deltaTime);
            return;
        }
        if (this.game.gameState == 101) {
            // stage cleared screen
            byte pressed = this.game.pollButton();
            updateLanes(deltaTime);
            int reward = shareReward();
            // The cleared overlay fades in by 5 each frame until it reaches alpha 150.
            if (overlayAlpha < 150) {
                overlayAlpha += 5;
            }
            if (this.game.menuStep == -1) {
                if (this.game.scrollTowards(scrollTarget)) {
                    // An interstitial ad is shown when leaving after stage 51, 53, or any stage
                    // from 55 on.
                    if (this.stage == 51 || this.stage == 53 || this.stage >= 55) {
                        this.game.controller.showInterstitial();
                    }
                    this.game.setState((short) 98);
                }
            } else {
                this.game.decayScroll();
                // The three result steps come 500 ms apart, each with a sound, and the popup
                // starts on the first step. Buttons only respond after all three.
                if (resultStep < 3) {
                    if (this.game.menuTimer < 500) {
                        this.game.menuTimer += deltaTime;
                    } else {
                        if (resultStep < 2) {
                            this.game.playSound((byte) 14);
                        } else {
                            this.game.playSound((byte) 13);
                        }
                        this.game.menuTimer = 0;
                        resultStep++;
                        if (resultStep == 1) {
                            this.game.popupView.setState(1);
                        }
                    }
                } else if (pressed == 8) {
                    this.game.menuStep = -1;
                } else if (pressed == 5) {
                    this.game.controller.logEvent("Game - Leaderboard", "sess=" + this.game.controller.session, "gLvl=" + this.stage);
                    this.game.controller.showLeaderboard();
                } else if (pressed == 2) {
                    this.game.controller.logEvent("Game - Achievements", "sess=" + this.game.controller.session, "gLvl=" + this.stage);
                    this.game.controller.showAchievements();
                } else if (this.game.canPostFacebook && pressed == 16) {
                    this.game.controller.postFacebook();
                    this.game.controller.logEvent("Post-Facebook", "lvl=" + this.stage, "cost=" + reward);
                } else if (this.game.canPostTwitter && pressed == 17) {
                    this.game.controller.postTwitter();
                    this.game.controller.logEvent("Post-Twitter", "lvl=" + this.stage, "cost=" + reward);
                }
            }
            if (this.game.controller.twitterState == 1) {
                // A share reward below 10 is paid in energy and 10 or more in coins. State 2 and
                // clearing the can-post flag allow only one payout per network.
                if (reward < 10) {
                    this.game.controller.setEnergy(this.game.controller.energy + reward);
                } else {
                    this.game.controller.setCoins(this.game.controller.coins + reward);
                }
                this.game.saveGame(0);
                this.game.controller.twitterState = 2;
                this.game.canPostTwitter = false;
                this.game.controller.logEvent("Post-Twitter Complete", "lvl=" + this.stage, "cost=" + reward);
            } else if (this.game.controller.twitterState == -1) {
                this.game.controller.twitterState = 0;
                this.game.controller.logEvent("Post-Twitter Error", "lvl=" + this.stage, "cost=" + reward);
            }
            if (this.game.controller.facebookState == 1) {
                if (reward < 10) {
                    this.game.controller.setEnergy(this.game.controller.energy + reward);
                } else {
                    this.game.controller.setCoins(this.game.controller.coins + reward);
                }
                this.game.saveGame(0);
                this.game.controller.facebookState = 2;
                this.game.canPostFacebook = false;
                this.game.controller.logEvent("Post-Facebook Complete", "lvl=" + this.stage, "cost=" + reward);
            } else if (this.game.controller.facebookState == -1) {
                this.game.controller.facebookState = 0;
                this.game.controller.logEvent("Post-Facebook Error", "lvl=" + this.stage, "cost=" + reward);
            }
        } else if (this.game.gameState == 102) {
            // game over screen
            byte pressed = this.game.pollButton();
            if (overlayAlpha < 255) {
                // The game-over fade speeds up as alpha grows and is capped at 255.
                overlayAlpha += overlayAlpha / 15 + 5;
                if (overlayAlpha > 255) {
                    overlayAlpha = 255;
                }
            }
            if (this.game.menuStep == -1) {
                if (this.game.scrollTowards(scrollTarget)) {
                    this.game.setState((short) 98);
                }
            } else if (this.game.menuStep == -2) {
                if (this.game.scrollTowards(scrollTarget)) {
                    this.game.gameState = 100;
                    paused = false;
                }
            } else if (this.game.shop.purchaseState != 2 && this.game.shop.purchaseState != 3) {
                if (!this.game.popupView.opening && !this.game.popupView.isShown()) {
                    if (pressed == 8) {
                        this.game.menuStep = -1;
                        // After stage 50, an ad is shown on the first loss and on every loss from
                        // the third in a row on.
                        if (this.stage > 50 && (this.game.consecutiveLosses == 1 || this.game.consecutiveLosses >= 3)) {
                            this.game.controller.showInterstitial();
                        }
                        Apptentive.engage(this.game.controller.activity, "consecutive_losses=" + this.game.consecutiveLosses);
                        Apptentive.engage(this.game.controller.activity, "wave_lost_=" + this.stage);
                    } else if (pressed == 16) {
                        // A stored revive is spent and saved before the restore. With none left,
                        // the revive shop page 9 opens instead.
                        if (this.game.revives > 0) {
                            this.game.controller.logEvent("Game -Revive Used ", "sess=" + this.game.controller.session, "gLvl=" + this.stage);
                            this.game.revives--;
                            this.game.saveGame(0);
                            setLevel(maxLevel);
                            setHealth(maxHealth);
                            this.game.menuStep = -2;
                        } else {
                            this.game.controller.logEvent("Game -Revive Begin Buy ", "sess=" + this.game.controller.session, "gLvl=" + this.stage);
                            this.game.shop.purchaseState = 0;
                            this.game.shop.open(9);
                        }
                    }
                }
                this.game.decayScroll();
            }
            // The level-skip button sits outside the popup check, so it still works while a popup
            // is open.
            if (this.game.shop.purchaseState != 2 && this.game.shop.purchaseState != 3 && pressed == 17) {
                this.game.controller.logEvent("Game -Level Skip Begin Buy ", "sess=" + this.game.controller.session, "gLvl=" + this.stage);
                this.game.shop.purchaseState = 0;
                this.game.shop.open(11);
            }
        } else if (tutorialStep > 0) {
            if (tutorialStep != 4 && tutorialStep != 5) {
                if (tutorialStep == 2) {
                    this.tutorialHand.x = (short) (int) (230.0F * this.game.scaleX);
                    this.tutorialHand.y = (short) (int) (this.game.screenHeight - 110.0F * this.game.scaleY);
                    this.tutorialHand.advance(deltaTime);
                } else if (tutorialStep == 9) {
                    this.tutorialHand.advance(deltaTime);
                }
            } else {
                // A best frame rate below 17 turns on frame skipping permanently and saves the
                // setting.
                if (!Settings.useSkipFrame && bestFrameRate < 17) {
                    Settings.useSkipFrame = true;
                    this.game.controller.savePreference("useSkipFrame", Settings.useSkipFrame);
                }
                if (!tutorialUnits[0].anim.advance(deltaTime)) {
                    tutorialUnits[0].anim.x = (short) (this.game.screenWidth + tutorialUnits[0].anim.getWidth(0));
                }
                // the hand moves up towards the button, then back down
                if (this.game.menuStep == 0) {
                    handOffsetY = (int) (handOffset * this.game.scaleY);
                    handOffsetX = (int) (handOffset * this.game.scaleX);
                    this.tutorialHand.x = (short) (attack2Button.x + attack2Button.width / 2);
                    this.tutorialHand.y = this.game.screenHeight;
                    this.game.menuStep++;
                } else if (this.game.menuStep == 1) {
                    this.tutorialHand.setSprite(1);
                    this.game.menuStep++;
                } else if (this.game.menuStep == 2) {
                    AnimCursor hand = this.tutorialHand;
                    hand.x = (short) (int) (hand.x - 2.0F * this.game.scaleX);
                    hand.y = (short) (int) (hand.y - 2.0F * this.game.scaleY);
                    if (this.tutorialHand.y <= this.game.screenHeight * 2 / 3) {
                        this.tutorialHand.setSprite(0);
                        this.game.menuStep++;
                    }
                } else if (this.game.menuStep == 3) {
                    AnimCursor hand = this.tutorialHand;
                    hand.x = (short) (int) (hand.x + 4.0F * this.game.scaleX);
                    hand.y = (short) (int) (hand.y + 4.0F * this.game.scaleY);
                    if (this.tutorialHand.y >= this.game.screenHeight) {
                        this.game.menuStep = 0;
                    }
                }
            }
            if (this.game.pollButton() == 8) {
                this.game.controller.logParamEvent("Tutorial", "tutID=" + (int) tutorialStep);
                if (tutorialStep == 1) {
                    tutorialStep++;
                    this.game.menuStep = 0;
                    this.tutorialHand.setSprite(1);
                } else if (tutorialStep == 2) {
                    attack2Cooldown = -1;
                    tutorialStep++;
                    paused = false;
                } else if (tutorialStep != 4 && tutorialStep != 5) {
                    // Step 7 restarts with two fresh units after clearing all effects. Health is
                    // raised to two thirds if it is below one third.
                    if (tutorialStep == 7) {
                        aiming = false;
                        paused = false;
                        index = 100;
                        score = 0;
                        firstPending = 0;
                        if (health < maxHealth / 3) {
                            setHealth(maxHealth * 2 / 3);
                        }
                        tutorialUnits[0] = null;
                        tutorialUnits[1] = null;
                        for (int layer = 0; layer < this.layers.length; layer++) {
                            for (int n = 0; n < this.layers[layer].size(); n++) {
                                // Each removal happens while n is also advancing, so this loop
                                // only clears every layer completely if removeEffectAt keeps the
                                // remaining indices in place.
                                removeEffectAt(this.layers[layer], n);
                            }
                        }
                        spawnUnit((byte) 0, enemyCount, 3);
                        spawnUnit((byte) 0, enemyCount, 4);
                        tutorialUnits[0] = units[0];
                        tutorialUnits[1] = units[1];
                        setEnemiesLeft(2);
                        return;
                    }
                    if (tutorialStep == 8) {
                        this.game.controller.setEnergy(10);
                        tutorialStep++;
                        this.tutorialHand.x = (short) (int) (30.0F * this.game.scaleX);
                        this.tutorialHand.y = (short) (int) (this.game.screenHeight - 10.0F * this.game.scaleY);
                        this.tutorialHand.setSprite(2);
                        specialActive = false;
                    } else if (tutorialStep == 9) {
                        this.game.controller.setEnergy(10);
                        tutorialStep++;
                        paused = false;
                        if (health > maxHealth / 2) {
                            setHealth(maxHealth / 2);
                        }
                    } else if (tutorialStep == 11) {
                        tutorialStep = 0;
                        paused = false;
                    }
                } else {
                    // Steps 4 and 5 reset the first unit to 9 hp at the right edge, walking again,
                    // and continue at step 6.
                    this.tutorialHand.x = (short) (attack2Button.x + attack2Button.width / 2);
                    this.tutorialHand.y = this.game.screenHeight;
                    this.tutorialHand.setSprite(1);
                    aiming = false;
                    tutorialStep = 6;
                    paused = false;
                    tutorialUnits[0].hp = 9;
                    tutorialUnits[0].anim.x = (short) (this.game.screenWidth + tutorialUnits[0].anim.getWidth(0));
                    tutorialUnits[0].speed = unitTypes[tutorialUnits[0].type].speed;
                    tutorialUnits[0].state = 0;
                    playWalk(tutorialUnits[0], unitTypes[tutorialUnits[0].type].walkAnimation);
                }
            } else if (tutorialStep == 3 || tutorialStep == 6 || tutorialStep == 10) {
                tutorialStep--;
                this.game.buttons = new Panel[1];
                this.game.buttons[0] = new Panel(this.game.screenWidth - this.game.nextArrow.getWidth(), this.game.screenHeight / 2 - this.game.nextArrow.getHeight(), this.game.nextArrow.getWidth(),
                        this.game.nextArrow.getHeight(), (byte) 8);
            }
        } else if (paused) {
            handleButton();
        }
    }
}
