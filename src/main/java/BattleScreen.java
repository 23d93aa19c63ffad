/*
 * Keeps one pet ally's stats and drives its turn-by-turn battle behaviour, all through static
 * fields shared by every method. Five levels are turned into combat stats by ratio constants read
 * from MainCanvas.helpText, and addSkill rolls random stat modifiers into skillSlots. enterBattle
 * must run before update or paint, because it sets anim, skill and heroPos. After that, each tick
 * update advances the animations and eases the shown bars toward the real values. It then
 * dispatches on state: charge, approach a target, strike, return, cast a heal, wait or be knocked
 * out. BattleView supplies the enemy fighters, positions and the animating flag, and Player2 is
 * the partner the pet may heal.
 */
import javax.microedition.lcdui.Graphics;

public class BattleScreen {
    // player status
    public static byte	maxPercent = 100;
    /**
     * Maximum life and magic, derived in computeStats from defenseLevel and magicLevel; life and
     * magic are clamped to them there.
     */
    static public int	maxLife, maxMagic;
    static public int	life, magic;
    static public int	attackLevel, speedLevel, defenseLevel, magicAttackLevel, magicLevel;
    static public int 	physicalAttack, magicAttack, physicalDefense, magicDefense;
    static public int 	speed, criticalRate, hitRate;

    /**
     * Five skill slots: column 0 holds type + 1 (0 means empty), columns 1 to 5 hold stat
     * modifiers, and column 6 holds the rolled base value.
     */
    public static byte[][]	skillSlots 	= new byte[5][7];
    // columns 0-4: stat weights (positive = chance of a bonus, negative = chance of a penalty)
    // column 5: base value rolled into slot 6
    public static final int[][] 	skillTable	= {
	{ 60, 20, 20,-50,-50, 28 },
	{ 30, 50,-70,-30, 20, 24 },
	{-70, 20,-30, 60, 20, 24 },
	{ 30,-50, 60,-50, 10, 32 },
	{ 10, 80,-40, 10,-60, 16 },
	{ 33,-60, 33,-40, 34, 20 },
	{-50,-50, 33, 34, 33, 24 },
	{-60, 20,-40, 70, 10, 16 },
    };
    //1.	Charging
    //2.	Attacking
    //3.	Casting
    //4.	Applying spell effect
    //5.	Waiting
    //6.	Knocked out
    //7.	Off
    //16.	Moving to target
    //17.	Moving back

    static public int 		state, nextState;
    /**
     * -2 targets Player2, -1 targets this pet, and 0 to 2 index BattleView.fighters.
     */
    static public int 		targetIndex;
    /**
     * Shown values that update eases toward life and magic, so the bars slide instead of jumping.
     */
    static public int 		displayLife, displayMagic;

    /**
     * Picks the attack-target policy in selectTarget; value 3 also raises the partner-heal
     * threshold to 75.
     */
    static public int 		skillType;

    static public int[] 	heroPos;
    static public Animation 	anim;
    static public int 		gaugeWidth;
    static public int 		gaugeMax, gauge, displayGauge;
    
    static public Skill 	skill;
    
    static public int 		actionTimer;
    
    /**
     * damage is -1 for a pending miss, -2 for a miss on screen, and above 0 for a hit on screen;
     * damageFrame counts its display ticks up to 7.
     */
    static public int 		damage, damageFrame;
    static public boolean 	critical;
    static public int 		healAmount, effectFrame;
    
    static public boolean 	waiting;

    static public byte 		pendingAction;

    /**
     * Zeroes every level and clears all skills, so maxLife and maxMagic become 0 and computeStats
     * clamps positive life and magic down to 0.
     */
    public static void resetStats() {
	BattleScreen.attackLevel	= 0;
	BattleScreen.speedLevel 	= 0;
 	BattleScreen.defenseLevel 	= 0;
	BattleScreen.magicAttackLevel 	= 0;
	BattleScreen.magicLevel 	= 0;
	BattleScreen.skillSlots	= new byte[5][7];
	computeStats();
    }
    
