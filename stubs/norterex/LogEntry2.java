// Stands in for the svngitkit branch entry: an SVN trunk, branch or tag and the git-svn ref that holds it.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LogEntry2 {
    /** The checked-out branch. */
    public static final LogEntry2 DEFAULT = new LogEntry2(Kind.HEAD, "HEAD", "HEAD", "");

    public enum Kind { HEAD, TRUNK, BRANCH, TAG }

    private final Kind kind;
    private final String name;
    private final String refName;
    private final String path;

    public LogEntry2(@NotNull Kind kind, @NotNull String name, @NotNull String refName, @NotNull String path) {
        this.kind = kind;
        this.name = name;
        this.refName = refName;
        this.path = path;
    }

    public boolean isTrunk() {
        return kind == Kind.TRUNK;
    }

    public boolean isBranch() {
        return kind == Kind.BRANCH;
    }

    public boolean isTag() {
        return kind == Kind.TAG;
    }

    /** The short name: trunk, the branch or the tag name. */
    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getRefName() {
        return refName;
    }

    /** The path in the SVN repository, relative to the svn-remote url. */
    @NotNull
    public String getPath() {
        return path;
    }

    /** The id the engine keys the branch's history by: its ref. */
    @NotNull
    public String getId() {
        return refName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogEntry2 && ((LogEntry2) o).refName.equals(refName);
    }

    @Override
    public int hashCode() {
        return refName.hashCode();
    }

    @Override
    public String toString() {
        return refName;
    }
}
