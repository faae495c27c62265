package norterex;

import org.jetbrains.annotations.NotNull;

// opens a licence-server page in the browser (which sends no auth header of ours)
final class UrlAction extends ActionBase {

    private final String url;

    UrlAction(@NotNull String authHeader, @NotNull String url, @NotNull String label, @NotNull UiContext owner) {
        super(label);
        this.url = url;
    }

    @Override
    protected void perform() {
        BrowserLauncher.open(url);
    }
}
