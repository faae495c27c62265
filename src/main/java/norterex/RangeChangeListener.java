package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** Receives the changes an operation makes to paths of the one repository it works on. */
public interface RangeChangeListener extends CommandListener2 {

    void notifyRangeChanged(@NotNull Range range, @NotNull TreeNode change, boolean async);

    void notifyRangesChanged(@NotNull Collection ranges, @NotNull TreeNode change, boolean async);
}
