package norterex;

import org.jetbrains.annotations.Nullable;

// the services of a repository window that its actions and action factories use
public interface ActionEnvironment {

    // the window's bookmarks; null in a window without them
    @Nullable
    Object getBookmarkService();
}
