package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The commits a Log reads besides those its refs point at (e.g. of stashes and linked worktrees). */
public final class LogSources {
    @NotNull
    private final Set<CommitId> ids;

    private LogSources(@NotNull Set<CommitId> ids) {
        this.ids = Collections.unmodifiableSet(ids);
    }

    /** Keeps the commit ids of {@code ids}. */
    @NotNull
    public static LogSources of(@NotNull Set ids) {
        Set<CommitId> commits = new LinkedHashSet<>();
        for (Object id : ids) {
            if (id instanceof CommitId) {
                commits.add((CommitId) id);
            }
        }
        return new LogSources(commits);
    }

    @NotNull
    public Set<CommitId> getIds() {
        return ids;
    }
}
