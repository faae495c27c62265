/*
 * Turns a drop of a branch onto HEAD into a merge job. createJob builds a MergeJob for the dragged
 * branch with subtree off, and the job runs the repository's merge command and then reports a full
 * change of that repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drag and drop of a branch onto HEAD in the Log: merges it (fast-forward if possible).
 */
class MergeOperation extends AbstractDropOperation {

    private final GerritJobContext dragged;

    MergeOperation(@NotNull DropHandler handler, @NotNull String title, @NotNull String description, @NotNull RepoKey repoKey, @NotNull RepoEnvironment environment,
                   @NotNull GerritJobContext dragged) {
        super(title, description, repoKey, environment);
        this.dragged = dragged;
    }

    @NotNull
    @Override
    protected AbortStep createJob(@NotNull RepoKey repoKey, @NotNull UiContext ui) {
        // A drop always merges without the subtree strategy.
        return new MergeJob(repoKey, dragged.getRepository(), false);
    }

    /** `git merge` (or `git merge -s subtree`) of a branch into HEAD; conflicts leave the merge for the user. */
    static final class MergeJob extends SingleRepoOperation {
        private final BranchName branch;
        private final boolean subtree;

        MergeJob(@NotNull RepoKey repoKey, @NotNull BranchName branch, boolean subtree) {
            super(repoKey);
            this.branch = branch;
            this.subtree = subtree;
        }

        @Nullable
        @Override
        protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                              @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
            // The result text names the branch before the merge starts, so it is set even if the
            // merge fails.
            result.setText("Merging " + branch.getName());
            try {
                if (subtree) {
                    environment.getMergeCommand().mergeSubtree(branch, task.getMonitor());
                } else {
                    environment.getMergeCommand().merge(branch, true, true, true, false, null, task.getMonitor());
                }
            } finally {
                // The finally block reports a full change even when the merge throws, so a
                // conflicted or partial merge still shows in the views.
                listener.notifyChanged(path, TreeNode.FULL, true);
            }
            // Returning null leaves nothing to run after the job.
            return null;
        }
    }
}
