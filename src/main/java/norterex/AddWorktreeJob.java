/*
 * Runs the Git side of adding a worktree. It reads the target path and branch from the task's
 * dialog and creates the worktree through the repository context. It then returns a callback that
 * adds the new directory to the repository tree and selects it. The task supplies the dialog, the
 * originating repository and the action whose controller owns the tree.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class AddWorktreeJob extends SingleRepoOperation {
	final AddWorktreeTask task;

	AddWorktreeJob(AddWorktreeTask task, RepoKey repo) {
		super(repo);
		this.task = task;
	}

	@Override
	protected EdtTask executeOnRepository(@NotNull RefKeyPath project, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult summary, @NotNull CancelFlag canceled) throws GitException2 {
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

		if (canceled == null) {
			reportNull(5);
		}

		// Read once here, so the callback registers exactly the path the worktree was created at.
		Path targetPath = this.task.dialog.getPath();
		context.worktree().addWorktree(targetPath, this.task.dialog.getBranch(), command.getMonitor(), summary);
		RepoRef2 ref = this.task.workspace;

		// The new entry goes into the same group as the repository the action started from.
		// addRepository runs inside computeLocked so the tree changes under its lock, and
		// selection happens only after the entry exists.
		return (gitEnv) -> {
			RepositoryTree tx = this.task.action.controller.getTree();
			RepoRef2 worktree = (RepoRef2)tx.computeLocked(() -> {
				return tx.addRepository(targetPath, true, tx.getGroup((RepositoryNode)ref));
			});
			this.task.action.controller.select(Collections.singleton(worktree), false);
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
