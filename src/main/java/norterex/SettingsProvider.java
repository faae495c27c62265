package norterex;

import org.jetbrains.annotations.NotNull;

/** Gives the fetch settings of a repository. */
@FunctionalInterface
public interface SettingsProvider {
    /** The repository's settings over the user's global git config (~/.gitconfig). */
    SettingsProvider DEFAULT = context -> FetchSettings.forRepo(context.getGitDir(), Settings.HOME_DIR.resolve(".gitconfig"));

    @NotNull
    FetchSettings getFetchSettings(@NotNull RepoContext4 context) throws GitException2;
}
