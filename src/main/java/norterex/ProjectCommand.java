package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** A command of the {@link GitOperationFactory} family: the factory that made it and the project it works on. */
public abstract class ProjectCommand {
    protected final GitOperationFactory factory;
    protected final File projectPath;

    protected ProjectCommand(@NotNull GitOperationFactory factory, @NotNull File projectPath) {
        this.factory = factory;
        this.projectPath = projectPath;
    }
}
