/*
 * Prunes the obsolete worktrees of one repository, then keeps in its set only the worktrees Git no
 * longer lists. It returns a callback that removes the matching repository entries from the
 * repository tree. The set is changed in place, so whoever passed it in sees the narrowed
 * contents.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PruneWorktreesJob extends SingleRepoOperation {
	final Set worktreesToPrune;
	final PruneWorktreesAction action;

	PruneWorktreesJob(PruneWorktreesAction action, RepoKey repo, Set worktreesToPrune) {
		super(repo);
		this.action = action;
		this.worktreesToPrune = worktreesToPrune;
	}

	@Override
	protected EdtTask executeOnRepository(@NotNull RefKeyPath project, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult summary, @NotNull CancelFlag markAsBusy) throws GitException2 {
		if (project == null) {
			reportNull(0);
		}

		if (context == null) {
			reportNull(1);
		}

		if (command == null) {
			reportNull(2);
		}

		if (listener == null) {
			reportNull(3);
		}

		if (summary == null) {
			reportNull(4);
		}

		if (markAsBusy == null) {
			reportNull(5);
		}

		context.worktree().pruneWorktrees(command.getMonitor());
		// Read again after pruning so the state reflects what Git removed; a null state leaves the
		// whole set in place.
		WorktreeState state = WorktreeState.forRepository(context.getRepoConfig());
		if (state != null) {
			// worktrees still known after pruning are kept
			this.worktreesToPrune.removeAll(state.getRefs());
		}

		Set worktrees = this.worktreesToPrune;
		// Example: for the set {A, B}, if the state still lists B after pruning, only A's tree
		// entry is removed. An empty set skips the tree lock entirely.
		return (gitEnv) -> {
			if (!worktrees.isEmpty()) {
				RepositoryTree tx = this.action.controller.getTree();
				tx.runLocked(() -> {
					Set refs = new HashSet(worktrees.size());

					for (Path worktree : (Set<Path>) worktrees) {
						RepoRef2 ref = tx.findRepository(worktree);
						// Paths without a tree entry, or whose entry is already removed, are
						// skipped.
						if (ref != null && !ref.isRemoved()) {
							refs.add(ref);
						}
					}

					// All removals happen in one call while the tree lock is held.
					tx.removeRepositories(refs, Collections.emptySet());
				});
			}
		};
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
		case 4:
			args[0] = "4";
			break;
		case 5:
			args[0] = "5";
			break;
		default:
			args[0] = "0";
		}

		String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(msg);
	}
}
