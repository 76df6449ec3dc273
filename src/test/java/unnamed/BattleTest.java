package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pw.PWMIDlet;
import torratra.petwars.PetWarsActivity;

/** The merged Battle as GameContext drives it: a wave's set-up, a kill, a spell, a lost wall. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
    private GameContext game;
    private Battle battle;

    @Before
    public void startWaveTwo() {
        // The MIDlet is made as the activity makes it; its GameContext loop thread is never let
        // run (start() is not called), so the test drives the frames itself.
        PetWarsActivity a = Robolectric.buildActivity(PetWarsActivity.class).create().get();
        game = new GameContext((PWMIDlet) PetWarsActivity.getOrCreateMidlet(a));
        shadowOf(Looper.getMainLooper()).idle();
        battle = game.game;
        battle.setLives(2);
        game.setState(100);
    }

    /** A unit of the wave, taken out of the spawn queue and put in its lane now. */
    private Sprite fieldUnit(int index) {
        Sprite unit = battle.units[index];
        battle.units[index] = null;
        battle.layers[unit.state].add(unit);
        return unit;
    }

    /** The first unit, halfway down its lane, after the brainwash spell has landed on it. */
    private Sprite brainwashedUnit() {
        Sprite unit = fieldUnit(0);
        unit.tick = unit.tick / 2;
        game.selectedSpellC = 10;
        battle.bottomEffects = new Particle[] {new Particle((short) 100, (short) 100, 0, battle.attack0Model)};
        battle.attackStartedA = 1;
        frames(5);
        return unit;
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            battle.update(50);
        }
    }

    @Test
    public void initLevelGivesWallHpMpAndASpawnQueue() {
        assertEquals(100 + battle.abilities[2].level * 10, battle.baseHealth);
        assertEquals(battle.baseHealth, battle.baseMaxHealth);
        assertEquals(battle.baseHealth, battle.anchorX);
        assertEquals(100 + battle.spells[0].level * 20, battle.currentMp);
        assertEquals(battle.currentMp, battle.maxMp);
        assertTrue(battle.score > 1);
        assertNotNull(battle.units[battle.score - 1]);
        assertEquals(battle.score, battle.bodyX);
        assertFalse(battle.paused);
    }

    @Test
    public void aBulletHitsAndKillsAUnit() {
        Sprite unit = fieldUnit(0);
        unit.frame = 1;
        unit.tick = 1;
        int[] box = battle.gridCells[unit.type];
        battle.pool.top = 0;
        battle.pool.particles[0] = new Particle((short) (unit.frontFrame.offsetX + box[0] + box[2] / 2),
                (short) (unit.frontFrame.offsetY + box[1] + box[3] / 2), 0, battle.bulletPoolC, 0f, 0f);
        int left = battle.bodyX;

        frames(1);
        assertEquals(-1, battle.pool.top);
        assertTrue(unit.frame <= 0);
        assertEquals(3, unit.y);
        frames(10);
        assertEquals(left - 1, battle.bodyX);
        assertEquals(1, battle.coinsEarned);
    }

    @Test
    public void aBulletStartedOnItsLastFrameFliesOnForSeconds() {
        battle.aiming = true;
        battle.projectileSpeed = 0;
        battle.fireTimer = battle.caMax;
        frames(1);
        battle.pool.particles[0].frame.setFrame(4); // fireVolley starts bullets on frame 0..4
        frames(200);
        assertTrue(battle.pool.top >= 0);
    }

    @Test
    public void aSpellBrainwashesAUnit() {
        Sprite unit = brainwashedUnit();
        assertEquals(4, unit.y);
    }

    @Test
    public void theWallAtZeroLosesTheWave() {
        Sprite unit = fieldUnit(0);
        unit.tick = 1;
        battle.baseHealth = battle.unitTypes[unit.type].range;

        for (int i = 0; i < 200 && game.gameState != 102; i++) {
            frames(1);
        }
        assertEquals(0, battle.baseHealth);
        assertEquals(102, game.gameState);
        assertTrue(battle.paused);
    }

    @Test
    public void aBrainwashedUnitsSwingHurtsTheUnitItMeets() {
        Sprite unit = brainwashedUnit();
        battle.units[1].state = unit.state; // the next unit comes down the same lane
        fieldUnit(1);

        for (int i = 0; i < 400 && unit.parent == null; i++) {
            frames(1);
        }
        Sprite foe = unit.parent;
        assertEquals(8, foe.y);
        int hp = foe.frame;
        for (int i = 0; i < 200 && foe.frame == hp; i++) {
            frames(1);
        }
        assertEquals(hp - battle.unitTypes[unit.type].range, foe.frame);
    }
}
