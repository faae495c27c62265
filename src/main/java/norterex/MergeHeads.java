package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The commits being merged into HEAD, as MERGE_HEAD lists them. */
public final class MergeHeads {
    private final List<CommitId> items;

    public MergeHeads(@NotNull List<CommitId> items) {
        this.items = items;
    }

    @NotNull
    public List<CommitId> getItems() {
        return items;
    }
}
