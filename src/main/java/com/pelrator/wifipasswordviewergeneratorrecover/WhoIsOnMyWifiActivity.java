/*
 * Lists the devices found on the current Wi-Fi network and lets the user share a device's details,
 * copy its MAC or open the router page. onCreate shows a progress dialog and then posts
 * startWifiScan, which picks a path by API level. At Q and below it runs a GatewayProbeTask, and
 * hosts reported to onHostFound collect in pendingItems; above Q it runs a HostScanner that fills
 * hosts. Either way the hosts are then probed one at a time with ProbeTask: each answer reaching
 * onLookupResult becomes a DeviceInfo in devices, aim moves to the next host, and the next probe
 * is posted 700 ms later. After the last answer the progress dialog closes and WifiDeviceAdapter
 * shows devices.
 */
package com.pelrator.wifipasswordviewergeneratorrecover;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import scanner.HostScanner;
import model.DiscoveredHost;
import common.AdUtils;
import lookup.ProbeTask;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import helpers.DeviceInfo;
import helpers.GatewayProbeTask;
import helpers.GatewayResolver;
import helpers.HostInfo;
import helpers.LocalAddressProvider;
import helpers.NetworkHelper;
import helpers.PendingHost;
import helpers.RefreshClickListener;
import helpers.ScanListener;

/**
 * The activity is its own ProbeTask.ProbeListener and ScanListener, so scan hosts and lookup
 * answers arrive as calls on this object and update its fields directly.
 */
public class WhoIsOnMyWifiActivity extends AppCompatActivity implements ProbeTask.ProbeListener, ScanListener {

    ImageView backButton, refreshButton;
    RecyclerView deviceList;
    /**
     * infoText carries a status message such as the no-Wi-Fi or empty-network text, and
     * connectedText shows the device count; the code keeps only one of infoText and deviceList
     * visible at a time.
     */
    TextView infoText, connectedText;

    /**
     * Each caller creates a new dialog before a pass starts. startWifiScan and the result handlers
     * dismiss it without a null check, so a pass must never begin before this is assigned.
     */
    ProgressDialog progressDialog;

    /**
     * Set only on the path above Q, where onStop cancels it.
     */
    HostScanner hostScanner;
    /**
     * Rebuilt at the end of each successful pass and attached to deviceList.
     */
    WifiDeviceAdapter adapter;

    /**
     * The pass's delayed steps run on handler, and task is its sweep or probe in flight. Both stop
     * when the activity is destroyed.
     */
    Handler handler = new Handler();
    /**
     * Holds only the most recently started task, because each new probe overwrites it; onDestroy
     * can therefore cancel only that newest one.
     */
    AsyncTask task;

    /**
     * Hosts from the HostScanner path above Q, in the order they were found. aim indexes it while
     * probing, and bindDevice uses its positions for the MAC fallback.
     */
    private ArrayList<HostInfo> hosts;
    /**
     * Hosts reported to onHostFound on the path at Q and below, cleared at the start of that path.
     * Collections.synchronizedList makes each single add, get or size call run under the list's
     * lock.
     */
    private final List<PendingHost> pendingItems = Collections.synchronizedList(new ArrayList());
    /**
     * Index of the host whose lookup answer is awaited: in pendingItems at Q and below, in hosts
     * above Q. startWifiScan resets it to 0 and each onLookupResult raises it by one.
     */
    int aim = 0;

    /**
     * Finished entries in probe order. startWifiScan replaces it with a new list, and
     * WifiDeviceAdapter reads this field directly rather than a copy.
     */
    ArrayList<DeviceInfo> devices;

