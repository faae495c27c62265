package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/** The sink of the messages shown for one root: issue keys ("ABC-123", "#123") become links, the rest goes on to {@link #writer}. */
final class LogRouter extends NullSink {
    private static final Pattern ISSUE_KEY = Pattern.compile("\\b[A-Z][A-Z0-9_]+-\\d+\\b|#\\d+\\b");

    final FileRoot root;
    final NullSink writer;

    LogRouter(@NotNull FileRoot root, @NotNull NullSink writer) {
        this.root = root;
        this.writer = writer;
    }

    @Override
    void write(@NotNull String text, @NotNull LogWriter out) {
        LogSink sink = new RoutingLogSink(this, out, out);
        Matcher matcher = ISSUE_KEY.matcher(text);
        int last = 0;
        while (matcher.find()) {
            if (matcher.start() > last) {
                sink.write(text.substring(last, matcher.start()));
            }
            sink.write(matcher.group(), matcher.group());
            last = matcher.end();
        }
        if (last < text.length()) {
            sink.write(text.substring(last));
        }
    }
}
