/*
 * Compares Range paths by splitting them at '/' and comparing the segments in turn. When one path
 * is a prefix of the other, the shorter one comes first.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Orders repository paths segment by segment, so that a directory comes right before its contents. */
public final class PathOrder implements Comparator<Range> {
    public static final PathOrder INSTANCE = new PathOrder();
    public static final PathOrder COMPARATOR = INSTANCE;
    public static final PathOrder ORDER = INSTANCE;
    public static final PathOrder DEFAULT = INSTANCE;

    private PathOrder() {
    }

    @NotNull
    public static List sort(@NotNull Collection paths) {
        // Returns a sorted copy and leaves the input alone. Its elements must be Range objects, or
        // compare throws ClassCastException.
        List<Range> list = new ArrayList<>(paths);
        list.sort(INSTANCE);
        return list;
    }

    @Override
    public int compare(Range first, Range second) {
        String[] a = first.getPath().split("/");
        String[] b = second.getPath().split("/");
        // Unlike plain string order, "a/b" sorts before "a.txt": segment "a" precedes "a.txt",
        // whereas character-wise '.' precedes '/'.
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int result = a[i].compareTo(b[i]);
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(a.length, b.length);
    }
}
