package norterex;

import org.jetbrains.annotations.NotNull;

/** How a commit id is shown in a list (e.g. the abbreviated hash). */
@FunctionalInterface
interface CommitLabeler {
    @NotNull
    String label(@NotNull Object commitId);
}
