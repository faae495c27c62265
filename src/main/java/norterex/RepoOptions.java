package norterex;

import org.jetbrains.annotations.NotNull;

/** How the commit messages of a repository are read: where the message ends and tool metadata (e.g. git-svn-id) begins. */
public interface RepoOptions {
    /** Messages without metadata. */
    RepoOptions DEFAULT = message -> new ParseResult(message, null);

    @NotNull ParseResult parseCommitMessageAndMetaData(@NotNull String message);
}
