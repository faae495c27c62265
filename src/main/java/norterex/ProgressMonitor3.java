package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Receives what a git command prints: its command line, stdout lines, stderr lines and messages. */
public interface ProgressMonitor3 extends ProcessCallback {
    ProgressMonitor3 NONE = new ProgressMonitor3() {
        @Override
        public void showExecutedCommand(@Nullable Path workingPath, @NotNull List args) {
        }

        @Override
        public void onInfo(@NotNull String message) {
        }

        @Override
        public void onOutput(@NotNull String output) {
        }

        @Override
        public void onError(@NotNull String message) {
        }

        @Override
        public void onDone() {
        }
    };
    ProgressMonitor3 SILENT = NONE;
    ProgressMonitor3 DEFAULT = new ProgressMonitor3() {
        private final Logger log = LoggerFactory.getLogger("norterex.operation.cgit");

        @Override
        public void showExecutedCommand(@Nullable Path workingPath, @NotNull List args) {
            log.debug(workingPath + ": " + String.join(" ", args));
        }

        @Override
        public void onInfo(@NotNull String message) {
            log.debug(message);
        }

        @Override
        public void onOutput(@NotNull String output) {
            log.debug(output);
        }

        @Override
        public void onError(@NotNull String message) {
            log.debug(message);
        }

        @Override
        public void onDone() {
        }
    };

    void onInfo(@NotNull String message);

    /** a line git wrote to stdout */
    void onOutput(@NotNull String output);

    /** a line git wrote to stderr, or an error message */
    void onError(@NotNull String message);

    /** the command stopped with conflicts to resolve */
    void onDone();
}
