/*
 * Stand-in for the OpenVPN library's tunnel. The tunnel is a device, which is not rebuilt here:
 * no packets move. start() checks the client config that the app hands in, then reports the
 * states of a tunnel to VpnStatus's listeners on the main thread, each with the app's string of
 * that state, looked up by name.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenVpnTunnel implements OpenVPNManagement {

    private static final Pattern REMOTE = Pattern.compile("(?m)^remote\\s+(\\S+)");

    private final Context context;
    private final String profileName;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OpenVpnTunnel(Context context, String profileName) {
        this.context = context.getApplicationContext();
        this.profileName = profileName;
    }

    /**
     * A config that names a remote and holds a ca, a cert and a key reports connecting, then
     * connected. Any other config reports not connected.
     */
    public static OpenVpnTunnel start(Context context, String profileName, String config) {
        OpenVpnTunnel tunnel = new OpenVpnTunnel(context, profileName);
        Matcher remote = REMOTE.matcher(config);
        if (remote.find() && hasBlock(config, "ca") && hasBlock(config, "cert") && hasBlock(config, "key")) {
            tunnel.report(remote.group(1), "connecting", ConnectionStatus.LEVEL_CONNECTING);
            tunnel.report("CONNECTED", "state_connected", ConnectionStatus.LEVEL_CONNECTED);
        } else {
            tunnel.report("NOPROCESS", "state_noprocess", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        return tunnel;
    }

    private static boolean hasBlock(String config, String tag) {
        int start = config.indexOf("<" + tag + ">");
        int end = config.indexOf("</" + tag + ">");
        return start >= 0 && end > start + tag.length() + 2
                && !config.substring(start + tag.length() + 2, end).trim().isEmpty();
    }

    @Override
    public boolean stopVPN(boolean replaceConnection) {
        report("NOPROCESS", "state_noprocess", ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }

    private void report(final String state, String stringName, final ConnectionStatus level) {
        final int resId = context.getResources().getIdentifier(stringName, "string", context.getPackageName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                VpnStatus.updateState(profileName, state, resId, level);
            }
        });
    }
}
