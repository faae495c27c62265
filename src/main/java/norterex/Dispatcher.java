package norterex;

import org.jetbrains.annotations.NotNull;

/** Writes a message through a sink into a description: plain parts as text, link parts as links. */
final class Dispatcher {
    private Dispatcher() {
    }

    static void dispatch(@NotNull String line, @NotNull NullSink sink, @NotNull DescriptionBuilder description) {
        sink.write(line, new LogWriter() {
            @Override
            public void write(@NotNull String text) {
                description.append(text);
            }

            @Override
            public void write(@NotNull String text, @NotNull String link) {
                description.appendLink(text, link);
            }
        });
    }
}
