package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

// a top-level window showing repositories; subclasses supply its content, initLayout() builds and opens it
public abstract class AbstractPage {

    private final AppContext context;
    private TabHolder tabs = new TabHolder();
    private Shell shell;

    protected AbstractPage(@NotNull AppContext context) {
        this.context = context;
    }

    @NotNull
    public final AppContext getContext() {
        return context;
    }

    protected final void setTabs(@NotNull TabHolder tabs) {
        this.tabs = tabs;
    }

    // the actions of the page's tabs, asked for each time a menu shows them
    @NotNull
    protected final Supplier<List<ActionBase>> getActions() {
        return () -> tabs.getActions();
    }

    // builds the window (content, the page's panel, the saved layout) and opens it
    protected final void initLayout() {
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        final Control content = createShellContent(shell);
        createPanel(content instanceof Composite ? (Composite)content : shell);
        restoreLayout(shell);
        initialize(shell);
        attachPanels(shell);
        shell.addListener(SWT.Activate, e -> setActive(true));
        shell.addListener(SWT.Deactivate, e -> setActive(false));
        shell.addListener(SWT.Dispose, e -> dispose());
        shell.open();
    }

    protected abstract Control createShellContent(@NotNull Shell parent);

    @NotNull
    protected abstract Control createPanel(@NotNull Composite parent);

    protected abstract void restoreLayout(@NotNull Shell parent);

    protected void initialize(@NotNull Shell parent) {
        parent.layout(true, true);
    }

    protected abstract void attachPanels(Shell shell);

    // the window is closing
    protected void dispose() {
        shell = null;
    }

    @NotNull
    protected abstract PageState getState();

    protected abstract void setActive(boolean active);

    protected abstract void reload();

    @NotNull
    public abstract ToolsView getToolsView();

    public abstract void setSelection(@NotNull Set<RepoRef2> refs, boolean keepSelection, boolean activate);

    public abstract RepoSelection getRepoSelection();

    // what goes before the product name in the title; nothing by default
    protected void appendTitlePrefix(@NotNull StringBuilder buf) {
    }

    protected final void setTitle(@NotNull String title) {
        if (shell != null && !shell.isDisposed()) {
            shell.setText(title);
        }
    }
}
