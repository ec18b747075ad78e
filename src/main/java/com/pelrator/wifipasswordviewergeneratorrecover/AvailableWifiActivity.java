/*
 * Lists the Wi-Fi networks from the last system scan, shows details for each one along with any
 * password the user has stored for it, and helps the user join a network. On start, and again when
 * the location settings screen returns with request code 90, the activity asks LocationChecker
 * whether it is enabled. If it is, the activity loads stored passwords into savedPasswords and
 * savedIds, then after a short delay runs scanWifiList on the UI thread, which sorts the results
 * and installs a new WifiListAdapter. Tapping a row opens an info dialog whose edit, delete and
 * connect actions write rows keyed by BSSID and then call loadSavedPasswords to rebuild the
 * in-memory lists. The flows share scanResults, the index-aligned savedPasswords and savedIds
 * lists, one progressDialog field, and the passwordEdit of the password dialog opened most
 * recently.
 */
package com.pelrator.wifipasswordviewergeneratorrecover;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.AdUtils;

import j6.PasswordDatabase;
import j6.SavedPassword;
import j6.SavedPasswordStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import m6.LocationChecker;
import helpers.RefreshClickListener;

/**
 * The activity owns all list, dialog and database state; the inner adapter reads and writes these
 * fields directly instead of receiving copies.
 */
public class AvailableWifiActivity extends AppCompatActivity {

    /**
     * ScanResult objects in display order, rebuilt by each scanWifiList call; adapter positions
     * index straight into this list, so it must not change while a dialog holds a position.
     */
    ArrayList scanResults;
    WifiListAdapter adapter;
    WifiManager wifiManager;
    ImageView backButton, refreshButton;
    RecyclerView wifiListView;
    TextView infoText;
    /**
     * One field serves the loading, refreshing and connecting dialogs, so delayed callbacks
     * dismiss whichever dialog was assigned most recently.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the field of whichever password dialog was shown last. Clipboard copies and database
     * writes after a connect attempt read the text from this field.
     */
    EditText passwordEdit;
    /**
     * savedIds.get(k) is the database row id for savedPasswords.get(k); both lists are filled in
     * the same order by loadSavedPasswords, and the update and delete paths depend on that
     * alignment.
     */
    ArrayList savedPasswords, savedIds = new ArrayList();
    LocationChecker gpsChecker;
    /**
     * Replaced with a new instance by deletePassword; readSavedPasswords opens and closes
     * whichever instance this field holds at the time.
     */
    PasswordDatabase database;
    String fullAdsKey = "Full_ads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_available_wifi);

