package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a list item shows and does, apart from the widget: the item attaches itself as the model's view. */
public interface ListItemModel {
    @NotNull
    String getId();

    void attach(@NotNull ListItemView view);

    boolean canSelect(@NotNull ItemContext context);

    void onActivated(@NotNull ItemContext context);

    boolean canDrop(@NotNull ItemContext context);

    int compareItems(@NotNull ItemContext context);

    @Nullable
    ItemDescriptor getDescriptor();

    /** The window's action context changed (e.g. its selection): the model updates its view from it. */
    void updateContext(@NotNull ActionEvent event);
}
