package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Copy Commit ID / Copy Message on the Log's commits: the abbreviated ids or messages of the selected commits on the clipboard. */
public final class CopyCommitFactory implements ActionFactory {
    private final boolean message;

    public CopyCommitFactory(boolean message) {
        this.message = message;
    }

    @NotNull
    @Override
    public String getText() {
        return message ? "Copy Message" : "Copy Commit ID";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel selection) || !selection.hasCommitSelection()) {
            return null;
        }
        final ActionBase action = message ? DisplayActionFactory.forLog(selection, Display.getDefault()) : DisplayActionFactory.forCommit(selection, Display.getDefault());
        return action::start;
    }
}
