package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;

/**
 * Reads the segments of a {@link PathEntry} in a commit's tree, level by level as they are asked for. A segment that
 * does not exist has the id {@link ObjectId#zeroId()} (the same instance) and the mode {@link FileMode#MISSING}.
 * The ids and modes read are kept in the entry.
 */
final class PathNode {
    @NotNull
    final ObjectId[] ids;
    @NotNull
    private final FileMode[] modes;
    @NotNull
    private final String[] path;
    @NotNull
    private final ObjectReader reader;
    @NotNull
    private final RevCommit commit;

    PathNode(@NotNull PathEntry entry, @NotNull ObjectReader reader, @NotNull RevCommit commit) {
        this.ids = entry.ids;
        this.modes = entry.modes;
        this.path = entry.path;
        this.reader = reader;
        this.commit = commit;
    }

    @NotNull
    ObjectId idAt(int level) throws MissingObjectException {
        resolve(level);
        return ids[level];
    }

    @NotNull
    FileMode modeAt(int level) throws MissingObjectException {
        resolve(level);
        return modes[level];
    }

    /** Takes the ids and modes from {@code level} on from {@code other}, whose tree is the same at that level. */
    void copyFrom(@NotNull PathNode other, int level) {
        for (int i = level; i < ids.length && i < other.ids.length && other.ids[i] != null; i++) {
            ids[i] = other.ids[i];
            modes[i] = other.modes[i];
        }
    }

    private void resolve(int level) throws MissingObjectException {
        for (int i = 0; i <= level; i++) {
            if (ids[i] != null) {
                continue;
            }
            ObjectId tree = i == 0 ? commit.getTree() : ids[i - 1];
            if (tree == null || tree == ObjectId.zeroId() || i > 0 && modes[i - 1] != FileMode.TREE) {
                ids[i] = ObjectId.zeroId();
                modes[i] = FileMode.MISSING;
                continue;
            }
            find(tree, i);
        }
    }

    private void find(@NotNull ObjectId tree, int level) throws MissingObjectException {
        try {
            CanonicalTreeParser parser = new CanonicalTreeParser(null, reader, tree);
            while (!parser.eof()) {
                if (path[level].equals(parser.getEntryPathString())) {
                    ids[level] = parser.getEntryObjectId();
                    modes[level] = parser.getEntryFileMode();
                    return;
                }
                parser.next(1);
            }
            ids[level] = ObjectId.zeroId();
            modes[level] = FileMode.MISSING;
        } catch (MissingObjectException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
