package norterex;

import org.jetbrains.annotations.NotNull;

/** Where a diff view takes its settings and repository access from. */
public interface DiffSource {
    @NotNull
    ViewConfig getConfig();
}
