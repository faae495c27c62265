package norterex;

import org.jetbrains.annotations.NotNull;

/** Runs one background load at a time; starting a new one cancels the previous one. */
public interface AsyncLoader {

    void start(@NotNull Runnable task);

    void cancel();
}
