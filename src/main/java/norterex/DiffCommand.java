package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** The diff of a project's changes. */
public final class DiffCommand extends ProjectCommand {
    DiffCommand(@NotNull GitOperationFactory factory, @NotNull File projectPath) {
        super(factory, projectPath);
    }
}
