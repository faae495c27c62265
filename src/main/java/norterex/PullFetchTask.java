/*
 * Pulls each selected repository and refreshes dependent state. It fetches from every remote, from
 * one chosen remote, or switches a mapped Subversion branch, then optionally integrates and
 * updates submodules. The remotes map's keys go to the base class, and executeOnRepository looks
 * up each repository's target in that map; a null target means all remotes, where single failures
 * are tolerated unless no fetch succeeds. Fetch errors naming an unknown remote ref can, after
 * confirmation, remove the matching fetch clause from the config. refreshLocks rewrites the LFS
 * lock files when a property enables it, and branch states are recomputed in a finally block
 * whatever the outcome.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullFetchTask extends ForEachRepoOperation {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.operation.pull");
    /**
     * Matches a lowercased message whose first line is "couldn't find remote ref X" and captures
     * X. Callers append a newline so a one-line message still matches, and (?s) lets the remainder
     * span any further lines.
     */
    private static final Pattern couldNotFindRefPattern = Pattern.compile("couldn't find remote ref (.*)\n(?s).*");

    /**
     * Defaults to false, so refreshLocks does nothing unless this property is turned on.
     */
    private static final BooleanProp lfsLocksProp = new @QPropDescB(key = "pull.queryRemoteLfsLocks", def = false, needsRestart = false, desc = "Specifies whether NorteRex should query remote LFS locks on Pull.") QueryRemoteLfsLocksProp();

    /**
     * Maps each repository key to its FetchTarget; a key mapped to null requests fetching from all
     * remotes.
     */
    private final Map remotes;
    private final boolean integrate;
    /**
     * May be null; passed to PullCommand.create as given, while applyFetchSettings treats null as
     * false.
     */
    private final Boolean rebase;
    /**
     * When null, the repository's force fetch setting decides fetch-all; otherwise this value wins
     * and, with rememberAsDefault, is saved.
     */
    private final Boolean overrideDefault;
    private final RepoContext2 repository;
    @Nullable
    private final ServiceContext listener;
    private final boolean rememberAsDefault;
    private final ErrorHandler credentials;
    private final BranchStates branchStates;
    private final Toggleable branchChecker;
    private final UiContext owner;

    /**
     * @param lfsRemote specifies a selected remote for LFS, or {@code null} to use detect a matching LFS remote
     */
    public static void refreshLocks(@Nullable RefInfo lfsRemote, @NotNull RepoKey repoKey, @NotNull CommandListener2 listener, @NotNull RepoContext4 context, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        if (repoKey == null) {
            $$$reportNull$$$0(0);
        }
        if (listener == null) {
            $$$reportNull$$$0(1);
        }
        if (context == null) {
            $$$reportNull$$$0(2);
        }
        if (monitor == null) {
            $$$reportNull$$$0(3);
        }
        if (lfsLocksProp.getValue()) {
            final RepoConfig config = context.getRepoConfig();

            // With no chosen remote, remoteUrl stays null and the first lfs subsection decides
            // locksverify.
            final RemoteUrl remoteUrl = lfsRemote != null ? RemoteUrl.parse(lfsRemote.getUrl()) : null;
            boolean locksVerify = true;

            final ReadableConfig configStore = config.getConfig();
            // Compares each lfs subsection name, parsed as a URL, with the chosen remote in
            // toUrlString(false) form. The first hit supplies locksverify, defaulting to true, and
            // ends the loop; an unreadable value is logged and leaves locksVerify true.
            for (String remoteName : configStore.getSubsections("lfs")) {
                RemoteUrl lfsRemoteToCheck = RemoteUrl.parse(remoteName);
                if (remoteUrl == null || Objects.equals(remoteUrl.toUrlString(false), lfsRemoteToCheck.toUrlString(false))) {
                    try {
                        locksVerify = configStore.getBoolean("lfs", remoteName, "locksverify", true);
                    } catch (ConfigException ex) {
                        LOG.debug(ex);
                    }
                    break;
                }
            }

            // Lock files stay untouched when the matching remote sets locksverify to false.
            if (!locksVerify) {
                return;
            }

            Path locksPath = LfsLocks.getLocksPath(config);
            Path localLocksPath = LfsLocks.getLocalPath(config);
            if (locksPath != null && localLocksPath != null) {
                try {
                    // locksPath gets all=true and localLocksPath all=false. The |= runs the second
                    // update even when the first already reported a change, so a single changed
                    // file is enough to trigger the refresh.
                    boolean locksUpdated = updateLocksFile(true, context, monitor, locksPath);
                    locksUpdated |= updateLocksFile(false, context, monitor, localLocksPath);
                    if (locksUpdated) {
                        LOG.debug("Locks for " + repoKey.getName() + " have modified; triggering refresh");
                        listener.notifyChanged(new RefKeyPath(repoKey, Range.ROOT), TreeNode.REFRESH, true);
                    }
                } catch (IOException ex) {
                    // IO failures are wrapped so callers only have to handle GitException2.
                    throw new GitException2(ex);
                }
            }
        }
    }

    public PullFetchTask(@NotNull Map remotes, boolean integrate, @Nullable Boolean rebase, @NotNull RepoContext2 repository, @Nullable ServiceContext listener, Boolean overrideDefault, boolean rememberAsDefault, @Nullable ErrorHandler credentials, @NotNull BranchStates branchStates, @NotNull Toggleable branchChecker, @NotNull UiContext owner) {
        super(remotes.keySet(), true);
        if (remotes == null) {
            $$$reportNull$$$0(4);
        }
        if (repository == null) {
            $$$reportNull$$$0(5);
        }
        if (branchStates == null) {
            $$$reportNull$$$0(6);
        }
        if (branchChecker == null) {
            $$$reportNull$$$0(7);
        }
        if (owner == null) {
            $$$reportNull$$$0(8);
        }
        // Credentials may be null only when integrate is false, since the pull command built later
        // needs them.
        Check.isTrue(!integrate || (credentials != null));
        this.integrate = integrate;
        this.rebase = rebase;
        this.overrideDefault = overrideDefault;
        this.remotes = remotes;
        this.repository = repository;
        this.listener = listener;
        this.rememberAsDefault = rememberAsDefault;
        this.credentials = credentials;
        this.branchStates = branchStates;
        this.branchChecker = branchChecker;
        this.owner = owner;
    }

    /**
     * Runs the steps in this order: fetch per target, prepare the submodule runner, integrate,
     * remember settings, run the runner, compare state digests, notify the listener. Branch states
     * are recomputed last, in the finally block.
     */
    @Override
    @Nullable
    protected EdtTask executeOnRepository(@NotNull RefKeyPath refKeyPath, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 commandListener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        if (refKeyPath == null) {
            $$$reportNull$$$0(9);
        }
        if (context == null) {
            $$$reportNull$$$0(10);
        }
        if (command == null) {
            $$$reportNull$$$0(11);
        }
        if (commandListener == null) {
            $$$reportNull$$$0(12);
        }
        if (result == null) {
            $$$reportNull$$$0(13);
        }
        if (cancelFlag == null) {
            $$$reportNull$$$0(14);
        }
        try {
            FetchTarget target = (FetchTarget) remotes.get(refKeyPath.getRepo());
            FetchSettings fetchSettings = SettingsProvider.DEFAULT.getFetchSettings(context);
            // An explicit overrideDefault wins, e.g. null together with force set in the settings
            // gives true.
            boolean overrideFetchAll = overrideDefault != null ? overrideDefault : fetchSettings.isForce();
            boolean overrideUpdateSubModules = fetchSettings.hasFlag(FetchFlag.SUBMODULES);
            LOG.debug("Fetch " + refKeyPath + " (remote=" + target + ";updateSubmodules=" + overrideUpdateSubModules + ";rememberAsDefaultForRepository=" + rememberAsDefault + ")");

            ProgressMonitor3 progressMonitor = command.getMonitor();
            UiContext contextWindow = repository.getBrowser();

            // This digest is taken before anything changes and is compared at the end to decide
            // whether a tree refresh is needed.
            RepositoryStateDigest oldStateDigest = RepositoryStateDigest.compute(context.getRepoConfig());
            // Loaded once before fetching; both the remote loop and the branch loop below use this
            // snapshot.
            RepoRefs refs = RepoRefs.load(context.getRepoConfig());

            PullCommand pullCommand;
            if (target == null) {
                pullCommand = PullCommand.create(PullMessages.getPullLabel(), null, context, rebase, credentials);

                boolean anyFetchSucceeded = false;
                boolean anyFetchFailed = false;
                FetchIterator fetchIterator = new FetchIterator(refs.getRefInfos(), result);
                while (fetchIterator.hasNext()) {
                    RefInfo remoteRef = fetchIterator.next();

                    result.setText(ButtonLabels.format("Fetching new commits from " + remoteRef.getName()));

                    try {
                        // Prune follows the settings flag. The iterator itself is passed where the
                        // single-remote branch passes result.
                        context.getFetcher().fetch(remoteRef, null, fetchSettings.hasFlag(FetchFlag.PRUNE), overrideFetchAll, false, 0, progressMonitor, fetchIterator);
                        anyFetchSucceeded = true;
                    } catch (GitException2 m) {
                        LOG.error("Failed to fetch [" + remoteRef.getName() + "] - " + remoteRef.getUrl());
                        anyFetchFailed = true;
                        if (couldNotFindRefPattern.matcher((m.getMessage() + "\n").toLowerCase()).matches()) {
                            removeUnknownRefFetchClause(m, new RemoteName(remoteRef.getName()), context);
                        }
                    }

                    // Sync runs after every remote, whether the fetch failed or not, but only when
                    // RefSync has a local target.
                    RefSync refSync = new RefSync(context);
                    LocalRef localRef = refSync.getTarget();
                    if (localRef != null) {
                        RefSync.sync(remoteRef, context, progressMonitor);
                    }

                    // Locks are refreshed per remote, using that remote to pick its lfs config.
                    refreshLocks(remoteRef, refKeyPath.getRepo(), commandListener, context, progressMonitor);
                }

                // Only throw exception if no fetch succeeded.
                if (anyFetchFailed && !anyFetchSucceeded) {
                    // E.g. three remotes with two failures continue; three failures, or a single
                    // failing remote, throw. With no remotes both flags stay false and nothing is
                    // thrown.
                    throw new GitException2("Could not fetch from any remote.");
                }

                for (RemoteBranch branch : refs.getBranches()) {
                    result.setText(ButtonLabels.format("Fetching new commits from " + branch.getRemote().getName()));
                    final SvnIntegration svn = context.getSvn();
                    if (svn.getCheckoutType() == null) { // no checked-out working tree to bring up to date
                        continue;
                    }

                    // Gets the NONE monitor, result and cancel flag instead of this command's own,
                    // so these switches report no progress to it.
                    svn.switchBranch(branch.getUrl(), ProgressMonitor3.NONE, CommandResult.NONE, CancelFlag.NONE);
                }
            } else if (target.isBranch()) {
                // For a branch target, the remote name given to PullCommand is the branch URL's
                // string, and switchBranch takes the place of a Git fetch.
                RemoteBranch remoteBranch = target.getRemoteBranch();
                result.setText(ButtonLabels.format("Fetching new commits from " + remoteBranch.getRemote().getName()));

                SvnLocation remoteUrl = remoteBranch.getUrl();

                pullCommand = PullCommand.create(PullMessages.getPullLabel(), new RemoteName(remoteUrl.toString()), context, rebase, credentials);
                context.getSvn().switchBranch(remoteUrl, progressMonitor, result, cancelFlag);
            } else {
                // Unlike the all-remotes branch, every fetch error goes to
                // removeUnknownRefFetchClause. Errors it can't map to a fetch clause are rethrown
                // and end the pull; if the user declines removal, the error is dropped and the
                // pull continues.
                RefInfo remoteRef = target.getRefInfo();
                Check.notNull(remoteRef);

                result.setText(ButtonLabels.format("Fetching new commits from " + remoteRef.getName()));

                RemoteName remoteName = new RemoteName(remoteRef.getName());
                pullCommand = PullCommand.create(PullMessages.getPullLabel(), remoteName, context, rebase, credentials);

                try {
                    context.getFetcher().fetch(remoteRef, null, fetchSettings.hasFlag(FetchFlag.PRUNE), overrideFetchAll, false, 0, progressMonitor, result);
                } catch (GitException2 m) {
                    removeUnknownRefFetchClause(m, remoteName, context);
                }
                // Here sync runs without a monitor and without checking RefSync's target.
                RefSync.sync(remoteRef, context);

                refreshLocks(remoteRef, refKeyPath.getRepo(), commandListener, context, progressMonitor);
            }

            // Null when submodule updating is off; it is created before integration but passed to
            // OperationRunner2.run only afterwards.
            OperationRunner2 operationRunner = overrideUpdateSubModules ? OperationRunner2.create(context.getWorkingTree(), false, null, ClientEnvironmentRegistry.forEnvironment(context), repository) : null;

            if (integrate) {
                // Without integrate only fetching happens.
                pullCommand.pull(context, command, contextWindow, cancelFlag);
            }

            if (rememberAsDefault) {
                // Runs after the pull, so settings are saved only when integration did not throw.
                applyFetchSettings(context);
            }

            OperationRunner2.run(operationRunner, null, true, OperationMode.always, command.getMonitor(), commandListener, result, cancelFlag);

            RepositoryStateDigest newStateDigest = RepositoryStateDigest.compute(context.getRepoConfig());
            // Only a changed digest triggers this refresh. Unlike the one in refreshLocks, it
            // passes false.
            if (!oldStateDigest.equals(newStateDigest)) {
                commandListener.notifyChanged(refKeyPath, TreeNode.REFRESH, false);
            }

            if (listener != null) {
                listener.notifyChanged(refKeyPath.getRepo(), refKeyPath.getRange());
            }

        } finally {
            // Runs even when fetching or pulling threw. Its own GitException2 becomes a warning,
            // so it never replaces the original exception.
            try {
                BranchStateUpdater.update(refKeyPath.getRepo(), branchChecker, context, branchStates, result);
            } catch (GitException2 e) {
                LOG.error(e.getMessage(), e);
                command.addWarning("Could not update branch states (green and red arrows) due to: " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Reruns the pattern to recover the ref name, and rethrows m when the message does not match.
     * Because the message was lowercased, sources are compared ignoring case. E.g. an error for
     * refs/heads/Old yields refs/heads/old, which matches the clause
     * refs/heads/Old:refs/remotes/origin/Old.
     */
    private void removeUnknownRefFetchClause(@NotNull GitException2 m, @NotNull RemoteName remoteName, @NotNull RepoContext4 context) throws GitException2 {
        if (m == null) {
            $$$reportNull$$$0(15);
        }
        if (remoteName == null) {
            $$$reportNull$$$0(16);
        }
        if (context == null) {
            $$$reportNull$$$0(17);
        }
        String message = (m.getMessage() + "\n").toLowerCase();
        Matcher matcher = couldNotFindRefPattern.matcher(message);
        if (!matcher.matches()) {
            throw m;
        }

        String unknownRef = matcher.group(1);
        ConfigStore2 configStore = context.getRepoConfig().getConfig();
        String[] fetchClauses = configStore.getValues("remote", remoteName.getName(), "fetch");
        boolean removed = false;
        List newFetchClauses = new ArrayList();
        // Every clause with that source is dropped; the others keep their order.
        for (String clause : fetchClauses) {
            if (RefSpec.parse(clause).getSource().equalsIgnoreCase(unknownRef)) {
                removed = true;
                continue;
            }
            newFetchClauses.add(clause);
        }
        if (!removed) {
            // fetch clause seems to be unrelated to the unknown ref
            throw m;
        }

        // Declining leaves the config as it was and returns normally, so the original error is not
        // rethrown.
        if (!MessageBox.confirm("sgPullRemoveUnknownRemoteRefFetchClause", "Unknown remote branch", "Do you want to remove the fetch clause for unknown remote ref '" + unknownRef + "'?", "Your .git/config contains a fetch clause for ref '" + unknownRef + "' which seems to be unknown in the remote repository. " + BackgroundWindowName.getName() + " can remove this fetch-clause for you.", "Remove", false, owner)) {
            return;
        }
        // The remaining list replaces all fetch values of this remote, then the config is saved.
        configStore.set("remote", remoteName.getName(), "fetch", newFetchClauses);
        configStore.save();
    }

    /**
     * Stores rebase locally, with null counting as false, and sets the current branch's entry to
     * null when a branch is checked out. overrideDefault is stored only when given, and a single
     * save follows.
     */
    private void applyFetchSettings(@NotNull RepoContext4 context) throws GitException2 {
        if (context == null) {
            $$$reportNull$$$0(18);
        }
        FetchSettings fetchSettings = SettingsProvider.DEFAULT.getFetchSettings(context);
        fetchSettings.set(rebase != null && rebase, ConfigScope.LOCAL);
        BranchName currentBranchName = context.getRepoConfig().getCurrentBranch();
        if (currentBranchName != null) {
            fetchSettings.set(currentBranchName, (Boolean) null);
        }
        if (overrideDefault != null) {
            fetchSettings.set(overrideDefault);
        }
        fetchSettings.save();
    }

    /**
     * Writes the lock list to a temp file beside the target, reads both versions, replaces the old
     * file with the new one, and returns whether their contents differ. The parent directory is
     * created even when LFS is unsupported and false is returned.
     */
    private static boolean updateLocksFile(boolean all, @NotNull RepoContext4 context, @NotNull ProgressMonitor3 progressMonitor, @NotNull Path locksPath) throws IOException, GitException2 {
        if (context == null) {
            $$$reportNull$$$0(19);
        }
        if (progressMonitor == null) {
            $$$reportNull$$$0(20);
        }
        if (locksPath == null) {
            $$$reportNull$$$0(21);
        }
        Files.createDirectories(locksPath.getParent());

        if (!context.getRepoConfig().hasLfsSupport()) {
            return false;
        }

        // The temp name starts with the lock file name; the null suffix gives the default ".tmp".
        Path newLocksFile = Files.createTempFile(locksPath.getParent(), PathUtils.getFileName(locksPath), null);
        final LocksWriter locksWriter = context.getLocksWriter();
        // The stream is closed before the new file is read back and moved.
        try (BufferedOutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(newLocksFile))) {
            locksWriter.write(outputStream, all, true, progressMonitor);
        }
        Map<String, String> oldLocks = LfsLocks.read(locksPath, all);
        Map<String, String> newLocks = LfsLocks.read(newLocksFile, all);
        // The old file is deleted first so the temp file can take its path.
        ProcessUtils.delete(locksPath);
        ProcessUtils.move(newLocksFile, locksPath);
        return !oldLocks.equals(newLocks);
    }

    // Generated Method

    private static void $$$reportNull$$$0(int n) {
        // Maps each check index to the 0-based position of its null parameter, and every case
        // throws IllegalArgumentException. E.g. 16, remoteName as the second parameter of
        // removeUnknownRefFetchClause, falls to the default and gives "Argument 1 for @NotNull
        // parameter must not be null".
        final Object[] args = new Object[1];
        switch (n) {
            case 1:
            case 11:
            case 17:
            case 20:
                args[0] = "2";
                break;
            case 2:
            case 5:
            case 12:
            case 21:
                args[0] = "3";
                break;
            case 3:
            case 13:
                args[0] = "4";
                break;
            case 4:
            case 9:
            case 15:
            case 18:
                args[0] = "0";
                break;
            case 6:
                args[0] = "8";
                break;
            case 7:
                args[0] = "9";
                break;
            case 8:
                args[0] = "10";
                break;
            case 14:
                args[0] = "5";
                break;
            default:
                args[0] = "1";
                break;
        }
        final String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
