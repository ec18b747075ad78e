package helpers;

/**
 * A listed device: its address, MAC and vendor name.
 */
public class DeviceInfo extends HostInfo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
