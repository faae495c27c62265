package norterex;

import java.io.IOException;

import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;

/** Walks the entries of a tree: {@link #hasNext()} moves to the next entry, whose path and object id it then gives. */
public final class TreeEntryWalk {
    private final TreeWalk walk;

    TreeEntryWalk(@NotNull TreeWalk walk) {
        this.walk = walk;
    }

    /** Moves to the next entry; false (and the walk is closed) at the end. */
    public boolean hasNext() throws GitException2 {
        try {
            if (walk.next()) {
                return true;
            }
        }
        catch (IOException e) {
            walk.close();
            throw new GitException2("Can't read tree: " + e.getMessage(), e);
        }
        walk.close();
        return false;
    }

    @NotNull
    public String getPath() {
        return walk.getPathString();
    }

    /** The raw (20 byte) object id of the entry. */
    @NotNull
    public byte[] getBlob() {
        byte[] id = new byte[20];
        walk.getObjectId(0).copyRawTo(id, 0);
        return id;
    }
}
