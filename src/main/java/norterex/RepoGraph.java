package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A Mercurial repository, found by its ".hg" metadata folder. */
public final class RepoGraph {

    public static final Range METADATA_DIR = Range.of(".hg");
    private static final byte[] DIRSTATE_V2 = "dirstate-v2\n".getBytes(StandardCharsets.US_ASCII);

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

    /** The working directory's parents, read from .hg/dirstate; a second parent means a merge is not committed yet. */
    @NotNull
    public HeadState getHeadState() {
        byte[] dirstate;
        try (InputStream in = Files.newInputStream(storeDir(root).resolve("dirstate"))) {
            dirstate = in.readNBytes(DIRSTATE_V2.length + 40);
        } catch (IOException ex) {
            return new HeadState(null, null, null);
        }
        int offset = Arrays.equals(Arrays.copyOf(dirstate, Math.min(dirstate.length, DIRSTATE_V2.length)), DIRSTATE_V2) ? DIRSTATE_V2.length : 0;
        return new HeadState(parent(dirstate, offset), parent(dirstate, offset + 20), null);
    }

    /** Whether the working directory has a parent (the repository has a commit checked out). */
    public boolean hasHead() {
        return getHeadRef() != null;
    }

    /** The working directory's first parent, read from .hg/dirstate; null when there is none. */
    @Nullable
    public CommitId getHeadRef() {
        return getHeadState().getFirstMergeHead();
    }

    /** The description of the last transaction (.hg/undo.desc: "commit", "pull", ...), null when there is none. */
    @Nullable
    public JournalEntry getJournalEntry() {
        try {
            List<String> lines = Files.readAllLines(storeDir(root).resolve("undo.desc"), StandardCharsets.UTF_8);
            return lines.size() > 1 ? new JournalEntry(String.join("\n", lines.subList(1, lines.size()))) : null;
        } catch (IOException ex) {
            return null;
        }
    }

    public boolean isMerging() {
        return getHeadState().getSecondMergeHead() != null;
    }

    /** Whether an `hg rebase` was interrupted (.hg/rebasestate). */
    public boolean isRebasing() {
        return Files.isRegularFile(storeDir(root).resolve("rebasestate"));
    }

    /** The commit the Log starts at: the working directory's first parent. */
    @NotNull
    public CommitId getDefaultCommitId() throws GitException2 {
        return getHeadCommit();
    }

    @Nullable
    private static CommitId parent(byte[] dirstate, int offset) {
        if (dirstate.length < offset + 20) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        boolean nonZero = false;
        for (int i = offset; i < offset + 20; i++) {
            hex.append(String.format("%02x", dirstate[i]));
            nonZero |= dirstate[i] != 0;
        }
        return nonZero ? new CommitId(hex.toString()) : null;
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