    /**
     * Starting levels are 2, 2, 3, 2, 3; life and magic are filled only after computeStats has set
     * the new maxima.
     */
    public static void initBattle() {
        BattleScreen.attackLevel	= 2;
	BattleScreen.speedLevel 	= 2;
 	BattleScreen.defenseLevel 	= 3;
	BattleScreen.magicAttackLevel 	= 2;
	BattleScreen.magicLevel 	= 3;
	BattleScreen.skillSlots	= new byte[5][7];
	computeStats();
	life					= maxLife;
	magic					= maxMagic;
    }
    
    public static void computeStats() {
	// Each stat is level * P / D with both constants from helpText; multiplying first keeps
	// integer precision.
	maxLife		= defenseLevel *  MainCanvas.helpText.lookupInt("life_P")  / MainCanvas.helpText.lookupInt("life_D");
	maxMagic	= magicLevel   *  MainCanvas.helpText.lookupInt("magic_P") / MainCanvas.helpText.lookupInt("magic_D");
		
	physicalAttack			= attackLevel      * MainCanvas.helpText.lookupInt("pAtk_P") / MainCanvas.helpText.lookupInt("pAtk_D");
	physicalDefense			= defenseLevel     * MainCanvas.helpText.lookupInt("pDef_P") / MainCanvas.helpText.lookupInt("pDef_D");
	magicAttack			= magicAttackLevel * MainCanvas.helpText.lookupInt("mAtk_P") / MainCanvas.helpText.lookupInt("mAtk_D");
	magicDefense			= defenseLevel     * MainCanvas.helpText.lookupInt("mDef_P") / MainCanvas.helpText.lookupInt("mDef_D");
	speed				= speedLevel       * MainCanvas.helpText.lookupInt("speed_P") / MainCanvas.helpText.lookupInt("speed_D") + 20;	
	criticalRate			= speedLevel       * MainCanvas.helpText.lookupInt("critical_P")  / MainCanvas.helpText.lookupInt("critical_D");

	// A level total of 25 is neutral. For levels 2, 2, 3, 2, 3 the total is 12, and (12 - 25) / 5
	// truncates to -2, which adds 8 to hitRate.
	int avgLevel = (attackLevel + speedLevel + defenseLevel + magicAttackLevel + magicLevel - 25) / 5;
	hitRate	= speedLevel * MainCanvas.helpText.lookupInt("hit_Rate_P") / MainCanvas.helpText.lookupInt("hit_Rate_D") + 90 - avgLevel * 4;
		
	// A faster pet needs fewer ticks to charge, e.g. speed 100 gives 40 - 20 = 20.
	gaugeMax	= 40 - speed * 20 / 100;
	
	// Keeps current values within the new maxima when levels drop.
	if (life > maxLife) life = maxLife;
	if (magic > maxMagic) magic = maxMagic;
    }

