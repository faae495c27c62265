/*
 * Opens a repository watch over a path, using a journal store in the repository's store directory,
 * an empty list, the default scan policy and the git refs ignore filter. An IOException from
 * opening propagates to the caller.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectStateFactory {
      public static @Nullable RepoWatch create(
          @NotNull Path path, @NotNull WatchSettings watchSettings,
          @NotNull ProgressMonitor2 progressSink)
          throws IOException {
        return RepoWatch.open(
            path,
            JournalStoreFactory.open(path, RepoGraph.storeDir(path)),
            Collections.emptyList(),
            watchSettings,
            ScanPolicy.DEFAULT,
            GitRefsIgnoreFilter.INSTANCE,
            progressSink
        );
      }
}
