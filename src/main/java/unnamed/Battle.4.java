package unnamed;

import java.lang.reflect.Array;

public final class Battle {
    int enemyCount;
    Sprite[] units;
    UnitStats[] unitTypes;
    int frameCounter;
    Sprite player;
    int baseX;
    int bodyX;
    short bestScore;
    Label banner;
    int headerHeight;
    int bodyHeight;
    short cooldownLimit;
    short panelX2;
    short panelY;
    short iconOffsetX;
    short labelOffsetX;
    short labelOffsetY;
    short contentHeight;
    AnimCursor armSprite;
    short count;
    short dropChance;
    float angle;
    int centerY;
    short cursorBottom;
    IndexStack[] layers = new IndexStack[7];
    RenderQueue pool = new RenderQueue(700);
    public int score = 0;
    Perk[] spells;
    Perk[] achievements;
    public int stage;
    GameContext game;

    // Copies the level table of the source entry into the target, doubling the second column.
    final void cloneItemLevels(byte target, byte source) {
        Perk perk = this.achievements[target];
        // The new table is sized from the source, so the target gets exactly as many rows as the
        // source, each with two columns.
        int[] dims = { this.achievements[source].levelTable.length, 2 };
        perk.levelTable = (short[][])Array.newInstance(Short.TYPE, dims);
        for (int index = 0; index < this.achievements[target].levelTable.length; ++index) {
            this.achievements[target].levelTable[index][0] = this.achievements[source].levelTable[index][0];
            // The cast back to short wraps if the doubled value exceeds 32767.
            this.achievements[target].levelTable[index][1] = (short)(this.achievements[source].levelTable[index][1] * 2);
        }
    }

    final void updateUpgradeText(final short slot) {
        if (slot == 0) {
            this.spells[slot].hintLine1 = "Upgrade Level to " + (1 + this.spells[slot].level);
            this.spells[slot].hintLine2 = "and MP to " + (20 + this.spells[slot].mana);
        }
        else if (this.spells[slot].level == 0) {
            this.spells[slot].hintLine1 = "Purchase to equip";
            this.spells[slot].hintLine2 = this.spells[slot].caption;
        }
        else if (slot % 4 == 1) {
            this.spells[slot].hintLine1 = "Upgrade Damage";
            this.spells[slot].hintLine2 = "and Level to " + (1 + this.spells[slot].level);
        }
        else if (slot % 4 == 3) {
            this.spells[slot].hintLine1 = "Upgrade Damage,";
            this.spells[slot].hintLine2 = "Time and Level to " + (1 + this.spells[slot].level);
        }
        else if (slot % 4 == 2) {
            this.spells[slot].hintLine1 = "Upgrade Damage";
            this.spells[slot].hintLine2 = "and Level to " + (1 + this.spells[slot].level);
        }
    }

    private int computeStat(final int unitId) {
        int value = 0;
        if (unitId == 0) {
            // The cast truncates toward zero; at stage 3 this gives (int)(9 + 2.25) = 11.
            value = (int)(9.0f + 0.75f * this.stage);
        }
        else if (unitId == 1) {
            value = (int)(7.0f + 0.35f * this.stage);
        }
        else if (unitId == 2) {
            value = (int)(18.0f + 0.95f * this.stage);
        }
        else if (unitId == 3) {
            value = 7 + this.stage * 2 / 6;
        }
        else if (unitId == 4) {
            value = 70 + this.stage * 40;
        }
        else if (unitId == 5) {
            value = 70 + this.stage * 55;
            // Below stage 130 the gentler formula replaces the first; at stage 10 the value is 40
            // + 320 = 360 rather than 70 + 550 = 620.
            if (this.stage < 130) {
                value = 40 + this.stage * 32;
            }
        }
        return value;
    }

    private int computeSpawnOffset(final int unitId) {
        return this.unitTypes[unitId].spawnDelay + this.baseX / 2 + this.game.sleepFor(this.baseX / 2);
    }

    private Sprite spawnUnit(final byte unitType, final int flags, final int lane) {
        Sprite sprite = null;
        // Types 4 and 5 spawn even when frameCounter is spent, so the counter can go negative
        // after the cost is subtracted.
        if (frameCounter > 0 || unitType == 4 || unitType == 5) {
            int row = lane;
            // A lane of -1 picks a random row from sleepFor(7), matching the seven entries of
            // layers.
            if (row == -1) {
                row = this.game.sleepFor(7);
            }
            final int posY = this.headerHeight + this.bodyHeight * row;
            // The new unit goes into units at index score, so score must stay below units.length;
            // score is then incremented and the returned sprite is read back at score - 1.
            this.units[this.score] = new Sprite(0, 0, posY, 0, this.unitTypes[unitType].health, this.unitTypes[unitType].frameId, this.unitTypes[unitType].baseFrameId, this.unitTypes[unitType].damage, this.unitTypes[unitType].range, this.unitTypes[unitType].speed, unitType, this.game);
            // The unit starts half its own width past screenWidth2, just beyond that edge.
            this.units[this.score].frontFrame.offsetX = (short)(this.game.screenWidth2 + this.units[this.score].frontFrame.getWidth(0) / 2);
            this.units[this.score].tick = this.unitTypes[unitType].startTick;
            this.units[this.score].flags = flags;
            this.units[this.score].state = (byte)row;
            this.frameCounter -= this.unitTypes[unitType].cost;
            ++this.score;
            sprite = this.units[this.score - 1];
        }
        return sprite;
    }

