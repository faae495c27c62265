/*
 * Creates daemon threads named stream-pumper-1, stream-pumper-2 and so on, using one counter
 * shared by every thread this factory makes, so a pumper thread never keeps the JVM running.
 */
package norterex;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/** Daemon threads for pumping process streams. */
final class PumperThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger();

    @Override
    public Thread newThread(@NotNull Runnable runnable) {
        Thread thread = new Thread(runnable, "stream-pumper-" + counter.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
