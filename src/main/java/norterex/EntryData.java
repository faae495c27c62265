package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The index side of a scanned entry: its state against HEAD, the HEAD and index ids, mode, flags and stat data. */
public final class EntryData {
    private final @NotNull EntryType type;
    private final @Nullable CommitId oldId;
    private final @Nullable CommitId newId;
    private final @Nullable PathKind pathKind;
    private final @Nullable AttrInfo attrInfo;
    private final boolean assumeUnchanged;
    private final boolean skipWorktree;
    private final long size;
    private final long lastModified;

    /** @param size and {@code lastModified} are -1 where unknown (submodules) */
    public EntryData(@NotNull EntryType type, @Nullable CommitId oldId, @Nullable CommitId newId, @Nullable PathKind pathKind,
                     @Nullable AttrInfo attrInfo, boolean assumeUnchanged, boolean skipWorktree, long size, long lastModified) {
        this.type = type;
        this.oldId = oldId;
        this.newId = newId;
        this.pathKind = pathKind;
        this.attrInfo = attrInfo;
        this.assumeUnchanged = assumeUnchanged;
        this.skipWorktree = skipWorktree;
        this.size = size;
        this.lastModified = lastModified;
    }

    public @NotNull EntryType getType() {
        return type;
    }

    /** The index id ({@code newSide}) or the HEAD id. */
    public @Nullable CommitId getObjectId(boolean newSide) {
        return newSide ? newId : oldId;
    }

    public @Nullable PathKind getPathKind() {
        return pathKind;
    }

    public @Nullable AttrInfo getAttrInfo() {
        return attrInfo;
    }

    public boolean isAssumeUnchanged() {
        return assumeUnchanged;
    }

    public boolean isSkipWorktree() {
        return skipWorktree;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }
}
