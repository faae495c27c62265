package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Copy Name: puts the names of the selected files (one a line) on the clipboard; without a file selection, the repository's name
public final class CopyNameFactory implements ActionFactory {
    @NotNull
    private final ActionEnvironment environment;

    public CopyNameFactory(@NotNull ActionEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Copy Name";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        if (repo == null) {
            return null;
        }
        final List<FileChange> files = CopyPathFactory.getSelectedFiles(context);
        if (!files.isEmpty()) { // the selected files' names (DisplayActionFactory)
            return DisplayActionFactory.forDiff((SelectionModel) context, CopyPathFactory.getDisplay(environment))::start;
        }
        return () -> ScaleUtil.copyToClipboard(repo.getName(), CopyPathFactory.getDisplay(environment));
    }
}
