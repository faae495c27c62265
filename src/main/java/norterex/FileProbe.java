package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which problem warnings are wanted for a repository: git config norterex.warn-for-&lt;key&gt; (the repository's
 * config over the user's), on unless set to false.
 */
public final class FileProbe {

    private final ReadableConfig config;

    private FileProbe(@NotNull ReadableConfig config) {
        this.config = config;
    }

    @NotNull
    public static FileProbe of(@NotNull Path repo) {
        Path gitDir = RepoConfig.getGitDir(new RepoKey(repo));
        FileBasedConfig user = new FileBasedConfig(FS.DETECTED.userHome().toPath().resolve(".gitconfig").toFile(), FS.DETECTED);
        FileBasedConfig local = new FileBasedConfig(user, gitDir.resolve("config").toFile(), FS.DETECTED);
        try {
            user.load();
            local.load();
        }
        catch (IOException | ConfigInvalidException e) {
            // unreadable config: every warning stays on
        }
        return new FileProbe(new ReadableConfig(local));
    }

    /** Whether the warning {@code key} (e.g. "git-replace") is wanted. */
    @Nullable
    public Boolean get(@NotNull String key) {
        return config.getBoolean("norterex", null, "warn-for-" + key, true);
    }
}