    /**
     * Fills only the first empty slot, because done blocks later slots; returns false when all
     * five slots are taken.
     */
    public static boolean addSkill(int type) {
	boolean done = false;
	for (int i = 0; i < skillSlots.length; i++) {
	    if (skillSlots[i][0] == 0 && !done) {
		skillSlots[i][0] = (byte) (type + 1);
		    
		int random 	= MainCanvas.randomInt(0, 99);
		int[][] array 	= new int[3][2];
		int count 	= 0;
		    
		// Stops before the last column, which is the base value and not a weight.
		for (int j = 0; j < skillTable[type].length - 1; j++) {
		    if (skillTable[type][j] > 0) {
			array[count][0] = j + 1;
			array[count][1] = skillTable[type][j];
			count++;
		    }
		}
		    
		// In every row the three positive weights sum to 100, so the roll picks one
		// proportionally. Row 0 with roll 70 fails 70 < 60, passes 70 < 80, and gives column 2 a
		// bonus of 2 or 3. The arrays sized 3 and 2 depend on each row having exactly three
		// positive and two negative weights.
		if (random < array[0][1]) skillSlots[i][array[0][0]]  = (byte) MainCanvas.randomInt(2, 3); else
		if (random < array[0][1] + array[1][1]) skillSlots[i][array[1][0]]  = (byte) MainCanvas.randomInt(2, 3); else
		skillSlots[i][array[2][0]]  = (byte) MainCanvas.randomInt(2, 3);
		    
		random 	= MainCanvas.randomInt(0, 99);
		array 	= new int[2][2];
		count 	= 0;
		    
		for (int j = 0; j < skillTable[type].length - 1; j++) {
		    if (skillTable[type][j] < 0) {
			array[count][0] = j + 1;
			array[count][1] = -skillTable[type][j];
			count++;
		    }
		}
		    
		// The two negative weights also sum to 100; the chosen column gets a penalty of -1 or -2.
		if (random < array[0][1]) skillSlots[i][array[0][0]] = (byte) -MainCanvas.randomInt(1, 2);
		else skillSlots[i][array[1][0]] = (byte) -MainCanvas.randomInt(1, 2);
		    
		// Spread between two thirds and four thirds of the base; base 28 gives a range of 18 to
		// 37.
		skillSlots[i][6] = (byte) MainCanvas.randomInt(skillTable[type][5] * 2 / 3, skillTable[type][5] * 4 / 3);
		    
		done = true;
	    }
	}
	return done;
    }
    
    //################################
    //BATTLE 
    //################################
    public static void enterBattle() {
	// Starts in state 1 (charging) with an empty gauge.
	state = 1;
	waiting = false;
	
	gaugeWidth = 0;
	// Same formula as computeStats; speed 40 gives 40 - 8 = 32 ticks.
	gaugeMax = 40 - BattleScreen.speed * 20 / 100;
	gauge = 0;
	displayGauge = 0;
	targetIndex = 0;
	skill = new Skill(0);
	skill.loadAnimation();
	
	gaugeWidth = BattleView.barWidth * gauge / gaugeMax;
 	// A fresh home position on each entry; the approach and return steps move it in place.
 	heroPos =new int[]{ BattleView.origin[0] + BattleView.spawnOffsetB[0], BattleView.origin[1] + BattleView.spawnOffsetB[1]};
	 // loaded once and reused
 	if(anim == null )anim = new Animation("/pet_Battle.ani");
	anim.play(0, heroPos[0], heroPos[1]);
	// Starts the sprite 39 pixels up; updateDeath lowers it in steps of 4 until it passes 0.
	anim.clipOffset = -39;
	displayLife = life;
	displayMagic = magic;
	// Runs after displayLife is copied, so the bar still shows the old value while the pet
	// re-enters with 1 life.
	if (life <= 0) life = 1;
    }
    /**
     * The next enterBattle reloads the animation; update and paint must not run until then.
     */
    public static void leaveBattle() {
        anim = null;
    }

    public static void paint(Graphics g) {
	// State 7 (off) hides the sprite.
	if (state != 7) {
	    anim.draw(g, null);
	}
    }
    
