package norterex;

import java.util.concurrent.locks.ReentrantLock;

public class VersionLock {
  private final Object stampMonitor = new Object();
  private final ReentrantLock lock = new ReentrantLock();
  private long stampCounter;

  /**
   * Acquires the lock and returns a handle with a new stamp; closing the handle releases the lock.
   */
  public LockHandle acquireLock() {
    this.lock.lock();
    return new LockHandle(this.nextStamp(), this.lock);
  }

  public VersionStamp nextStamp() {
    synchronized (this.stampMonitor) {
      return new VersionStamp(++this.stampCounter);
    }
  }
}
