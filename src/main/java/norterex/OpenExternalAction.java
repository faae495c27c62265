package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Open Externally: the selected file of the working tree in the desktop's application for it (not waited for; a failure is logged)
public final class OpenExternalAction extends ScopedAction {

    public OpenExternalAction(@NotNull ActionScope scope) {
        super("Open Externally", scope);
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final Path file = OpenFileAction.getSelectedFile(context);
        return file != null ? () -> BrowserLauncher.open(file.toString()) : null;
    }
}
