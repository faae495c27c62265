package norterex;

import org.jetbrains.annotations.NotNull;

/** How the SVN origin of a commit (see {@link RecordEntry}) is written into, and read from, its message. */
public interface MetadataFormat {
    /** The message with the entry written into it. */
    @NotNull
    String embed(String message, @NotNull RecordEntry entry);

    @NotNull
    RecordEntry parse(@NotNull String message) throws ValueFormatException;

    /** The message up to where its metadata starts. */
    @NotNull
    String extract(@NotNull String message) throws ValueFormatException;
}
