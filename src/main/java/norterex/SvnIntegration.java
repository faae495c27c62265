/*
 * Runs SVN operations on a Git repository's SVN working copy and holds the process-wide SVN
 * options, read once from Settings in the static block. Most instance operations follow one order.
 * They check required arguments and build a SvnGitBridge, which first rejects Git older than
 * 1.7.2. Then they open the working copy at the context path and configure and execute one
 * operation through a ProgressAdapter. Finally they close the working copy in a finally block and
 * turn any VcsException into a GitException2. Calls share no state apart from the static options.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.wc.admin.SVNWCAccess;

public class SvnIntegration {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.operation");

    /**
     * Null when the setting is absent; createSvnConfig then keeps the empty authors mapping.
     */
    private static final String authorsFile = Settings.getString("svn.authorsfile", (String) null);

    /**
     * Set once in the static block, each defaulting to true. The five public flags feed the
     * NodeProps that pushBranch hands to the push.
     */
    public static final boolean processExternals;
    public static final boolean processIgnores;
    public static final boolean processEols;
    public static final boolean processTags;
    public static final boolean processOtherProperties;
    private static final boolean glueFeature;
    private static final boolean sendCopyFroms;
    private static final boolean httpSpooling;

    /**
     * Supplies the working copy path, the Git command and the file system for every call; the
     * constructor keeps it non-null.
     */
    private final RepoContext4 context;
    private final SvnAuthProvider authProvider;

    /**
     * Goes through the location's string form, so the result is whatever PathUtil parses from
     * RemoteLocation.toString.
     */
    public static PathUtil toSvnUrl(RemoteLocation location) {
        return PathUtil.parse(location.toString());
    }

    /**
     * Compares the runner's output with 1.7.2. A GitException2 while running is logged at debug
     * level and, like null output, counts as unsupported instead of propagating.
     */
    public static boolean isGitVersionSupported(ProcessRunner2 runner) {
        String output;
        try {
            output = runner.getOutput();
        } catch (GitException2 ex) {
            LOG.debug(ex.getMessage(), ex);
            return false;
        }
        return output != null && !CachedVersionProbe.isOlderThan(output, "1.7.2");
    }

    /**
     * The repository context itself is probed as the ProcessRunner2, so the version check happens
     * before any runner or bridge is built. The bridge gets an SvnRenameSupport probe over the
     * repository's file system.
     */
    public static SvnGitBridge createSvnBridge(RepoContext4 repo, ProgressMonitor3 monitor, CommandResult result) throws GitException2 {
        if (!isGitVersionSupported(repo)) {
            throw new GitException2("The SVN integration requires at least Git version 1.7.2");
        }
        GitCommandBridge bridge = new GitCommandBridge(new GitCommandRunner(repo, repo.getGitCommand(), monitor, result));
        bridge.setFileSystemProbe(new SvnRenameSupport(repo.getFileSystem()));
        return bridge;
    }

    /**
     * Returns a fresh config on each call. An authors file that fails to read is logged as an
     * error and leaves the empty mapping, so a config is still returned. Strict mode, kept commit
     * dates and empty directories are switched off and caching is on. Only sendCopyFroms and
     * glueFeature come from the settings.
     */
    public static SvnConfig createSvnConfig() {
        AuthorsMapping options = AuthorsMapping.EMPTY;
        if (authorsFile != null) {
            try {
                options = AuthorsFileReader.read(new File(authorsFile), AuthorsMapping.EMPTY, "UTF-8", false);
            } catch (VcsException vcsEx) {
                LOG.error(vcsEx.getMessage(), vcsEx);
            }
        }
        SvnConfig config = new SvnConfig(new SvnOptions(), options);
        SvnOptions settings = config.getOptions();
        settings.setStrictMode(false);
        settings.setKeepCommitDates(false);
        settings.setSendCopyFroms(sendCopyFroms);
        settings.setGlueFeature(glueFeature);
        settings.setEmptyDirsEnabled(false);
        settings.setCacheEnabled(true);
        return config;
    }

    /**
     * A successful open means a working copy. An SVNException with code WC_UNSUPPORTED_FORMAT also
     * answers true, because a working copy in an unsupported format is still a working copy. Any
     * other error gives false. Errors while closing are swallowed so the computed result is still
     * returned.
     */
    public static boolean isWorkingCopy(Path path) {
        boolean result;
        SVNWCAccess access = SVNWCAccess.newInstance(null);
        try {
            access.open(path.toFile(), false, false, false, 0, Level.FINEST);
            result = true;
        } catch (SVNException e) {
            SVNErrorMessage errorMessage = e.getErrorMessage();
            result = errorMessage != null && errorMessage.getErrorCode() == SVNErrorCode.WC_UNSUPPORTED_FORMAT;
        } finally {
            try {
                access.close();
            } catch (SVNException e2) {}
        }
        return result;
    }

    /**
     * HTTP spooling is on only when both the svn.httpSpooling setting and the spooling argument
     * are true; every caller in this class passes true.
     */
    @NotNull
    public static SvnWorkingCopy openWorkingCopy(File file, SvnAuthProvider provider, SvnGitBridge options, boolean spooling) {
        SvnWorkingCopy workingCopy = SvnWorkingCopy.open(file, provider, options);
        workingCopy.setHttpSpooling(httpSpooling && spooling);
        if (workingCopy == null) {
            notNullFailure(0);
        }
        return workingCopy;
    }

    /**
     * Only context is checked; index 1 makes notNullFailure report it as argument 0.
     */
    public SvnIntegration(@NotNull RepoContext4 context, SvnAuthProvider authProvider) {
        if (context == null) {
            notNullFailure(1);
        }
        this.context = context;
        this.authProvider = authProvider;
    }

    /** The name of the SVN operation running on this repository, null when none runs. */
    @Nullable
    public String getActiveOperation() throws GitException2 {
        // Try-with-resources closes the repository handle even when the lookup throws.
        try (Repository2 repository = this.context.getSvnRepository()) {
            return repository.getActiveOperation(SvnLocation.DEFAULT);
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /**
     * Opens the working copy without progress reporting and reads the checkout type from its
     * working tree info. switchBranch uses the same value to choose between fetching and
     * switching.
     */
    @Nullable
    public CheckoutType getCheckoutType() throws GitException2 {
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, ProgressMonitor3.NONE, CommandResult.NONE);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                return workingCopy.getRepository().getWorkingTreeInfo().getCheckoutType();
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /**
     * Runs the same fetch operation as fetch, but with the last two createFetch flags set to true
     * and with the caller's callback receiving progress. switchBranch runs this same fetch on a
     * detached checkout.
     */
    public void update(@NotNull ProgressMonitor3 monitor, CommandResult result, CancelFlag cancel, OperationCallback callback) throws GitException2 {
        if (monitor == null) {
            notNullFailure(2);
        }
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, monitor, result);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                OperationDefaults.apply(workingCopy.createFetch(false, true, true)).execute(new ProgressAdapter(result, cancel, callback));
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /** Fetches the new SVN revisions of all SVN branches; the checked-out branch stays where it is. */
    public void fetch(@NotNull ProgressMonitor3 monitor, CommandResult result, CancelFlag cancel) throws GitException2 {
        try {
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, createSvnBridge(this.context, monitor, result), true);
            try {
                // OperationCallback.NONE is passed, so only result and cancel take part in
                // progress.
                OperationDefaults.apply(workingCopy.createFetch(false, false, false)).execute(new ProgressAdapter(result, cancel, OperationCallback.NONE));
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    public void updateToTarget(@NotNull ProgressMonitor3 monitor, StatsListener stats, CommandResult result, CancelFlag cancel, OperationCallback callback) throws GitException2 {
        if (monitor == null) {
            notNullFailure(3);
        }
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, monitor, result);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                // OperationDefaults.apply configures the update first; the stats listener must be
                // attached before execute to observe the run.
                SvnUpdateOperation svnUpdate = OperationDefaults.apply(workingCopy.createUpdate());
                svnUpdate.setStatsListener(stats);
                svnUpdate.execute(new ProgressAdapter(result, cancel, callback));
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    public void reset(@NotNull ProgressMonitor3 monitor, CommandResult result) throws GitException2 {
        if (monitor == null) {
            notNullFailure(4);
        }
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, monitor, result);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                // Runs with CancelFlag.NONE, so the caller can't cancel a reset.
                OperationDefaults.apply(workingCopy.createReset()).execute(new ProgressAdapter(result, CancelFlag.NONE, OperationCallback.NONE));
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /** Points the SVN remote at a new URL (the repository moved); the commits keep their git-svn-id lines. */
    public void relocate(@NotNull PathUtil url) throws GitException2 {
        try {
            // Only the remote URL changes; bridge progress and output go to the NONE sinks.
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, createSvnBridge(this.context, ProgressMonitor3.NONE, CommandResult.NONE), true);
            try {
                workingCopy.relocate(url);
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    public void switchBranch(SvnLocation location, @NotNull ProgressMonitor3 monitor, CommandResult result, CancelFlag cancel) throws GitException2 {
        if (monitor == null) {
            notNullFailure(5);
        }
        // The caller's flag is marked cancellable before any work, so cancel must not be null.
        cancel.setCancellable(true);
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, monitor, result);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                // A detached checkout is not switched. The location is ignored, and the same fetch
                // as update runs with a no-op callback and without the cancel flag.
                if (workingCopy.getRepository().getWorkingTreeInfo().getCheckoutType() == CheckoutType.DETACHED_CHECKOUT) {
                    workingCopy.createFetch(false, true, true).perform(ProgressCallback.NO_OP);
                } else {
                    SvnSwitchOperation switchOp = workingCopy.createSwitch(location);
                    // Each switch gets a fresh config carrying the current authors mapping.
                    switchOp.setConfig(createSvnConfig());
                    switchOp.execute(new ProgressAdapter(result, cancel, OperationCallback.NONE));
                }
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /**
     * Chooses what to commit in one of three modes. A null list runs an SvnUpdater for location
     * and adds each branch that the repository reports as needing a commit. A list that is exactly
     * [HEAD] commits the resolved HEAD branch. Any other list is treated as explicit branches and
     * tags, with flag deciding whether ancestors are committed. When map is present, it pins base
     * revisions per branch.
     */
    public void commitPaths(SvnLocation location, @Nullable List list, @Nullable Map map, boolean flag, @NotNull ProgressMonitor3 monitor, CommandResult result, CancelFlag cancel) throws GitException2 {
        if (monitor == null) {
            notNullFailure(6);
        }
        cancel.setCancellable(true);
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, monitor, result);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                // Empty directories and kept commit dates are read from the fixed createSvnConfig
                // settings, so both are off; authors come from the authors file.
                SvnConfig svnConfig = createSvnConfig();
                SvnOptions settings = svnConfig.getOptions();
                SvnCommitOperation commitOp = workingCopy.createCommit();
                commitOp.setUseLogMessages(true);
                commitOp.setTranslateMerges(true);
                commitOp.setDryRun(false);
                commitOp.setEmptyDirsEnabled(settings.isEmptyDirsEnabled());
                commitOp.setKeepCommitDates(settings.isKeepCommitDates());
                commitOp.setAuthors(svnConfig.getAuthors());
                commitOp.setRebaseAfterCommit(true);
                commitOp.setRevisionFilter(RevisionFilter.of(workingCopy.getRepository().getRevisionMap()));
                Repository2 repo = workingCopy.getRepository();
                List filtered = new ArrayList<>();
                // Known branches keep only entries that are a branch or the trunk; every other
                // entry is left out.
                for (LogEntry2 entry : (Collection<LogEntry2>) repo.getBranches()) {
                    if (!entry.isBranch() && !entry.isTrunk()) {
                        continue;
                    }
                    filtered.add(entry);
                }
                commitOp.setKnownBranches(filtered);
                if (list == null) {
                    SvnUpdater updater = new SvnUpdater(repo);
                    updater.setLocation(location);
                    // The listener runs for each branch the updater reports; only branches the
                    // repository says need a commit are added.
                    updater.setListener((updatedLocation, updatedBranch, commitInfo, revision, merged, revisionInfo, timestamp, first, last) -> {
                        if (repo.needsCommit(updatedBranch)) {
                            commitOp.addBranch(updatedBranch);
                        }
                    });
                    updater.execute(ProgressCallback.NO_OP);
                } else if (list.size() == 1 && list.contains(BranchName.HEAD)) {
                    commitOp.addBranch(SvnBranchResolver.resolve((BranchName) list.get(0)));
                } else {
                    commitOp.setExplicitBranches(true);
                    commitOp.setCommitAncestors(flag);
                    for (BranchName branch : (List<BranchName>) list) {
                        Check.isTrue(!BranchName.HEAD.equals(branch));
                        // Check.notNull makes an unresolvable branch fail here instead of reaching
                        // the commit.
                        LogEntry2 logEntry = (LogEntry2) Check.notNull(SvnBranchResolver.resolve(branch));
                        if (branch.isTag()) {
                            commitOp.addTag(logEntry);
                            continue;
                        }
                        commitOp.addBranch(logEntry);
                    }
                }
                // Entries with a null count are skipped; each other entry sets that branch's base
                // revision to its count.
                if (map != null) {
                    for (BranchName branch : (Set<BranchName>) map.keySet()) {
                        Integer count = (Integer) map.get(branch);
                        if (count != null) {
                            commitOp.setBaseRevision(SvnBranchResolver.resolve(branch), count.intValue());
                        }
                    }
                    ProgressLog.note("I've to set translateMerges to satisfy assertion in com.miratra.svngitkit.core.operations.GsDCommit.checkParams. Why?");
                    commitOp.setTranslateMerges(true);
                }
                commitOp.execute(new ProgressAdapter(result, cancel, OperationCallback.NONE));
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /**
     * Pushes exactly one branch. FixedRefMapper rejects any branch name whose Range differs from
     * range and maps the match to target. NodeProps is built from the five static process flags,
     * and flag forces the push. Progress is discarded and the push can't be cancelled.
     */
    public void pushBranch(@NotNull Range range, @NotNull SvnBranchRef target, boolean flag) throws GitException2 {
        if (range == null) {
            notNullFailure(7);
        }
        if (target == null) {
            notNullFailure(8);
        }
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, ProgressMonitor3.NONE, CommandResult.NONE);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                FixedRefMapper mapper = new FixedRefMapper(range, target);
                SvnPushOperation push = workingCopy.createPush(new NodeProps(processExternals, processIgnores, processEols, processTags, processOtherProperties), mapper);
                push.setBranchPath(range.getPath());
                push.setForce(flag);
                push.execute(new ProgressAdapter(CommandResult.NONE, CancelFlag.NONE, OperationCallback.NONE));
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /**
     * Merges through RemoteRefNormalizer, so remote refs ending in trunk, branches or tags become
     * SVN refs of their parent path. Node props are set to null and fast-forward is allowed. The
     * result is merge.isSuccessful(), read after execute, and the working copy is closed before
     * that value reaches the caller.
     */
    public boolean mergeBranch(@NotNull Range range, boolean flag1, boolean flag2, ProgressMonitor3 monitor, CommandResult result, CancelFlag cancel) throws GitException2 {
        if (range == null) {
            notNullFailure(9);
        }
        cancel.setCancellable(true);
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, monitor, result);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                SvnMergeOperation merge = workingCopy.createMerge(new RemoteRefNormalizer(), flag1, flag2);
                merge.setConfig(createSvnConfig());
                merge.setBranchPath(range.getPath());
                merge.setNodeProps((NodeProps) null);
                merge.setFastForward(true);
                merge.execute(new ProgressAdapter(result, cancel, OperationCallback.NONE));
                return merge.isSuccessful();
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /**
     * Adds a tag named name at the range's path, with PathMatcher.describe of that path as the
     * description. Execution progress is discarded; the monitor reaches only the Git command
     * bridge.
     */
    public void createTag(@NotNull String name, @NotNull Range range, ProgressMonitor3 monitor) throws GitException2 {
        if (name == null) {
            notNullFailure(10);
        }
        if (range == null) {
            notNullFailure(11);
        }
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, monitor, CommandResult.NONE);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                SvnTagOperation reconfigurer = workingCopy.createTagOperation();
                reconfigurer.setAdding(true);
                reconfigurer.setName(name);
                String path = range.getPath();
                reconfigurer.setPath(path);
                reconfigurer.setDescription(PathMatcher.describe(path));
                reconfigurer.execute(new ProgressAdapter(CommandResult.NONE, CancelFlag.NONE, OperationCallback.NONE));
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /**
     * Uses the same tag operation as createTag but sets only the target path, never calling
     * setAdding, setName or setDescription.
     */
    public void deleteTag(@NotNull Range range, ProgressMonitor3 monitor) throws GitException2 {
        if (range == null) {
            notNullFailure(12);
        }
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, monitor, CommandResult.NONE);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                SvnTagOperation reconfigurer = workingCopy.createTagOperation();
                reconfigurer.setTargetPath(range.getPath());
                reconfigurer.execute(new ProgressAdapter(CommandResult.NONE, CancelFlag.NONE, OperationCallback.NONE));
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /**
     * Deletes the SVN branch at the range's path; it can't be cancelled and its progress is
     * discarded.
     */
    public void deleteBranch(@NotNull Range range, ProgressMonitor3 monitor) throws GitException2 {
        if (range == null) {
            notNullFailure(13);
        }
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, monitor, CommandResult.NONE);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                SvnBranchDeleteOperation branchOp = workingCopy.createBranchDelete();
                branchOp.setBranchPath(range.getPath());
                branchOp.execute(new ProgressAdapter(CommandResult.NONE, CancelFlag.NONE, OperationCallback.NONE));
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    /**
     * Resolves branch through SvnBranchResolver and runs the working copy's reset-branch operation
     * on the result.
     */
    public void stagePath(@NotNull BranchName branch, ProgressMonitor3 monitor) throws GitException2 {
        if (branch == null) {
            notNullFailure(14);
        }
        try {
            SvnGitBridge svnOptions = createSvnBridge(this.context, monitor, CommandResult.NONE);
            SvnWorkingCopy workingCopy = openWorkingCopy(this.context.getPath().toFile(), this.authProvider, svnOptions, true);
            try {
                workingCopy.createResetBranch(SvnBranchResolver.resolve(branch)).execute(new ProgressAdapter(CommandResult.NONE, CancelFlag.NONE, OperationCallback.NONE));
            } finally {
                workingCopy.close();
            }
        } catch (VcsException vcsEx) {
            throw ExceptionConverter.convert(vcsEx);
        }
    }

    private static void notNullFailure(int i) {
        String message;
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
            default:
                message = "@NotNull method must not return null";
                break;
        }
        int argCount;
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                argCount = 1;
                break;
            default:
                argCount = 0;
                break;
        }
        // args has one slot exactly when the message contains %s, so String.format always gets a
        // matching argument count.
        Object[] args = new Object[argCount];
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
                args[0] = "0";
                break;
            case 5:
            case 8:
            case 11:
                args[0] = "1";
                break;
            case 6:
                args[0] = "4";
                break;
            default:
                break;
        }
        String formatted = String.format(message, args);
        RuntimeException error;
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                error = new IllegalArgumentException(formatted);
                break;
            default:
                error = new IllegalStateException(formatted);
                break;
        }
        throw error;
    }

    static {
        // Each flag reads the camelCase key and uses the dashed key's value as its default, which
        // in turn defaults to true. processOtherProperties and httpSpooling read only one key.
        processExternals = Settings.getBoolean("svn.processExternals", Settings.getBoolean("svn.process-externals", true));
        processIgnores = Settings.getBoolean("svn.processIgnores", Settings.getBoolean("svn.process-ignores", true));
        processEols = Settings.getBoolean("svn.processEols", Settings.getBoolean("svn.process-eols", true));
        processTags = Settings.getBoolean("svn.processTags", Settings.getBoolean("svn.process-tags", true));
        processOtherProperties = Settings.getBoolean("svn.processOtherProperties", true);
        glueFeature = Settings.getBoolean("svn.glueFeature", Settings.getBoolean("svn.glue-feature", true));
        sendCopyFroms = Settings.getBoolean("svn.sendCopyFroms", Settings.getBoolean("svn.send-copy-froms", true));
        httpSpooling = Settings.getBoolean("svn.httpSpooling", true);
    }
}
