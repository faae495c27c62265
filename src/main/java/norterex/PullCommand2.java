package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Pulls a project's current branch from its remote. */
public final class PullCommand2 extends ProjectCommand {
    PullCommand2(@NotNull GitOperationFactory factory, @NotNull File projectPath) {
        super(factory, projectPath);
    }
}
