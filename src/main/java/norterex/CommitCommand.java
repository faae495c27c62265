package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Commits a project's index; {@link #withIndexState} names the index state the commit is made from. */
public final class CommitCommand extends ProjectCommand {
    @Nullable
    private IndexState index;

    CommitCommand(@NotNull GitOperationFactory factory, @NotNull File projectPath) {
        super(factory, projectPath);
    }

    @NotNull
    CommitCommand withIndexState(@Nullable IndexState index) {
        this.index = index;
        return this;
    }
}
