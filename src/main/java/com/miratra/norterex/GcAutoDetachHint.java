/*
 * Hint warning that Git's gc.autoDetach setting runs garbage collection in the background. Its
 * disable action loads the user's global Git config file, sets gc.autoDetach to false and saves
 * it. Any link click, whether disable, dismiss or anything else, closes the hint, because the base
 * class handler is never called.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ConfigException;
import norterex.ConfigFiles;
import norterex.ConfigStore2;
import norterex.DescriptionBuilder;
import norterex.HintBase;
import norterex.HintLifetime;
import norterex.HintState;
import norterex.Logger;
import norterex.ReappearStrategy;
import norterex.RepoLocator;

class GcAutoDetachHint extends HintBase {

    final StartupChecks outer;
    final ApplicationContext userConfigs;
    final Logger log;

    private final String disableValue = "disable";

    GcAutoDetachHint(StartupChecks outer, String id, String title, String description, HintLifetime lifetime, HintState state, boolean isAllowResolve, ReappearStrategy reappearStrategy,
                     ApplicationContext userConfigs, Logger log) {
        super(id, title, description, lifetime, state, isAllowResolve, reappearStrategy);
        this.outer = outer;
        this.userConfigs = userConfigs;
        this.log = log;
    }

    @Override
    public void buildDescription(@NotNull DescriptionBuilder descriptionBuilder) {
        descriptionBuilder.append("Git's garbage collection is (by default) configured to run in background (gc.autoDetach) " +
                "in your .gitconfig. This configuration is appropriate for command line client, but may cause troubles " +
                "in combinations with GUI clients like NorteRex.");
        descriptionBuilder.appendLineBreaks(2);
        appendAction("Disable Background GC", disableValue, descriptionBuilder);
        appendSeparator(descriptionBuilder);
        appendDismissLink(descriptionBuilder);
    }

    @Override
    public void onLinkClicked(@NotNull String key) {
        if (disableValue.equals(key)) {
            try {
                // The user-level Git config file is reached through the global settings and loaded
                // by its path.
                ConfigStore2 store = ConfigFiles.load(userConfigs.getGlobalSettings().getUserConfig().getFile().toPath());
                // With a null subsection, the value is written directly under the gc section as
                // autoDetach = false.
                store.setString("gc", null, "autoDetach", "false");
                store.save();
            } catch (ConfigException ex) {
                log.error("error loading user config", ex);
            }
        }
        // Runs for every key, so dismiss and a failed disable both end here.
        close(true);
    }
}
