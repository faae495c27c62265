package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Open Externally on the Log's files: the file as the selected commit has it, written to a read-only temporary file (named
// like the file), in the desktop's application for it
public final class CommitsOpenExternalAction extends ScopedAction {
    @NotNull
    private final RepoEnvironment environment;

    public CommitsOpenExternalAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment) {
        super("Open Externally", scope);
        this.environment = environment;
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        return CommitsOpenFileAction.openAtCommit(context, environment, (file, commit) -> BrowserLauncher.open(file.toString()));
    }
}
