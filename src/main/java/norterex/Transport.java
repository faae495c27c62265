package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Which remote a repository pushes to; {@code PushSelection::findRemote} follows git's configuration. */
public interface Transport {
    @Nullable
    RefInfo getRemote(@NotNull GitFlowContext repository);
}
