package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A selection of one item of a view; the value is the item's model object (e.g. an outgoing commit).
 */
public interface ItemSelection {
    @Nullable
    Object getValue();
}
