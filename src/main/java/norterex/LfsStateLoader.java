/*
 * Runs git lfs locks --local --json in the repository and keeps the result as a map from each
 * path's Range to a CachedEntry of lock id and owner name, which get looks up. Every failure (no
 * lfs directory, non-zero exit, output that is not an array, a parse or cast error, interruption)
 * yields the shared EMPTY instance, so get then returns null for every path.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/** The Git-LFS locks of a repository as git-lfs has them cached locally ({@code git lfs locks --local --json}). */
public final class LfsStateLoader {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.status.lfs"); //NON-NLS
    private static final LfsStateLoader EMPTY = new LfsStateLoader(Collections.emptyMap());

    private final @NotNull Map<Range, CachedEntry> locks;

    private LfsStateLoader(@NotNull Map<Range, CachedEntry> locks) {
        this.locks = locks;
    }

    /** Reads the cached locks; none for a repository that has no Git-LFS objects or where git-lfs is not installed. */
    public static @NotNull LfsStateLoader load(@NotNull RepoConfig repoConfig) {
        // No process is started when .git/lfs is missing, since a repository without LFS objects
        // has no cached locks.
        if (!Files.isDirectory(repoConfig.getGitDir().resolve("lfs"))) { //NON-NLS
            return EMPTY;
        }
        // Stderr is discarded rather than piped, so stdout is the only stream that has to be
        // drained before waitFor.
        ProcessBuilder builder = new ProcessBuilder("git", "lfs", "locks", "--local", "--json") //NON-NLS
                .directory(repoConfig.getPath().toFile())
                .redirectError(ProcessBuilder.Redirect.DISCARD);
        try {
            Process process = builder.start();
            Object json;
            try (InputStream in = process.getInputStream()) {
                // Stdout is read to its end before waitFor, so a large listing cannot stall the
                // child process on a full pipe.
                json = new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            if (process.waitFor() != 0 || !(json instanceof JSONArray)) {
                return EMPTY;
            }
            Map<Range, CachedEntry> locks = new HashMap<>();
            for (Object item : (JSONArray)json) {
                JSONObject lock = (JSONObject)item;
                Object owner = lock.get("owner"); //NON-NLS
                // A lock without an owner object gets an empty owner name rather than the string
                // "null".
                String ownerName = owner instanceof JSONObject ? String.valueOf(((JSONObject)owner).get("name")) : ""; //NON-NLS
                locks.put(Range.of(String.valueOf(lock.get("path"))), new CachedEntry(String.valueOf(lock.get("id")), ownerName)); //NON-NLS
            }
            return new LfsStateLoader(locks);
        }
        catch (IOException | ParseException | ClassCastException e) {
            LOG.debug("No Git-LFS locks: " + e.getMessage()); //NON-NLS
            return EMPTY;
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return EMPTY;
        }
    }

    public @Nullable CachedEntry get(@NotNull Range path) {
        return locks.get(path);
    }
}
