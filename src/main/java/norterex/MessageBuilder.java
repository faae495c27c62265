package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a commit message from its subject line and body.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    @NotNull
    public static String build(@NotNull String subject, @Nullable String body) {
        String trimmedBody = body != null ? body.trim() : "";
        return trimmedBody.isEmpty() ? subject.trim() : subject.trim() + "\n\n" + trimmedBody;
    }
}
