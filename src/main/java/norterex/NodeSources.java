/*
 * Process-wide registry that returns the same NodeSource for every RepoSource sharing a git
 * directory.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** Hands out one {@link NodeSource} per repository (by its git directory). */
public final class NodeSources {
    private static final NodeSources INSTANCE = new NodeSources();

    private final Map<Path, NodeSource> sources = new HashMap<>();

    @NotNull
    public static NodeSources instance() {
        return INSTANCE;
    }

    @NotNull
    public synchronized NodeSource create(@NotNull RepoSource source) {
        // The first RepoSource seen for a directory is kept, and later ones get the NodeSource
        // wrapping it. Synchronization stops two callers from each creating one, and entries are
        // never removed.
        return sources.computeIfAbsent(source.getGitDir(), dir -> new NodeSource(source));
    }
}
