package norterex;

import java.nio.charset.Charset;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The diff of one file as a {@link FileViewBase} shows it: the file and how its text is read. */
final class DiffView {
    private final FileEntry file;
    private final ContentOptions textSettings;
    private final String contentType;
    private final Charset encoding;
    private final LineSeparator lineSeparator;

    private DiffView(@NotNull FileEntry file, @NotNull ContentOptions textSettings, @NotNull String contentType, @NotNull Charset encoding,
                     @NotNull LineSeparator lineSeparator) {
        this.file = file;
        this.textSettings = textSettings;
        this.contentType = contentType;
        this.encoding = encoding;
        this.lineSeparator = lineSeparator;
    }

    /**
     * The view of that file: the current one, the last one shown for the file or the one built before while they read the file the
     * same way, else a new one; a view that replaces the current one goes to the listener.
     */
    @NotNull
    static DiffView update(@NotNull FileEntry file, @NotNull FileViewBase owner, @NotNull IconProvider icons, @NotNull ContentOptions textSettings,
                           @NotNull ViewStateCache cache, @Nullable DiffView current, @Nullable DiffView last, @NotNull Consumer listener,
                           @NotNull String contentType, @NotNull Set highlights, @NotNull Charset encoding, @NotNull LineSeparator lineSeparator,
                           boolean readOnly) {
        DiffView view = new DiffView(file, textSettings, contentType, encoding, lineSeparator);
        if (view.isSame(current)) {
            return current;
        }
        view = view.isSame(last) ? last : view.isSame(cache.get(file)) ? cache.get(file) : view;
        cache.put(view);
        listener.accept(view);
        return view;
    }

    @NotNull
    FileEntry getFile() {
        return file;
    }

    private boolean isSame(@Nullable DiffView other) {
        return other != null && file.getPath().equals(other.file.getPath()) && textSettings.getCharset().equals(other.textSettings.getCharset())
               && textSettings.isIgnoreWhitespace() == other.textSettings.isIgnoreWhitespace() && contentType.equals(other.contentType)
               && encoding.equals(other.encoding) && lineSeparator == other.lineSeparator;
    }
}
