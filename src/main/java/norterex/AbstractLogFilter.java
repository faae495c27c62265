package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Base of a Log window's text filter: the searchable columns, the current text and the matcher built from it. */
public abstract class AbstractLogFilter {
    private final FilterColumns columns;
    private final List<Consumer<Boolean>> listeners = new ArrayList<>();
    @Nullable
    private String text;

    protected AbstractLogFilter(@NotNull FilterColumns columns) {
        this.columns = columns;
        declareColumns(columns);
    }

    protected abstract void declareColumns(FilterColumns columns);

    protected abstract void applyDetails(CommitDetails details, FilterColumns columns);

    protected abstract void setFilter(@Nullable String text, @Nullable Predicate test, @NotNull FilterColumns columns);

    public abstract NodeMatcher createRowSource(NodeMerger merger, NodeSource source, NodeOrder order);

    @NotNull
    public FilterColumns getColumns() {
        return columns;
    }

    @Nullable
    public String getText() {
        return text;
    }

    /** Sets the filter text (case-insensitive substring search); empty or null clears the filter. */
    public void setText(@Nullable String text) {
        this.text = text == null || text.isEmpty() ? null : text;
        String needle = this.text == null ? null : this.text.toLowerCase(Locale.ROOT);
        Predicate<Object> test = needle == null ? null : value -> value != null && String.valueOf(value).toLowerCase(Locale.ROOT).contains(needle);
        setFilter(this.text, test, columns);
        fireChanged(true);
    }

    /** Turns a column on or off and rebuilds the matcher. */
    public void setColumnEnabled(@NotNull String name, boolean enabled) {
        columns.setEnabled(name, enabled);
        setText(text);
    }

    /** The listener gets whether the shown rows must be filtered again. */
    public void addListener(@NotNull Consumer<Boolean> listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Consumer<Boolean> listener) {
        listeners.remove(listener);
    }

    protected void fireChanged(boolean refilter) {
        for (Consumer<Boolean> listener : new ArrayList<>(listeners)) {
            listener.accept(refilter);
        }
    }
}
