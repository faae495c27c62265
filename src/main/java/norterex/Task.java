/*
 * Unit of work that takes a command result and cancel flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Task {
    void run(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2;
}
