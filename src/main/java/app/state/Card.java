package app.state;

import java.io.DataInputStream;
import java.io.IOException;

import app.util.Util;
import items.Consumable;

/**
 * A monster in battle. Its record in /monster.dat: id, name, sprite, level, experience given,
 * base HP, base MP, attack, defense, element power and speed (attributes 3, 5, 8, 9, 10, 11),
 * attack type, gold, drop rate in percent, drop item id, support skill id (0 for none), then a
 * byte count of attack skill ids.
 */
public final class Card extends Hero {
    public int gold = 0;
    public int dropRate = 0;
    public short dropItem = 0;
    private short supportSkill = 0;
    private short[] skills = new short[0];

    public Card() {
        type = 8;
        direction = 0;
    }

    /** Reads the monster's record and fills HP and MP. */
    public void load(DataInputStream dis) {
        try {
            id = dis.readShort();
            name = dis.readUTF();
            spriteName = dis.readUTF();
            level = dis.readShort();
            experience = dis.readInt();
            attributes[3] = dis.readShort();
            attributes[5] = dis.readShort();
            attributes[8] = dis.readShort();
            attributes[9] = dis.readShort();
            attributes[10] = dis.readShort();
            attributes[11] = dis.readShort();
            attackType = dis.readByte();
            gold = dis.readShort();
            dropRate = dis.readByte();
            dropItem = dis.readShort();
            supportSkill = dis.readShort();
            skills = new short[dis.readByte()];
            for (int i = 0; i < skills.length; i++) {
                skills[i] = dis.readShort();
            }
            attributes[2] = getMaxHp();
            attributes[4] = getMaxMp();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The skill it uses on a weakened ally, or null. */
    public Consumable getSupportSkill() {
        return GameCanvas.getConsumable(supportSkill);
    }

    /** One of its attack skills at random, or null when it has none or not the MP for it. */
    public Consumable chooseSkill() {
        if (skills.length == 0) {
            return null;
        }
        Consumable skill = GameCanvas.getConsumable(skills[Util.random(skills.length)]);
        return skill != null && getStat(4) >= skill.attributes[0] ? skill : null;
    }

    /** Takes the casting pose from the given frame before the skill plays. */
    public void beginSkill(Consumable skill, int frame) {
        setState(skill.attributes[28] == -1 ? 1 : skill.attributes[28], frame);
    }
}
