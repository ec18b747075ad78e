/*
 * Robolectric tests of the launcher: the package's launch intent names MainActivity, its two
 * buttons start the two screens, and each screen's back button finishes it.
 */
package com.pelrator.wifipasswordviewergeneratorrecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // The launcher intent opens MainActivity, whose buttons start each screen.
    @Test
    public void launcherOpensEachScreen() {
        // Resolved from the manifest's launcher entry, so this checks which activity the app opens
        // into.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelrator.wifipasswordviewergeneratorrecover");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.available_wifi_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so the next assertion sees only
        // the second button's start.
        assertEquals(AvailableWifiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.who_is_on_my_wifi_btn).performClick();
        assertEquals(WhoIsOnMyWifiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // The back button closes either screen.
    @Test
    public void backClosesEachScreen() {
        for (Class<? extends Activity> screen : new Class[]{AvailableWifiActivity.class, WhoIsOnMyWifiActivity.class}) {
            // setup runs the activity through create, start and resume so its views exist before
            // the click.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.back_btn).performClick();
            // The screen's name is the failure message, telling which of the two did not finish.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
