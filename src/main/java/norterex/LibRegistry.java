/*
 * Holds the ordered action ids that a toolbar shows by default; DEFAULT lists eight entries, from
 * commit through opening the log.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The toolbar entries a window offers before its toolbar is customised. */
public final class LibRegistry {
    public static final LibRegistry DEFAULT = new LibRegistry(List.of(ActionIds.COMMIT, ActionIds.FETCH, ActionIds.PULL, ActionIds.PUSH_MENU, ActionIds.SYNC,
                                                                      ActionIds.STASH_SAVE, ActionIds.STASH_POP, ActionIds.OPEN_LOG));

    @NotNull
    private final List<ActionId> toolbarIds;

    /**
     * The list is stored as given, so later changes a caller makes to a mutable list show through
     * getToolbarIds.
     */
    public LibRegistry(@NotNull List<ActionId> toolbarIds) {
        this.toolbarIds = toolbarIds;
    }

    @NotNull
    public List<ActionId> getToolbarIds() {
        return toolbarIds;
    }
}
