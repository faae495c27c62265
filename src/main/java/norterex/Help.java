package norterex;

import org.jetbrains.annotations.NotNull;

/** The application's help: its topics (e.g. "git.stashRename") are pages of the online documentation. */
public final class Help {
    private final @NotNull String baseUrl;

    public Help(@NotNull String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Shows a topic's page in the browser. */
    @NotNull
    public HelpContext getContext() {
        return topic -> BrowserLauncher.openUrl(baseUrl + topic);
    }
}
