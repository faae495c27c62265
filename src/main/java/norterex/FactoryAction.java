package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// an action whose work an ActionFactory makes for the current context of its scope
public final class FactoryAction extends ActionBase {
    private final ActionFactory factory;
    private final ActionScope scope;

    public FactoryAction(@NotNull ActionFactory factory, @NotNull ActionScope scope) {
        super(factory.getText());
        this.factory = factory;
        this.scope = scope;
    }

    // enables the action when its factory applies to the current context
    public void update() {
        setEnabled(createForContext() != null);
    }

    @Override
    protected void perform() {
        final Runnable runnable = createForContext();
        if (runnable != null) {
            runnable.run();
        }
    }

    // what the action does for the given context (e.g. a context menu's); null where it does not apply
    @Nullable
    public Runnable createFor(@NotNull ActionContext context) {
        return factory.create(context);
    }

    @Nullable
    private Runnable createForContext() {
        final ActionContext context = scope.getContext();
        return context != null ? factory.create(context) : null;
    }
}
