package helpers;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * The Wi-Fi gateway and netmask from the DHCP info.
 */
public class GatewayResolver {

    public static class ResolveException extends Exception {
        public ResolveException(String message) {
            super(message);
        }
    }

    private final Context context;

    public GatewayResolver(Context context) {
        this.context = context;
    }

    /**
     * The gateway, as DHCP gives it (first octet in the low byte) when type is Integer, else as an
     * InetAddress.
     */
    public <T> T resolve(Class<T> type) throws UnknownHostException, ResolveException {
        int gateway = dhcpInfo().gateway;
        if (gateway == 0) {
            throw new ResolveException("No gateway");
        }
        if (type == Integer.class) {
            return type.cast(gateway);
        }
        return type.cast(InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(gateway)).array()));
    }

    /**
     * The netmask, as DHCP gives it (first octet in the low byte).
     */
    public Integer getSubnet() throws ResolveException {
        int netmask = dhcpInfo().netmask;
        if (netmask == 0) {
            throw new ResolveException("No netmask");
        }
        return netmask;
    }

    private DhcpInfo dhcpInfo() throws ResolveException {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            throw new ResolveException("No DHCP info");
        }
        return dhcpInfo;
    }
}
