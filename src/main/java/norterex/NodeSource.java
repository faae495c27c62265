package norterex;

import org.jetbrains.annotations.NotNull;

/** Where the commit net of a Log reads a repository's commits from. */
public final class NodeSource implements SourceSupplier {
    @NotNull
    private final RepoSource source;

    NodeSource(@NotNull RepoSource source) {
        this.source = source;
    }

    @NotNull
    @Override
    public RepoSource get() {
        return source;
    }
}
