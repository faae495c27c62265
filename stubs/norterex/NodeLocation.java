// Stands in for the svngitkit node location: an SVN path resolved to the layout branch holding it and the path inside that branch.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class NodeLocation {
    private final LogEntry2 branch;
    private final String path;

    public NodeLocation(@NotNull LogEntry2 branch, @NotNull String path) {
        this.branch = branch;
        this.path = path;
    }

    @NotNull
    public LogEntry2 getBranch() {
        return branch;
    }

    @NotNull
    public String getPath() {
        return path;
    }
}
