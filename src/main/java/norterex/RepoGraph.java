package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A Mercurial repository, found by its ".hg" metadata folder. */
public final class RepoGraph {

    public static final Range METADATA_DIR = Range.of(".hg");

    public static boolean isRepository(@NotNull Path dir) {
        return Files.isDirectory(storeDir(dir).resolve("store")) || Files.isRegularFile(storeDir(dir).resolve("requires"));
    }

    /** The repository's metadata folder, root/.hg. */
    @NotNull
    public static Path storeDir(@NotNull Path root) {
        return root.resolve(METADATA_DIR.getName());
    }

    /** The root of the Mercurial repository that contains {@code path}, null if there is none. */
    @Nullable
    public static Path findRoot(@NotNull Path path) {
        for (Path dir = path.toAbsolutePath().normalize(); dir != null; dir = dir.getParent()) {
            if (isRepository(dir)) {
                return dir;
            }
        }
        return null;
    }
}
