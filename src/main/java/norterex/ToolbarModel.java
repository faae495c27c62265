package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

// the actions a page window offers in its toolbar and menu bar, in their order
public final class ToolbarModel {

    private final Shell shell;
    private final List<ActionBase> entries;

    public ToolbarModel(@NotNull Shell shell, @NotNull Collection<ActionBase> entries) {
        this.shell = shell;
        this.entries = new ArrayList<>(entries);
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    @NotNull
    public List<ActionBase> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
