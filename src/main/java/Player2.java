import javax.microedition.lcdui.Graphics;

/**
 * The hero: his stats, equipment and bag, his place on the field and his whole battle turn.
 */
public class Player2 {
    // progression, saved with the game
    public static int level, expPoints, unspentPoints, maxLevel;
    public static int luck, maxMp, maxHp, maxExp;
    // attributes and their equipment bonuses
    public static int strength, agility, vitality, wisdom, spirit;
    public static int strengthBonus, agilityBonus, staminaBonus, intellectBonus, spiritBonus;
    // life and magic
    public static int life, baseMaxLife, bonusHp, lifeValue;
    public static int magic, maxMagic, bonusMagic, magicValue;
    // derived combat stats and their equipment bonuses
    public static int attack, attackBonus, defense, defenseBonus;
    public static int magicPower, magicPowerBonus, magicDefense, magicDefenseBonus;
    public static int magicAttack, magicAttackBonus;
    // items and skills
    public static Item[] equipped = new Item[3];
    public static Item[] inventory = new Item[16];
    public static Skill[] skills = new Skill[5];
    public static int[] skillIds = new int[5];
    // field
    public static int tileX, tileY, pixelX, pixelY, moveMode;
    // battle
    public static int state, prevState, hurtTimer;
    public static boolean busy;
    public static int[] position = new int[2];
    public static int activeIndex, orderIndex, skillIndex, targetKind, gauge, iconOffsetX;
    public static int hitValue, hitOffset;
    public static boolean hitCrit;
    public static int[] hitDamage = new int[2], hitHeights = new int[2];
    public static Animation overlay;

    public static void init() {}
    public static void prepare() {}
    public static void release() {}
    public static void tick() {}
    public static void start() {}
    public static void startHurt() {}
    public static void draw(Graphics g) {}
    public static void recalcStats() {}
    public static void applyEquipment() {}
    public static void refreshItems() {}
    public static void resetPlayer() {}
}
