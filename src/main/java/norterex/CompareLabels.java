package norterex;

import org.jetbrains.annotations.NotNull;

/** Texts of the Compare preferences page. */
final class CompareLabels {
    private CompareLabels() {
    }

    public static @NotNull String title() {
        return "Compare";
    }
}
