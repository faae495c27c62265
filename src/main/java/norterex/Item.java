package norterex;

import org.jetbrains.annotations.Nullable;

/** A selected item of a view, holding the value it stands for. */
public interface Item<T> {
    @Nullable T get();
}
