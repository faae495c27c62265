/*
 * Hint suggesting that the configured Git executable be replaced by the bundled one. The text
 * names both versions only when bundledGitNewer is set. The "Use bundled Git" link is always
 * shown, and the remind-later link only when bundledGitIsNewer is set. Choosing the bundled Git
 * stores gitPath as the executable. Each postponement doubles a period kept in ViewSettings, up to
 * a year.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.BackgroundWindowName;
import norterex.DescriptionBuilder;
import norterex.GitExecutableSettings;
import norterex.HintBase;
import norterex.HintLifetime;
import norterex.HintState;
import norterex.ReappearStrategy;
import norterex.ViewSettings;

class BundledGitNewerHint extends HintBase {

    final StartupChecks outer;
    /**
     * Controls only the version wording in the description.
     */
    final boolean bundledGitNewer;
    final String newerVersion;
    final String configuredVersion;
    /**
     * Controls only whether remind-later is offered. It is separate from bundledGitNewer.
     */
    final boolean bundledGitIsNewer;
    final GitExecutableSettings gitConfig;
    /**
     * The executable stored when the user picks the bundled Git.
     */
    final Path gitPath;
    final ViewSettings settings;

    /**
     * Derived through linkKey; onLinkClicked compares against this exact value.
     */
    private final String useBundledGitKey = linkKey("useBundledGit");

    BundledGitNewerHint(StartupChecks outer,
                        String id, String title, String description,
                        HintLifetime lifetime, HintState state, boolean isAllowResolve, ReappearStrategy reappearStrategy,
                        boolean bundledGitNewer, String newerVersion, String configuredVersion, boolean bundledGitIsNewer,
                        GitExecutableSettings settings, Path gitPath, ViewSettings viewSettings) {
        super(id, title, description, lifetime, state, isAllowResolve, reappearStrategy);
        this.outer = outer;
        this.bundledGitNewer = bundledGitNewer;
        this.newerVersion = newerVersion;
        this.configuredVersion = configuredVersion;
        this.bundledGitIsNewer = bundledGitIsNewer;
        this.gitConfig = settings;
        this.gitPath = gitPath;
        this.settings = viewSettings;
    }

    @Override
    public void buildDescription(@NotNull DescriptionBuilder descriptionBuilder) {
        descriptionBuilder.append(BackgroundWindowName.get() + " contains a bundled Git");
        if (bundledGitNewer) {
            descriptionBuilder.append(" which is ");
            descriptionBuilder.appendEmphasized("newer");
            descriptionBuilder.append(" (" + newerVersion + ") than the currently configured one (" + configuredVersion + ").");
        } else {
            descriptionBuilder.append(".");
        }
        descriptionBuilder.appendLineBreaks(2);
        descriptionBuilder.append("You can select the used Git executable in the " + BackgroundWindowName.get() +" preferences.");
        descriptionBuilder.appendLineBreaks(2);
        descriptionBuilder.appendLink("Use bundled Git", useBundledGitKey);
        if (bundledGitIsNewer) {
            appendSeparator(descriptionBuilder);
            appendRemindLaterLink(descriptionBuilder);
        }
    }

    @Override
    public void onLinkClicked(@NotNull String key) {
        if (key.equals(useBundledGitKey)) {
            // The setting is written first, then the hint closes with false, unlike onDismiss,
            // which passes true.
            gitConfig.setGitExecutable(gitPath);
            close(false);
        } else {
            super.onLinkClicked(key);
        }
    }

    // doubles the stored period each time, up to a year
    @Override
    protected void postpone() {
        int initDays = 7;
        final String key = "bundledGitIsNewerPeriod";
        // A stored value below seven, or none at all, counts as seven.
        int currentPeriod = Math.max(settings.getInt(key, initDays), initDays);
        postponeDays(currentPeriod);
        // The period doubles each time with a cap. For example: 7 is used and 14 stored, then 28,
        // 56, 112 and 224, and after that min(365, 448) = 365, which then stays at 365.
        settings.setInt(key, Math.min(365, 2 * currentPeriod));
    }

    @Override
    public void onDismiss() {
        close(true);
    }
}
