package norterex;

import org.jetbrains.annotations.NotNull;

/** A window whose actions on commits also go on the context menu of the Log windows it opens. */
public interface LogActionProvider {
    void addLogActions(@NotNull LogWindow log);
}
