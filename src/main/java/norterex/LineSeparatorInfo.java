package norterex;

import org.jetbrains.annotations.NotNull;

/** The line separator that edited lines of a file are written with. */
public enum LineSeparatorInfo {
    LF("\n"),
    CRLF("\r\n"),
    CR("\r");

    private final String separator;

    LineSeparatorInfo(@NotNull String separator) {
        this.separator = separator;
    }

    @NotNull
    public String getSeparator() {
        return separator;
    }
}
