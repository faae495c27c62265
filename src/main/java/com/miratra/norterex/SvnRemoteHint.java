/*
 * Informational hint about unexpected svn-remote entries in the user or system Git config. It
 * offers no action and only a dismiss link, and it leaves link handling and postponement to the
 * base class.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.DescriptionBuilder;
import norterex.HintBase;
import norterex.HintLifetime;
import norterex.HintState;
import norterex.ReappearStrategy;

class SvnRemoteHint extends HintBase {

    final StartupChecks outer;

    SvnRemoteHint(StartupChecks outer,
            String id, String title, String description,
            HintLifetime lifetime, HintState state, boolean isAllowResolve, ReappearStrategy reappearStrategy) {
        super(id, title, description, lifetime, state, isAllowResolve, reappearStrategy);
        this.outer = outer;
    }

    @Override
    public void buildDescription(@NotNull DescriptionBuilder descriptionBuilder) {
        // The text only advises; nothing here reads or edits the Git config.
        descriptionBuilder.append("In either, the user or system Git config, unexpected entries for svn-remote were found. " + 
                "These may cause problems with pure Git repositories. If they are not there for a very good reason, you should consider to remove them.");
        descriptionBuilder.appendLineBreaks(2);
        appendDismissLink(descriptionBuilder);
    }
}
