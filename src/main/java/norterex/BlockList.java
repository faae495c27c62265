package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The blocks of lines the user changed in one side of a diff, as [start, end) line ranges of the new contents. */
public final class BlockList {
    private final List<int[]> blocks = new ArrayList<>();

    public void add(int startLine, int endLine) {
        blocks.add(new int[]{startLine, endLine});
    }

    public boolean isEmpty() {
        return blocks.isEmpty();
    }
}
