package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The lines of one side of a diff: filled when the diff is computed, written back when the side is edited. */
public final class LineContents {
    private final List<String> lines = new ArrayList<>();

    @NotNull
    public List<String> getLines() {
        return lines;
    }
}
