/*
 * Offers aggressive garbage collection of one repository. ask first counts the objects through
 * CountObjectsCommand to put the numbers into the confirmation dialog. It then returns a step that
 * runs GcRunner.GIT_GC in the repository's directory; declining returns null and nothing runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Garbage Collect: shows the object statistics ({@code git count-objects -v}), then runs the aggressive {@code git gc} of GcRunner.GIT_GC (reflogs expired, unreachable objects pruned now). */
public final class GcFactory extends RepoJobFactory {
    public GcFactory(@NotNull ActionEnvironment environment) {
        super((RepoEnvironment) environment, "Garbage Collect...");
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        // Stays empty when counting fails, so the dialog then shows only the warning.
        String objects = "";
        try (RepoContext4 env = environment.getEnvironment().createClientEnvironment(repo.getRepoKey())) {
            final GcStats stats = new CountObjectsCommand(env.getRepoKey(), env).countObjects(ProgressMonitor3.NONE);
            // With count 10, size 40, in-pack 500, packs 1, size-pack 900 and prune-packable 2
            // this reads "It has 10 loose objects (40 KB) and 500 objects in 1 packs (900 KB); 2
            // loose objects are also packed."
            objects = "It has " + stats.getCount() + " loose objects (" + stats.getSize() + " KB) and " + stats.getInPack() + " objects in " + stats.getPacks() + " packs ("
                      + stats.getSizePack() + " KB); " + stats.getPrunePackable() + " loose objects are also packed.\n\n";
        }
        catch (GitException2 e) {
            // collect without the statistics
        }
        if (new ConfirmDialog("dgGc", "Garbage Collect", "Do you want to garbage-collect " + repo.getName() + " aggressively?",
                              objects + "The reflogs are dropped and unreachable commits (also of dropped stashes) are removed for good.", "Collect", true, ui).open() != ConfirmDialog.OK) {
            return null;
        }
        // The returned step runs later with its own environment and monitor, and the monitor is
        // not used.
        return (env, monitor) -> {
            try {
                GcRunner.GIT_GC.run(new CommandRunner3("git", env.getPath().toFile()), 0, 0, new GcOptions());
            }
            catch (VcsException e) {
                // A VcsException from git gc is rethrown wrapped in GitException2.
                throw new GitException2(e);
            }
            return null;
        };
    }
}
