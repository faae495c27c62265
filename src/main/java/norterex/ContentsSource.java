package norterex;

import java.io.ByteArrayInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One side of a diff: a file's contents in a revision (BlobContentsSource) or in the working tree. */
public interface ContentsSource extends InputSource {
    /** What the diff reads the side from; a missing side (file added or removed) reads as empty. */
    @NotNull
    static InputSource toProvider(@Nullable ContentsSource source) {
        return source != null ? source : () -> new ByteArrayInputStream(new byte[0]);
    }
}
