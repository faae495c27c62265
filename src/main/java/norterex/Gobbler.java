/*
 * Copies one process stream into an OutputSink on a task of the given TaskRunner and lets the
 * caller wait for and check the result. start creates the gobbler and submits it; run reads the
 * stream, finishes the sink and always signals completion; await then blocks for up to 10 seconds,
 * and checkErrors rethrows any failure as ProcessException. The done latch and the volatile
 * failure field carry the outcome from the pumping thread to the caller.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Pumps one stream of a process into an OutputSink on a background thread. */
final class Gobbler implements Runnable {
    private static final Logger log = LoggerFactory.getLogger("q.exec");
    private final String name;
    private final InputStream in;
    private final OutputSink sink;
    @Nullable
    private final Semaphore finished;
    private final boolean closeSink;
    /**
     * Counted down once at the end of run, whether reading succeeded or not.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Written by run before done is counted down; volatile so that checkErrors on another thread
     * sees it.
     */
    private volatile Exception failure;

    private Gobbler(String name, InputStream in, OutputSink sink, @Nullable Semaphore finished, boolean closeSink) {
        this.name = name;
        this.in = in;
        this.sink = sink;
        this.finished = finished;
        this.closeSink = closeSink;
    }

    @NotNull
    public static Gobbler start(String name, @NotNull InputStream in, @NotNull OutputSink sink, @Nullable Semaphore finished, boolean closeSink, @NotNull TaskRunner taskRunner) {
        Gobbler gobbler = new Gobbler(name, in, sink, finished, closeSink);
        taskRunner.execute(gobbler);
        return gobbler;
    }

    /** waits (at most 10 s) for the pumping to end */
    public static void await(@Nullable Gobbler gobbler) {
        if (gobbler == null) {
            return;
        }
        try {
            // A timeout only logs a warning and returns; pumping may continue, and checkErrors may
            // then find no failure yet.
            if (!gobbler.done.await(10, TimeUnit.SECONDS)) {
                log.warn("stream " + gobbler.name + " still open");
            }
        } catch (InterruptedException e) {
            // The interrupt status is restored so the caller's thread still sees it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Meant to follow await; a null gobbler or one without failure passes silently.
     */
    public static void checkErrors(@Nullable Gobbler gobbler) throws ProcessException {
        if (gobbler != null && gobbler.failure != null) {
            throw new ProcessException("Reading " + gobbler.name + " failed: " + gobbler.failure.getMessage(), gobbler.failure);
        }
    }

    @Override
    public void run() {
        try {
            // finish is skipped when read throws; the exception is stored and logged instead of
            // being thrown from the task.
            sink.read(in);
            sink.finish();
        } catch (IOException | RuntimeException e) {
            failure = e;
            log.debug(name + ": " + e.getMessage());
        } finally {
            // The cleanup runs on success and failure alike: the sink is closed only if requested,
            // then the optional semaphore is released, and done is counted down last so that a
            // waiter sees the sink already closed.
            if (closeSink) {
                sink.close();
            }
            if (finished != null) {
                finished.release();
            }
            done.countDown();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
