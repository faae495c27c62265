package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.jetbrains.annotations.NotNull;

/**
 * A tab's header: a tool bar of the added items, and below it a body for the controls that go with them.
 * Items are added first; {@link #build} fills the tool bar and returns the body.
 */
final class ToolbarBuilder {
    @NotNull
    private final Composite control;
    @NotNull
    private final Supplier<ActionContext> context;
    private final List<ToolbarItem> items = new ArrayList<>();

    ToolbarBuilder(@NotNull Composite parent, @NotNull Supplier<ActionContext> context) {
        this.context = context;
        control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = layout.marginHeight = 0;
        control.setLayout(layout);
    }

    @NotNull
    ToolbarItem add(@NotNull ToolbarItem item) {
        items.add(item);
        return item;
    }

    @NotNull
    Composite build() {
        ToolBar toolBar = new ToolBar(control, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        for (ToolbarItem item : items) {
            item.fill(toolBar, context);
        }
        Composite body = new Composite(control, SWT.NONE);
        body.setLayout(new FillLayout());
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return body;
    }

    @NotNull
    Control getControl() {
        return control;
    }
}
