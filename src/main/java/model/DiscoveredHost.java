package model;

/**
 * A host that answered a sweep: its IPv4 address and, where the ARP table holds it, its MAC.
 */
public class DiscoveredHost {

    public String ip;
    public String mac;

    public DiscoveredHost(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }
}
