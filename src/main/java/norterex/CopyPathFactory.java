package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Copy Path: puts the path of the context's repository on the clipboard
public final class CopyPathFactory implements ActionFactory {

    public CopyPathFactory(@NotNull ActionEnvironment environment) {
    }

    @NotNull
    @Override
    public String getText() {
        return "Copy Path";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        if (repo == null) {
            return null;
        }
        return () -> ScaleUtil.copyToClipboard(repo.getPath().toString(), Display.getCurrent());
    }
}
