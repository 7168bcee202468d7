/*
 * Grows a ring's scale linearly with elapsed time and wraps it back to 0.01 once it passes 1.8, so
 * the pulse repeats.
 */
package com.melvinia.onlineshield.ui;

public class PulsingRing {

    private final float SCALE_GROWTH = 0.05f;
    private final float MAXIMUM_SCALE = 1.8f;
    private float scale;

    public PulsingRing(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void update(long elapsedTime) {
        // For example, 16 ms adds 16*0.05/100 = 0.008.
        scale += (elapsedTime* SCALE_GROWTH)/100;
        if (scale > MAXIMUM_SCALE)
            scale = 0.01f;
    }
}
