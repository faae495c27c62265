package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterates over items and, as the result of the work on the current item, reports that work's progress
 * as its share of the progress over all items.
 */
public final class ProgressIterator implements Iterator, CommandResult {

    private static final long SCALE = 1000;

    private final List items;
    private final CommandResult result;
    private int index = -1;

    public ProgressIterator(@NotNull Collection items, @NotNull CommandResult result) {
        this.items = new ArrayList(items);
        this.result = result;
    }

    @Override
    public boolean hasNext() {
        return index + 1 < items.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
        result.setProgress(index * SCALE, items.size() * SCALE);
        return items.get(index);
    }

    @Override
    public void setProgress(long value, long maximum) {
        long done = maximum > 0 ? Math.min(SCALE, value * SCALE / maximum) : 0;
        result.setProgress(Math.max(index, 0) * SCALE + done, items.size() * SCALE);
    }

    @Override
    public void setText(@Nullable String text) {
        result.setText(text);
    }
}
