/*
 * Builds a page window's content inside the shell: a Composite with a one-column grid and no
 * margins, whose first child is a flat toolbar across the top. Further children of that Composite
 * stack below the toolbar in the same column. setMenu swaps the shell's menu bar for another one.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the content of a page window: the toolbar on top, the page's panel below; the window's menu bar
public final class WindowPanel {

    private final Composite control;
    private final ToolBar toolBar;

    private WindowPanel(@NotNull Composite control, @NotNull ToolBar toolBar) {
        this.control = control;
        this.toolBar = toolBar;
    }

    @NotNull
    public static WindowPanel create(@NotNull Shell shell) {
        final Composite control = new Composite(shell, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        // Zero margins let the toolbar and the controls below it reach the window's edges.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        control.setLayout(layout);
        final ToolBar toolBar = new ToolBar(control, SWT.FLAT | SWT.RIGHT);
        // Grabs extra width but not extra height, so the toolbar keeps its preferred height and
        // the rows below it get the remaining space.
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return new WindowPanel(control, toolBar);
    }

    @NotNull
    public Control getControl() {
        return control;
    }

    @NotNull
    public ToolBar getToolBar() {
        return toolBar;
    }

    // makes the menu the window's menu bar; the previous one is disposed
    public void setMenu(@Nullable Menu menu) {
        final Shell shell = control.getShell();
        final Menu old = shell.getMenuBar();
        shell.setMenuBar(menu);
        // The identity check keeps a menu that is set again from disposing itself; passing null
        // removes the bar and disposes the one that was there.
        if (old != null && old != menu) {
            old.dispose();
        }
    }
}
