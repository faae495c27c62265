package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The window's bookmarks: named files and commits of its repositories, kept in the window's view settings (key
 * "bookmarks", one bookmark a line) so that they survive a restart. Names are unique within a repository.
 */
public final class BookmarkService {
    private static final String KEY = "bookmarks";

    /** A bookmarked file ({@code commit} false, {@code target} its path) or commit ({@code target} its id); a view shows it through {@link ViewContext#show}. */
    public record Bookmark(@NotNull String name, @NotNull Path repository, boolean commit, @NotNull String target) implements SelectionItem {
        @NotNull
        public String getLabel() {
            return name + (commit ? " (commit " + target.substring(0, Math.min(7, target.length())) + ")" : " (" + target + ")");
        }
    }

    @NotNull
    private final ViewSettings store;

    public BookmarkService(@NotNull ViewSettings store) {
        this.store = store;
    }

    /** The bookmarks of the window, null in a window without them. */
    @Nullable
    public static BookmarkService of(@NotNull ActionEnvironment environment) {
        return environment.getBookmarkService() instanceof BookmarkService service ? service : null;
    }

    /** Asks which of the bookmarks to take (the first one offered first); null when cancelled. */
    @Nullable
    static Bookmark choose(@NotNull List<Bookmark> bookmarks, @NotNull String key, @NotNull String title, @NotNull String okText, @NotNull UiContext ui) {
        final List<String> labels = bookmarks.stream().map(Bookmark::getLabel).toList();
        final List<String> values = new JobDialog(key, title, "Choose the bookmark.", okText, ui).choice("Bookmark:", labels, 0).ask();
        return values == null ? null : bookmarks.get(labels.indexOf(values.get(0)));
    }

    /** The bookmarks of the repository, in the order they were added. */
    @NotNull
    public List<Bookmark> getBookmarks(@NotNull RepoKey repository) {
        return readAll().stream().filter(bookmark -> bookmark.repository().equals(repository.getPath())).toList();
    }

    /** Adds the bookmark; one of the same name in its repository is replaced. */
    public void add(@NotNull Bookmark bookmark) {
        final List<Bookmark> all = readAll();
        final Bookmark clean = withName(bookmark, bookmark.name());
        all.removeIf(other -> sameName(other, clean.repository(), clean.name()));
        all.add(clean);
        write(all);
    }

    public void remove(@NotNull Bookmark bookmark) {
        final List<Bookmark> all = readAll();
        all.removeIf(other -> sameName(other, bookmark.repository(), bookmark.name()));
        write(all);
    }

    public void rename(@NotNull Bookmark bookmark, @NotNull String name) {
        final Bookmark renamed = withName(bookmark, name);
        final List<Bookmark> all = readAll();
        final int index = all.indexOf(bookmark);
        if (index >= 0) {
            all.set(index, renamed);
            all.removeIf(other -> other != renamed && sameName(other, renamed.repository(), renamed.name()));
            write(all);
        }
    }

    /** Removes all bookmarks of the repository. */
    public void clear(@NotNull RepoKey repository) {
        final List<Bookmark> all = readAll();
        all.removeIf(bookmark -> bookmark.repository().equals(repository.getPath()));
        write(all);
    }

    // names are stored one a line, tab-separated
    @NotNull
    private static Bookmark withName(@NotNull Bookmark bookmark, @NotNull String name) {
        return new Bookmark(name.replaceAll("[\\t\\r\\n]", " ").trim(), bookmark.repository(), bookmark.commit(), bookmark.target());
    }

    private static boolean sameName(@NotNull Bookmark bookmark, @NotNull Path repository, @NotNull String name) {
        return bookmark.repository().equals(repository) && bookmark.name().equals(name);
    }

    @NotNull
    private List<Bookmark> readAll() {
        final List<Bookmark> all = new ArrayList<>();
        final String text = store.getString(KEY, "");
        for (String line : text.split("\n")) {
            final String[] fields = line.split("\t", 4);
            if (fields.length == 4) {
                all.add(new Bookmark(fields[3], Path.of(fields[0]), fields[1].equals("commit"), fields[2]));
            }
        }
        return all;
    }

    private void write(@NotNull List<Bookmark> all) {
        final StringBuilder text = new StringBuilder();
        for (Bookmark bookmark : all) {
            text.append(bookmark.repository()).append('\t').append(bookmark.commit() ? "commit" : "file").append('\t').append(bookmark.target()).append('\t')
                .append(bookmark.name()).append('\n');
        }
        store.setString(KEY, all.isEmpty() ? null : text.toString());
    }
}
