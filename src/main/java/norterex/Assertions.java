package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Nullable;

/** Checks on the refs handed between rewrite steps; a failed check goes through {@link Check}. */
public final class Assertions {
    private Assertions() {
    }

    /** A ref, where one is given, names an object (not the zero id). */
    public static void assertValid(@Nullable CommitRef ref) {
        if (ref != null) {
            Check.check(!ObjectId.zeroId().equals(CommitRef.toObjectId(ref)), "invalid ref " + ref);
        }
    }
}
