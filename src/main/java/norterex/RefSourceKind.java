package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Which refs the Branches view shows. */
public enum RefSourceKind {
    /** All refs of the repository, by name. */
    DEFAULT;

    /** The refs to show out of {@code refNames}; {@code visibleRefs} are those shown before. */
    @NotNull
    public Collection load(@NotNull RepoKey repository, @NotNull Set refNames, @NotNull RefRange range, @NotNull Set visibleRefs) {
        List<BranchName> refs = new ArrayList<>((Set<BranchName>)refNames);
        refs.sort(Comparator.comparing(BranchName::getFullName));
        return refs;
    }
}
