package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Copy Name: puts the name of the context's repository on the clipboard
public final class CopyNameFactory implements ActionFactory {

    public CopyNameFactory(@NotNull ActionEnvironment environment) {
    }

    @NotNull
    @Override
    public String getText() {
        return "Copy Name";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        if (repo == null) {
            return null;
        }
        return () -> ScaleUtil.copyToClipboard(repo.getName(), Display.getCurrent());
    }
}
