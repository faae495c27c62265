/*
 * Finds the gitattributes "filter" of one file as one of three sources sees it: the Index, a
 * commit's tree or the working tree. Each factory builds a tree iterator for its source and hands
 * it to lookup. lookup walks that tree with JGit, filtered to the path, and keeps the attributes
 * of the first entry whose path matches exactly. getFilter later answers only for that same path.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.attributes.Attribute;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The gitattributes of a file (from the .gitattributes files of the Index, a commit or the working tree, and the global ones). */
public final class AttributeLookup {
    private final @NotNull Range path;
    /**
     * This is the attribute JGit reported for "filter"; it is null when the file was not found or
     * has no filter attribute.
     */
    private final @Nullable Attribute filter;

    private AttributeLookup(@NotNull Range path, @Nullable Attribute filter) {
        this.path = path;
        this.filter = filter;
    }

    public static @NotNull AttributeLookup forIndex(@NotNull Range path, @NotNull RepoConfig repo) throws GitException2 {
        Repository repository = repo.getRepository();
        try {
            return lookup(path, repository, new DirCacheIterator(repository.readDirCache()));
        } catch (IOException e) {
            throw new GitException2(e);
        }
    }

    public static @NotNull AttributeLookup forRevision(@NotNull Range path, @Nullable CommitId commitId, @NotNull RepoConfig repo) throws GitException2 {
        if (commitId == null) {
            // Without a commit there is no tree to read, so the result reports no filter.
            return new AttributeLookup(path, null);
        }
        Repository repository = repo.getRepository();
        try (RevWalk revWalk = new RevWalk(repository)) {
            org.eclipse.jgit.treewalk.CanonicalTreeParser parser = new org.eclipse.jgit.treewalk.CanonicalTreeParser();
            try (org.eclipse.jgit.lib.ObjectReader reader = repository.newObjectReader()) {
                // The parser reads the tree's entries as it is reset, which is why the reader can
                // be closed before the walk starts.
                parser.reset(reader, revWalk.parseTree(IdConverter.toObjectId(commitId)));
            }
            return lookup(path, repository, parser);
        } catch (IOException e) {
            throw new GitException2(e);
        }
    }

    public static @NotNull AttributeLookup forWorkingTree(@NotNull Range path, @NotNull RepoConfig repo) throws GitException2 {
        Repository repository = repo.getRepository();
        try {
            return lookup(path, repository, new FileTreeIterator(repository));
        } catch (IOException e) {
            throw new GitException2(e);
        }
    }

    private static @NotNull AttributeLookup lookup(@NotNull Range path, @NotNull Repository repository, @NotNull AbstractTreeIterator tree) throws IOException {
        try (TreeWalk walk = new TreeWalk(repository)) {
            // The operation type tells JGit how to combine the .gitattributes sources when it
            // computes the attributes.
            walk.setOperationType(TreeWalk.OperationType.CHECKOUT_OP);
            walk.addTree(tree);
            walk.setRecursive(true);
            // The path filter also lets through entries that are not this file, such as its parent
            // directories, so the loop below compares each path exactly.
            walk.setFilter(PathFilter.create(path.getPath()));
            while (walk.next()) {
                if (walk.getPathString().equals(path.getPath())) {
                    return new AttributeLookup(path, walk.getAttributes().get("filter"));
                }
            }
        }
        // A path that is not in the tree gets no filter rather than an error.
        return new AttributeLookup(path, null);
    }

    /** Whether the {@code filter} attribute is set for the path, and the name of its driver (e.g. "lfs"), or {@code null}. */
    public @NotNull DiffPair<Boolean, String> getFilter(@NotNull Range path) {
        // Only a value such as "filter=lfs" (the CUSTOM state) counts; a bare "filter", "-filter"
        // or a lookup made for another path all give (FALSE, null).
        if (!this.path.equals(path) || filter == null || filter.getState() != Attribute.State.CUSTOM) {
            return new DiffPair<>(Boolean.FALSE, null);
        }
        return new DiffPair<>(Boolean.TRUE, filter.getValue());
    }
}
