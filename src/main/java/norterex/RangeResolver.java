package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the common subtree of dragged commits; commits of different subtrees can't be applied at once.
 */
final class RangeResolver {

    private RangeResolver() {
    }

    @Nullable
    static RangeSelection resolve(@NotNull Set ranges, @NotNull UiContext ui) {
        if (ranges.size() == 1) {
            return new RangeSelection((Range) ranges.iterator().next());
        }
        MessageBox.showError("sgCherryPickDifferentSubtrees", CherryPickCommand.getName(), "Can't cherry-pick commits of different subtrees at once.",
                             "Please cherry-pick the commits of each subtree separately.", false, ui);
        return null;
    }
}
