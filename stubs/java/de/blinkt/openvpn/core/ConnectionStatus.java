/*
 * Stand-in for the OpenVPN library's connection levels. The VPN tunnel is a device, which is not
 * rebuilt here: see OpenVpnTunnel.
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTING,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED,
    LEVEL_WAITING_FOR_USER_INPUT
}
