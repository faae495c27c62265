package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Download (DOWNLOAD): every file of the selected commit (or HEAD) written below a chosen directory, as DownloadActionFactory writes them. */
public final class DownloadFactory implements ActionFactory {
    @NotNull
    private final DownloadActionFactory downloads;

    public DownloadFactory(@NotNull DownloadActionFactory downloads) {
        this.downloads = downloads;
    }

    @NotNull
    @Override
    public String getText() {
        return "Download...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel model) || model.hasMultipleCommits()) {
            return null;
        }
        final var commits = model.getCommits(false, false);
        return downloads.create(model, commits.size() == 1 ? ((TreeItem) commits.get(0)).getCommitId() : null, null, getText());
    }
}
