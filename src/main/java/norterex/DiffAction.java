package norterex;

import org.jetbrains.annotations.NotNull;

/** Work done on the two texts of a diff editor once they show new content (e.g. placing the carets). */
public abstract class DiffAction {
    /** @param compare whether the editor compares the texts (as opposed to showing one of them) */
    public abstract void apply(@NotNull ComparePair pair, boolean compare);
}