    /**
     * Finds the network interface of this device bound to ipAddress and formats its hardware
     * address as upper-case hex pairs joined by dashes; for example, bytes 0x00, 0x1A and 0xFF
     * give 00-1A-FF. NetworkInterface.getByInetAddress returns null when no local interface has
     * the address, and getHardwareAddress may also return null. The exception that follows, like
     * any other, is swallowed and the method returns null.
     */
    public static String getMacAddress(String ipAddress) {
        try {
            byte[] macBytes = NetworkInterface.getByInetAddress(InetAddress.getByName(ipAddress)).getHardwareAddress();
            StringBuilder mac = new StringBuilder();
            for (int i = 0; i < macBytes.length; i++) {

                // %02X pads each value to two digits and prints a negative byte as its unsigned
                // value, so (byte) 0xAB gives AB. No dash is added after the final byte.
                mac.append(String.format("%02X%s", macBytes[i], (i < macBytes.length - 1) ? "-" : ""));
            }

            return mac.toString();

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns true only when Getting is unset in this activity's private preferences, and stores
     * true in the same call. Every later call, including after a restart, sees true and returns
     * false. commit writes synchronously before the method returns.
     */
    private boolean tryAcquireGettingFlag() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        boolean was = sp.getBoolean("Getting", false);
        if (!was) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("Getting", true);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_is_on_my_wifi);

        // permitAll removes every StrictMode thread check for the main thread. Blocking calls made
        // there, such as the synchronous preference commit and the interface lookups in
        // getMacAddress, are therefore not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WhoIsOnMyWifiActivity.this.finish();
            }
        });
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the dispatcher, so the callback registered above finishes the
                // activity and the button and the system back gesture behave alike.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        refreshButton = (ImageView) findViewById(R.id.refresh_btn);
        // Refresh always shows a fresh progress dialog before rescanning, because the pass
        // dismisses progressDialog unconditionally when it ends.
        refreshButton.setOnClickListener(new RefreshClickListener() {
            @Override
            public void onClicked(View v) {
                progressDialog = new ProgressDialog(WhoIsOnMyWifiActivity.this, R.style.DimAlertDialog);
                progressDialog.setMessage("Refreshing list...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                startWifiScan();
            }
        });

        infoText = (TextView) findViewById(R.id.info_txt);
        connectedText = (TextView) findViewById(R.id.connected_txt);
        deviceList = (RecyclerView) findViewById(R.id.whowifiList);

        deviceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // At Q and below the scan starts right away. Above Q the first launch shows an information
        // dialog and waits for OK; later launches go straight to scanning.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            progressDialog = new ProgressDialog(WhoIsOnMyWifiActivity.this, R.style.DimAlertDialog);
            progressDialog.setMessage("Getting who is on my wifi list...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Posting the start 100 ms later lets onCreate return and the progress dialog appear
            // before startWifiScan runs on the main thread.
            handler.postDelayed(() -> startWifiScan(), 100);
        } else {
            // tryAcquireGettingFlag marks the dialog as shown in the same call that checks it, so
            // the dialog appears on one launch only.
            if (tryAcquireGettingFlag()) {
                final Dialog dialog = new Dialog(WhoIsOnMyWifiActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so the dialog can be closed only through OK, which also starts
                // the scan.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_information);
                dialog.findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        progressDialog = new ProgressDialog(WhoIsOnMyWifiActivity.this, R.style.DimAlertDialog);
                        progressDialog.setMessage("Getting who is on my wifi list...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        handler.postDelayed(() -> startWifiScan(), 100);
                    }
                });

                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // 0.98 dims the activity behind the dialog almost completely.
                lp.dimAmount = 0.98f;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
            } else {
                progressDialog = new ProgressDialog(WhoIsOnMyWifiActivity.this, R.style.DimAlertDialog);
                progressDialog.setMessage("Getting who is on my wifi list...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                handler.postDelayed(() -> startWifiScan(), 100);
            }
        }
    }

    /**
     * Starts one discovery pass: it resets aim and devices, checks that Wi-Fi is connected and
     * picks the path by API level. Callers must have shown progressDialog first, because the
     * no-Wi-Fi branch and a failed subnet lookup both dismiss it.
     */
    public void startWifiScan() {
        aim = 0;
        devices = new ArrayList();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getNetworkInfo(cm.TYPE_WIFI);
        // Only the Wi-Fi network's state counts here. Without a connection the pass ends at once
        // with the turn-on message.
        if (activeNetwork.isConnected()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                aim = 0;
                devices = new ArrayList();
                // Clearing pendingItems drops hosts from an earlier pass, so aim indexes only this
                // pass's hosts.
                pendingItems.clear();
                NetworkHelper helper = NetworkHelper.create(WhoIsOnMyWifiActivity.this);
                GatewayResolver gatewayResolver = new GatewayResolver(WhoIsOnMyWifiActivity.this);
                Integer gatewayAddress = null;
                try {
                    // If resolve throws, the exception is logged, gatewayAddress stays null, and
                    // the task below is still started with that null.
                    gatewayAddress = gatewayResolver.resolve(Integer.class);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (GatewayResolver.ResolveException e) {
                    e.printStackTrace();
                }
                // A ResolveException from getSubnet skips starting the task, and the progress
                // dialog is dismissed.
                try {
                    // Runs on AsyncTask's shared thread pool, with the gateway, the subnet and the
                    // local address as its three parameters.
                    task = new GatewayProbeTask(WhoIsOnMyWifiActivity.this, helper)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gatewayAddress, gatewayResolver.getSubnet(), LocalAddressProvider.get(this));
                } catch (GatewayResolver.ResolveException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            } else {
                startScan();
            }
        } else {
            progressDialog.dismiss();
            deviceList.setVisibility(View.GONE);
            connectedText.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
            infoText.setText("Turn on device wifi");
        }
    }

    /**
     * Runs the HostScanner pass used above Q. onDeviceFound appends each host to hosts. onFinished
     * moves to the UI thread and then either starts the first ProbeTask for hosts.get(aim), with
     * aim at 0 from startWifiScan, or shows why the list is empty.
     */
    private void startScan() {
        // A new list for each pass, so hosts from an earlier pass are not probed again.
        hosts = new ArrayList<HostInfo>();
        hostScanner = HostScanner.factory.create().start(new HostScanner.HostScanListener() {
            @Override
            public void onDeviceFound(DiscoveredHost host) {
                HostInfo hostInfo = new HostInfo();
                hostInfo.setIp(host.ip);
                hostInfo.setMac(host.mac);
                hosts.add(hostInfo);
            }

            @Override
            public void onFinished(ArrayList<DiscoveredHost> foundHosts) {
                runOnUiThread(() -> {
                    if (!foundHosts.isEmpty()) {
                        String macAddress = "";
                        // A host without a stored MAC gets one from getMacAddress. The value
                        // passed on may be null when that lookup finds nothing.
                        if (hosts.get(aim).getMac() == null) {
                            macAddress = getMacAddress(hosts.get(aim).getIp());
                        } else {
                            macAddress = hosts.get(aim).getMac();
                        }

                        // Only the first probe starts here; onLookupResult chains the rest.
                        task = new ProbeTask(WhoIsOnMyWifiActivity.this, macAddress, WhoIsOnMyWifiActivity.this).execute();
                    } else {
                        // With nothing found, Wi-Fi is checked again so the message can tell an
                        // empty network apart from a dropped connection.
                        progressDialog.dismiss();
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getNetworkInfo(cm.TYPE_WIFI);

                        if (activeNetwork.isConnected()) {
                            connectedText.setVisibility(View.GONE);
                            deviceList.setVisibility(View.GONE);
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("No one is connected");
                        } else {
                            deviceList.setVisibility(View.GONE);
                            connectedText.setVisibility(View.GONE);
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("Turn on device wifi");
                        }
                    }
                });
            }
        });
    }

    /**
     * Progress and error reports are ignored, and neither changes the UI.
     */
    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(Throwable t) {

    }

    /**
     * Handles one lookup answer. It records a DeviceInfo for the host at aim and moves aim on. If
     * hosts remain, it posts the next probe 700 ms later; after the last host it closes the
     * progress dialog and shows the list. For example, with three hosts, answers arrive for aim 0,
     * 1 and 2. After the third, aim is 3, which is not below 3, so the list of three is shown.
     */
    @Override
    public void onLookupResult(String result) {

        DeviceInfo deviceInfo = new DeviceInfo();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // The lookup result holds the name and the mac, separated by "_"
            deviceInfo.setIp(pendingItems.get(aim).getIp());
            // On this path both name and MAC come from the answer, and the stored host supplies
            // only the ip. An answer Lenovo_00-1A-FF gives name Lenovo and MAC 00-1A-FF.
            deviceInfo.setMac(result.split("_")[1]);
            deviceInfo.setName(result.split("_")[0]);
            devices.add(deviceInfo);
            aim += 1;

            // The next host's MAC is its stored one, or getMacAddress on its ip when the stored
            // one is null.
            if (aim < pendingItems.size()) {
                String macAddress = "";
                if (pendingItems.get(aim).getMac() == null) {
                    macAddress = getMacAddress(pendingItems.get(aim).getIp());
                } else {
                    macAddress = pendingItems.get(aim).getMac();
                }
                // The lambda needs an effectively final copy of macAddress.
                String finalMacAddress = macAddress;
                // The probe is posted on handler instead of run at once, so onDestroy's
                // removeCallbacksAndMessages can drop it if the activity goes away during the 700
                // ms wait.
                handler.postDelayed(() -> probeHostLegacy(finalMacAddress), 700);
            } else {
                progressDialog.dismiss();
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Wi-Fi is checked again at the end, since a pass waits 700 ms between hosts. A
                // connection dropped meanwhile shows the message instead of the list.
                NetworkInfo activeNetwork = cm.getNetworkInfo(cm.TYPE_WIFI);

                if (activeNetwork.isConnected()) {
                    connectedText.setVisibility(View.VISIBLE);
                    connectedText.setText(devices.size() + " Devices connected");
                    deviceList.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.GONE);
                    // A new adapter is attached on each pass. It reads devices directly, so the
                    // list shows this pass's entries.
                    adapter = new WifiDeviceAdapter();
                    deviceList.setAdapter(adapter);

                    AdUtils.showDelayed(this, 500);
                } else {
                    deviceList.setVisibility(View.GONE);
                    connectedText.setVisibility(View.GONE);
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText("Turn on device wifi");
                }

            }
        } else {
            // Above Q, the ip and MAC come from the HostScanner entry, and only the part of the
            // answer before the first underscore is used, as the name. Sony_00-1A-FF gives Sony.
            // The MAC may stay null, and bindDevice handles that case.
            deviceInfo.setIp(hosts.get(aim).getIp());
            deviceInfo.setMac(hosts.get(aim).getMac());
            deviceInfo.setName(result.split("_")[0]);
            devices.add(deviceInfo);
            aim += 1;

            if (aim < hosts.size()) {
                String macAddress = "";
                if (hosts.get(aim).getMac() == null) {
                    macAddress = getMacAddress(hosts.get(aim).getIp());
                } else {
                    macAddress = hosts.get(aim).getMac();
                }
                String finalMacAddress = macAddress;
                // Same chaining as at Q and below, but through probeHost.
                handler.postDelayed(() -> probeHost(finalMacAddress), 700);

            } else {
                progressDialog.dismiss();
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getNetworkInfo(cm.TYPE_WIFI);

                if (activeNetwork.isConnected()) {
                    connectedText.setVisibility(View.VISIBLE);
                    connectedText.setText(devices.size() + " Devices connected");
                    deviceList.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.GONE);
                    adapter = new WifiDeviceAdapter();
                    deviceList.setAdapter(adapter);

                    AdUtils.showDelayed(this, 500);
                } else {
                    deviceList.setVisibility(View.GONE);
                    connectedText.setVisibility(View.GONE);
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText("Turn on device wifi");
                }

            }
        }

    }

    /**
     * Starts one ProbeTask for the given MAC, with the activity as both context and listener, and
     * stores it in task so onDestroy can cancel this newest probe.
     */
    private void probeHostLegacy(String macAddress) {
        task = new ProbeTask(this, macAddress, this).execute();
    }

    /**
     * Marks the end of the gateway scan. Whatever thread calls it, the next step moves to the UI
     * thread, where scheduleNextCheck posts checkNextDevice.
     */
    @Override
    public void onScanComplete(boolean completed) {
        WhoIsOnMyWifiActivity.this.runOnUiThread(() -> scheduleNextCheck());
    }

    /**
     * Begins probing on the path at Q and below with the first pending host. Because aim is 0, its
     * answer is matched to pendingItems.get(0) in onLookupResult. This first probe passes the
     * host's stored MAC as is, without the getMacAddress fallback used for later hosts.
     */
    private void checkNextDevice() {
        if (!pendingItems.isEmpty()) {
            task = new ProbeTask(this, pendingItems.get(0).getMac(), this).execute();
        } else {
            // An empty pendingItems means no host was reported, so the pass ends with a message
            // instead of a list.
            progressDialog.dismiss();
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getNetworkInfo(cm.TYPE_WIFI);

            if (activeNetwork.isConnected()) {
                connectedText.setVisibility(View.GONE);
                deviceList.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                infoText.setText("No one is connected");
            } else {
                deviceList.setVisibility(View.GONE);
                connectedText.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                infoText.setText("Turn on device wifi");
            }
        }
    }

    /**
     * Delays checkNextDevice by 500 ms on handler, where onDestroy can still remove it.
     */
    private void scheduleNextCheck() {
        handler.postDelayed(() -> checkNextDevice(), 500);
    }

    @Override
    public void onHostFound(PendingHost host, AtomicInteger activeTasks) {
        pendingItems.add(host);
    }

    /**
     * Same as probeHostLegacy; the path above Q posts this one.
     */
    private void probeHost(String macAddress) {
        task = new ProbeTask(this, macAddress, this).execute();
    }

    /**
     * Binds each entry of devices to a whoisonmy_item row. Its count and contents come straight
     * from the activity's devices field.
     */
    public class WifiDeviceAdapter extends RecyclerView.Adapter<WifiDeviceAdapter.DeviceViewHolder> {
        @Override
        public WifiDeviceAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.whoisonmy_item, parent, false);
            return new WifiDeviceAdapter.DeviceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(WifiDeviceAdapter.DeviceViewHolder holder, int position) {
            bindDevice(holder, position);
        }

        @Override
        public int getItemCount() {
            // Reflects devices at the time of the call, so replacing that list changes what this
            // adapter reports.
            return devices.size();
        }

        /**
         * Looks up the row's views once, so binding a recycled row does not search its layout
         * again.
         */
        public class DeviceViewHolder extends RecyclerView.ViewHolder {
            TextView nameText, ipText, macText;
            RelativeLayout mainLayout;
            ImageView deviceIcon, shareButton, routerButton, copyButton;

            public DeviceViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.wifiname);
                ipText = (TextView) itemView.findViewById(R.id.wifiip);
                macText = (TextView) itemView.findViewById(R.id.wifimac);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainlayout);
                deviceIcon = (ImageView) itemView.findViewById(R.id.wifiimage);
                shareButton = (ImageView) itemView.findViewById(R.id.sharebtn);
                // routerButton holds the blockbtn view; bindDevice makes it open the router page.
                routerButton = (ImageView) itemView.findViewById(R.id.blockbtn);
                copyButton = (ImageView) itemView.findViewById(R.id.copybtn);
            }
        }

        /**
         * Fills one row: ip and name from devices, a MAC with fallbacks, an icon chosen from the
         * name, and click handlers for router, share and copy. Listeners are set on every bind,
         * replacing those from the row's earlier use, so each acts on the entry now shown.
         */
        public void bindDevice(DeviceViewHolder holder, int position) {
            holder.ipText.setText(devices.get(position).getIp());
            holder.nameText.setText(devices.get(position).getName());

            String macAddress = "";
            // Without a stored MAC, getMacAddress is tried on the ip at the same position in
            // hosts. If that also returns null, the row shows Unknown.
            if (devices.get(position).getMac() == null) {
                macAddress = getMacAddress(hosts.get(position).getIp());
            } else {
                macAddress = devices.get(position).getMac();
            }
            if (macAddress == null) {
                holder.macText.setText("Unknown");
            } else {
                holder.macText.setText(macAddress);
            }

            // The first matching substring wins, and matching is case-sensitive, which is why both
            // Samsung and SAMSUNG are listed. A name containing both Apple and LG gets the Apple
            // icon, and a name matching none of these gets ic_wifi_on.
            if (devices.get(position).getName().contains("Apple")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_apple);
            }else if (devices.get(position).getName().contains("android")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("Chromecast")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_chromecast);
            }else if (devices.get(position).getName().contains("DESKTOP")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_desktop);
            }else if (devices.get(position).getName().contains("Xiaomi Communications")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("HUAWEI")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("ASUS")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("One Plus")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("Sony")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("Samsung")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("GUANGDONG")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("zte")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("SAMSUNG")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("LG")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("vivo")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("Lenovo")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("Motorola")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("HTC")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_android);
            }else if (devices.get(position).getName().contains("DrayTek")) {
                // From here the matched names select ic_router, and after them ic_cctv, before the
                // default.
                holder.deviceIcon.setImageResource(R.drawable.ic_router);
            }else if (devices.get(position).getName().contains("D-Link")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_router);
            }else if (devices.get(position).getName().contains("TP-LINK")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_router);
            }else if (devices.get(position).getName().contains("Tenda")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_router);
            }else if (devices.get(position).getName().contains("Linksys")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_router);
            }else if (devices.get(position).getName().contains("NETGEAR")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_router);
            }else if (devices.get(position).getName().contains("Hon Hai")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_router);
            }else if (devices.get(position).getName().contains("INTERNET INITIATIVE JAPAN")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_router);
            }else if (devices.get(position).getName().contains("Hikvision")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_cctv);
            }else if (devices.get(position).getName().contains("Axis")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_cctv);
            }else if (devices.get(position).getName().contains("Dahua")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_cctv);
            }else if (devices.get(position).getName().contains("Hanwha Techwin")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_cctv);
            }else if (devices.get(position).getName().contains("Intelbras")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_cctv);
            }else {
                holder.deviceIcon.setImageResource(R.drawable.ic_wifi_on);
            }

            holder.routerButton.setOnClickListener(new RefreshClickListener() {
                @Override
                public void onClicked(View v) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getNetworkInfo(cm.TYPE_WIFI);

                    // With Wi-Fi off there is no DHCP gateway to open, so a toast explains this
                    // instead.
                    if (activeNetwork.isConnected()) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        DhcpInfo d = wifiManager.getDhcpInfo();

                        Intent viewIntent =
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://" + Formatter.formatIpAddress(d.gateway)));
                        AdUtils.onLeaveApp();
                        startActivity(viewIntent);
                    } else {
                        Toast.makeText(WhoIsOnMyWifiActivity.this, "Connect to wifi to open router setting site", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.shareButton.setOnClickListener(new RefreshClickListener() {
                @Override
                public void onClicked(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The text is built from what the row shows at click time, so a missing MAC is
                    // shared as Unknown.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "This device is connected in my wifi" +
                            "\n" +
                            "\nName : " + holder.nameText.getText().toString() +
                            "\n" +
                            "\nIp : " + holder.ipText.getText().toString() +
                            "\n" +
                            "\nMac : " + holder.macText.getText().toString() +
                            "\n" +
                            "\nI got this information using this amazing application " + getResources().getString(R.string.app_name) + ". Click the link to download app now : \n" + "http://play.google.com/store/apps/details?id=" + getPackageName());
                    AdUtils.launch(WhoIsOnMyWifiActivity.this, sendIntent);
                }
            });

            // Copies the shown MAC text, which can be Unknown, to the clipboard under the label
            // Copied text.
            holder.copyButton.setOnClickListener(new RefreshClickListener() {
                @Override
                public void onClicked(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied text", holder.macText.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(WhoIsOnMyWifiActivity.this, "Mac copied", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the HostScanner used above Q is cancelled. The gateway probe, ProbeTask and
        // delayed steps go on until the activity is destroyed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (hostScanner != null) {
                hostScanner.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on handler, so no queued probe
        // or checkNextDevice runs after destruction.
        handler.removeCallbacksAndMessages(null);
        if (task != null) {
            // cancel(true) also interrupts the task's thread if the task is running. Only the task
            // stored last is reached here.
            task.cancel(true);
        }
    }
}
