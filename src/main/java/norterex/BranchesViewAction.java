/*
 * Builds the Log window's "Show in Branches View" command. create checks that the context is a
 * commit selection with a repository and that the window has a branches view, then returns a
 * runnable that shows that view and selects the branches found by findBranches. perform and
 * isEnabledNow both go through create, so the action is enabled when create would return a
 * runnable.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Show in Branches View on the Log's commits: shows the window's Branches view with the local and remote branches that contain
 * the focused commit selected. Also an {@link ActionFactory} for the Log window's commit menu.
 */
public final class BranchesViewAction extends ActionBase implements ActionFactory {
    /**
     * Supplies the current context, read anew on each perform and isEnabledNow call.
     */
    private final ActionScope term;
    private final WindowManager windows;

    public BranchesViewAction(@NotNull ActionScope term, @NotNull WindowManager windows) {
        super("Show in Branches View");
        this.term = term;
        this.windows = windows;
    }

    @Override
    protected void perform() {
        final ActionContext context = term.getContext();
        final Runnable runnable = context != null ? create(context) : null;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    protected boolean isEnabledNow() {
        final ActionContext context = term.getContext();
        return context != null && create(context) != null;
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // Any failed precondition yields null, which disables the action.
        if (!(context instanceof SelectionModel selection) || !selection.hasCommitSelection() || context.getRepoRef() == null || !windows.hasView("branches")) {
            return null;
        }
        final TreeItem item = selection.getFocusedItem(false);
        // The focused item may be absent or carry no commit id; either way there is nothing to
        // show.
        final CommitId commit = item != null ? item.getCommitId() : null;
        if (commit == null) {
            return null;
        }
        // The work tree and commit are captured now, so the runnable acts on the selection as it
        // was when created.
        final Path workTree = context.getRepoRef().getPath();
        return () -> {
            final Control control = windows.showView("branches");
            // showView may give no control, or one that is not a branches view; then the runnable
            // does nothing.
            final BranchesView view = control != null ? BranchesView.of(control) : null;
            if (view == null) {
                return;
            }
            try {
                view.selectBranches(findBranches(workTree, commit));
            }
            catch (IOException e) {
                // control is non-null here because view was found from it.
                MessageBox.showError("dgShowInBranchesFailed", "Show in Branches View", "Cannot find the branches of " + commit.getHash() + ": " + e.getMessage(), null,
                                     false, new UiContext(control.getShell()));
            }
        };
    }

    /** The full names of the local and remote branches whose history contains the commit. */
    @NotNull
    static Set<String> findBranches(@NotNull Path workTree, @NotNull CommitId commit) throws IOException {
        final Set<String> names = new LinkedHashSet<>();
        // findGitDir searches from the work tree for the Git directory; with setMustExist(true),
        // build throws an IOException when there is none.
        try (Repository repository = new FileRepositoryBuilder().findGitDir(workTree.toFile()).setMustExist(true).build();
             RevWalk walk = new RevWalk(repository)) {
            // An unknown hash resolves to null and becomes an IOException, which the runnable
            // reports in the error dialog.
            final ObjectId id = repository.resolve(commit.getHash());
            if (id == null) {
                throw new IOException("no such commit");
            }
            final RevCommit target = walk.parseCommit(id);
            for (Ref ref : repository.getRefDatabase().getRefsByPrefix(BranchName.HEADS, BranchName.REMOTES)) {
                if (ref.isSymbolic() || ref.getObjectId() == null) {
                    continue;
                }
                final RevObject tip = walk.parseAny(ref.getObjectId());
                // A tip that is not a commit is ignored. isMergedInto also holds when the tip is
                // the target itself, so a branch whose tip is the focused commit is listed.
                if (tip instanceof RevCommit tipCommit && walk.isMergedInto(target, tipCommit)) {
                    names.add(ref.getName());
                }
            }
        }
        return names;
    }
}
