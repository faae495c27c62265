package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Pushes a project's branches to their remotes. */
public final class PushCommand3 extends ProjectCommand {
    PushCommand3(@NotNull GitOperationFactory factory, @NotNull File projectPath) {
        super(factory, projectPath);
    }
}
