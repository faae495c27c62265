/*
 * Keeps the confirmation dialog's Discard button enabled only while its auto-stash checkbox is
 * cleared, rechecking on each selection event from that checkbox.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AutoStashToggleListener
extends SelectionAdapter {
    final Button discardButton;
    final StashConfirmationDialog dialog;

    AutoStashToggleListener(StashConfirmationDialog stashConfirmationDialog, Button button) {
        this.dialog = stashConfirmationDialog;
        this.discardButton = button;
    }

    public void widgetSelected(SelectionEvent selectionEvent) {
        // Reads the dialog's checkbox field, which the dialog registers this listener on only
        // after creating it.
        this.discardButton.setEnabled(!this.dialog.autoStashCheckbox.getSelection());
    }
}
