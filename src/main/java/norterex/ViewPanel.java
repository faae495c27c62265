package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a view of a window: a tool bar above its content; registered in the window's panels under its id
public abstract class ViewPanel {

    private final String id;
    private final String panelId;
    @Nullable
    private Composite root;

    protected ViewPanel(@NotNull String id, @NotNull String panelId, @NotNull PanelInstances instances) {
        this.id = id;
        this.panelId = panelId;
        instances.add(this);
    }

    @NotNull
    public String getId() {
        return id;
    }

    // the kind of view (ViewIds), the key its settings are kept under
    @NotNull
    public String getPanelId() {
        return panelId;
    }

    @NotNull
    protected abstract Control createToolBar(@NotNull Composite parent);

    @NotNull
    protected abstract Control createContent(@NotNull Composite parent);

    // the controls that take the focus when the view is shown
    protected abstract Set getFocusControls();

    @NotNull
    public Control create(@NotNull Composite parent) {
        root = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        root.setLayout(layout);
        createToolBar(root).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        createContent(root).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return root;
    }

    public boolean isVisible() {
        return root != null && !root.isDisposed() && root.isVisible();
    }

    public void show() {
        if (root == null || root.isDisposed()) {
            return;
        }
        root.setVisible(true);
        for (Object control : getFocusControls()) {
            if (((Control)control).setFocus()) {
                break;
            }
        }
    }
}
