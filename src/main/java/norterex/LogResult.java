package norterex;

import java.util.Collections;
import java.util.Set;

public class LogResult {
    /**
     * If the commit graph we encountered has at least 2 connected
     * components.
     */
    private final boolean unreachable;
    /** Subtree paths that were not scanned. */
    private final Set paths;
    /** The number of walk iterations. */
    private final int limit;
    /** The number of rename lookups. */
    private final int offset;
    /** Subtree log run reached higher levels. */
    private final boolean iterated;

    public LogResult(boolean unreachable, Set paths, int limit, int offset, boolean iterated) {
        this.unreachable = unreachable;
        this.paths = Collections.unmodifiableSet(paths);
        this.limit = limit;
        this.offset = offset;
        this.iterated = iterated;
    }

    public boolean isUnreachable() {
        return unreachable;
    }

    /** @return the paths */
    public Set getPaths() {
        return paths;
    }

    public boolean isIterated() {
        return iterated;
    }
}
