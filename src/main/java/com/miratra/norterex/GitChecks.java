package com.miratra.norterex;

import java.nio.file.Files;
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
import norterex.ViewSettings;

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

    // the hint to use the bundled Git when it is newer than the configured one (an outdated one has its own hint); null otherwise
    @Nullable
    public HintBase checkBundled(@NotNull RepoLocator git, @Nullable ConfirmActionPair<Path, String> bundledGit, @NotNull ViewSettings viewSettings) {
        String version = git.getGitVersion();
        if (bundledGit == null || bundledGit.second == null || version == null || bundledGit.first.equals(settings.getGitExecutable())
            || GitExecutableValidator.compareVersions(version, GitExecutableValidator.MIN_VERSION) < 0
            || GitExecutableValidator.compareVersions(bundledGit.second, version) <= 0) {
            return null;
        }
        return new BundledGitNewerHint(null, "bundledGitNewer", "Bundled Git", "The bundled Git is newer", HintLifetime.PERMANENT, state, true,
                ReappearStrategy.NEXT_START, true, bundledGit.second, version, true, settings, bundledGit.first, viewSettings);
    }

    // the Git that comes with the program: <installDir>/git/bin/git and its version, null when there is none that runs
    @Nullable
    public static ConfirmActionPair<Path, String> findBundledGit(@NotNull Path installDir) {
        Path git = installDir.resolve("git/bin/git");
        String version = Files.isExecutable(git) ? RepoLocator.create(git).getGitVersion() : null;
        return version != null ? new ConfirmActionPair<>(git, version) : null;
    }
}
