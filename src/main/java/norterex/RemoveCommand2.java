package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Removes files of a project from its index and working tree. */
public final class RemoveCommand2 extends ProjectCommand {
    RemoveCommand2(@NotNull GitOperationFactory factory, @NotNull File projectPath) {
        super(factory, projectPath);
    }
}
