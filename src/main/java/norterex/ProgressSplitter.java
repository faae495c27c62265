/*
 * Scales the progress of one of several steps into the overall range; split returns the target
 * itself when count is 0 or 1.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Maps the progress of one step (index of count steps) onto its share of the whole. */
final class ProgressSplitter implements CommandResult {
    private final CommandResult target;
    private final long step;
    private final long count;

    private ProgressSplitter(@NotNull CommandResult target, long step, long count) {
        this.target = target;
        this.step = step;
        this.count = count;
    }

    @NotNull
    public static CommandResult split(@NotNull CommandResult target, long step, long count) {
        return count <= 1 ? target : new ProgressSplitter(target, step, count);
    }

    @Override
    public void setProgress(long value, long maximum) {
        // A zero or negative maximum reports nothing.
        if (maximum > 0) {
            // e.g. step 1 of 3 reporting 50 of 100 gives 150 of 300, half the whole; value is
            // capped at maximum, and count × maximum must fit in a long.
            target.setProgress(step * maximum + Math.min(value, maximum), count * maximum);
        }
    }

    @Override
    public void setText(@Nullable String text) {
        target.setText(text);
    }
}
