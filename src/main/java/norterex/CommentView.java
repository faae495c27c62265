package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/** The text with review comments: its caret, the comments of the current file, and selecting one of them. */
public interface CommentView {
    @Nullable
    CommentList getCurrentComment();

    @Nullable
    Control getCurrentLine();

    /** The caret's offset in the text. */
    int getCaret();

    /** Selects the comment with the given index of the current comment list. */
    void select(int index);
}
