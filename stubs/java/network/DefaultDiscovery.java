/*
 * A small working replacement of the host-discovery library's default scan, which no registry
 * serves: an AsyncTask that probes each address of the network it is given and reports each one
 * that answers, with its name from a reverse lookup, to its listener on the main thread.
 */
package network;

import android.net.DhcpInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;

import network.Network.DiscoveryListener;
import network.Network.HostBean;
import network.Network.NetInfo;

public class DefaultDiscovery extends AsyncTask<Void, HostBean, Void> {

    /**
     * Milliseconds each address has to answer.
     */
    private static final int TIMEOUT = 300;

    /**
     * At most this many addresses are probed, from the start, so a wide network is not swept
     * whole.
     */
    private static final long MAX_PROBES = 256;

    private final DiscoveryListener listener;
    private long start, end;
    private long total;
    private long probed;

    public DefaultDiscovery(DiscoveryListener listener) {
        this.listener = listener;
    }

    /**
     * The addresses from start to end are probed. The device's own address and the DHCP info are
     * not needed for that: the device answers like any host, and the listener leaves it out.
     */
    public void setNetwork(long ip, long start, long end, DhcpInfo dhcp) {
        this.start = start;
        this.end = end;
    }

    @Override
    protected Void doInBackground(Void... params) {
        total = Math.min(end - start + 1, MAX_PROBES);
        for (long i = 0; i < total && !isCancelled(); i++) {
            HostBean host = null;
            try {
                InetAddress address =
                        InetAddress.getByName(NetInfo.getIpFromLongUnsigned(start + i));
                if (address.isReachable(TIMEOUT)) {
                    host = new HostBean();
                    host.ipAddress = address.getHostAddress();
                    host.hostname = address.getHostName();
                }
            } catch (IOException e) {
                // No answer: not a host.
            }
            // Sent for each address, so the progress counts the dead ones too.
            publishProgress(host);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(HostBean... hosts) {
        for (HostBean host : hosts) {
            if (host != null) {
                listener.addHost(host);
            }
        }
        probed++;
        listener.setProgress((int) (probed * 100 / total));
    }
}
