package items;

import app.state.Actor;
import app.state.Hero;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Item {

	public static final byte[] categoryIds = {
		0, 1, 2, 3, 4,
	};

	public static final String[]   CATEGORY_NAMES = { "恢复", "辅助", "魔石", "装备", "任务" };

	public short id = -1;

	/** Item type index */
	public byte type = -1;

	public String name = "";

	private String description = "";

	/** Item level */
	public short level = 0;

	/** target (use target): 1 = single, 2 = team */
	public byte targetScope = 1;

	/** target side: 1 = the opposing side (monsters for a hero), else the user's side */
	public byte targetSide = 0;

	public Item(byte type) {
		this.type = type;
	}

	public abstract void load(DataInputStream dis);

	/**
	 * 取得道具是否具有復活效果
	 */
	public abstract boolean canRevive();

	/**
	 * Use the item on the target.
	 *
	 * @param user
	 *            user
	 * @param target
	 *            target
	 */
	protected abstract void applyEffect(Hero user, Hero target);

	/**
	 * Apply self-affecting effects (e.g. costs).
	 *
	 * @param user
	 *            user
	 */
	protected abstract void applyToSelf(Hero user);

	/**
	 * Use the item.(including the self-affecting effect)
	 *
	 * @param user
	 *            user
	 * @param target
	 *            target
	 * @param targets
	 *            targets
	 */
	public final void use(Hero user, Hero target, Hero[] targets) {
		// Nothing happens, not even paying costs, when there is no user or the target that the
		// scope needs is missing. A scope other than 1 or 2 passes this check, pays costs and
		// applies nothing.
		if (user == null
				|| (targetScope == 2
						&& targets == null)
						|| (targetScope == 1
							&& target == null)) {
			return;
		}
		// Costs are paid once per use, before any effect, however many targets a team item hits.
		applyToSelf(user);
		switch (targetScope) {
		case 1:
			applyEffect(user, target);
			break;
		case 2:
			// Every element is passed on as it is, so a null slot reaches applyEffect.
			for (int i = 0; i < targets.length; i++) {
				applyEffect(user, targets[i]);
			}
			break;
		}
	}

	public abstract Actor[] createEffects(Hero user, Hero target);

	/**
	 * The stream order is id, name, description, level. Subclasses read this first and then read
	 * their own fields.
	 */
	protected final void loadBase(DataInputStream dis) throws IOException {
		id = dis.readShort();
		name = dis.readUTF();
		description = dis.readUTF();
		level = dis.readShort();
	}

	public final boolean isConsumable() {
		return type == 1
		||     type == 5
		||     id == 1001;
	}

	/**
	 * Type 18 counts as equipment even though getCategory puts it in category 2.
	 */
	public final boolean isEquipment() {
		return getCategory() == 3
		||     type == 18;
	}

	/** 描述相关的方法 ******************************************************** */

	public final String getDescription() {
		return this.description;
	}

	public final void setDescription(String desc) {
		this.description = desc;
	}

	/**
	 * get the item category.
	 *
	 * @return byte
	 */
	public final byte getCategory() {
		// The result indexes CATEGORY_NAMES (0..4). Any type not listed falls into 4.
		switch (this.type) {
		case 1 : {
			return 0;
		}
		case 5 : {
			return 1;
		}
		case 18 : {
			return 2;
		}
		case 4 :
		case 6 :
		case 7 :
		case 9 :
		case 10 : {
			return 3;
		}
		default : {
			return 4;
		}
		}
	}
}
