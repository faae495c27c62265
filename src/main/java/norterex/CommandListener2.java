/*
 * Callback for a changed path, giving its result tree node and whether execution has completed;
 * NO_OP ignores every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommandListener2 {

    public static final CommandListener2 NO_OP = (whatPath, result, executionCompleted) -> {
    };

    public void notifyChanged(@NotNull RefKeyPath whatPath, @NotNull TreeNode result, boolean executionCompleted);
}
