/*
 * A JGit RevWalk that leaves commit creation to the owning HistoryWalker's factory, so a walk can
 * produce custom commit subclasses.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class CommitWalk extends RevWalk {
    final HistoryWalker owner;

    CommitWalk(HistoryWalker owner, ObjectReader reader) {
        super(reader);
        this.owner = owner;
    }

    @Override
    protected RevCommit createCommit(AnyObjectId id) {
        // The factory must return a RevCommit or a subclass of it, or this cast throws
        // ClassCastException.
        return (RevCommit) owner.factory.toCommit(id);
    }
}
