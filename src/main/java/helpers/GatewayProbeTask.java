package helpers;

import android.os.AsyncTask;

/**
 * Sweeps the Wi-Fi subnet in the background (the path up to Android 10). Its parameters are the
 * gateway, the netmask and this device's address, as DHCP gives them (first octet in the low
 * byte); the gateway's subnet is swept, or this device's where there is no gateway.
 */
public class GatewayProbeTask extends AsyncTask<Integer, Void, Boolean> {

    private final ScanListener listener;
    private final NetworkHelper helper;

    public GatewayProbeTask(ScanListener listener, NetworkHelper helper) {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        Integer base = params[0] != null ? params[0] : params[2];
        try {
            helper.sweep(Integer.reverseBytes(base), Integer.bitCount(params[1]), listener::onHostFound);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean completed) {
        listener.onScanComplete(completed);
    }
}
