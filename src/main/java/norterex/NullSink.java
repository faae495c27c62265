package norterex;

import org.jetbrains.annotations.NotNull;

/** Writes a message as it is; subclasses turn parts of it into links. */
class NullSink {
    static final NullSink instance = new NullSink();

    void write(@NotNull String text, @NotNull LogWriter out) {
        out.write(text);
    }
}
