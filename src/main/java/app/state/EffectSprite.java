package app.state;

/**
 * A one-shot effect animation, such as a spell or a speech bubble, drawn as an overlay.
 */
public final class EffectSprite extends Actor {
    public EffectSprite(String resourceName) {
        super((byte) 0);
        spriteName = resourceName;
    }
}
