package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Helpers for command progress. */
final class CommandResults {
    private CommandResults() {
    }

    /** The progress of step {@code index} of {@code count} equal steps, reported as a part of the whole progress. */
    @NotNull
    static CommandResult subResult(@NotNull CommandResult result, int index, int count) {
        return new CommandResult() {
            @Override
            public void setProgress(long value, long maximum) {
                if (maximum > 0) {
                    result.setProgress(index * maximum + Math.min(Math.max(value, 0), maximum), count * maximum);
                }
            }

            @Override
            public void setText(@Nullable String text) {
                result.setText(text);
            }
        };
    }
}
