package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visits the parents of a Log node: only the given parents, or (deep) all their ancestors, optionally following first
 * parents only; the start commit itself is visited only when asked.
 */
public final class ParentWalker {
    private final ConfigFiles files;
    private final boolean deep;
    private final boolean firstParentOnly;

    public ParentWalker(@NotNull ConfigFiles files, boolean deep, boolean firstParentOnly) {
        this.files = files;
        this.deep = deep;
        this.firstParentOnly = firstParentOnly;
    }

    /** {@code parents} holds GraphNode2s or CommitIds; {@code start} (the child) is not visited. */
    public void walk(@NotNull List parents, @Nullable CommitId start, @NotNull CommitVisitor visitor) {
        if (!deep) {
            for (Object parent : parents) {
                visitor.checkCancelled();
                CommitId id = idOf(parent);
                if (id != null && !id.equals(start)) visitor.visit(entry(id));
            }
            return;
        }
        try (RevWalk walk = new RevWalk(files.getRepository())) {
            walk.setFirstParent(firstParentOnly);
            for (Object parent : parents) {
                CommitId id = idOf(parent);
                if (id != null) walk.markStart(walk.parseCommit(IdConverter.toObjectId(id)));
            }
            for (RevCommit commit : walk) {
                visitor.checkCancelled();
                CommitId id = new CommitId(commit.getName());
                if (!id.equals(start)) visitor.visit(entry(id));
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Nullable
    private static CommitId idOf(Object parent) {
        return parent instanceof GraphNode2 ? ((GraphNode2) parent).getCommitId() : (CommitId) parent;
    }

    @NotNull
    private static CommitEntry entry(@NotNull CommitId id) {
        return CommitEntry.create(id, false, PushState.pushable, null, false, false);
    }
}
