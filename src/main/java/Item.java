/*
 * Generates, colours and stores game items. initItem picks a kind and a level, derives tier and
 * name from slices of text-bundle strings, and rolls stats inside a level-scaled window of each
 * stat's range. It may add one extra stat, then calls updateColors to sort every stat into five
 * colour bands. writeTo and readFrom keep a fixed 17-byte record, and readFrom rebuilds tier,
 * name, prefix and colours from it. Random numbers and text come from MainCanvas, and the stage's
 * level range comes from TileMap.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Item {
    /**
     * One display colour per stat slot, filled by updateColors.
     */
    public int[] colors;
    public static byte[] effectIcons;
    /**
     * {min, max} per stat slot, where row i goes with stats[i]. No bound exceeds 127, so every
     * roll fits a byte.
     */
    public static final byte[][] statRanges;
    /**
     * Indexed by kind - 1, so kinds run from 1 to 17. Each key is looked up as key + .name.
     */
    public static final String[] ITEM_KEYS;
    public String prefix;
    /**
     * Slot of the extra stat, 5 to 13, or 0 for none.
     */
    public byte primaryEffect;
    public byte level;
    public String name;
    public byte[] stats;
    public byte tier;
    public byte kind;

    static {
        ITEM_KEYS = new String[]{"sword", "axe", "hammer", "robe", "armor", "shoe", "boot", "stone", "stone", "stone", "stone", "word", "word", "word", "word", "word", "notebook"};
        effectIcons = new byte[]{1, 2, 3, 4, 6, 1, 2, 3, 4, 7, 8, 6, 9, 5};
        statRanges = new byte[][]{{10, 125}, {5, 75}, {10, 125}, {5, 75}, {10, 50}, {10, 125}, {5, 75}, {10, 125},
                {5, 75}, {25, 127}, {25, 127}, {10, 50}, {4, 40}, {2, 20}, {0, 0}};
    }

    public Item() {
        // The 14 entries must match the loops in updateColors, writeTo and readFrom.
        this.stats = new byte[14];
        this.colors = new int[14];
    }

    /**
     * Kind 0 picks a random kind, level 0 picks a level from the current stage's rules, and 15
     * rolls the extra stat at random.
     */
    public void randomizeItem() {
        initItem((byte) 0, 0, 15);
    }

    /**
     * kind 0 and lvl 0 mean roll at random. extraChoice 1 to 9 forces extra slot 5 to 13, 15 rolls
     * one, and other values add none. The window formulas stay inside each range for lvl 1 to 15.
     */
    public void initItem(byte kind, int lvl, int extraChoice) {
        if (lvl == 0) {
            // The stage's level bounds come from columns 3 and 4 of its tileRules row.
            this.level = (byte) MainCanvas.randomInt(TileMap.tileRules[MainCanvas.tileMap.mapId][3], TileMap.tileRules[MainCanvas.tileMap.mapId][4]);
            lvl = this.level;
        } else {
            this.level = (byte) lvl;
        }
        // Levels 1-3 give tier 1, 4-6 give tier 2, and so on up to 13-15, which give tier 5.
        this.tier = (byte) ((lvl - 1) / 3 + 1);
        if (kind == 0) {
            // The looked-up value is a percent chance: a hit picks kinds 8 to 16, otherwise kinds
            // 1 to 7. Kind 17 comes only from an explicit argument.
            if (MainCanvas.randomInt(0, 99) < MainCanvas.helpText.lookupInt("ballance.drop_Stone")) {
                kind = this.kind = (byte) MainCanvas.randomInt(8, 16);
            } else {
                kind = this.kind = (byte) MainCanvas.randomInt(1, 7);
            }
        } else {
            this.kind = kind;
        }
        // Kinds 2 and 3 are stored as kind 1. The name and stats below still use kind, but writeTo
        // writes kind, so a reload names them as kind 1.
        if (kind == 2 || kind == 3) {
            this.kind = 1;
        }
        // Names are fixed-width slices of one bundle string. Equipment takes 3 chars per tier (lvl
        // 7 takes substring 6 to 9), kinds 8-11 take 4 chars each, kinds 12-16 take 3 chars each,
        // and kind 17 uses the whole string.
        if (kind <= 7) {
            this.name = MainCanvas.textBundle.lookup(ITEM_KEYS[kind - 1] + ".name").substring((lvl - 1) / 3 * 3, (lvl - 1) / 3 * 3 + 3);
        } else if (kind <= 11) {
            this.name = MainCanvas.textBundle.lookup(ITEM_KEYS[kind - 1] + ".name").substring((kind - 8) * 4, (kind - 8) * 4 + 4);
        } else if (kind <= 16) {
            this.name = MainCanvas.textBundle.lookup(ITEM_KEYS[kind - 1] + ".name").substring((kind - 12) * 3, (kind - 12) * 3 + 3);
        } else {
            this.name = MainCanvas.textBundle.lookup(ITEM_KEYS[kind - 1] + ".name");
        }
        // low/high: the part of a stat's range that belongs to the item's level
        int low;
        int high;
        switch (kind) {
            case 1:
                // The window is low = min + span*(lvl-1)/15 and high = max - span*(15-lvl)/15. For
                // slot 0 {10, 125} at lvl 7 this gives low 56 and high 64. Case 1 takes the lower
                // third for stats[0] (56 to 59) and the upper third for stats[2].
                low = statRanges[0][0] + (statRanges[0][1] - statRanges[0][0]) * (lvl - 1) / 15;
                high = statRanges[0][1] - (statRanges[0][1] - statRanges[0][0]) * (15 - lvl) / 15;
                this.stats[0] = (byte) MainCanvas.randomInt(low, high - (high - low) * 2 / 3);
                low = statRanges[2][0] + (statRanges[2][1] - statRanges[2][0]) * (lvl - 1) / 15;
                high = statRanges[2][1] - (statRanges[2][1] - statRanges[2][0]) * (15 - lvl) / 15;
                this.stats[2] = (byte) MainCanvas.randomInt(low + (high - low) * 2 / 3, high);
                // Stat 4 is stored negative. Its band shrinks and falls as level rises: lvl 1
                // gives 23 to 24, lvl 7 gives 17 to 19 and lvl 15 gives 10 to 11, so higher levels
                // carry a smaller penalty.
                low = statRanges[4][0];
                high = statRanges[4][1] - (statRanges[4][1] - statRanges[4][0]) * 2 / 3;
                this.stats[4] = (byte) (0 - MainCanvas.randomInt(low + (high - low) * (15 - lvl) / 15, high - (high - low) * (lvl - 1) / 15));
                break;
            // Middle thirds for stats 0 and 2, and the middle third of stat 4's range for the
            // penalty.
            case 2:
                low = statRanges[0][0] + (statRanges[0][1] - statRanges[0][0]) * (lvl - 1) / 15;
                high = statRanges[0][1] - (statRanges[0][1] - statRanges[0][0]) * (15 - lvl) / 15;
                this.stats[0] = (byte) MainCanvas.randomInt(low + (high - low) / 3, high - (high - low) / 3);
                low = statRanges[2][0] + (statRanges[2][1] - statRanges[2][0]) * (lvl - 1) / 15;
                high = statRanges[2][1] - (statRanges[2][1] - statRanges[2][0]) * (15 - lvl) / 15;
                this.stats[2] = (byte) MainCanvas.randomInt(low + (high - low) / 3, high - (high - low) / 3);
                low = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) / 3;
                high = statRanges[4][1] - (statRanges[4][1] - statRanges[4][0]) / 3;
                this.stats[4] = (byte) (0 - MainCanvas.randomInt(low + (high - low) * (15 - lvl) / 15, high - (high - low) * (lvl - 1) / 15));
                break;
            // The mirror of case 1: upper third for stats[0], lower third for stats[2], and the
            // top third of stat 4's range for the penalty.
            case 3:
                low = statRanges[0][0] + (statRanges[0][1] - statRanges[0][0]) * (lvl - 1) / 15;
                high = statRanges[0][1] - (statRanges[0][1] - statRanges[0][0]) * (15 - lvl) / 15;
                this.stats[0] = (byte) MainCanvas.randomInt(low + (high - low) * 2 / 3, high);
                low = statRanges[2][0] + (statRanges[2][1] - statRanges[2][0]) * (lvl - 1) / 15;
                high = statRanges[2][1] - (statRanges[2][1] - statRanges[2][0]) * (15 - lvl) / 15;
                this.stats[2] = (byte) MainCanvas.randomInt(low, high - (high - low) * 2 / 3);
                low = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 2 / 3;
                high = statRanges[4][1];
                this.stats[4] = (byte) (0 - MainCanvas.randomInt(low + (high - low) * (15 - lvl) / 15, high - (high - low) * (lvl - 1) / 15));
                break;
            // Kinds 4 and 5 split stats 1 and 3 at the halfway point, in opposite directions.
            case 4:
                low = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (lvl - 1) / 15;
                high = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - lvl) / 15;
                this.stats[1] = (byte) MainCanvas.randomInt(low, high - (high - low) * 1 / 2);
                low = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (lvl - 1) / 15;
                high = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - lvl) / 15;
                this.stats[3] = (byte) MainCanvas.randomInt(low + (high - low) * 1 / 2, high);
                break;
            case 5:
                low = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (lvl - 1) / 15;
                high = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - lvl) / 15;
                this.stats[1] = (byte) MainCanvas.randomInt(low + (high - low) * 1 / 2, high);
                low = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (lvl - 1) / 15;
                high = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - lvl) / 15;
                this.stats[3] = (byte) MainCanvas.randomInt(low, high - (high - low) * 1 / 2);
                break;
            // Kinds 6 and 7 give low stats 1 and 3 and a positive stat 4. Kind 6 draws it from the
            // second quarter of the range (20 to 30), kind 7 from the first (10 to 20).
            case 6:
                low = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (lvl - 1) / 15;
                high = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - lvl) / 15;
                this.stats[1] = (byte) MainCanvas.randomInt(low, high - (high - low) * 3 / 4);
                low = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (lvl - 1) / 15;
                high = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - lvl) / 15;
                this.stats[3] = (byte) MainCanvas.randomInt(low, high - (high - low) * 3 / 4);
                low = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 1 / 4;
                high = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 1 / 2;
                this.stats[4] = (byte) MainCanvas.randomInt(low + (high - low) * (15 - lvl) / 15, high - (high - low) * (lvl - 1) / 15);
                break;
            case 7:
                low = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (lvl - 1) / 15;
                high = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - lvl) / 15;
                this.stats[1] = (byte) MainCanvas.randomInt(low + (high - low) * 1 / 4, high - (high - low) * 1 / 2);
                low = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (lvl - 1) / 15;
                high = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - lvl) / 15;
                this.stats[3] = (byte) MainCanvas.randomInt(low + (high - low) * 1 / 4, high - (high - low) * 1 / 2);
                low = statRanges[4][0];
                high = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 1 / 4;
                this.stats[4] = (byte) MainCanvas.randomInt(low + (high - low) * (15 - lvl) / 15, high - (high - low) * (lvl - 1) / 15);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // Stones and words raise a single stat, slot kind - 3, anywhere in its level
                // window. Kind 8 sets stats[5] and kind 16 sets stats[13].
                low = statRanges[kind - 3][0] + (statRanges[kind - 3][1] - statRanges[kind - 3][0]) * (lvl - 1) / 15;
                high = statRanges[kind - 3][1] - (statRanges[kind - 3][1] - statRanges[kind - 3][0]) * (15 - lvl) / 15;
                this.stats[kind - 3] = (byte) MainCanvas.randomInt(low, high);
                break;
            default:
                break;
        }
        // equipment may get one extra stat; 15 picks it at random, often none
        if (kind <= 7) {
            int slot;
            // extraChoice 1 to 9 maps to slots 5 to 13. With 15, a roll from 5 to 45 keeps an
            // extra only when it lands on 5 to 13.
            if (extraChoice == 15) {
                slot = MainCanvas.randomInt(5, 45);
            } else {
                slot = extraChoice + 4;
            }
            if (slot > 4 && slot < 14) {
                this.primaryEffect = (byte) slot;
                low = statRanges[slot][0] + (statRanges[slot][1] - statRanges[slot][0]) * (lvl - 1) / 15;
                high = statRanges[slot][1] - (statRanges[slot][1] - statRanges[slot][0]) * (15 - lvl) / 15;
                this.stats[slot] = (byte) MainCanvas.randomInt(low, high);
                // This colour marks the extra stat. updateColors applies it again to primaryEffect.
                this.colors[slot] = 15888649;
                // The prefix is a two-char slice of extra.name: slot 5 takes substring 0 to 2, and
                // slot 13 takes 16 to 18.
                this.prefix = MainCanvas.textBundle.lookup("extra.name").substring((slot - 5) * 2, (slot - 4) * 2);
            }
        }
        // This must run after primaryEffect is set so that slot keeps its marker colour.
        updateColors();
    }

    /**
     * Splits each stat's level window into fifths. For slot 0 at lvl 7 (window 56 to 64) the cut
     * points are 57, 59, 60 and 62, so a value of 58 gets the second colour.
     */
    public void updateColors() {
        for (int i = 0; i < 14; i++) {
            // A primaryEffect of 0 means no extra, since extras are only ever slots 5..13.
            if (i == this.primaryEffect && this.primaryEffect != 0) {
                this.colors[i] = 15888649;
            } else {
                int low = statRanges[i][0] + (((this.level - 1) * (statRanges[i][1] - statRanges[i][0])) / 15);
                int high = statRanges[i][1] - (((15 - this.level) * (statRanges[i][1] - statRanges[i][0])) / 15);
                // A negative penalty stat is always at or below low, so it always lands in the
                // lowest band.
                if (this.stats[i] <= low + ((high - low) / 5)) {
                    this.colors[i] = 16777215;
                } else if (this.stats[i] <= low + (((high - low) * 2) / 5)) {
                    this.colors[i] = 65526;
                } else if (this.stats[i] <= low + (((high - low) * 3) / 5)) {
                    this.colors[i] = 5984978;
                } else if (this.stats[i] <= low + (((high - low) * 4) / 5)) {
                    this.colors[i] = 3266055;
                } else {
                    this.colors[i] = 11010303;
                }
            }
        }
    }

    /**
     * This writes 17 bytes: kind, primaryEffect, level, then 14 stats. Name, tier, colours and
     * prefix are not written. An IOException is only printed, which can leave a partial record.
     */
    public void writeTo(DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeByte(this.kind);
            dataOutputStream.writeByte(this.primaryEffect);
            dataOutputStream.writeByte(this.level);
            for (int i = 0; i < 14; i++) {
                dataOutputStream.writeByte(this.stats[i]);
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * Bytes must be read in the same order writeTo writes them.
     */
    public void readFrom(DataInputStream dataInputStream) {
        try {
            this.kind = dataInputStream.readByte();
            this.primaryEffect = dataInputStream.readByte();
            this.level = dataInputStream.readByte();
            for (int i = 0; i < 14; i++) {
                this.stats[i] = dataInputStream.readByte();
            }
            // Kind 0 marks an empty record. The derived fields are rebuilt only for real items.
            if (this.kind > 0) {
                this.tier = (byte) (((this.level - 1) / 3) + 1);
                if (this.kind <= 7) {
                    this.name = MainCanvas.textBundle.lookup(ITEM_KEYS[this.kind - 1] + ".name").substring(((this.level - 1) / 3) * 3, (((this.level - 1) / 3) * 3) + 3);
                } else if (this.kind <= 11) {
                    this.name = MainCanvas.textBundle.lookup(ITEM_KEYS[this.kind - 1] + ".name").substring((this.kind - 8) * 4, ((this.kind - 8) * 4) + 4);
                } else if (this.kind <= 16) {
                    this.name = MainCanvas.textBundle.lookup(ITEM_KEYS[this.kind - 1] + ".name").substring((this.kind - 12) * 3, ((this.kind - 12) * 3) + 3);
                } else {
                    this.name = MainCanvas.textBundle.lookup(ITEM_KEYS[this.kind - 1] + ".name");
                }
                // With primaryEffect 0, prefix keeps whatever this object held before.
                if (this.primaryEffect != 0) {
                    this.prefix = MainCanvas.textBundle.lookup("extra.name").substring((this.primaryEffect - 5) * 2, (this.primaryEffect - 4) * 2);
                }
                updateColors();
            }
        } catch (IOException e) {
            System.out.println(e);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
