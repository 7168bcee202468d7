package com.melvinia.onlineshield.ui.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import com.melvinia.onlineshield.ui.ShieldButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Worker thread that advances falling points, ripples and the shield button about 60 times a
 * second and then asks the view to redraw.
 */
public class AnimationLoop extends Thread {
    private final String TAG = "ANIMATION_LOOP";
    private final long FPS = 60;
    private volatile boolean running = false;
    /**
     * Handle to the surface manager object we interact with.
     */
    private final SurfaceHolder holder;
    private RadarAnimatedView view;
    private float averageFrameTime = 0;
    /**
     * List of all points that are currently falling.
     */
    List<FallingPoint> mFallingPoints;

    /**
     * List of all ripple effects that are currently drawn.
     */
    List<RippleEffect> mRippleEffects;

    // Pool of addresses waiting to be shown as falling points.
    private final Queue<String> mPointPool;

    /**
     * 650 * 10 = 6500 ms between spawn attempts.
     */
    private static final long SPAWN_INTERVAL = 650 * 10;
    private boolean mPaused;
    private Object mPauseLock;

    /**
     * Flag indicating if connection is considered as mobile or WiFI.
     */
    private boolean isConnectionMobile = false;

    /**
     * Red paint created when the loop starts.
     */
    private Paint paint;

    public AnimationLoop(SurfaceHolder surfaceHolder, RadarAnimatedView view) {
        holder = surfaceHolder;
        this.view = view;
        mFallingPoints = new LinkedList<>();
        mRippleEffects = new LinkedList<>();
        mPointPool = new LinkedList<>();
        // runAnimation starts false, so the loop ticks but updates nothing until startAnimation is
        // called.
        stopAnimation();
        mPaused = false;
        mPauseLock = new Object();
    }

    /**
     * Enable display of falling points adjusted for mobile network
     */
    public void setConnectionMobile(boolean set) {
        isConnectionMobile = set;
        Log.e("CONNECTION", "isConnectionMobile = " + set);
    }

    public void setRunning(boolean running) {
        // Wakes a paused loop, so that it sees running and ends.
        synchronized (mPauseLock) {
            this.running = running;
            mPauseLock.notifyAll();
        }
        Log.d(TAG, "Running set to : " + this.running);
    }

    public void stopAnimation() {
        runAnimation = false;
    }

    /**
     * The boom flag is ignored. The text is only queued for spawnFallingStar.
     */
    public void addPoint(String pointText, boolean boom) {
        mPointPool.add(pointText);
    }

    public void startAnimation(boolean state) {
        runAnimation = true;
        Log.d(TAG, "Animation started");
    }

    /**************************Animation******************************/
    private boolean runAnimation;

    /**
     * The main loop, executes every certain number of milliseconds(see FPS
     * rate) and updates and draws the elements at the specific time of updating
     */
    @Override
    public void run() {
        long beginTime = System.currentTimeMillis();
        long timeDiff;
        long sleepTime;
        paint = new Paint();
        paint.setColor(Color.RED);

        long cooldown = 0;

        // The loop ends once setRunning(false) is called or the thread is interrupted.
        while (running) {
            long frameStart = System.currentTimeMillis();
            // This is the time since the previous frame started, including its sleep and any
            // pause.
            timeDiff = frameStart - beginTime;
            // An exponential moving average of the frame time in ms: steady 17 ms frames converge
            // to 17.
            averageFrameTime = 0.95f * averageFrameTime + 0.05f * timeDiff;

            // Spawn time counts even while runAnimation is false, so points still spawn while
            // updates are stopped.
            cooldown += timeDiff;
            if (cooldown > SPAWN_INTERVAL) {
                spawnFallingStar();
                cooldown = 0;
            }

            if (runAnimation) {
                // Any exception in a frame's update is dropped, and the loop carries on with the
                // next frame.
                try {
                        // Updates hold the holder's monitor so they do not interleave with other
                        // code synchronizing on it.
                        synchronized (holder) {
                            updateFallingPoints(timeDiff);
                            updateRippleEffects(timeDiff);

                            updateShieldButton(timeDiff);

                            view.postInvalidate();
                        }
                } catch (Exception e) {
                    // do nothing
                }
            }

            // 1000 / 60 is 16 ms in integer division. A frame that took 6 ms sleeps 10 ms.
            sleepTime = 1000 / FPS - (System.currentTimeMillis() - frameStart);

            try {
                if (sleepTime > 0) {
                    // slow down
                    sleep(sleepTime);
                } else {
                    // make sure we actually give up the thread processing so UI gets it
                    sleep(10);
                }
            } catch (InterruptedException e) {
                return;
            }
            // Possibly pause the thread
            synchronized (mPauseLock) {
                // The while loop rechecks mPaused and running after every wakeup. An interrupt
                // ends the loop.
                while (mPaused && running) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // the next frame's time difference also includes the time paused
                beginTime = frameStart;
            }
        }
    }

