package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A "name: value" line that ends a commit message (e.g. "git-svn-id: <url>@<rev> <uuid>"). */
public final class MetadataTag {
    private final String name;

    public MetadataTag(@NotNull String name) {
        this.name = name;
    }

    /** The message followed by a blank line and the tag line. */
    @NotNull
    public String embed(@Nullable String message, @NotNull String value) {
        String text = message == null ? "" : message.replaceAll("\\s+$", "");
        return (text.isEmpty() ? "" : text + "\n\n") + name + ": " + value + "\n";
    }

    /** The value of the last tag line of the message, null if it has none. */
    @Nullable
    public String find(@NotNull String message) {
        int start = indexOf(message);
        if (start < 0) {
            return null;
        }
        int end = message.indexOf('\n', start);
        return message.substring(start + name.length() + 2, end < 0 ? message.length() : end).trim();
    }

    /** The message up to its last tag line; all of it if it has none. */
    @NotNull
    public String extract(@NotNull String message) {
        int start = indexOf(message);
        return start < 0 ? message : message.substring(0, start);
    }

    private int indexOf(@NotNull String message) {
        String prefix = name + ": ";
        if (message.startsWith(prefix) && message.lastIndexOf("\n" + prefix) < 0) {
            return 0;
        }
        int i = message.lastIndexOf("\n" + prefix);
        return i < 0 ? -1 : i + 1;
    }

    @Override
    public String toString() {
        return name;
    }
}
