package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Told the command line of a process before it starts (for the output view). */
public interface ProcessCallback {
    void showExecutedCommand(@Nullable Path workingPath, @NotNull List args);
}
