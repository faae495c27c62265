/*
 * Checks whether a Mercurial executable can be run. The executable is either a configured path or
 * the plain command "hg", which the operating system looks up on the PATH. The answer is worked
 * out once by running it with "--version" and is then cached.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Mercurial executable: a configured file, or "hg" from the PATH. */
public final class HgRepository {

    /**
     * Null means the bare command "hg", so ProcessBuilder looks it up on the PATH.
     */
    @Nullable
    private final Path executable;
    /**
     * Null until the first probe that ends without interruption; after that it holds the cached
     * answer.
     */
    private Boolean available;

    public HgRepository(@Nullable Path executable) {
        this.executable = executable;
    }

    @NotNull
    public String getCommand() {
        return executable != null ? executable.toString() : "hg";
    }

    /** Whether "hg --version" runs. */
    public synchronized boolean isAvailable() {
        // Synchronized, so concurrent callers wait for a single probe instead of starting several
        // processes.
        if (available == null) {
            try {
                Process process = new ProcessBuilder(getCommand(), "--version").redirectErrorStream(true).start();
                // Errors are merged into this stream, and it is drained before waiting so the
                // process cannot block on a full output pipe.
                try (InputStream in = process.getInputStream()) {
                    in.readAllBytes();
                }
                // When the 30 seconds run out, waitFor returns false and exitValue is never
                // reached; it would throw for a process that is still running.
                available = process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0;
            }
            catch (IOException e) {
                // For example, a configured file that does not exist; the false result is cached.
                available = false;
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag and returns without caching, so a later call probes
                // again.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return available;
    }
}
