package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeProcessor {
    boolean process(@NotNull RefNode nextRef, @NotNull CommitNetView net);
}
