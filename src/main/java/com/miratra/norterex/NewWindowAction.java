/*
 * Action that opens a window with a null category, through the AppController's window context.
 */
package com.miratra.norterex;

import norterex.ActionBase;
import norterex.WindowOpener;

class NewWindowAction extends ActionBase {

    final WindowActionsProvider owner;

    NewWindowAction(WindowActionsProvider owner) {
        this.owner = owner;
    }

    @Override
    protected void perform() {
        WindowOpener.open(owner.owner.windowContext, null);
    }
}
