/*
 * End-to-end JUnit tests that drive the game through GameHarness key presses and frame waits, then
 * read the static fields of Player2, BattleScreen, BattleView and the enemies to check battle
 * rules. All tests share one running game, so they run in name order and each begins with fresh(),
 * which ends any battle left from the test before and resets the hero. walk() then moves him on
 * the field until a battle opens. toMenu(), order(), attack() and win() step through the battle's
 * states. Each test sets stats before walk() and calls Player2.recalcStats after every change.
 */
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battles on map 3 (guards and mages, levels 1-2), each reached by walking the field and played
 * with the keys. Every test leaves the battle before, sets the hero up on the field, and walks
 * into a new battle.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    static final int FIRE = GameHarness.FIRE, UP = GameHarness.UP, DOWN = GameHarness.DOWN;

    /**
     * Runs once before the first test. walk() needs the field (scene 9) that this reaches, and
     * later tests come back to it through fresh().
     */
    @BeforeClass
    public static void toField() throws Exception {
        GameHarness.continueSavedGame(3, 88, 232, 2);
    }

    /**
     * Leaves the battle under way (escaping from the order menu) and makes a new hero, a quick
     * one: with agility 300 his gauge fills in six frames and he always hits, critically.
     */
    static void fresh() throws Exception {
        // Scene 6 is the battle. The menu's row 4 escapes (battleState 7), and FIRE is pressed
        // until the scene leaves 6, which also clears a win panel.
        if (MainCanvas.scene == 6) {
            toMenu();
            if (BattleView.battleState == 2)
                order(4);
            while (MainCanvas.scene == 6)
                GameHarness.press(FIRE);
            GameHarness.waitForScene(9);
        }
        // resetPlayer comes first so the stats set after it are not overwritten. recalcStats must
        // follow any stat change.
        Player2.resetPlayer();
        BattleScreen.initBattle();
        Player2.agility = 300;
        Player2.recalcStats();
    }

    /** Walks the open column of map 3 from wall to wall until a battle opens. */
    static void walk() throws Exception {
        int key = DOWN;
        // Turns around when a hold of 4 frames leaves pixelY unchanged, that is, at a wall. The
        // 100-step cap ends the loop, and waitForScene(6) then fails if no battle opened.
        for (int i = 0; MainCanvas.scene == 9 && i < 100; i++) {
            int y = Player2.pixelY;
            GameHarness.hold(key, 4);
            if (Player2.pixelY == y)
                key = key == DOWN ? UP : DOWN;
        }
        GameHarness.waitForScene(6);
    }

    /** Past the banner to the hero's order menu, or to the end of the battle. */
    static void toMenu() throws Exception {
        // battleState 1 is the opening banner, and FIRE dismisses it (test a sees 2 right after).
        if (BattleView.battleState == 1)
            GameHarness.press(FIRE);
        GameHarness.waitFor("the order menu", () -> Player2.state == 8 || BattleView.battleState != 2, 30000);
    }

    /**
     * Rows seen in the tests: 0 attack, 1 skills, 2 capture, 3 pet tactic, 4 escape. The assert
     * stops the test if five DOWN presses do not reach the row.
     */
    static void order(int row) throws Exception {
        for (int i = 0; i < 5 && Player2.orderIndex != row; i++)
            GameHarness.press(DOWN);
        assertEquals("the order row", row, Player2.orderIndex);
        GameHarness.press(FIRE);
    }

    static void waitFor(String what, GameHarness.Condition condition) throws Exception {
        GameHarness.waitFor(what, condition, 20000);
    }

    /**
     * activeIndex is the target cursor. Skill targets use -2 for the hero and -1 for the pet, so
     * call this only while it points at an enemy.
     */
    static Enemy target() {
        return BattleView.fighters[Player2.activeIndex];
    }

    /** Attacks the first living enemy and waits until the hit or miss shows. */
    static Enemy attack() throws Exception {
        toMenu();
        order(0);
        GameHarness.press(FIRE);
        // hitValue -2 marks a miss (test i). Waiting for either result keeps a miss from timing
        // out.
        waitFor("the hit or miss", () -> Player2.hitValue > 0 || Player2.hitValue == -2);
        return target();
    }

    static int expected(Enemy enemy) {
        // Example: attack 12 plus bonus 0 against physDef 5 gives 7, or 14 on a critical. Attack 3
        // against defence 5 gives -2, and max raises it to 1.
        return Math.max(1, (Player2.attack + Player2.attackBonus - enemy.physDef) * (Player2.hitCrit ? 2 : 1));
    }

    /** Attacks until every enemy is down and the win panel shows. */
    static void win() throws Exception {
        // Each pass orders an attack and waits until the hero is out of states 16, 2 and 17, the
        // states he passes through while acting. It ends when battleState leaves 2.
        while (BattleView.battleState == 2) {
            toMenu();
            if (BattleView.battleState == 2) {
                order(0);
                GameHarness.press(FIRE);
                waitFor("the end of the turn", () -> Player2.state != 16 && Player2.state != 2 && Player2.state != 17);
            }
        }
        // 3 is the win panel. In test g, FIRE then leads to 4 and 5.
        assertEquals(3, BattleView.battleState);
    }

    @Test
    public void a_battleStartsWithTheBannerThenTheGaugeFillsAndTheMenuOpens() throws Exception {
        fresh();
        walk();
        assertEquals(1, BattleView.battleState);
        for (int i = 0; i < BattleView.fighterCount; i++)
            assertTrue(BattleView.fighters[i].name, BattleView.fighters[i].name.matches("Guard|Mage"));
        GameHarness.press(FIRE);
        assertEquals(2, BattleView.battleState);
        waitFor("the gauge", () -> Player2.iconOffsetX > 0);
        waitFor("the order menu", () -> Player2.state == 8);
        GameHarness.frames(1);
        // While the order menu is open, the hero and the battle are both flagged as busy, so
        // nothing else moves.
        assertTrue("everyone waits for the orders", Player2.busy && BattleView.animating);
    }

    @Test
    public void b_attackPicksATargetStrikesComboesAndReturns() throws Exception {
        fresh();
        // Strength 3 keeps the first hit small enough that the enemy lives for the combo strike.
        Player2.strength = 3;
        Player2.recalcStats();
        walk();
        toMenu();
        order(0);
        assertEquals(10, Player2.state);
        // DOWN from the first target wraps to the last, and UP wraps back to 0.
        GameHarness.press(DOWN);
        assertEquals(BattleView.fighterCount - 1, Player2.activeIndex);
        GameHarness.press(UP);
        assertEquals(0, Player2.activeIndex);
        final Enemy enemy = target();
        int life = enemy.life;
        GameHarness.press(FIRE);
        assertEquals(16, Player2.state);
        waitFor("the hit", () -> Player2.hitValue > 0);
        assertEquals(expected(enemy), Player2.hitValue);
        assertEquals(life - Player2.hitValue, enemy.life);
        life = enemy.life;
        // State 22 is the combo window. The key it wants depends on targetKind: LEFT for 2, FIRE
        // for 20, otherwise UP.
        waitFor("the combo window", () -> Player2.state == 22);
        int kind = Player2.targetKind;
        GameHarness.press(kind == 2 ? GameHarness.LEFT : kind == 20 ? FIRE : UP);
        assertEquals(1, BattleView.comboCount);
        waitFor("the walk back", () -> Player2.state == 1);
        assertTrue("the combo strike hit", enemy.life < life);
        // After the walk back he stands at his battle spot, 190,188.
        assertEquals(190, Player2.position[0]);
        assertEquals(188, Player2.position[1]);
    }

    @Test
    public void c_skillsPlayTheirEffectAndSpendMagicOnlyWhenThereIsEnough() throws Exception {
        fresh();
        // Magic 14 pays for exactly one heal (8) and then one fire (6), which leaves 0. Life 10
        // leaves room for the heal to show.
        Player2.level = 5;
        Player2.recalcStats();
        Player2.magic = 14;
        BattleScreen.life = 10;
        walk();
        toMenu();
        order(1);
        assertEquals(9, Player2.state);
        Skill heal = Player2.skills[0], fire = Player2.skills[1];
        assertEquals("Heal", heal.displayName);
        GameHarness.press(FIRE);
        assertEquals(11, Player2.state);
        assertEquals("the hero first", -2, Player2.activeIndex);
        GameHarness.press(DOWN);
        assertEquals("then the pet", -1, Player2.activeIndex);
        GameHarness.press(FIRE);
        assertEquals(3, Player2.state);
        waitFor("the heal", () -> Player2.state == 4);
        assertEquals(0, heal.animation.currentSeq);
        assertEquals(14 - 8, Player2.magic);
        int life = BattleScreen.life;
        waitFor("the healed life", () -> Player2.hitDamage[Player2.hitDamage.length - 1] > 0);
        // The heal amount shows in the last slot of hitDamage. Example: magic power 20 with power
        // 15 heals 20*15/10 = 30, capped at maxLife.
        int amount = (Player2.magicPower + Player2.magicPowerBonus) * heal.power / 10;
        assertEquals(amount, Player2.hitDamage[Player2.hitDamage.length - 1]);
        assertEquals(Math.min(BattleScreen.maxLife, life + amount), BattleScreen.life);

        toMenu();
        order(1);
        GameHarness.press(FIRE);
        // With 6 magic left, FIRE on the heal (cost 8) stays in the skill list, state 9.
        assertEquals("the heal costs 8", 9, Player2.state);
        GameHarness.press(DOWN);
        assertEquals(6, fire.manaCost);
        GameHarness.press(FIRE);
        assertEquals(12, Player2.state);
        GameHarness.press(FIRE);
        waitFor("the fire", () -> Player2.state == 4);
        assertEquals(0, fire.animation.currentSeq);
        assertEquals(0, Player2.magic);
        final int index = Player2.activeIndex;
        Enemy enemy = target();
        life = enemy.life;
        waitFor("the damage", () -> Player2.hitDamage[index] > 0);
        // Example: magic power 20, power 15 and magDef 40 give (300-40)/10 = 26. Any result below
        // 1 is raised to 1.
        int damage = Math.max(1, ((Player2.magicPower + Player2.magicPowerBonus) * fire.power - enemy.magDef) / 10);
        assertEquals(damage, Player2.hitDamage[index]);
        assertEquals(Math.max(0, life - damage), enemy.life);
    }

    @Test
    public void d_petTacticChangesWhomThePetHeals() throws Exception {
        fresh();
        Player2.vitality = 100;
        Player2.agility = 10;
        Player2.strength = 0;
        Player2.recalcStats();
        // His life is set to 60% of his base max life. The pet's tactic decides from this fraction
        // whom to heal.
        Player2.life = Player2.baseMaxLife * 6 / 10;
        final int life = Player2.life;
        walk();
        toMenu();
        order(3);
        assertEquals(14, Player2.state);
        for (int row = 1; row <= 3; row++) {
            GameHarness.press(DOWN);
            assertEquals(row, BattleScreen.skillType);
        }
        GameHarness.press(FIRE);
        assertEquals(8, Player2.state);
        order(0);
        GameHarness.press(FIRE);
        // BattleScreen.state 3 is the pet casting and 16 is the pet striking. targetIndex -2 is
        // the hero.
        waitFor("the pet's turn", () -> BattleScreen.state == 3 || BattleScreen.state == 16);
        assertEquals("at 60% life tactic 4 heals the hero", 3, BattleScreen.state);
        assertEquals(-2, BattleScreen.targetIndex);
        waitFor("the heal", () -> Player2.life > life);
    }

    @Test
    public void e_captureTakesOnlyABeatenDownEnemyAndOnlyWhileThePetHasRoom() throws Exception {
        fresh();
        walk();
        toMenu();
        order(2);
        assertEquals(13, Player2.state);
        Enemy enemy = target();
        GameHarness.press(FIRE);
        // At full life the capture fails. Panel 18 shows, the enemy never reaches state 19
        // (caught), and the first slot stays empty.
        assertEquals("a fit enemy breaks free", 18, Player2.state);
        assertNotEquals(19, enemy.state);
        assertEquals(0, BattleScreen.skillSlots[0][0]);
        GameHarness.press(FIRE);
        assertEquals(1, Player2.state);
        toMenu();
        // Every slot's first entry is filled so that only the lack of room blocks the capture. The
        // enemy's life is cut to a quarter so its health does not stop it.
        for (int i = 0; i < 5; i++)
            BattleScreen.skillSlots[i][0] = 1;
        order(2);
        enemy = target();
        enemy.life = enemy.maxLife / 4;
        GameHarness.press(FIRE);
        assertEquals("the food slots are full", 23, Player2.state);
        assertNotEquals(19, enemy.state);
        assertEquals(enemy.maxLife / 4, enemy.life);
        GameHarness.press(FIRE);
        assertEquals(8, Player2.state);
        // Clearing slot 4 lets the capture through. A slot holds type+1, so 0 always means empty.
        BattleScreen.skillSlots[4][0] = 0;
        order(2);
        GameHarness.press(FIRE);
        assertEquals(18, Player2.state);
        assertEquals(19, enemy.state);
        assertEquals(enemy.type + 1, BattleScreen.skillSlots[4][0]);
        GameHarness.press(FIRE);
        final Enemy caught = enemy;
        waitFor("the caught enemy to go", () -> caught.state == 7);
        // currentLevel is what test j counts as experience from each enemy, and 0 here means the
        // caught one gives none.
        assertEquals("no experience for it", 0, caught.currentLevel);
    }

    @Test
    public void f_escapeReturnsToTheFieldWhereHeWas() throws Exception {
        fresh();
        walk();
        int x = Player2.pixelX, y = Player2.pixelY;
        toMenu();
        order(4);
        assertEquals(7, BattleView.battleState);
        GameHarness.press(FIRE);
        GameHarness.waitForScene(9);
        assertEquals(3, MainCanvas.tileMap.mapId);
        // Tiles are 16 pixels, so the check compares tiles rather than exact pixels.
        assertEquals(x / 16, Player2.pixelX / 16);
        assertEquals(y / 16, Player2.pixelY / 16);
    }

    @Test
    public void g_winGivesExperienceALevelAndADropInTheFirstFreeSlot() throws Exception {
        fresh();
        Player2.strength = 100;
        Player2.recalcStats();
        Player2.expPoints = 1;
        Player2.inventory[0].initItem((byte) 1, 1, 0);
        walk();
        toMenu();
        win();
        GameHarness.press(FIRE);
        assertEquals(4, BattleView.battleState);
        assertEquals(2, Player2.level);
        assertEquals(0, Player2.expPoints);
        // The level-up adds 5 unspent points.
        assertEquals(5, Player2.unspentPoints);
        BattleView.dropBonus = 50;
        GameHarness.press(FIRE);
        assertEquals(5, BattleView.battleState);
        assertEquals(1, Player2.inventory[0].kind);
        assertNotEquals(0, Player2.inventory[1].kind);
        assertEquals(0, Player2.inventory[2].kind);
        GameHarness.press(FIRE);
        GameHarness.waitForScene(9);
    }

    @Test
    public void h_damageIsAttackLessDefenceDoubledOnACriticalAndAtLeastOne() throws Exception {
        fresh();
        Player2.strength = 3;
        Player2.recalcStats();
        walk();
        Enemy enemy = attack();
        assertTrue(Player2.hitCrit);
        assertEquals(Math.max(1, (Player2.attack - enemy.physDef) * 2), Player2.hitValue);
        Player2.strength = 0;
        Player2.recalcStats();
        waitFor("the next turn", () -> Player2.state == 1);
        toMenu();
        order(0);
        enemy = target();
        int life = enemy.life;
        GameHarness.press(FIRE);
        waitFor("the hit", () -> Player2.hitValue > 0);
        // Strength 0 puts attack at or below the defence, so the at-least-one rule gives 1.
        assertEquals(1, Player2.hitValue);
        assertEquals(life - 1, enemy.life);
    }

    @Test
    public void i_aHeroWithoutHitRateMissesAndComesBack() throws Exception {
        fresh();
        Player2.level = 200;
        Player2.recalcStats();
        walk();
        toMenu();
        order(0);
        final Enemy enemy = target();
        int life = enemy.life;
        GameHarness.press(FIRE);
        waitFor("the miss", () -> Player2.hitValue == -2);
        // Waiting for either state lets a combo (22) fail the assert rather than time out.
        waitFor("the walk back", () -> Player2.state == 17 || Player2.state == 22);
        assertEquals(17, Player2.state);
        assertEquals(life, enemy.life);
    }

    @Test
    public void j_aLevelIsGainedAtTwiceTheLevelSquared() throws Exception {
        fresh();
        Player2.level = 3;
        Player2.strength = 100;
        Player2.recalcStats();
        walk();
        toMenu();
        win();
        int gained = 0;
        for (int i = 0; i < BattleView.fighterCount; i++)
            gained += BattleView.fighters[i].currentLevel;
        // 18 is twice 3 squared. Presetting 18 minus the experience from the enemies makes the
        // total exactly the threshold, so level 4 comes with 0 left over.
        Player2.expPoints = 18 - gained;
        GameHarness.press(FIRE);
        assertEquals(4, Player2.level);
        assertEquals(0, Player2.expPoints);
        assertEquals(5, Player2.unspentPoints);
    }

    @Test
    public void k_eachFrameOfAStrikeShowsForItsOwnTicks() {
        // the strike's frames last 2, 2, 1 and 2 ticks
        Animation strike = new Animation("/enemy_Soldier_A_Battle.ani");
        // Sequence 1 runs until currentSeq returns -1, capped at 20 updates. Frames of 2, 2, 1 and
        // 2 ticks add to 7.
        strike.play(1, 0, 0);
        int ticks = 0;
        for (; strike.currentSeq != -1 && ticks < 20; ticks++)
            strike.update();
        assertEquals(7, ticks);
    }

    @Test
    public void l_thePetAtFortyPercentLifeHealsItself() throws Exception {
        fresh();
        BattleScreen.skillType = 0;
        walk();
        // This rounds 40% up. Example: maxLife 37 gives (1480+99)/100 = 15, and 15*100/37 = 40.
        final int life = BattleScreen.life = (BattleScreen.maxLife * 40 + 99) / 100;
        assertEquals(40, life * 100 / BattleScreen.maxLife);
        // its gauge is full: its turn comes first
        BattleScreen.gauge = BattleScreen.gaugeMax;
        GameHarness.press(FIRE);
        waitFor("the pet's turn", () -> BattleScreen.state != 1);
        assertEquals(-1, BattleScreen.targetIndex);
        waitFor("the heal", () -> BattleScreen.life > life);
    }

    @Test
    public void m_aMageWithTooLittleMagicForItsSkillStrikesInstead() throws Exception {
        Enemy mage = null;
        // Battles pick their enemies by chance, so up to ten battles are tried to find one of type
        // 1.
        for (int i = 0; i < 10 && mage == null; i++) {
            fresh();
            walk();
            for (int f = 0; f < BattleView.fighterCount; f++)
                if (BattleView.fighters[f].type == 1)
                    mage = BattleView.fighters[f];
        }
        assertNotNull("a Soldier_B in ten battles", mage);
        // the hero is full on magic, which calls for the skill
        assertEquals(Player2.maxMagic + Player2.bonusMagic, Player2.magic);
        final Enemy soldier = mage;
        soldier.magic = soldier.skill.manaCost - 1;
        // One point short of the skill's cost, and a full action counter so its turn comes next.
        soldier.actionCounter = soldier.actionMax;
        GameHarness.press(FIRE);
        waitFor("its turn", () -> soldier.state == 3 || soldier.state == 16);
        // It strikes (state 16) instead of casting, and its magic is left untouched.
        assertEquals(16, soldier.state);
        assertEquals(soldier.skill.manaCost - 1, soldier.magic);
    }
}
