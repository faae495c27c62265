package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentMenuProvider extends CommentTextProvider {

  @Nullable String getMenuLabel(@NotNull CommentEntry comment);

  @Nullable ActionBase createMenuItem(@NotNull String label,
                                @NotNull CommentEntry comment,
                                @NotNull TreeItem commit,
                                @NotNull SelectionModel model);
}
