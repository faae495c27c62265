/*
 * Starts pruning of the worktrees Git reports as obsolete for the single selected repository. If
 * the worktree state carries an error, perform shows a warning. Otherwise it hands a copy of the
 * state's refs to PruneWorktreesHandler, which lists the prunable worktrees and asks for
 * confirmation. pruneWorktrees then schedules PruneWorktreesJob to do the actual prune.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PruneWorktreesAction extends AbstractAbortAction {
	final RepositoryManager controller;

	public PruneWorktreesAction(RepositoryManager controller, RepoEnvironment env) {
		super(env);
		this.controller = controller;
	}

	@Override
	public boolean isEnabled(@NotNull ActionEvent event) {
		if (event == null) {
			reportNull(0);
		}

		RepoRef2 repo = event.getRepositorySelection().getSingleRepository();
		if (repo != null && repo.supportsWorktrees()) {
			GitFlowContext flow = event.getGitFlowContext();
			// Enabled only when a worktree state has been loaded, matching the early return in
			// perform.
			return flow != null && flow.getWorktreeState() != null;
		} else {
			return false;
		}
	}

	@Override
	public void perform(@NotNull ActionEvent event) {
		if (event == null) {
			reportNull(1);
		}

		RepoRef2 repo = event.getRepositorySelection().getSingleRepository();
		GitFlowContext flow = event.getGitFlowContext();
		if (repo != null && flow != null) {
			WorktreeState state = flow.getWorktreeState();
			if (state == null) {
				return;
			}

			String warning = state.getWarning();
			if (warning != null) {
				// The warning text is shown as is, with the support contact appended, and no prune
				// runs.
				MessageDialog.createWarning("sgWorktreePruneStateError", "Prune Obsolete Worktrees", "The worktree state contains an error!", "Details: " + warning + "\n\nIf in doubt, please contact " + BackgroundWindowName.getSupportContact() + ".", false, environment.getUiContext()).open(DialogCallback.NONE);
			} else {
				// A new HashSet, so the handler works on its own mutable set rather than on the
				// state's collection.
				Set names = new HashSet(state.getRefs());
				environment.getGitContext().run(new PruneWorktreesHandler(this, flow, names));
			}
		}
	}

	/**
	 * Runs under the label "Prune Worktrees"; the set passed here is the one PruneWorktreesJob
	 * narrows in place.
	 */
	void pruneWorktrees(RepoKey repo, Set worktrees) {
		environment.getGitContext().run(new PruneWorktreesJob(this, repo, worktrees), new ActionLabel("Prune Worktrees"));
	}

	private static void reportNull(int n) {
		String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(msg);
	}
}
