package norterex;

import org.jetbrains.annotations.NotNull;

/** An action on the selection model of a view: offered while it applies to it, enabled while it can be applied now. */
public abstract class ModelAction<M> extends ActionBase {
    @NotNull
    protected final M model;

    protected ModelAction(@NotNull M model) {
        this.model = model;
    }

    protected abstract boolean isApplicable(@NotNull M model);

    protected abstract boolean canApply(@NotNull M model);

    protected abstract void apply(@NotNull M model);

    @Override
    protected boolean isEnabledNow() {
        setVisibility(isApplicable(model) ? Visibility.on : Visibility.off);
        return isAvailable() && canApply(model);
    }

    @Override
    protected void perform() {
        if (canApply(model)) {
            apply(model);
        }
    }
}
