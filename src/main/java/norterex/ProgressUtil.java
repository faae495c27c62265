package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Progress of one step of a command made of several: step {@code index} (from 0) of {@code count} fills its share
 * of the whole progress bar.
 */
final class ProgressUtil {

    private ProgressUtil() {
    }

    @NotNull
    static CommandResult subProgress(@NotNull CommandResult whole, long index, long count) {
        return new CommandResult() {
            @Override
            public void setProgress(long value, long maximum) {
                if (maximum > 0) {
                    whole.setProgress(index * maximum + Math.min(value, maximum), count * maximum);
                }
            }

            @Override
            public void setText(@Nullable String text) {
                whole.setText(text);
            }
        };
    }
}
