package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills a popup menu with its items.
 */
@FunctionalInterface
public interface MenuFiller {
    void fill(@NotNull Menu2 menu);
}
