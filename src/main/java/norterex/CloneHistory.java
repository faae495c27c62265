package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the clone and open dialogs remember between uses. */
public interface CloneHistory {

    @Nullable
    Path getLastClonedRepositoryPath();

    void setLastClonedRepositoryPath(@NotNull Path path);

    @Nullable
    Path getLastRepositoryPath();

    void setLastRepositoryPath(@NotNull Path path);

    /** The URLs cloned last, newest first. */
    List getLastClonedUrls();

    boolean isLastSvnUseStandardLayout();

    void setLastSvnUseStandardLayout(boolean standardLayout);
}
