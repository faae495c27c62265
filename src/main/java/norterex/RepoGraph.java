package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A Mercurial repository, found by its ".hg" metadata folder. */
public final class RepoGraph {

    public static final Range METADATA_DIR = Range.of(".hg");

    private final Path root;
    private final CommandRunner runner;
    private final TempFileFactory tempFileFactory;

    public RepoGraph(@NotNull Path root, @NotNull CommandRunner runner) {
        this.root = root;
        this.runner = runner;
        this.tempFileFactory = new TempFileFactory(Paths.get(System.getProperty("java.io.tmpdir")));
    }

    public RepoGraph(@NotNull Path root) {
        this(root, new CommandRunner(root));
    }

    @NotNull
    public Path getRoot() {
        return root;
    }

    @NotNull
    public CommandRunner getRunner() {
        return runner;
    }

    @NotNull
    public TempFileFactory getTempFileFactory() {
        return tempFileFactory;
    }

    /** The first parent of the working directory. */
    @NotNull
    public CommitId getHeadCommit() throws GitException2 {
        return new CommitId(runner.run(List.of("log", "--rev", ".", "--template", "{node}"), "log").trim());
    }

    /** The revision number of {@code commitId}. */
    public int getIndex(@NotNull CommitId commitId) throws GitException2 {
        String rev = runner.run(List.of("log", "--rev", commitId.getHash(), "--template", "{rev}"), "log").trim();
        try {
            return Integer.parseInt(rev);
        } catch (NumberFormatException ex) {
            throw new GitException2("Unknown revision " + commitId);
        }
    }

    @NotNull
    public FilterMode getFilterMode(@NotNull Range range, @NotNull CommitId commitId) {
        return FileKinds.getFileKind(runner, commitId, range);
    }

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
