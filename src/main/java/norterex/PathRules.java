package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Which paths a path chooser hides: ignored paths and excluded paths. */
public interface PathRules {
    /**
     * True for either check is enough to hide the path from the chooser.
     */
    boolean isIgnored(@NotNull Path path);

    boolean isExcluded(@NotNull Path path);
}
