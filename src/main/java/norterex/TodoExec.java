package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An "exec" step of a rebase todo list: a shell command git runs after picking a commit.
 */
interface TodoExec {
    @NotNull
    String getCommand();
}
