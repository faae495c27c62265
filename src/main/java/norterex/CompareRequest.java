/*
 * Runs as a background job. For each pair of sides it produces a left file and a right file and
 * collects them with their titles and an optional save callback. It then returns a task that opens
 * every collected compare through Repository3. Working-tree sides are used as the files
 * themselves, while Index, commit and absent sides become temporary files. A pair that fails is
 * reported and skipped, so the other pairs still open.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the compares of pairs of file sides ({@link DiffPair} of {@link DiffSide}s): commit and Index sides are written to
 * (read-only) temporary files, working-tree sides are compared in place.
 */
final class CompareRequest extends BackgroundJob {
    /**
     * Each element is cast to a DiffPair of DiffSides in perform, and either side may be null.
     */
    private final List pairs;
    private final Repository3 compares;
    private final RepoKey repoKey;
    private final boolean allowEditing;
    private final ClientEnvironmentFactory environmentFactory;
    private final ChangeListener changeListener;
    private final DiffOptions options;

    /** @param allowEditing whether editable working-tree sides may be edited in the compare */
    CompareRequest(@NotNull List pairs, @NotNull Repository3 compares, @NotNull RepoKey repoKey, boolean allowEditing,
                   @NotNull ClientEnvironmentFactory environmentFactory, @NotNull ChangeListener changeListener, @NotNull DiffOptions options) {
        this.pairs = pairs;
        this.compares = compares;
        this.repoKey = repoKey;
        this.allowEditing = allowEditing;
        this.environmentFactory = environmentFactory;
        this.changeListener = changeListener;
        this.options = options;
    }

    @Override
    @Nullable
    protected EdtTask perform(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        // Each entry holds the left path, left title, right path, right title and save callback,
        // in the argument order of showCompare.
        List<Object[]> opened = new ArrayList<>();
        try (RepoContext4 context = environmentFactory.createClientEnvironment(repoKey)) {
            for (Object item : pairs) {
                DiffPair<DiffSide, DiffSide> pair = (DiffPair<DiffSide, DiffSide>)item;
                try {
                    Path left = materialize(pair.first, context);
                    Path right = materialize(pair.second, context);
                    // Only the right side can be edited, and only when editing is allowed and it
                    // is an editable working-tree file. The null check comes first because
                    // materialize accepts a null side.
                    boolean editable = allowEditing && pair.second != null && pair.second.isEditable() && pair.second.getKind() == SideKind.WORKING_TREE;
                    // The callback reports the saved path to the change listener; every other
                    // compare gets null.
                    Runnable onSaved = editable ? () -> changeListener.fileChanged(repoKey, pair.second.getPath()) : null;
                    opened.add(new Object[]{left, title(pair.first), right, title(pair.second), onSaved});
                }
                catch (GitException2 e) {
                    options.showError(e);
                }
            }
        }
        // Runs after the repository context is closed; the files it produced stay on disk. The
        // compares open in pair order.
        return ui -> {
            for (Object[] compare : opened) {
                compares.showCompare((Path)compare[0], (String)compare[1], (Path)compare[2], (String)compare[3], (Runnable)compare[4], ui);
            }
        };
    }

    @NotNull
    private static Path materialize(@Nullable DiffSide side, @NotNull RepoContext4 context) throws GitException2 {
        if (side == null) {
            // An absent side becomes an empty, read-only temporary file named after "empty": the
            // root path skips both the working-tree shortcut and cat-file.
            return materialize(Range.ROOT, SideKind.WORKING_TREE, true, context, null, false, true);
        }
        // For a working-tree side the read-only flag has no effect, because that side's own file
        // is returned.
        return materialize(side.getPath(), side.getKind(), !side.isEditable(), context, null, true, true);
    }

    @NotNull
    private static String title(@Nullable DiffSide side) {
        return side != null ? side.toString() : "(none)";
    }

    /**
     * The file with the contents of {@code path} on the side {@code kind}: the working-tree file itself, else a temporary
     * file (in {@code directory}, else the temporary directory) with the contents from the Index or the commit.
     *
     * @param smudge       whether the contents pass git's smudge filters and line-ending conversion, as checked out
     * @param allowMissing whether a side without that file reads as empty (else it fails)
     */
    @NotNull
    static Path materialize(@NotNull Range path, @NotNull SideKind kind, boolean readOnly, @NotNull RepoContext4 context,
                            @Nullable Path directory, boolean smudge, boolean allowMissing) throws GitException2 {
        if (kind == SideKind.WORKING_TREE && !path.isRoot()) {
            return context.getRepoKey().resolvePath(path);
        }
        try {
            String name = path.isRoot() ? "empty" : path.getName();
            Path dir = directory != null ? directory : Path.of(System.getProperty("java.io.tmpdir"));
            Path file = ProcessUtils.createTempFile("compare-", "-" + name, dir);
            file.toFile().deleteOnExit();
            if (!path.isRoot()) {
                CommitId commitId = kind.getCommitId();
                // With a commit the object is "hash:path"; without one it is ":path", which git
                // reads as the file's Index entry.
                String object = (commitId != null ? commitId.getHash() : "") + ":" + path.getPath();
                ProcessBuilder builder = smudge
                                         ? new ProcessBuilder("git", "cat-file", "--filters", object)
                                         : new ProcessBuilder("git", "cat-file", "blob", object);
                // Standard output goes straight into the temporary file. Stderr is read to its end
                // before waitFor, so its text can go into the exception.
                Process process = builder.directory(context.getPath().toFile()).redirectOutput(file.toFile()).start();
                String error = new String(ProcessUtils.readFully(process.getErrorStream()), StandardCharsets.UTF_8).trim();
                if (process.waitFor() != 0) {
                    // On failure the file is emptied so that partial output never shows; with
                    // allowMissing, that empty file stands for the absent side.
                    Files.write(file, new byte[0]);
                    if (!allowMissing) {
                        throw new GitException2("Could not read '" + path.getPath() + "' from " + kind + ".", error);
                    }
                }
            }
            if (readOnly) {
                // Set only after cat-file has filled the file.
                file.toFile().setReadOnly();
            }
            return file;
        }
        catch (IOException e) {
            throw new GitException2("Could not read '" + path.getPath() + "' from " + kind + ": " + e.getMessage(), e);
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag, which was cleared when the exception was caught, before
            // reporting a git error.
            Thread.currentThread().interrupt();
            throw new GitException2("Interrupted while reading '" + path.getPath() + "'.", e);
        }
    }
}
