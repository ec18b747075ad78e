package helpers;

/**
 * A host found by HostScanner, kept by the screen while its vendor is looked up.
 */
public class HostInfo extends PendingHost {

    public HostInfo() {
        super(null, null);
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
