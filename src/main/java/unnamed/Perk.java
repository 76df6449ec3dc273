package unnamed;

/**
 * One catalog entry of the shop: an upgrade (abilities), a magic spell (spells) or a staff
 * (achievements). Battle.loadCatalog fills the entries; prerequisites rows are (index, value) pairs.
 */
public final class Perk {
    public int kind;
    public String name;
    public String description;
    public int price;
    public int level;
    public int maxLevel;
    public int maxCount;
    public int bonusLevel;
    public int percent;
    public int mana;
    public short[][] prerequisites;
    public boolean requiresUnlock;
    /**
     * This is the only field with a non-default start. A new entry is selectable, while every
     * other flag starts false and every number starts at zero.
     */
    public boolean selectable = true;
    public boolean unlocked;
    public boolean available;
    public boolean owned;
    public boolean disabled;
    public boolean premium;
    /** The next upgrade's two lines of text (describePerk, updateUpgradeText). */
    public String hintLine1;
    public String hintLine2;
    public String caption;
}
