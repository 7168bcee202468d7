package com.melvinia.onlineshield;

import android.os.Build;

/**
 * Facts about this device.
 */
public final class Device {

    private Device() {
    }

    /**
     * Maker and model, e.g. "Google Pixel 7".
     */
    public static String getName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
