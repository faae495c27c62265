/*
 * Hint warning that the configured Git executable is older than
 * GitExecutableValidator.MIN_VERSION. The text shows the path and the version. When bundled Git is
 * available, it names that Git and offers a link that stores its path as the executable and closes
 * the hint. The preferences link opens the executable page and leaves the hint open. All other
 * links go to the base class, and remind-later waits a week.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.BackgroundWindowName;
import norterex.ConfirmActionPair;
import norterex.DescriptionBuilder;
import norterex.GitExecutableSettings;
import norterex.GitExecutableValidator;
import norterex.HintBase;
import norterex.HintLifetime;
import norterex.HintState;
import norterex.ImageLoader;
import norterex.PathFormatter;
import norterex.PreferencesOpener;
import norterex.PreferencesPage;
import norterex.ReappearStrategy;

class OutdatedGitHint extends HintBase {

    final GitChecks outer;
    final Path gitPath;
    final String gitVersion;
    final boolean bundledGitAvailable;
    /**
     * Read with first as the executable Path and second as the String shown in the text, hence the
     * casts below.
     */
    final ConfirmActionPair bundledGit;
    final GitExecutableSettings settings;
    final PreferencesOpener preferences;

    private final String useBundledGitKey = linkKey("useBundledGit");
    private final String preferencesKey = linkKey("preferences");

    OutdatedGitHint(GitChecks outer, String id, String title, String description, HintLifetime lifetime, HintState state, boolean isAllowResolve, ReappearStrategy reappearStrategy,
                    Path gitPath, String gitVersion, boolean bundledGitAvailable, ConfirmActionPair bundledGit, GitExecutableSettings settings, PreferencesOpener preferences) {
        super(id, title, description, lifetime, state, isAllowResolve, reappearStrategy);
        this.outer = outer;
        this.gitPath = gitPath;
        this.gitVersion = gitVersion;
        this.bundledGitAvailable = bundledGitAvailable;
        this.bundledGit = bundledGit;
        this.settings = settings;
        this.preferences = preferences;
    }

    @Override
    public void buildDescription(@NotNull DescriptionBuilder descriptionBuilder) {
        descriptionBuilder.append("The Git executable (");
        descriptionBuilder.append(PathFormatter.format(gitPath));
        descriptionBuilder.append(", version ");
        descriptionBuilder.append(gitVersion);
        descriptionBuilder.append(") configured in the ");
        descriptionBuilder.append(BackgroundWindowName.get());
        descriptionBuilder.append(" preferences might cause problems with GitHub.");
        descriptionBuilder.appendLineBreaks(2);
        descriptionBuilder.append("It is recommended to update to at least version ");
        descriptionBuilder.append(GitExecutableValidator.MIN_VERSION);
        // The same flag governs both this wording and the link further down, so the text and the
        // offer always match.
        if (bundledGitAvailable) {
            descriptionBuilder.append(", e.g., by selecting the Git ");
            descriptionBuilder.append((String) bundledGit.second);
            descriptionBuilder.append(" bundled with ");
            descriptionBuilder.append(BackgroundWindowName.get());
        }
        descriptionBuilder.append(".");
        descriptionBuilder.appendLineBreaks(2);
        if (bundledGitAvailable) {
            descriptionBuilder.appendLink("Use bundled Git", useBundledGitKey);
            appendSeparator(descriptionBuilder);
        }
        appendAction("Open Preferences", preferencesKey, descriptionBuilder);
        appendSeparator(descriptionBuilder);
        appendRemindLaterLink(descriptionBuilder);
    }

    @Override
    public void onLinkClicked(@NotNull String key) {
        // Also needs bundledGit to be non-null. Without it, a click on this key skips to the
        // branches below and reaches the base class.
        if (key.equals(useBundledGitKey) && bundledGit != null) {
            settings.setGitExecutable((Path) bundledGit.first);
            close(false);
        } else if (key.equals(preferencesKey)) {
            // Opens in the currently active context; the hint is not closed, so it remains until
            // resolved or postponed.
            preferences.show(PreferencesPage.EXECUTABLE, ImageLoader.getInstance().getActiveContext());
        } else {
            super.onLinkClicked(key);
        }
    }

    @Override
    protected void postpone() {
        // A fixed seven days.
        postponeDays(7);
    }
}
