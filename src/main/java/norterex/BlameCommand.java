package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The blame of a project's file, read with that index state. */
public final class BlameCommand extends ProjectCommand {
    @Nullable
    private final IndexState index;

    BlameCommand(@NotNull GitOperationFactory factory, @NotNull File projectPath, @Nullable IndexState index) {
        super(factory, projectPath);
        this.index = index;
    }
}
