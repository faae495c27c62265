package norterex;

import org.jetbrains.annotations.NotNull;

/** The journal text of a repository's current state. */
public final class JournalEntry {
    @NotNull
    private final String text;

    public JournalEntry(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
