package norterex;

import org.jetbrains.annotations.NotNull;

/** An action on a source (e.g. a view's selection): enabled while it accepts the source, applied to it when run. */
public abstract class SourceAction<T> extends ActionBase {
    @NotNull
    protected final T source;

    protected SourceAction(@NotNull T source) {
        this.source = source;
    }

    /** Shows the first state; call at the end of the subclass's constructor. */
    protected void init() {
        refresh();
    }

    public final void refresh() {
        setEnabled(accepts(source));
    }

    protected abstract boolean accepts(@NotNull T source);

    protected abstract void applyRow(@NotNull T source);

    @Override
    protected final void perform() {
        applyRow(source);
    }
}
