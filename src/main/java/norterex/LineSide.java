package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** One side of a line diff: its lines (without separators), the separators found and whether it is binary. */
public final class LineSide {
    private final List<String> lines;
    private final LineSeparator lineSeparators;
    private final boolean binary;

    LineSide(@NotNull List<String> lines, @NotNull LineSeparator lineSeparators, boolean binary) {
        this.lines = lines;
        this.lineSeparators = lineSeparators;
        this.binary = binary;
    }

    @NotNull
    public List<String> getLines() {
        return lines;
    }

    @NotNull
    public LineSeparator getLineSeparators() {
        return lineSeparators;
    }

    public boolean isBinary() {
        return binary;
    }
}
