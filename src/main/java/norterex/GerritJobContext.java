/*
 * Supplies the inputs that Gerrit jobs read: a possibly missing remote commit, a required branch
 * and conflict-side options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GerritJobContext {

    @Nullable
    CommitId findRemoteRef();

    @NotNull
    BranchName getRepository();

    @NotNull
    ConflictSides getOptions();
}
