package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit message split into the message proper and the tool metadata after it (e.g. a git-svn-id line).
 */
public final class ParseResult {

    @NotNull
    private final String message;
    @Nullable
    private final String metadata;

    public ParseResult(@NotNull String message, @Nullable String metadata) {
        this.message = message;
        this.metadata = metadata;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getMetadata() {
        return metadata;
    }
}
