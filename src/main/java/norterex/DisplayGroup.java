package norterex;

import org.jetbrains.annotations.NotNull;

/** The texts a changes view shows together, with their review comments. */
public interface DisplayGroup {
    void addListener(@NotNull DisplayGroupListener listener);

    @NotNull
    CommentView getCommentView();
}
