/*
 * A value type for the ref a branch is pushed to, created only through parse; equality and hash
 * use the stored ref alone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// the ref a branch is pushed to, e.g. "refs/for/master%topic=x" for Gerrit
public final class PushTarget {
    @NotNull
    private final String ref;

    private PushTarget(@NotNull String ref) {
        this.ref = ref;
    }

    @NotNull
    public static PushTarget parse(@NotNull String text) {
        // Trimming first makes " refs/heads/main " and "refs/heads/main" equal targets, and
        // whitespace-only text counts as empty and is rejected.
        String ref = text.trim();
        if (ref.isEmpty()) {
            throw new IllegalArgumentException("No push target given");
        }
        return new PushTarget(ref);
    }

    @NotNull
    public String getRef() {
        return ref;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PushTarget && ref.equals(((PushTarget) o).ref);
    }

    @Override
    public int hashCode() {
        return ref.hashCode();
    }

    @Override
    public String toString() {
        return ref;
    }
}
