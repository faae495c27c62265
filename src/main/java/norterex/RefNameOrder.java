/*
 * Sorts labels by name, first ignoring case and then case-sensitively to break ties; one shared
 * instance.
 */
package norterex;

import java.util.Comparator;

/** Orders Mercurial ref labels by name, case-insensitively first. */
public final class RefNameOrder implements Comparator<RefLabel> {
    public static final RefNameOrder INSTANCE = new RefNameOrder();

    private RefNameOrder() {
    }

    @Override
    public int compare(RefLabel a, RefLabel b) {
        int result = a.getName().compareToIgnoreCase(b.getName());
        // Example: "Dev" and "dev" tie ignoring case, so the case-sensitive compare puts "Dev"
        // first; both come before "main".
        return result != 0 ? result : a.getName().compareTo(b.getName());
    }
}
