package norterex;

import java.util.List;
import java.util.stream.Collectors;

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
        final String text = files.isEmpty() ? repo.getName() : files.stream().map(file -> file.getPath().getName()).collect(Collectors.joining("\n"));
        return () -> ScaleUtil.copyToClipboard(text, CopyPathFactory.getDisplay(environment));
    }
}
