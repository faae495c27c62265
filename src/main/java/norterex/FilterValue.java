package norterex;

import org.jetbrains.annotations.NotNull;

/** The filter text a repository's views were last filtered with; kept per repository. */
public final class FilterValue {
    private final @NotNull String text;

    public FilterValue(@NotNull String text) {
        this.text = text;
    }

    public @NotNull String getText() {
        return text;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FilterValue && text.equals(((FilterValue)obj).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
