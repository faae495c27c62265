package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Which file of which repository the diff pane shows, and where its two sides come from. */
public interface PreviewSpec {
    @NotNull
    Range getRepoPath();

    @NotNull
    RepoKey getRepoKey();

    /** The two sides, or {@code null} when there is nothing to compare. */
    @Nullable
    StreamsInfo createStreams(@NotNull FilteredContentAccess contentAccess) throws GitException2;

    boolean isIgnoreWhitespace();
}
