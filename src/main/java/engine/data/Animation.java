package engine.data;

/**
 * A played animation: its frames, the animation that follows it and the playing position.
 */
public final class Animation {
    private final Frame[] frames;
    private final int next;
    private boolean loop;
    private int index = 0;
    private int ticks = 0;
    private boolean played = false;

    public Animation(Frame[] frames, int next, boolean loop) {
        this.frames = frames;
        this.next = next;
        this.loop = loop;
    }

    /** A fresh copy of this animation, starting at the given frame. */
    public Animation start(int frame) {
        Animation a = new Animation(frames, next, loop);
        a.index = Math.max(0, Math.min(frame, frames.length - 1));
        return a;
    }

    public Frame getCurrentFrame() {
        return frames.length == 0 ? null : frames[Math.min(index, frames.length - 1)];
    }

    public int getIndex() {
        return index;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** The animation to play after this one, or -1 for none. */
    public int getNext() {
        return next;
    }

    /** Advances one tick. A looping animation starts over; any other stays on its last frame. */
    public void tick() {
        Frame f = getCurrentFrame();
        if (f == null || (played && !loop)) {
            return;
        }
        if (++ticks >= f.duration) {
            ticks = 0;
            if (++index >= frames.length) {
                played = true;
                index = loop ? 0 : frames.length - 1;
            }
        }
    }

    /** True once the animation has played to its end at least once. */
    public boolean isDone() {
        return played || frames.length == 0;
    }
}
