package norterex;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Show in Explorer: opens the directory of the context's repository in the system's file manager
public final class ShowInExplorerFactory implements ActionFactory {

    public ShowInExplorerFactory(@NotNull ActionEnvironment environment) {
    }

    @NotNull
    @Override
    public String getText() {
        return "Show in Explorer";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        if (repo == null) {
            return null;
        }
        return () -> Program.launch(repo.getPath().toString());
    }
}
