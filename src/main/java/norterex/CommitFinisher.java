package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

/**
 * After a commit: remembers in the repository's configuration whether it was signed off, so that the next commit
 * of the repository offers the same choice ({@link #isSignOff}).
 */
final class CommitFinisher {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.commit");
    private static final String SECTION = "norterex";
    private static final String SUBSECTION = "commit";
    private static final String NAME = "signOff";

    private CommitFinisher() {
    }

    static void apply(@NotNull RepoConfig repo, boolean signOff) {
        if (isSignOff(repo) == signOff) {
            return;
        }
        StoredConfig config = repo.getRepository().getConfig();
        config.setBoolean(SECTION, SUBSECTION, NAME, signOff);
        try {
            config.save();
        } catch (IOException e) {
            LOG.warn("Could not store " + SECTION + "." + SUBSECTION + "." + NAME + " in " + repo.getPath() + ": " + e.getMessage());
        }
    }

    static boolean isSignOff(@NotNull RepoConfig repo) {
        return repo.getRepository().getConfig().getBoolean(SECTION, SUBSECTION, NAME, false);
    }
}
