package norterex;

import org.jetbrains.annotations.NotNull;

/** Collapse: the Changes list shows the directories of the changed files, one row each, instead of the files. */
public final class CollapseChangesAction extends ActionBase {
    private final ActionScope scope;
    private final ChangeModel changes;

    public CollapseChangesAction(@NotNull ActionScope scope, @NotNull ChangeModel changes) {
        super("Collapse");
        this.scope = scope;
        this.changes = changes;
    }

    @Override
    protected boolean isEnabledNow() {
        return scope.getContext() != null && !changes.isCollapsed();
    }

    @Override
    protected void perform() {
        changes.setCollapsed(true);
    }
}
