package norterex;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

public final class BrowserLauncher {

    private static final Logger LOG = LoggerFactory.getLogger(BrowserLauncher.class.getName());

    private BrowserLauncher() {
    }

    // opens the URL (http(s):, mailto:, file:) with the desktop's default program
    public static void open(@NotNull String url) {
        if (!Program.launch(url)) {
            LOG.warn("could not open " + url);
        }
    }

    public static void openUrl(@NotNull String url) {
        open(url);
    }
}
