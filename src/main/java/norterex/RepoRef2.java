package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** A repository entry of the repositories list (the repository tree). */
public interface RepoRef2 extends RepoHandle {

    /** When the repository at {@code root} was last worked on: the newest of its index, HEAD and HEAD reflog, else the folder's time. */
    static long getLastModified(@NotNull Path root) {
        long lastModified = 0;
        for (String name : new String[]{".git/index", ".git/HEAD", ".git/logs/HEAD", ".hg/dirstate"}) {
            try {
                Path file = root.resolve(name);
                if (Files.exists(file)) {
                    lastModified = Math.max(lastModified, Files.getLastModifiedTime(file).toMillis());
                }
            }
            catch (IOException ignored) {
                // an unreadable file does not count
            }
        }
        if (lastModified == 0) {
            try {
                lastModified = Files.getLastModifiedTime(root).toMillis();
            }
            catch (IOException ignored) {
                // unknown
            }
        }
        return lastModified;
    }

    @NotNull
    String getName();

    /** Git (true) or Mercurial (false). */
    boolean isGitRepo();

    /** Whether the repository is open in a window. */
    boolean isOpen();

    /** Whether background work (fetch, poll) is enabled for it. */
    boolean isEnabled();

    /** Whether the background work only polls the remote instead of fetching. */
    boolean isPollOnly();

    /** Whether it has remotes to fetch from. */
    boolean isFetchable();

    /** Whether it has been removed from the list. */
    boolean isRemoved();

    boolean supportsWorktrees();
}
