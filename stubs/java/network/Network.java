/*
 * A small working replacement of the host-discovery library's network types, which no registry
 * serves: the device's network as WifiManager and TelephonyManager report it, a discovered host,
 * and the listener that DefaultDiscovery reports to. Written from RadarFragment's calls.
 */
package network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Network {

    /**
     * The device's network: the Wi-Fi SSID, IP and prefix length, or the mobile carrier. Each
     * get method reads its part from the system into the public fields.
     */
    public static class NetInfo {
        private final Context context;

        public String ip;
        public String ssid;
        public int cidr;
        public String carrier;

        public NetInfo(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Reads the SSID, without the quotes the system puts round it, and the IP of the Wi-Fi
         * connection.
         */
        public void getWifiInfo() {
            WifiInfo info = getWifiManager().getConnectionInfo();
            ssid = info.getSSID().replace("\"", "");
            ip = getIpFromIntSigned(info.getIpAddress());
        }

        /**
         * Reads the IP of the Wi-Fi connection and the prefix length of its DHCP netmask.
         */
        public void getIp() {
            WifiManager wifi = getWifiManager();
            ip = getIpFromIntSigned(wifi.getConnectionInfo().getIpAddress());
            DhcpInfo dhcp = wifi.getDhcpInfo();
            cidr = Integer.bitCount(dhcp.netmask);
        }

        /**
         * Reads the name of the mobile network's operator.
         */
        public void getMobileInfo() {
            TelephonyManager telephony =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = telephony.getNetworkOperatorName();
        }

        private WifiManager getWifiManager() {
            return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        /**
         * "a.b.c.d" as the unsigned number a * 2^24 + b * 2^16 + c * 2^8 + d.
         */
        public static long getUnsignedLongFromIp(String ip) {
            String[] parts = ip.split("\\.");
            long value = 0;
            for (String part : parts) {
                value = (value << 8) | Integer.parseInt(part);
            }
            return value;
        }

        /**
         * The reverse of getUnsignedLongFromIp.
         */
        public static String getIpFromLongUnsigned(long ip) {
            return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "."
                    + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
        }

        /**
         * The system's int form of an address holds its first byte lowest.
         */
        private static String getIpFromIntSigned(int ip) {
            return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "."
                    + ((ip >>> 24) & 0xff);
        }
    }

    /**
     * A host that answered: its address and the name of its reverse lookup (the address itself
     * when it has none).
     */
    public static class HostBean {
        public String ipAddress;
        public String hostname;
    }

    /**
     * Gets what DefaultDiscovery finds, on the main thread.
     */
    public interface DiscoveryListener {
        void addHost(HostBean host);

        /**
         * The percentage of the addresses probed so far.
         */
        void setProgress(int progress);
    }
}
