package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs an action on a Log item that is one side of the conflict being resolved only after the user confirmed it. */
final class ConflictGuard {
    private ConflictGuard() {
    }

    static void guard(@Nullable ConflictSides sides, @NotNull UiContext ui, @NotNull Runnable action) {
        if (!ConflictSides.hasResolution(sides, true) && !ConflictSides.hasResolution(sides, false)) {
            action.run();
            return;
        }
        if (MessageBox.confirm("sgConflictSideCheckout", "Check Out", "Do you want to leave the conflict resolution?",
                               "The selected commit is a side of the conflict you are resolving. Checking it out abandons the resolution in the working tree.",
                               "Check Out", true, ui)) {
            action.run();
        }
    }
}
