package norterex;

import org.jetbrains.annotations.NotNull;

/** Offers the user the way out of a refresh error (e.g. to configure the git executable). */
@FunctionalInterface
public interface RefreshSink {
    void handle(@NotNull RefreshErrorKind kind, @NotNull UiContext ui);
}
