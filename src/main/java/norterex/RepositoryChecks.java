/*
 * Static helpers that run a status scan for a repository and check the repository for setup
 * problems. scanRange narrows a ScanScope, runs a StatusScanner over it and returns both together.
 * checkRepository runs a chain of checks: each check method logs a warning, calls one
 * ProblemListener callback and returns true when it reports, and the chain stops at the first
 * true. reportSlowRenameDetection runs after rename detection, and buildRenameResult turns a scope
 * and pattern set into a ScanRequest. The two duration limits are read from Settings once, when
 * the class is initialised.
 */
package norterex;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.CoreConfig;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryChecks
{
	public static final Logger statisticsLog = LoggerFactory.getLogger("norterex.statistics.local");
	private static final Logger refreshLog = LoggerFactory.getLogger("norterex.local.refresh");

	/**
	 * Both limits are compared against durations with a strict greater-than, so a duration exactly
	 * equal to a limit is not reported.
	 */
	private static final long refsReadWarnLimit = Settings.getInt("local.refresh.refsRead.durationWarningLimit", 0, Integer.MAX_VALUE, 1000);
	private static final long renameWarnLimit = Settings.getInt("model.refresh.renameDetection.durationWarningLimit", 0, Integer.MAX_VALUE, 3000);

	/**
	 * Carries the same key, default and alternate key as ScanSubmodulesPref, as an instance of
	 * that class.
	 */
	public static final BooleanProp scanSubmodulesProp = new @QPropDescB(
			key = "refresh.scanIntoSubmodules",
			def = true,
			needsRestart = false,
			desc = "Set to `false` to make the Refresh skip scanning submodule folders.",
			alternates = {"refresh.scan-into-submodules"}) ScanSubmodulesPref();

	/**
	 * Snapshot of size, modification time and index object id; the id is null when the entry has
	 * no index status.
	 */
	@NotNull
	public static Object toSnapshot(@NotNull LocalEntry entry) {
		final EntryData state = entry.getIndexStatus();
		return new TreeEntry(
			entry.getSize(),
			entry.getLastModified(),
			state != null ? state.getObjectId(true) : null);
	}

	public static @NotNull ConfirmActionPair scanRange(@NotNull RepoConfig repoConfig,
													   @NotNull IndexAccess pathSelector,
													   @NotNull ScanScope range,
													   @NotNull RepositoryContext context,
													   @Nullable EntrySelector resourceSelector,
													   boolean preselected) throws GitException2
	{
		try {
			final StatusScanner defaultStatusScanner = StatusScanner.createScanner(pathSelector, context);

			ScanScope tempRange = range;
			// Depth narrowing only happens for a preselected scan that has a selector, and not
			// when the root depth is already full.
			if (preselected && resourceSelector != null && !ScanScope.isFullDepth(tempRange.getRootDepth())) {
				final Set<Range> interestingEntries = new HashSet<>();

				for (Range rootPath : resourceSelector.selectFromIndex(defaultStatusScanner.getIndexTree())) {
					// The parents of the selected paths are kept, that is, the directories that
					// hold them.
					interestingEntries.add(rootPath.getParent());
				}

				for (Range rootPath : resourceSelector.selectFromAttributes(defaultStatusScanner.getAttributes().getTree(), repoConfig.getRepository())) {
					interestingEntries.add(rootPath.getParent());
				}

				// collect the interesting entries together with all their ancestors
				final Set<Range> downTrees = new HashSet<>();
				for (Range interestingEntry : interestingEntries) {
					for (Range curTial = interestingEntry; curTial != null; curTial = curTial.getParent()) {
						// Every ancestor up to the root is added, and each walk stops at the first
						// ancestor already present, because its own ancestors went in with it. For
						// a/b then a/c: a/b, a and the root are added, then a/c is added and a
						// stops the second walk.
						if (!downTrees.add(curTial))
							break;
					}
				}

				for (Range downTree : downTrees) {
					final TreeNode treeNode = TreeNode.SHALLOW;
					// tempRange still refers to the passed-in range here, so setDepth changes the
					// caller's ScanScope; each collected directory gets SHALLOW depth.
					tempRange.setDepth(downTree, treeNode);
				}
			}

			// Replace ranges with more than 100 entries by their parent ranges.
			while (ScanScope.countEntries(tempRange) > 100) {
				final ScanScope parentRange = ScanScope.toParents(tempRange);

				refreshLog.debug("Replacing infinite ranges to scan from " + tempRange + " by parent ranges.");
				tempRange = parentRange;
			}

			final ScanScope expandedRange = ScanScope.expand(tempRange.getEntries());
			if (DebugSettings.getInstance().isVerbose()) {
				refreshLog.info("For " + repoConfig.getPath() + " scanning actually " + expandedRange.getPaths());
			}

			// From here on the scan covers expandedRange, which is also what is returned with the
			// scanner, and the index follows the scanner's ignore-case setting.
			RepoIndex repoIndex = new RepoIndex(expandedRange.getPaths(), defaultStatusScanner.isIgnoreCase());
			RenameSupport taskContext = context.getView();
			defaultStatusScanner.scan(repoIndex, context, taskContext);

			return new ConfirmActionPair(defaultStatusScanner, expandedRange);
		}
		catch (IOException e) {
			// I/O failures from creating the scanner or from scanning are rethrown wrapped in
			// GitException2.
			throw new GitException2(e);
		}
	}

	/**
	 * Checks a repository for compatibility and configuration issues.
	 */
	public static void checkRepository(ProblemListener problemListener,
									   RenameSupport renameSupport,
									   Range range,
									   RepoConfig repoConfig,
									   GitFlowContext context) throws GitException2
	{
		// The start value is subtracted from a second Clock.now reading to give the elapsed time
		// that is logged in milliseconds.
		long duration = Clock.now();

		// the checks stop at the first reported problem
		if (!checkGitReplaceAndCase(range, repoConfig, problemListener)
				&& !checkGitSvnCompatibility(range, repoConfig, renameSupport, problemListener)
				&& !checkWorktreeAndAdminDir(range, repoConfig, problemListener)
				&& !checkSlowRefsRead(range, repoConfig, context, problemListener)) {
			// Fires only when all four checks returned false; checkGitReplaceAndCase counts as one
			// check even though it covers two problems.
			problemListener.onNoProblems(context);
		}

		// Called whether or not a problem was reported, always after any problem callback.
		problemListener.onCheckFinished(context);

		duration = Clock.now() - duration;
		statisticsLog.debug("Checking " + context.getName() + " for problems took " + duration + "ms.");
	}

	public static void reportSlowRenameDetection(Range range, RenameStats stats,
												 ProblemListener problemListener, RenameDetector2 detector)
	{
		final long untrackedMissingDuration = stats.getUntrackedMissingDuration();
		final long addedRemovedDuration = stats.getAddedRemovedDuration();

		// No report while the two durations together stay within the limit; with a limit of 3000,
		// 2500 and 1000 add up to 3500 and go on.
		if (untrackedMissingDuration + addedRemovedDuration <= renameWarnLimit)
			return;

		final Path repo = detector.getRepository().getPath();

		// The larger of the two durations picks the callback, and a tie goes to the added/removed
		// branch.
		if (untrackedMissingDuration > addedRemovedDuration) {

			// More than ten untracked entries per missing one counts as the untracked cause: 500
			// untracked against 40 missing gives 500 > 400. With no missing entries at all, a
			// single untracked entry is enough.
			final boolean untrackedProblem = stats.getUntrackedCount() > 10L * stats.getMissingCount();
			if (untrackedProblem) {
				refreshLog.warn("Repository " + repo + " has slow untracked/missing rename detection due to many untracked files.");
				problemListener.onSlowRenameDetectionManyUntracked(repo, range);
			} else {
				refreshLog.warn("Repository " + repo + " has slow untracked/missing rename detection.");
				problemListener.onSlowUntrackedRenameDetection(repo, range);
			}
		} else {
			refreshLog.warn("Repository " + repo + " has slow added/removed rename detection.");
			problemListener.onSlowAddedRemovedRenameDetection(repo, range);
		}
	}

	@NotNull
	public static ScanRequest buildRenameResult(@NotNull StatusScanner scanner,
												@Nullable PathPatterns desc,
												@NotNull ScanScope range,
												@NotNull Range entryPath,
												ScanCallback change)
	{
		// A scope whose root depth is NONE yields a skipped request before the scanner is
		// consulted.
		if (range.getDepth(Range.ROOT) == TreeNode.NONE) {
			final ScanRequest result = ScanRequest.skipped(entryPath, change);
			return result;
		}

		final boolean ignoreCase = scanner.isIgnoreCase();

		// Without patterns the request covers entryPath unfiltered; otherwise includes and
		// excludes become scopes anchored at entryPath and are matched with the scanner's case
		// setting.
		if (desc == null) {
			final ScanRequest result = ScanRequest.unfiltered(entryPath,  change);
			return result;
		}

		final ScanRequest result = ScanRequest.filtered(
			entryPath,
			ScanScope.forPath(entryPath, desc.getIncludes()),
			ScanScope.forPath(entryPath, desc.getExcludes()),
			change,
			ignoreCase);
		return result;
	}

	private static boolean checkGitSvnCompatibility(Range range,
			RepoConfig repoConfig,
			RenameSupport renameSupport,
			ProblemListener problemListener)
	{
		// Only repositories with an SVN remote are opened at all.
		if (!RepoConfig.hasSvnRemote(repoConfig))
			return(false);

		try {
			final Repository2 gitRepository = Repository2.open(repoConfig.getPath().toFile(), null, new SvnRenameSupport(renameSupport));
			try {
				if (!gitRepository.isSvnRepository())
					return(false);

				final Path repo = repoConfig.getPath();
				// Multiple SVN roots are checked first, whether or not compatibility mode is on.
				if (checkMultipleSvnRoots(repo, range, repoConfig, renameSupport, problemListener))
					return(true);

				// Outside compatibility mode the autocrlf, encoding and SVN property checks run in
				// that order, and the first one that reports ends this method with true.
				if (!gitRepository.isCompatibilityMode()) {
					// repository is not compatible with us, display warnings
					if (checkAutoCrlf(repo, range, gitRepository, problemListener))
						return true;

					if (checkNonUnicodeSvn(repo, range, gitRepository, problemListener))
						return true;

					if (checkSvnProperties(repo, range, gitRepository, problemListener))
						return true;
				} else {
					refreshLog.warn("Repository " + repo + " is git-svn-compatible repository.");
					// Setting norterex.warn-for-compatibility-mode to false in the repository
					// config suppresses the callback; the warning line is logged either way.
					final boolean ignore = !gitRepository.getConfig()
							.getBoolean("norterex", "warn-for-compatibility-mode", true);
					if (ignore)
						return(false);

					problemListener.onGitSvnCompatibilityMode(repo, range);
				}
			}
			finally {
				gitRepository.close();
			}
		} catch (VcsException | GitException2 e) {
			// A failure to open or inspect the repository, including a VcsException from
			// checkAutoCrlf, is logged and counts as no problem.
			refreshLog.error(e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Checks if the repository uses git-replace or a case-sensitivity mismatch
	 * and reports an appropriate repo problem if necessary.
	 */
	private static boolean checkGitReplaceAndCase(Range range,
			RepoConfig repoConfig,
			ProblemListener problemListener)
	throws GitException2
	{
		final Path repo = repoConfig.getPath();
		final FileProbe probe = FileProbe.of(repo);

		boolean problem = false;
		// |= rather than || makes the case check run even after git-replace reported, so both
		// callbacks can fire in one call.
		problem |= checkGitReplace(range, repoConfig, problemListener, repo, probe);
		problem |= checkCaseSensitivity(range, repoConfig, problemListener, repo, probe);

		return problem;
	}

	private static boolean checkGitReplace(Range range,
			RepoConfig repoConfig,
			ProblemListener problemListener,
			Path repo,
			FileProbe probe)
	throws GitException2
	{
		if (!ConfigFiles.usesGitReplace(repoConfig.getRepository()))
			return false;

		refreshLog.warn("Repository " + repo + " is using git-replace.");

		// The warning is logged for any git-replace use, but the callback also needs the
		// git-replace probe value to be TRUE; a null or FALSE value returns false.
		if (!Boolean.TRUE.equals(probe.get("git-replace")))
			return false;

		// If no top-most repository can be found, GitException2 leaves this method and the whole
		// checkRepository call.
		final Path topRepository = findTopmostRepository(repo, repoConfig.getEnvironment());
		if (topRepository == null)
			throw new GitException2("Can't determine top-most repository for " + repo);

		problemListener.onGitReplace(repo, range);
		return true;
	}

	private static boolean checkCaseSensitivity(Range range,
			RepoConfig repoConfig,
			ProblemListener problemListener,
			Path repo,
			FileProbe probe)
	{
		final boolean configIgnoreCase = repoConfig.getConfig().getBoolean("core", "ignoreCase", false);

		// These combinations are accepted without probing: ignoreCase false on Linux, or true on
		// Windows or macOS. Every other combination reaches the probe, for example ignoreCase=true
		// on Linux or false on Windows.
		if (   (!configIgnoreCase && Platform.isLinux())
			|| ( configIgnoreCase && Platform.isWindows())
			|| ( configIgnoreCase && Platform.isMac()))
		{
			return(false);
		}

		final boolean fsIgnoreCase;
		try {
			final Path baseDir = repoConfig.getGitDir();

			// Create the lower-case probe file.
			final Path lowerCasePath = Files.createTempFile(baseDir, "norterex-case-sensitivity-probe".toLowerCase(), "");
			try {
				// Now construct the upper-case variant of this file.
				final Path upperCasePath = baseDir.resolve(lowerCasePath.getFileName().toString().toUpperCase());
				// On a case-insensitive file system the upper-case name already resolves to the
				// temp file, so no second file is created.
				if (!Files.exists(upperCasePath))
					Files.createFile(upperCasePath);

				try {
					// Upper-case file will have 1 assigned, lower-case file is supposed to have 0.
					Files.write(lowerCasePath, new byte[] { 0 });
					Files.write(upperCasePath, new byte[] { 1 });

					// If both paths point to the same file, both read 1 and the file system ignores case;
					// if they point to two different files, the file system is case-sensitive.
					final byte[] lowerCaseData = Files.readAllBytes(lowerCasePath);
					final byte[] upperCaseData = Files.readAllBytes(upperCasePath);
					if (lowerCaseData.length == 1 && lowerCaseData[0] == 1 && upperCaseData.length == 1 && upperCaseData[0] == 1)
						fsIgnoreCase = true;
					else if (lowerCaseData.length == 1 && lowerCaseData[0] == 0 && upperCaseData.length == 1 && upperCaseData[0] == 1)
						fsIgnoreCase = false;
					else
						throw new IOException("Unexpected probe file contents.");
				} finally {
					// The upper-case path is deleted before the lower-case one; on a
					// case-insensitive system the first delete already removes the single file and
					// the second one stays quiet.
					ProcessUtils.deleteQuietly(upperCasePath);
				}
			} finally {
				ProcessUtils.deleteQuietly(lowerCasePath);
			}
		} catch (IOException e) {
			// Any probe failure, including unexpected contents, is logged and treated as no
			// mismatch.
			refreshLog.error(e.getMessage(), e);
			return(false);
		}

		// No mismatch if configured case sensitivity and actual case sensitivity are same:
		final boolean match = (configIgnoreCase == fsIgnoreCase);
		if (match)
			return(false);

		refreshLog.warn("Repository " + repo + " has core.ignoreCase=" + configIgnoreCase + " which does not match file system case-sensitivity.");

		// As with git-replace, a mismatch is always logged when found but is only reported when
		// the ignorecase-mismatch probe value is TRUE.
		if (!Boolean.TRUE.equals(probe.get("git-core-ignorecase-mismatch")))
			return(false);

		problemListener.onIgnoreCaseMismatch(repo, range, configIgnoreCase, fsIgnoreCase);

		return(true);
	}

	private static boolean checkWorktreeAndAdminDir(final Range range,
			RepoConfig repoConfig,
			final ProblemListener problemListener)
	throws GitException2
	{
		final Path repo = repoConfig.getPath();
		final Path gitAdminDir = repoConfig.getGitDir();

		// A top-most repository that differs from repo shows that repo lies inside another
		// repository.
		final Path topRepository = findTopmostRepository(repo, repoConfig.getEnvironment());
		if (topRepository == null)
			throw new GitException2("Can't determine top-most repository for " + repo);

		if (!topRepository.equals(repo)) {
			// ok, repo is definitely a nested repository

			Range gitDirRange = FileLocator.locate(topRepository, gitAdminDir);
			// The admin directory is looked up in three places in turn: below the top repository,
			// below the repository root found from the top repository's modules directory, and
			// below that modules directory itself. Only when all three fail is it reported as
			// outside.
			if (gitDirRange == null) {
				final Path gitModules = RepoConfig.getModulesDir(topRepository);
				final Path topGitModules2 = RepoConfig.findRepositoryRoot(gitModules, repoConfig.getEnvironment());
				if(topGitModules2 != null)
					gitDirRange = FileLocator.locate(topGitModules2, gitAdminDir);
			}
			if(gitDirRange == null) {
				final Path gitModules = RepoConfig.getModulesDir(topRepository);
				gitDirRange = FileLocator.locate(gitModules, gitAdminDir);
			}

			if(gitDirRange == null) {
				refreshLog.warn("Repository " + repo + " has Git-admin directory " + gitAdminDir + " located outside of the repository.");
				problemListener.onGitDirOutsideRepository(repo, gitAdminDir, RepoConfig.getModulesDir(topRepository), range);
				return true;
			}
		}

		final String worktreePath = repoConfig.getConfig().getString("core", null,
				"worktree");
		// Without core.worktree the remaining checks do not apply.
		if (worktreePath == null)
			return(false);

		// Resolve the core.worktree property against the Git-admin directory
		final Path targetPath;
		try {
			targetPath = RepoConfig.resolveWorktree(gitAdminDir, worktreePath);
		} catch (java.nio.file.InvalidPathException e) {
			refreshLog.warn(e.getMessage());
			// A core.worktree value that cannot form a path is logged and treated as no problem.
			return(false);
		}

		// Not a problem if paths match or if resolved paths match on this platform
		final boolean match = java.util.Objects.equals(repo, targetPath) || java.util.Objects.equals(
				ProcessUtils.toRealPath(repo, refreshLog),
				ProcessUtils.toRealPath(targetPath, refreshLog));
		// Equal paths, or paths that become equal after ProcessUtils.toRealPath, both count as a
		// match.
		if (!match)
		{
			refreshLog.warn("Repository " + repo + " has wrong worktree configuration.");

			// The AtGitDir variant is chosen when repo is the admin directory itself or the
			// directory that directly contains it.
			if (java.util.Objects.equals(repo, gitAdminDir) || java.util.Objects.equals(
					repo,
					gitAdminDir.getParent()))
				problemListener.onWrongWorktreeAtGitDir(repo, targetPath, range);
			else
				problemListener.onWrongWorktree(repo, targetPath, range);

			return(true);
		}

		final Path repoDotGit = repo.resolve(RepoConfig.DOT_GIT.getName());

		boolean problem1 = false;
		// For a core.worktree value not starting with ../, a non-null relativize result from the
		// target path to the admin directory marks a worktree problem.
		if (!worktreePath.startsWith("../")) {
			// Try to match existing targetPath (core.worktree) to gitAdminDir
			final Path commonPart = ProcessUtils.relativize(targetPath, gitAdminDir);
			problem1 |= commonPart != null;
		}

		// Check the gitdir entry of a .git file
		boolean problem2 = false;
		// Only a .git that is a regular file has a gitdir entry to check; read errors are logged
		// and leave problem2 false.
		if (Files.isRegularFile(repoDotGit)) try {
			// load the content of .git file
			final byte[] rawGitDir = Files.readAllBytes(repoDotGit);
			final String newPath = new String(rawGitDir, StandardCharsets.UTF_8);

			// only check a gitdir entry which does not start with ../
			if (newPath.startsWith("gitdir: ") && !newPath.startsWith("gitdir: ../")) {
				// read the gitdir path from the .git file
				final Path oldPath = RepoConfig.readGitDirFile(repoDotGit);
				if (oldPath != null) {
					// try to match gitdir to the .git file
					final Path commonPart = ProcessUtils.relativize(oldPath, repoDotGit);
					// A non-null relativize result between the gitdir path and the .git file marks
					// a gitdir problem.
					problem2 |= commonPart != null;
				}
			}
		} catch (IOException e) {
			refreshLog.error(e.getMessage(), e);
		}

		if (!problem1 && !problem2)
			return(false);

		refreshLog.warn("Repository " + repo + " has mismatch in core.worktree.");
		// problem2 goes to the gitdir flag and problem1 to the worktree flag, in the listener's
		// parameter order.
		problemListener.onWorktreeMismatch(repo, range, problem2, problem1);

		return(true);
	}

	private static boolean checkSlowRefsRead(Range range,
			RepoConfig repoConfig,
			GitFlowContext gitFlowContext,
			ProblemListener problemListener)
	{
		final Path repo = repoConfig.getPath();
		final FileProbe probe = FileProbe.of(repo);

		// The probe value and the refs-read duration already recorded in the flow statistics must
		// both hold; && keeps the second read below from running otherwise.
		final boolean readProblem = Boolean.TRUE.equals(probe.get("slow-refs-reading")) && gitFlowContext.getStatistics().getRefsRead()
									.getDuration() > refsReadWarnLimit;
		// A fresh read of the refs must also exceed the limit, so one slow read recorded earlier
		// is not enough on its own.
		boolean listProlem = readProblem && RefRange.read(repoConfig.getRepository(), true).getDuration() > refsReadWarnLimit;

		if (listProlem) {
			refreshLog.warn("Repository " + repo + " has slow refs read.");
			problemListener.onSlowRefsRead(repo, range);
			return true;
		}

		return false;
	}

	@Nullable
	private static Path findTopmostRepository(Path repo, ExecutionEnvironment worktree)
	{
		// Climbs from repo: whenever the parent directory lies inside a repository, it continues
		// from that repository's root, and once it does not, it returns the root found for the
		// current path. For /w/top/sub, where /w/top is a repository and /w is not, it moves to
		// /w/top, finds nothing from /w and returns the root for /w/top. A null result means no
		// root was found for that last path.
		Path path = repo;
		while (true) {
			final Path parent = path.getParent();
			final Path parentRepository = parent != null ? RepoConfig.findRepositoryRoot(parent, worktree) : null;
			if (parentRepository == null)
				return RepoConfig.findRepositoryRoot(path, worktree);

			path = parentRepository;
		}
	}

	private static boolean checkMultipleSvnRoots(@NotNull Path repo, @NotNull Range range, @NotNull RepoConfig repoConfig, @NotNull RenameSupport renameSupport, @NotNull ProblemListener problemListener) {
		// One SVN root or none passes; only two or more are reported.
		if (!(RepoRefs.load(repoConfig).getSvnRoots().size() > 1))
			return false;
		refreshLog.warn("Repository " + repo + " has multiple SVN roots.");
		problemListener.onMultipleSvnRoots(repo, range);
		return true;
	}

	private static boolean checkSvnProperties(@NotNull Path repo, @NotNull Range range, @NotNull Repository2 repository2, @NotNull ProblemListener problemListener) {
		final NodeProps nodeProps = repository2.getNodeProps();
		// Nothing to report when node properties are disabled or fully supported.
		if (!nodeProps.isEnabled() || nodeProps.isFullySupported())
			return false;
		refreshLog.warn("Repository " + repo + " has not all SVN properties supported.");
		problemListener.onUnsupportedSvnProperties(repo, range);
		return true;
	}

	/**
	 * @return true if detection of a non-unicode SVN repository was successful
	 *			and if a problem was reported to the user
	 */
	private static boolean checkNonUnicodeSvn(@NotNull Path repo, @NotNull Range range, @NotNull Repository2 repository, @NotNull ProblemListener problemListener)
	{
		// Only checked on Windows.
		if (!(Platform.isWindows()))
			return(false);

		// check if repository is git-svn dialect
		if (!(repository.getSvnLayout().isGitSvnDialect()))
			return(false);

		// check git-svn repository's encoding
		final String encoding = repository.getSvnConfig().getEncoding();
		// Any encoding other than exactly "UTF-8", a null one included, is reported.
		if ("UTF-8".equals(encoding))
			return(false);

		// git-svn repository does not use UTF-8
		refreshLog.warn("Repository " + repo + " is non-unicode SVN repository.");
		problemListener.onNonUnicodeSvn(repo, range);
		return(true);
	}

	private static boolean checkAutoCrlf(@NotNull Path repo, @NotNull Range range, @NotNull Repository2 repository, @NotNull ProblemListener problemListener)
	throws VcsException
	{
		// Only Windows repositories with node properties disabled get this check.
		if (!(Platform.isWindows()))
			return(false);

		final NodeProps nodeProps = repository.getNodeProps();
		if (nodeProps.isEnabled())
			return(false);

		final CoreConfig.AutoCRLF autoCrlf;
		try {
			final Config config = SvnRepositoryAccess.of(repository).getConfig();
			// An unset core.autocrlf counts as FALSE; FALSE and INPUT both lead to the warning,
			// and only TRUE passes.
			autoCrlf = config.getEnum("core", null, "autocrlf", CoreConfig.AutoCRLF.FALSE);
		} catch (GitException2 e) {
			// Config read errors surface as VcsException, which checkGitSvnCompatibility catches
			// and logs.
			throw new VcsException(e.getMessage(), e);
		}

		if (autoCrlf == CoreConfig.AutoCRLF.TRUE)
			return(false);

		// only report problem if autoCrlf is not active
		refreshLog.warn("Repository " + repo + " has core.autoCRLF disabled.");

		// check if this warning should be ignored
		final boolean ignore = !repository.getConfig()
				.getBoolean("norterex", "warn-for-eol-processing-autocrlf-problem", true);
		// Setting norterex.warn-for-eol-processing-autocrlf-problem to false keeps the log line
		// but drops the callback, and the encoding and property checks still run.
		if (ignore)
			return(false);

		// user wants to see the warning
		problemListener.onAutoCrlfDisabled(repo, range);
		return(true);
	}

}
