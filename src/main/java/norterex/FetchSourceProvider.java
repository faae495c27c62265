package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Says which remotes a fetch of a repository fetches from. */
@FunctionalInterface
public interface FetchSourceProvider {
    /** The remote of the current branch only, or all remotes except those excluded from fetching all (remote.&lt;name&gt;.skipFetchAll). */
    FetchSourceProvider DEFAULT = (repo, onlyCurrentRemote) -> {
        RepoRefs refs = RepoRefs.load(repo);
        if (onlyCurrentRemote) {
            RefInfo current = refs.getCurrentRefInfo();
            return current != null ? Collections.singletonList(current) : Collections.emptyList();
        }
        List<RefInfo> remotes = new ArrayList<>();
        for (RefInfo remote : refs.getRefInfos()) {
            if (!remote.isExcluded()) {
                remotes.add(remote);
            }
        }
        return remotes;
    };

    /** The remotes ({@link RefInfo}s) to fetch from. */
    @NotNull
    List getRemotes(@NotNull RepoConfig repo, boolean onlyCurrentRemote);
}
