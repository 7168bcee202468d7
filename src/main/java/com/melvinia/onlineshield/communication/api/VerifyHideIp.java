package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

/**
 * Checks that traffic leaves through the VPN by asking two IP-echo servers, one routed through the
 * tunnel and one not.
 */
public class VerifyHideIp {
    private static final String TAG = "VerifyHideIp";

    private final Context mContext;

    public VerifyHideIp(Context context) {
        mContext = context;
    }

    /**
     * Returns true if the routed and the not routed server report different IPs, i.e. the traffic
     * goes through the VPN, and false if both report the same IP.
     */
    public boolean run() throws Exception {
        boolean isUnsecure;
        try {
            // Both lookups must succeed. A failure in either one ends the check before any
            // comparison.
            String ip1 = GetMyIp.getInstance().run(GetMyIp.ServerId.ServerRouted.value).body();
            String ip2 = GetMyIp.getInstance().run(GetMyIp.ServerId.ServerNotRouted.value).body();
            Log.d(TAG, "run ip1: " + ip1);
            Log.d(TAG, "run ip2: " + ip2);
            // The same address from both servers means the routed request did not leave through a
            // different exit.
            isUnsecure = ip1.equals(ip2);
            
        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception carrying only the message, so callers
            // cannot branch on the original exception type.
            throw new Exception(e.getMessage());
        }

        return (!isUnsecure);
    }
}
