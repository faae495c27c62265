package norterex;

import org.jetbrains.annotations.NotNull;

/** An action that offers a drop-down menu of related actions (e.g. beside its toolbar button). */
public interface MenuProvider {
    void fillMenu(@NotNull Menu2 menu);
}
