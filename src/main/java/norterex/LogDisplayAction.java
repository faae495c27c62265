/*
 * Gives the inherited display action the text of each selected commit: its message trimmed of
 * surrounding whitespace, or an empty string when the message is null.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/** Copies the messages of the selected commits. */
final class LogDisplayAction extends DisplayAction {

    LogDisplayAction(@NotNull SelectionModel selection, Display display) {
        super(selection, display);
    }

    @Override
    @NotNull
    protected String getLabelText(TreeItem item) {
        String message = item.getMessage();
        return message != null ? message.trim() : "";
    }
}
