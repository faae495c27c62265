package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterates over the work items of a command and gives each item an equal share of the command's progress:
 * the progress reported to this iterator while an item is worked on is the progress within that item.
 */
public class CancellableIterator<T> implements Iterator<T>, CommandResult {
    private static final long SCALE = 1000;

    private final List<T> items;
    private final CommandResult result;
    private int index;

    public CancellableIterator(@NotNull Collection<T> items, @NotNull CommandResult result) {
        this.items = new ArrayList<>(items);
        this.result = result;
    }

    @Override
    public boolean hasNext() {
        return index < items.size();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        result.setProgress(index * SCALE, items.size() * SCALE);
        return items.get(index++);
    }

    @Override
    public void setProgress(long value, long maximum) {
        long done = Math.max(0, index - 1) * SCALE;
        long current = maximum > 0 ? Math.min(SCALE, value * SCALE / maximum) : 0;
        result.setProgress(done + current, Math.max(1, items.size()) * SCALE);
    }

    @Override
    public void setText(@Nullable String text) {
        result.setText(text);
    }
}
