/*
 * Contract for a source of commands: it reports the command names it handles and performs one,
 * using a listener, result and cancel flag; it may return a task or null.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandProvider {

    Logger commandCategory = LoggerFactory.getLogger("norterex.command");

    @NotNull
    public Set getCommandNames();
    
    @Nullable
    public EdtTask perform(@NotNull Object environment, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag flag) throws GitException2;
}
