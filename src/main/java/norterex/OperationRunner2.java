/*
 * Updates submodules around an operation that moves HEAD. prepare or create records, from the
 * index, the commit each submodule path is registered at; finish or run later reads the same map
 * again and runs `git submodule update` for the chosen paths, then reports each one to the
 * listener. collectSubmodules uses the same index read to split submodules by whether they are
 * checked out. Every environment taken from the registry is released in a finally block, also when
 * reading fails.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Updates the submodules after an operation that moves HEAD (pull, merge): {@link #prepare} notes the commits the
 * submodules are registered at, {@link #finish} runs `git submodule update` for those the operation changed
 * (or for all, as the mode says).
 */
final class OperationRunner2 {
    private final RepoKey repoKey;
    private final boolean recursive;
    /**
     * Raw set; update accepts either plain path strings or Range values in it.
     */
    @Nullable
    private final Set onlyPaths;
    private final ClientEnvironmentRegistry registry;
    /**
     * Path-to-commit map taken at prepare time; update compares the map read afterwards against
     * it.
     */
    private final Map<String, ObjectId> before;

    private OperationRunner2(@NotNull RepoKey repoKey, boolean recursive, @Nullable Set onlyPaths, @NotNull ClientEnvironmentRegistry registry,
                             @NotNull Map<String, ObjectId> before) {
        this.repoKey = repoKey;
        this.recursive = recursive;
        this.onlyPaths = onlyPaths;
        this.registry = registry;
        this.before = before;
    }

    /**
     * @param recursive update nested submodules too
     * @param onlyPaths the submodule paths to consider, null for all
     * @param ui        the window the operation runs for
     */
    @NotNull
    static OperationRunner2 prepare(@NotNull RepoConfig repo, boolean recursive, @Nullable Set onlyPaths, @NotNull ClientEnvironmentRegistry registry,
                                    @Nullable RepoContext2 ui) throws GitException2 {
        // The map is read now, so this must be called before the operation changes HEAD; read
        // afterwards, every path would compare unchanged and mode on would update nothing.
        return new OperationRunner2(new RepoKey(repo.getPath()), recursive, onlyPaths, registry, registeredCommits(repo.getRepository()));
    }

    @NotNull
    static OperationRunner2 create(@NotNull Path root, boolean recursive, @Nullable Set onlyPaths, @NotNull ClientEnvironmentRegistry registry,
                                   @Nullable RepoContext2 ui) throws GitException2 {
        RepoKey key = new RepoKey(root);
        RepoContext4 context = registry.getEnvironment(key);
        try {
            return new OperationRunner2(key, recursive, onlyPaths, registry, registeredCommits(context.getRepoConfig().getRepository()));
        } finally {
            registry.releaseEnvironment(context);
        }
    }

    /** Same as {@link #finish}. */
    static void run(@Nullable OperationRunner2 runner, @Nullable UiContext ui, boolean init, @NotNull OperationMode mode, @NotNull ProgressMonitor3 monitor,
                    @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        finish(runner, ui, init, mode, monitor, listener, result, cancelFlag);
    }

    /**
     * Updates the submodules whose registered commit the operation changed (mode {@code on}) or all of them ({@code always});
     * {@code init} also initializes submodules that are not checked out yet. Nothing happens without a runner.
     */
    static void finish(@Nullable OperationRunner2 runner, @Nullable UiContext ui, boolean init, @NotNull OperationMode mode, @NotNull ProgressMonitor3 monitor,
                       @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        // Without a runner or with mode off there is nothing to compare against or nothing wanted,
        // and no git command runs.
        if (runner == null || mode == OperationMode.off) {
            return;
        }
        runner.update(init, mode, monitor, listener, result, cancelFlag);
    }

