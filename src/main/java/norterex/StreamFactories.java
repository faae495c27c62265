package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/** The contents of one side of a compare: a file in the Index, in a commit or in the working tree. */
final class StreamFactories {
    private StreamFactories() {
    }

    /** The Index version of the file. */
    @NotNull
    static ContentsSource create(@NotNull Range path, @NotNull DateFormat format, @NotNull FilteredContentAccess access, boolean gitLineSeparators) {
        return create(access, path, SideKind.INDEX, format, gitLineSeparators);
    }

    /** The file on the side {@code kind}, read through its smudge filter; with platform line separators unless {@code gitLineSeparators}. */
    @NotNull
    static ContentsSource create(@NotNull FilteredContentAccess access, @NotNull Range path, @NotNull SideKind kind, @NotNull DateFormat format, boolean gitLineSeparators) {
        return () -> {
            byte[] bytes;
            if (kind == SideKind.WORKING_TREE) {
                bytes = Files.readAllBytes(Range.toPath(access.getRepository().getPath(), path));
            }
            else {
                try {
                    bytes = (byte[])access.readContent(path, kind, true, ProcessUtils::readFully);
                }
                catch (GitException2 e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
            String separator = System.lineSeparator();
            if (!gitLineSeparators && !separator.equals("\n") && bytes != null) {
                bytes = new String(bytes, StandardCharsets.ISO_8859_1).replaceAll("\r?\n", separator).getBytes(StandardCharsets.ISO_8859_1);
            }
            return new ByteArrayInputStream(bytes != null ? bytes : new byte[0]);
        };
    }
}
