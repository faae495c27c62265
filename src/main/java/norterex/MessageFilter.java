package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Rewrites a commit message while commits are recreated; returns the new message. */
interface MessageFilter {
    String filterMessage(@NotNull PersonIdent originalAuthor, @NotNull PersonIdent originalCommitter, @Nullable String originalEncoding,
                         @NotNull String entryName, long timestamp, @Nullable String message);
}
