package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/** Matches the Working Tree row of the Log: its changed file (while it still exists) and the commits it is based on. */
final class WorkingCopyMatchVisitor implements CommitVisitor {
    private final boolean[] matched;
    private final Predicate matcher;
    private final CancelFlag cancelToken;

    @SuppressWarnings("unchecked")
    WorkingCopyMatchVisitor(@Nullable WorkingCopy workingCopy, ConfigFiles files, GraphNode2 node, boolean[] matched, Predicate matcher, CancelFlag cancelToken) {
        this.matched = matched;
        this.matcher = matcher;
        this.cancelToken = cancelToken;
        NamedStatus status = node.getStatus();
        if (workingCopy != null && status != null && workingCopy.contains(status.getName())) {
            matched[0] |= matcher.test(status.getName());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void visit(CommitEntry entry) {
        matched[0] |= matcher.test(entry.getCommit());
    }

    @Override
    public void checkCancelled() {
        if (cancelToken.isCancelled()) {
            throw WorkingCopyMatchVisitor.<RuntimeException>sneaky(new AuthException());
        }
    }

    // throws the (checked) AuthException through visitor callers that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable th) throws T {
        throw (T) th;
    }
}
