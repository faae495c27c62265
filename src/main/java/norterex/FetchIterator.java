package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** Iterates over the remotes to fetch from, each taking an equal share of the progress. */
public final class FetchIterator extends CancellableIterator<RefInfo> {
    public FetchIterator(@NotNull Collection remotes, @NotNull CommandResult result) {
        super(remotes, result);
    }
}
