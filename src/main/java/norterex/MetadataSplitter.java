package norterex;

import org.jetbrains.annotations.NotNull;

/** Finds the trailing metadata paragraph (e.g. git-svn-id) of a commit message. */
final class MetadataSplitter {
    private MetadataSplitter() {
    }

    /** Git-svn puts its metadata after an empty line. */
    @NotNull
    static String defaultSeparator() {
        return "\n\n";
    }

    /** The message, checked to end in a paragraph after {@code separator}; fails for a message without one. */
    @NotNull
    static String split(@NotNull String message, @NotNull String separator) throws ValueFormatException {
        String text = message.replaceAll("\\s+$", "");
        int i = text.lastIndexOf(separator);
        if (i < 0 || i + separator.length() >= text.length()) {
            throw new ValueFormatException("The message has no metadata paragraph.");
        }
        return message;
    }
}
