package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/** The state of a working-tree file as a scan snapshot saw it: its content (through its filter, if any) and how to read it. */
public interface FileStatus {
    /** A reader of the file's content, {@code null} if there is no such file. */
    @Nullable LogReader createReader(@Nullable Logger logger) throws IOException, GitException2;

    @Nullable FileContent getContent() throws IOException, GitException2;

    /** Whether the content was read completely (not cut at the size limit). */
    boolean isComplete() throws IOException, GitException2;
}
