package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the services of a repository window that its actions and action factories use: the window's jobs (RepoEnvironment) and bookmarks
public interface ActionEnvironment extends RepoEnvironment, ChangeNavigator {

    // the window's bookmarks; null in a window without them
    @Nullable
    Object getBookmarkService();

    // the toolbar entries the window starts with
    @NotNull
    LibRegistry getLibRegistry();
}
