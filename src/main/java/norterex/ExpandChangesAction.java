package norterex;

import org.jetbrains.annotations.NotNull;

/** Expand: the Changes list shows the changed files again instead of their directories. */
public final class ExpandChangesAction extends ActionBase {
    private final ActionScope scope;
    private final ChangeModel changes;

    public ExpandChangesAction(@NotNull ActionScope scope, @NotNull ChangeModel changes) {
        super("Expand");
        this.scope = scope;
        this.changes = changes;
    }

    @Override
    protected boolean isEnabledNow() {
        return scope.getContext() != null && changes.isCollapsed();
    }

    @Override
    protected void perform() {
        changes.setCollapsed(false);
    }
}
