package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;

/** The progress bar of a progress dialog; safe to call from the worker thread. */
public final class DialogProgress {
    private final @NotNull Composite area;
    private ProgressBar bar;

    DialogProgress(@NotNull Composite area) {
        this.area = area;
        bar = createBar(SWT.SMOOTH);
    }

    /** An indeterminate bar only says that work goes on; SWT fixes that at creation, so the bar is made anew. */
    public void setIndeterminate(boolean indeterminate) {
        if (area.isDisposed()) {
            return;
        }
        area.getDisplay().asyncExec(() -> {
            if (area.isDisposed()) {
                return;
            }
            bar.dispose();
            bar = createBar(indeterminate ? SWT.INDETERMINATE : SWT.SMOOTH);
            area.layout(true);
        });
    }

    private ProgressBar createBar(int style) {
        ProgressBar result = new ProgressBar(area, SWT.HORIZONTAL | style);
        result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return result;
    }
}
