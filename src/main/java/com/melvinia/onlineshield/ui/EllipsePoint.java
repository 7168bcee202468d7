package com.melvinia.onlineshield.ui;

public class EllipsePoint {
    // These are the x and y radii of the ellipse
    private float radiusX;
    private float radiusY;

    // current angle of the point on the ellipse
    public float pointAngle;
    // speed per ms
    private final float RADIAL_SPEED = 0.00015707963f;
    private final float MAX_ANGLE = 6.2831855f;


    private String text;

    public EllipsePoint(float ellipseWidth, float ellipseHeight, String text, float pointAngle) {
        radiusX = ellipseWidth;
        radiusY = ellipseHeight;
        this.text = text;
        this.pointAngle = pointAngle;
    }

    /**
     * Only one turn is subtracted, so an elapsedTime over 40 s leaves the angle above 2π until the
     * next calls.
     */
    public void update(long elapsedTime) {
        // increase the angle over time
        pointAngle += elapsedTime * RADIAL_SPEED;

        // keep the angle between 0 and 2 * PI
        if (pointAngle >= MAX_ANGLE) {
            pointAngle -= MAX_ANGLE;
        }
    }

    /**
     *
     * @return The x position of the point
     */
    public float getX() {
        return radiusX * (float) Math.cos(pointAngle);
    }

    /**
     *
     * @return The y position of the point
     */
    public float getY() {
        return radiusY * (float) Math.sin(pointAngle);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
