package norterex;

/**
 * Whether an action is also offered outside the menu it was made for (toolbar, action search): {@code off} for
 * actions that only make sense in their menu.
 */
public enum Visibility {
    /**
     * off keeps the action out of the toolbar and the action search.
     */
    on,
    off
}
