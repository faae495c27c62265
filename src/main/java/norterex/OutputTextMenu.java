/*
 * Context menu for the dialog's output text: a copy action, then a separator, then a toggle for
 * wrapping long lines. Both actions reach the widget and the dialog through this object's
 * package-private fields.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

class OutputTextMenu extends MenuContributor {

    final StyledText textWidget;
    final OutputDialog dialog;

    OutputTextMenu(OutputDialog dialog, StyledText textWidget) {
        this.dialog = dialog;
        this.textWidget = textWidget;
    }

    @Override
    protected void fillMenu(@NotNull Menu2 contentProvider) {
        contentProvider.addAction(this.createCopyAction());
        contentProvider.addSeparator();
        contentProvider.addAction(this.createWordWrapAction());
    }

    @NotNull
    private ActionBase createCopyAction() {
        // The label is chosen when the menu is filled: a non-empty selection range (x != y) gives
        // "Copy Selection", otherwise "Copy All".
        Point selectionRange = this.textWidget.getSelection();
        String actionName = selectionRange.x != selectionRange.y ? "Copy Selection" : "Copy All";
        return new CopyTextAction(this, actionName);
    }

    @NotNull
    private ActionBase createWordWrapAction() {
        ActionBase wordWrapAction = new WordWrapAction(this, "Wrap Long Lines");
        wordWrapAction.setToggle(true);
        // The toggle starts in the widget's current wrap state, so checking it flips that state.
        wordWrapAction.setChecked(this.textWidget.getWordWrap());
        return wordWrapAction;
    }
}
