package norterex;

import java.util.Comparator;
import java.util.TreeSet;

/** A set of refs ({@link BranchName}s) kept in the order of their full names. */
public final class RefNameSet extends TreeSet<BranchName> {
    public RefNameSet() {
        super(Comparator.comparing(BranchName::getFullName));
    }
}
