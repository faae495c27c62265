package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

/** Keeps what a file log walk reports and hands it on once the walk is done. */
final class DeferredSink implements CommitFactory, CommitHandler {
    private final List<Object[]> calls = new ArrayList<>();

    @Override
    public Object toCommit(AnyObjectId id) {
        return new FileCommit(id);
    }

    @Override
    public boolean handle(@NotNull FileCommit commit, @NotNull DiffItem[] items, @NotNull List parents, boolean shouldPrint) {
        calls.add(new Object[]{commit, items, parents, shouldPrint});
        return true;
    }

    /** Reports everything kept to {@code target}, in order, until it asks to stop. */
    void drainTo(@NotNull CommitHandler target) {
        for (Object[] call : calls) {
            if (!target.handle((FileCommit)call[0], (DiffItem[])call[1], (List)call[2], (Boolean)call[3])) {
                break;
            }
        }
        calls.clear();
    }
}
