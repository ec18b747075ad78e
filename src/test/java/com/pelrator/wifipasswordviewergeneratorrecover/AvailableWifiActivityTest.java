/*
 * Robolectric tests of AvailableWifiActivity, the screen listing nearby Wi-Fi networks. Before
 * each test the shadow WifiManager gets three scan results, a connection to Home, full signal and
 * GPS on. Helpers open the screen, lay out its list, open a row's details dialog and save or read
 * a password through it. Because savedPassword builds a fresh activity each time, its checks read
 * what was stored. Each step takes ShadowDialog's latest dialog, so the order dialogs open in
 * matters.
 */
package com.pelrator.wifipasswordviewergeneratorrecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AvailableWifiActivityTest {

    /**
     * BSSIDs of the secured network A and of the connected network Home; the open network Cafe's
     * is written inline.
     */
    private static final String BSSID_A = "02:00:00:00:00:0a", BSSID_HOME = "02:00:00:00:00:0c";

    private WifiManager wifi;

    @Before
    public void nearbyNetworks() {
        wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        // Cafe is open and weakest, A secured and strongest, Home secured on 5 GHz; the tests
        // expect Home first as connected, then A, then Cafe.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:0b", "[ESS]", -70, 2437),
                ShadowScanResult.newInstance("A", BSSID_A, "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("Home", BSSID_HOME, "[WPA2-PSK-CCMP][ESS]", -60, 5180)));
        WifiInfo connection = ShadowWifiInfo.newInstance();
        // WifiInfo reports a UTF-8 SSID wrapped in double quotes, as the platform does.
        shadowOf(connection).setSSID("\"Home\"");
        shadowOf(wifi).setConnectionInfo(connection);
        // Static shadow state, set back to full signal before every test because
        // listsNearbyNetworks lowers it.
        ShadowWifiManager.setSignalLevelInPercent(1);
        setLocation(true);
    }

    private static void setLocation(boolean enabled) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    private static void idle(long millis) {
        // Runs the main looper's tasks that fall due within millis, advancing its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AvailableWifiActivity open() {
        AvailableWifiActivity activity = Robolectric.buildActivity(AvailableWifiActivity.class).setup().get();
        // Waits one second of looper time so work the screen posts on opening has run before rows
        // are read.
        idle(1000);
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.wifiList);
        // A RecyclerView binds rows only during layout, so it is measured and laid out at 1080 by
        // 1920 first; otherwise findViewHolderForAdapterPosition finds no holder and the next line
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int image(View parent, int id) {
        // ShadowDrawable records the resource a drawable was loaded from, so icons compare as
        // R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the details dialog of the row at position and gives its views. */
    private static View details(Activity activity, int position) {
        row(activity, position).findViewById(R.id.mainlayout).performClick();
        // The dialog's views live in its window, so lookups go through the decor view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Saves password for the row at position through its details dialog. */
    private static void savePassword(Activity activity, int position, String password) {
        details(activity, position).findViewById(R.id.edit_icon).performClick();
        // The edit icon opens a second dialog over the details, now the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passwordedit)).setText(password);
        dialog.findViewById(R.id.okdialog).performClick();
    }

    private static String savedPassword(int position) {
        // Each call opens a new activity, so the value shown comes from storage, not from the
        // screen that saved it.
        return text(details(open(), position), R.id.password_txt);
    }

    // Strongest first with the connected network on top, icons by security and signal; no
    // results and Wi-Fi off each give their message.
    @Test
    public void listsNearbyNetworks() {
        AvailableWifiActivity activity = open();
        View home = row(activity, 0);
        assertEquals("Home (Connected)", text(home, R.id.wifiname));
        assertEquals(activity.getColor(R.color.green), ((TextView) home.findViewById(R.id.wifiname)).getCurrentTextColor());
        assertEquals("A", text(row(activity, 1), R.id.wifiname));
        assertEquals(BSSID_A, text(row(activity, 1), R.id.wifiip));
        // Full signal on a secured network gives the plain lock icon; Cafe, being open, gets the
        // info icon.
        assertEquals(R.drawable.ic_wifi_lock, image(row(activity, 1), R.id.wifiimage));
        assertEquals("Cafe", text(row(activity, 2), R.id.wifiname));
        assertEquals(R.drawable.ic_wifi_info, image(row(activity, 2), R.id.wifiimage));
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        // Half signal switches A to the 50 icon after a redraw.
        activity.refreshWifiListOnUi();
        assertEquals(R.drawable.ic_wifi_lock_50, image(row(activity, 1), R.id.wifiimage));

        TextView info = activity.findViewById(R.id.info_txt);
        // Empty results and then Wi-Fi off each replace the text in info_txt; with Wi-Fi off the
        // list is also hidden.
        shadowOf(wifi).setScanResults(Collections.emptyList());
        activity.refreshWifiListOnUi();
        assertEquals("No wifi available", info.getText().toString());
        wifi.setWifiEnabled(false);
        activity.refreshWifiListOnUi();
        assertEquals("Turn on device wifi", info.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.wifiList).getVisibility());
    }

    // Location off offers the settings (request 90), whose return repeats the flow; Cancel
    // closes the screen.
    @Test
    public void locationOffAsksForSettings() {
        // openedSettings is static and outlives other tests, so it is cleared first to prove this
        // flow sets it.
        MainActivity.openedSettings = false;
        setLocation(false);
        // No idling here: the GPS dialog is checked as soon as setup returns.
        AvailableWifiActivity activity = Robolectric.buildActivity(AvailableWifiActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("GPS Issue..!!!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(MainActivity.openedSettings);
        // peek leaves the started request in place so the next line can take its request code.
        Intent settings = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertEquals(90, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        setLocation(true);
        // Returns from the settings screen with the intent it was started with; GPS is turned on
        // first so the repeated check passes.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle(1000);
        assertEquals("A", text(row(activity, 1), R.id.wifiname));

        setLocation(false);
        activity = Robolectric.buildActivity(AvailableWifiActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    // Refresh shows its dialog for 2 s, then the list as it is now.
    @Test
    public void refreshRedrawsTheList() {
        AvailableWifiActivity activity = open();
        // Results change before the click, so the list after refresh can only come from a new
        // read.
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("New", "02:00:00:00:00:0d", "[ESS]", -50, 2412)));
        activity.findViewById(R.id.refresh_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Advancing two seconds closes the progress dialog and redraws the list.
        idle(2000);
        assertFalse(progress.isShowing());
        assertEquals("New", text(row(activity, 0), R.id.wifiname));
        // One item proves the old rows were replaced, not appended to.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.wifiList)).getAdapter().getItemCount());
    }

    // The details of a secured network, of an open one (no password row) and of the
    // connected one (no Connect).
    @Test
    public void showsNetworkDetails() {
        AvailableWifiActivity activity = open();
        View dialog = details(activity, 1);
        // With nothing saved the password reads unknown; signal and frequency carry their units as
        // text.
        assertEquals(Arrays.asList("A", "unknown", BSSID_A, "[WPA2-PSK-CCMP][ESS]", "-40 dbs", "2412 Mhz", "0"),
                Arrays.asList(text(dialog, R.id.name_txt), text(dialog, R.id.password_txt), text(dialog, R.id.macaddress_txt),
                        text(dialog, R.id.security_txt), text(dialog, R.id.signal_txt), text(dialog, R.id.frequency_txt), text(dialog, R.id.channels_txt)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.passwordlayout).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.connect_btn).getVisibility());
        // Cafe is open, so no password row; Home is connected, so no Connect button.
        assertEquals(View.GONE, details(activity, 2).findViewById(R.id.passwordlayout).getVisibility());
        assertEquals(View.GONE, details(activity, 0).findViewById(R.id.connect_btn).getVisibility());
    }

    // A password is kept by BSSID across a restart, an empty one is refused, and editing a
    // second network's password changes that network's row only.
    @Test
    public void savesAndEditsPasswords() {
        AvailableWifiActivity activity = open();
        // OK on an empty field sets an error on it and leaves the dialog open.
        details(activity, 1).findViewById(R.id.edit_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okdialog).performClick();
        assertEquals("Enter password", ((EditText) dialog.findViewById(R.id.passwordedit)).getError().toString());
        assertTrue(dialog.isShowing());

        savePassword(activity, 1, "secret-a");
        savePassword(activity, 0, "secret-home");
        // Saving Home twice checks that the second save replaces the first when read back.
        savePassword(activity, 0, "changed-home");
        assertEquals("secret-a", savedPassword(1));
        assertEquals("changed-home", savedPassword(0));
    }

    // Delete, once confirmed, removes that network's password only.
    @Test
    public void deletesPassword() {
        AvailableWifiActivity activity = open();
        savePassword(activity, 1, "secret-a");
        savePassword(activity, 0, "secret-home");
        // The details view is kept so the same open dialog can be checked after the delete.
        View dialog = details(activity, 0);
        dialog.findViewById(R.id.delete_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("unknown", text(dialog, R.id.password_txt));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // Read back after a restart: Home's password is gone and A's is kept.
        assertEquals("unknown", savedPassword(0));
        assertEquals("secret-a", savedPassword(1));
    }

    // The dialog's close button shares the network's details as text.
    @Test
    public void sharesNetworkDetails() {
        AvailableWifiActivity activity = open();
        savePassword(activity, 1, "secret-a");
        details(activity, 1).findViewById(R.id.close_btn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start is fixed, since the text may go on after the frequency; the text itself
        // is the failure message.
        assertTrue(text, text.startsWith("Wifi name : A\n\nMac address : " + BSSID_A + "\n\nPassword : secret-a\n\nSecurity level : [WPA2-PSK-CCMP][ESS]\n\nSignal level : -40 dbs\n\nFrequency : 2412 Mhz"));
    }

    // Android 10 and later: a secured network's password is saved and copied and Wi-Fi
    // settings open; an open network goes to Wi-Fi settings.
    @Test
    public void connectsThroughWifiSettings() {
        AvailableWifiActivity activity = open();
        // Connect on a secured network asks for a password in a new dialog.
        details(activity, 1).findViewById(R.id.connect_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passwordedit)).setText("secret-a");
        dialog.findViewById(R.id.okdialog).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("secret-a", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("secret-a", savedPassword(1));

        // Cafe is open, so Connect goes straight to settings with no password dialog.
        details(activity, 2).findViewById(R.id.connect_btn).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
