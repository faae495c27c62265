package norterex;

import org.jetbrains.annotations.Nullable;

/** Receives the progress of a running command: a fraction done and a text for the progress bar. */
public interface CommandResult {
    CommandResult NONE = new CommandResult() {
        @Override
        public void setProgress(long value, long maximum) {
        }

        @Override
        public void setText(@Nullable String text) {
        }
    };
    CommandResult DEFAULT = NONE;
    CommandResult OK = NONE;

    void setProgress(long value, long maximum);

    void setText(@Nullable String text);
}
