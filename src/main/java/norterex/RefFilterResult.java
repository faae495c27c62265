package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The refs of a Log branch filter that have a commit in their history. */
public final class RefFilterResult {
    public static final RefFilterResult EMPTY = new RefFilterResult(Collections.emptySet());

    private final Set<BranchName> refs;

    RefFilterResult(@NotNull Set<BranchName> refs) {
        this.refs = Collections.unmodifiableSet(refs);
    }

    @NotNull
    public Set<BranchName> getRefs() {
        return refs;
    }
}
