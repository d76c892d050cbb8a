package game.npc;

/**
 * A named line of text that a character can say.
 */
public final class Dialogue {
    public final String text;

    Dialogue(String text) {
        this.text = text;
    }
}
