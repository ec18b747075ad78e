package common;

import android.app.Activity;
import android.content.Intent;

import com.pelrator.wifipasswordviewergeneratorrecover.MainActivity;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad. What the screens ask of
 * it besides ads (starting an intent, noting that the user leaves the app) it does for real.
 */
public class AdUtils {

    /**
     * Where the ad service would show an ad after delayMillis. No ad is shown.
     */
    public static void showDelayed(Activity activity, int delayMillis) {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Notes that the user leaves the app on purpose.
     */
    public static void onLeaveApp() {
        MainActivity.openedSettings = true;
    }
}
