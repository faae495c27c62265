/*
 * Fixed English texts for the Abort dialog's title and its three buttons, one static method each;
 * the private constructor keeps the class from being instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the Abort command.
 */
final class AbortMessages {

    private AbortMessages() {
    }

    @NotNull
    static String getTitle() {
        return "Abort";
    }

    @NotNull
    static String getAbortMergeButton() {
        return "Abort Merge";
    }

    @NotNull
    static String getAbortCherryPickButton() {
        return "Abort Cherry-Pick";
    }

    @NotNull
    static String getAbortRevertButton() {
        return "Abort Revert";
    }
}
