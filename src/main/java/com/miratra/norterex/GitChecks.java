package com.miratra.norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ConfirmActionPair;
import norterex.GitExecutableSettings;
import norterex.GitExecutableValidator;
import norterex.HintBase;
import norterex.HintLifetime;
import norterex.HintState;
import norterex.PreferencesOpener;
import norterex.ReappearStrategy;
import norterex.RepoLocator;

// the start-up check of the configured Git executable: a hint when it is older than GitHub needs
public final class GitChecks {

    private final HintState state;
    private final GitExecutableSettings settings;
    private final PreferencesOpener preferences;

    public GitChecks(@NotNull HintState state, @NotNull GitExecutableSettings settings, @NotNull PreferencesOpener preferences) {
        this.state = state;
        this.settings = settings;
        this.preferences = preferences;
    }

    // the hint for a Git older than GitExecutableValidator.MIN_VERSION, null for a recent one or none that runs;
    // bundledGit is the Git that comes with the program (its path and version), if there is one
    @Nullable
    public HintBase checkVersion(@NotNull RepoLocator git, @Nullable ConfirmActionPair<Path, String> bundledGit) {
        String version = git.getGitVersion();
        if (version == null || GitExecutableValidator.compareVersions(version, GitExecutableValidator.MIN_VERSION) >= 0) {
            return null;
        }
        boolean bundledUsable = bundledGit != null && bundledGit.second != null
                && GitExecutableValidator.compareVersions(bundledGit.second, GitExecutableValidator.MIN_VERSION) >= 0;
        return new OutdatedGitHint(this, "outdatedGit", "Outdated Git", "Git " + version + " might cause problems with GitHub",
                HintLifetime.PERMANENT, state, true, ReappearStrategy.NEXT_START,
                Paths.get(git.getCommand()), version, bundledUsable, bundledGit, settings, preferences);
    }
}
