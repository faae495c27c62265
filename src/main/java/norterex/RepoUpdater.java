package norterex;

import org.jetbrains.annotations.NotNull;

/** Makes the opened repository see what a git command just changed outside it (refs, HEAD). */
final class RepoUpdater {
    private RepoUpdater() {
    }

    static void update(@NotNull RepoConfig config) {
        config.getRepository().getRefDatabase().refresh();
    }
}
