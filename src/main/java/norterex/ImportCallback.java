package norterex;

import org.jetbrains.annotations.NotNull;

/** Told on the UI thread when a hosting item has been imported. */
public interface ImportCallback {
    void success(@NotNull HostingItem item, @NotNull HostingProvider provider);
}
