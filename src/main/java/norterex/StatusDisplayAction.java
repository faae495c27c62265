/*
 * Builds a clipboard text with one line per selected file: its change kind in lower case, a blank,
 * then its path.
 */
package norterex;

import java.util.Locale;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/** Copies the state and path of each selected file (one a line), e.g. "modified src/A.java". */
final class StatusDisplayAction extends DisplayActionFactory {

    StatusDisplayAction(@NotNull SelectionModel selection, Display display) {
        super(selection, display);
    }

    @Override
    protected String getLabel(SelectionModel selection) {
        StringBuilder label = new StringBuilder();
        // Each selected item must be a FileChange, or the cast throws ClassCastException.
        for (Object item : selection.getSelectedFiles()) {
            FileChange file = (FileChange) item;
            // A newline goes only between entries, so there is no trailing newline, and an empty
            // selection gives "".
            if (label.length() > 0) {
                label.append('\n');
            }
            // Locale.ROOT keeps lower-casing the same in every user locale, e.g. MODIFIED becomes
            // "modified".
            label.append(file.getChangeKind().name().toLowerCase(Locale.ROOT)).append(' ').append(file.getPath().getPath());
        }
        return label.toString();
    }
}
