package norterex;

import org.jetbrains.annotations.NotNull;

/** Receives the parts of a message: plain text, or a text shown as a link to {@code link}. */
interface LogSink {
    void write(@NotNull String text);

    void write(@NotNull String text, @NotNull String link);
}
