/*
 * Hint advising the user to remove redundant credentials now that the GitHub hosting setting uses
 * OAuth. It offers only remind-later and dismiss. Dismiss is routed to postpone as well, so either
 * choice brings the hint back after one day.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.DescriptionBuilder;
import norterex.HintBase;
import norterex.HintLifetime;
import norterex.HintState;
import norterex.ReappearStrategy;

class GitHubOAuthHint extends HintBase {

    final StartupChecks outer;

    GitHubOAuthHint(StartupChecks outer, String id, String title, String description, HintLifetime lifetime, HintState state, boolean isAllowResolve, ReappearStrategy reappearStrategy) {
        super(id, title, description, lifetime, state, isAllowResolve, reappearStrategy);
        this.outer = outer;
    }

    @Override
    public void buildDescription(@NotNull DescriptionBuilder descriptionBuilder) {
        descriptionBuilder.append(                "The GitHub Hosting Provider configuration has been set to OAuth authentication. " +
                "It's recommended to get rid of redundant credentials from the Preferences, section Authentication.");
        descriptionBuilder.appendLineBreaks(2);
        appendRemindLaterLink(descriptionBuilder);
        appendSeparator(descriptionBuilder);
        appendDismissLink(descriptionBuilder);
    }

    @Override
    protected void postpone() {
        // One day, for both remind-later and dismiss.
        postponeDays(1);
    }

    @Override
    public void onDismiss() {
        // Postpones instead of closing, so the hint cannot be dismissed for good.
        postpone();
    }
}
