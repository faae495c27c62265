package norterex;

import org.jetbrains.annotations.Nullable;

/** The line separators found in a file's contents. */
public enum LineSeparator {
    LF(LineSeparatorInfo.LF),
    CRLF(LineSeparatorInfo.CRLF),
    CR(LineSeparatorInfo.CR),
    MIXED(null),
    // no line break at all: new lines get LF
    NONE(LineSeparatorInfo.LF);

    private final LineSeparatorInfo separatorInfo;

    LineSeparator(@Nullable LineSeparatorInfo separatorInfo) {
        this.separatorInfo = separatorInfo;
    }

    /** The separator to write lines with; none when the file mixes separators. */
    @Nullable
    public LineSeparatorInfo getSeparatorInfo() {
        return separatorInfo;
    }
}
