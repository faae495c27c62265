package norterex;

import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a message menu adds besides its items: the repository template (without the lines the filter drops) and the
 * text the menu starts searching with.
 */
public final class MenuBuilder {

    @Nullable
    private RepositorySettings settings;
    @Nullable
    private Supplier<Predicate> lineFilter;
    @Nullable
    private String searchText;

    public void addSettings(@Nullable RepositorySettings settings, @NotNull Supplier<Predicate> lineFilter) {
        this.settings = settings;
        this.lineFilter = lineFilter;
    }

    public void setSearchText(@Nullable String searchText) {
        this.searchText = searchText;
    }

    @Nullable
    public String getSearchText() {
        return searchText;
    }

    /** The repository's template without the filtered lines, null if there is none. */
    @Nullable
    public String getTemplate() {
        String template = settings != null ? settings.getCommitTemplate() : null;
        if (template == null || lineFilter == null) {
            return template;
        }
        Predicate filter = lineFilter.get();
        StringBuilder text = new StringBuilder();
        for (String line : template.split("\r?\n")) {
            if (!filter.test(line)) {
                text.append(text.length() > 0 ? "\n" : "").append(line);
            }
        }
        return text.toString();
    }
}
