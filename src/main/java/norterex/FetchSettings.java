package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Pull settings of a repository: merge or rebase (`pull.rebase`, `branch.<name>.rebase`, falling back to the
 * global config), prune and submodule update, and whether fetches are forced. Changes are written by {@link #save()}.
 */
public final class FetchSettings {
    private static final String FORCE_SECTION = "fetch";
    private static final String FORCE_KEY = "norterexForce";

    private final FileBasedConfig local;
    private final FileBasedConfig global;
    private boolean localChanged;
    private boolean globalChanged;

    private FetchSettings(@NotNull FileBasedConfig local, @NotNull FileBasedConfig global) {
        this.local = local;
        this.global = global;
    }

    /** The settings of the repository with that .git directory; {@code globalConfig} is the user's global git config file. */
    @NotNull
    public static FetchSettings forRepo(@NotNull Path gitDir, @NotNull Path globalConfig) throws GitException2 {
        FileBasedConfig global = new FileBasedConfig(globalConfig.toFile(), FS.DETECTED);
        FileBasedConfig local = new FileBasedConfig(global, gitDir.resolve("config").toFile(), FS.DETECTED);
        try {
            global.load();
            local.load();
        } catch (IOException | ConfigInvalidException e) {
            throw new GitException2("Could not read the git configuration.", e);
        }
        return new FetchSettings(local, global);
    }

    /** The configured mode for the branch (or its upstream), else the repository's or global `pull.rebase`; null if nothing is configured. */
    @Nullable
    public FetchMode resolve(@Nullable BranchName branch, @Nullable BranchName upstream) throws GitException2 {
        for (BranchName name : new BranchName[]{branch, upstream}) {
            if (name != null && name.isLocal()) {
                FetchMode mode = FetchMode.parse(local.getString("branch", name.getName(), "rebase"));
                if (mode != null) {
                    return mode;
                }
            }
        }
        return FetchMode.parse(local.getString("pull", null, "rebase"));
    }

    public boolean isForce() {
        return local.getBoolean(FORCE_SECTION, FORCE_KEY, false);
    }

    public boolean hasFlag(@NotNull FetchFlag flag) {
        return local.getBoolean(flag.section, flag.key, false);
    }

    /** Sets `pull.rebase` in the repository, or globally (then the repository follows the global value). */
    public void set(boolean rebase, @NotNull ConfigScope scope) {
        if (scope == ConfigScope.GLOBAL) {
            global.setBoolean("pull", null, "rebase", rebase);
            globalChanged = true;
            local.unset("pull", null, "rebase");
        } else {
            local.setBoolean("pull", null, "rebase", rebase);
        }
        localChanged = true;
    }

    /** Sets `branch.<name>.rebase`; null removes it so that `pull.rebase` applies. */
    public void set(@NotNull BranchName branch, @Nullable Boolean rebase) {
        if (rebase == null) {
            local.unset("branch", branch.getName(), "rebase");
        } else {
            local.setBoolean("branch", branch.getName(), "rebase", rebase);
        }
        localChanged = true;
    }

    /** Remembers whether fetches of this repository are forced. */
    public void set(@Nullable Boolean force) {
        if (force == null || !force) {
            local.unset(FORCE_SECTION, null, FORCE_KEY);
        } else {
            local.setBoolean(FORCE_SECTION, null, FORCE_KEY, true);
        }
        localChanged = true;
    }

    public void save() throws GitException2 {
        try {
            if (globalChanged) {
                global.save();
                globalChanged = false;
            }
            if (localChanged) {
                local.save();
                localChanged = false;
            }
        } catch (IOException e) {
            throw new GitException2("Could not write the git configuration.", e);
        }
    }
}