    public static void update() {
	anim.update();
	skill.updateAnimation();
	// A finished sequence reports -1, and the idle sequence 0 restarts.
	if (anim.currentSeq == -1) {
	    anim.play(0, heroPos[0], heroPos[1]);
	}
	if (state != 7) {
	    // Defeat is not checked while BattleView is animating, so a knockout waits for the current
	    // animation.
	    if (!BattleView.animating) checkDefeat();
	}
	int adjust = 0;
	
	// Moves a quarter of the gap, at least 1 per tick. A gap of 10 closes by 2, then 2, 1, 1, 1,
	// and so on.
	if (displayGauge < gauge) {
	    adjust = (gauge - displayGauge) / 4;
	    if (adjust < 1) adjust =1;
	    displayGauge += adjust;
	}
	if (displayGauge > gauge) {
	    adjust = (displayGauge - gauge) / 4;
	    if (adjust < 1) adjust =1;
	    displayGauge -= adjust;
	}

	gaugeWidth = BattleView.barWidth * displayGauge / gaugeMax;

	if (displayLife < life) {
	    adjust = (life - displayLife) / 4;
	    if (adjust < 1) adjust =1;
	    displayLife += adjust;
	}
	// The downward easing stops once the shown value reaches 0, so negative life is never shown.
	if (displayLife > life && displayLife > 0) {
	    adjust = (displayLife - life) / 4;
	    if (adjust < 1) adjust =1;
	    displayLife -= adjust;
	}
	
	if (displayMagic < magic) {
	    adjust = (magic - displayMagic) / 4;
	    if (adjust < 1) adjust =1;
	    displayMagic += adjust;
	}
	if (displayMagic > magic && displayMagic > 0) {
	    adjust = (displayMagic- magic) / 4;
	    if (adjust < 1) adjust =1;
	    displayMagic -= adjust;
	}
	
	updateTimers();
	
	// State 7 and any unlisted state do nothing here.
	switch (state) {
	case 1: updateCharge();break;
	case 2: updateStrike();break;
	case 3: updateGauge(); break;
	// State 4 keeps the heal in healAmount for the effect display.
	case 4: applySkill(); break; 
	case 5: updateWait(); break;
	case 6: updateDeath(); break;
	case 16: updateApproach(); break;
	case 17: updateReturn(); break;
	}		
    }

    /**
     * The sprite sinks 4 pixels per tick; once clipOffset passes 0 the pet goes off and BattleView
     * checks whether the battle has ended.
     */
    private static void updateDeath() {
	anim.clipOffset += 4;
	if (anim.clipOffset > 0) {
	    state = 7;
	    waiting = false;
	    BattleView.checkBattleEnd();
	}
    }

    private static void checkDefeat() {
	if (life <= 0) {
	    state = 6;
	    waiting = true;
	}
    }

    /**
     * Casting state: the gauge refills from the value left after updateCharge subtracted t_Cost. A
     * cost of c therefore takes c ticks to pass gaugeMax again.
     */
    private static void updateGauge() {
	if (anim.currentSeq != 3 ) anim.play(3, heroPos[0], heroPos[1]);
		
	if (!BattleView.animating) {
	    gauge++;
			
	    if (gauge > gaugeMax) {
		waiting = true;
		state = 4;
			
		// Re-aims if the target died while casting: a dead partner gives self, a dead self gives
		// the partner, and a dead enemy gives the first living fighter.
		switch (targetIndex) {
		case -2://player2
		    if (Player2.life <= 0) targetIndex = -1;
		    break;
		case -1://player1
		    if (life <= 0)targetIndex  = -2;
		    break;
		case 0: case 1: case 2:
		    if (BattleView.fighters[targetIndex].life <= 0) {
			boolean done = false;
			for (int i = 0; i < BattleView.fighterCount; i++) {
			    if (BattleView.fighters[i].life > 0 && !done)  {
				targetIndex = i;
				done = true;
			    }
			}
		    }
		    break;
		}
			
		int x=0,y=0;
		// Only skillId 0 places the effect on the heal target; any other skill plays it at 0, 0.
		switch (skill.skillId) {
		case 0:
		    switch (targetIndex) {
		    case -2: x = Player2.position[0]; y = Player2.position[1]; break;
		    case -1: x = heroPos[0]; y = heroPos[1]; break;
		    }
		    break;
		}
		skill.playAnimation(x, y);
		// Mana is spent when the effect starts, not when the heal lands.
		magic -= skill.manaCost ;
			
	    } 		
	} 		
    }

