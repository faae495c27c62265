package norterex;

import org.jetbrains.annotations.NotNull;

/** The stash settings of the window's operations, with the toggle that decides whether local changes are checked first. */
public interface FileHistoryModel extends ErrorHandler {
    @NotNull
    Toggleable getToggle();
}
