/*
 * Action that opens a log window, using the window context of the AppController reached through
 * owner.owner.
 */
package com.miratra.norterex;

import norterex.ActionBase;
import norterex.Category;
import norterex.WindowOpener;

class LogAction extends ActionBase {

    final WindowActionsProvider owner;

    LogAction(WindowActionsProvider owner) {
        this.owner = owner;
    }

    @Override
    protected void perform() {
        WindowOpener.open(owner.owner.windowContext, Category.log);
    }
}
