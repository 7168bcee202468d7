package com.melvinia.onlineshield.validators;

import com.melvinia.onlineshield.communication.api.data.LicenceStatus;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Checks on the VPN connection: whether the tunnel is up and whether the licence allows one.
 */
public final class VpnConnectionValidator {

    private VpnConnectionValidator() {
    }

    public static boolean isConnected() {
        return VpnStatus.getLevel() == ConnectionStatus.LEVEL_CONNECTED;
    }

    /**
     * The licence check: true only for a status the server sent (non-null) that allows connecting.
     */
    public static boolean isAllowToConnect(LicenceStatus status) {
        return status != null && status.isAllowConnect();
    }
}
