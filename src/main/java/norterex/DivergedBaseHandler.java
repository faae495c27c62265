/*
 * Decides for each branch whether its diverged base is handled. NONE always declines, and ALL
 * always accepts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DivergedBaseHandler {
    DivergedBaseHandler NONE = (branch) -> {
        return false;
    };
    DivergedBaseHandler ALL = (branch) -> {
        return true;
    };

    boolean handleDivergedBase(@NotNull BranchName branch) throws AuthException;
}
