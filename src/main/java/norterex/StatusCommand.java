package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** The status of a project's working tree and index. */
public final class StatusCommand extends ProjectCommand {
    StatusCommand(@NotNull GitOperationFactory factory, @NotNull File projectPath) {
        super(factory, projectPath);
    }
}
