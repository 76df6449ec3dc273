package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pw.PWMIDlet;
import torratra.petwars.PetWarsActivity;

/** The merged Battle as GameContext drives it: a kill and a spell. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
    private ActivityController<PetWarsActivity> controller;
    private GameContext game;
    private Battle battle;

    @Before
    public void startWaveTwo() {
        // The MIDlet is made as the activity makes it; its GameContext loop thread is not let
        // run (start() is not called) until the test ends, so the test drives the frames itself.
        controller = Robolectric.buildActivity(PetWarsActivity.class).create();
        game = new GameContext((PWMIDlet) PetWarsActivity.createMidlet(controller.get()));
        shadowOf(Looper.getMainLooper()).idle();
        battle = game.game;
        battle.setStage(2);
        game.setState(100);
    }

    /** The loop waits for a start (a later test's start would wake it): it is started and ended. */
    @After
    public void endTheLoop() throws InterruptedException {
        Thread loop = GameLoop.thread;
        game.start();
        // Polls up to 1000 × 10 ms for the first pulse, so destroy() reaches a loop that has begun
        // running; a loop that has already died ends the wait early.
        for (int i = 0; i < 1000 && game.pulseTime == 0 && loop.isAlive(); i++) {
            Thread.sleep(10);
        }
        game.destroy();
        // Waits at most 10 s; the assertion below fails if the thread is still alive.
        loop.join(10000);
        assertFalse("the game loop has ended", loop.isAlive());
        controller.destroy();
    }

    /** A unit of the wave, taken out of the spawn queue and put in its lane now. */
    private Sprite fieldUnit(int index) {
        Sprite unit = battle.units[index];
        // Nulling the queue slot keeps the spawner from placing the same unit a second time;
        // unit.state picks the lane layer it joins.
        battle.units[index] = null;
        battle.layers[unit.state].add(unit);
        return unit;
    }

    /** The first unit, halfway down its lane, after the brainwash spell has landed on it. */
    private Sprite brainwashedUnit() {
        Sprite unit = fieldUnit(0);
        unit.tick = unit.tick / 2;
        // The spell is set off by hand: spell 10 selected, one effect at (100, 100) with the
        // attack model, and attackStartedA set so the next frames apply it.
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
    public void aBulletHitsAndKillsAUnit() {
        Sprite unit = fieldUnit(0);
        // One hit point left, so a single bullet kills it.
        unit.frame = 1;
        unit.tick = 1;
        int[] box = battle.gridCells[unit.type];
        battle.pool.top = 0;
        // The bullet is the pool's only live particle (top 0), placed at the centre of the unit's
        // grid box: its offset plus half its width and height.
        battle.pool.particles[0] = new Particle((short) (unit.frontFrame.offsetX + box[0] + box[2] / 2),
                (short) (unit.frontFrame.offsetY + box[1] + box[3] / 2), 0, battle.bulletPoolC, 0f, 0f);
        int left = battle.enemiesLeft;

        frames(1);
        // top is -1: the bullet was spent on the hit.
        assertEquals(-1, battle.pool.top);
        assertTrue(unit.frame <= 0);
        // y 3 is the state a killed unit takes, the same state the last test waits for.
        assertEquals(3, unit.y);
        // Ten more frames for the dead unit to be removed and counted.
        frames(10);
        assertEquals(left - 1, battle.enemiesLeft);
        assertEquals(1, battle.dispatchedCount);
    }

    @Test
    public void aSpellBrainwashesAUnit() {
        Sprite unit = brainwashedUnit();
        // y 4 marks a brainwashed unit.
        assertEquals(4, unit.y);
    }

    @Test
    public void aBrainwashedUnitsSwingHurtsTheUnitItMeets() {
        Sprite next = battle.units[1];
        battle.units[1] = null; // held out of the spawn queue, it comes down the brainwashed unit's lane
        Sprite unit = brainwashedUnit();
        next.state = unit.state;
        battle.layers[next.state].add(next);

        // Up to 400 frames for the brainwashed unit to meet next; parent then holds the unit it
        // fights.
        for (int i = 0; i < 400 && unit.parent == null; i++) {
            frames(1);
        }
        Sprite foe = unit.parent;
        // y 8 marks a unit in a fight.
        assertEquals(8, foe.y);
        int hp = foe.frame;
        for (int i = 0; i < 200 && foe.frame == hp; i++) {
            frames(1);
        }
        // A swing takes unitTypes[type].range off the foe's hit points, which frame holds.
        assertEquals(hp - battle.unitTypes[unit.type].range, foe.frame);
    }

    @Test
    public void aWaveKeepsToItsStagesBudget() {
        battle.setStage(28);
        // Fifty rolls of the wave, so a spawnBudget spent below zero on any roll fails.
        for (int i = 0; i < 50; i++) {
            battle.initLevel();
            assertTrue("spent " + battle.spawnBudget + " past the budget", battle.spawnBudget >= 0);
        }
    }

    @Test
    public void theFirstSpellCKeepsItsHalfLevelCostAbove() {
        game.selectedSpellC = 2;
        battle.spells[2].level = battle.spells[2].maxLevel;
        battle.initLevel();
        assertEquals(55, battle.attack0Cost);
    }

    @Test
    public void aDefenderTurnsOnTheNextLiveAttacker() {
        // The defender fights dying, which has one hit point. fallen is already dead (y 3) and
        // held out of the queue; next is alive and also attacks the defender. When dying falls,
        // the defender must skip fallen, turn on next and stay in its fight state, y 8.
        Sprite defender = fieldUnit(0), fallen = battle.units[1], dying = fieldUnit(2), next = fieldUnit(3);
        battle.units[1] = null;
        fallen.y = 3;
        dying.y = next.y = 9;
        dying.frame = 1;
        dying.parent = next.parent = defender;
        defender.y = 8;
        defender.frame = 1000;
        defender.parent = dying;
        defender.children = new Sprite[] {fallen, dying, next};

        for (int i = 0; i < 400 && dying.y != 3; i++) {
            frames(1);
        }
        assertEquals(3, dying.y);
        assertEquals(next, defender.parent);
        assertEquals(8, defender.y);
    }
}
