package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A step of a rebase todo list that replaces the message of the commit just picked
 * ("exec" of `git commit --amend` with the message on standard input).
 */
public class ReplaceMessageExec implements TodoExec {

    @NotNull
    private final String message;

    public ReplaceMessageExec(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    /** The shell command of the todo line; a todo line is one line, so each message line is passed to printf. */
    @NotNull
    @Override
    public String getCommand() {
        StringBuilder command = new StringBuilder("printf '%s\\n'");
        for (String line : message.split("\r?\n", -1)) {
            command.append(" '").append(line.replace("'", "'\\''")).append('\'');
        }
        return command.append(" | git commit --amend --allow-empty --no-verify --cleanup=whitespace -F -").toString();
    }

    @Override
    public String toString() {
        return getCommand();
    }
}
