package norterex;

import org.jetbrains.annotations.Nullable;

/** The Git-LFS lock state of a file: its lock (if any) and whether the file is lockable. */
public final class CachedState {
    public static final CachedState NONE = new CachedState(null, false);

    private final @Nullable CachedEntry lock;
    private final boolean lockable;

    public CachedState(@Nullable CachedEntry lock, boolean lockable) {
        this.lock = lock;
        this.lockable = lockable;
    }

    public @Nullable CachedEntry getLock() {
        return lock;
    }

    public boolean isLocked() {
        return lock != null;
    }

    public boolean isLockable() {
        return lockable;
    }

    @Override
    public String toString() {
        return lock != null ? lock.toString() : lockable ? "lockable" : "-"; //NON-NLS
    }
}
