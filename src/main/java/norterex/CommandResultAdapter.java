package norterex;

import org.jetbrains.annotations.NotNull;

/** Moves a command's progress bar along with the progress lines that git prints while fetching objects. */
final class CommandResultAdapter {
    private CommandResultAdapter() {
    }

    @NotNull
    static ProgressLineTracker adapt(@NotNull CommandResult result) {
        return new ProgressLineTracker(result, "Counting objects:", "Compressing objects:", "Receiving objects:", "Resolving deltas:", "Updating files:");
    }
}
