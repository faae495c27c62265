package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The log of a project, read with that index state. */
public final class LogCommand2 extends ProjectCommand {
    @Nullable
    private final IndexState index;

    LogCommand2(@NotNull GitOperationFactory factory, @NotNull File projectPath, @Nullable IndexState index) {
        super(factory, projectPath);
        this.index = index;
    }
}
