/*
 * Binds Alt+Up and Alt+Down on a table's control so that they move the single selected row one
 * place, through the sync object.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/** Keys that move the selected row of a table: Alt+Up and Alt+Down. */
final class TableBinder {
    private TableBinder() {
    }

    static void bind(@NotNull TableView tableView, @NotNull RebaseTodoSync sync) {
        tableView.getControl().addListener(SWT.KeyDown, event -> {
            int[] selected = tableView.getSelectionIndices();
            // Only Alt with no other modifier, and exactly one selected row, count; anything else
            // passes through untouched.
            if ((event.stateMask & SWT.MODIFIER_MASK) != SWT.ALT || selected.length != 1) {
                return;
            }
            if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
                event.doit = false;
                // Row 3 with Alt+Up gives move(3, 2), and with Alt+Down gives move(3, 4).
                sync.move(selected[0], selected[0] + (event.keyCode == SWT.ARROW_UP ? -1 : 1));
            }
        });
    }
}
