package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Adds files of a project to its index. */
public final class AddCommand extends ProjectCommand {
    AddCommand(@NotNull GitOperationFactory factory, @NotNull File projectPath) {
        super(factory, projectPath);
    }
}
