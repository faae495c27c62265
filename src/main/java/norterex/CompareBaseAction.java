package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An action on the one file selected in a Files view (compare it with a local file, check it out, ...). */
abstract class CompareBaseAction extends BaseAction {

    protected CompareBaseAction(@NotNull SelectionModel selection) {
        super(selection);
    }

    protected abstract boolean isEnabledFor(@NotNull SelectionModel selection);

    protected abstract void openCompare(@NotNull FileChange file, SelectionModel selection);

    /** The selected file, null unless exactly one is selected. */
    @Nullable
    protected FileChange getSelectedFile(@NotNull SelectionModel selection) {
        return selection.getSelectedFiles().size() == 1 ? selection.getSelectedFileChange() : null;
    }

    @Override
    protected boolean isApplicable(@NotNull ActionInput input) {
        return isEnabledFor((SelectionModel)input);
    }

    @Override
    protected void run(@NotNull Object input) {
        SelectionModel selection = (SelectionModel)input;
        FileChange file = getSelectedFile(selection);
        if (file != null) {
            openCompare(file, selection);
        }
    }
}
