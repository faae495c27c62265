/*
 * Menu contributor that adds the one action it was given; OutputPanel passes the tree's open-log
 * action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OutputToolbarProvider
extends MenuContributor {

    final ActionBase action;
    final OutputPanel panel;

    OutputToolbarProvider(OutputPanel panel, ActionBase action) {
        this.panel = panel;
        this.action = action;
    }

    @Override
    protected void fillMenu(@NotNull Menu2 contentProvider) {
        contentProvider.addAction(this.action);
    }
}
