/*
 * Shows a diff view for one selected file entry, passing in the previous view and a status view
 * cached per file. A null entry, or one for which FileHandler.of returns null, clears the status
 * display and drops the active view. Otherwise DiffView.update receives the handler's content
 * type, encoding and line separator, and its result becomes the active view. The selection
 * listener built in the constructor shows a view's status and stores that view in the status cache
 * under its file, so a later showFile for the same file hands it back to update.
 */
package norterex;

import java.util.Collections;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FileSelectionHandler extends FileViewBase {
    public static FileSelectionHandler create(@NotNull final FileModel fileModel, @Nullable final HistoryWatcher historyWatcher, @NotNull final DiffComposite composite, @NotNull final IconProvider iconProvider, @NotNull final StatusCache statusCache, @NotNull final DiffSettings diffCache) {
        return new FileSelectionHandler(composite, fileModel, historyWatcher, iconProvider, statusCache, diffCache);
    }

    private final ViewStateCache fileCache = new ViewStateCache();
    private final FileModel fileModel;
    private final StatusCache statusCache;
    private final IconProvider iconProvider;
    /**
     * Raw Consumer holding the lambda built in the constructor; it is passed to every
     * DiffView.update call.
     */
    private final Consumer selectionListener;

    @Nullable
    private DiffView activeDiffView;

    private FileSelectionHandler(@NotNull final DiffComposite composite, @NotNull final FileModel fileModel, @Nullable final HistoryWatcher applicationSettings, @NotNull final IconProvider iconProvider, @NotNull final StatusCache statusCache, @NotNull final DiffSettings diffCache) {
        super(composite, fileModel, applicationSettings, UiExecutor.get(), diffCache);

        this.fileModel = fileModel;
        this.iconProvider = iconProvider;
        this.statusCache = statusCache;
        // The cast gives the lambda a DiffView parameter so getFile is available; the view is
        // first shown, then cached under its own file.
        selectionListener = (Consumer<DiffView>) norterex_diffview -> {
            showStatus(norterex_diffview);
            statusCache.put(norterex_diffview.getFile(), norterex_diffview);
        };
    }

    @Override
    public boolean isAcceptable(@Nullable final DiffView file) {
        // Every view is accepted, including null.
        return true;
    }

    public void showFile(@Nullable final FileEntry file) {
        if (file == null) {
            showStatus(null);
            activeDiffView = null;
            return;
        }

        final FileHandler handler = FileHandler.of(file);
        if (handler == null) {
            // Storing null replaces whatever view was cached earlier for this file.
            statusCache.put(file, null);
            showStatus(null);
            activeDiffView = null;
            return;
        }

        final DiffView status = statusCache.get(file);
        // The current active view and the cached status go in, and the returned view is kept for
        // the next call, so each call builds on the one before.
        activeDiffView = DiffView.update(file, this, iconProvider, fileModel.getTextSettings(), fileCache, activeDiffView, status, selectionListener, handler.getContentType(), Collections.emptySet(), handler.getEncoding(), handler.getLineSeparator(), false);
    }

}
