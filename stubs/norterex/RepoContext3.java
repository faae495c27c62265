// Stands in for the svngitkit import context: the import options the editors read (whether svn:mergeinfo becomes merge parents).
package norterex;

public final class RepoContext3 {
    private final boolean mergeInfoEnabled;

    public RepoContext3(boolean mergeInfoEnabled) {
        this.mergeInfoEnabled = mergeInfoEnabled;
    }

    public boolean isMergeInfoEnabled() {
        return mergeInfoEnabled;
    }
}
