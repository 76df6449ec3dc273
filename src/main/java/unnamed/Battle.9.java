package unnamed;

public final class Battle {

    static final int DATA_Y_START = 3;
    UnitType[] unitTypes;
    boolean isHealthLow;
    boolean isHealthMid;
    int[][] gridCells;
    short contentHeight;
    short bestScore;
    short fireTimer;
    short dragOffset;
    short caMax;
    short shotCount;
    byte projectileSpeed;
    short cursorBottom;
    short cursorTop;
    short cooldownLimit;
    short bonusDamagePercent;
    short criticalThreshold;
    short anchorX;
    short anchorY;
    Unit player;
    Sprite mainSprite;
    Sprite extraSprite;
    SpriteModel secondaryModel;
    SpriteModel bulletPoolC;
    int bulletDamage;
    int coinsEarned;
    int dispatchedWeight;
    Lane[] lanes = new Lane[7];
    ObjectPool pool = new ObjectPool(700);
    Ability[] abilities;
    GameCanvas game;
    String levelText;
    String healthText;
    String livesText;
    String footerText;
    short itemWidth, itemHeight;
    int centerX, centerY;
    int bodyX, currentMp, baseHealth, baseY;
    int lastEvent;

    private void die(Unit unit) {
        if (unit.parent != null) {
            releaseLinks(unit);
        }
        game.playSfx(unitTypes[unit.type].team);
        playIdle(unit, unitTypes[unit.type].deathAnim);
        unit.y = DATA_Y_START;
    }
    private void beginAttack(Unit unit) {
        unit.y = 12;
        playDie(unit, 0);
        for (int i = 0; i < 3; i++) {
            spawnChild((byte) 1, null, -1);
        }
    }

    private void dispatchUnit(Unit unit) {
        setStage(bodyX - 1);
        coinsEarned++;
        dispatchedWeight += unitTypes[unit.type].facing;
        // The same facing value is added to both the local dispatchedWeight and the platform
        // total, keeping the two sums in step.
        game.platform2.setTotal(game.platform2.total + unitTypes[unit.type].facing);
        game.missionsView.notifyEvent(14);
    }
    private void applyDamage(Unit unit, int damage) {
        // While ability 3 has been running for less than its duration, damage is doubled and
        // offsetX is set to 500.
        if (game.sleepFor(abilities[3].startTime) < abilities[3].duration) {
            unit.frame -= damage * 2;
            unit.offsetX = 500;
        } else {
            unit.frame -= damage;
        }
        unit.speed = 5000;
    }

    private static void playWalk(Unit unit, int repeat) {
        if (unit.frontFrame.model != unit.tileA) {
            unit.frontFrame.model = unit.tileA;
        }
        unit.frontFrame.setSprite(repeat);
    }
    private static void playIdle(Unit unit, int repeat) {
        if (unit.frontFrame.model != unit.tileB) {
            unit.frontFrame.model = unit.tileB;
        }
        unit.frontFrame.setSprite(repeat);
    }
    private static void resetIdle(Unit unit, int repeat) {
        unit.frontFrame.model = unit.tileB;
        unit.frontFrame.setSprite(0);
    }
    private static void playRun(Unit unit, int repeat) {
        unit.frontFrame.model = unit.tileA;
        unit.frontFrame.setSprite(repeat);
    }
    private static void playCast(Unit unit, int repeat) {
        unit.frontFrame.model = unit.edgeBottom;
        unit.frontFrame.setSprite(repeat);
    }
    private static void playSwing(Unit unit, int repeat) {
        unit.frontFrame.model = unit.edgeTop;
        unit.frontFrame.setSprite(repeat);
    }
    private static void playMove(Unit unit, int repeat) {
        unit.frontFrame.model = unit.tileA;
        unit.frontFrame.setSprite(repeat);
    }
    private static void playRest(Unit unit, int repeat) {
        unit.frontFrame.model = unit.tileB;
        unit.frontFrame.setSprite(repeat);
    }
    private static void playDie(Unit unit, int repeat) {
        unit.frontFrame.model = unit.edgeLeft;
        unit.frontFrame.setSprite(repeat);
    }
    
