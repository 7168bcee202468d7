/*
 * Models a button that shrinks toward 0.8 of its size while pressed and grows back to full size
 * when released, at a rate tied to elapsed milliseconds. press and release set the direction,
 * update moves the scale, and getDrawRect turns the scale into a rectangle around the centre,
 * eased by smoothStep.
 */
package com.melvinia.onlineshield.ui;

import android.graphics.Rect;

public class ShieldButton {
    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.8f;
    private static final float SCALE_SPEED = 0.0019999999f;
    private boolean pressed;
    private static final long CLICK_DURATION = 100;
    private int x, y, sideX, sideY;
    private float scale;

    public ShieldButton(Rect imageRect) {
        // The sides are half-extents, so the drawn rectangle spans twice sideX by twice sideY.
        this(imageRect.centerX(), imageRect.centerY(), imageRect.width()/2, imageRect.height()/2);
    }

    public ShieldButton(int x, int y, int sideX, int sideY) {
        this.x = x;
        this.y = y;
        this.sideX = sideX;
        this.sideY = sideY;
        scale = 1.0f;
    }

    public Rect getDrawRect() {
        // smoothStep maps scale 0.8..1.0 onto 0..1. For example, 0.9 gives x=0.5, the curve gives
        // 0.5, and the drawn scale is 0.8+0.2*0.5 = 0.9.
        float scale = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * smoothStep(MIN_SCALE, MAX_SCALE, this.scale);
        int scaledSideX = (int) (this.sideX * scale);
        int scaledSideY = (int) (this.sideY * scale);


        return new Rect(x - scaledSideX, y - scaledSideY,
                x + scaledSideX, y + scaledSideY);
    }

    public void press() {
        pressed = true;
    }

    public void release() {
        pressed = false;
    }

    public static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    public float smoothStep(float edge0, float edge1, float x) {
        // Scale, bias and saturate x to 0..1 range
        x = clamp((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        // Evaluate polynomial
        return x * x * (3.0f - 2.0f * x);
    }

    public void update(long elapsedTime ) {
        if (pressed && scale > MIN_SCALE) {
            // At 0.002 per ms, the full 0.2 shrink takes about 100 ms; the clamp stops overshoot
            // on long frames.
            scale -= elapsedTime * SCALE_SPEED;
            if (scale < MIN_SCALE)
                scale = MIN_SCALE;
        }if (!pressed && scale < MAX_SCALE) {
            scale += elapsedTime * SCALE_SPEED;
            if (scale > MAX_SCALE)
                scale = MAX_SCALE;
        }
    }

    public boolean isPressed() {
        return pressed;
    }
}
