package norterex;

import org.jetbrains.annotations.NotNull;

/** Receives the results of a background refresh. */
public interface RefCallback {
    void submit(@NotNull RefreshResult result);
}
