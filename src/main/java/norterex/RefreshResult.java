package norterex;

import org.jetbrains.annotations.NotNull;

/** What a view refresh hands back: applied to the view on the UI thread. */
public interface RefreshResult {
    void apply(@NotNull ViewModel view);
}
