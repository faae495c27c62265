/*
 * Adds no code of its own: the factory and project directory go straight to ProjectCommand.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Fetches a project's remotes. */
public final class FetchCommand2 extends ProjectCommand {
    FetchCommand2(@NotNull GitOperationFactory factory, @NotNull File projectPath) {
        super(factory, projectPath);
    }
}
