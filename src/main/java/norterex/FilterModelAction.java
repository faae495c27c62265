package norterex;

import org.jetbrains.annotations.NotNull;

/** An action on a filter model: enabled while it accepts the model, updated whenever the model changes. */
public abstract class FilterModelAction<T extends FilterModelBase> extends ActionBase {
    private final T model;

    protected FilterModelAction(@NotNull T model) {
        this.model = model;
    }

    /** Starts following the model's changes; call at the end of the subclass's constructor. */
    protected final void init() {
        model.addListener(this::refresh);
        refresh();
    }

    public final void refresh() {
        setEnabled(accepts(model));
    }

    protected abstract boolean accepts(@NotNull T model);

    protected abstract void run(@NotNull T model);

    @Override
    protected final void perform() {
        run(model);
    }
}
