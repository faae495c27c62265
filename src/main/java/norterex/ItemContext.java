package norterex;

import org.jetbrains.annotations.NotNull;

/** The list an item lives in: it gives its items the window's action context and learns of their events. */
public interface ItemContext extends BaseContext {
    /** What the items' actions work on (in a repository window its {@link ActionEvent}). */
    @NotNull
    Object getActionHandler();

    void dispatchEvent(@NotNull AbstractListItem item, @NotNull ItemEvent event);
}
