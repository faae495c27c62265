/*
 * Supplies fixed English labels for buttons and menu entries, and appends three dots to texts for
 * dialogs or running work. Many methods just forward to another and return the same string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ButtonLabels {

    private static final String ELLIPSIS = "...";

    private ButtonLabels() {
    }

    @NotNull
    public static String ok() {
        return "OK";
    }

    @NotNull
    public static String cancel() {
        return "Cancel";
    }

    @NotNull
    public static String getCancel() {
        return cancel();
    }

    @NotNull
    public static String getCancelLabel() {
        return cancel();
    }

    @NotNull
    public static String defaultLabel() {
        // Gives the Cancel text, like getCancel and getCancelLabel.
        return cancel();
    }

    @NotNull
    public static String defaultText() {
        // Unlike defaultLabel, this gives Remove.
        return "Remove";
    }

    @NotNull
    public static String getClose() {
        return "Close";
    }

    @NotNull
    public static String getConfirmLabel() {
        return "Confirm";
    }

    @NotNull
    public static String getAlternateLabel() {
        return "Continue";
    }

    @NotNull
    public static String checkUpdates() {
        return "Check for Updates";
    }

    // a menu entry or button that opens a dialog
    @NotNull
    public static String withEllipsis(@NotNull String text) {
        // For example, withEllipsis("Commit") gives "Commit...".
        return text + ELLIPSIS;
    }

    @NotNull
    public static String label(@NotNull String text) {
        return withEllipsis(text);
    }

    // a running operation
    @NotNull
    public static String progress(@NotNull String text) {
        // Produces the same string as withEllipsis, using three plain dots rather than one
        // ellipsis character.
        return text + ELLIPSIS;
    }

    @NotNull
    public static String format(@NotNull String text) {
        return progress(text);
    }

    @NotNull
    public static String get(@NotNull String text) {
        return progress(text);
    }

    @NotNull
    public static String toLabel(@NotNull String text) {
        // Returns the text unchanged, as does of.
        return text;
    }

    @NotNull
    public static String of(@NotNull String text) {
        return text;
    }
}
