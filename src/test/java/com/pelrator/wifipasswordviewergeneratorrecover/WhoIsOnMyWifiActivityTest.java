/*
 * Robolectric tests for the device-finding screen and its helpers, run on a loopback network that
 * the test builds itself. Once per class, a local HTTP server answers MAC vendor look-ups from a
 * one-entry oui file. Before each test, static hooks and shadowed system services get a fresh ARP
 * file, a HostScanner factory over a few loopback addresses, a connected Wi-Fi state and DHCP
 * data. Tests open the screen, drive the main looper and real time together through waitFor until
 * the progress dialog closes, then read the list rows after forcing a layout.
 */
package com.pelrator.wifipasswordviewergeneratorrecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import helpers.GatewayResolver;
import helpers.NetworkHelper;
import lookup.ProbeTask;
import scanner.HostScanner;
import stubs.MacVendorStub;

/**
 * Sweeps only ever cover 127.0.0.0/30 (127.0.0.1 and 127.0.0.2); vendors come from the look-up
 * stand-in on loopback, with an oui file and an ARP table of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class WhoIsOnMyWifiActivityTest {

    private static final int LOOPBACK = 0x7F000000;
    /**
     * Once its separators are removed, the first six hex digits, 00000C, match the only "(hex)"
     * line written to the oui file, so look-ups for it return a vendor name.
     */
    private static final String CISCO_MAC = "00:00:0c:12:34:56";

    /**
     * Shared by every test in the class: started once before them and stopped after them.
     */
    private static HttpServer lookup;

    @BeforeClass
    public static void startLookupStandIn() throws Exception {
        File oui = File.createTempFile("oui", ".txt");
        oui.deleteOnExit();
        // Of these two lines, only the "(hex)" one matches OUI_LINE, so the server maps just
        // 00000C to the vendor name.
        Files.write(oui.toPath(), "00-00-0C   (hex)\t\tCisco Systems, Inc\n00000C     (base 16)\t\tCisco Systems, Inc\n".getBytes());
        // Port 0 makes the server take any free loopback port, which is read back on the next
        // line.
        lookup = MacVendorStub.start(0, oui.toPath());
        // Sends ProbeTask look-ups to this server; the trailing "/" makes the MAC the request
        // path.
        System.setProperty(ProbeTask.URL_PROPERTY, "http://127.0.0.1:" + lookup.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopLookupStandIn() {
        lookup.stop(0);
    }

    @Before
    public void connectToLoopbackNetwork() throws Exception {
        File arp = File.createTempFile("arp", "");
        arp.deleteOnExit();
        Files.write(arp.toPath(), ("IP address       HW type     Flags       HW address            Mask     Device\n"
                + "127.0.0.1        0x1         0x2         " + CISCO_MAC + "     *        lo\n"
                + "127.0.0.2        0x1         0x0         00:00:00:00:00:00     *        lo\n").getBytes());
        // The path is static, so it stays set across tests; rewriting it here gives each test the
        // same two entries.
        NetworkHelper.arpTable = arp.getPath();
        HostScanner.factory = () -> new HostScanner(LOOPBACK, 30);
        setWifiConnected(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = Integer.reverseBytes(LOOPBACK + 1);
        dhcp.netmask = Integer.reverseBytes(0xFFFFFFFC);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
    }

    private static void setWifiConnected(boolean connected) {
        // The last argument is isConnected, so the same TYPE_WIFI entry reports CONNECTED or
        // DISCONNECTED together with the matching flag.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Runs the main looper, clock and all, until done holds or 30 s have passed. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Advancing the looper's clock runs posted and delayed steps, while the real sleep
            // gives background threads such as HTTP look-ups time to finish; 300 rounds of 100 ms
            // make up the 30 s limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the screen, answers the first-time dialog where there is one, and waits for the pass. */
    private static WhoIsOnMyWifiActivity open() throws InterruptedException {
        WhoIsOnMyWifiActivity activity = Robolectric.buildActivity(WhoIsOnMyWifiActivity.class).setup().get();
        // When no first-time dialog appears, there is either no latest dialog or no okbtn in it,
        // and the click is skipped.
        View ok = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.okbtn);
        if (ok != null) {
            ok.performClick();
        }
        // The latest dialog is taken to be the pass's progress dialog, so the pass is over once it
        // stops showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows as "name ip mac". */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.whowifiList);
        // Without an exact measure and layout, Robolectric lays nothing out, the RecyclerView
        // creates no child rows, and the list comes back empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.wifiname) + " " + text(list.getChildAt(i), R.id.wifiip) + " " + text(list.getChildAt(i), R.id.wifimac));
        }
        return rows;
    }

    private static View firstRow(Activity activity) {
        // Called only for its layout side effect, so that child 0 exists.
        rows(activity);
        return ((RecyclerView) activity.findViewById(R.id.whowifiList)).getChildAt(0);
    }

    // Above Android 10: after the first-time dialog, each host that answers is listed with
    // its vendor, IP and MAC; without Wi-Fi the screen asks for it.
    @Test
    public void findsDevicesOnTheNetwork() throws InterruptedException {
        WhoIsOnMyWifiActivity activity = open();
        assertEquals("2 Devices connected", text(activity.getWindow().getDecorView(), R.id.connected_txt));
        assertEquals(Arrays.asList("Cisco Systems, Inc 127.0.0.1 " + CISCO_MAC, "Unknown 127.0.0.2 Unknown"), rows(activity));

        setWifiConnected(false);
        activity.findViewById(R.id.refresh_btn).performClick();
        assertEquals("Turn on device wifi", text(activity.getWindow().getDecorView(), R.id.info_txt));
    }

    // Up to Android 10: the gateway's subnet from DHCP is swept by GatewayProbeTask; without
    // a netmask no sweep starts and the progress dialog goes all the same.
    @Test
    @Config(sdk = 28)
    public void findsDevicesThroughTheGatewayProbe() throws InterruptedException {
        WhoIsOnMyWifiActivity activity = open();
        assertEquals("2 Devices connected", text(activity.getWindow().getDecorView(), R.id.connected_txt));
        assertEquals("Cisco Systems, Inc 127.0.0.1 " + CISCO_MAC, rows(activity).get(0));
        // Only the name and IP of the second row are pinned.
        assertTrue(rows(activity).get(1).startsWith("Unknown 127.0.0.2 "));

        // An empty DhcpInfo has a zero netmask, so refresh finds no subnet; the dialog is checked
        // at once, with no waiting.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setDhcpInfo(new DhcpInfo());
        activity.findViewById(R.id.refresh_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Closing the screen mid-pass stops the pass: its sweep, probes and delayed steps.
    @Test
    @Config(sdk = 28)
    public void closingTheScreenStopsThePass() throws InterruptedException {
        ActivityController<WhoIsOnMyWifiActivity> screen = Robolectric.buildActivity(WhoIsOnMyWifiActivity.class).setup();
        // 100 ms of looper time lets the pass start before the screen is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.pause().stop().destroy();
        // Three seconds of looper and real time give any surviving step the chance to post
        // results; connected_txt staying GONE shows that none did.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(View.GONE, screen.get().findViewById(R.id.connected_txt).getVisibility());
    }

    // Refresh runs a fresh pass; here nobody answered the first one.
    @Test
    public void refreshRunsAFreshPass() throws InterruptedException {
        // With this scanner the first pass gets no answer; the factory is then reset so that
        // refresh finds both hosts.
        HostScanner.factory = () -> new HostScanner(LOOPBACK + 1, 32);
        WhoIsOnMyWifiActivity activity = open();
        assertEquals("No one is connected", text(activity.getWindow().getDecorView(), R.id.info_txt));

        HostScanner.factory = () -> new HostScanner(LOOPBACK, 30);
        activity.findViewById(R.id.refresh_btn).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2 Devices connected", text(activity.getWindow().getDecorView(), R.id.connected_txt));
    }

    // The router button opens the gateway's page; without Wi-Fi it says so.
    @Test
    public void opensTheRouterPage() throws InterruptedException {
        WhoIsOnMyWifiActivity activity = open();
        firstRow(activity).findViewById(R.id.blockbtn).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address is the DHCP gateway, 127.0.0.1.
        assertEquals("http://127.0.0.1", page.getDataString());

        setWifiConnected(false);
        firstRow(activity).findViewById(R.id.blockbtn).performClick();
        assertEquals("Connect to wifi to open router setting site", ShadowToast.getTextOfLatestToast());
    }

    // The share button sends the device's details.
    @Test
    public void sharesDevice() throws InterruptedException {
        WhoIsOnMyWifiActivity activity = open();
        firstRow(activity).findViewById(R.id.sharebtn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // startsWith, so nothing after the MAC line is pinned.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("This device is connected in my wifi\n\nName : Cisco Systems, Inc\n\nIp : 127.0.0.1\n\nMac : " + CISCO_MAC + "\n"));
    }

    // The copy button puts the MAC on the clipboard.
    @Test
    public void copiesMac() throws InterruptedException {
        WhoIsOnMyWifiActivity activity = open();
        firstRow(activity).findViewById(R.id.copybtn).performClick();
        assertEquals(CISCO_MAC, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Mac copied", ShadowToast.getTextOfLatestToast());
    }

    // A look-up that fails still hands back a result, named "Unknown", so that the probes go on.
    @Test
    public void failedLookupGivesUnknown() throws Exception {
        int closedPort;
        // Binding to port 0 and closing at once yields a loopback port with no listener for the
        // moment, so the look-up's connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // setProperty returns the previous URL, which the finally block puts back for the other
        // tests.
        String url = System.setProperty(ProbeTask.URL_PROPERTY, "http://127.0.0.1:" + closedPort + "/");
        List<Object> heard = new ArrayList<>();
        try {
            new ProbeTask(RuntimeEnvironment.getApplication(), CISCO_MAC, new ProbeTask.ProbeListener() {
                public void onProgress(int progress) {
                }

                public void onError(Throwable t) {
                    heard.add(t);
                }

                public void onLookupResult(String result) {
                    heard.add(result);
                }
            }).execute();
            // Two callbacks are expected: the error first, then the fallback result.
            waitFor(() -> heard.size() == 2);
        } finally {
            System.setProperty(ProbeTask.URL_PROPERTY, url);
        }
        assertTrue(heard.get(0) instanceof IOException);
        // The fallback is "Unknown_" followed by the MAC that was looked up.
        assertEquals("Unknown_" + CISCO_MAC, heard.get(1));
    }

    // Without a netmask from DHCP there is no subnet to sweep, rather than the whole address space.
    @Test(expected = GatewayResolver.ResolveException.class)
    public void noSubnetWithoutNetmask() throws Exception {
        // A zero netmask, so getSubnet throws instead of sweeping the whole address space.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setDhcpInfo(new DhcpInfo());
        new GatewayResolver(RuntimeEnvironment.getApplication()).getSubnet();
    }
}
