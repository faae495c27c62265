package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// what the output view needs to know about a running git command: its name, its message rules and how to report success
public class CommandSpec {

    private final String name;
    private final String[] progressPrefixes;
    @Nullable
    OutputMessageRules rules;
    @Nullable
    String successMessage;

    public CommandSpec(@NotNull String name, @NotNull String... progressPrefixes) {
        this.name = name;
        this.progressPrefixes = progressPrefixes;
    }

    @NotNull
    public String getName() {
        return name;
    }

    // prefixes of git's progress lines ("Writing objects: ") that update the progress instead of adding output
    @NotNull
    public String[] getProgressPrefixes() {
        return progressPrefixes;
    }

    @Nullable
    public OutputMessageRules getMessageRules() {
        return rules;
    }

    @Nullable
    public String getSuccessMessage() {
        return successMessage;
    }

    public boolean isConfirmSuccess() {
        return successMessage != null;
    }

    // commands without own message rules and success message report only failures
    public boolean isQuiet() {
        return rules == null && successMessage == null && progressPrefixes.length == 0;
    }
}
