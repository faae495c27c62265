package norterex;

import org.jetbrains.annotations.NotNull;

/** Receives the entries of an index file as {@link DirCacheReader} reads them; returns false to stop reading. */
@FunctionalInterface
public interface DirCacheVisitor {
    boolean process(@NotNull byte[] name, int size, @NotNull RawObjectId objectId, boolean sizeUnknown, @NotNull Stage stage,
                    boolean assumeValid, boolean extended, boolean intentToAdd, boolean skipWorktree, PathKind mode,
                    long ctimeNs, long mtimeNs, int index, int count);
}
