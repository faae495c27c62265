/*
 * Holds a blamed file, its lines, the distinct commits they come from and the id of the result.
 * Any part may be null, as in a model with nothing loaded, so readers must check each getter.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** A file's blame: its lines and the commits they come from (null while not loaded). */
public final class BlameModel {
    @Nullable
    private final BlameFile file;
    @Nullable
    private final List<Line> lines;
    @Nullable
    private final List<BlameSegment> revisions;
    @Nullable
    private final BlameInfo info;

    /**
     * The given lists are kept as they are, not copied, so later changes to them show through the
     * getters.
     */
    public BlameModel(@Nullable BlameFile file, @Nullable List<Line> lines, @Nullable List<BlameSegment> revisions, @Nullable BlameInfo info) {
        this.file = file;
        this.lines = lines;
        this.revisions = revisions;
        this.info = info;
    }

    @Nullable
    public BlameFile getFile() {
        return file;
    }

    @Nullable
    public List<Line> getLines() {
        return lines;
    }

    @Nullable
    public List<BlameSegment> getRevisions() {
        return revisions;
    }

    @Nullable
    public BlameInfo getInfo() {
        return info;
    }
}
