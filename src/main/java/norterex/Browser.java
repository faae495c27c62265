package norterex;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/**
 * Opens web pages (e.g. a hosted pull request) in the system's web browser.
 */
public final class Browser {

    private Browser() {
    }

    public static void open(@NotNull String url, @NotNull RepoEnvironment environment) {
        if (!Program.launch(url)) {
            MessageBox.showError("sgBrowserOpenFailed", "Open in Web Browser", "Could not open '" + url + "'.",
                                 "No web browser is configured for this desktop.", false, environment.getUiContext());
        }
    }
}
