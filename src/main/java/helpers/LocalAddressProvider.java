package helpers;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * This device's Wi-Fi address, as WifiInfo gives it (first octet in the low byte).
 */
public class LocalAddressProvider {

    public static Integer get(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getIpAddress();
    }
}
