/*
 * Immutable SVN origin with value semantics, so it can be compared or used as a map key. Both
 * equals and hashCode take the root through its string form rather than the root object, so two
 * roots that print the same count as equal.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** The SVN origin of a commit as git-svn records it: repository root URL, revision and repository UUID/path part. */
public final class RecordEntry {
    private final PathUtil root;
    private final long revision;
    private final String path;

    public RecordEntry(@NotNull PathUtil root, long revision, @NotNull String path) {
        this.root = root;
        this.revision = revision;
        this.path = path;
    }

    @NotNull
    public PathUtil getRoot() {
        return root;
    }

    public long getRevision() {
        return revision;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecordEntry && ((RecordEntry) o).root.toString().equals(root.toString())
                && ((RecordEntry) o).revision == revision && ((RecordEntry) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(root.toString(), revision, path);
    }

    @Override
    public String toString() {
        // Gives root@revision, a space, then the path; for revision 1234 and path p that is
        // "<root>@1234 p".
        return root + "@" + revision + " " + path;
    }
}
