package helpers;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hears from GatewayProbeTask: each host that answers, then the end of the sweep.
 */
public interface ScanListener {

    void onScanComplete(boolean completed);

    void onHostFound(PendingHost host, AtomicInteger activeTasks);
}