    private boolean checkHit(Unit unit) {
        boolean collided = false;
        int i = 0;
        // Scans live bullets in slots 0..pool.top and stops at the first one overlapping this
        // unit's hit box, so one call removes at most one bullet.
        while (i < pool.top + 1) {
            Effect bool = pool.particles[i];
            short x = bool.frame.offsetX;
            short y = bool.frame.offsetY;
            // The hit box comes from gridCells[unit.type] as {left offset, top offset, width,
            // height}, measured from the unit's front frame; the top edge is widened by 5 pixels
            // upward.
            int left = unit.frontFrame.offsetX + gridCells[unit.type][0];
            int top = unit.frontFrame.offsetY + gridCells[unit.type][1];
            boolean hitLayer = x >= left && x <= left + gridCells[unit.type][2]
                    && y >= top - 5 && y <= gridCells[unit.type][3] + top;
            if (hitLayer) {
                if (bool.alive) {
                    // Only a bullet flagged alive (the last shot of a multi-shot volley) copies
                    // dragOffset into bonusDamagePercent; other bullets still count as a hit.
                    bonusDamagePercent = dragOffset;
                }
                i = removeBulletAt(pool, i);
                collided = true;
                break;
            }
            i++;
        }
        return collided;
    }
    private void fireVolley(float angle) {
        // Fires only once fireTimer has reached caMax, and resets it to 0 afterwards, so caMax
        // sets the delay between volleys.
        if (fireTimer >= caMax) {
            GameCanvas s = game;
            s.playSfx((byte) 24);
            cursorBottom = (short) (bestScore + Math.cos(angle)
                    * cooldownLimit);
            cursorTop = (short) (player.frontFrame.offsetY + Math.sin(angle)
                    * cooldownLimit);
            // spread the shots symmetrically around the aimed angle
            if (shotCount > 1) {
                // Shots are 0.05 rad apart. With 3 shots the first starts 0.05 below the aim and
                // the last ends 0.05 above it. With 4 shots the start is aim - 0.1 + 0.025 = aim -
                // 0.075, so the shots land at ±0.025 and ±0.075.
                if (shotCount % 2 == 0) {
                    angle = 0.025F + angle - shotCount * 0.05F
                            / 2.0F;
                } else {
                    angle -= ((shotCount - 1) * 0.05F) / 2.0F;
                }
            }
            for (int i = 0; i < shotCount; i++) {
                float stepX = projectileSpeed * FastTrig.cos(angle);
                float stepY = projectileSpeed * FastTrig.sin(angle);
                Effect bool = new Effect((short)
                        (cursorBottom + stepX), (short)
                        (cursorTop + stepY),
                        bulletDamage, bulletPoolC, stepX, stepY);
                bool.frame.setFrame(game.sleepFor(5));
                if (shotCount > 1) {
                    // Marks only the last bullet of a volley, and only when there is more than one
                    // shot; checkHit reads this flag.
                    if (i == shotCount - 1) {
                        bool.alive = true;
                    }
                }
                ObjectPool target = pool;
                // Grows the pool only while top is below particles.length. Because top is
                // incremented before the store, a full pool can index one past the end.
                if (target.top < target.particles.length) {
                    target.top++;
                    target.particles[target.top] = bool;
                }
                angle += 0.05F;
            }
            fireTimer = 0;
        }
    }
    private void updateBullets(int timeDelta) {
        int i = 0;
        while (i < pool.top + 1) {
            Effect bool = (pool.particles[i]);
            // A bullet with posX above -1 moves with float precision and is then snapped to the
            // frame. Otherwise the velocity is added straight to the short offsets, and any
            // fractional step is truncated on each tick.
            if (bool.posX > -1.0F) {
                bool.posX += bool.velocityX;
                bool.posY += bool.velocityY;
                bool.frame.offsetX = (short) bool.posX;
                bool.frame.offsetY = (short) bool.posY;
            } else {
                Sprite frame_ = bool.frame;
                frame_.offsetX = (short) (frame_.offsetX+ bool.velocityX);
                Sprite frame_2 = bool.frame;
                frame_2.offsetY = (short) (frame_2.offsetY+ bool.velocityY);
            }
            bool.frame.advance(timeDelta);
            if (bool.frame.offsetX > this.game.screenWidth2) {
                this.game.missionsView.notifyEvent(23);
            }
            // Bullets are dropped once they are more than 100 pixels above the top, past
            // contentHeight on the right, or below screenHeight2. Each removal increments
            // lastEvent, and the top and bottom exits report separate mission events.
            if (bool.frame.offsetY < -100 || bool.frame.offsetX
                    > contentHeight
                    || bool.frame.offsetY > this.game.screenHeight2) {
                if (bool.frame.offsetY < -100) {
                    this.game.missionsView.notifyEvent(21);
                }
                if (bool.frame.offsetY > this.game.screenHeight2) {
                    this.game.missionsView.notifyEvent(22);
                }
                // removeBulletAt returns i - 1, so the i++ below revisits the slot that now holds
                // the former last bullet.
                i = removeBulletAt(pool, i);
                lastEvent++;
            }
            i++;
        }
    }

