/*
 * Offers git subtree jobs for a repository that has a head commit. ask shows one dialog asking for
 * the operation, the folder and a commit or branch. It resolves the last field to a ref and, for a
 * branch, to that branch's commit. subtree then builds the Step that later runs the chosen
 * SubtreeCommand call against the job's repository.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Subtree: `git subtree add|merge --prefix=<p> <ref>`, or `git subtree split --prefix=<p> -b <new branch>`. */
public final class SubtreeFactory extends RepoJobFactory {
    /**
     * The index in this list is the operation number subtree switches on: 0 add, 1 merge, 2 split.
     */
    static final List<String> OPERATIONS = List.of("Add", "Merge", "Split into branch");

    public SubtreeFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Subtree...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        // Subtree jobs need a head commit, so an empty repository gets no entry.
        return repo.getHeadCommit() != null;
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final List<String> values = new JobDialog("sgSubtree", "Subtree", "Add or merge a commit as the subtree below a folder, or split the folder's history into a new branch.",
                "OK", ui).choice("Operation:", OPERATIONS, 0).text("Folder:", "", List.of()).text("Commit or branch:", "", branchNames(repo)).ask();
        // Null when the dialog is cancelled, and then no job runs.
        if (values == null) {
            return null;
        }
        final Branch ref = toRef(repo, values.get(2));
        // A ref that resolves to a branch gives that branch's commit; any other text is taken as a
        // commit id as typed, e.g. "a1b2c3".
        final CommitId commit = ref instanceof BranchName ? repo.getRefs().getCommitId((BranchName) ref) : new CommitId(values.get(2));
        // values.get(0) is one of the offered labels, so indexOf yields 0, 1 or 2.
        return subtree(OPERATIONS.indexOf(values.get(0)), Range.of(values.get(1)), ref, commit);
    }

    @NotNull
    static Step subtree(int operation, @NotNull Range prefix, @NotNull Branch ref, @Nullable CommitId commit) {
        return (repo, monitor) -> {
            final SubtreeCommand subtree = new SubtreeCommand(repo.getRepoKey(), repo);
            if (operation == 0) {
                // Adding falls back to the ref's name as the commit when no commit was resolved.
                subtree.addSubtree(prefix, commit != null ? commit : new CommitId(ref.getName()), false, monitor);
            }
            else if (operation == 1) {
                subtree.mergeSubtree(prefix, ref, monitor);
            }
            else {
                // Any operation other than 0 or 1 splits, using the entered ref's name as the new
                // branch.
                subtree.splitSubtree(prefix, BranchName.of(ref.getName()), null, false, monitor);
            }
            return null;
        };
    }
}
