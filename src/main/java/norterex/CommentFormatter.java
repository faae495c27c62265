package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The one-line label of a comment in menus: "author: first line", shortened to the length the settings allow. */
final class CommentFormatter {
    static final String MAX_LENGTH_KEY = "comment.menuLabelLength";

    private CommentFormatter() {
    }

    @NotNull
    static String format(@NotNull CommentNode comment, @Nullable ViewSettings settings) {
        int maxLength = settings != null ? settings.getInt(MAX_LENGTH_KEY, 60) : 60;
        String text = comment.getText().strip();
        int lineEnd = text.indexOf('\n');
        if (lineEnd >= 0) {
            text = text.substring(0, lineEnd).strip() + " ...";
        }
        if (text.length() > maxLength) {
            text = text.substring(0, Math.max(0, maxLength - 3)) + "...";
        }
        return comment.getAuthor() + ": " + text;
    }
}
