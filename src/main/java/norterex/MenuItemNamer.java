package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives menu item names.
 */
public interface MenuItemNamer {
	/**
	 * Gives the name of the menu item for the given action.
	 * @param action Cannot be null.
	 * @return Non-null.
	 */
	@NotNull
	String getMenuItemName(@NotNull final ActionId action);
}
