/*
 * Looks up which worktrees Git considers prunable for a flow context and returns a callback that
 * reports the outcome. The lookup runs in a client environment that is closed when run returns, so
 * the callback uses only the list captured before. If nothing is prunable, it shows an info
 * dialog. Otherwise it lists each worktree and opens a confirmation whose listener receives this
 * handler, the flow context and the set of worktrees.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PruneWorktreesHandler implements ClientTask {
	final GitFlowContext worktree;
	final Set worktreesToPrune;
	final PruneWorktreesAction action;

	PruneWorktreesHandler(PruneWorktreesAction action, GitFlowContext worktree, Set worktreesToPrune) {
		this.action = action;
		this.worktree = worktree;
		this.worktreesToPrune = worktreesToPrune;
	}

	@Override
	public EdtTask run(@NotNull Object gitEnvFactory, @NotNull CommandResult result, @NotNull CancelFlag canceled, @NotNull UiContext uiContext) throws GitException2 {
		if (gitEnvFactory == null) {
			reportNull(0);
		}

		if (result == null) {
			reportNull(1);
		}

		if (canceled == null) {
			reportNull(2);
		}

		if (uiContext == null) {
			reportNull(3);
		}

		// The factory is typed Object, so it must be a ClientEnvironmentFactory or the cast fails.
		try (RepoContext4 gitEnv = ((ClientEnvironmentFactory)gitEnvFactory).createClientEnvironment(this.worktree)) {
			// Computed without progress reporting.
			List unavailable = gitEnv.worktree().listPrunableWorktrees(ProgressMonitor3.NONE);
			GitFlowContext finalWorktree = this.worktree;
			Set finalWorktreesToPrune = this.worktreesToPrune;
			return (ctx) -> {
				if (unavailable.isEmpty()) {
					MessageDialog.createInfo("sgWorktreePruneNoWorktree", "Prune Obsolete Worktrees", "No worktree to prune.", "All your worktrees are still available.", false, ctx).open(DialogCallback.NONE);
				} else {
					List files = new ArrayList(unavailable.size());

					for (PathPair pair : (List<PathPair>) unavailable) {
						// Each entry reads as the formatted path followed by the resolver name in
						// parentheses.
						files.add(PathAliases.format(pair.path) + " (" + pair.resolver.getName() + ")");
					}

					ListConfirmDialog dialog = new ListConfirmDialog(files, "sgWorktreePruneWorktrees", "Prune Obsolete Worktrees", "Do you want to prune following worktrees?", "Git reported following worktrees as obsolete:", "Prune Worktrees", this.action.environment.getUiContext());
					// Ties the dialog to the "worktree.prune" key in the environment's store.
					dialog.configure("worktree.prune", this.action.getEnvironment().getStore());
					dialog.open(new PruneWorktreesConfirmation(this, finalWorktree, finalWorktreesToPrune));
				}

			};
		}
	}

	private static void reportNull(int n) {
		Object[] args = new Object[1];
		switch(n) {
		case 1:
			args[0] = "1";
			break;
		case 2:
			args[0] = "2";
			break;
		case 3:
			args[0] = "3";
			break;
		default:
			args[0] = "0";
		}

		String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(msg);
	}
}