    private static void applySkill() {
	if (anim.currentSeq != 3 ) anim.play(3, heroPos[0], heroPos[1]);
		
	// Waits for the skill animation to finish (-1) before healing.
	if (skill.animation.currentSeq == -1) {
			
	    switch (targetIndex) {
	    case -2: 
		// For example, magicAttack 12 and power 15 heal 18; the heal is at least 1 and capped at
		// the partner's base plus bonus life.
		healAmount = magicAttack * skill.power / 10;
		if (healAmount < 1) healAmount = 1;
 		Player2.life += healAmount;		
		if (Player2.life > Player2.baseMaxLife + Player2.bonusHp ) Player2.life = Player2.baseMaxLife + Player2.bonusHp;
		break; 
	    case -1: 
		healAmount = magicAttack * skill.power / 10;
		if (healAmount < 1) healAmount = 1;
		life += healAmount;
		if (life > maxLife) life = maxLife;
		break; 
	    }
			
	    // An enemy targetIndex heals nobody, but the pet still returns to charging with a cleared
	    // gauge.
	    state = 1;
	    anim.play(0, heroPos[0], heroPos[1]);
	    gauge = 0;
	    displayGauge = 0;
	    gaugeWidth = 0;
			
	    waiting = false;
	}
    }
    
    private static void updateTimers() {
	// Damage and the shown miss (-2) stay visible for 7 ticks and then clear; the pending miss -1
	// is not counted.
	if (damage > 0 || damage == -2) {
	    damageFrame++;
	    if (damageFrame >= 7) {
		damageFrame = 0;
		damage = 0;
	    }
	}
	
	if (healAmount > 0) {
	    effectFrame++;
	    if (effectFrame >= 7) {
		effectFrame = 0;
		healAmount = 0;
	    }
	}
    }

    /**
     * Steps back by a fixed quarter of the spawn-to-slot offset each tick, not a quarter of the
     * remaining gap. The x arrival snaps both coordinates home. targetIndex must be an enemy index
     * here.
     */
    private static void updateReturn() {
	if (heroPos[0] < BattleView.origin[0] + BattleView.spawnOffsetB[0]) {
	    heroPos[0] += (BattleView.spawnOffsetB[0] - BattleView.slotOffsets[BattleView.fighters[targetIndex].slot][0] - 32)/ 4 ;
	}
	
	if (heroPos[1] > BattleView.origin[1] + BattleView.spawnOffsetB[1]) {
	    heroPos[1] -= (BattleView.slotOffsets[BattleView.fighters[targetIndex].slot][1] - BattleView.spawnOffsetB[1])  / 4 ;
	}
	
	if (heroPos[1] < BattleView.origin[1] + BattleView.spawnOffsetB[1]) {
	    heroPos[1] += (BattleView.spawnOffsetB[1] - BattleView.slotOffsets[BattleView.fighters[targetIndex].slot][1])  / 4 ;
	}
	anim.setOrigin(heroPos[0], heroPos[1]);
			
	if (heroPos[0] >= BattleView.origin[0] + BattleView.spawnOffsetB[0]  ) {
	    heroPos[0] = BattleView.origin[0] + BattleView.spawnOffsetB[0];
	    heroPos[1] = BattleView.origin[1] + BattleView.spawnOffsetB[1];
			
	    state = 1;
	    gauge = 0;
	    displayGauge = 0;
	    gaugeWidth = 0;
			
	    waiting = false;

	    anim.play(0, heroPos[0], heroPos[1]);
	} 
    }

