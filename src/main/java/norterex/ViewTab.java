package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A tab of a repository window: its tool bar above its content, created by {@link #create}.
 */
abstract class ViewTab {
    @NotNull
    private final String id;
    @NotNull
    private final String title;
    @NotNull
    private final TabHost window;

    protected ViewTab(@NotNull String id, @NotNull String title, @NotNull TabHost window) {
        this.id = id;
        this.title = title;
        this.window = window;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public TabHost getWindow() {
        return window;
    }

    /** Whether the tab may be moved out of its window. */
    public boolean isDockable() {
        return false;
    }

    /** Creates the tab's tool bar (with the controls that go with it) above its content, split by a sash, in {@code parent}. */
    @NotNull
    public Composite create(@NotNull Composite parent) {
        SashForm composite = new SashForm(parent, SWT.VERTICAL);
        createToolbar(composite);
        Control content = createContent(composite);
        if (content instanceof Composite panel && panel.getLayout() == null) {
            panel.setLayout(new FillLayout());
        }
        return composite;
    }

    @NotNull
    protected abstract Control createToolbar(@NotNull Composite composite);

    @NotNull
    protected abstract Control createContent(@NotNull Composite composite);

    /** The repository paths the tab does not show. */
    @NotNull
    protected Set getHiddenPaths() {
        return Collections.emptySet();
    }

    /** The keys of the shared state the tab's controls report their focus under. */
    @NotNull
    protected Set getFocusedKeys() {
        return Collections.emptySet();
    }
}
