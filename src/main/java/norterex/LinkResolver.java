package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a reference in a commit message (e.g. "#a1b2c3d") into a link, null if it is none.
 */
public interface LinkResolver {
    @Nullable
    String createLink(@NotNull String linkText);
}
