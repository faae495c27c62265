package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

/** Turns the commits a file log prints into {@link LogEntry}s for a handler; creates the walk's commits. */
final class LogCollector implements CommitFactory, CommitHandler {
    @NotNull
    private final LogEntryHandler2 handler;
    @NotNull
    private final Collection sides;

    /**
     * @param sides the paths ({@link ResolvedSide}) the log starts from
     * @param options how the repository's messages are read
     */
    LogCollector(@NotNull LogEntryHandler2 handler, @NotNull Collection sides, @NotNull RepoOptions options) {
        this.handler = handler;
        this.sides = sides;
    }

    @Override
    public Object toCommit(AnyObjectId id) {
        return new FileCommit(id);
    }

    @Override
    public boolean handle(@NotNull FileCommit commit, @NotNull DiffItem[] items, @NotNull List parents, boolean shouldPrint) {
        if (!shouldPrint) {
            return true;
        }
        List<ParentRef> parentRefs = new ArrayList<>();
        for (int i = 0; i < parents.size(); i++) {
            parentRefs.add(new ParentRef(IdConverter.toCommitId((FileCommit)parents.get(i)), i));
        }
        Range path = items.length > 0 ? items[0].getPath() : ((ResolvedSide)sides.iterator().next()).getRange();
        return handler.handleLogEntry(new LogEntry(path, parentRefs, IdConverter.toCommitId(commit), null, Arrays.asList(items)));
    }
}
