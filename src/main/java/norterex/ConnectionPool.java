/*
 * Throttles connection opening with a sliding time window: register records a timestamp per opened
 * connection and blocks the caller while the window already holds the maximum. Timestamps older
 * than the window are dropped on each attempt, so capacity returns as entries age out.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

// limits how many connections open within a time window: register() waits while the limit is reached
public final class ConnectionPool {

    private final int maxConnections;
    private final long windowMillis;
    private final Deque<Long> openedAt = new ArrayDeque<>();

    public ConnectionPool(int maxConnections, int windowSeconds) {
        this.maxConnections = maxConnections;
        this.windowMillis = windowSeconds * 1000L;
    }

    public synchronized void register(@NotNull String name, @NotNull Logger log) {
        while (true) {
            long now = System.currentTimeMillis();
            // Entries opened exactly windowMillis ago already count as expired.
            while (!openedAt.isEmpty() && openedAt.peekFirst() <= now - windowMillis) {
                openedAt.removeFirst();
            }
            if (openedAt.size() < maxConnections) {
                openedAt.addLast(now);
                return;
            }
            // Waits until the oldest entry leaves the window, e.g. with a 10 s window, oldest at 0
            // ms and now at 5000 ms, it waits 5000 ms.
            long wait = openedAt.peekFirst() + windowMillis - now;
            log.info(name + ": " + maxConnections + " opened in the last " + windowMillis / 1000 + "s, waiting " + wait + "ms");
            try {
                // wait() releases the monitor so other threads can register meanwhile; at least 1
                // ms because wait(0) would block until notified, and nothing here notifies.
                wait(Math.max(1, wait));
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag and returns without recording a connection, so an
                // interrupted caller goes ahead unthrottled.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