    /** Piecewise polynomial approximation of the angle from (ox, oy) to (px, py). */
    private static float atan2Approx(int ox, int oy, int px, int py) {
        int sign = 1;
        int dx = px - ox;
        float dy = py - oy;
        // A vertical line (dx == 0) is divided by 1 instead of 0, so ra becomes dy itself and
        // usually falls in the branch near pi/2.
        float length = dx == 0 ? 1 : dx;
        float ra = dy / length;
        if (ra < 0.0F) {
            sign = -1;
            ra = -ra;
        }
        float angle;
        // Polynomial segments for the ratio |dy/dx|. The first is a Taylor series near 0; the
        // others are expansions around 1.5, 5 and 20. Past 39.85 the result is clamped to pi/2.
        if (ra <= 0.5F) {
            float sq = ra * ra;
            angle = sign * (ra * (sq * (0.2F * sq - 0.3333333F) + 1.0F));
        } else if (ra <= 2.55F) {
            float t = ra - 1.5F;
            angle = sign * (t * ((0.0558337F * t + -0.142012F) * t + 0.307692F) + 0.982794F);
        } else if (ra <= 8.09F) {
            float t = ra - 5.0F;
            angle = sign * (t * ((0.00140343F * t + -0.00739645F) * t + 0.0384615F) + 1.3734F);
        } else if (ra <= 39.85F) {
            float t = ra - 20.0F;
            angle = sign * (t * ((6.19819e-06F * t + -0.000124377F) * t + 0.00249377F) + 1.52084F);
        } else {
            angle = sign * 1.570796F;
        }
        // For dx <= 0 (including dx == 0, whose length is 1 but whose dx is not positive) the
        // angle is shifted by ±pi into the left half-plane. When dx == 0 this condition is false,
        // so no shift happens.
        if (!(length > 0.0F)) {
            if (dy > 0.0F) {
                angle += 3.141593F;
            } else {
                angle -= 3.141593F;
            }
        }
        return angle;
    }

    // moves the last element into slot i; the returned i - 1 makes the caller revisit that slot
    private static int removeBulletAt(ObjectPool pool, int i) {
        // The removal is unordered: the last element fills the gap and the freed slot is nulled so
        // the pool holds no stale reference. This requires 0 <= i <= top.
        pool.particles[i] = pool.particles[pool.top];
        pool.particles[pool.top] = null;
        pool.top--;
        return i - 1;
    }
    private static int removeEffectAt(Lane lane, int i) {
        lane.items[i] = lane.items[lane.top];
        lane.items[lane.top] = null;
        --lane.top;
        return i - 1;
    }

    public final boolean isInside(Button2 rect) {
        if (centerX >= rect.x && centerY >= rect.y && centerX < rect.x + rect.width
                && centerY < rect.y + rect.height) {
            return true;
        } else {
            return false;
        }
    }

    public int stage;
    final void setLives(int newStage) {
        stage = newStage;
        livesText = String.valueOf(stage);
    }
    private void setStage(int newBodyX) {
        bodyX = newBodyX;
        footerText = String.valueOf(bodyX);
    }
    private void setLevel(int newBaseHealth) {
        baseHealth = newBaseHealth;
        levelText = String.valueOf(baseHealth);
    }
    private void setHealth(int newCurrentMp) {
        currentMp = newCurrentMp;
        healthText = String.valueOf(currentMp);
        // Each threshold is compared strictly, so health equal to itemWidth, itemHeight or
        // criticalThreshold does not set the matching flag. Below criticalThreshold, fireLocked is
        // set.
        if (currentMp < itemWidth) {
            isHealthLow = true;
        } else {
            isHealthLow = false;
        }
        if (currentMp < itemHeight) {
            isHealthMid = true;
        } else {
            isHealthMid = false;
        }
        if (currentMp < criticalThreshold) {
            fireLocked = true;
        } else {
            fireLocked = false;
        }
        refreshStatus();
    }

    boolean animating;
    boolean fireLocked;
    boolean buyPending;
    final void refreshStatus() {
        // The integer expression baseY * 2/3 truncates; for example, baseY = 100 gives 66, so
        // animating needs currentMp of at least 67.
        if (currentMp <= baseY * 2/3) {
            animating = false;
        } else {
            animating = true;
        }
        // buyPending is set only while platform2.level is below 10 and stage is above 1.
        if (game.platform2.level < 10 && stage > 1) {
            buyPending = true;
        } else {
            buyPending = false;
        }
    }
}
