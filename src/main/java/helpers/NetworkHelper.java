package helpers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

/**
 * Reachability and ARP look-ups for the subnet sweeps of HostScanner and GatewayProbeTask.
 */
public class NetworkHelper {

    /**
     * Where the system's ARP table is read from.
     */
    public static String arpTable = "/proc/net/arp";

    private static final int TIMEOUT_MILLIS = 1000;
    private static final int THREADS = 32;

    public static NetworkHelper create(Context context) {
        return new NetworkHelper();
    }

    /**
     * Probes every host address of the IPv4 network that holds address (a big-endian int) with the
     * given prefix length, in parallel. Each host that answers is handed on in address order, from
     * the calling thread, with its MAC from the ARP table or null, and the number of probes not yet
     * handed on.
     */
    public void sweep(int address, int prefixLength, BiConsumer<PendingHost, AtomicInteger> found) throws InterruptedException {
        long mask = (0xFFFFFFFFL << (32 - prefixLength)) & 0xFFFFFFFFL;
        long network = address & mask;
        long broadcast = network | (~mask & 0xFFFFFFFFL);
        List<Callable<PendingHost>> probes = new ArrayList<>();
        for (long host = network + 1; host < broadcast; host++) {
            String ip = (host >> 24) + "." + (host >> 16 & 255) + "." + (host >> 8 & 255) + "." + (host & 255);
            probes.add(() -> InetAddress.getByName(ip).isReachable(TIMEOUT_MILLIS) ? new PendingHost(ip, macOf(ip)) : null);
        }
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        try {
            List<Future<PendingHost>> results = pool.invokeAll(probes);
            AtomicInteger left = new AtomicInteger(results.size());
            for (Future<PendingHost> result : results) {
                left.decrementAndGet();
                try {
                    PendingHost host = result.get();
                    if (host != null) {
                        found.accept(host, left);
                    }
                } catch (ExecutionException e) {
                    // A probe that failed counts as a host that did not answer.
                }
            }
        } finally {
            pool.shutdownNow();
        }
    }

    /**
     * The MAC that the ARP table holds for ip, or null where there is none or the table can't be
     * read.
     */
    private static String macOf(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader(arpTable))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length > 3 && columns[0].equals(ip) && !columns[3].equals("00:00:00:00:00:00")) {
                    return columns[3];
                }
            }
        } catch (IOException e) {
        }
        return null;
    }
}
