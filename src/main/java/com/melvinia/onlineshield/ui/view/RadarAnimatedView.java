package com.melvinia.onlineshield.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.ui.EllipsePoint;
import com.melvinia.onlineshield.ui.PulsingRing;
import com.melvinia.onlineshield.ui.ShieldButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The radar behind the shield: a sphere with pulsing rings and points orbiting it, a dome that
 * follows the shield, and the hosts of the network falling onto it. One AnimationLoop moves the
 * falling points and ripples on its own thread and asks for a redraw; onDraw draws everything in
 * the colours of the state (1 disconnected, 2 connected, 3 connecting).
 */
public class RadarAnimatedView extends SurfaceView {

    /**
     * Milliseconds that the red edge of redGradientBlink takes to fade.
     */
    private static final long BLINK_DURATION = 600;

    /**
     * The longest step that the rings and orbiting points take between two draws, so they do not
     * jump after a pause.
     */
    private static final long MAX_STEP = 100;

    /**
     * The sphere's radius as a part of the view's smaller side.
     */
    private static final float SPHERE_SIZE = 0.35f;

    private static final float TWO_PI = 6.2831855f;

    /**
     * The loop that moves the falling points and ripples, started when the view is attached.
     */
    final AnimationLoop mLoop;
    private boolean mLoopStarted;
    private boolean mAttached;
    private boolean mHostPaused;

    private volatile int mState;
    // Y of the shield's centre; NaN until RadarFragment first moves the dome.
    private float mDomePosition = Float.NaN;
    // Uptime of the last redGradientBlink, 0 before any.
    volatile long mBlinkStart;

    private volatile Point mSphereCenter = new Point();
    private volatile float mSphereRadius;
    private RadialGradient mBlinkGradient;

    private final List<OnClickListener> mClickListeners = new ArrayList<>();
    private final PulsingRing[] mRings = {
            new PulsingRing(0.01f), new PulsingRing(0.6f), new PulsingRing(1.2f)};
    private final EllipsePoint[] mOrbitPoints = new EllipsePoint[4];
    private long mLastDraw;

    private final Random mRandom = new Random();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBlinkPaint = new Paint();
    private final float mDensity;

    public RadarAnimatedView(Context context) {
        this(context, null);
    }

