package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Which part of the history the Log loads: at least up to a focused revision, optionally only a path, optionally only matching a text. */
public final class LogFilter {
    public static final LogFilter DEFAULT = new LogFilter(null, null, null);

    @Nullable
    private final Branch focus;
    @Nullable
    private final Range path;
    @Nullable
    private final String text;

    public LogFilter(@Nullable Branch focus, @Nullable Range path, @Nullable String text) {
        this.focus = focus;
        this.path = path;
        this.text = text;
    }

    /** The revision the Log has to include and select, or null. */
    @Nullable
    public Branch getFocus() {
        return focus;
    }

    @Nullable
    public Range getPath() {
        return path;
    }

    @Nullable
    public String getText() {
        return text;
    }

    /** Equal for filters that load the same. */
    @NotNull
    public Object getKey() {
        return Arrays.asList(focus, path, text);
    }

    @Override
    public String toString() {
        return "LogFilter" + getKey();
    }
}
