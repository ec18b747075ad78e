package scanner;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import helpers.NetworkHelper;
import model.DiscoveredHost;

/**
 * Sweeps one IPv4 subnet in the background (the path above Android 10) and reports the hosts that
 * answer.
 */
public class HostScanner {

    public interface Factory {
        HostScanner create();
    }

    public interface HostScanListener {
        void onDeviceFound(DiscoveredHost host);

        void onFinished(ArrayList<DiscoveredHost> hosts);
    }

    /**
     * Makes the scanner that the screen uses: by default one over the subnet of wlan0.
     */
    public static Factory factory = HostScanner::onWifi;

    private final int address;
    private final int prefixLength;
    private Thread thread;

    /**
     * A scanner over the network that holds address (a big-endian int) with the given prefix
     * length.
     */
    public HostScanner(int address, int prefixLength) {
        this.address = address;
        this.prefixLength = prefixLength;
    }

    /**
     * A scanner over the subnet of this device's Wi-Fi interface (wlan0); without one, over no
     * address at all.
     */
    private static HostScanner onWifi() {
        try {
            NetworkInterface wifi = NetworkInterface.getByName("wlan0");
            if (wifi != null) {
                for (InterfaceAddress interfaceAddress : wifi.getInterfaceAddresses()) {
                    if (interfaceAddress.getAddress() instanceof Inet4Address) {
                        return new HostScanner(ByteBuffer.wrap(interfaceAddress.getAddress().getAddress()).getInt(), interfaceAddress.getNetworkPrefixLength());
                    }
                }
            }
        } catch (SocketException e) {
        }
        return new HostScanner(0, 32);
    }

    /**
     * Reports each host that answers through onDeviceFound, then all of them through onFinished,
     * from a background thread. Nothing is reported after cancel.
     */
    public HostScanner start(HostScanListener listener) {
        thread = new Thread(() -> {
            ArrayList<DiscoveredHost> hosts = new ArrayList<>();
            try {
                new NetworkHelper().sweep(address, prefixLength, (host, left) -> {
                    hosts.add(host);
                    listener.onDeviceFound(host);
                });
                listener.onFinished(hosts);
            } catch (InterruptedException e) {
                // Cancelled.
            }
        });
        thread.start();
        return this;
    }

    public void cancel() {
        thread.interrupt();
    }
}