    public RadarAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drawn in onDraw within the view hierarchy, like any other view.
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);

        mLoop = new AnimationLoop(getHolder(), this);
        mLoop.setDaemon(true);

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnClickListener listener : mClickListeners) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Adds a listener that gets each click on the radar, with this view (id R.id.radar).
     */
    public void addOnClickListener(OnClickListener listener) {
        mClickListeners.add(listener);
    }

    /**
     * The state before the fragment's first transition: the dome rests where that state puts it.
     */
    public void setInitialState(int state) {
        mState = state;
        mDomePosition = Float.NaN;
        invalidate();
    }

    public void setState(int state) {
        mState = state;
        invalidate();
    }

    public int getState() {
        return mState;
    }

    /**
     * The animated property "DomePosition": the Y of the shield's centre, which the dome follows.
     */
    public void setDomePosition(float y) {
        mDomePosition = y;
        invalidate();
    }

    public void setConnectionMobile(boolean mobile) {
        mLoop.setConnectionMobile(mobile);
    }

    /**
     * Hands a host to the loop's pool, from which it falls onto the radar. The loop exists from
     * the view's construction, so it always takes the text.
     */
    public boolean addPoint(String text) {
        synchronized (mLoop.mFallingPoints) {
            mLoop.addPoint(text, false);
        }
        return true;
    }

    /**
     * A point that falls from above the sphere, on a random side of its middle.
     */
    public FallingPoint getNewPoint(String text) {
        Point center = mSphereCenter;
        float radius = mSphereRadius;
        boolean left = mRandom.nextBoolean();
        float offset = (0.1f + 0.6f * mRandom.nextFloat()) * radius;
        float x = center.x + (left ? -offset : offset);
        float y = center.y - radius - 0.2f * radius * mRandom.nextFloat();
        return new FallingPoint(x, y, center, radius, text, left);
    }

    /**
     * Flashes the view's edge red; called by the loop when a point falls past an unprotected
     * radar.
     */
    public void redGradientBlink() {
        mBlinkStart = SystemClock.uptimeMillis();
        postInvalidate();
    }

    public void onPause() {
        mHostPaused = true;
        updateLoop();
    }

    public void onResume() {
        mHostPaused = false;
        updateLoop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        if (!mLoopStarted) {
            mLoopStarted = true;
            mLoop.setRunning(true);
            mLoop.startAnimation(true);
            mLoop.start();
        }
        updateLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        // A detached radar is not attached again: its loop ends.
        mLoop.setRunning(false);
        updateLoop();
        super.onDetachedFromWindow();
    }

    /**
     * The loop runs only while the view is attached and its host is not paused.
     */
    private void updateLoop() {
        if (mAttached && !mHostPaused) {
            mLoop.unpause();
        } else {
            mLoop.pause();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = Math.min(w, h) * SPHERE_SIZE;
        mSphereCenter = new Point(w / 2, h / 2);
        mSphereRadius = radius;
        for (int i = 0; i < mOrbitPoints.length; i++) {
            mOrbitPoints[i] = new EllipsePoint(radius * 1.25f, radius * 0.3f, "",
                    i * TWO_PI / mOrbitPoints.length);
        }
        if (w > 0 && h > 0) {
            mBlinkGradient = new RadialGradient(w / 2f, h / 2f, Math.max(w, h) * 0.75f,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.RED},
                    new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP);
            mBlinkPaint.setShader(mBlinkGradient);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        long step = mLastDraw == 0 ? 0 : Math.min(now - mLastDraw, MAX_STEP);
        mLastDraw = now;

        int color = getStateColor();
        Point center = mSphereCenter;
        float radius = mSphereRadius;

        canvas.drawColor(blend(color, Color.BLACK, 0.85f));

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        for (PulsingRing ring : mRings) {
            ring.update(step);
            mPaint.setColor(color);
            mPaint.setAlpha((int) (200 * Math.max(0, 1 - ring.getScale() / 1.8f)));
            canvas.drawCircle(center.x, center.y, radius * ring.getScale(), mPaint);
        }

        // The sphere.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setAlpha(70);
        canvas.drawCircle(center.x, center.y, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAlpha(255);
        canvas.drawCircle(center.x, center.y, radius, mPaint);

        // Points orbiting the sphere.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        for (EllipsePoint point : mOrbitPoints) {
            if (point == null) {
                continue;
            }
            point.update(step);
            float x = center.x + point.getX();
            float y = center.y + point.getY();
            canvas.drawCircle(x, y, 3 * mDensity, mPaint);
            if (!point.getText().isEmpty()) {
                canvas.drawText(point.getText(), x + 6 * mDensity, y, mTextPaint);
            }
        }

        // The dome around the shield.
        float domeY = Float.isNaN(mDomePosition) ? getRestDomePosition() : mDomePosition;
        mPaint.setColor(color);
        mPaint.setAlpha(110);
        canvas.drawCircle(center.x, domeY, radius * 0.55f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(blend(color, Color.WHITE, 0.5f));
        canvas.drawCircle(center.x, domeY, radius * 0.55f, mPaint);

        // The loop changes the points and ripples while holding the holder.
        synchronized (getHolder()) {
            synchronized (mLoop.mFallingPoints) {
                for (FallingPoint point : mLoop.mFallingPoints) {
                    drawFallingPoint(canvas, point);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            synchronized (mLoop.mRippleEffects) {
                for (RippleEffect ripple : mLoop.mRippleEffects) {
                    mPaint.setColor(blend(color, Color.WHITE, 0.4f));
                    mPaint.setAlpha(ripple.getAlpha());
                    canvas.drawCircle(ripple.getX(), ripple.getY(),
                            ripple.getRadius() * mDensity, mPaint);
                }
            }
        }

        ShieldButton button = mLoop.mShieldButton;
        if (button != null) {
            Rect rect = button.getDrawRect();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(color);
            canvas.drawOval(rect.left, rect.top, rect.right, rect.bottom, mPaint);
        }

        long blinkAge = now - mBlinkStart;
        if (mBlinkStart != 0 && blinkAge < BLINK_DURATION && mBlinkGradient != null) {
            mBlinkPaint.setAlpha((int) (255 * (1 - blinkAge / (float) BLINK_DURATION)));
            canvas.drawRect(0, 0, getWidth(), getHeight(), mBlinkPaint);
        }
    }

    /**
     * A white dot with its host's text beside it, on the side it falls on, both at its alpha.
     */
    private void drawFallingPoint(Canvas canvas, FallingPoint point) {
        Point pos = point.getPos();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(point.getAlpha());
        canvas.drawCircle(pos.x, pos.y, 4 * mDensity, mPaint);

        String text = point.getText();
        if (!text.isEmpty()) {
            mTextPaint.setAlpha(point.getAlpha());
            float gap = 8 * mDensity;
            float x = point.isLeft() ? pos.x - gap - mTextPaint.measureText(text) : pos.x + gap;
            canvas.drawText(text, x, pos.y + mTextPaint.getTextSize() / 3, mTextPaint);
        }
    }

    /**
     * Where the dome rests before it is first moved: on the sphere while connected or connecting,
     * at the bottom otherwise.
     */
    private float getRestDomePosition() {
        if (mState == 2 || mState == 3) {
            return mSphereCenter.y;
        }
        return getHeight() - mSphereRadius * 0.2f;
    }

    private int getStateColor() {
        int res;
        if (mState == 2) {
            res = R.color.bottom_green;
        } else if (mState == 3) {
            res = R.color.orange;
        } else {
            res = R.color.bottom_red;
        }
        return getContext().getColor(res);
    }

    /**
     * Mixes the part amount of other into color.
     */
    private static int blend(int color, int other, float amount) {
        float keep = 1 - amount;
        return Color.rgb(
                (int) (Color.red(color) * keep + Color.red(other) * amount),
                (int) (Color.green(color) * keep + Color.green(other) * amount),
                (int) (Color.blue(color) * keep + Color.blue(other) * amount));
    }
}
