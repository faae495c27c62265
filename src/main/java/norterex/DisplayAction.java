package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/** Copies a text of each selected commit (one a line), as the subclass writes it. */
abstract class DisplayAction extends DisplayActionFactory {

    DisplayAction(@NotNull SelectionModel selection, Display display) {
        super(selection, display);
    }

    @NotNull
    protected abstract String getLabelText(TreeItem item);

    @Override
    protected final String getLabel(SelectionModel selection) {
        StringBuilder label = new StringBuilder();
        for (Object item : selection.getCommits(true, false)) {
            if (label.length() > 0) {
                label.append('\n');
            }
            label.append(getLabelText((TreeItem) item));
        }
        return label.toString();
    }
}
