package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Receives the commits of a file log in the order they are walked. */
interface CommitHandler {
    /**
     * @param items the tracked paths of the commit (the changed ones, or all when none changed)
     * @param parents the parent commits ({@link FileCommit}) the log continues with
     * @param shouldPrint whether the commit belongs to the log (it changed a tracked path)
     * @return false to stop the walk
     */
    boolean handle(@NotNull FileCommit commit, @NotNull DiffItem[] items, @NotNull List parents, boolean shouldPrint);
}
