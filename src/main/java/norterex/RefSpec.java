/*
 * Holds a git refspec as source, destination and force flag, either built directly or parsed from
 * config text, and writes it back in the same text form. Equality and hashing cover all three
 * parts, so a spec parsed from config can be matched against a built one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A git refspec `[+]<source>:<destination>`; an empty source deletes the destination on push. */
public final class RefSpec {
    private final String source;
    private final String destination;
    private final boolean force;

    private RefSpec(@NotNull String source, @NotNull String destination, boolean force) {
        this.source = source;
        this.destination = destination;
        this.force = force;
    }

    @NotNull
    public static RefSpec create(@NotNull String source, @NotNull String destination, boolean force) {
        return new RefSpec(source, destination, force);
    }

    /** Parses a refspec as written in `remote.<name>.fetch` or `remote.<name>.push`. */
    @NotNull
    public static RefSpec parse(@NotNull String spec) {
        boolean force = spec.startsWith("+");
        String text = force ? spec.substring(1) : spec;
        int colon = text.indexOf(':');
        // Only the first colon splits the text; without one the whole text is the source and the
        // destination is empty, so "main" gives source "main" and destination "".
        return colon < 0 ? new RefSpec(text, "", force) : new RefSpec(text.substring(0, colon), text.substring(colon + 1), force);
    }

    @NotNull
    public String getSource() {
        return source;
    }

    @NotNull
    public String getDestination() {
        return destination;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isWildcard() {
        return source.contains("*") || destination.contains("*");
    }

    /** The local ref a non-wildcard spec writes to, or null. */
    @Nullable
    public BranchName getLocalBranch() {
        // Example: "refs/heads/a:refs/remotes/o/a" yields refs/remotes/o/a; an empty destination
        // or a "*" on either side yields null.
        return destination.isEmpty() || isWildcard() ? null : new BranchName(destination);
    }

    @NotNull
    public String toSpec() {
        // An empty destination drops the colon, so "main" prints back as "main"; ":refs/heads/x"
        // keeps its empty source and prints unchanged.
        return (force ? "+" : "") + source + (destination.isEmpty() ? "" : ":" + destination);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RefSpec)) {
            return false;
        }
        RefSpec other = (RefSpec) o;
        return force == other.force && source.equals(other.source) && destination.equals(other.destination);
    }

    @Override
    public int hashCode() {
        return source.hashCode() * 31 + destination.hashCode() + (force ? 1 : 0);
    }

    @Override
    public String toString() {
        return toSpec();
    }
}
