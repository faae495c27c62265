/*
 * Implements ProblemListener with callbacks that do nothing, so a caller that needs a listener but
 * has no use for the reports can pass one instead of null. Every method shown ignores its
 * arguments and returns at once, and the class keeps no state of its own.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class NoOpProblemListener implements ProblemListener {

	@Override
	public void onGitDirOutsideRepository(Path path, Path gitAdminDir, Path topGitModules, Range range) {

	}

	@Override
	public void onWrongWorktree(Path path, Path targetPath, Range range) {

	}

	@Override
	public void onWrongWorktreeAtGitDir(Path path, Path targetPath, Range range) {

	}

	@Override
	public void onWorktreeMismatch(Path path, Range range, boolean isGitDirProblem, boolean isWorktreeProblem) {

	}

	@Override
	public void onAutoCrlfDisabled(Path path, Range range) {

	}

	@Override
	public void onMultipleSvnRoots(Path path, Range range) {

	}

	@Override
	public void onUnsupportedSvnProperties(Path path, Range range) {

	}

	@Override
	public void onNonUnicodeSvn(Path path, Range range) {

	}

	@Override
	public void onGitSvnCompatibilityMode(Path path, Range range) {

	}

	@Override
	public void onSlowRenameDetectionManyUntracked(Path path, Range range) {

	}

	@Override
	public void onSlowUntrackedRenameDetection(Path path, Range range) {

	}

	@Override
	public void onSlowAddedRemovedRenameDetection(Path path, Range range) {

	}

	@Override
	public void onGitReplace(Path path, Range range) {

	}

	@Override
	public void onSlowRefsRead(Path path, Range range) {

	}

	@Override
	public void onIgnoreCaseMismatch(Path path, Range range, boolean configIgnoreCase, boolean fsIgnoreCase) {

	}

	/**
	 * RepositoryChecks.checkRepository calls this when none of its four checks returned true; here
	 * nothing happens.
	 */
	@Override
	public void onNoProblems(GitFlowContext context) {

	}

	@Override
	public void onCheckFinished(GitFlowContext context) {

	}

	/**
	 * The elapsed times are accepted and dropped, like the arguments of every other callback here.
	 */
	@Override
	public void onStatistics(GitFlowContext context, @NotNull IntPair elapsedTimes) {
	}
}
