/*
 * Reports whether the GPS location provider is on, through the system LocationManager.
 */
package m6;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether location (the GPS provider) is on.
 */
public class LocationChecker {

    private final Context context;

    public LocationChecker(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS counts; other location providers are not checked.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
