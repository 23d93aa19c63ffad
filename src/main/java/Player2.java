import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The hero: his stats, equipment and bag, his place on the field and his whole battle turn.
 * Battle states, as BattleView draws them: 1 charging, 2 strike, 3 casting, 4 skill effect, 5 hurt,
 * 6 knocked out, 7 off, 8 order menu, 9 skill menu, 10 attack target, 11 ally target of a skill,
 * 12 enemy target of a skill, 13 capture target, 14 pet tactics, 16 walk to the target, 17 walk
 * back, 18 capture result, 20 and 21 combo strikes, 22 combo key window, 23 pet food slots full.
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
    // items and skills: skill 0 is the heal, the others are learned at the levels below
    public static Item[] equipped = new Item[3];
    public static Item[] inventory = new Item[16];
    public static Skill[] skills = new Skill[5];
    /**
     * Slot i holds skill skillIds[i] once level reaches skillLevels[i]; both arrays must stay as
     * long as skills.
     */
    public static int[] skillIds = {0, 5, 2, 1, 4};
    private static final int[] skillLevels = {1, 5, 7, 9, 11};
    // field
    public static int tileX, tileY, pixelX, pixelY, moveMode;
    // battle: gauge is the combo key window (6 down to 0), targetKind the strike its key leads
    // to (state 2, 20 or 21), overlay the hit spark
    public static int state, prevState, hurtTimer;
    public static boolean busy;
    public static int[] position = new int[2];
    public static int activeIndex, orderIndex, skillIndex, targetKind, gauge, iconOffsetX;
    public static int hitValue, hitOffset;
    public static boolean hitCrit;
    public static int[] hitDamage = new int[2], hitHeights = new int[2];
    public static Animation overlay;

    /**
     * Percent chances, and the speed that shortens the time gauge, all set in applyEquipment from
     * agility.
     */
    private static int speed, critical, hitRate;
    // the time gauge: it fills up to chargeMax, then the order menu opens
    private static int charge, shownCharge, chargeMax;
    private static int moveStep;
    /**
     * Starts facing down (3), in the moveMode codes 1 up, 2 left, 3 down, 4 right.
     */
    private static int facing = 3;
    private static Animation anim, walker;

    public static void init() {
        // Runs first so speed, and with it chargeMax, comes from the current equipment.
        applyEquipment();
        state = 1;
        busy = false;
        charge = shownCharge = iconOffsetX = 0;
        // A faster hero waits fewer frames: speed 50 gives 40 - 50 * 20 / 100 = 30.
        chargeMax = 40 - speed * 20 / 100;
        position = new int[]{BattleView.origin[0] + BattleView.spawnOffsetA[0], BattleView.origin[1] + BattleView.spawnOffsetA[1]};
        anim = new Animation("/hero_Battle.ani");
        anim.play(0, position[0], position[1]);
        // The knockout state adds 4 a frame and ends once this passes 0, which takes 10 frames
        // from -39.
        anim.clipOffset = -39;
        overlay = new Animation("/hero_Hit.ani");
        // Rebuilt each battle; skills above the hero's level stay null, and every loop over them
        // checks for that.
        skills = new Skill[5];
        for (int i = 0; i < skills.length; i++) {
            if (level >= skillLevels[i]) {
                skills[i] = new Skill(skillIds[i]);
                skills[i].loadAnimation();
            }
        }
        // One damage number per enemy, plus the last two slots for heals on the hero and on the
        // pet.
        hitDamage = new int[BattleView.fighterCount + 2];
        hitHeights = new int[BattleView.fighterCount + 2];
        hitValue = hitOffset = 0;
        // The bars start at the real values so they do not ease in when the battle opens.
        lifeValue = life;
        magicValue = magic;
        // A hero entering with no life fights at 1; prepare would otherwise knock him out in the
        // first frame.
        if (life <= 0) life = 1;
        orderIndex = skillIndex = activeIndex = gauge = moveStep = 0;
        BattleView.comboCount = 0;
    }

    public static void release() {
        // With anim gone, draw falls back to the field walker.
        anim = null;
        overlay = null;
        for (int i = 0; i < skills.length; i++) if (skills[i] != null) skills[i].animation = null;
    }

    public static void startHurt() {
        busy = true;
        anim.play(4, position[0], position[1]);
    }

    /** One battle frame, before the enemies and the pet. */
    public static void prepare() {
        anim.update();
        overlay.update();
        for (int i = 0; i < skills.length; i++) if (skills[i] != null) skills[i].updateAnimation();
        // A sequence that has run out falls back to standing.
        if (anim.currentSeq == -1) anim.play(0, position[0], position[1]);
        // The knockout waits for BattleView animations to finish, and a hero already off (7) is
        // not knocked out again.
        if (state != 7 && !BattleView.animating && life <= 0) {
            state = 6;
            busy = true;
        }
        shownCharge = ease(shownCharge, charge);
        iconOffsetX = BattleView.barWidth * shownCharge / chargeMax;
        lifeValue = ease(lifeValue, life);
        magicValue = ease(magicValue, magic);
        // damage and miss numbers stay 7 frames
        if ((hitValue > 0 || hitValue == -2) && ++hitOffset >= 7) {
            hitOffset = 0;
            hitValue = 0;
        }
        for (int i = 0; i < hitDamage.length; i++) {
            if (hitDamage[i] > 0 && ++hitHeights[i] >= 7) {
                hitHeights[i] = 0;
                hitDamage[i] = 0;
            }
        }
        if (BattleView.comboOffset > 0) BattleView.comboOffset--;
        // Negative indexes pick the hero (-2), the pet (-1) or every enemy (-3), none of which is
        // one Enemy.
        Enemy target = activeIndex >= 0 ? BattleView.fighters[activeIndex] : null;
        switch (state) {
            case 1:
                // The gauge fills only while nothing animates, and a hero at 0 life never gets the
                // order menu.
                if (!BattleView.animating && ++charge > chargeMax && life > 0) {
                    state = 8;
                    busy = true;
                    hitValue = 0;
                    BattleView.comboCount = 0;
                }
                break;
            case 2: case 20: case 21:
                // Sequences 5 and 6 are the combo strikes, 2 the miss and 1 the hit; once the
                // animation leaves it, the strike is over.
                int seq = state == 20 ? 5 : state == 21 ? 6 : hitValue < 0 ? 2 : 1;
                if (anim.currentSeq != seq) {
                    // the strike is over: a hit on a living enemy opens the combo window
                    if (hitValue > 0 && target.life > 0) {
                        state = 22;
                        gauge = 6;
                        // Each kind asks for its own key in tick: 2 the 4 key, 20 the 5 key, 21
                        // the 2 key.
                        targetKind = new int[]{2, 20, 21}[MainCanvas.randomInt(0, 2)];
                    } else {
                        target.checkDeath();
                        state = 17;
                    }
                } else if (anim.frameIndex == 2) {
                    // Damage lands once, on frame 2: strike sets hitValue to at least 1, so later
                    // frames skip it.
                    if (hitValue == 0) strike(target);
                    // -1 marks a rolled miss; as -2 it is shown and counted down like a damage
                    // number.
                    if (hitValue == -1) hitValue = -2;
                }
                break;
            case 3:
                if (anim.currentSeq != 3) anim.play(3, position[0], position[1]);
                // startCast took timeCost off a full gauge, so the cast comes about timeCost
                // frames later, e.g. 10 frames for a timeCost of 10.
                if (!BattleView.animating && ++charge > chargeMax) cast();
                break;
            case 4:
                if (anim.currentSeq != 3) anim.play(3, position[0], position[1]);
                // The effect is applied only after the skill animation has played out.
                if (skills[skillIndex].animation.currentSeq == -1) {
                    applySkill(skills[skillIndex]);
                    endTurn();
                }
                break;
            case 5:
                busy = true;
                if (anim.currentSeq != 4) anim.play(4, position[0], position[1]);
                if (--hurtTimer <= 0) {
                    state = prevState;
                    busy = false;
                }
                break;
            case 6:
                busy = true;
                anim.clipOffset += 4;
                if (anim.clipOffset > 0) {
                    state = 7;
                    busy = false;
                    BattleView.checkBattleEnd();
                }
                break;
            case 8:
                // Cycles through 0, 2, 4 and 6, one step a frame.
                BattleView.selectWidth = (BattleView.selectWidth + 2) % 8;
                break;
            case 16:
                // Stops 32 px to the right of the target; the hit roll is made once, on arrival.
                if (walk(homeX(), homeY(), target.p[0] + 32, target.p[1])) {
                    state = 2;
                    // hitRate is a percent: 70 hits on rolls 0 to 69.
                    if (MainCanvas.randomInt(0, 99) < hitRate) {
                        hitValue = 0;
                        anim.play(1, position[0], position[1]);
                    } else {
                        hitValue = -1;
                        anim.play(2, position[0], position[1]);
                    }
                }
                break;
            case 17:
                // The walk back takes the same four steps in reverse before the turn ends.
                if (walk(target.p[0] + 32, target.p[1], homeX(), homeY())) endTurn();
                break;
            case 22:
                // The combo key must come within 6 frames.
                if (--gauge <= 0) state = 17;
                break;
        }
    }

    /** The battle keys: the menus, the targets, the combo key and the result messages. */
    public static void tick() {
        int key = key();
        switch (state) {
            case 8:
                // Adding 4 modulo 5 steps back one order with wrap-around.
                if (key == Canvas.KEY_NUM2) orderIndex = (orderIndex + 4) % 5;
                if (key == Canvas.KEY_NUM8) orderIndex = (orderIndex + 1) % 5;
                if (key == Canvas.KEY_NUM5) order();
                break;
            case 9:
                if (key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8) {
                    // Unlearned slots are skipped; the loop ends as long as one skill is learned,
                    // and skill 0 comes at level 1.
                    do skillIndex = (skillIndex + (key == Canvas.KEY_NUM2 ? 4 : 1)) % 5; while (skills[skillIndex] == null);
                }
                // Without enough magic the 5 key does nothing and the menu stays open.
                if (key == Canvas.KEY_NUM5 && magic >= skills[skillIndex].manaCost) {
                    int id = skills[skillIndex].skillId;
                    state = id == 0 ? 11 : 12;
                    // The heal (0) first aims at the hero, skills 2 and 4 at every enemy, the rest
                    // at the first living enemy.
                    activeIndex = id == 0 ? -2 : id == 2 || id == 4 ? -3 : nextEnemy(-1, 1);
                }
                // -7 goes back one menu.
                if (key == -7) state = 8;
                break;
            case 10: case 12: case 13:
                // Only a single-enemy target moves; -3, every enemy, stays as it is.
                if (activeIndex >= 0 && (key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM4)) activeIndex = nextEnemy(activeIndex, -1);
                if (activeIndex >= 0 && (key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM6)) activeIndex = nextEnemy(activeIndex, 1);
                if (key == Canvas.KEY_NUM5) {
                    if (state == 10) state = 16;
                    else if (state == 12) startCast();
                    else capture(BattleView.fighters[activeIndex]);
                }
                if (key == -7) state = state == 12 ? 9 : 8;
                break;
            case 11:
                // between the hero (-2) and the pet (-1), while the pet stands
                if ((key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM8) && BattleScreen.life > 0) activeIndex = -3 - activeIndex;
                if (key == Canvas.KEY_NUM5) startCast();
                if (key == -7) state = 9;
                break;
            case 14:
                if (key == Canvas.KEY_NUM2) BattleScreen.skillType = (BattleScreen.skillType + 3) % 4;
                if (key == Canvas.KEY_NUM8) BattleScreen.skillType = (BattleScreen.skillType + 1) % 4;
                if (key == Canvas.KEY_NUM5 || key == -7) state = 8;
                break;
            case 18:
                if (key == Canvas.KEY_NUM5) endTurn();
                break;
            case 22:
                // Any key other than the one asked for ends the combo.
                if (key == (targetKind == 2 ? Canvas.KEY_NUM4 : targetKind == 20 ? Canvas.KEY_NUM5 : Canvas.KEY_NUM2)) {
                    state = targetKind;
                    hitValue = 0;
                    BattleView.comboCount++;
                    BattleView.comboOffset = 4;
                    BattleView.dropBonus++;
                    anim.play(targetKind == 2 ? 1 : targetKind == 20 ? 5 : 6, position[0], position[1]);
                } else state = 17;
                break;
            case 23:
                if (key == Canvas.KEY_NUM5) state = 8;
                break;
        }
    }

    /** The last key: the arrows and fire as their number keys, any other key as its own code. */
    private static int key() {
        switch (MainCanvas.lastKeyCode) {
            case -1: return Canvas.KEY_NUM2;
            case -2: return Canvas.KEY_NUM8;
            case -3: return Canvas.KEY_NUM4;
            case -4: return Canvas.KEY_NUM6;
            case -5: return Canvas.KEY_NUM5;
        }
        return MainCanvas.lastKeyCode;
    }

    private static void order() {
        int map = MainCanvas.tileMap.mapId;
        // On maps 5, 15 and 21 orders 2 and 4 do nothing and the menu stays open.
        boolean boss = map == 5 || map == 15 || map == 21;
        switch (orderIndex) {
            case 0:
                state = 10;
                activeIndex = nextEnemy(-1, 1);
                break;
            case 1:
                state = 9;
                break;
            case 2:
                if (boss) break;
                state = 13;
                activeIndex = nextEnemy(-1, 1);
                break;
            case 3:
                state = 14;
                break;
            case 4:
                if (boss) break;
                state = 1;
                busy = false;
                BattleView.battleState = 7;
                break;
        }
    }

    /** The next living enemy after from, going dir (1 or -1) round the group. */
    private static int nextEnemy(int from, int dir) {
        int count = BattleView.fighterCount;
        for (int i = 1; i <= count; i++) {
            // Adding count * 2 keeps the sum positive for from -1 or dir -1: with 3 enemies, from
            // 0 going -1 gives (0 - 1 + 6) % 3 = 2.
            int j = (from + dir * i + count * 2) % count;
            if (BattleView.fighters[j].life > 0) return j;
        }
        // With no living enemy the index comes back unchanged, possibly -1.
        return from;
    }

    /**
     * Only a beaten-down enemy, down to a quarter of its life, is caught, and only of a type the
     * pet can eat (BattleScreen.skillTable); the pet's five food slots must have room.
     */
    private static void capture(Enemy target) {
        boolean full = true;
        // A slot is free when its first value is 0.
        for (int i = 0; i < BattleScreen.skillSlots.length; i++) if (BattleScreen.skillSlots[i][0] == 0) full = false;
        if (full) {
            state = 23;
            return;
        }
        // A failed attempt also shows the result screen and ends the turn.
        state = 18;
        // An enemy with maxLife 100 needs life 25 or less.
        if (target.type < BattleScreen.skillTable.length && target.life * 4 <= target.maxLife) {
            BattleScreen.addSkill(target.type);
            target.state = 19;
            target.life = 0;
        }
    }

    private static void startCast() {
        // Taking timeCost off the gauge delays the cast until it fills again; magic is not paid
        // yet.
        charge -= skills[skillIndex].timeCost;
        state = 3;
        busy = false;
        anim.play(3, position[0], position[1]);
    }

    private static void cast() {
        // A heal meant for a fallen pet goes to the hero instead.
        if (activeIndex == -1 && BattleScreen.life <= 0) activeIndex = -2;
        // A single target that died meanwhile passes to the next living enemy.
        if (activeIndex >= 0 && BattleView.fighters[activeIndex].life <= 0) activeIndex = nextEnemy(activeIndex, 1);
        // The default spot, used for every enemy (-3), is slot 1 of the field.
        int x = BattleView.origin[0] + BattleView.slotOffsets[1][0], y = BattleView.origin[1] + BattleView.slotOffsets[1][1];
        if (activeIndex == -2) {
            x = position[0];
            y = position[1];
        } else if (activeIndex == -1) {
            x = BattleScreen.heroPos[0];
            y = BattleScreen.heroPos[1];
        } else if (activeIndex >= 0) {
            x = BattleView.fighters[activeIndex].p[0];
            y = BattleView.fighters[activeIndex].p[1];
        }
        skills[skillIndex].playAnimation(x, y);
        // magic is paid when the effect starts
        magic -= skills[skillIndex].manaCost;
        if (magic < 0) magic = 0;
        state = 4;
        busy = true;
    }

    /** The heal gives magic power x power / 10; damage is that less the target's magic defence. */
    private static void applySkill(Skill skill) {
        // Magic power 20 and power 15 heal 20 * 15 / 10 = 30.
        int amount = (magicPower + magicPowerBonus) * skill.power / 10;
        if (amount < 1) amount = 1;
        if (activeIndex == -2) {
            life += amount;
            if (life > baseMaxLife + bonusHp) life = baseMaxLife + bonusHp;
            hitDamage[hitDamage.length - 2] = amount;
            hitHeights[hitDamage.length - 2] = 0;
        } else if (activeIndex == -1) {
            BattleScreen.life += amount;
            if (BattleScreen.life > BattleScreen.maxLife) BattleScreen.life = BattleScreen.maxLife;
            hitDamage[hitDamage.length - 1] = amount;
            hitHeights[hitDamage.length - 1] = 0;
        } else {
            for (int i = 0; i < BattleView.fighterCount; i++) {
                Enemy target = BattleView.fighters[i];
                if ((activeIndex == -3 || activeIndex == i) && target.life > 0) {
                    // Magic defence comes off before the division: 20 * 15 against magDef 50 deals
                    // (300 - 50) / 10 = 25.
                    int damage = ((magicPower + magicPowerBonus) * skill.power - target.magDef) / 10;
                    if (damage < 1) damage = 1;
                    target.life -= damage;
                    if (target.life < 0) target.life = 0;
                    target.magic -= skill.manaDrain;
                    if (target.magic < 0) target.magic = 0;
                    hurt(target);
                    target.checkDeath();
                    hitDamage[i] = damage;
                    hitHeights[i] = 0;
                }
            }
        }
    }

    /** Physical damage is attack less the enemy's defence, doubled on a critical hit, at least 1. */
    private static void strike(Enemy target) {
        if (MainCanvas.musicEnabled) BattleView.attackSound.start();
        hurt(target);
        hitCrit = MainCanvas.randomInt(0, 99) < critical;
        // critical is a percent chance; attack 30, bonus 5 and physDef 20 give 15, or 30 on a
        // critical hit.
        hitValue = attack + attackBonus - target.physDef;
        if (hitCrit) hitValue *= 2;
        if (hitValue < 1) hitValue = 1;
        hitOffset = 0;
        target.life -= hitValue;
        if (target.life < 0) target.life = 0;
        overlay.play(0, target.p[0], target.p[1]);
    }

    private static void hurt(Enemy target) {
        // a second hit while it still reels must not make the hurt state its own return state
        if (target.state != 5) target.returnState = target.state;
        target.state = 5;
        target.startHurt();
        target.delayTimer = 4;
    }

    private static void endTurn() {
        state = 1;
        charge = shownCharge = 0;
        busy = false;
        anim.play(0, position[0], position[1]);
    }

    private static int homeX() {
        return BattleView.origin[0] + BattleView.spawnOffsetA[0];
    }

    private static int homeY() {
        return BattleView.origin[1] + BattleView.spawnOffsetA[1];
    }

    /** Moves a quarter of the way per frame; true on arrival. */
    private static boolean walk(int fromX, int fromY, int toX, int toY) {
        moveStep++;
        // moveStep runs 1 to 4, so the fourth frame lands exactly on the target.
        position[0] = fromX + (toX - fromX) * moveStep / 4;
        position[1] = fromY + (toY - fromY) * moveStep / 4;
        anim.setOrigin(position[0], position[1]);
        if (moveStep < 4) return false;
        moveStep = 0;
        return true;
    }

    /** Moves a shown value a quarter of the way to the real one, at least 1. */
    private static int ease(int shown, int value) {
        // Integer division shrinks the step toward zero on either side: 0 to 10 goes 2, 4, 5, 6,
        // 7, 8, 9, 10.
        int step = (value - shown) / 4;
        // Without this, a gap under 4 would give a step of 0 and the value would never arrive.
        if (step == 0) step = value > shown ? 1 : value < shown ? -1 : 0;
        return shown + step;
    }

    /** Called on every fade-in tick into the field, so it may run many times. */
    public static void start() {
        moveMode = 0;
        // Tiles are 16 px.
        tileX = pixelX / 16;
        tileY = pixelY / 16;
    }

    /** In battle the battle sprite; elsewhere the walking hero at his place on the map. */
    public static void draw(Graphics g) {
        // anim exists only between init and release, that is during a battle.
        if (anim != null) {
            if (state != 7) anim.draw(g, null);
            return;
        }
        if (walker == null) walker = new Animation("/hero_Field.ani");
        // sequences 0-3 stand and 4-7 walk, facing up, left, down, right (moveMode 1-4)
        if (moveMode != 0) facing = moveMode;
        // Standing uses facing - 1 (0-3), walking facing + 3 (4-7); facing keeps the last
        // direction when he stops.
        int seq = moveMode == 0 ? facing - 1 : facing + 3;
        // The camera position maps to the screen centre.
        int x = pixelX - MainCanvas.tileMap.cameraX + Screen.screenWidth / 2;
        int y = pixelY - MainCanvas.tileMap.cameraY + Screen.screenHeight / 2;
        if (walker.currentSeq != seq) walker.play(seq, x, y);
        walker.setOrigin(x, y);
        walker.draw(g, null);
        walker.update();
    }

    /** Base stats follow the same P/D rules as the pet's and the enemies'. */
    public static void recalcStats() {
        // Base stats are set first, so applyEquipment caps life and magic at the new maxima.
        baseMaxLife = scaled(vitality, "life");
        maxMagic = scaled(spirit, "magic");
        attack = scaled(strength, "pAtk");
        defense = scaled(vitality, "pDef");
        magicPower = scaled(wisdom, "mAtk");
        magicDefense = scaled(vitality, "mDef");
        applyEquipment();
    }

    private static int scaled(int value, String key) {
        // Multiplying before dividing keeps precision: 10 vitality with P 3 and D 2 gives 15; the
        // division truncates.
        return value * MainCanvas.helpText.lookupInt(key + "_P") / MainCanvas.helpText.lookupInt(key + "_D");
    }

    /**
     * Adds up the equipped items' stats by the status icon of each slot (Item.effectIcons);
     * attribute bonuses also raise the stats made from them.
     */
    public static void applyEquipment() {
        attackBonus = defenseBonus = magicPowerBonus = magicDefenseBonus = 0;
        strengthBonus = agilityBonus = staminaBonus = intellectBonus = spiritBonus = 0;
        for (int i = 0; i < equipped.length; i++) {
            for (int j = 0; j < Item.effectIcons.length; j++) {
                // Every slot must hold an Item; resetPlayer fills the slots with blank ones.
                int value = equipped[i].stats[j];
                switch (Item.effectIcons[j]) {
                    case 1: attackBonus += value; break;
                    case 2: defenseBonus += value; break;
                    case 3: magicPowerBonus += value; break;
                    case 4: magicDefenseBonus += value; break;
                    case 5: strengthBonus += value; break;
                    case 6: agilityBonus += value; break;
                    case 7: staminaBonus += value; break;
                    case 8: intellectBonus += value; break;
                    case 9: spiritBonus += value; break;
                }
            }
        }
        // Attribute bonuses go through the same P/D rates as the base attributes.
        attackBonus += scaled(strengthBonus, "pAtk");
        defenseBonus += scaled(staminaBonus, "pDef");
        magicPowerBonus += scaled(intellectBonus, "mAtk");
        magicDefenseBonus += scaled(staminaBonus, "mDef");
        bonusHp = scaled(staminaBonus, "life");
        bonusMagic = scaled(spiritBonus, "magic");
        speed = scaled(agility + agilityBonus, "speed") + 20;
        critical = scaled(agility + agilityBonus, "critical");
        // The hit chance falls 4 points a level: at level 5 it is the agility share plus 70.
        hitRate = scaled(agility + agilityBonus, "hit_Rate") + 90 - level * 4;
        // Taking off equipment can lower the maxima, so life and magic are cut to fit.
        if (life > baseMaxLife + bonusHp) life = baseMaxLife + bonusHp;
        if (magic > maxMagic + bonusMagic) magic = maxMagic + bonusMagic;
    }

    /** Runs after a load: the saved items set the bonuses again. */
    public static void refreshItems() {
        applyEquipment();
    }

    /** A new hero: level 1, starting attributes, empty equipment and bag, full life and magic. */
    public static void resetPlayer() {
        level = 1;
        expPoints = unspentPoints = 0;
        strength = agility = vitality = wisdom = spirit = 10;
        equipped = new Item[3];
        for (int i = 0; i < equipped.length; i++) equipped[i] = new Item();
        inventory = new Item[16];
        for (int i = 0; i < inventory.length; i++) inventory[i] = new Item();
        // The hero carries the notebook from the start; its pages open as the story goes on.
        inventory[0].initItem((byte) 17, 1, 0);
        // Runs before life and magic are filled so the maxima are known; helpText must be loaded
        // for the rates.
        recalcStats();
        life = baseMaxLife + bonusHp;
        magic = maxMagic + bonusMagic;
        moveMode = 0;
    }
}