    private static void updateStrike() {
	// damage -1 marks a miss chosen in updateApproach: a hit plays sequence 1, a miss sequence
	// 2; when that sequence has ended the pet heads back.
	if ((damage != -1 && damage != -2)  && anim.currentSeq != 1 ) {
	    state = 17;
	    BattleView.fighters[targetIndex].checkDeath();
	} else if ((damage == -1 || damage == -2) && anim.currentSeq != 2 ) {
	    state = 17;
			
	} else {
	    final int hitFrame = 2;
	    final int hitEffect = 4;
	    // Damage is applied on frame 2 of the strike sequence. The target's state is saved in
	    // returnState before it is set to 5 for the hurt reaction.
	    if (anim.frameIndex == hitFrame) {
		if (damage != -1) {
		    if (MainCanvas.musicEnabled) BattleView.attackSound.start();
                    BattleView.fighters[targetIndex].returnState = BattleView.fighters[targetIndex].state;
		    BattleView.fighters[targetIndex].state = 5;
		    BattleView.fighters[targetIndex].startHurt();
		    BattleView.fighters[targetIndex].delayTimer = hitEffect;
		    
		    critical = false;
		    
		    if (MainCanvas.randomInt(0, 99) < criticalRate) {
			critical = true;
			// For example, attack 15 against defense 9 deals 6, or 12 on a critical; the result is
			// raised to at least 1, and the target's life is floored at 0.
			damage = (physicalAttack - BattleView.fighters[targetIndex].physDef) * 2;
		    } else damage = physicalAttack - BattleView.fighters[targetIndex].physDef;
		    
		    if (damage < 1) damage = 1;
			
		    BattleView.fighters[targetIndex].life -= damage;
		    
		    if (BattleView.fighters[targetIndex].life < 0) BattleView.fighters[targetIndex].life = 0;
		} else {
		    // The hit frame turns the pending miss into a shown miss.
		    damage = -2;
		    
		}
	    }
	}
    }

    private static void updateApproach() {
	// Heads for a point 32 pixels right of the target with steps of a quarter of the full offset,
	// so it arrives in about four ticks.
	if (heroPos[0] > BattleView.fighters[targetIndex].p[0] + 32) {
	    heroPos[0] -= (BattleView.spawnOffsetB[0] - BattleView.slotOffsets[BattleView.fighters[targetIndex].slot][0] - 32) / 4 ;
	}
	if (heroPos[1] < BattleView.fighters[targetIndex].p[1]) {
	    heroPos[1] += (BattleView.slotOffsets[BattleView.fighters[targetIndex].slot][1] - BattleView.spawnOffsetB[1]) / 4 ;
	}
	if (heroPos[1] > BattleView.fighters[targetIndex].p[1]) {
	    heroPos[1] -= (BattleView.spawnOffsetB[1] - BattleView.slotOffsets[BattleView.fighters[targetIndex].slot][1]) / 4 ;
	}
	anim.setOrigin(heroPos[0], heroPos[1]);
			
	if (heroPos[0] <= BattleView.fighters[targetIndex].p[0] + 32) {
	    heroPos[0] = BattleView.fighters[targetIndex].p[0] + 32;
	    heroPos[1] = BattleView.fighters[targetIndex].p[1];
			
	    state = 2;

	    // The hit roll is made on arrival: a hit plays sequence 1, and a miss marks damage -1 and
	    // plays sequence 2.
	    if (MainCanvas.randomInt(0, 99) < hitRate) {
		anim.play(1, heroPos[0], heroPos[1]);
	    } else {
		damage = -1;
		anim.play(2, heroPos[0], heroPos[1]);
	    }
	} 
    
    }

    private static void updateCharge() {
	// For example, gaugeMax 32 acts on the tick the gauge reaches 33, and only if the pet has life
	// and some fighter is not in state 7.
	if (!BattleView.animating) {
	    gauge++;
	    boolean allDead = true;
	    for (int i = 0; i < BattleView.fighters.length; i++) {
		if (BattleView.fighters[i].state != 7) allDead = false;
	    }
		
	    if (gauge > gaugeMax && life > 0 && !allDead) {
		// selectTarget reads the state chosen by chooseAction, so this order is required.
		chooseAction();
		selectTarget();
		if (state == 3) {
		    gauge -= MainCanvas.helpText.lookupInt("skill_" + skill.skillId + ".t_Cost");
		    anim.play(3, heroPos[0], heroPos[1]);
		} else {
		    // Attack path: state is 16 and the pet moves on the next tick.
		    waiting = true;
		}
	    }
	}		
    }
	
