package norterex;

/**
 * How the result (output) of a finished command is presented to the user.
 */
public interface ResultHandler {
    /** Whether the output is shown in a dialog even if the command succeeded. */
    boolean isPrompt();
}
