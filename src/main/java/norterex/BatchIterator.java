package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/** Iterates over the batches of a command run in parts, showing in the command result how many are done. */
final class BatchIterator implements Iterator {
    private final @NotNull List batches;
    private final @NotNull CommandResult commandResult;
    private int next;

    BatchIterator(@NotNull List batches, @NotNull CommandResult commandResult) {
        this.batches = batches;
        this.commandResult = commandResult;
    }

    @Override
    public boolean hasNext() {
        if (next >= batches.size()) {
            commandResult.setProgress(batches.size(), batches.size());
            return false;
        }
        return true;
    }

    @Override
    public Object next() {
        if (next >= batches.size()) {
            throw new NoSuchElementException();
        }
        commandResult.setProgress(next, batches.size());
        return batches.get(next++);
    }
}
