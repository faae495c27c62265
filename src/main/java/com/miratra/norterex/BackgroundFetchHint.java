/*
 * Hint that offers to turn on background fetching of the open repositories. The description ends
 * with an Enable action, then remind-later and dismiss links. Clicking Enable switches the fetch
 * setting on and closes the hint. Every other link goes to the base class, and remind-later
 * postpones by a fixed week.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.CommandSettings;
import norterex.DescriptionBuilder;
import norterex.HintBase;
import norterex.HintLifetime;
import norterex.HintState;
import norterex.ReappearStrategy;

class BackgroundFetchHint extends HintBase {

    final StartupChecks outer;
    final CommandSettings fetchSettings;

    /**
     * The link key is given to appendAction and compared in onLinkClicked, so both must use this
     * same value.
     */
    private final String enableValue = "enable";

    BackgroundFetchHint(StartupChecks outer, String id, String title, String description, HintLifetime lifetime, HintState state, boolean isAllowResolve, ReappearStrategy reappearStrategy,
                        CommandSettings fetchSettings) {
        super(id, title, description, lifetime, state, isAllowResolve, reappearStrategy);
        this.outer = outer;
        this.fetchSettings = fetchSettings;
    }

    @Override
    public void buildDescription(@NotNull DescriptionBuilder descriptionBuilder) {
        descriptionBuilder.append("When background fetching the currently open repository(s), the Journal will give you a great " +
                "overview of what's happening in your current branch.");
        descriptionBuilder.appendLineBreaks(2);
        descriptionBuilder.append("Background fetching will only happen when NorteRex is idle, so you won't be disturbed.");
        descriptionBuilder.appendLineBreaks(2);
        appendAction("Enable", enableValue, descriptionBuilder);
        appendSeparator(descriptionBuilder);
        appendRemindLaterLink(descriptionBuilder);
        appendSeparator(descriptionBuilder);
        appendDismissLink(descriptionBuilder);
    }

    @Override
    public void onLinkClicked(@NotNull String key) {
        if (enableValue.equals(key)) {
            // The setting is changed before the hint closes.
            fetchSettings.setBackgroundFetchEnabled(true);
            close(true);
        } else {
            super.onLinkClicked(key);
        }
    }

    @Override
    protected void postpone() {
        // Fixed at seven days on every postponement.
        postponeDays(7);
    }
}
