/*
 * Runs one battle enemy. spawn picks a type and level from the current map, derives randomized
 * stats from ratios in the help text table, and loads the enemy's skill and battle animation. Each
 * frame, update eases the shown action, life and magic gauges toward their true values, counts
 * down popups, then runs the handler for the current state code. When the action counter fills,
 * the enemy either strikes (approach, strike, return) or casts its skill (charge, resolve), and
 * both paths end back in idle with the counter reset. Damage is written directly into Player2,
 * BattleScreen or ally fighters.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy {
	public Enemy() {
	}

	/**
	 * Resets the enemy for a new battle at list position newPosIndex. Order matters: level must be
	 * set before loadStats, loadStats before computeDerived, and type before the skill and
	 * animation are built from skillIds and typeNames. p is read here but not assigned, so it has
	 * to hold the position already.
	 */
	public void spawn(int newPosIndex) {
		index = newPosIndex;
		state = 1;
		barWidth = 0;
		actionCounter = 0;
		actionShown = 0;
		lastTarget = 0;
		busy = false;
		// Maps 15 and 21 use a fixed attack distance of 72, and their sprites are raised higher
		// further down. Every other map uses the first BattleView.hudSizeLarge entry, negated.
		switch (MainCanvas.tileMap.mapId) {
		case 15:
			attackOffsetX = -72;
			break;
		case 21:
			attackOffsetX = -72;
			break;

		default:
			attackOffsetX = -BattleView.hudSizeLarge[0];
		}
		// Maps 5, 15 and 21 each get a fixed type. Other maps pick one of tileRules entries 0 to 2
		// for the map through randomInt(0, 2), and that entry is used as an index into typeNames.
		switch (MainCanvas.tileMap.mapId) {
		case 5:
			type = 10;
			break;
		case 15:
			type = 11;
			break;
		case 21:
			type = 12;
			break;

		default:
			type = TileMap.tileRules[MainCanvas.tileMap.mapId][MainCanvas.randomInt(0, 2)];

		}
		// The name is looked up under "<typeName>.name", for example "Bat.name" for type 5.
		name = MainCanvas.helpText.lookup(typeNames[type] + ".name");
		// The three special maps get fixed levels 3, 10 and 15. Elsewhere the level is drawn
		// between tileRules entries 3 and 4 of the map.
		switch (MainCanvas.tileMap.mapId) {
		case 5:
			level = 3;
			break;
		case 15:
			level = 10;
			break;
		case 21:
			level = 15;
			break;

		default:
			level = MainCanvas.randomInt(
					TileMap.tileRules[MainCanvas.tileMap.mapId][3],
					TileMap.tileRules[MainCanvas.tileMap.mapId][4]);

		}
		// currentLevel starts equal to level; checkDeath sets it to 0 when an enemy in state 19
		// dies.
		currentLevel = level;
		loadStats();
		computeDerived();
		skill = new Skill(skillIds[type]);
		skill.loadAnimation();
		anim = new Animation("/enemy_" + typeNames[type] + "_Battle.ani");
		anim.play(0, p[0], p[1]);
		// Gauges start at the full values, so update does not animate them filling from zero.
		displayedLife = life;
		displayedMagic = magic;
		// This is the start of the death sink. updateDeath raises it by 4 per frame until it
		// passes 0, so the raised sprites on maps 15 and 21 take longer to sink.
		if ((MainCanvas.tileMap.mapId == 15) || (MainCanvas.tileMap.mapId == 21)) {
			anim.clipOffset = -81;
		} else {
			anim.clipOffset = -47;
		}
		// There is one slot per ally fighter for heal popups. The last two slots hold damage dealt
		// to Player2 (length - 2) and to BattleScreen (length - 1). hurtTimers runs parallel to
		// this array.
		hitDamage = new int[BattleView.fighterCount + 2];
		hurtTimers = new int[BattleView.fighterCount + 2];
	}

	/**
	 * Each primary stat is level times a per-type ratio, key P over key D, using integer division.
	 * Example: level 10 with str_P 3 and str_D 2 gives strength 30 / 2 = 15. A D value of 0 throws
	 * ArithmeticException.
	 */
	private void loadStats() {
		String str = typeNames[type];
		strength = (((level * MainCanvas.helpText.lookupInt(str + ".str_P")) / MainCanvas.helpText
				.lookupInt(str + ".str_D")));
		agi = (((level * MainCanvas.helpText.lookupInt(str + ".agi_P")) / MainCanvas.helpText
				.lookupInt(str + ".agi_D")));
		sta = (((level * MainCanvas.helpText.lookupInt(str + ".sta_P")) / MainCanvas.helpText
				.lookupInt(str + ".sta_D")));
		intel = (((level * MainCanvas.helpText.lookupInt(str + ".int_P")) / MainCanvas.helpText
				.lookupInt(str + ".int_D")));
		spi = (((level * MainCanvas.helpText.lookupInt(str + ".spi_P")) / MainCanvas.helpText
				.lookupInt(str + ".spi_D")));
	}

	/**
	 * Turns the primary stats into combat values using global P/D ratios. Each value is then
	 * jittered by randomInt between minus and plus a fifth of itself (half for speed), and life
	 * and magic are filled to the new maxima. Must run after loadStats.
	 */
	private void computeDerived() {
		maxLife = (((sta * MainCanvas.helpText.lookupInt("life_P")) / MainCanvas.helpText
				.lookupInt("life_D")));
		maxMagic = (((spi * MainCanvas.helpText.lookupInt("magic_P")) / MainCanvas.helpText
				.lookupInt("magic_D")));
		physAtk = (((strength * MainCanvas.helpText.lookupInt("pAtk_P")) / MainCanvas.helpText
				.lookupInt("pAtk_D")));
		physDef = (((sta * MainCanvas.helpText.lookupInt("pDef_P")) / MainCanvas.helpText
				.lookupInt("pDef_D")));
		magAtk = (((intel * MainCanvas.helpText.lookupInt("mAtk_P")) / MainCanvas.helpText
				.lookupInt("mAtk_D")));
		magDef = (((sta * MainCanvas.helpText.lookupInt("mDef_P")) / MainCanvas.helpText
				.lookupInt("mDef_D")));
		speed = (((agi * MainCanvas.helpText.lookupInt("speed_P")) / MainCanvas.helpText
				.lookupInt("speed_D"))
				+ 20);
		critical = (((agi * MainCanvas.helpText.lookupInt("critical_P")) / MainCanvas.helpText
				.lookupInt("critical_D")));
		// Hit rate adds a base of 90 and loses 4 per level. At level 10 with an agility term of 5,
		// that gives 5 + 90 - 40 = 55 before jitter; it is compared with randomInt(0, 99) when a
		// strike starts.
		hitRate = (((agi * MainCanvas.helpText.lookupInt("hit_Rate_P")) / MainCanvas.helpText
				.lookupInt("hit_Rate_D"))
				+ 90 - level * 4);

		// Values under 5 have a fifth of 0, so they get no jitter.
		maxLife += MainCanvas.randomInt(-(maxLife / 5), maxLife / 5);
		maxMagic += MainCanvas.randomInt(-(maxMagic / 5), maxMagic / 5);
		physAtk += MainCanvas.randomInt(-(physAtk / 5),
				(physAtk / 5));
		physDef += MainCanvas.randomInt(-(physDef / 5), physDef / 5);
		magAtk += MainCanvas.randomInt(-(magAtk / 5), magAtk / 5);
		magDef += MainCanvas.randomInt(-(magDef / 5), magDef / 5);
		speed += MainCanvas.randomInt(-(speed / 2), speed / 2);
		critical += MainCanvas.randomInt(-(critical / 5), critical / 5);
		hitRate += MainCanvas.randomInt(-(hitRate / 5), hitRate / 5);
		life = maxLife;
		magic = maxMagic;
		// Faster enemies need fewer charge frames: speed 0 gives 40, speed 50 gives 40 - 1000 /
		// 100 = 30, and speed 100 gives 20.
		actionMax = (40 - ((speed * 20) / 100));
	}

	/**
	 * Only the animation reference is dropped; skill and the stats are kept.
	 */
	public void dispose() {
		anim = null;
	}

	public void render(Graphics g) {
		// Dead enemies (state 7) are not drawn.
		if (state != 7) {
			anim.draw(g, BattleView.enemySprite);
		}
	}

	/**
	 * Called once per frame. Each shown gauge value moves a quarter of the remaining gap per
	 * frame, at least 1, so it closes in without overshooting. Example: life 100 shown as 40 moves
	 * by 15 to 55, then by 11 to 66.
	 */
	public void update() {
		anim.update();
		skill.updateAnimation();
		// Once a one-shot animation ends (currentSeq -1), the idle animation restarts.
		if (anim.currentSeq == -1) {
			anim.play(0, p[0], p[1]);
		}
		// Death is only checked between battle animations, so a killing blow's animation finishes
		// first.
		if ((state != 7) && !BattleView.animating) {
			checkDeath();
		}// action gauge
		int step = 0;
		if (actionShown < actionCounter) {
			step = (actionCounter - actionShown) / 4;
			if (step < 1) {
				step = 1;
			}
			actionShown += step;
		}
		if (actionShown > actionCounter) {
			step = (actionShown - actionCounter) / 4;
			if (step < 1) {
				step = 1;
			}
			actionShown -= step;
		}
		// The eased counter is scaled to BattleView.barWidth. For example, a full width of 40 with
		// actionShown 15 and actionMax 30 gives 20.
		barWidth = (BattleView.barWidth * actionShown) / actionMax;// life and magic gauges
		if (displayedLife < life) {
			step = (life - displayedLife) / 4;
			if (step < 1) {
				step = 1;
			}
			displayedLife += step;
		}
		// Once the shown life is 0 or less it stops decreasing; magic below uses the same guard.
		if ((displayedLife > life) && (displayedLife > 0)) {
			step = (displayedLife - life) / 4;
			if (step < 1) {
				step = 1;
			}
			displayedLife -= step;
		}
		if (displayedMagic < magic) {
			step = (magic - displayedMagic) / 4;
			if (step < 1) {
				step = 1;
			}
			displayedMagic += step;
		}
		if ((displayedMagic > magic) && (displayedMagic > 0)) {
			step = (displayedMagic - magic) / 4;
			if (step < 1) {
				step = 1;
			}
			displayedMagic -= step;
		}
		// State codes: 1 idle charge, 2 strike, 3 skill charge, 4 skill resolve, 5 timed delay, 6
		// dying, 16 approach, 17 return. State 7 and any other code do nothing here.
		tickTimers();
		switch (state) {
		case 1:
			updateIdle();
			break;
		case 2:
			updateStrike();
			break;
		case 3:
			updateSkill();
			break;
		case 4:
			finishAttack();
			break;
		case 5:
			updateDelay();
			break;
		case 6:
			updateDeath();
			break;
		case 16:
			updateApproach();
			break;
		case 17:
			updateReturn();
			break;
		}
	}

	/**
	 * Life of 0 or less starts the dying state 6. The exception is state 19, which goes straight
	 * to 7, skipping the sink and zeroing currentLevel.
	 */
	public void checkDeath() {
		if (life <= 0) {
			if (state == 19) {
				state = 7;
				currentLevel = 0;
			} else {
				state = 6;
				busy = true;
			}
		}
	}

	/**
	 * State 4 keeps the cast sequence 3 playing and waits until the skill animation reports
	 * currentSeq -1. It then applies the effect once, chosen by lastTarget. Player damage is
	 * (magAtk * power - magic defense) / 10, at least 1; for example, magAtk 30, power 5 and
	 * defense 40 give 11.
	 */
	private void finishAttack() {
		if (anim.currentSeq != 3) {
			anim.play(3, p[0], p[1]);
		}
		if (skill.animation.currentSeq == -1) {
			int hurtTime = 4;
			switch (lastTarget) {
			case -4:// both players are hit
				Player2.prevState = Player2.state;
				Player2.state = 5;
				Player2.startHurt();
				Player2.hurtTimer = hurtTime;
				// Player2's magic defense includes its bonus, while BattleScreen's uses
				// magicDefense alone.
				hitDamage[hitDamage.length - 2] = ((magAtk * skill.power) - (Player2.magicDefense + Player2.magicDefenseBonus)) / 10;
				if (hitDamage[hitDamage.length - 2] < 1) {
					hitDamage[hitDamage.length - 2] = 1;
				}
				Player2.life -= hitDamage[hitDamage.length - 2];
				if (Player2.life < 0) {
					Player2.life = 0;
				}
				BattleScreen.nextState = BattleScreen.state;
				BattleScreen.state = 5;
				BattleScreen.playFinish();
				BattleScreen.actionTimer = hurtTime;
				hitDamage[hitDamage.length - 1] = ((magAtk * skill.power) - BattleScreen.magicDefense) / 10;
				if (hitDamage[hitDamage.length - 1] < 1) {
					hitDamage[hitDamage.length - 1] = 1;
				}
				BattleScreen.life -= hitDamage[hitDamage.length - 1];
				if (BattleScreen.life < 0) {
					BattleScreen.life = 0;
				}
				break;
			case -2:
				// A single-player skill also drains skill.manaDrain magic, clamped at 0, before
				// dealing damage.
				Player2.magic -= skill.manaDrain;
				if (Player2.magic < 0) {
					Player2.magic = 0;
				}
				Player2.prevState = Player2.state;
				Player2.state = 5;
				Player2.startHurt();
				Player2.hurtTimer = hurtTime;
				hitDamage[hitDamage.length - 2] = ((magAtk * skill.power) - (Player2.magicDefense + Player2.magicDefenseBonus)) / 10;
				if (hitDamage[hitDamage.length - 2] < 1) {
					hitDamage[hitDamage.length - 2] = 1;
				}
				Player2.life -= hitDamage[hitDamage.length - 2];
				if (Player2.life < 0) {
					Player2.life = 0;
				}
				break;
			case -1:
				BattleScreen.magic -= skill.manaDrain;
				if (BattleScreen.magic < 0) {
					BattleScreen.magic = 0;
				}
				BattleScreen.nextState = BattleScreen.state;
				BattleScreen.state = 5;
				BattleScreen.playFinish();
				BattleScreen.actionTimer = hurtTime;
				hitDamage[hitDamage.length - 1] = ((magAtk * skill.power) - BattleScreen.magicDefense) / 10;
				if (hitDamage[hitDamage.length - 1] < 1) {
					hitDamage[hitDamage.length - 1] = 1;
				}
				BattleScreen.life -= hitDamage[hitDamage.length - 1];
				if (BattleScreen.life < 0) {
					BattleScreen.life = 0;
				}
				break;
			// Targets 0 to 2 are allies. They are healed by magAtk * power / 10, at least 1,
			// capped at the ally's maxLife, and the amount is stored in hitDamage[t] for its
			// popup.
			case 0:
			case 1:
			case 2:
				int t = 0;
				switch (lastTarget) {
				case 0:
					t = 0;
					break;
				case 1:
					t = 1;
					break;
				case 2:
					t = 2;
					break;
				}
				hitDamage[t] = (magAtk * skill.power) / 10;
				if (hitDamage[t] < 1) {
					hitDamage[t] = 1;
				}
				BattleView.fighters[t].life += hitDamage[t];
				if (BattleView.fighters[t].life > BattleView.fighters[t].maxLife) {
					BattleView.fighters[t].life = BattleView.fighters[t].maxLife;
				}// add heal point to enemy
				break;
			}
			// Whatever the target, the enemy returns to idle with an empty gauge, so the next
			// charge starts from 0.
			state = 1;
			anim.play(0, p[0], p[1]);
			actionCounter = 0;// reset action
			actionShown = 0;// reset action gauge
			barWidth = 0;
			busy = false;
		}
	}

	/**
	 * Sinks the sprite 4 per frame. From -47 it takes 12 frames to pass 0, and from -81 it takes
	 * 21; after that the enemy is dead and BattleView checks for battle end.
	 */
	private void updateDeath() {
		anim.clipOffset += 4;
		if (anim.clipOffset > 0) {
			state = 7;
			busy = false;
			BattleView.checkBattleEnd();
		}
	}

	/**
	 * Popups last 7 frames. damage (positive, or -2 for a shown miss) and each positive hitDamage
	 * slot count up to 7, then reset to 0. A damage of -1 is not counted, so a rolled miss waits
	 * until the hit frame turns it into -2.
	 */
	private void tickTimers() {
		if (damage > 0 || damage == -2) {
			damageTimer++;
			if (damageTimer >= 7) {
				damageTimer = 0;
				damage = 0;
			}
		}
		for (int i = 0; i < hitDamage.length; i++) {
			if (hitDamage[i] > 0) {
				hurtTimers[i] = hurtTimers[i] + 1;
				if (hurtTimers[i] >= 7) {
					hurtTimers[i] = 0;
					hitDamage[i] = 0;
				}
			}
		}
	}

	/**
	 * Plays hurt sequence 4 and marks the enemy busy; state is left unchanged.
	 */
	public void startHurt() {
		busy = true;
		anim.play(4, p[0], p[1]);
	}

	/**
	 * State 5 holds hurt sequence 4 for delayTimer frames, then restores returnState. Neither
	 * value is set in this class, so both have to be set before entering state 5.
	 */
	private void updateDelay() {
		busy = true;
		if (anim.currentSeq != 4) {
			anim.play(4, p[0], p[1]);
		}
		delayTimer--;
		if (delayTimer <= 0) {
			state = returnState;
			busy = false;
		}
	}

	/**
	 * State 2. Because update replays sequence 0 when a sequence ends, any sequence other than 1
	 * (hit) or 2 (miss) means the strike is over and the enemy heads back in state 17. While the
	 * hit plays, damage is applied when frameIndex is 2; a rolled miss (-1) becomes -2 there so
	 * its popup timer starts.
	 */
	private void updateStrike() {
		if ((damage == -1 || damage == -2) || (anim.currentSeq == 1)) {
			if ((damage == -1 || damage == -2) && (anim.currentSeq != 2)) {
				state = 17;
				return;
			}
			int hitFrame = 2;
			int hurtTime = 4;
			if (anim.frameIndex == hitFrame) {
				switch (lastTarget) {
				case -2:
					if (damage != -1) {
						if (MainCanvas.musicEnabled) {
							BattleView.attackSound.start();
						}
						Player2.prevState = Player2.state;
						Player2.state = 5;
						Player2.startHurt();
						Player2.hurtTimer = hurtTime;
						crit = false;
						// A crit happens when randomInt(0, 99) falls below critical, and it
						// doubles damage after defense. Example: physAtk 25 against defense 10
						// gives 15, or 30 on a crit, at least 1.
						if (MainCanvas.randomInt(0, 99) < critical) {
							crit = true;
							damage = ((physAtk - (Player2.defense + Player2.defenseBonus)) * 2);
						} else {
							damage = physAtk - (Player2.defense + Player2.defenseBonus);
						}
						if (damage < 1) {
							damage = 1;
						}
						Player2.life -= damage;
						if (Player2.life < 0) {
							Player2.life = 0;
						}
					} else {
						damage = -2;
					}
					break;
				case -1:
					if (damage != -1) {
						if (MainCanvas.musicEnabled) {
							BattleView.attackSound.start();
						}
						BattleScreen.nextState = BattleScreen.state;
						BattleScreen.state = 5;
						BattleScreen.playFinish();
						BattleScreen.actionTimer = hurtTime;
						crit = false;
						if (MainCanvas.randomInt(0, 99) < critical) {
							crit = true;
							damage = ((physAtk - BattleScreen.physicalDefense) * 2);
						} else {
							damage = physAtk - BattleScreen.physicalDefense;
						}
						if (damage < 1) {
							damage = 1;
						}
						BattleScreen.life -= damage;
						if (BattleScreen.life < 0) {
							BattleScreen.life = 0;
						}
					} else {
						damage = -2;
					}
					break;
				}
			}
			return;
		}
		state = 17;
	}

	/**
	 * State 17 walks back a quarter of the approach distance per frame until x is at or left of
	 * the slot. It then snaps exactly to the slot, removing rounding leftovers, and restarts the
	 * idle charge.
	 */
	private void updateReturn() {
		switch (lastTarget) {
		case -2:
			if (p[0] > (BattleView.origin[0] + BattleView.slotOffsets[slot][0])) {
				p[0] = (p[0] - ((BattleView.spawnOffsetA[0] - BattleView.slotOffsets[slot][0] + attackOffsetX) / 4));
			}
			if (p[1] > (BattleView.origin[1] + BattleView.slotOffsets[slot][1])) {
				p[1] = (p[1] - ((BattleView.spawnOffsetA[1] - BattleView.slotOffsets[slot][1]) / 4));
			}
			if (p[1] < (BattleView.origin[1] + BattleView.slotOffsets[slot][1])) {
				p[1] = (p[1] + ((BattleView.slotOffsets[slot][1] - BattleView.spawnOffsetA[1]) / 4));
			}
			break;
		case -1:
			if (p[0] > (BattleView.origin[0] + BattleView.slotOffsets[slot][0])) {
				p[0] = (p[0] - ((BattleView.spawnOffsetB[0] - BattleView.slotOffsets[slot][0] + attackOffsetX) / 4));
			}
			if (p[1] > (BattleView.origin[1] + BattleView.slotOffsets[slot][1])) {
				p[1] = (p[1] - ((BattleView.spawnOffsetB[1] - BattleView.slotOffsets[slot][1]) / 4));
			}
			if (p[1] < (BattleView.origin[1] + BattleView.slotOffsets[slot][1])) {
				p[1] = (p[1] + ((BattleView.slotOffsets[slot][1] - BattleView.spawnOffsetB[1]) / 4));
			}
			break;
		}
		anim.setOrigin(p[0], p[1]);
		if (p[0] <= (BattleView.origin[0] + BattleView.slotOffsets[slot][0])) {// back at its slot
			p[0] = (BattleView.origin[0] + BattleView.slotOffsets[slot][0]);
			p[1] = (BattleView.origin[1] + BattleView.slotOffsets[slot][1]);
			state = 1;
			actionCounter = 0;// reset action
			actionShown = 0;// reset action gauge
			barWidth = 0;
			busy = false;
			anim.play(0, p[0], p[1]);
		}
	}

	/**
	 * State 1 counts one frame while no battle animation runs; past actionMax it picks an action
	 * and a target. A skill pays its t_Cost from the counter, so updateSkill must charge past
	 * actionMax again before casting; for example, counter 31 with cost 20 leaves 11. Otherwise
	 * state is 16 and the enemy approaches.
	 */
	private void updateIdle() {
		if (!BattleView.animating) {
			actionCounter++;
			if (actionCounter > actionMax) {
				chooseAction();
				chooseTarget();
				if (state == 3) {
					actionCounter = (actionCounter - MainCanvas.helpText.lookupInt("skill_"
							+ skill.skillId + ".t_Cost"));
					anim.play(3, p[0], p[1]);
				} else {
					busy = true;
				}
			}
		}
	}

	/**
	 * State 3 charges again with the cast sequence shown. When the counter is full it switches to
	 * state 4, aims the skill animation and pays manaCost; finishAttack then waits on that
	 * animation.
	 */
	private void updateSkill() {
		if (anim.currentSeq != 3) {
			anim.play(3, p[0], p[1]);
		}
		if (!BattleView.animating) {
			actionCounter++;
			if (actionCounter > actionMax) {
				busy = true;
				state = 4;
				// If the chosen player died during the charge and the other is alive, the skill
				// switches to the other. A dead ally target falls back to this enemy's own index.
				switch (lastTarget) {
				case -2:
					if (Player2.life <= 0 && BattleScreen.life > 0) {
						lastTarget = -1;
					}
					break;
				case -1:
					if (BattleScreen.life <= 0 && Player2.life > 0) {
						lastTarget = -2;
					}
					break;
				case 0:
				case 1:
				case 2:
					if (BattleView.fighters[lastTarget].life <= 0) {
						lastTarget = index;
					}
					break;
				}
				int x = 0;
				int y = 0;
				// Skill ids 1, 3, 5, 6 and 7 aim at the chosen player, 2 and 4 at the midpoint of
				// both players, and 0 at the ally.
				switch (skill.skillId) {
				case 1:
				case 3:
				case 5:
				case 6:
				case 7:
					switch (lastTarget) {
					case -2:
						x = Player2.position[0];
						y = Player2.position[1];
						break;
					case -1:
						x = BattleScreen.heroPos[0];
						y = BattleScreen.heroPos[1];
						break;
					}
					break;
				case 4:
				case 2:
					x = ((Player2.position[0] + BattleScreen.heroPos[0]) / 2);
					y = ((Player2.position[1] + BattleScreen.heroPos[1]) / 2);// Target Mid of 2
																	// Characters
					break;
				case 0:
					x = BattleView.fighters[lastTarget].p[0];
					y = BattleView.fighters[lastTarget].p[1];
					break;
				}// target position of the skill animation
				skill.playAnimation(x, y);// play animation skill
				magic -= skill.manaCost;
			}
		}
	}

	/**
	 * State 16 steps toward the target by a quarter of the spawn-to-slot distance plus
	 * attackOffsetX, so it arrives in about four frames. It then snaps to attackOffsetX from the
	 * target and rolls hitRate: hit sequence 1, or miss sequence 2 with damage -1.
	 */
	private void updateApproach() {
		switch (lastTarget) {
		case -2:
			if (p[0] < (Player2.position[0] + attackOffsetX)) {
				p[0] = p[0] + (((BattleView.spawnOffsetA[0] - BattleView.slotOffsets[slot][0] + attackOffsetX)) / 4);
			}
			if (p[1] < Player2.position[1]) {
				p[1] = p[1] + (((BattleView.spawnOffsetA[1] - BattleView.slotOffsets[slot][1])) / 4);
			}
			if (p[1] > Player2.position[1]) {
				p[1] = p[1] - (((BattleView.slotOffsets[slot][1] - BattleView.spawnOffsetA[1])) / 4);
			}
			anim.setOrigin(p[0], p[1]);
			if ((p[0] - (Player2.position[0] + attackOffsetX)) >= 0) {
				p[0] = (Player2.position[0] + attackOffsetX);
				p[1] = Player2.position[1];
				state = 2;
				damage = 0;
				if (MainCanvas.randomInt(0, 99) < hitRate) {
					anim.play(1, p[0], p[1]);
				} else {
					damage = -1;
					anim.play(2, p[0], p[1]);
				}
			}
			break;
		case -1:
			if (p[0] < (BattleScreen.heroPos[0] + attackOffsetX)) {
				// step towards the target, at least 1 per frame
				int step = ((BattleView.spawnOffsetB[0] - BattleView.slotOffsets[slot][0] + attackOffsetX) / 4);
				if (step < 1) {
					step = 1;
				}
				p[0] += step;
			}
			if (p[1] < BattleScreen.heroPos[1]) {
				int step = ((BattleView.spawnOffsetB[1] - BattleView.slotOffsets[slot][1]) / 4);
				if (step < 1) {
					step = 1;
				}
				p[1] += step;
			}
			if (p[1] > BattleScreen.heroPos[1]) {
				int step = ((BattleView.slotOffsets[slot][1] - BattleView.spawnOffsetB[1]) / 4);
				if (step < 1) {
					step = 1;
				}
				p[1] -= step;
			}
			anim.setOrigin(p[0], p[1]);
			// Unlike the Player2 branch, arrival here also needs p[1] >= heroPos[1].
			if (((p[0] - (BattleScreen.heroPos[0] + attackOffsetX)) >= 0)
					&& ((p[1] - BattleScreen.heroPos[1]) >= 0)) {
				p[0] = (BattleScreen.heroPos[0] + attackOffsetX);
				p[1] = BattleScreen.heroPos[1];
				state = 2;
				damage = 0;
				if (MainCanvas.randomInt(0, 99) < hitRate) {
					anim.play(1, p[0], p[1]);
				} else {
					damage = -1;
					anim.play(2, p[0], p[1]);
				}
			}
			break;
		}
	}

	/**
	 * Sets state 3 (skill) or 16 (strike) by type, and every skill choice needs magic >= manaCost.
	 * Soldier_A and Tree cast below half life, Rat below 40%, Bull above half, and Tiger whenever
	 * it can pay. Soldier_B casts when a living player is within 10 of full magic; Bat, Witch and
	 * the bosses cast on a 33% roll.
	 */
	private void chooseAction() {
		switch (type) {
		case 0:// Soldier_A
			if ((life < (maxLife / 2)) && (magic >= skill.manaCost)) {
				state = 3;
			} else {
				state = 16;
			}
			break;
		case 1:// Soldier_B
			if ((((Player2.life > 0) && ((Player2.maxMagic - Player2.magic) <= 10))
					|| ((BattleScreen.life > 0)
							&& ((BattleScreen.maxMagic - BattleScreen.magic) <= 10))) && (magic >= skill.manaCost)) {
				state = 3;
			} else {
				state = 16;
			}
			break;
		case 2:// Bull
			if ((life > (maxLife / 2)) && (magic >= skill.manaCost)) {
				state = 3;
			} else {
				state = 16;
			}
			break;
		case 3:// Tiger
		case 9:// Tiger_W
			if (magic >= skill.manaCost) {
				state = 3;
			} else {
				state = 16;
			}
			break;
		case 4:// Tree
			if ((life < (maxLife / 2)) && (magic >= skill.manaCost)) {
				state = 3;
			} else {
				state = 16;
			}
			break;
		case 5:// Bat
			if ((MainCanvas.randomInt(0, 99) < 33)
					&& (magic >= skill.manaCost)) {
				state = 3;
			} else {
				state = 16;
			}
			break;
		case 10:// Boss_Guardian
		case 11:// Boss_Snake
		case 12:// Boss_YunXiao
			if ((MainCanvas.randomInt(0, 99) < 33)
					&& (magic >= skill.manaCost)) {
				state = 3;
			} else {
				state = 16;
			}
			break;
		case 6:// Rat
			if (life < ((maxLife * 40) / 100) && (magic >= skill.manaCost)) {
				state = 3;
			} else {
				state = 16;
			}
			break;
		case 7:// Soul: heal an ally that is low on life
			if (magic >= skill.manaCost) {
				for (int i = 0; i < BattleView.fighterCount; i++) {
					if ((BattleView.fighters[i].life > 0)
							&& (BattleView.fighters[i].life < ((BattleView.fighters[i].maxLife * 30) / 100))) {
						state = 3;
						return;
					}
				}
			}
		// When Soul finds no ally to heal or lacks magic, control continues into this Witch rule
		// and rolls the 33% chance.
		case 8:// Witch
			if ((MainCanvas.randomInt(0, 99) < 33)
					&& (magic >= skill.manaCost)) {
				state = 3;
			} else {
				state = 16;
			}
			break;
		}
	}

	/**
	 * Sets lastTarget: -2 is Player2, -1 the BattleScreen hero, -4 both players, and 0 to 2 an
	 * ally index. If only one player lives, that one is chosen, and -1 if neither does. With both
	 * alive each type compares a stat, and ties go to -1.
	 */
	private void chooseTarget() {
		switch (type) {
		case 0:// Soldier_A
			if ((Player2.life > 0) && (BattleScreen.life > 0)) {
				// Picks Player2 when its total attack is below the hero's, that is, the weaker
				// attacker.
				if ((Player2.attack + Player2.attackBonus) < BattleScreen.physicalAttack) {
					lastTarget = -2;
				} else {
					lastTarget = -1;
				}
			} else
			// only one player is alive
			if (Player2.life > 0) {
				lastTarget = -2;
			} else {
				lastTarget = -1;
			}
			break;
		case 1:// Soldier_B
			if ((Player2.life > 0) && (BattleScreen.life > 0)) {
				// Picks the player missing less magic; for example, 5 missing against 12 picks
				// Player2.
				if ((Player2.maxMagic - Player2.magic) < (BattleScreen.maxMagic - BattleScreen.magic)) {
					lastTarget = -2;
				} else {
					lastTarget = -1;
				}
			} else
			// only one player is alive
			if (Player2.life > 0) {
				lastTarget = -2;
			} else {
				lastTarget = -1;
			}
			break;
		case 2:// Bull
			if ((Player2.life > 0) && (BattleScreen.life > 0)) {
				// Picks the player with less life.
				if (Player2.life < BattleScreen.life) {
					lastTarget = -2;
				} else {
					lastTarget = -1;
				}
			} else
			// only one player is alive
			if (Player2.life > 0) {
				lastTarget = -2;
			} else {
				lastTarget = -1;
			}
			break;
		case 3:// Tiger
		case 9:// Tiger_W
			if ((Player2.life > 0) && (BattleScreen.life > 0)) {
				// Picks the stronger physical attacker, the reverse of Soldier_A.
				if ((Player2.attack + Player2.attackBonus) > BattleScreen.physicalAttack) {
					lastTarget = -2;
				} else {
					lastTarget = -1;
				}
			} else
			// only one player is alive
			if (Player2.life > 0) {
				lastTarget = -2;
			} else {
				lastTarget = -1;
			}
			break;
		case 4:// Tree
			if ((Player2.life > 0) && (BattleScreen.life > 0)) {
				{
					if (Player2.spirit > BattleScreen.magicLevel) {
						lastTarget = -2;
					} else {
						lastTarget = -1;
					}
				}
			} else
			// only one player is alive
			if (Player2.life > 0) {
				lastTarget = -2;
			} else {
				lastTarget = -1;
			}
			break;
		case 5:// Bat
			if ((Player2.life > 0) && (BattleScreen.life > 0)) {
				// Picks the player with lower physical defense.
				if ((Player2.defense + Player2.defenseBonus) < BattleScreen.physicalDefense) {
					lastTarget = -2;
				} else {
					lastTarget = -1;
				}
			} else
			// only one player is alive
			if (Player2.life > 0) {
				lastTarget = -2;
			} else {
				lastTarget = -1;
			}
			break;
		case 10:// Boss_Guardian
		case 11:// Boss_Snake
		case 12:// Boss_YunXiao
			if ((Player2.life > 0) && (BattleScreen.life > 0)) {
				if ((MainCanvas.randomInt(0, 99) < 50)) {
					lastTarget = -2;
				} else {
					lastTarget = -1;
				}
			} else
			// only one player is alive
			if (Player2.life > 0) {
				lastTarget = -2;
			} else {
				lastTarget = -1;
			}
			break;
		case 6:// Rat
			switch (state) {
			case 3:
				// Its skill hits both players.
				lastTarget = -4;
				break;
			case 16:
				if ((Player2.life > 0) && (BattleScreen.life > 0)) {
					if ((Player2.magicDefense + Player2.magicDefenseBonus) < BattleScreen.magicDefense) {
						lastTarget = -2;
					} else {
						lastTarget = -1;
					}
				} else
				// only one player is alive
				if (Player2.life > 0) {
					lastTarget = -2;
				} else {
					lastTarget = -1;
				}
				break;
			}
			break;
		case 7:// Soul
			int lowestLife;// lowest positive life found
			int lowestIndex = 0;// index of the ally with the lowest life
			// 999 is the starting bound, so only a living ally under 999 life can be picked; if
			// none qualifies, index 0 stays.
			lowestLife = 999;
			switch (state) {
			case 3:
				switch (BattleView.fighterCount) {
				case 1:
					lastTarget = 0;
					break;
				case 2:
					lowestLife = 999;
					lowestIndex = 0;
					for (int i = 0; i < 2; i++) {// find the ally with the lowest
													// life
						if ((BattleView.fighters[i].life < lowestLife)
								&& (BattleView.fighters[i].life > 0)) {
							lowestLife = BattleView.fighters[i].life;
							lowestIndex = i;
						}
					}
					switch (lowestIndex) {
					case 0:
						lastTarget = 0;
						break;
					case 1:
						lastTarget = 1;
						break;
					}
					break;
				case 3:
					lowestLife = 999;
					lowestIndex = 0;
					for (int i = 0; i < 3; i++) {// find the ally with the lowest
													// life
						if ((BattleView.fighters[i].life < lowestLife)
								&& (BattleView.fighters[i].life > 0)) {
							lowestLife = BattleView.fighters[i].life;
							lowestIndex = i;
						}
					}
					switch (lowestIndex) {
					case 0:
						lastTarget = 0;
						break;
					case 1:
						lastTarget = 1;
						break;
					case 2:
						lastTarget = 2;
						break;
					}
					break;
				}
				break;
			case 16:
				if ((Player2.life > 0) && (BattleScreen.life > 0)) {
					if ((Player2.magicPower + Player2.magicPowerBonus) > BattleScreen.magicAttack) {
						lastTarget = -2;
					} else {
						lastTarget = -1;
					}
				} else
				// only one player is alive
				if (Player2.life > 0) {
					lastTarget = -2;
				} else {
					lastTarget = -1;
				}
				break;
			}
			break;
		case 8:// Witch
			switch (state) {
			case 3:
				lastTarget = -4;
				break;
			case 16:
				if ((Player2.life > 0) && (BattleScreen.life > 0)) {
					if (MainCanvas.randomInt(0, 99) < 50) {
						lastTarget = -2;
					} else {
						lastTarget = -1;
					}
				} else
				// only one player is alive
				if (Player2.life > 0) {
					lastTarget = -2;
				} else {
					lastTarget = -1;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Index into typeNames and skillIds.
	 */
	public int type;
	public String name;
	public int slot;
	/**
	 * Horizontal gap from the target where a strike lands; it is negative as set in spawn.
	 */
	private int attackOffsetX;
	public int index;// position in the battle's enemy list
	public static final String[] typeNames = { "Soldier_A", "Soldier_B",
			"Bull", "Tiger", "Tree", "Bat", "Rat", "Soul", "Witch", "Tiger_W",
			"Boss_Guardian", "Boss_Snake", "Boss_YunXiao" };
	public int level;
	public int currentLevel;
	public int maxLife;
	public int maxMagic;
	public int life;
	public int magic;
	public int strength;
	public int agi;
	public int sta;
	public int intel;
	public int spi;
	public int physAtk;
	public int magAtk;
	public int physDef;
	public int magDef;
	public int speed;
	public int critical;
	public int hitRate;
	public int state;
	public int returnState;
	/**
	 * Target code, as set by chooseTarget.
	 */
	public int lastTarget;
	public int displayedLife;
	public int displayedMagic;
	/**
	 * Sprite x and y; approach and return move it, and setOrigin follows.
	 */
	public int[] p;
	public int[] offsets;
	public Animation anim;
	public int barWidth;
	/**
	 * Frames of charge needed, set in computeDerived.
	 */
	public int actionMax;
	public int actionCounter;
	/**
	 * Eased copy of actionCounter used for the gauge.
	 */
	public int actionShown;
	public Skill skill;
	/**
	 * Skill id for each type, parallel to typeNames; for example, Boss_YunXiao uses 1.
	 */
	public static final int[] skillIds = { 5, 6, 6, 2, 5, 7, 6, 3, 4, 2, 7, 2,
			1 };
	public int delayTimer;
	/**
	 * Last strike damage; -1 marks a rolled miss and -2 a miss being shown.
	 */
	public int damage;
	public int damageTimer;
	public boolean crit;
	public int[] hitDamage;
	public int[] hurtTimers;
	/**
	 * Set while acting, hurt or dying; cleared on return to idle, at the end of a delay, and when
	 * the sink finishes.
	 */
	public boolean busy;
}
