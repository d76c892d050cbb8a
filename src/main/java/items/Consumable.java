/*
 * Reads one consumable's numbers from a binary stream into the attributes array, using a field
 * layout chosen by type, and for some types builds a description from those numbers. In battle,
 * createEffects works out the amount or icon to show over a target, and applyEffect later changes
 * that target's stats. Both methods share shownAmounts: createEffects stores each calculated
 * amount, and applyEffect removes it and applies it. Calling createEffects first for a target
 * keeps the applied damage equal to the number shown. If it is not called first, applyEffect
 * calculates the amount again.
 */
package items;

import app.screen.BattleScreen;
import app.state.Actor;
import app.state.GameCanvas;
import app.state.Hero;
import app.state.WorldScene;

import app.util.Util;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Consumable extends Item {

	/**
	 * Indices 0 and 1 are the costs that applyToSelf takes from the user's stats 4 and 6. Indices
	 * 2 to 7 are flat and percent restorations, and 8 to 10 are rates in percent where 100 means
	 * no change. Index 18 is a status bit mask, 19 is the base damage, 20 is the element and 21 is
	 * the number of turns.
	 */
	public short[] attributes = new short[29];

	/** The amount createEffects showed for each target, which applyEffect then deals. */
	private Hashtable shownAmounts = new Hashtable();

	public Consumable(byte type) {
		super(type);
		// the three bonus rates start at 100 percent
		attributes[8] = 100;
		attributes[9] = 100;
		attributes[10] = 100;
	}

	/**
	 * Each type reads a fixed field order after the base fields. Index 26 is the status chance
	 * that applyEffect compares with Util.random(100).
	 */
	public final void load(DataInputStream dis) {
		try {
			switch (type) {
			// Type 1 reads no targetSide, so it stays at the Item default of 0, and its status
			// chance is fixed at 100.
			case 1 : {
				loadBase(dis);
				attributes[18] = dis.readShort();
				targetScope = dis.readByte();
				attributes[2] = dis.readShort();
				attributes[5] = dis.readByte();
				attributes[3] = dis.readShort();
				attributes[6] = dis.readByte();
				attributes[4] = dis.readShort();
				attributes[7] = dis.readByte();
				attributes[26] = 100;
				break;
			}
			// Type 5 reads the status mask as a single byte and sets its status chance to 80.
			case 5: {
				loadBase(dis);
				targetScope = dis.readByte();
				attributes[19] = dis.readShort();
				// Type 5 does not read targetSide from the stream and always sets it to 1.
				targetSide = 1;
				attributes[18] = dis.readByte();
				attributes[21] = dis.readByte();
				attributes[26] = 80;
				break;
			}
			case 12 : {
				loadBase(dis);
				targetSide = dis.readByte();
				targetScope = dis.readByte();
				attributes[24] = dis.readByte();
				// The three rate bytes are read as unsigned values, so a rate can go above 127
				// percent.
				attributes[8] = Util.toUnsigned(dis.readByte());
				attributes[9] = Util.toUnsigned(dis.readByte());
				attributes[10] = Util.toUnsigned(dis.readByte());
				attributes[20] = dis.readByte();
				attributes[19] = dis.readShort();
				attributes[18] = dis.readShort();
				attributes[21] = dis.readByte();
				attributes[26] = dis.readByte();
				attributes[2] = dis.readShort();
				attributes[5] = dis.readByte();
				attributes[22] = dis.readShort();
				attributes[27] = dis.readByte();
				attributes[0] = dis.readShort();
				attributes[25] = dis.readByte();
				attributes[28] = dis.readByte();
				attributes[1] = dis.readShort();

				// A description is built only when the damage or a recovery amount is positive,
				// and damage is checked first.
				StringBuffer sb = new StringBuffer();
				if (attributes[19] > 0) {
					sb.append("造成");
					sb.append(describeTargetScope(targetScope));
					sb.append(attributes[19] + "点");
					String elementName = Hero.elementName(attributes[20]);
					if (elementName.equals("")) {
						sb.append("正常伤害,");
					} else {
						sb.append(elementName + "象伤害,");
					}
					sb.append(describeCost());
					setDescription(sb.toString() + getDescription());
				} else if (attributes[2] > 0
					|| attributes[3] > 0
					|| attributes[4] > 0) {
					sb.append("恢复");
					sb.append(describeTargetScope(targetScope));
					// Only the first positive value among indices 2, 3 and 4 is named in the text.
					if (attributes[2] > 0) {
						sb.append("生命" + attributes[2]);
					} else if (attributes[3] > 0) {
						sb.append("灵力" + attributes[3]);
					} else if (attributes[4] > 0) {
						sb.append("体力" + attributes[4]);
					}
					sb.append("点,");
					sb.append(describeCost());
					setDescription(sb.toString());
				} else {
					// With no damage and no recovery the description stays as it was loaded.
					return;
				}
				break;
			}
			case 14 : {
				loadBase(dis);
				targetScope = dis.readByte();
				attributes[19] = dis.readShort();
				attributes[22] = dis.readShort();
				attributes[23] = dis.readByte();
				attributes[25] = dis.readByte();
				attributes[18] = dis.readByte();
				attributes[21] = dis.readByte();
				attributes[26] = dis.readByte();
				// Type 14 reads the cost at index 1 as a byte, while type 12 reads it as a short.
				attributes[1] = dis.readByte();
				targetSide = dis.readByte();
				break;
			}
			case 15: {
				loadBase(dis);
				break;
			}
			default: {
				System.out.println("unknown type == " + type);
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("加载物品出错!");
		}
	}

	/**
	 * 取得效果
	 */
	public final Actor[] createEffects(Hero user, Hero target) {
		if (target == null) {
			return null;
		}
		int amount;
		Image digits = GameCanvas.greenDigitImage;
		int x = target.x;
		int y = target.y - target.height/2;
		Actor[] actors = null;
		// A nonzero calculated amount is stored with its sign. A negative amount is damage, shown
		// in red as its absolute value: for type 5 with a base damage of 30, -30 is stored and
		// "30" is drawn.
		if ((amount = calcAmount(user, target)) != 0) {
			shownAmounts.put(target, new Integer(amount));
			if (amount < 0) {
				digits = GameCanvas.redDigitImage;
				amount = Math.abs(amount);
			}
		} else if (attributes[2] != 0) {
			amount = attributes[2];
		} else if (attributes[5] != 0) {
			// The amount is a percent of the target's speed: a speed of 80 with 25 gives 20.
			amount = target.getSpeed() * attributes[5] / 100;
		} else if (attributes[6] != 0) {
			amount = target.getMaxMp() * attributes[6] / 100;
		} else if (attributes[4] != 0) {
			amount = attributes[4];
		} else if (attributes[3] != 0) {
			amount = attributes[3];
		} else if (attributes[18] > 0) {
			for (int i = 0; i < 6; i++) {
				if ((attributes[18] & (1 << i)) != 0) {
					actors = new Actor[1];
					x = target.x - BattleScreen.statusImage.getWidth()/6/2;
					y = target.y - target.height/2;
					actors[0] = WorldScene.createClippedActor(
						BattleScreen.statusImage, x, y,
						i * BattleScreen.statusImage.getWidth() / 6, 0,
						BattleScreen.statusImage.getWidth() / 6,
						BattleScreen.statusImage.getHeight());
					break;
				}
			}
			return actors;
		} else if (attributes[8] != 100) {
			// load reads the rate byte as 0..255, so it is never negative here
			int rate =
				(attributes[8] < 0)? 256 + attributes[8] : 
					attributes[8];
			actors = new Actor[2];
			Image arrowImage = (rate >= 100)?
					(BattleScreen.upArrow) : BattleScreen.downArrow;
			actors[0] = WorldScene.create(
					arrowImage, x - BattleScreen.downArrow.getWidth(), y);
			actors[1] = WorldScene.create(
					BattleScreen.attrIcons[0], x, y);
			return actors;
		} else if (attributes[9] != 100) {
			int rate =
				(attributes[9] < 0)? 256 + attributes[9] : 
					attributes[9];
			actors = new Actor[2];
			Image arrowImage = (rate >= 100)?
					BattleScreen.upArrow : BattleScreen.downArrow;
			actors[0] = WorldScene.create(
					arrowImage, x - BattleScreen.downArrow.getWidth(), y);
			actors[1] = WorldScene.create(
					BattleScreen.attrIcons[1], x, y);
			return actors;
		}else if (attributes[10] != 100) {
			int rate =
				(attributes[10] < 0)? 256 +attributes[10] : 
					attributes[10];
			actors = new Actor[2];
			Image arrowImage = (rate >= 100)?
					BattleScreen.upArrow : BattleScreen.downArrow;
			actors[0] = WorldScene.create(
					arrowImage, x - BattleScreen.downArrow.getWidth(), y);
			actors[1] = WorldScene.create(
					BattleScreen.attrIcons[2], x, y);
			return actors;
		} else {
			// When no effect applies, null is returned.
			return actors;
		}
		// The digit image holds ten glyphs, so width/10 is one digit. The x offset centres the
		// number: "120" with an 80-pixel-wide image shifts x left by 12.
		actors = new Actor[1];
		actors[0] = WorldScene.createNumber(
			amount, x - String.valueOf(amount).length() * digits.getWidth() / 10/2,
			y, digits);
		return actors;
	}

	public final boolean canRevive() {
		// Bit 6 (0x40) of the status mask marks revival. Math.abs turns the clear-status value -65
		// into 65, which is 0x41, so that value also counts as reviving.
		if ((Math.abs(attributes[18]) & (0x01 << 6)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * pay the item's costs
	 */
	protected final void applyToSelf(Hero user) {
		if (user == null) {
			return;
		}
		// A negative cost adds to the user's stat instead of taking from it.
		user.addStat((byte) 4, -attributes[0]);
		user.addStat((byte) 6, -attributes[1]);
	}

	protected final void applyEffect(Hero user, Hero target) {
		if (GameCanvas.checkFailed1()) {
			return;
		}
		if (user == null || target == null) {
			return;
		}
		// The stored amount is removed before the dead-target check, so an early return does not
		// leave an entry in the table.
		Integer shown = (Integer) shownAmounts.remove(target);
		// A dead target is affected only by an item whose canRevive is true.
		if (target.isDead()) {
			if (canRevive()) {
				// a reviving item still works on a dead target
			} else {
				return;
			}
		}
		// Every restoration field is applied, and a zero field adds nothing.
		target.addStat((byte) 2, attributes[2]);
		target.addStat((byte) 2, target.getSpeed() * attributes[5] / 100);
		target.addStat((byte) 4, attributes[3]);
		target.addStat((byte) 4, target.getMaxMp() * attributes[6] / 100);
		target.addStat((byte) 6, attributes[4]);
		target.addStat((byte) 6, attributes[7]);

		// The bonus is the change the rate makes to the stat, and it lasts for attributes[21]
		// turns. With attack 50 and a rate of 150 the bonus is 75 - 50 = 25.
		if (attributes[8] != 100) {
			target.clearBonus(0);
			target.setBonus(0, target.getAttack()
				* attributes[8]/100 - target.getAttack(),
				attributes[21]);
		}
		if (attributes[9] != 100) {
			target.clearBonus(1);
			target.setBonus(1, target.getDefense()
					* attributes[9]/100 - target.getDefense(),
					attributes[21]);
		}
		if (attributes[10] != 100) {
			target.clearBonus(2);
			target.setBonus(2, target.getSpeed()
					* attributes[10]/100 - target.getSpeed(),
					attributes[21]);
		}
		target.addBaseHp(attributes[11]);
		target.addBaseMp(attributes[12]);
		target.addStat((byte) 8, attributes[14]);
		target.addStat((byte) 10, attributes[15]);
		target.addStat((byte) 9, attributes[16]);
		target.addStat((byte) 11, attributes[17]);

		// A status is applied only when the random roll falls below the chance at index 26 and the
		// mask is nonzero.
		if (Util.random(100) < attributes[26]
		   && (attributes[18] != 0)) {
			// -65 (every bit but 0x40) clears the status
			if (attributes[18] == -65) {
				target.updateStatus((short) 0);
			} else {
				if (!target.isImmuneTo(attributes[18])) {
					target.updateStatus(
							    attributes[18]);
				}
			}
		}
		// The status turns are set whenever they are positive, even if the status roll failed.
		if (attributes[21] > 0) {
			target.setStatusTurns(attributes[21]);
		}
		// Calculated damage is applied last, as a negative HP change: the amount that was shown.
		target.addStat((byte) 2, shown != null ? shown.intValue() : calcAmount(user, target));
	}

	/**
	 * Types 5 and 14 deal their fixed base damage as a negative amount. Every other type except 12
	 * returns 0, so createEffects falls through to its restoration and icon chain.
	 */
	private int calcAmount(Hero user, Hero target) {
		switch (type) {
		case 5 :
		case 14 : {
			return -attributes[19];
		}
		case 12: {
			int amount = Hero.calcDamage(attributes[20], attributes[19], user, target);
			// check guard
			if (amount < 0) {
				if (target.guarding) {
					// A guarding target's damage is scaled by (50 + random)/100. For example, a
					// random value of 20 turns -40 into -28.
					amount = amount * (50 + Util.random(50))/100;
				}
			}
			return amount;
		}
		default : {
			return 0;
		}
		}
	}

	private String describeCost() {
		if (GameCanvas.checkFailed1()) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// The cost prefix is always added, even when both costs are zero.
		sb.append("消耗");
		if (attributes[0] != 0) {
			sb.append(attributes[0]
				+ "魔力 ");
		}
		if (attributes[1] != 0) {
			sb.append(attributes[1]
				+ "行动力 ");
		}
		return sb.toString();
	}

	/**
	 * Scopes other than 1 and 2 give an empty string, so nothing is added to the description.
	 */
	private static String describeTargetScope(int scope) {
		switch (scope) {
		case 1 : {
			return "单体";
		}
		case 2 : {
			return "全体";
		}
		default : {
			return "";
		}
		}
	}
}
