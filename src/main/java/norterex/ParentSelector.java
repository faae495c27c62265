package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/** The parents a file log follows from a commit. */
final class ParentSelector {
    private static final RevCommit[] NONE = new RevCommit[0];

    private ParentSelector() {
    }

    @NotNull
    static RevCommit[] select(@NotNull RevCommit commit) {
        RevCommit[] parents = commit.getParents();
        return parents != null ? parents : NONE;
    }
}