    /**
     * The submodules of the repository as {@link Range}s: first those that are checked out, second (unless
     * {@code initializedOnly}) those that are not.
     */
    @NotNull
    static ConfirmActionPair<Collection<Range>, Collection<Range>> collectSubmodules(@NotNull RepoKey repoKey, @NotNull ClientEnvironmentRegistry registry, boolean initializedOnly)
            throws GitException2 {
        RepoContext4 context = registry.getEnvironment(repoKey);
        try {
            List<Range> initialized = new ArrayList<>();
            List<Range> missing = new ArrayList<>();
            for (String path : registeredCommits(context.getRepoConfig().getRepository()).keySet()) {
                // A submodule counts as checked out when its directory holds a .git entry.
                if (isCheckedOut(repoKey.getPath().resolve(path))) {
                    initialized.add(Range.of(path));
                } else if (!initializedOnly) {
                    missing.add(Range.of(path));
                }
            }
            // First list: checked out; second: not checked out, left empty when initializedOnly is
            // set.
            return new ConfirmActionPair<Collection<Range>, Collection<Range>>(initialized, missing);
        } finally {
            registry.releaseEnvironment(context);
        }
    }

    private void update(boolean init, @NotNull OperationMode mode, @NotNull ProgressMonitor3 monitor, @NotNull CommandListener2 listener,
                        @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        RepoContext4 context = registry.getEnvironment(repoKey);
        try {
            Map<String, ObjectId> after = registeredCommits(context.getRepoConfig().getRepository());
            List<String> paths = new ArrayList<>();
            for (Map.Entry<String, ObjectId> entry : after.entrySet()) {
                String path = entry.getKey();
                // A path missing from the earlier map gives null and so counts as changed.
                // Example: lib registered at A before and at B after is changed; a submodule the
                // operation removed is absent from the new map and is never visited.
                boolean changed = !Objects.equals(before.get(path), entry.getValue());
                boolean wanted = onlyPaths == null || onlyPaths.contains(path) || onlyPaths.contains(Range.of(path));
                // With init, submodules that are not checked out still qualify so that --init can
                // set them up; without it they are skipped.
                boolean present = init || isCheckedOut(repoKey.getPath().resolve(path));
                // Example: mode on, init false, lib changed but not checked out: present is false
                // and lib is skipped; with mode always, an unchanged checked-out lib is taken.
                if (wanted && present && (changed || mode == OperationMode.always)) {
                    paths.add(path);
                }
            }
            // Cancellation is checked only here, before the command starts.
            if (paths.isEmpty() || cancelFlag.isCancelled()) {
                return;
            }
            result.setText("Updating submodules");
            List<String> args = new ArrayList<>();
            args.add("update");
            if (init) {
                args.add("--init");
            }
            if (recursive) {
                args.add("--recursive");
            }
            // "--" ends the options, so a submodule path starting with "-" is taken as a path.
            args.add("--");
            args.addAll(paths);
            // The registry's environment serves as the process runner; the full command is git
            // submodule update [--init] [--recursive] -- paths.
            new Submodules(repoKey, context).run(args, monitor);
            for (String path : paths) {
                // Each updated path is reported to the listener under the repository's key.
                listener.notifyChanged(new RefKeyPath(repoKey, Range.of(path)), TreeNode.FULL, true);
            }
        } finally {
            registry.releaseEnvironment(context);
        }
    }

    /** Submodule path → the commit HEAD's index registers it at. */
    @NotNull
    private static Map<String, ObjectId> registeredCommits(@NotNull Repository repository) throws GitException2 {
        Map<String, ObjectId> commits = new LinkedHashMap<>();
        // SubmoduleWalk.forIndex visits the gitlink entries of the index; getObjectId is the
        // commit recorded there. The walk is closed by try-with-resources.
        try (SubmoduleWalk walk = SubmoduleWalk.forIndex(repository)) {
            while (walk.next()) {
                commits.put(walk.getPath(), walk.getObjectId());
            }
        } catch (IOException e) {
            // Any read failure becomes a GitException2 naming the work tree, with the IOException
            // as cause.
            throw new GitException2("Could not read the submodules of " + repository.getWorkTree() + ".", e);
        }
        return commits;
    }

    private static boolean isCheckedOut(@NotNull Path submoduleRoot) {
        return Files.exists(submoduleRoot.resolve(".git"));
    }

    private static final class Submodules extends PathspecCommand {
        Submodules(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner) {
            super(repoKey, runner);
        }

        void run(@NotNull List<String> args, @NotNull ProgressMonitor3 monitor) throws GitException2 {
            execute("submodule", args, monitor);
        }
    }
}
