/*
 * Adds a branch's optional fetch and push remotes to a plain ref entry, so it can be used wherever
 * a RefEntry is expected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A branch with the remotes it fetches from and pushes to (`branch.<name>.remote`, `branch.<name>.pushRemote`). */
public class RefEntry3 extends RefEntry {
    private final RefInfo fetchRefInfo;
    private final RefInfo pushRefInfo;

    public RefEntry3(@NotNull BranchName branch, @Nullable CommitId commitId, @Nullable RefInfo fetchRefInfo, @Nullable RefInfo pushRefInfo) {
        // The two-argument constructor leaves the type null, as for any Git ref.
        super(branch, commitId);
        this.fetchRefInfo = fetchRefInfo;
        this.pushRefInfo = pushRefInfo;
    }

    @Nullable
    public RefInfo getFetchRefInfo() {
        return fetchRefInfo;
    }

    @Nullable
    public RefInfo getPushRefInfo() {
        return pushRefInfo;
    }
}
