/*
 * Answers whether two repository-relative paths count as a rename, remembering the Git-derived
 * answer for each path pair in an in-memory map. On a miss it locates the configured Git
 * executable, loads its user config file and asks that config for the pair, then stores the
 * result. The caller's own config gives the final answer, with the remembered value passed in. A
 * missing executable ends in false.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Caches the values obtained from the Git executable per pair of strings.
 */
public final class CachingRenameSupport implements RenameSupport {
    /**
     * Maps the NUL-joined key of old and new path to a Boolean; entries are never removed.
     */
    private final Map cache;
    private final GitExecutableProvider gitConfig;

    public CachingRenameSupport(@NotNull final GitExecutableProvider gitConfig) {
        this.cache = new HashMap<>();
        this.gitConfig = gitConfig;
    }

    @Override
    public boolean isRename(@NotNull final ConfigFiles configFiles,
            @NotNull final String oldPath,
            @NotNull final String newPath,
            final boolean onlyRenames) throws GitException2 {
        // NUL separates both parts of the cache key
        Check.isTrue(!oldPath.contains("\0"));
        Check.isTrue(!newPath.contains("\0"));

        try {
            // The NUL checks above keep keys unique: without them old "a\0" with new "b" and old
            // "a" with new "\0b" would both give "a\0\0b".
            final String key = oldPath + "\0" + newPath;
            final boolean isRename;

            final Boolean cached = (Boolean) cache.get(key);
            if (cached != null) {
                isRename = cached;
            } else {
                final RepoLocator repoLocator = gitConfig.getGitExecutable();
                // Nothing is cached on this path, so a later call tries again once an executable
                // is configured.
                if (repoLocator == null) {
                    throw new GitException2("No Git-executable configured.");
                }
                ReadableConfig repoConfig = ConfigFiles.load(RepoLocator.getUserConfigFile(repoLocator));
                isRename = repoConfig.getBoolean(oldPath, newPath, onlyRenames);
                cache.put(key, isRename);
            }

            // Each call consults the caller's config again, even on a cache hit; only the
            // Git-derived part is remembered.
            return configFiles.getConfig().getBoolean(oldPath, null, newPath, isRename);
        } catch (final ExecutableNotFoundException exception) {
            // The whole lookup then counts as "not a rename" instead of an error.
            return false;
        }
    }

    @Override
    public ExecutionEnvironment getEnvironment() {
        return gitConfig.getGitExecutable().getEnvironment();
    }
}
