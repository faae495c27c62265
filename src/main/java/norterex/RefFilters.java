package norterex;

import java.util.function.Predicate;

/** Filters of the repositories list. */
final class RefFilters {
    /** Every repository that is open in the list. */
    static final Predicate<RepoRef2> ALL = RepoRef2::isOpen;

    private RefFilters() {
    }
}
