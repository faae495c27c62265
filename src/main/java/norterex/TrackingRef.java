package norterex;

import org.jetbrains.annotations.Nullable;

// a ref that follows a branch of a remote
public interface TrackingRef {
    @Nullable
    RefInfo getRemote();
}
