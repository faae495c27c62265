/*
 * Keeps the latest 100 operation labels, each prefixed with the local time as HH:mm:ss and two
 * spaces. record puts the new line at the front and drops from the back; getEntries copies under
 * the same lock, so callers get a snapshot in newest-first order.
 */
package norterex;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// the recent operations a window's job runner has started ("12:04:31  Pull"), newest first
public final class OperationLog {

    private static final int MAX_ENTRIES = 100;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Deque<String> entries = new ArrayDeque<>();

    public synchronized void record(@NotNull String operation) {
        entries.addFirst(LocalTime.now().format(TIME) + "  " + operation);
        // Example: the 101st record pushes the size to 101 and removes the oldest line at the
        // back.
        if (entries.size() > MAX_ENTRIES) {
            entries.removeLast();
        }
    }

    @NotNull
    public synchronized List<String> getEntries() {
        return new ArrayList<>(entries);
    }
}
