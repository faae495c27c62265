package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** Keeps the Branches sidebar's selection of each repository while the program runs. */
public final class AnchorSelectionStore {
    private final Map<RepoKey, AnchorSelection> selections = new HashMap<>();

    @NotNull
    public synchronized AnchorSelection getSelection(@NotNull GitFlowContext view) {
        return selections.computeIfAbsent(view.getRepoKey(), key -> new AnchorSelection());
    }
}
