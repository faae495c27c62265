/*
 * Builds a confirmation dialog whose body is a bordered list of the given strings, with scroll
 * bars both ways. The strings are copied when the dialog is constructed and added to the SWT list
 * in their order when the control is created.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A confirmation that lists the items it is about (e.g. the worktrees to prune).
 */
final class ListConfirmDialog extends ConfirmDialog {

    private final List<String> items;

    ListConfirmDialog(@NotNull List items, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, @NotNull String okLabel,
                      @NotNull UiContext uiContext) {
        super(key, title, message, detail, okLabel, false, uiContext);
        // A copy, so changes to the caller's list after construction do not change the rows the
        // dialog shows.
        this.items = new ArrayList<>(items);
    }

    /** Remembers the dialog's size under the key. */
    void configure(@NotNull String key, @NotNull ViewSettings store) {
        bindSettings(key, store);
    }

    @Override
    protected Control createControl(@NotNull Composite parent) {
        org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        for (String item : items) {
            list.add(item);
        }
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A preferred height of 100 pixels. The fill-and-grab layout lets the list grow past this
        // when the dialog is resized.
        data.heightHint = 100;
        list.setLayoutData(data);
        return list;
    }
}
