package com.melvinia.onlineshield.ui.view;

import android.graphics.Point;

import com.melvinia.onlineshield.Vector;

/**
 * This class is a single element which falls down on the radar surface.
 */
public class FallingPoint {
    /**
     * Cut off distance for each element (approximate)
     */
    private static final float CUTOFF_DISTANCE_MIN = 0.085f;
    private static final float CUTOFF_DISTANCE_MAX = 0.094f;

    private static final float MIN_SPEED = 0.87f;
    private static final float MAX_SPEED = 0.9f;

    private static final float FADE_SPEED = 15;

    /**
     * Distance from the center for which element dies
     */
    private float cutoffDistance;

    /**
     * Speed which a given element falls down with.
     */
    private float fallingSpeed;

    private float x, y;
    /**
     * Center of the rain sphere
     */
    private final Point sphereCenter;

    private final float sphereRadius;

    /***************************************/
    private final String text;
    // Alpha and visibility of the element
    private float alpha;
    // Set once the point reached its cutoff distance or faded out.
    private boolean isDone;

    // While true, update() fades the point out and sets done when alpha reaches zero.
    private boolean boom;

    // Is this point falling on the left side of the sphere
    private boolean left;

    public FallingPoint(float x, float y, Point sphereCenter, float sphereRadius,
                        String pointText, boolean left) {
        this.x = x;
        this.y = y;
        this.sphereCenter = sphereCenter;
        this.sphereRadius = sphereRadius;
        this.text = pointText;

        alpha = 255;
        isDone = false;
        boom = false;
        this.left = left;

        // Adjust speed a little bit so that different pieces are falling at different speed
        fallingSpeed = (float) Math.random() * (MAX_SPEED - MIN_SPEED) + MIN_SPEED;
        // Adjust cutoff distance as well
        cutoffDistance = // sphereRadius in px, roughly
                (1 - ((float) Math.random() * (CUTOFF_DISTANCE_MAX - CUTOFF_DISTANCE_MIN) + CUTOFF_DISTANCE_MIN))
                        * sphereRadius;
    }

    /**
     * Update the position and visibility of the element
     */
    public void update(float timeDiff) {
        // Movement scales with frame time. Speed 1 over a 16 ms frame moves about 0.27 px.
        float distance = fallingSpeed * timeDiff / 60;
        y += distance;

        // Check the distance to the sphere center
        Vector vec = new Vector(new Point((int) x, (int) y), sphereCenter);
        // Once boom is set, the fade runs every frame regardless of distance.
        if (vec.length() < cutoffDistance || boom) {

            if (!boom) {
                isDone = true;
            } else {
                // At 16 ms frames alpha drops 4 per frame, so 255 reaches zero in about 64 frames,
                // roughly one second.
                alpha -= FADE_SPEED * timeDiff / 60;
                if (alpha < 0) {
                    alpha = 0;
                    isDone = true;
                }
            }
        }
    }

    public String getText() {
        return text;
    }

    public int getAlpha() {
        return (int) alpha;
    }

    public Point getPos() {
        // A new Point is returned, so callers cannot move the element through it.
        return new Point((int) x, (int) y);
    }

    public boolean isDone() {
        return isDone;
    }

    /**
     * Are we splashing down onto the ground?
     */
    public boolean isBoom() {
        return boom;
    }

    /**
     * Mark point as splashing down onto the ground.
     */
    public void boom() {
        // Clearing isDone means the point counts as done again only after the fade finishes.
        isDone = false;
        boom = true;
    }

    /**
     * Was this element supposed to fall on the left side of the sphere?
     */
    public boolean isLeft() {
        return left;
    }


}
