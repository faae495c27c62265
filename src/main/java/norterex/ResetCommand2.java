package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Resets a project's index (and working tree) to a commit. */
public final class ResetCommand2 extends ProjectCommand {
    ResetCommand2(@NotNull GitOperationFactory factory, @NotNull File projectPath) {
        super(factory, projectPath);
    }
}
