package engine.data;

/**
 * One frame of an animation: a cell of the sprite sheet shown for a number of ticks.
 */
public final class Frame {
    public final int cell;
    final int duration;
    private final boolean hit;

    public Frame(int cell, int duration, boolean hit) {
        this.cell = cell;
        this.duration = duration;
        this.hit = hit;
    }

    /** True on the frame where an attack lands. */
    public boolean isHitFrame() {
        return hit;
    }
}
