/*
 * Turns the selected files into text, one repository path a line.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/** Copies the paths of the selected files (one a line). */
final class FileDisplayAction extends DisplayActionFactory {

    FileDisplayAction(@NotNull SelectionModel selection, @NotNull Display display) {
        super(selection, display);
    }

    @Override
    protected String getLabel(SelectionModel selection) {
        // Lines are joined by '\n' without a trailing newline; each selected object is cast to
        // FileChange.
        StringBuilder label = new StringBuilder();
        for (Object file : selection.getSelectedFiles()) {
            if (label.length() > 0) {
                label.append('\n');
            }
            label.append(((FileChange) file).getPath().getPath());
        }
        return label.toString();
    }
}
