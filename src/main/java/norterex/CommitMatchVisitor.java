/*
 * Tests each visited commit against a predicate and ORs the result into a one-element boolean
 * array shared with the caller, so the array ends up true if any commit matched. checkCancelled
 * throws AuthException once the cancel flag is set.
 */
package norterex;

import java.util.function.Predicate;

class CommitMatchVisitor implements CommitVisitor {
    final boolean[] matched;
    final Predicate matcher;
    final CancelFlag cancelToken;

    CommitMatchVisitor(boolean[] matched, Predicate matcher, CancelFlag cancelToken) {
        this.matched = matched;
        this.matcher = matcher;
        this.cancelToken = cancelToken;
    }

    @Override
    public void visit(CommitEntry entry) {
        // With |=, matched[0] stays true after the first match, and later non-matching commits
        // cannot reset it.
        matched[0] |= matcher.test(entry.getCommit());
    }

    @Override
    public void checkCancelled() {
        try {
            if (cancelToken.isCancelled()) {
                throw new AuthException();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
