package norterex;

import org.jetbrains.annotations.NotNull;

/** A view of a file's changes that can show review comments and a short message. */
public interface ChangesView {
    @NotNull
    ChangeFilterModel getFilterModel();

    @NotNull
    DisplayGroup getDisplay();

    boolean isCommentMode();

    /** Shows the message in the given slot of the view's message area; an empty text clears it. */
    void showMessage(int slot, @NotNull String message);
}
