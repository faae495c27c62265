package norterex;

import java.util.Set;

/**
 * Passes the key sets and exclusive flag to the base class; resolve itself reads none of them and
 * leaves the choice of commits to the work cache.
 */
class ScopedLookup extends SelectionBase<LogContext> {
    final WorkCache workCache;

    ScopedLookup(Set keys, boolean exclusive, Set excluded, WorkCache workCache) {
        super(keys, exclusive, excluded);
        this.workCache = workCache;
    }

    @Override
    public CommitSelection resolve(LogContext context) {
        // A context whose layout is not ready is treated as absent
        if (context != null && !LogGraphLoader.isReadyState(context.getLayout())) {
            context = null;
        }
        // The cache gets null both for a missing context and for one whose layout is not ready, so
        // it cannot tell the two apart.
        return workCache.selectCommits(context);
    }
}
