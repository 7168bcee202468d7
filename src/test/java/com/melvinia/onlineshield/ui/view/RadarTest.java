/*
 * Exercises MainActivity2's radar view and the loop behind it. The tests cover the licence gate on
 * a tap, hosts dropped onto the radar after a Wi-Fi broadcast, how falling points behave on radars
 * in state 2 and state 1, and the shutdown of the loop thread and the fragment's timer. The
 * helpers at the end read or change mLoop's point and ripple lists only while holding the lock on
 * the view's SurfaceHolder. setUp idles past the intro animation, and tearDown destroys the
 * activity only if a test has not already done so.
 */
package com.melvinia.onlineshield.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.TestServer;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.LicenceType;
import com.melvinia.onlineshield.main.MainActivity2;
import com.melvinia.onlineshield.ui.RadarFragment;
import com.melvinia.onlineshield.ui.dialogs.LimitExceededDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    private ActivityController<MainActivity2> mController;
    private MainActivity2 mActivity;
    private RadarAnimatedView mRadar;

    @Before
    public void setUp() {
        TestServer.start();
        mController = Robolectric.buildActivity(MainActivity2.class).setup();
        mActivity = mController.get();
        mRadar = mActivity.findViewById(R.id.radar);
        // The intro animation ends before the fragment moves the shield.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        if (!mActivity.isDestroyed()) {
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void radarTapConnectsOnlyPastTheLicenceGate() {
        // With the expired start-up licence, the tap below must leave the state at 1 and open
        // LimitExceededDialog.
        mActivity.mRadarFragment.setState(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mRadar.getState());

        mRadar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mRadar.getState());
        assertNotNull(mActivity.getFragmentManager()
                .findFragmentByTag(LimitExceededDialog.class.getCanonicalName()));

        // An end of Long.MAX_VALUE never passes, so the next tap gets through the gate and moves
        // the state to 3.
        mActivity.mLicenseStatus = new LicenceStatus(0, Long.MAX_VALUE, true, true, true, false,
                LicenceType.PREMIUM, null, false);
        mRadar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, mRadar.getState());
    }

    @Test
    public void wifiBroadcastOnLoopbackDropsDiscoveredHostsOnTheRadar() throws Exception {
        TestServer.loopbackWifi("home", "127.0.0.7", 0x00ffffff); // 255.255.255.0

        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // A pooled host spawns within the loop's 6.5 s; the device's own address never does.
        TestServer.await(() -> !falling().isEmpty());
        // Each text is either localhost or a 127.0.0.x address, and never the device's own
        // 127.0.0.7.
        for (String text : falling().split("\n")) {
            assertTrue(text, text.equals("localhost") || text.startsWith("127.0.0."));
            assertNotEquals("127.0.0.7", text);
        }
    }

    @Test
    public void pointsRippleOnConnectedRadarAndBlinkPastAnUnprotectedOne() {
        mRadar.setState(2);
        // below is made with a y five pixels past the view's height, and onSphere with its
        // position equal to its target point.
        FallingPoint below = new FallingPoint(10, mRadar.getHeight() + 5, new Point(10, 0), 1,
                "below", true);
        FallingPoint onSphere = new FallingPoint(50, 50, new Point(50, 50), 40, "on", true);
        add(below);
        add(onSphere);

        // In state 2 a ripple appears; once it is gone, onSphere is gone too, while below remains
        // and no blink has started.
        TestServer.await(() -> ripples() > 0);
        TestServer.await(() -> ripples() == 0 && !has(onSphere));
        assertTrue(has(below));
        assertEquals(0, mRadar.mBlinkStart);

        // Switching to state 1 must start a blink, making mBlinkStart non-zero, and remove below.
        mRadar.setState(1);
        TestServer.await(() -> mRadar.mBlinkStart != 0 && !has(below));
    }

    @Test
    public void closingTheScreenEndsTheLoopAndTheBounceTimer() throws Exception {
        // mTimer is private in RadarFragment, so reflection reads the fragment's own Timer.
        Field timerField = RadarFragment.class.getDeclaredField("mTimer");
        timerField.setAccessible(true);
        Timer bounceTimer = (Timer) timerField.get(mActivity.mRadarFragment);

        mController.pause().stop().destroy();

        // Waits up to 2 s for the loop thread to end after destroy.
        mRadar.mLoop.join(2000);
        assertFalse(mRadar.mLoop.isAlive());
        // Timer.schedule throws IllegalStateException for a new task once the timer has been
        // cancelled or its thread has ended, so this shows destroy stopped it.
        assertThrows(IllegalStateException.class, () -> bounceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    private void add(FallingPoint point) {
        // Every helper synchronises on the SurfaceHolder, so these reads and writes are serialised
        // with any other code that takes the same lock.
        synchronized (mRadar.getHolder()) {
            mRadar.mLoop.mFallingPoints.add(point);
        }
    }

    private boolean has(FallingPoint point) {
        synchronized (mRadar.getHolder()) {
            return mRadar.mLoop.mFallingPoints.contains(point);
        }
    }

    private int ripples() {
        synchronized (mRadar.getHolder()) {
            return mRadar.mLoop.mRippleEffects.size();
        }
    }

    private String falling() {
        StringBuilder texts = new StringBuilder();
        synchronized (mRadar.getHolder()) {
            for (FallingPoint point : mRadar.mLoop.mFallingPoints) {
                texts.append(point.getText()).append('\n');
            }
        }
        // trim drops the last newline, so with no points the result is empty, which the wait in
        // the loopback test treats as nothing spawned yet.
        return texts.toString().trim();
    }
}
