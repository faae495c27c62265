package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Loads the two sides of a file's diff for the diff pane (off the UI thread). */
public interface PreviewSource {
    @NotNull
    Range getRevision();

    /** The diff, or {@code null} when neither side exists; {@code working} loads it read-only. */
    @Nullable
    PreviewResult loadLines(boolean working, @NotNull CancelFlag cancelFlag) throws IOException, CancellationChecker;
}
