package norterex;

import org.jetbrains.annotations.NotNull;

/** Asked before lines are taken from one side of a diff into the other; runs the take once it may go ahead. */
interface TakeBlockListener {
    void beforeTakeBlock(boolean toWorkingTree, @NotNull Runnable take);
}
