package norterex;

import org.jetbrains.annotations.NotNull;

/** What a Mercurial Log graph is built against: the refs ({@link RefLabel}s) of the repository by commit. */
public interface GraphContext {
    @NotNull
    CommitGraph getGraph();
}
