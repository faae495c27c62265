package norterex;

import org.jetbrains.annotations.NotNull;

/** Marks written into row labels. */
public final class Glyphs {
    private Glyphs() {
    }

    /** The mark of the current (checked-out) branch. */
    @NotNull
    public static String current() {
        return "\u2713";
    }
}
