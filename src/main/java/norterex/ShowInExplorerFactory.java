package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Show in Explorer: opens the folder of the selected file (the repository's without one) in the desktop's file manager;
// it does not wait for it, and a desktop without one is only logged (BrowserLauncher)
public final class ShowInExplorerFactory implements ActionFactory {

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
        final List<FileChange> files = CopyPathFactory.getSelectedFiles(context);
        Path folder = files.isEmpty() ? repo.getPath() : repo.resolvePath(files.get(0).getPath());
        // a file, or a deleted one: the nearest folder that exists, at most the repository's
        while (!Files.isDirectory(folder) && folder.startsWith(repo.getPath()) && !folder.equals(repo.getPath())) {
            folder = folder.getParent();
        }
        final Path shown = folder;
        return () -> BrowserLauncher.open(shown.toString());
    }
}
