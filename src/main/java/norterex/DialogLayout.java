/*
 * Gives the panel a single-column grid with 12-pixel margins and 12 pixels between rows. The
 * content grabs all spare width and height, and the button bar spans the full width, sits at the
 * bottom, and takes no extra height. The layout data only has an effect when content and buttons
 * are children of panel.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class DialogLayout {

    private DialogLayout() {
    }

    // the content fills the panel, the button bar sits below it
    public static void layout(@NotNull Control content, @NotNull Control buttons, @NotNull Composite panel) {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 12;
        layout.marginHeight = 12;
        layout.verticalSpacing = 12;
        panel.setLayout(layout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
    }
}
