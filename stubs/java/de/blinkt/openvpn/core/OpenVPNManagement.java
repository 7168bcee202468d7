/*
 * Stand-in for the OpenVPN library's management interface of a running tunnel.
 */
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    boolean stopVPN(boolean replaceConnection);
}
