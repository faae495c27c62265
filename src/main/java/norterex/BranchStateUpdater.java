/*
 * Rebuilds the ahead/behind counts of the local branches that have an upstream and stores them in
 * BranchStates as one map per repository, replacing that repository's previous map.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/** Recomputes the ahead/behind counts of a repository's local branches against their upstreams after a fetch or pull. */
final class BranchStateUpdater {
    private BranchStateUpdater() {
    }

    /** Does nothing while {@code enabled} is off (nobody shows the counts). */
    static void update(@NotNull RepoKey repoKey, @NotNull Toggleable enabled, @NotNull RepoContext4 context, @NotNull BranchStates states,
                       @NotNull CommandResult result) throws GitException2 {
        if (!enabled.isEnabled()) {
            return;
        }
        result.setText("Computing branch states");
        Repository repository = context.getRepoConfig().getRepository();
        Map<BranchName, AheadBehind> counts = new HashMap<>();
        try {
            // Each ref under refs/heads/ is shortened to its branch name, the form
            // BranchTrackingStatus.of looks up in the repository config.
            for (Ref ref : repository.getRefDatabase().getRefsByPrefix(Constants.R_HEADS)) {
                BranchTrackingStatus status = BranchTrackingStatus.of(repository, Repository.shortenRefName(ref.getName()));
                // A null status means no usable upstream, so that branch is left out of the map
                // rather than stored with zero counts.
                if (status != null) {
                    counts.put(new BranchName(ref.getName()), new AheadBehind(status.getAheadCount(), status.getBehindCount()));
                }
            }
        } catch (IOException e) {
            throw new GitException2("Could not compute the branch states of " + repoKey.getName() + ".", e);
        }
        // Reached only when every ref was read; an IOException leaves the old counts in place.
        states.put(repoKey, counts);
    }
}
