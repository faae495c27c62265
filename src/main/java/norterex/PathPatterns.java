package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** The paths ({@link Range}s) a scan takes in and those it leaves out. */
public interface PathPatterns {
    /**
     * Each element is a Range.
     */
    @NotNull
    Collection getIncludes();

    @NotNull
    Collection getExcludes();
}
