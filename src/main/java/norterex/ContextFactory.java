package norterex;

import org.jetbrains.annotations.NotNull;

/** Told when edited lines of a diff side were saved, so that the views showing the file reload it. */
public interface ContextFactory {
    void linesWritten(@NotNull RefKeyPath contentsKey);
}
