package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A commit row of the Log as seen by selection-based actions. */
public interface TreeItem {
    @NotNull
    RepositoryAccess getRepository();

    @Nullable
    CommitId getCommitId();

    @Nullable
    String getMessage();
}
