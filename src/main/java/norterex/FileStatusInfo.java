package norterex;

import org.jetbrains.annotations.Nullable;

/** What a scan found out about a working-tree file: kind, presence, size, times, link target. */
public interface FileStatusInfo {
    FileStat getStat();

    boolean isPresent();

    long getSize();

    long getModified();

    /** When the file was last looked at. */
    long getLastChecked();

    String getPathString();

    @Nullable String getLinkTarget();

    /** Whether the path is a regular file now. */
    boolean isFile2();

    FileStatus toStatus();
}
