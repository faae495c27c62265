package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where the SVN side of a Git-SVN remote lives: its URL and the root that git-svn-id lines are rewritten to. */
public interface LocationInfo {
    @NotNull
    PathUtil getUrl();

    @Nullable
    PathUtil getRewriteRoot();

    /** A URL that takes the place of {@link #getUrl()} for this session, null for none. */
    @Nullable
    PathUtil getOverride();

    boolean isValid();
}
