/*
 * Creates the new-window, main-window and log-window actions. Each action keeps this provider, so
 * it can reach the owning AppController's window context when performed.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionBase;
import norterex.WindowActionFactory;

class WindowActionsProvider implements WindowActionFactory {

    final AppController owner;

    WindowActionsProvider(AppController owner) {
        this.owner = owner;
    }

    @NotNull
    @Override
    public ActionBase createNewWindowAction() {
        final ActionBase action = new NewWindowAction(this);
        // Only this action gets its text here; the main and log actions are returned without one.
        action.setText("New Window");
        return action;
    }

    @NotNull
    @Override
    public ActionBase createMainWindowAction() {
        return new MainAction(this);
    }

    @NotNull
    @Override
    public ActionBase createLogWindowAction() {
        return new LogAction(this);
    }
}