        // Created before any flow below runs, because loadSavedPasswords reads through this field.
        database = new PasswordDatabase(this);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this::onBackClick);

        refreshButton = (ImageView) findViewById(R.id.refresh_btn);
        // A manual refresh reads the scan results at once, then shows a blocking dialog for two
        // seconds and reads them again along with the stored passwords. No new scan is requested
        // here, so the list shows whatever results the system currently holds.
        refreshButton.setOnClickListener(new RefreshClickListener() {
            @Override
            public void onClicked(View view) {
                AvailableWifiActivity.this.refreshWifiListOnUi();
                AvailableWifiActivity.this.progressDialog = new ProgressDialog(AvailableWifiActivity.this, R.style.DimAlertDialog);
                AvailableWifiActivity.this.progressDialog.setMessage("Refreshing wifi list...");
                AvailableWifiActivity.this.progressDialog.setCancelable(false);
                AvailableWifiActivity.this.progressDialog.show();
                // After the two-second delay, passwords are reloaded following the second read, so
                // info dialogs opened afterwards see any rows changed elsewhere.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AvailableWifiActivity.this.progressDialog.dismiss();
                        AvailableWifiActivity.this.refreshWifiListOnUi();
                        try {
                            AvailableWifiActivity.this.loadSavedPasswords();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000L);
            }
        });

        infoText = (TextView) findViewById(R.id.info_txt);

        wifiListView = findViewById(R.id.wifiList);
        // A vertical, non-reversed layout, so index 0 of scanResults, the strongest or connected
        // network, appears at the top.
        wifiListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        gpsChecker = new LocationChecker(this);

        // If the check passes, the list loads here; otherwise the user must go through the
        // settings dialog, and the rest of the flow continues in onActivityResult.
        if (gpsChecker.isEnabled()) {
            progressDialog = new ProgressDialog(this, R.style.DimAlertDialog);
            progressDialog.setMessage("Getting wifi list...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // The list fills one second later, behind a non-cancelable dialog. Passwords are
            // loaded right away, below, so they are in memory before any row can be tapped.
            new Handler().postDelayed(() -> {
                progressDialog.dismiss();
                refreshWifiListOnUi();
            }, 1000);

            // Any failure while reading the database is printed and ignored, leaving
            // savedPasswords as it was when the exception occurred.
            try {
                loadSavedPasswords();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DimAlertDialog);
            builder.setTitle("GPS Issue..!!!");
            builder.setMessage("GPS is not enabled. Please enable GPS to get list of available wifi networks." );
            // Sets the shared MainActivity flag before leaving for location settings; request code
            // 90 routes the return to onActivityResult.
            builder.setPositiveButton("Settings", (dialogInterface, i) -> {
                MainActivity.openedSettings = true;
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 90);
            });
            // Cancelling closes the activity, because without the location check passing this
            // screen never fills its list.
            builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                dialogInterface.cancel();
                finish();
            });
            builder.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the onCreate check with a fresh LocationChecker. If the check still fails, the
        // same dialog is shown again, so the user cycles until the check passes or they cancel.
        if (requestCode == 90) {
            try {
                // Any exception in this block is swallowed, so a failure here leaves the screen
                // without a list and without a dialog.
                gpsChecker = new LocationChecker(this);
                if (gpsChecker.isEnabled()) {
                    progressDialog = new ProgressDialog(this, R.style.DimAlertDialog);
                    progressDialog.setMessage("Getting wifi list...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    new Handler().postDelayed(() -> {
                        progressDialog.dismiss();
                        refreshWifiListOnUi();
                    }, 1000);

                    try {
                        loadSavedPasswords();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DimAlertDialog);
                    builder.setTitle("GPS Issue..!!!");
                    builder.setMessage("GPS is not enabled. Please enable GPS to get list of available wifi networks." );
                    builder.setPositiveButton("Settings", (dialogInterface, i) -> {
                        MainActivity.openedSettings = true;
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 90);
                    });
                    builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                        dialogInterface.cancel();
                        finish();
                    });
                    builder.show();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Wraps scanWifiList so that callers on timer callbacks or listeners always touch the views
     * from the UI thread.
     */
    public void refreshWifiListOnUi() {
        runOnUiThread(this::scanWifiList);
    }

    /**
     * Appends s and then suffix to the given builder and returns its full contents. For example, a
     * builder holding a quote, with password abc and a quote suffix, yields the text abc wrapped
     * in double quotes.
     */
    public static String concatStrings(StringBuilder passwordText, String s, String suffix) {
        passwordText.append(s);
        passwordText.append(suffix);
        return passwordText.toString();
    }

    // Sorts strongest signal first.
    private static int compareByLevel(ScanResult a, ScanResult b) {
        // Levels are negative dBm values: comparing a at -70 with b at -40 gives -40 - (-70) = 30,
        // so a sorts after b.
        return b.level - a.level;
    }

    /**
     * Chooses one of three outcomes: a sorted list, a no-networks message when the scan is empty
     * or reading it throws, or a prompt to turn Wi-Fi on.
     */
    private void scanWifiList() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            scanResults = new ArrayList();
            try {
                // Returns the results of the most recent scan the system holds; this method does
                // not start a new scan.
                List<ScanResult> results = wifiManager.getScanResults();

                if (!results.isEmpty()) {
                    wifiListView.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.GONE);

                    scanResults.addAll(results);

                    // The comparator casts because scanResults is a raw list; anything other than
                    // a ScanResult in it would throw and fall into the no-networks branch.
                    Collections.sort(scanResults, (a, b)->compareByLevel((ScanResult) a, (ScanResult) b));

                    // Move the currently connected network to the top of the list.
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    // getSSID wraps the name in double quotes, and the replace strips them before
                    // comparing with the bare ScanResult SSID. Each match is swapped into slot 0
                    // in turn. When several access points share the connected name, the last one
                    // wins: [A, B, C] with A and C matching ends as [C, B, A].
                    if (connectionInfo != null) {
                        for (int i = 0; i < scanResults.size(); i++) {
                            if (((ScanResult) scanResults.get(i)).SSID.equals(connectionInfo.getSSID().replace("\"", ""))) {
                                Collections.swap(scanResults, i, 0);
                            }
                        }
                    }

                    // A new adapter is built on each refresh rather than notifying the old one; it
                    // reads scanResults directly.
                    adapter = new WifiListAdapter();
                    wifiListView.setAdapter(adapter);
                } else {
                    wifiListView.setVisibility(View.GONE);
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText("No wifi available");
                }
            } catch (Exception e) {
                wifiListView.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                infoText.setText("No wifi available");
            }

        } else {
            wifiListView.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
            infoText.setText("Turn on device wifi");
        }

    }

    /**
     * Binds rows from the activity's scanResults and hosts every per-network dialog, including the
     * password dialogs and the connect flows.
     */
    public class WifiListAdapter extends RecyclerView.Adapter {

        /**
         * Caches the row's icon, name, BSSID text and clickable container; later flows read the
         * BSSID back from macText as the database key.
         */
        public class WifiViewHolder extends RecyclerView.ViewHolder {
            ImageView wifiImage;
            TextView nameText;
            TextView macText;
            RelativeLayout mainLayout;

            public WifiViewHolder(View view) {
                super(view);
                wifiImage = (ImageView) view.findViewById(R.id.wifiimage);
                nameText = (TextView) view.findViewById(R.id.wifiname);
                macText = (TextView) view.findViewById(R.id.wifiip);
                mainLayout = (RelativeLayout) view.findViewById(R.id.mainlayout);
            }
        }

        @Override
        public WifiViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wifi_name_info_item, viewGroup, false);
            return new WifiViewHolder(inflatedView);
        }

        @Override
        public int getItemCount() {
            // Reads the activity list live, so its size must match what the view was last told.
            return scanResults.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindWifiItem((WifiViewHolder) viewHolder, i);
        }

        /**
         * Fills one row. The name turns green and gains a " (Connected)" suffix when it equals the
         * current connection's unquoted SSID. The icon is chosen by signal bucket and by whether
         * the capabilities mention WPA, WEP or WPS.
         */
        public void bindWifiItem(WifiViewHolder wifiViewHolder, int i) {
            wifiViewHolder.nameText.setText(((ScanResult) scanResults.get(i)).SSID);
            wifiViewHolder.macText.setText(((ScanResult) scanResults.get(i)).BSSID);

            // A fresh WifiManager is fetched for each bind; this same instance is passed through
            // the click to the connect flow.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                // The " (Connected)" suffix written here is what showWifiInfoDialog later searches
                // for to hide the connect button.
                if (connectionInfo.getSSID().replace("\"", "").equals(((ScanResult) scanResults.get(i)).SSID)) {
                    wifiViewHolder.nameText.setTextColor(getResources().getColor(R.color.green));
                    wifiViewHolder.nameText.setText(((ScanResult) scanResults.get(i)).SSID + " (Connected)");
                } else {
                    wifiViewHolder.nameText.setTextColor(getResources().getColor(R.color.purple_500));
                }
            } else {
                wifiViewHolder.nameText.setTextColor(getResources().getColor(R.color.purple_500));
            }

            // Maps the dBm level onto 100 buckets, 0 to 99. Level 45 passes the 30 test and lands
            // in the 50 bucket; anything above 80 uses the plain icons.
            int signalLevel = WifiManager.calculateSignalLevel(((ScanResult) scanResults.get(i)).level, 100);

            // In each bucket, a capabilities string containing WPA, WEP or WPS selects the lock
            // icon and anything else the info icon. The same three-substring test marks a network
            // as secured throughout the adapter.
            if (signalLevel <= 30) {
                if (((ScanResult) scanResults.get(i)).capabilities.contains("WPA") || ((ScanResult) scanResults.get(i)).capabilities.contains("WEP") || ((ScanResult) scanResults.get(i)).capabilities.contains("WPS")) {
                    wifiViewHolder.wifiImage.setImageResource(R.drawable.ic_wifi_lock_30);
                } else {
                    wifiViewHolder.wifiImage.setImageResource(R.drawable.ic_wifi_info_30);
                }
            } else if (signalLevel <= 50) {
                if (((ScanResult) scanResults.get(i)).capabilities.contains("WPA") || ((ScanResult) scanResults.get(i)).capabilities.contains("WEP") || ((ScanResult) scanResults.get(i)).capabilities.contains("WPS")) {
                    wifiViewHolder.wifiImage.setImageResource(R.drawable.ic_wifi_lock_50);
                } else {
                    wifiViewHolder.wifiImage.setImageResource(R.drawable.ic_wifi_info_50);
                }
            } else if (signalLevel <= 80) {
                if (((ScanResult) scanResults.get(i)).capabilities.contains("WPA") || ((ScanResult) scanResults.get(i)).capabilities.contains("WEP") || ((ScanResult) scanResults.get(i)).capabilities.contains("WPS")) {
                    wifiViewHolder.wifiImage.setImageResource(R.drawable.ic_wifi_lock_80);
                } else {
                    wifiViewHolder.wifiImage.setImageResource(R.drawable.ic_wifi_info_80);
                }
            } else if (((ScanResult) scanResults.get(i)).capabilities.contains("WPA") || ((ScanResult) scanResults.get(i)).capabilities.contains("WEP") || ((ScanResult) scanResults.get(i)).capabilities.contains("WPS")) {
                wifiViewHolder.wifiImage.setImageResource(R.drawable.ic_wifi_lock);
            } else {
                wifiViewHolder.wifiImage.setImageResource(R.drawable.ic_wifi_info);
            }

            // The lambda captures the bound position and the row holder, so the dialog reads the
            // ScanResult at that index when it is tapped, not when it was bound.
            wifiViewHolder.mainLayout.setOnClickListener((view) -> showWifiInfoDialog(i, wifiViewHolder, wifiManager, view));

        }

        /**
         * Builds the detail dialog for position i. The dialog shows the stored password for that
         * BSSID, or "unknown" if none is stored, and wires the edit, delete, share and connect
         * actions.
         */
        private void showWifiInfoDialog(int i, WifiViewHolder wifiViewHolder, WifiManager wifiManager, View view) {
            Dialog dialog = new Dialog(AvailableWifiActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.available_wifi_info_dialog);

            TextView nameText = (TextView) dialog.findViewById(R.id.name_txt);
            nameText.setText(((ScanResult) scanResults.get(i)).SSID);


            TextView passwordText = (TextView) dialog.findViewById(R.id.password_txt);

            // "unknown" is a sentinel: it drives the add-or-edit icon here and the auto-submit
            // check in handleNetworkClick, so a real password spelled "unknown" would be treated
            // as absent.
            String password = "unknown";
            // Compares each stored MAC with this BSSID. If several rows match, the last one found
            // supplies the password.
            for (int k = 0; k < savedPasswords.size(); k++) {
                if (((SavedPassword) savedPasswords.get(k)).getMac().equals(((ScanResult) scanResults.get(i)).BSSID)) {
                    password = ((SavedPassword) savedPasswords.get(k)).getPassword();
                }
            }
            passwordText.setText(password);

            ImageView editIcon = (ImageView) dialog.findViewById(R.id.edit_icon);
            ImageView deleteIcon = (ImageView) dialog.findViewById(R.id.delete_icon);

            if (password.equals("unknown")) {
                editIcon.setImageResource(R.drawable.ic_add);
                deleteIcon.setVisibility(View.GONE);
            } else {
                editIcon.setImageResource(R.drawable.ic_edit);
                deleteIcon.setVisibility(View.VISIBLE);
            }

            // Both actions receive this dialog's password text and icons, so they can update the
            // open dialog in place after a save or delete.
            editIcon.setOnClickListener((vieww) -> showEditPasswordDialog(wifiViewHolder, passwordText, editIcon, deleteIcon, vieww));
            deleteIcon.setOnClickListener((vieww) -> confirmDeletePassword(wifiViewHolder, passwordText, editIcon, deleteIcon, vieww));

            LinearLayout passwordLayout = (LinearLayout) dialog.findViewById(R.id.passwordlayout);

            // The password row shows only for networks that pass the secured test.
            if (((ScanResult) scanResults.get(i)).capabilities.contains("WPA") || ((ScanResult) scanResults.get(i)).capabilities.contains("WEP") || ((ScanResult) scanResults.get(i)).capabilities.contains("WPS")) {
                passwordText.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
            } else {
                passwordText.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
            }

            TextView macAddressText = (TextView) dialog.findViewById(R.id.macaddress_txt);
            macAddressText.setText(((ScanResult) scanResults.get(i)).BSSID);

            TextView securityText = (TextView) dialog.findViewById(R.id.security_txt);
            securityText.setText(((ScanResult) scanResults.get(i)).capabilities);

            TextView signalText = (TextView) dialog.findViewById(R.id.signal_txt);
            // Shows raw scan values with units appended; channelWidth is the ScanResult constant,
            // not a width in MHz.
            signalText.setText(((ScanResult) scanResults.get(i)).level + " dbs");

            TextView frequencyText = (TextView) dialog.findViewById(R.id.frequency_txt);
            frequencyText.setText(((ScanResult) scanResults.get(i)).frequency + " Mhz");

            TextView channelsText = (TextView) dialog.findViewById(R.id.channels_txt);
            channelsText.setText(((ScanResult) scanResults.get(i)).channelWidth + "");

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.close_btn);
            // Clicking close_btn dismisses this dialog and passes the shown texts to
            // shareWifiInfo.
            closeDialog.setOnClickListener((vieww) -> shareWifiInfo(dialog, nameText, macAddressText, passwordText, securityText, signalText, frequencyText, channelsText, vieww));

            Button connectButton = (Button) dialog.findViewById(R.id.connect_btn);

            // Relies on the suffix written by bindWifiItem; the connected network gets no connect
            // button.
            if (wifiViewHolder.nameText.getText().toString().contains("(Connected)")) {
                connectButton.setVisibility(View.GONE);
            } else {
                connectButton.setVisibility(View.VISIBLE);
                connectButton.setText("Connect");
            }

            // Passes the bind-time WifiManager, which later becomes the manager used to check the
            // connection after a password connect.
            connectButton.setOnClickListener((vieww) -> handleNetworkClick(dialog, i, wifiViewHolder, passwordText, wifiManager, vieww));

            // Dim amount 0.98 almost blacks out the activity behind the dialog; the same value is
            // used for the password dialogs.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0.98f;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
            // Registered after show(); the dismiss listener hands the activity and a 500 value to
            // AdUtils.showDelayed.
            dialog.setOnDismissListener((dialoginterface)->onInfoDialogDismissed(dialoginterface));
        }

        private void onInfoDialogDismissed(DialogInterface dialogInterface) {
            AdUtils.showDelayed(AvailableWifiActivity.this, 500);
        }

        /**
         * Closes the info dialog, then takes one of two paths. Secured networks get a password
         * prompt; open networks are joined directly below Android Q and sent to system Wi-Fi
         * settings on Q and above.
         */
        private void handleNetworkClick(Dialog infoDialog, int i, WifiViewHolder wifiViewHolder, TextView passwordText, WifiManager wifiManager, View view) {
            infoDialog.dismiss();
            if (((ScanResult) scanResults.get(i)).capabilities.contains("WPA") || ((ScanResult) scanResults.get(i)).capabilities.contains("WEP") || ((ScanResult) scanResults.get(i)).capabilities.contains("WPS")) {
                Dialog addPasswordDialog = new Dialog(AvailableWifiActivity.this);
                addPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so the dialog closes only through the cancel icon, a successful
                // connect, the Q-and-above save path, or the auto-submit below.
                addPasswordDialog.setCancelable(false);
                addPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                addPasswordDialog.setContentView(R.layout.addpassword_dialog);
                ((ImageView) addPasswordDialog.findViewById(R.id.cancel_dialog)).setOnClickListener((vieww) -> hideKeyboardAndDismiss(addPasswordDialog, vieww));

                TextView ssidText = (TextView) addPasswordDialog.findViewById(R.id.ssidname);
                // Because the connect button is hidden for the connected network, the row's name
                // here carries no " (Connected)" suffix and can be used as the SSID.
                ssidText.setText(wifiViewHolder.nameText.getText().toString());

                Button okButton = (Button) addPasswordDialog.findViewById(R.id.okdialog);

                passwordEdit = (EditText) addPasswordDialog.findViewById(R.id.passwordedit);

                // A known password is submitted automatically.
                if (!passwordText.getText().toString().equals("unknown")) {
                    passwordEdit.setText(passwordText.getText().toString());
                    // Waits 500 ms, then performs a click that runs connectWithPassword and
                    // dismisses the dialog right after. A connect that fails later therefore
                    // cannot reopen it for retry.
                    new Handler().postDelayed(() -> clickAndDismiss(okButton, addPasswordDialog), 500);
                }
                okButton.setOnClickListener((vieww) -> connectWithPassword(ssidText, i, wifiManager, wifiViewHolder, addPasswordDialog, vieww));

                WindowManager.LayoutParams layoutParams = addPasswordDialog.getWindow().getAttributes();
                layoutParams.dimAmount = 0.98f;
                addPasswordDialog.getWindow().setAttributes(layoutParams);
                addPasswordDialog.show();
            } else {
                WifiManager wifiManager2 = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // On Q and above the open-network case sets the shared flag and hands off to
                // system Wi-Fi settings.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        WifiConfiguration wifiConfiguration = new WifiConfiguration();
                        wifiConfiguration.SSID = "\"" + wifiViewHolder.nameText.getText().toString() + "\"";
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        // addNetwork returns a network id, or -1 on failure. enableNetwork with
                        // true disables the other networks, and reconnect then asks the system to
                        // join the enabled one.
                        int addNetwork = wifiManager2.addNetwork(wifiConfiguration);
                        wifiManager2.disconnect();
                        wifiManager2.enableNetwork(addNetwork, true);
                        wifiManager2.reconnect();

                        progressDialog = new ProgressDialog(AvailableWifiActivity.this, R.style.DimAlertDialog);
                        progressDialog.setMessage("Connecting to wifi...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // The dialog text changes at 4 s, and the result is checked at 8 s. Both
                        // timers run on this activity's main-thread handler.
                        new Handler().postDelayed(() -> setRefreshingMessage(), 4000);
                        // Passes the WifiManager received from the row, not wifiManager2 built
                        // above.
                        new Handler().postDelayed(() -> checkConnectionAfterWait(wifiManager, wifiViewHolder), 8000);
                    } catch (Exception exception) {
                    }
                } else {
                    MainActivity.openedSettings = true;
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
        }

        /**
         * Only changes the text; the 8-second callback dismisses the dialog.
         */
        private void setRefreshingMessage() {
            progressDialog.setMessage("Refreshing wifi list...");
        }

        /**
         * Success requires an active Wi-Fi connection whose unquoted SSID equals the row name. On
         * success it reloads passwords and refreshes the list. Otherwise it copies the current
         * passwordEdit text to the clipboard and opens Wi-Fi settings.
         */
        private void checkConnectionAfterWait(WifiManager wifiManager, WifiViewHolder wifiViewHolder) {
            progressDialog.dismiss();
            if (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                // An active connection to a different network counts as a failure.
                if (wifiViewHolder.nameText.getText().toString().equals(connectionInfo.getSSID().replace("\"", ""))) {
                    Toast.makeText(AvailableWifiActivity.this, "Successfully connected", Toast.LENGTH_SHORT).show();
                    try {
                        loadSavedPasswords();
                    } catch (Exception e) {
                    }
                    refreshWifiListOnUi();
                } else {
                    // passwordEdit may belong to an earlier password dialog or may never have been
                    // set on this path; the surrounding catch keeps a failed copy from stopping
                    // the settings launch.
                    MainActivity.openedSettings = true;
                    Toast.makeText(AvailableWifiActivity.this, "Failed to connect with app , Connect from here", Toast.LENGTH_LONG).show();
                    try {
                        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied text", passwordEdit.getText().toString()));
                    } catch (Exception e) {
                    }
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            } else {
                // Handles no active Wi-Fi connection at all, with the same toast, copy and
                // settings hand-off as a name mismatch.
                MainActivity.openedSettings = true;
                Toast.makeText(AvailableWifiActivity.this, "Failed to connect with app , Connect from here", Toast.LENGTH_LONG).show();
                try {
                    ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied text", passwordEdit.getText().toString()));
                } catch (Exception e) {
                }
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }

        /**
         * Runs the button's click listener synchronously, then closes the dialog whatever that
         * listener did.
         */
        private static void clickAndDismiss(Button button, Dialog dialog) {
            button.performClick();
            dialog.dismiss();
        }

        /**
         * Hides the keyboard using passwordEdit's window token before closing the dialog.
         */
        private void hideKeyboardAndDismiss(Dialog dialog, View view) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            dialog.dismiss();
        }

        /**
         * Rejects an empty password. Below Q it builds a WifiConfiguration matching the scan's
         * security and joins the network, then verifies after 8 s. On Q and above it saves the
         * password by BSSID, copies it and opens settings.
         */
        private void connectWithPassword(TextView ssidText, int i, WifiManager wifiManager2, WifiViewHolder wifiViewHolder, Dialog dialog, View view) {
            // Leaves the dialog open with an inline error, so the user can type and press OK
            // again.
            if (passwordEdit.getText().toString().isEmpty()) {
                passwordEdit.setError("Enter password");
                return;
            }
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // wifiManager here drives the connect; wifiManager2 from the row is kept only for the
            // later check in verifyConnection.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    progressDialog = new ProgressDialog(AvailableWifiActivity.this, R.style.DimAlertDialog);
                    progressDialog.setMessage("Connecting to wifi...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    WifiConfiguration wifiConfiguration = new WifiConfiguration();
                    wifiConfiguration.SSID = "\"" + ssidText.getText().toString() + "\"";
                    // Priority 40 and status ENABLED are set before the security-specific fields,
                    // which the branches below fill in.
                    wifiConfiguration.priority = 40;
                    wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                    String password = passwordEdit.getText().toString();
                    // WEP is tested first. A capabilities string naming WEP takes this branch even
                    // if it also mentions other schemes.
                    if (((ScanResult) scanResults.get(i)).capabilities.contains("WEP")) {
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        // Hex WEP keys are used as they are, other keys are quoted.
                        if (password.matches("^[0-9a-fA-F]+$")) {
                            wifiConfiguration.wepKeys[0] = password;
                        } else {
                            // A key like 0A1B2C3D4E is stored bare; secret is stored as "secret"
                            // with the quotes included, which marks it as an ASCII key. Key slot 0
                            // is used for sending.
                            wifiConfiguration.wepKeys[0] = "\"".concat(password).concat("\"");
                        }
                        wifiConfiguration.wepTxKeyIndex = 0;
                    } else if (((ScanResult) scanResults.get(i)).capabilities.contains("WPA") || ((ScanResult) scanResults.get(i)).capabilities.contains("WPA2")) {
                        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        // preSharedKey receives the passphrase wrapped in double quotes; for
                        // hunter22 the field holds "hunter22" with the quotes.
                        wifiConfiguration.preSharedKey = concatStrings(new StringBuilder().append("\""), password, "\"");
                    } else {
                        // This dialog opens only for capabilities that mention WPA, WEP or WPS, so
                        // this branch covers strings with WPS but neither WEP nor WPA, and
                        // configures them with no key management.
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        wifiConfiguration.allowedAuthAlgorithms.clear();
                        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    }
                    // Same join sequence as the open-network path; a failure anywhere in this try
                    // is swallowed, and the progress dialog may then stay on screen.
                    int addNetwork = wifiManager.addNetwork(wifiConfiguration);
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(addNetwork, true);
                    wifiManager.reconnect();
                    // The text changes at 4.5 s; verifyConnection runs at 8 s and decides whether
                    // to save the password.
                    new Handler().postDelayed(() -> setRefreshingMessageAgain(), 4500);
                    new Handler().postDelayed(() -> verifyConnection(wifiManager2, ssidText, wifiViewHolder, dialog), 8000);
                } catch (Exception exception) {
                }
            } else {
                // On Q and above the password is saved whether or not any connection is attempted,
                // then handed to the user through the clipboard.
                dialog.dismiss();
                PasswordDatabase db = new PasswordDatabase(AvailableWifiActivity.this);
                db.open();
                boolean found = false;
                // Updates every stored row whose MAC equals the row's BSSID, using the id at the
                // same index in savedIds; a new row is inserted only when none matches.
                for (int i2 = 0; i2 < savedPasswords.size(); i2++) {
                    if (((SavedPassword) savedPasswords.get(i2)).getMac().equals(wifiViewHolder.macText.getText().toString())) {
                        dialog.dismiss();
                        // Integer.parseInt assumes the stored id text is a plain integer, which
                        // readSavedPasswords takes from the _id column.
                        db.updateEntry(Integer.parseInt((String) savedIds.get(i2)), wifiViewHolder.macText.getText().toString(), passwordEdit.getText().toString());
                        found = true;
                    }
                }
                if (!found) {
                    dialog.dismiss();
                    // The three trailing fields are written as empty strings; readSavedPasswords
                    // later reads them back into the tag and fav properties.
                    db.insertEntry(wifiViewHolder.macText.getText().toString(), passwordEdit.getText().toString(), "", "", "");
                }
                db.close();

                try {
                    loadSavedPasswords();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The flag is set and the password copied before the system Wi-Fi screen opens, so
                // the user can paste it there.
                MainActivity.openedSettings = true;
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied text", passwordEdit.getText().toString()));
                Toast.makeText(AvailableWifiActivity.this, "Password copied", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }

        private void setRefreshingMessageAgain() {
            progressDialog.setMessage("Refreshing wifi list...");
        }

        /**
         * Runs 8 s after a password connect. A match between the active connection and the typed
         * SSID saves the password for this BSSID and refreshes the list. A connection to another
         * network copies the password and opens settings. No Wi-Fi connection only shows a toast.
         */
        private void verifyConnection(WifiManager wifiManager, TextView ssidText, WifiViewHolder wifiViewHolder, Dialog dialog) {
            progressDialog.dismiss();
            if (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                // Compares with the SSID the password dialog displayed, with quotes stripped from
                // the connection name.
                if (ssidText.getText().toString().equals(connectionInfo.getSSID().replace("\"", ""))) {
                    PasswordDatabase db = new PasswordDatabase(AvailableWifiActivity.this);
                    db.open();
                    boolean found = false;
                    // Same update-or-insert rule as the Q-and-above path; the success toast fires
                    // once for each matching row, or once on insert.
                    for (int i2 = 0; i2 < savedPasswords.size(); i2++) {
                        if (((SavedPassword) savedPasswords.get(i2)).getMac().equals(wifiViewHolder.macText.getText().toString())) {
                            dialog.dismiss();
                            db.updateEntry(Integer.parseInt((String) savedIds.get(i2)), wifiViewHolder.macText.getText().toString(), passwordEdit.getText().toString());
                            Toast.makeText(AvailableWifiActivity.this, "Successfully connected", Toast.LENGTH_SHORT).show();
                            found = true;
                        }
                    }
                    if (!found) {
                        dialog.dismiss();
                        db.insertEntry(wifiViewHolder.macText.getText().toString(), passwordEdit.getText().toString(), "", "", "");
                        Toast.makeText(AvailableWifiActivity.this, "Successfully connected", Toast.LENGTH_SHORT).show();
                    }
                    db.close();
                    try {
                        loadSavedPasswords();
                    } catch (Exception e) {
                    }
                    refreshWifiListOnUi();
                } else {
                    MainActivity.openedSettings = true;
                    Toast.makeText(AvailableWifiActivity.this, "Failed to connect with app , Connect from here", Toast.LENGTH_LONG).show();
                    try {
                        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied text", passwordEdit.getText().toString()));
                    } catch (Exception e) {
                    }
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            } else {
                // No Wi-Fi connection: nothing is saved, and the password dialog stays open unless
                // the auto-submit path has already dismissed it.
                Toast.makeText(AvailableWifiActivity.this, "Enter correct password or try again", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Asks for confirmation first; only Yes reaches deletePassword, and No does nothing beyond
         * the builder's default close.
         */
        private void confirmDeletePassword(WifiViewHolder wifiViewHolder, TextView passwordText, ImageView editIcon, ImageView deleteIcon, View view) {
            new AlertDialog.Builder(AvailableWifiActivity.this, R.style.DimAlertDialog)
                    .setMessage("Do you want to delete this password?")
                    .setPositiveButton("Yes", (dialoginterface, i)->deletePassword(wifiViewHolder, passwordText, editIcon, deleteIcon, dialoginterface, i)).setNegativeButton("No", (dialoginterface, i) -> doNothing(dialoginterface, i)).show();
        }

        private static void doNothing(DialogInterface dialoginterface, int i) {
        }

        /**
         * Deletes every stored row whose MAC equals this row's BSSID. It then resets the open info
         * dialog to the unknown state and reloads the in-memory lists.
         */
        private void deletePassword(WifiViewHolder wifiViewHolder, TextView passwordText, ImageView editIcon, ImageView deleteIcon, DialogInterface dialoginterface, int i) {
            // This replaces the activity's shared database field and opens it; the reload below
            // opens and closes that same instance.
            database = new PasswordDatabase(AvailableWifiActivity.this);
            database.open();

            // Ids come from savedIds at the same index, so the loop relies on the lists still
            // matching the database from the last load.
            for (int i3 = 0; i3 < savedPasswords.size(); i3++) {
                if (((SavedPassword) savedPasswords.get(i3)).getMac().equals(wifiViewHolder.macText.getText().toString())) {
                    database.deleteEntry(Integer.parseInt((String) savedIds.get(i3)));
                }
            }
            Toast.makeText(AvailableWifiActivity.this, "Deleted", Toast.LENGTH_SHORT).show();

            // Writing the sentinel makes a later edit from this dialog treat the password as
            // absent.
            passwordText.setText("unknown");
            editIcon.setImageResource(R.drawable.ic_add);
            try {
                loadSavedPasswords();
            } catch (Exception e) {
                e.printStackTrace();
            }
            deleteIcon.setVisibility(View.GONE);
        }

        /**
         * Reuses the add-password layout as an editor. It is prefilled with the current password
         * unless the text is the sentinel, and its button runs updatePassword.
         */
        private void showEditPasswordDialog(WifiViewHolder wifiViewHolder, TextView passwordText, ImageView editIcon, ImageView deleteIcon, View vieww) {
            Dialog dialog = new Dialog(AvailableWifiActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.addpassword_dialog);
            ((ImageView) dialog.findViewById(R.id.cancel_dialog)).setOnClickListener((vieww0)-> hideKeyboardAndCloseDialog(dialog, vieww0));
            ((TextView) dialog.findViewById(R.id.ssidname)).setText(wifiViewHolder.nameText.getText().toString().replace("(Connected)", ""));
            // Replaces the shared passwordEdit, so later clipboard copies read this field.
            passwordEdit = (EditText) dialog.findViewById(R.id.passwordedit);
            // For a connected row, "Home (Connected)" displays as "Home " in the title; the title
            // is not read back.
            if (!passwordText.getText().toString().equals("unknown")) {
                passwordEdit.setText(passwordText.getText().toString());
            }
            // Scheduled before show() with a 100 ms delay so the dialog is on screen before the
            // field takes focus and the keyboard is forced open.
            new Handler().postDelayed(() -> focusPasswordField(), 100);
            Button updateButton = (Button) dialog.findViewById(R.id.okdialog);
            updateButton.setText("Update");
            updateButton.setOnClickListener((vieww0) -> updatePassword(dialog, wifiViewHolder, passwordText, editIcon, deleteIcon, vieww0));
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0.98f;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
        }

        /**
         * Forces the soft keyboard open for passwordEdit; hideKeyboardAndCloseDialog is the
         * matching close.
         */
        private void focusPasswordField() {
            passwordEdit.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(passwordEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }

        /**
         * Hides the keyboard using the field's window token before dismissing the non-cancelable
         * editor.
         */
        private void hideKeyboardAndCloseDialog(Dialog dialog, View vieww) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            dialog.dismiss();
        }

        /**
         * Validates the input, then writes it under this row's BSSID. It inserts when no rows are
         * loaded or none match, and otherwise updates each matching row. Each path updates the
         * open info dialog and reloads the lists.
         */
        private void updatePassword(Dialog dialog, WifiViewHolder wifiViewHolder, TextView passwordText, ImageView editIcon, ImageView deleteIcon, View vieww0) {
            if (passwordEdit.getText().toString().isEmpty()) {
                passwordEdit.setError("Enter password");
                return;
            }
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            PasswordDatabase db = new PasswordDatabase(AvailableWifiActivity.this);
            db.open();
            // With an empty list nothing can match, so this path inserts, closes the database and
            // returns early.
            if (savedPasswords.isEmpty()) {
                dialog.dismiss();
                db.insertEntry(wifiViewHolder.macText.getText().toString(), passwordEdit.getText().toString(), "", "", "");
                db.close();
                passwordText.setText(passwordEdit.getText().toString());
                editIcon.setImageResource(R.drawable.ic_edit);
                Toast.makeText(AvailableWifiActivity.this, "Updated", Toast.LENGTH_SHORT).show();

                try {
                    loadSavedPasswords();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                deleteIcon.setVisibility(View.VISIBLE);
                return;
            }
            // found decides between update and insert after the loop; several matching rows are
            // each updated to the same text.
            boolean found = false;
            for (int i2 = 0; i2 < savedPasswords.size(); i2++) {
                if (((SavedPassword) savedPasswords.get(i2)).getMac().equals(wifiViewHolder.macText.getText().toString())) {
                    dialog.dismiss();
                    db.updateEntry(Integer.parseInt((String) savedIds.get(i2)), wifiViewHolder.macText.getText().toString(), passwordEdit.getText().toString());

                    passwordText.setText(passwordEdit.getText().toString());
                    editIcon.setImageResource(R.drawable.ic_edit);
                    Toast.makeText(AvailableWifiActivity.this, "Updated", Toast.LENGTH_SHORT).show();

                    try {
                        loadSavedPasswords();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    found = true;
                }
                // This runs on every pass through the loop, whether or not the row matched.
                deleteIcon.setVisibility(View.VISIBLE);
            }
            // The database stays open through the inserts and is closed once at the end.
            if (!found) {
                dialog.dismiss();
                db.insertEntry(wifiViewHolder.macText.getText().toString(), passwordEdit.getText().toString(), "", "", "");

                passwordText.setText(passwordEdit.getText().toString());
                editIcon.setImageResource(R.drawable.ic_edit);
                Toast.makeText(AvailableWifiActivity.this, "Updated", Toast.LENGTH_SHORT).show();
                deleteIcon.setVisibility(View.VISIBLE);

                try {
                    loadSavedPasswords();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.close();
        }

        /**
         * Dismisses the info dialog and builds a plain-text share message from the values shown,
         * including the displayed password text, which may be the sentinel.
         */
        private void shareWifiInfo(Dialog dialog, TextView nameText, TextView macText, TextView passwordText, TextView securityText, TextView signalText, TextView frequencyText, TextView channelsText, View vieww) {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The message ends with the app name and a store address built from this package name.
            intent.putExtra(Intent.EXTRA_TEXT, "Wifi name : " + nameText.getText().toString() + "\n\nMac address : " + macText.getText().toString() + "\n\nPassword : " + passwordText.getText().toString() + "\n\nSecurity level : " + securityText.getText().toString() + "\n\nSignal level : " + signalText.getText().toString() + "\n\nFrequency : " + frequencyText.getText().toString() + "\n\nChannels : " + channelsText.getText().toString() + "\n\nI got this wifi information using this amazing application " + getResources().getString(R.string.app_name) + ". Click the link to download app now : \n" + "http://play.google.com/store/apps/details?id=" + getPackageName());
            // Launching goes through AdUtils.launch rather than startActivity.
            AdUtils.launch(AvailableWifiActivity.this, intent);
        }

    }

    /**
     * Routes the back icon through the back dispatcher, so any registered back callbacks run as
     * they would for the system back action.
     */
    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Rebuilds the in-memory password lists from the database. savedIds must be reset first,
     * because readSavedPasswords appends ids to it as it reads rows.
     */
    private void loadSavedPasswords() {
        savedPasswords = new ArrayList();
        savedIds = new ArrayList();
        // Also replaces the static SavedPasswordStore.passwords list with the newly read rows, so
        // other code sees the same data.
        SavedPasswordStore.passwords = new ArrayList();
        SavedPasswordStore.passwords = readSavedPasswords();

        // Copies only the tag, password and MAC into savedPasswords; row ids live only in
        // savedIds, at the same index.
        for (int i = 0; i < SavedPasswordStore.passwords.size(); i++) {
            SavedPassword savedPassword = new SavedPassword();
            savedPassword.setTagLang1(((SavedPassword) SavedPasswordStore.passwords.get(i)).getTagLang1());
            savedPassword.setPassword(((SavedPassword) SavedPasswordStore.passwords.get(i)).getPassword());
            savedPassword.setMac(((SavedPassword) SavedPasswordStore.passwords.get(i)).getMac());
            savedPasswords.add(savedPassword);
        }
    }

    /**
     * Reads every row through the shared database field. It maps _id, strlang1 (MAC), strlang2
     * (password), taglang1, taglang2 and fav, trimming each value, and appends each id to savedIds
     * in cursor order.
     */
    private ArrayList readSavedPasswords() {
        ArrayList passwordLogs = new ArrayList();
        database.open();
        Cursor cursor = database.getAll();

        // Positions on the first row before the loop; an empty table skips the loop and returns an
        // empty list.
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                SavedPassword savedPassword = new SavedPassword();
                String id = cursor.getString(cursor.getColumnIndex("_id")).trim();
                // Each value is trimmed, so surrounding spaces in a stored password are dropped
                // when it is read back.
                String mac = cursor.getString(cursor.getColumnIndex("strlang1")).trim();
                String password = cursor.getString(cursor.getColumnIndex("strlang2")).trim();
                String tagLang1 = cursor.getString(cursor.getColumnIndex("taglang1")).trim();
                String tagLang2 = cursor.getString(cursor.getColumnIndex("taglang2")).trim();
                String fav = cursor.getString(cursor.getColumnIndex("fav")).trim();

                savedPassword.setId(id);
                savedPassword.setMac(mac);
                savedPassword.setPassword(password);
                savedPassword.setTagLang1(tagLang1);
                savedPassword.setTagLang2(tagLang2);
                savedPassword.setFav(fav);

                passwordLogs.add(savedPassword);

                // Appended in the same order as passwordLogs, which keeps savedIds aligned with
                // the list loadSavedPasswords builds from it.
                savedIds.add(id);

                cursor.moveToNext();
            }
        }
        // Both the cursor and the database are closed here only when no exception occurs; callers
        // catch exceptions from this method.
        cursor.close();
        database.close();
        return passwordLogs;
    }

}
