package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the interactive rebase keeps its dialog size and table layout.
 */
public interface RebaseSettings {

    @NotNull
    ViewSettings getStore();

    @NotNull
    ViewSettings getProperties();
}
