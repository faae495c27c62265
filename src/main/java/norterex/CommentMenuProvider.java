/*
 * Decides which comments get menu entries and builds them. A null menu label excludes a comment,
 * and a null item is skipped.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentMenuProvider extends CommentTextProvider {

  @Nullable String getMenuLabel(@NotNull CommentNode comment);

  @Nullable ActionBase createMenuItem(@NotNull String label,
                                @NotNull CommentNode comment,
                                @NotNull GraphNode2 commit,
                                @NotNull SelectionModel model);
}
