package norterex;

import org.jetbrains.annotations.NotNull;

/** Supplies the icon that stands for a state or kind. */
public interface IconProvider {
    @NotNull
    Icon getIcon();
}
