package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// an action that is also the factory of its work: it works on the context of its scope (the window's focused view), and
// put on the Log's menus with LogWindow.addAction/addFileAction, on the commits or file selected there
public abstract class ScopedAction extends ActionBase implements ActionFactory {
    @NotNull
    private final ActionScope scope;

    protected ScopedAction(@NotNull String text, @NotNull ActionScope scope) {
        super(text);
        this.scope = scope;
    }

    @Override
    protected boolean isEnabledNow() {
        return createForScope() != null;
    }

    @Override
    protected void perform() {
        final Runnable work = createForScope();
        if (work != null) {
            work.run();
        }
    }

    @Nullable
    private Runnable createForScope() {
        final ActionContext context = scope.getContext();
        return context != null ? create(context) : null;
    }
}
