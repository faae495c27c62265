/*
 * Pairs a version stamp with a reentrant lock; close() asserts that the calling thread holds the
 * lock and then unlocks it once, which suits try-with-resources on the locking thread.
 */
package norterex;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

public class LockHandle implements AutoCloseable {
    private final VersionStamp stamp;
    private final ReentrantLock lock;

    LockHandle(@NotNull VersionStamp stamp, @NotNull ReentrantLock lock) {
        this.stamp = stamp;
        this.lock = lock;
    }

    @Override
    public void close() {
        Check.assertTrue(this.lock.isHeldByCurrentThread());
        this.lock.unlock();
    }

    @NotNull
    public VersionStamp getStamp() {
        return stamp;
    }
}
