/*
 * Builds the Download Files action. It gathers the selected file paths and a commit, asks for a
 * target directory when run, then copies the matching blobs of that commit's tree into the
 * directory in a background job. A path may name a file or a directory. Any requested path that
 * matched no written file is reported as an error once copying ends.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilterGroup;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Download Files (DOWNLOAD_FILES): the selected files as they are in their commit (the Log's) or HEAD, written below a chosen directory. */
public final class DownloadActionFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;

    public DownloadActionFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Download Files...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // An action is offered only for a selection model with at least one selected file;
        // otherwise the result is null.
        if (!(context instanceof SelectionModel model) || model.getSelectedFiles().isEmpty()) {
            return null;
        }
        final List<String> paths = new ArrayList<>();
        // The commit is taken from the last selected file whose side is a revision; if no file has
        // one, it stays null and HEAD is used later.
        CommitId commit = null;
        for (Object file : model.getSelectedFiles()) {
            final FileChange change = (FileChange) file;
            paths.add(change.getPath().getPath());
            if (change.getSide() instanceof RevisionSide side) {
                commit = side.getCommitId();
            }
        }
        return create(model, commit, paths, getText());
    }

    /** Asks for the directory, then writes the files ({@code paths}; null: all) of {@code commit} (null: HEAD) there; null without a repository or commit. */
    @Nullable
    Runnable create(@NotNull SelectionModel model, @Nullable CommitId commit, @Nullable List<String> paths, @NotNull String title) {
        final GitFlowContext repo = model.getContext(false);
        // An explicit commit is used as given; HEAD is looked up only when there is one and a
        // repository exists, because repo may be null here.
        final CommitId revision = commit != null || repo == null ? commit : repo.getHeadCommit();
        // The directory dialog opens only when the returned Runnable runs; cancelling it leaves
        // dir null and nothing is downloaded.
        return repo == null || revision == null ? null : () -> {
            final DirectoryDialog dialog = new DirectoryDialog(environment.getUiContext().getShell());
            dialog.setText(title);
            final String dir = dialog.open();
            if (dir != null) {
                download(repo, revision, paths, Path.of(dir));
            }
        };
    }

    /** Writes the files ({@code paths}, files or directories; null: all) as they are in {@code commit} below {@code dir}, keeping their paths. */
    void download(@NotNull RepoKey repo, @NotNull CommitId commit, @Nullable List<String> paths, @NotNull Path dir) {
        environment.getGitContext().submit(new BackgroundJob() {
            @Nullable
            @Override
            protected EdtTask perform(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                // Starts as every requested path and shrinks as files are written below each one;
                // with null paths it stays empty, so missing paths are never reported.
                final Set<String> missing = new LinkedHashSet<>(paths != null ? paths : List.of());
                try (RepoContext4 context = environment.getEnvironment().createClientEnvironment(repo)) {
                    final Repository repository = context.getRepoConfig().getRepository();
                    try (RevWalk walk = new RevWalk(repository); TreeWalk tree = new TreeWalk(repository)) {
                        tree.addTree(walk.parseCommit(ObjectId.fromString(commit.getHash())).getTree());
                        // Recursive walking expands directories into their files, so a directory
                        // path in the filter matches every file below it.
                        tree.setRecursive(true);
                        if (paths != null) {
                            tree.setFilter(PathFilterGroup.createFromStrings(paths));
                        }
                        // Cancellation is checked before each entry; files already written are
                        // left in place.
                        while (tree.next() && !cancelFlag.isCancelled()) {
                            if (tree.getFileMode(0).getObjectType() != Constants.OBJ_BLOB) {
                                continue; // a submodule
                            }
                            final Path target = dir.resolve(tree.getPathString());
                            // Creates the parent directories first, for example dir/a/b before
                            // writing a/b/c.txt.
                            Files.createDirectories(target.getParent());
                            // The default open options truncate and overwrite any existing file at
                            // the target.
                            try (OutputStream out = Files.newOutputStream(target)) {
                                repository.open(tree.getObjectId(0)).copyTo(out);
                            }
                            // A requested path counts as found on an exact match or as a directory
                            // prefix. For "src", the entry "src/Main.java" removes it, while
                            // "srcx/A.java" does not because of the added slash.
                            missing.removeIf(path -> tree.getPathString().equals(path) || tree.getPathString().startsWith(path + "/"));
                        }
                    }
                } catch (IOException e) {
                    // Any I/O failure, whether reading objects or writing files, ends the job with
                    // one error naming the commit and the directory.
                    throw new GitException2("Could not download the files of " + commit.getHash() + " to '" + dir + "'.", e);
                }
                if (!missing.isEmpty()) {
                    throw new GitException2("Not in " + commit.getHash() + ": " + String.join(", ", missing) + ".");
                }
                // Nothing is left to do on the UI thread afterwards.
                return null;
            }
        });
    }
}
