/*
 * Stand-in for the OpenVPN library's status hub: it keeps the tunnel's current level and tells
 * the registered listeners of each change.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level,
                         Intent intent);
    }

    public static void addStateListener(StateListener listener) {
        // A new listener hears nothing until the next change. The OpenVPN library instead replays
        // the last state to it at once.
        listeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static ConnectionStatus getLevel() {
        return level;
    }

    static void updateState(String profileName, String state, int resId, ConnectionStatus newLevel) {
        level = newLevel;
        for (StateListener listener : listeners) {
            listener.updateState(profileName, state, resId, newLevel, null);
        }
    }
}
