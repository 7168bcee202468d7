package com.melvinia.onlineshield.ui.view;

/**
 * A ring that grows from the spot where a falling point splashed down and fades while it grows.
 * Once it has faded it is frozen, and AnimationLoop drops it.
 */
public class RippleEffect {
    /**
     * Milliseconds from the splash until the ring has faded out.
     */
    private static final long DURATION = 1000;

    /**
     * Growth of the radius in dp per millisecond: 60 dp after a second.
     */
    private static final float GROWTH = 0.06f;

    private final int x, y;
    private long age;

    public RippleEffect(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void update(long timeDiff) {
        age += timeDiff;
    }

    public boolean isFrozen() {
        return age >= DURATION;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * The radius in dp.
     */
    public float getRadius() {
        return Math.min(age, DURATION) * GROWTH;
    }

    /**
     * 255 at the splash, falling evenly to 0 when frozen.
     */
    public int getAlpha() {
        return (int) (255 * (1 - Math.min(age, DURATION) / (float) DURATION));
    }
}
