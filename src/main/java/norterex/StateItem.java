package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A file state a compare can show (a revision, the Index, the working tree, ...). */
public interface StateItem {
    boolean isPlaceholder();

    boolean isTemporary();

    @Nullable StateSource getSource();

    boolean isCurrent();

    @NotNull String getName();

    /** Identifies the state among the others of the compare. */
    @NotNull String getKey();

    void describe(@NotNull DescriptionBuilder builder);
}
