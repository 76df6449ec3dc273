package unnamed;

public final class UnitStats {
    /**
     * The order of the parameters differs from the order of the assignments, so callers must
     * follow the parameter list.
     */
    public UnitStats(int type, int maxHealth, int attack, int defense, int speed, int range, int cooldown, int cost, int reward, int sightRange, int regen) {
        this.reward = reward;
        this.cost = cost;
        this.regen = regen;
        this.sightRange = sightRange;
        this.speed = speed;
        this.cooldown = cooldown;
        this.range = range;
        this.attack = attack;
        this.defense = defense;
        this.maxHealth = maxHealth;
        // a unit starts at full health
        this.health = this.maxHealth;
        // The type is narrowed to a byte, so values above 127 become negative.
        this.unitType = (byte)type;
    }

    int reward;
    int cost;
    int regen;
    int sightRange;
    int speed;
    int cooldown;
    int range;
    int attack;
    int defense;
    int maxHealth;
    int health;
    int cooldownTimer;
    int posX;
    int posY;
    int targetIndex;
    byte unitType;
    int animFrame;
    int animTimer;
    int moveX;
    int moveY;
    int destX;
    int destY;
    int attackTimer;
    int damageTaken;
    byte stance;
    byte team;
    byte level = 1;
    byte facing;
    int flags;
    // The per-type values Battle reads and writes under its own names. Clips a unit plays:
    // idleFrame walk, attack swing, altFrame recover, defense hurt, startFrame death, speed
    // brainwash turn, moveFrameFirst..Third knocked up, dazed, getting up, actionFrameFirst..Third
    // falling asleep, asleep, waking. health is the wave's hit points, range the damage of a swing.
    int idleFrame, altFrame, startFrame, moveFrameFirst, moveFrameSecond, moveFrameThird;
    int actionFrameFirst, actionFrameSecond, actionFrameThird, spriteMode;
    int reach, spawnX, delay;
}
