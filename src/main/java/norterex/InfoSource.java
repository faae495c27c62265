package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Gives what the Log shows next to a commit's node. */
public interface InfoSource {
    @Nullable
    NodeInfo getInfo(@NotNull CommitId commitId);
}
