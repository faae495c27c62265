/*
 * Builds the drop operations offered when commits are dragged onto a target node. It creates one
 * "Set ..." operation for each local branch found at any dragged node, skipping the branch HEAD is
 * on. Each operation asks for confirmation. When run, it moves the branch to the target commit
 * through RefUpdateCommand, using a git process with the executable from the view settings. Git
 * failures are reported, not thrown.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** Drop of one or two commits onto another commit: "Set '<branch>' to ..." for each local branch (not the checked-out one) at a dragged commit. */
final class RefMoveActions {
    private final List dragNodes;
    private final GraphNode2 target;
    private final GitFlowContext state;
    private final ViewSettings settings;

    RefMoveActions(@NotNull List dragNodes, @NotNull GraphNode2 target, @NotNull GitFlowContext state, @NotNull ViewSettings settings) {
        this.dragNodes = dragNodes;
        this.target = target;
        this.state = state;
        this.settings = settings;
    }

    @NotNull
    List build() {
        final List result = new ArrayList();
        // Example: dragging a node that holds local main (checked out) and local feature yields
        // one operation, for feature; remote branches never yield one.
        for (Object node : dragNodes) {
            for (Object head : ((GraphNode2) node).getBranches()) {
                final BranchName branch = ((BranchHead) head).getBranchName();
                // Objects.equals lets the comparison work even when the head branch is null.
                if (branch.isLocal() && !Objects.equals(branch, state.getHeadBranch())) {
                    result.add(new SetRef(branch));
                }
            }
        }
        return result;
    }

    private final class SetRef implements DropOperation {
        private final BranchName branch;

        SetRef(@NotNull BranchName branch) {
            this.branch = branch;
        }

        @NotNull
        @Override
        public String getTitle() {
            // Reads as "Set 'feature' to " followed by the target commit as RevisionLabels formats
            // it.
            return "Set '" + branch.getName() + "' to " + RevisionLabels.format(target.getCommitId());
        }

        @NotNull
        @Override
        public String getDetail() {
            return "Update Ref";
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isConfirmRequired() {
            return true;
        }

        @Override
        public void execute() {
            try {
                // A new settings lookup, runner and command are made on each execution, so the git
                // executable is read at drop time.
                new RefUpdateCommand(state, new GitProcessRunner(new GitExecutableSettings(settings).getGitExecutable(), new TaskRunner()))
                        .updateRef(branch, target.getCommitId(), "update-ref: set " + branch.getName(), ProgressMonitor3.NONE);
            }
            catch (GitException2 e) {
                // GitException2 from the update stops here; the operation returns normally after
                // reporting it.
                ErrorReporter.report(e, false, null);
            }
        }
    }
}
