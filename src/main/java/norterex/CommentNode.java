package norterex;

import java.text.DateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A comment on a commit (e.g. from a pull-request review), shown in the commit's info and offered in its context menu. */
public final class CommentNode implements InfoSection {
    private final String author;
    private final String text;
    @Nullable
    private final Date date;
    private final boolean hidden;
    private final boolean marked;

    public CommentNode(@NotNull String author, @NotNull String text, @Nullable Date date, boolean hidden, boolean marked) {
        this.author = author;
        this.text = text;
        this.date = date;
        this.hidden = hidden;
        this.marked = marked;
    }

    @NotNull
    public String getAuthor() {
        return author;
    }

    @NotNull
    public String getText() {
        return text;
    }

    /** Hidden comments (e.g. resolved or outdated ones) are neither shown nor offered. */
    public boolean isHidden() {
        return hidden;
    }

    /** Marked comments are the ones the user has flagged (e.g. unread). */
    public boolean isMarked() {
        return marked;
    }

    @Override
    public boolean isPrintable() {
        return !hidden;
    }

    @Override
    public boolean printWithDate(@NotNull DescriptionBuilder builder, @NotNull DateFormat dateFormat) {
        if (!isPrintable()) {
            return false;
        }
        builder.append(author);
        if (date != null) {
            builder.append(", " + dateFormat.format(date));
        }
        return true;
    }

    @Override
    public void printInfo(@NotNull DescriptionBuilder builder) {
        builder.append(text);
    }
}
