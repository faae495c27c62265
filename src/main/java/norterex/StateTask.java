package norterex;

import org.jetbrains.annotations.NotNull;

/** A background update of cached project state. */
interface StateTask {
    String name();

    void run(@NotNull CancelFlag cancelFlag) throws CancellationChecker;
}