    private static void chooseAction() {
	int pThreshold = 40;
	switch(skillType) {
	case 3: pThreshold = 75; break;
	}

	// Without enough magic the pet always attacks. The percentage checks divide by maxLife and the
	// partner's maximum, so both must be above 0. A partner at 30 of 100 gives 30 < 40, so the pet
	// heals.
	if (magic >= skill.manaCost) {
	    // Heals when the partner is below the threshold percent (75 for skillType 3, else 40) or
	    // the pet itself is at or below 40% life; otherwise attacks.
	    if (Player2.life * 100 / (Player2.baseMaxLife + Player2.bonusHp) < pThreshold) {
		state = 3;
	    } else if (life * 100 / maxLife <= 40) {
		state = 3;
	    } else {
		state = 16;
	    }
	} else {
	    state = 16;
	}
    }
	
    private static void selectTarget() {
	int pThreshold = 40;
	switch(state) {
	case 16:
	    switch (skillType) {
	    case 0:
		// A living enemy at Player2.activeIndex is focused; otherwise the weakest living enemy is
		// chosen.
		if (Player2.activeIndex >= 0 && Player2.activeIndex <=2 && BattleView.fighters[Player2.activeIndex].life > 0 ) {
		    targetIndex = Player2.activeIndex ;
		} else {
		    int selection = 0;
		    while (BattleView.fighters[selection].life <= 0) selection++;
		    for (int i = 0; i < BattleView.fighterCount; i++) {
			if (BattleView.fighters[i].life < BattleView.fighters[selection].life && BattleView.fighters[i].life > 0) selection = i;
		    }
		    targetIndex = selection;
		}
		break;
	    case 1:
	    case 3: {
			
		int selection = 0;
		while (BattleView.fighters[selection].life <= 0) selection++;
		for (int i = 0; i < BattleView.fighterCount; i++) {
		    if (BattleView.fighters[i].life < BattleView.fighters[selection].life && BattleView.fighters[i].life > 0) selection = i;
		}
		targetIndex = selection;
	    } break;
	    case 2: {
				
		int selection = 0;
		while (BattleView.fighters[selection].life <= 0) selection++;
		for (int i = 0; i < BattleView.fighterCount; i++) {
		    // skillType 2 targets the living enemy with the most life instead.
		    if (BattleView.fighters[i].life > BattleView.fighters[selection].life && BattleView.fighters[i].life > 0) selection = i;
		}
		targetIndex = selection;
	    } break;
	    }
			
	    break;
	case 3:
	    switch (skillType) {
	    case 3: pThreshold = 75; break;
	    }
	    // Repeats chooseAction's tests, so one of the two heal targets is set whenever state is 3.
	    if (Player2.life * 100 / (Player2.baseMaxLife + Player2.bonusHp) < pThreshold) {
		targetIndex = -2;
	    } else	if (life * 100 / maxLife <= 40) {
		targetIndex = -1;
	    }
	    break;
	}//switch state
    }
	
    /**
     * Shows sequence 4 and marks the pet as waiting without changing state.
     */
    public static void playFinish() {
	waiting = true;
	anim.play(4, heroPos[0], heroPos[1]);
    }
	
    /**
     * Holds sequence 4 while actionTimer counts down, then moves to nextState and stops waiting.
     */
    private static void updateWait() {
	waiting = true;
	if (anim.currentSeq != 4) anim.play(4, heroPos[0], heroPos[1]);
	actionTimer--;
	if (actionTimer <= 0) {
	    state = nextState;
	    waiting = false;
	}
    }
}