    // Types 7 and 6 spawn effects relative to the parent; any other type spawns a regular unit.
    private Sprite spawnChild(final byte unitType, final Sprite parent, final int lane) {
        Sprite sprite = null;
        if (unitType == 7) {
            // The effect is placed at the parent's left edge, raised by 0.71 of the parent's
            // height.
            sprite = new Sprite(0, parent.frontFrame.offsetX - parent.frontFrame.getWidth(0) / 2, (int)(parent.frontFrame.offsetY - parent.frontFrame.getHeight(0) * 0.71), 0, 1, 1034, 1025, 0, (byte)7, this.game);
            this.layers[lane].add(sprite);
        }
        else if (unitType == 6) {
            Sprite base = new Sprite(0, parent.frontFrame.offsetX, parent.frontFrame.offsetY - parent.frontFrame.getHeight(0) / 2, 0, 0, 13314, 13312, 0, (byte)6, this.game);
            // The first effect goes to the parent's own lane, from parent.state; the returned one
            // goes to the requested lane, so lane must be a valid layer index here, not -1.
            this.layers[parent.state].add(base);
            sprite = new Sprite(0, parent.frontFrame.offsetX, parent.frontFrame.offsetY - parent.frontFrame.getHeight(0) / 3, 0, 0, 13314, 13312, 0, (byte)6, this.game);
            this.layers[lane].add(sprite);
        }
        else {
            int row = lane;
            if (row == -1) {
                row = this.game.sleepFor(7);
            }
            final int posY = this.headerHeight + this.bodyHeight * row;
            sprite = new Sprite(0, 0, posY, 0, this.unitTypes[unitType].health, this.unitTypes[unitType].frameId, this.unitTypes[unitType].baseFrameId, this.unitTypes[unitType].damage, this.unitTypes[unitType].range, this.unitTypes[unitType].speed, unitType, this.game);
            sprite.frontFrame.offsetX = (short)(this.game.screenWidth2 + sprite.frontFrame.getWidth(0) / 2);
            // Children start 1000 ticks later than a regular spawn of the same type.
            sprite.tick = this.unitTypes[unitType].startTick + 1000;
            sprite.flags = this.enemyCount;
            sprite.state = (byte)row;
            this.frameCounter -= this.unitTypes[unitType].cost;
            // Every regular child spawn calls setStage with bodyX + 1.
            this.setStage(this.bodyX + 1);
            this.layers[row].add(sprite);
        }
        return sprite;
    }

    final void drawFrame(final Painter g, final int frameX, final int frameY, final int frameW, final int frameH, final int color) {
        GameContext.fillShade(g, frameX + 1, frameY + 1, frameW - 1, frameH - 1, 100);
        g.drawRoundRect(frameX, frameY, frameW, frameH, 10, 10);
    }

    final void draw(final Painter g) {
        final AnimCursor cursor = this.player.frontFrame;
        final SpriteModel model = cursor.model;
        // If model is null, indexing the null array throws a NullPointerException here.
        final SpritePart partOffsets = ((model != null) ? model.getParts() : null)[7];
        final int drawX = this.panelX2 - this.labelOffsetX;
        final int drawY = this.labelOffsetY + this.panelY;
        partOffsets.drawAt(g, drawX, drawY, 0);
        GameContext.drawScrolling(g, this.bestScore, this.player.frontFrame.offsetY, this.angle, 1.0f, 1.0f);
        final AnimCursor animCursor = this.player.frontFrame;
        final short offsetX = this.panelX2;
        final short offsetY = this.panelY;
        animCursor.drawAt(g, offsetX, offsetY, 0);
        g.drawLabel(this.banner, this.panelX2 + this.iconOffsetX, this.panelY + this.player.frontFrame.offsetY, 6);
        // The transform is reset before the particles draw, so they are not affected by the
        // scrolling transform set above.
        GameContext.resetTransform(g);
        // top is the index of the last live particle, so the loop runs top + 1 times and draws
        // nothing when top is -1.
        for (int index = 0; index < this.pool.top + 1; ++index) {
            this.pool.particles[index].frontFrame.draw(g);
        }
    }

}