    private void updateShieldButton(long timeDiff) {
        if (mShieldButton != null) {
            mShieldButton.update(timeDiff);
        }
    }

    /**
     * Spawn a falling point.
     * Called from the main loop every |SPAWN_INTERVAL| milliseconds.
     */
    private void spawnFallingStar() {
        synchronized (mFallingPoints) {
            // On a mobile connection points are spawned without text.
            if (isConnectionMobile) {
                mFallingPoints.add(view.getNewPoint(""));
            } else if (!mPointPool.isEmpty() && mFallingPoints.size() < mPointPool.size()) {
                String pointText = mPointPool.poll();
                if (pointText == null) {
                    return;
                }
                String elementInPool = truncateAddress(pointText);

                boolean okToAdd = elementInPool != null;
                // A text that is already falling is not added twice.
                for (FallingPoint s : mFallingPoints) {
                    if (s.getText().equals(elementInPool)) {
                        okToAdd = false;
                    }
                }
                if (okToAdd) {
                    mFallingPoints.add(view.getNewPoint(elementInPool));
                }
                // The shown text is queued again, so the pool cycles. The truncated form is what
                // returns to the pool.
                if (!mPointPool.contains(elementInPool)) {
                    mPointPool.add(elementInPool);
                }
            }
        }
    }

    // Shield button updated by the loop
    ShieldButton mShieldButton;

    public void setButtonDrawingRect(Rect rect) {
        mShieldButton = new ShieldButton(rect);
    }

    /**
     * Truncate an address longer than 15 characters.
     */
    private String truncateAddress(String elementInPool) {
        // A 20-character address becomes its first 10 characters plus "...", 13 in all. Exactly 15
        // characters are kept whole.
        if (elementInPool.length() > 15) {
            elementInPool = elementInPool.substring(0, 10) + "...";
        }
        return elementInPool;
    }

    /**
     * Spawn a ripple effect at the given position.
     */
    public void spawnRippleEffect(int x, int y) {
        synchronized (mRippleEffects) {
            mRippleEffects.add(new RippleEffect(x, y));
        }
    }

    /**
     * Update all ripple effects and remove any that are "frozen"
     */
    private void updateRippleEffects(long timeDiff) {
        // Removals are collected first, so the list is not modified while it is being iterated.
        List<RippleEffect> toRemove = new ArrayList<>();
        synchronized (mRippleEffects) {
            for (RippleEffect point : mRippleEffects) {
                point.update(timeDiff);
                if (point.isFrozen()) {
                    toRemove.add(point);
                }
            }
            for (RippleEffect point : toRemove) {
                mRippleEffects.remove(point);
            }
        }
    }

    /**
     * Update all points items and handle any needed logic if that is the case.
     */
    private void updateFallingPoints(long timeDiff) {
        List<FallingPoint> toRemove = new ArrayList<>();
        for (FallingPoint point : mFallingPoints) {
            point.update(timeDiff);

            // Only in view state 2 does a point that reached its cutoff splash, ripple, fade and
            // then get removed. In other states, leaving past the bottom triggers redGradientBlink
            // and removal.
            if (view.getState() == 2) {
                if (point.isDone() && point.isBoom()) {
                    toRemove.add(point);
                } else if (point.isDone() && !point.isBoom()) {
                    // boom() clears isDone, so the same point is removed only after its fade sets
                    // done again.
                    point.boom();
                    spawnRippleEffect(point.getPos().x, point.getPos().y);
                }
            }

            if (point.getPos().y > view.getHeight() && view.getState() != 2) {
                view.redGradientBlink();
                toRemove.add(point);
            }

        }
        for (FallingPoint point : toRemove) {
            mFallingPoints.remove(point);
        }
    }

    /**
     * Pause animation.
     */
    public void pause() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }

    /**
     * Unpause animation.
     */
    public void unpause() {
        // notifyAll wakes the loop blocked in mPauseLock.wait().
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    /**
     * Check if animation is running.
     */
    public boolean isRunning() {
        return running;
    }
}
