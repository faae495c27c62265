package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;

/** Sets up a walk over the entries of a tree of a repository. */
public final class TreeWalkBuilder {
    private final Repository repository;
    private CommitId treeId;
    private boolean recursive;

    public TreeWalkBuilder(@NotNull Repository repository) {
        this.repository = repository;
    }

    public void setTree(@NotNull CommitId treeId) {
        this.treeId = treeId;
    }

    /** Whether the walk goes into subtrees (and returns files only) rather than returning the top-level entries. */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @NotNull
    public TreeEntryWalk build() throws GitException2 {
        Check.check(treeId != null, "no tree set");
        TreeWalk walk = new TreeWalk(repository);
        try {
            walk.addTree(IdConverter.toObjectId(treeId));
        }
        catch (IOException e) {
            walk.close();
            throw new GitException2("Can't read tree " + treeId.getHash() + ": " + e.getMessage(), e);
        }
        walk.setRecursive(recursive);
        return new TreeEntryWalk(walk);
    }
}
