package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Takes over a selected repository root as a whole (rather than its selected files): e.g. comparing or committing
 * the whole working tree of the selected root.
 */
public interface PathFilter {

    /** Whether {@code root} is taken as a whole. */
    boolean canHandle(@Nullable Object root);

    /** Handles {@code root} as a whole; false if it is not taken over, so that the caller goes on with the files. */
    boolean handle(@Nullable Object root);
}
