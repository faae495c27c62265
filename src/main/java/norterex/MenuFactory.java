package norterex;

import org.jetbrains.annotations.NotNull;

public final class MenuFactory {
    private MenuFactory() {
    }

    /** Adds the sub menu {@code label} with {@code actions} to {@code parent} and returns it. */
    @NotNull
    public static Menu2 createSubMenu(@NotNull String label, @NotNull Menu2 parent, @NotNull ActionBase... actions) {
        Menu2 menu = parent.addSubMenu(label);
        for (ActionBase action : actions) {
            menu.add(action);
        }
        return menu;
    }
}
