/*
 * Offers to add a Git worktree for the single selected repository. isEnabled allows the action
 * only when that repository supports worktrees and a flow context exists. perform collects the
 * local branch names that have no worktree yet. If none are left, it shows a warning dialog.
 * Otherwise it opens AddWorktreeDialog with an AddWorktreeTask as the callback, and that task
 * later schedules AddWorktreeJob.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AddWorktreeAction extends AbstractAbortAction {
	/**
	 * Owns the repository tree; AddWorktreeJob reaches it through the task to register and select
	 * the new worktree.
	 */
	final RepositoryManager controller;

	public AddWorktreeAction(RepositoryManager controller, RepoEnvironment env) {
		super(env);
		this.controller = controller;
	}

	@Override
	public boolean isEnabled(@NotNull ActionEvent context) {
		if (context == null) {
			reportNull(0);
		}

		RepoRef2 repoRef = context.getRepositorySelection().getSingleRepository();
		if (repoRef == null) {
			return false;
		}

		return repoRef.supportsWorktrees() && context.getGitFlowContext() != null;
	}

	@Override
	public void perform(@NotNull ActionEvent event) {
		if (event == null) {
			reportNull(1);
		}

		RepoRef2 repo = event.getRepositorySelection().getSingleRepository();
		GitFlowContext flow = event.getGitFlowContext();
		if (repo != null && flow != null) {
			List branchNames = BranchNames.of(flow.getRefs().getBranchState(false));
			WorktreeState worktrees = flow.getWorktreeState();
			if (worktrees != null) {
				// Drops every name that the worktree state lists among its workdirs; without a
				// worktree state, all branch names stay on offer.
				branchNames.removeAll(worktrees.getWorkdirs());
			}

			if (branchNames.isEmpty()) {
				MessageDialog.createWarning("sgWorktreeAddNoMoreLocalBranches", "Add Worktree", "No (more) local branches available.", "You only can create worktrees for existing local branches that don't yet have an associated worktree.", false, environment.getUiContext()).open(DialogCallback.NONE);
			} else {
				AddWorktreeDialog wiz = new AddWorktreeDialog(branchNames, flow.getPath(), flow.getName(), environment.getStore(), environment.getUiContext());
				wiz.open(new AddWorktreeTask(this, flow, wiz, repo));
			}
		}
	}

	/**
	 * Always throws, so the null checks above never fall through to the code after them.
	 */
	private static void reportNull(int n) {
		String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(msg);
	}
}
