/*
 * Runs a Git operation and, when it fails because of local changes, retries it around an automatic
 * stash. runWithStash makes a first attempt through OperationRunner. On GitException2 it compares
 * staged paths before and after and inspects the repository state, then either rethrows, asks the
 * user through StashDecisionHandler, or pushes a stash and retries. A pushed stash is reapplied in
 * a finally block when restoring is on, or the user is told to apply it manually. The two
 * factories either generate the texts or take them from the caller.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class StashingOperation {

	private static final Logger log = LoggerFactory.getLogger("norterex.command.stash");

	/**
	 * operationName, cleanTreeNote, mayAutoStash and dialogParent are package-visible because
	 * StashDecisionHandler reads them to build the dialog.
	 */
	final String operationName;
	private final String localChangesPrompt;
	@NotNull
	private final String untrackedFilesPrompt;
	final String cleanTreeNote;
	private final RepoContext4 repository;
	/**
	 * The ProgressMonitor3 handed to each run and stash command.
	 */
	private final ProgressMonitor3 selection;
	/**
	 * Also controls whether the dialog shows Discard and whether a case with only untracked files
	 * may skip stashing.
	 */
	final boolean mayAutoStash;
	/**
	 * When true and the auto-stash setting is on, the prompt is skipped; when false, the prompt is
	 * always shown, without the auto-stash checkbox.
	 */
	private final boolean askBeforeStashing;
	/**
	 * Whether the pushed stash is reapplied after the retry.
	 */
	private final boolean restoreChangesAfter;
	/**
	 * Chooses DIRTY instead of ALL for the unstaged-change check.
	 */
	private final boolean dirtyOnly;
	/**
	 * Passed through ProgressUtil.subProgress with (0, 2) for the first attempt and (1, 2) for
	 * each retry.
	 */
	private final CommandResult progressContext;
	/**
	 * Supplies StashSettings, which are read once at the start of runWithStash.
	 */
	private final ErrorHandler stashState;
	final UiContext dialogParent;
	@NotNull
	private final OperationRunner operationRunner;

	@NotNull
	public static String localChangesPrompt(@NotNull String operationName) {
		if (operationName == null) {
			throwNullCheckFailure(0);
		}
		// For example, "Pull" gives "Do you want to save local changes to a stash and retry
		// Pull?".
		String string = "Do you want to save local changes to a stash and retry " + operationName + "?";
		if (string == null) {
			throwNullCheckFailure(1);
		}
		return string;
	}

	@NotNull
	public static String untrackedFilesPrompt(@NotNull String operationName) {
		if (operationName == null) {
			throwNullCheckFailure(2);
		}
		String string = "Do you want to save untracked files to a stash and retry " + operationName + "?";
		if (string == null) {
			throwNullCheckFailure(3);
		}
		return string;
	}

	@NotNull
	public static String cleanTreeNote(@NotNull String operationName) {
		if (operationName == null) {
			throwNullCheckFailure(4);
		}
		// The name appears twice: for example, "Merge may require a clean working tree ... After
		// the Merge succeeded, ...".
		String string = operationName + " may require a clean working tree to complete successfully. After the " + operationName + " succeeded, the stashed local changes will be automatically reapplied.";
		if (string == null) {
			throwNullCheckFailure(5);
		}
		return string;
	}

	public static StashingOperation create(@NotNull String operationName, @NotNull RepoContext4 repository, @NotNull ProgressMonitor3 selection, boolean mayAutoStash, boolean dirtyOnly, @NotNull CommandResult progressContext, @NotNull ErrorHandler stashState, @NotNull UiContext dialogParent, @NotNull OperationRunner operationRunner) {
		if (operationName == null) {
			throwNullCheckFailure(6);
		}
		if (repository == null) {
			throwNullCheckFailure(7);
		}
		if (selection == null) {
			throwNullCheckFailure(8);
		}
		if (progressContext == null) {
			throwNullCheckFailure(9);
		}
		if (stashState == null) {
			throwNullCheckFailure(10);
		}
		if (dialogParent == null) {
			throwNullCheckFailure(11);
		}
		if (operationRunner == null) {
			throwNullCheckFailure(12);
		}
		// Default factory: generated texts, with askBeforeStashing and restoreChangesAfter both
		// true.
		return new StashingOperation(operationName, StashingOperation.localChangesPrompt(operationName), StashingOperation.untrackedFilesPrompt(operationName), StashingOperation.cleanTreeNote(operationName), repository, selection, mayAutoStash, true, true, dirtyOnly, progressContext, stashState, dialogParent, operationRunner);
	}

	public static StashingOperation createWithMessages(@NotNull String operationName, @NotNull String localChangesPrompt, String untrackedFilesPrompt, @NotNull String cleanTreeNote, @NotNull RepoContext4 repository, @NotNull ProgressMonitor3 selection, boolean mayAutoStash, boolean askBeforeStashing, boolean restoreChangesAfter, boolean dirtyOnly, @NotNull CommandResult progressContext, @NotNull ErrorHandler stashState, @NotNull UiContext dialogParent, @NotNull OperationRunner operationRunner) {
		if (operationName == null) {
			throwNullCheckFailure(13);
		}
		if (localChangesPrompt == null) {
			throwNullCheckFailure(14);
		}
		if (cleanTreeNote == null) {
			throwNullCheckFailure(15);
		}
		if (repository == null) {
			throwNullCheckFailure(16);
		}
		if (selection == null) {
			throwNullCheckFailure(17);
		}
		if (progressContext == null) {
			throwNullCheckFailure(18);
		}
		if (stashState == null) {
			throwNullCheckFailure(19);
		}
		if (dialogParent == null) {
			throwNullCheckFailure(20);
		}
		if (operationRunner == null) {
			throwNullCheckFailure(21);
		}
		// untrackedFilesPrompt isn't checked here; a null still fails in the constructor with
		// IllegalArgumentException.
		return new StashingOperation(operationName, localChangesPrompt, untrackedFilesPrompt, cleanTreeNote, repository, selection, mayAutoStash, askBeforeStashing, restoreChangesAfter, dirtyOnly, progressContext, stashState, dialogParent, operationRunner);
	}

	private StashingOperation(@NotNull String operationName, @NotNull String localChangesPrompt, @NotNull String untrackedFilesPrompt, @NotNull String cleanTreeNote, @NotNull RepoContext4 repository, @NotNull ProgressMonitor3 selection, boolean mayAutoStash, boolean askBeforeStashing, boolean restoreChangesAfter, boolean dirtyOnly, @NotNull CommandResult progressContext, @NotNull ErrorHandler stashState, @NotNull UiContext dialogParent, @NotNull OperationRunner operationRunner) {
		if (operationName == null) {
			throwNullCheckFailure(22);
		}
		if (localChangesPrompt == null) {
			throwNullCheckFailure(23);
		}
		if (untrackedFilesPrompt == null) {
			throwNullCheckFailure(24);
		}
		if (cleanTreeNote == null) {
			throwNullCheckFailure(25);
		}
		if (repository == null) {
			throwNullCheckFailure(26);
		}
		if (selection == null) {
			throwNullCheckFailure(27);
		}
		if (progressContext == null) {
			throwNullCheckFailure(28);
		}
		if (stashState == null) {
			throwNullCheckFailure(29);
		}
		if (dialogParent == null) {
			throwNullCheckFailure(30);
		}
		if (operationRunner == null) {
			throwNullCheckFailure(31);
		}
		this.operationName = operationName;
		this.localChangesPrompt = localChangesPrompt;
		this.untrackedFilesPrompt = untrackedFilesPrompt;
		this.cleanTreeNote = cleanTreeNote;
		this.repository = repository;
		this.selection = selection;
		this.mayAutoStash = mayAutoStash;
		this.askBeforeStashing = askBeforeStashing;
		this.restoreChangesAfter = restoreChangesAfter;
		this.dirtyOnly = dirtyOnly;
		this.progressContext = progressContext;
		this.stashState = stashState;
		this.dialogParent = dialogParent;
		this.operationRunner = operationRunner;
	}

	/**
	 * Rethrows the original exception whenever the failure can't be tied to local changes;
	 * AuthException is thrown when the user declines or cancels.
	 */
	public void runWithStash() throws GitException2 {
		StashSettings stashSettings = this.stashState.getSettings();
		boolean includeUntracked = this.stashState.getSettings().isIncludeUntracked();
		// Baseline of staged paths, used to tell whether the failed attempt itself changed the
		// tree.
		Set changesBefore = this.snapshotChanges(true, IgnoreSubmodules.DIRTY, this.repository);
		try {
			this.operationRunner.runOperation(StashOption.no, this.repository, this.selection, ProgressUtil.subProgress(this.progressContext, 0L, 2L));
			return;
		}
		catch (GitException2 exception) {
			Set changesAfter = this.snapshotChanges(true, IgnoreSubmodules.DIRTY, this.repository);
			// If the failed attempt changed these paths, its exception is rethrown and nothing is
			// stashed.
			if (!changesBefore.equals(changesAfter)) {
				throw exception;
			}
			// True when the staged set differs between the DIRTY and ALL submodule modes; that
			// case goes to the proceed-without-stashing branch below.
			boolean stashingImpossible = !changesAfter.equals(this.snapshotChanges(true, IgnoreSubmodules.ALL, this.repository));
			IgnoreSubmodules branchStatus = this.dirtyOnly ? IgnoreSubmodules.DIRTY : IgnoreSubmodules.ALL;
			// Local changes means any staged path under DIRTY or any unstaged path under
			// branchStatus; untracked files are counted separately.
			boolean changeDetected = this.snapshotChanges(true, IgnoreSubmodules.DIRTY, this.repository).size() > 0 || this.snapshotChanges(false, branchStatus, this.repository).size() > 0;
			boolean changedFileDetected = this.repository.getStatusCommand().getUntrackedFiles().size() > 0;
			if (changeDetected || changedFileDetected) {
				RepoConfig repoConfig = this.repository.getRepoConfig();
				// No stash is attempted during a merge, rebase or cherry-pick; the exception
				// propagates.
				if (repoConfig.isMerging() || repoConfig.isRebasing() || repoConfig.isCherryPicking()) {
					throw exception;
				}
				if (stashingImpossible) {
					// Declining throws AuthException; accepting without mayAutoStash throws a
					// GitException2 asking for manual cleanup; otherwise the operation reruns with
					// StashOption.yes and no stash.
					if (!MessageBox.confirm("sgStashOnDemandProceedWithoutStashing", this.operationName, "Do you want to proceed without stashing changes?", "Auto-stashing changes is not possible due to technical reasons. Changes will be discarded!", "Proceed", true, this.dialogParent)) {
						throw new AuthException();
					}
					if (!this.mayAutoStash) {
						throw new GitException2("Auto-stashing changes is not possible due to technical reasons.", "Please clean up local changes manually, then invoke the operation again.");
					}
					this.operationRunner.runOperation(StashOption.yes, this.repository, this.selection, ProgressUtil.subProgress(this.progressContext, 1L, 2L));
					return;
				}
				boolean ignoreUntracked = changedFileDetected && !includeUntracked;
				StashEntry stash;
				// Worked case: no staged or unstaged changes, untracked files present,
				// includeUntracked false and mayAutoStash true give needsStash false and
				// ignoreUntracked true, so the retry runs with noButIgnoreUntracked and nothing is
				// stashed or restored.
				boolean needsStash = !changeDetected && !includeUntracked && this.mayAutoStash ? false : true;
				if (needsStash) {
					// Set only when mayAutoStash is false and untracked files would be left out;
					// it forces the prompt, picks the untracked-files text and the warning icon,
					// and makes the stash include untracked files.
					boolean untrackedOnly = !this.mayAutoStash && ignoreUntracked;
					// The prompt is skipped only when askBeforeStashing is true, the auto-stash
					// setting is on and untrackedOnly is false.
					if (!this.askBeforeStashing || !stashSettings.isAutoStash() || untrackedOnly) {
						String prompt = untrackedOnly ? this.untrackedFilesPrompt : this.localChangesPrompt;
						boolean offerAutoStash = this.askBeforeStashing && !untrackedOnly;
						StashDecisionHandler stashDecisionHandler = new StashDecisionHandler(this, untrackedOnly, prompt, offerAutoStash, stashSettings);
						// -1 is Cancel and 4 is Discard; any other answer, such as 8 for Save
						// Stash, falls through to the push below.
						int choice = stashDecisionHandler.ask();
						if (choice == -1) {
							throw new AuthException();
						}
						if (choice == 4) {
							this.operationRunner.runOperation(StashOption.yes, this.repository, this.selection, ProgressUtil.subProgress(this.progressContext, 1L, 2L));
							return;
						}
					}
					// The message is the window name followed by ": automatic stash on
					// <operation>."; untracked files are included when the setting asks for them
					// or untrackedOnly forces it.
					stash = this.repository.stashCommand().push(false, includeUntracked || untrackedOnly, String.valueOf(BackgroundWindowName.getName()) + ": automatic stash on " + this.operationName + ".", this.selection);
				} else {
					stash = null;
				}
				try {
					// The retry leaves untracked files alone when they exist and the setting
					// excludes them.
					this.operationRunner.runOperation(ignoreUntracked ? StashOption.noButIgnoreUntracked : StashOption.no, this.repository, this.selection, ProgressUtil.subProgress(this.progressContext, 1L, 2L));
				}
				finally {
					// Runs even when the retry throws; the retry's exception still propagates
					// afterwards unless the restore itself throws.
					if (this.restoreChangesAfter && stash != null) {
						// the stash is only reapplied onto a clean working tree
						boolean canRestore = this.repository.getStatusCommand().isWorkingTreeClean(!includeUntracked, IgnoreSubmodules.DIRTY) && !this.repository.getRepoConfig().isRebasing();
						if (canRestore) {
							log.info("  ... rebuilding local changes from stash " + stash.getName());
							this.repository.stashCommand().popOrApply(stash.getCommitId(), true, true, this.selection);
						} else {
							log.debug("  ... can't rebuild local changes from stash " + stash.getName() + " due to dirty working tree.");
							// popOrApply was not called, so the message asks the user to apply the
							// stash manually.
							MessageBox.show("sgStashOnDemandLocalChangesCantBeReapplied", this.operationName, "Your local changes have been stashed away, but could not be reapplied.", "Once you have concluded the " + this.operationName + ", you should manually apply the latest stash to get your local changes back into the working tree.", false, this.dialogParent);
						}
					}
				}
			} else {
				// Neither local changes nor untracked files exist, so the failure has another
				// cause.
				throw exception;
			}
			return;
		}
	}

	/**
	 * Copies into a HashSet so comparisons ignore order and duplicates; a repository without a
	 * working tree yields an empty set.
	 */
	private Set snapshotChanges(boolean staged, IgnoreSubmodules branchStatus, RepoContext4 repository) throws GitException2 {
		DiffStatusCommand diffStatusCommand = repository.getStatusCommand();
		return repository.getRepoConfig().hasWorkingTree() ? new HashSet<>(diffStatusCommand.getModifiedPaths(staged, branchStatus)) : new HashSet<>();
	}

	/**
	 * Indices 1, 3 and 5 are the return-value checks of the prompt helpers and throw
	 * IllegalStateException; every other index names a parameter position and throws
	 * IllegalArgumentException.
	 */
	private static void throwNullCheckFailure(int index) {
		String message;
		switch (index) {
			case 1: 
			case 3: 
			case 5: {
				message = "@NotNull method must not return null";
				break;
			}
			default: {
				message = "Argument %s for @NotNull parameter must not be null";
				break;
			}
		}
		int argCount;
		switch (index) {
			case 1: 
			case 3: 
			case 5: {
				argCount = 0;
				break;
			}
			default: {
				argCount = 1;
				break;
			}
		}
		Object[] args = new Object[argCount];
		switch (index) {
			case 1: 
			case 3: 
			case 5: {
				break;
			}
			case 7: 
			case 14: 
			case 23: {
				args[0] = "1";
				break;
			}
			case 8: 
			case 24: {
				args[0] = "2";
				break;
			}
			case 9: 
			case 17: 
			case 27: {
				args[0] = "5";
				break;
			}
			case 10: {
				args[0] = "6";
				break;
			}
			case 11: {
				args[0] = "7";
				break;
			}
			case 12: {
				args[0] = "8";
				break;
			}
			case 15: 
			case 25: {
				args[0] = "3";
				break;
			}
			case 16: 
			case 26: {
				args[0] = "4";
				break;
			}
			case 18: 
			case 28: {
				args[0] = "10";
				break;
			}
			case 19: 
			case 29: {
				args[0] = "11";
				break;
			}
			case 20: 
			case 30: {
				args[0] = "12";
				break;
			}
			case 21: 
			case 31: {
				args[0] = "13";
				break;
			}
			default: {
				args[0] = "0";
				break;
			}
		}
		String text = String.format(message, args);
		switch (index) {
			case 1: 
			case 3: 
			case 5: {
				throw new IllegalStateException(text);
			}
		}
		throw new IllegalArgumentException(text);
	}
}
