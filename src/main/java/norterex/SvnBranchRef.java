/*
 * Value object pairing an SVN ref name with its kind and a revision; a negative revision is left
 * out of the printed form.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A branch of the SVN repository a git-svn branch maps to. */
public final class SvnBranchRef {
    private final SvnRefName name;
    private final SvnRefKind kind;
    private final long revision;

    public SvnBranchRef(@NotNull SvnRefName name, @NotNull SvnRefKind kind, long revision) {
        this.name = name;
        this.kind = kind;
        this.revision = revision;
    }

    @NotNull
    public SvnRefName getName() {
        return name;
    }

    @NotNull
    public SvnRefKind getKind() {
        return kind;
    }

    public long getRevision() {
        return revision;
    }

    @Override
    public String toString() {
        // E.g. name "/p/branches/x" with revision 42 prints "/p/branches/x@42"; with -1 it prints
        // only the path.
        return name + (revision >= 0 ? "@" + revision : "");
    }
}
