/*
 * Reads equipment stat bonuses from a binary stream, with a field layout chosen by type. Some
 * bytes are read and discarded so the stream stays aligned for the next record. Most types then
 * put a signed stat line in front of the loaded description. The battle hooks do nothing:
 * createEffects gives null and canRevive gives false, so Item.use has no effect for equipment.
 */
package items;

import app.state.Actor;
import app.state.Hero;

import java.io.DataInputStream;
import java.io.IOException;

public final class Equipment extends Item {

	public short attack     = 0;
	public short defense    = 0;
	public short speed      = 0;
	public short intellect  = 0;
	public byte hpRegenPercent      = 0;
	public byte mpRegenPercent   = 0;
	private byte tier       = 0;
	public byte mode       = 0;
	public short hpBonus    = 0;
	public short maxHpBonus    = 0;
	public short maxMpBonus = 0;
	private short cost = 0;
	public byte count      = 0;
	public short value      = 0;
	/**
	 * multiplier starts at 1 and is overwritten only by type 18.
	 */
	public short multiplier = 1;

	public Equipment(byte type) {
		super(type);
	}

	public final void load(DataInputStream dis) {
		StringBuffer sb;
		switch (type) {
		case 4:
			try {
				loadBase(dis);
				attack = dis.readShort();
				defense = dis.readShort();
				speed = dis.readShort();
				// These two bytes are read only to move the stream past them, and the values are
				// not kept.
				dis.readByte();
				dis.readByte();
				// description
				sb = new StringBuffer();
				// Type 4 passes 0 for intellect, so its stat line never names intellect.
				sb.append(describeStats(attack, defense, speed, 0));
				sb.append(getDescription());
				setDescription(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// Types 6 and 10 share the same field layout.
		case 6:
			try {
				loadBase(dis);
				attack = dis.readShort();
				defense = dis.readShort();
				speed = dis.readShort();
				intellect = dis.readShort();
				dis.readByte();
				dis.readByte();
				count = dis.readByte();
				// description
				sb = new StringBuffer();
				sb.append(describeStats(attack, defense, speed, intellect));
				sb.append(getDescription());
				setDescription(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 10:
			try {
				loadBase(dis);
				attack = dis.readShort();
				defense = dis.readShort();
				speed = dis.readShort();
				intellect = dis.readShort();
				dis.readByte();
				dis.readByte();
				count = dis.readByte();
				// description
				sb = new StringBuffer();
				sb.append(describeStats(attack, defense, speed, intellect));
				sb.append(getDescription());
				setDescription(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// Type 7 also reads HP and MP regeneration percents, and the bytes around the count are
		// skipped.
		case 7:
			try {
				loadBase(dis);
				attack = dis.readShort();
				defense = dis.readShort();
				speed = dis.readShort();
				intellect = dis.readShort();
				hpRegenPercent = dis.readByte();
				mpRegenPercent = dis.readByte();
				dis.readByte();
				count = dis.readByte();
				dis.readByte();
				// description
				sb = new StringBuffer();
				sb.append(describeStats(attack, defense, speed, intellect));
				sb.append(getDescription());
				setDescription(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// Type 9 skips one byte before its stats and reads no intellect.
		case 9:
			try {
				loadBase(dis);
				dis.readByte();
				attack = dis.readShort();
				defense = dis.readShort();
				speed = dis.readShort();
				hpRegenPercent = dis.readByte();
				mpRegenPercent = dis.readByte();
				dis.readByte();
				// description
				sb = new StringBuffer();
				sb.append(describeStats(attack, defense, speed, 0));
				sb.append(getDescription());
				setDescription(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// Type 18 reads its stats as bytes and widens them into shorts, and it builds no
		// description.
		case 18: {
			try {
				loadBase(dis);
				value = dis.readShort();
				mode = dis.readByte();
				multiplier = dis.readByte();
				attack = dis.readByte();
				defense = dis.readByte();
				speed = dis.readByte();
				maxHpBonus = dis.readByte();
				maxMpBonus = dis.readByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}

	/**
	 * Stats equal to zero are left out, and the others are signed. For example, (5, -3, 0, 0)
	 * gives "攻+5 防-3 ".
	 */
	private static String describeStats(int atk, int def, int spd, int intl) {
		StringBuffer sb = new StringBuffer();
		if (atk != 0) {
			sb.append("攻" + (atk >= 0 ? "+" : "") + atk + " ");
		}
		if (def != 0) {
			sb.append("防" + (def >= 0 ? "+" : "") + def + " ");
		}
		if (spd != 0) {
			sb.append("速" + (spd >= 0 ? "+" : "") + spd + " ");
		}
		if (intl != 0) {
			sb.append("智" + (intl >= 0 ? "+" : "") + intl + " ");
		}
		return sb.toString();
	}

	/**
	 * 取得效果
	 */
	public final Actor[] createEffects(Hero user, Hero target) {
		// Equipment has no battle visuals, so callers get null here.
		return null;
	}

	protected final void applyEffect(Hero user, Hero target) {
	}

	protected final void applyToSelf(Hero user) {
	}

	public final boolean canRevive() {
		return false;
	}
}
