/*
 * Polls a repository's remotes in the background and records the result in the TrackingStore's
 * RepoPollState. The git variant borrows a client environment from the registry and lists each
 * remote's heads through LsRemote. differs compares those heads with the local remote-tracking
 * refs, and the environment is released in every case. The SVN variant makes no network call and
 * marks the repository updated whenever RepoRefs lists branches for it. Each polled call stamps
 * the current time and never clears an earlier update flag.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * Polls the remotes of a repository (`git ls-remote --heads`) and records in its {@link RepoPollState} whether a
 * remote has branches that differ from the local remote branches, i.e. whether a fetch would bring something.
 */
final class Synchronizer {
    private Synchronizer() {
    }

    /** Polls the git remotes. */
    static void synchronize(@NotNull Path root, @NotNull ClientEnvironmentRegistry registry, @NotNull TrackingStore store, @NotNull CancelFlag cancelFlag)
            throws GitException2 {
        RepoPollState state = store.getState(root, true);
        state.setLocked(true);
        RepoKey repoKey = new RepoKey(root);
        RepoContext4 context = registry.getEnvironment(repoKey);
        try {
            Repository repository = context.getRepoConfig().getRepository();
            boolean updated = false;
            // Each remote is polled with its own ls-remote process; a cancel between remotes ends
            // the loop with an exception, so the state is not stamped.
            for (RefInfo remote : RepoRefs.load(context.getRepoConfig()).getRefInfos()) {
                if (cancelFlag.isCancelled()) {
                    throw new AuthException();
                }
                // Because |= does not short-circuit, every remote is still listed after one has
                // already differed.
                updated |= differs(remote, new LsRemote(repoKey, context).list(remote, cancelFlag), repository);
            }
            // OR-ing with the stored flag keeps an earlier "updated" until something else resets
            // it.
            state.polled(System.currentTimeMillis(), updated || state.isUpdated());
        } finally {
            // The borrowed environment goes back to the registry even when a poll fails.
            registry.releaseEnvironment(context);
        }
    }

    /** Polls the SVN remotes: they can't be asked cheaply for news, so a repository with SVN remotes always counts as changed. */
    static void synchronize(@NotNull Path root, @NotNull ClientEnvironmentRegistry registry, @NotNull ClientGlobals globals, @NotNull TrackingStore store,
                            @NotNull CancelFlag cancelFlag) throws GitException2 {
        RepoContext4 context = registry.getEnvironment(new RepoKey(root));
        try {
            // A repository without branches is not stamped at all.
            if (!RepoRefs.load(context.getRepoConfig()).getBranches().isEmpty()) {
                RepoPollState state = store.getState(root, true);
                state.polled(System.currentTimeMillis(), true);
            }
        } finally {
            registry.releaseEnvironment(context);
        }
    }

    /** Whether a remote branch (line `<sha>\trefs/heads/<name>`) is missing locally or points elsewhere. */
    private static boolean differs(@NotNull RefInfo remote, @NotNull List<String> lines, @NotNull Repository repository) throws GitException2 {
        try {
            for (String line : lines) {
                int tab = line.indexOf('\t');
                // Skips lines without a tab and lines for refs outside refs/heads/; startsWith at
                // tab + 1 checks the text right after the tab.
                if (tab < 0 || !line.startsWith(Constants.R_HEADS, tab + 1)) {
                    continue;
                }
                String branch = line.substring(tab + 1 + Constants.R_HEADS.length());
                // E.g. "<sha>\trefs/heads/main" from remote origin is compared with
                // refs/remotes/origin/main.
                Ref local = repository.exactRef(Constants.R_REMOTES + remote.getName() + "/" + branch);
                ObjectId localId = local != null ? local.getObjectId() : null;
                if (localId == null || !localId.name().equals(line.substring(0, tab))) {
                    // The first missing or moved branch settles the answer. Only branches the
                    // remote lists are checked, so a branch deleted on the remote does not count.
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new GitException2(e);
        }
    }

    /**
     * Runs git ls-remote through PathspecCommand's execute and collects the output in memory.
     */
    static final class LsRemote extends PathspecCommand {
        LsRemote(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner) {
            super(repoKey, runner);
        }

        @NotNull
        List<String> list(@NotNull RefInfo remote, @NotNull CancelFlag cancelFlag) throws GitException2 {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            List<String> args = new ArrayList<>();
            args.add("--heads");
            args.add(remote.getName());
            int exitCode = execute("ls-remote", args, new ProcessStreams() {
                @Override
                public OutputStream getStdout() {
                    return out;
                }

                @Override
                public OutputStream getStderr() {
                    return err;
                }

                @Override
                public InputStream getStdin() {
                    // An empty stdin gives the process end of input at once instead of leaving it
                    // waiting for input.
                    return new ByteArrayInputStream(new byte[0]);
                }
            }, cancelFlag, ProgressMonitor3.NONE);
            if (exitCode != 0) {
                // The trimmed stderr goes along as the detail of the failure.
                throw new GitException2("Could not poll " + remote.getName() + ".", new String(err.toByteArray(), StandardCharsets.UTF_8).trim());
            }
            List<String> lines = new ArrayList<>();
            // Output is split on "\n", blank lines are dropped and the rest are trimmed, which
            // also strips a trailing "\r".
            for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    lines.add(line.trim());
                }
            }
            return lines;
        }
    }
}
