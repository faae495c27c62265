package norterex;

import org.jetbrains.annotations.NotNull;

/** Labels shared by several dialogs. */
final class TextLabels {
    private TextLabels() {
    }

    @NotNull
    static String renameLabel() {
        return "New name";
    }
}
