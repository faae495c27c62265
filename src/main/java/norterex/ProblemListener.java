package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A listener for compatibility and setup problems encountered during local refresh.
 */
public interface ProblemListener {
	ProblemListener DEFAULT = new NoOpProblemListener();

	void onGitDirOutsideRepository(Path path, Path gitAdminDir, Path topGitModules, Range range);

	void onWrongWorktree(Path path, Path targetPath, Range range);

	void onWrongWorktreeAtGitDir(Path path, Path targetPath, Range range);

	void onWorktreeMismatch(Path path, Range range, boolean isGitDirProblem, boolean isWorktreeProblem);

	void onMultipleSvnRoots(Path path, Range range);

	void onAutoCrlfDisabled(Path path, Range range);

	void onUnsupportedSvnProperties(Path path, Range range);

	void onNonUnicodeSvn(Path path, Range range);

	void onGitSvnCompatibilityMode(Path path, Range range);

	void onSlowRenameDetectionManyUntracked(Path path, Range range);

	void onSlowUntrackedRenameDetection(Path path, Range range);

	void onSlowAddedRemovedRenameDetection(Path path, Range range);

	void onGitReplace(Path path, Range range);

	void onSlowRefsRead(Path path, Range range);

	void onIgnoreCaseMismatch(Path path, Range range, boolean configIgnoreCase, boolean fsIgnoreCase);

	void onNoProblems(GitFlowContext context);

	void onCheckFinished(GitFlowContext context);

	/** The size of a Log that has been loaded: its graph, the rows and refs of the graph ({@code counts}: left, right) and the commits read (extra). */
	default void report(int graphId, @NotNull IntPair counts) {
		LoggerFactory.getLogger("norterex.statistics.log").info("Log graph " + graphId + ": " + counts.getLeft() + " rows, " + counts.getRight() + " refs, " + counts.getExtra() + " commits");
	}

	void onStatistics(GitFlowContext context, @NotNull IntPair elapsedTimes);
}
