package norterex;

import org.jetbrains.annotations.Nullable;

/** The control a {@link FileViewBase} shows a file's diff in. */
interface DiffComposite {
    /** Shows that diff; null clears the control. */
    void show(@Nullable DiffView view);
}
