/*
 * Executes a Task with a command result and cancel flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TaskRunner2 {
    void execute(@NotNull Task task, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2;
}
