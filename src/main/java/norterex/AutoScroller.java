package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// keeps the newest line of a running command in view (and selected, if asked)
public final class AutoScroller {

    private final TreeTable view;
    private final boolean selectLast;
    @Nullable
    private Object node;

    public AutoScroller(@NotNull TreeTable view, boolean selectLast) {
        this.view = view;
        this.selectLast = selectLast;
    }

    public void follow(@Nullable Object node) {
        this.node = node;
        update();
    }

    // after the followed node got new lines; on the UI thread
    public void update() {
        if (node == null || view.isDisposed()) {
            return;
        }
        view.revealLast(node);
        if (selectLast && node instanceof CommandOutput) {
            List lines = ((CommandOutput)node).getLines();
            if (!lines.isEmpty()) {
                view.select(lines.get(lines.size() - 1));
            }
        }
    }
}
