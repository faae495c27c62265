package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commit message conventions: line endings, and the "fixup!" prefix git's auto-squash uses.
 */
public final class Constants2 {

    /** The prefix of a commit message that marks it as a fixup of the commit with the rest as subject. */
    public static final String prefix = "fixup! ";

    private static final String SQUASH_PREFIX = "squash! ";

    private Constants2() {
    }

    /** The text with \n line endings. */
    @NotNull
    public static String normalize(@NotNull String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** What commits are squashed by: the subject without fixup!/squash! prefixes. */
    @NotNull
    public static String keyOf(@NotNull String message) {
        String subject = normalize(message).trim();
        int end = subject.indexOf('\n');
        if (end >= 0) {
            subject = subject.substring(0, end);
        }
        boolean stripped = true;
        while (stripped) {
            stripped = false;
            for (String marker : new String[]{prefix, SQUASH_PREFIX}) {
                if (subject.startsWith(marker)) {
                    subject = subject.substring(marker.length()).trim();
                    stripped = true;
                }
            }
        }
        return subject;
    }
}
