package norterex;

import org.jetbrains.annotations.NotNull;

/** Progress of background work: a status text, and the place where the work learns it was cancelled. */
public interface ProgressMonitor2 {
    ProgressMonitor2 NONE = new ProgressMonitor2() {
        @Override
        public void setText(@NotNull String text) {
        }

        @Override
        public void checkCancelled() {
        }
    };
    ProgressMonitor2 DEFAULT = new ProgressMonitor2() {
        private final Logger log = LoggerFactory.getLogger("norterex.progress");

        @Override
        public void setText(@NotNull String text) {
            log.debug(text);
        }

        @Override
        public void checkCancelled() {
        }
    };

    void setText(@NotNull String text);

    /** throws once the work has been cancelled */
    void checkCancelled() throws AuthException;
}
