package norterex;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/** The Git LFS locks of a repository as last read (`git lfs locks --json`), kept in files below .git/lfs. */
final class LfsLocks {
    private LfsLocks() {
    }

    /** Where the locks known to the LFS server are kept. */
    @NotNull
    static Path getLocksPath(@NotNull RepoConfig config) {
        return config.getGitDir().resolve("lfs").resolve("norterex-locks.json");
    }

    /** Where the locks known locally (`--local`) are kept. */
    @NotNull
    static Path getLocalPath(@NotNull RepoConfig config) {
        return config.getGitDir().resolve("lfs").resolve("norterex-local-locks.json");
    }

    /**
     * The locked paths of such a file and who holds each lock; with {@code all} false, as the local listing has no
     * owners, the lock ids.
     */
    @NotNull
    static Map<String, String> read(@NotNull Path file, boolean all) throws IOException {
        Map<String, String> locks = new HashMap<>();
        if (!Files.isRegularFile(file) || Files.size(file) == 0) {
            return locks;
        }
        Object parsed;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            parsed = new JSONParser().parse(reader);
        } catch (ParseException e) {
            throw new IOException("Invalid LFS locks in " + file + ": " + e.getMessage(), e);
        }
        if (!(parsed instanceof JSONArray)) {
            return locks;
        }
        for (Object item : (JSONArray) parsed) {
            JSONObject lock = (JSONObject) item;
            Object owner = lock.get("owner");
            String holder = all && owner instanceof JSONObject ? String.valueOf(((JSONObject) owner).get("name")) : String.valueOf(lock.get("id"));
            locks.put(String.valueOf(lock.get("path")), holder);
        }
        return locks;
    }
}
