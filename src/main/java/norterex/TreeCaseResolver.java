/*
 * Rebuilds a path from the branch's tree one segment at a time, taking each spelling from the tree
 * entry that matches it ignoring case. Lookup goes on only into matched subtrees; after a segment
 * that is missing or matches a file, every later segment keeps its given spelling.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;

/** Spells a path as the tree of a revision has it: each segment matched ignoring case, an exact match preferred. */
final class TreeCaseResolver implements RefsResolver {
    private final Repository repository;

    TreeCaseResolver(@NotNull Repository repository) {
        this.repository = repository;
    }

    @Override
    @NotNull
    public Range resolve(@NotNull Range range, @NotNull Branch branch) throws GitException2 {
        try {
            // A branch name that does not resolve gives null here, and then every segment is
            // returned as given.
            ObjectId tree = repository.resolve(branch.getName() + "^{tree}");
            Range real = Range.ROOT;
            for (String segment : range.segments()) {
                String name = segment;
                ObjectId next = null;
                if (tree != null) {
                    try (TreeWalk walk = new TreeWalk(repository)) {
                        walk.addTree(tree);
                        while (walk.next()) {
                            // A later match replaces an earlier one only when it is exact: with
                            // entries Src and src, segment SRC gives Src and segment src gives
                            // src.
                            if (walk.getNameString().equalsIgnoreCase(segment) && (next == null || walk.getNameString().equals(segment))) {
                                name = walk.getNameString();
                                // The zero id marks a match that is not a directory, so the next
                                // segment is not looked up.
                                next = walk.getFileMode(0) == FileMode.TREE ? walk.getObjectId(0) : ObjectId.zeroId();
                            }
                        }
                    }
                }
                real = Range.child(real, name);
                tree = next != null && !next.equals(ObjectId.zeroId()) ? next : null;
            }
            return real;
        }
        catch (IOException ex) {
            throw new GitException2(ex);
        }
    }
}
