/*
 * Relays one process's credential requests to the shared handler and records whether any request
 * has reached it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Answers the credential requests of one started process (see ShHttpMain) through the program's handler. */
public final class HttpChannel {
    private final HttpCredentialsHandler handler;
    private final ChannelStrategy strategy;
    @Nullable
    private final UiContext uiContext;
    /**
     * Volatile because IPC handler threads set it while wasUsed may be called from another thread.
     */
    private volatile boolean used;

    public HttpChannel(@NotNull HttpCredentialsHandler handler, @NotNull ChannelStrategy strategy, @Nullable UiContext uiContext) {
        this.handler = handler;
        this.strategy = strategy;
        this.uiContext = uiContext;
    }

    /** ["ok", user, password] or ["cancelled"]. */
    @NotNull
    public List<String> requestCredentials(@NotNull String url, boolean mayPrompt) {
        used = true;
        // Prompting is allowed only when both the caller and the channel's strategy allow it; a
        // null answer from the handler becomes the single-element "cancelled" reply.
        String[] credentials = handler.getCredentials(url, mayPrompt && strategy.mayPrompt(), uiContext);
        return credentials != null ? List.of("ok", credentials[0], credentials[1]) : List.of("cancelled");
    }

    public void invalidate(@NotNull String url) {
        used = true;
        handler.invalidateCredentials(url);
    }

    public boolean wasUsed() {
        return used;
    }
}
