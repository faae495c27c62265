/*
 * Asks the user whether to stage a file after its conflict has been handled, then runs the chosen
 * Git operation on that file through the AbortMarker executor. askToStage offers removal for
 * delete conflicts and plain staging otherwise. askToStageAfterExternalSolver asks for
 * confirmation once an external tool has been started, and hands the answer to an
 * ExternalSolverStageListener built on this handler.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ConflictStageHandler implements ConflictStagePrompt {
	private final RefKeyPath file;
	private final AbortMarker executor;

	public ConflictStageHandler(@NotNull RefKeyPath file, @NotNull AbortMarker executor) {
		if (file == null) {
			reportNull(0);
		}

		if (executor == null) {
			reportNull(1);
		}

		this.file = file;
		this.executor = executor;
	}

	@Override
	public void askToStage(boolean isDeleteConflict, @NotNull Runnable finishCallback, @NotNull UiContext uiContext) {
		if (finishCallback == null) {
			reportNull(2);
		}

		if (uiContext == null) {
			reportNull(3);
		}

		List labels = new ArrayList();
		int stageIdx;
		String text;
		if (isDeleteConflict) {
			labels.add("Remove");
			labels.add("Stage Empty");
			stageIdx = 0;
			text = "Do you want to stage the file for removal now?";
		} else {
			labels.add("Stage");
			stageIdx = -1;
			text = "Do you want to stage the file for commit now?";
		}

		// Index of the last staging choice, taken before "Don't Stage" is appended: 1 ("Stage
		// Empty") for delete conflicts, 0 ("Stage") otherwise.
		int defaultPos = labels.size() - 1;
		labels.add("Don't Stage");
		ChoiceDialog.create("sgConflictSolverStageForCommit", "Stage for Commit", text, "Staging is necessary to resolve the file's conflict status.", labels, 0, uiContext).open((DialogCallback) (p) -> {
			// A negative choice returns without running finishCallback.
			if (p < 0) {
				return;
			}

			// stageIdx is 0 only for delete conflicts, where choice 0 ("Remove") stages the
			// removal; -1 never matches a choice. "Don't Stage" (index 2 or 1) matches neither
			// branch, so only finishCallback runs.
			if (p == stageIdx) {
				this.executor.run(new RemoveOperation(Collections.singletonList(this.file), true), new ActionLabel("Stage"));
			} else if (p == defaultPos) {
				this.stageFile();
			}

			finishCallback.run();
		});
	}

	@Override
	public void askToStageAfterExternalSolver(@NotNull UiContext uiContext) {
		if (uiContext == null) {
			reportNull(4);
		}

		ConfirmDialog dialog = new ConfirmDialog("sgConflictResolverExternalStarted", "External Conflict Solver", "Do you want to stage the file for commit now?", "The external conflict solver has been started. After you have resolved the conflict, you may stage the file now to mark the conflict as resolved.", "Stage", false, uiContext);
		dialog.open(new ExternalSolverStageListener(this));
	}

	/**
	 * Shared by the staging choice above; wraps the single file in a list for StageOperation.
	 */
	final void stageFile() {
		this.executor.run(new StageOperation(Collections.singletonList(this.file)), new ActionLabel("Stage"));
	}

	/**
	 * Maps the index to the reported argument position: 1 and 2 both report "1", 3 reports "2",
	 * and others report "0".
	 */
	private static void reportNull(int n) {
		Object[] args = new Object[1];
		switch(n) {
		case 1:
		case 2:
			args[0] = "1";
			break;
		case 3:
			args[0] = "2";
			break;
		default:
			args[0] = "0";
		}

		String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(msg);
	}
}
