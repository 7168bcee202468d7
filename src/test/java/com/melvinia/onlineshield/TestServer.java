package com.melvinia.onlineshield;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stub server of stubs/server, started once per test JVM on a free loopback port, with the
 * app's server setting pointed at it; and a wait for results that request threads post.
 */
public final class TestServer {

    private static StubServer sServer;

    private TestServer() {
    }

    /**
     * Call before anything builds RetrofitClient, which keeps the first base URL.
     */
    public static synchronized StubServer start() {
        if (sServer == null) {
            try {
                sServer = StubServer.start(0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("onlineshield.server", "http://127.0.0.1:" + sServer.port() + "/");
        }
        return sServer;
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
