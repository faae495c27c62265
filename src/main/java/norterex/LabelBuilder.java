/*
 * Holds the file filters, an optional key and an optional title for a file chooser. create wraps
 * zero or one filter with a key, while build joins filters without a key. getFilters hands out a
 * copy, so callers can't change the held array.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// what a file chooser's dialog offers: its file types, its title, and the key its remembered paths are kept under
public final class LabelBuilder {

    private final FileFilter[] filters;
    @Nullable
    private final LocalizedString key;
    @Nullable
    private final String title;

    private LabelBuilder(@NotNull FileFilter[] filters, @Nullable LocalizedString key, @Nullable String title) {
        this.filters = filters;
        this.key = key;
        this.title = title;
    }

    @NotNull
    public static LabelBuilder create(@Nullable FileFilter filter, @Nullable LocalizedString key, @Nullable String title) {
        return new LabelBuilder(filter != null ? new FileFilter[] {filter} : new FileFilter[0], key, title);
    }

    // the first filter before the others
    @NotNull
    public static LabelBuilder build(@Nullable FileFilter first, @Nullable FileFilter[] others, @Nullable String title) {
        // A null first filter or a null others array is left out, which gives an empty array when
        // both are null; List.of throws on a null element inside others.
        List<FileFilter> all = new ArrayList<>();
        if (first != null) {
            all.add(first);
        }
        if (others != null) {
            all.addAll(List.of(others));
        }
        return new LabelBuilder(all.toArray(new FileFilter[0]), null, title);
    }

    @NotNull
    public FileFilter[] getFilters() {
        return filters.clone();
    }

    @Nullable
    public LocalizedString getKey() {
        return key;
    }

    @Nullable
    public String getTitle() {
        return title;
    }
}
