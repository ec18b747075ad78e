package helpers;

import model.DiscoveredHost;

/**
 * A host that answered a sweep, waiting for its vendor look-up.
 */
public class PendingHost extends DiscoveredHost {

    public PendingHost(String ip, String mac) {
        super(ip, mac);
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }
}
