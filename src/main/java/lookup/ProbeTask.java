package lookup;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the MAC vendor look-up web service for the vendor of one MAC and hands back "vendor_mac".
 * A MAC that the service does not know, or a failed request, gives the vendor "Unknown".
 */
public class ProbeTask extends AsyncTask<Void, Void, String> {

    public interface ProbeListener {
        void onProgress(int progress);

        void onError(Throwable t);

        void onLookupResult(String result);
    }

    /**
     * The service's address, to which the MAC is appended: the system property lookup.url, or
     * else the public service.
     */
    public static final String URL_PROPERTY = "lookup.url";

    private final String mac;
    private final ProbeListener listener;
    private IOException error;

    public ProbeTask(Context context, String mac, ProbeListener listener) {
        this.mac = mac;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, "https://api.macvendors.com/") + mac).openConnection();
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).readLine().trim();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            error = e;
        }
        return "Unknown";
    }

    @Override
    protected void onPostExecute(String vendor) {
        if (error != null) {
            listener.onError(error);
        }
        listener.onLookupResult(vendor + "_" + mac);
    }
}
