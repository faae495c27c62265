package norterex;

import org.jetbrains.annotations.Nullable;

/** Told that something it watches has changed. */
public interface Listener2 {
    void notifyChanged(@Nullable Object data);
}
