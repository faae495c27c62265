package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The rows of one side of a text view: the label of each row (its line number) and how the row is coloured. */
public interface TextSource {

    /** The label of the row (its line number; empty for rows that stand for no line). */
    @NotNull
    String getText(int row);

    /** The label of the last line shown up to the row. */
    @NotNull
    String getLastLabel(int row);

    /** The row's background, null for the view's default. */
    @Nullable
    Color getBackground(int row, @NotNull ColorTheme theme);

    /** The row's background, {@code parent} unless the row stands out. */
    @Nullable
    Color getBackgroundOr(int row, @Nullable Color parent, @NotNull ColorTheme theme);

    boolean isUnchanged(int row);
}
