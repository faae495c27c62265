package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/** The new contents of a file, built from edited lines: each line ends with the file's line separator. */
final class LineWriteRequest {
    private final LineContents lineContents;
    private final LineSeparatorInfo lineSeparatorInfo;

    LineWriteRequest(@NotNull BlockList blockList, @NotNull LineContents lineContents, @NotNull LineSeparatorInfo lineSeparatorInfo) {
        this.lineContents = lineContents;
        this.lineSeparatorInfo = lineSeparatorInfo;
    }

    @NotNull
    byte[] toBytes() {
        StringBuilder text = new StringBuilder();
        for (String line : lineContents.getLines()) {
            text.append(line).append(lineSeparatorInfo.getSeparator());
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
