/*
 * Enable condition that holds exactly while the given ProcessState reports it is running.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.EnableCondition;
import norterex.EnableListener;
import norterex.ProcessState;

class ProcessStateCondition implements EnableCondition {

    private final ProcessState state;
    private final EnableListener source;

    protected ProcessStateCondition(@NotNull ProcessState state, @NotNull EnableListener source) {
        this.state = state;
        this.source = source;
    }

    @Override
    public boolean isEnabled() {
        // Evaluated on each call, so the result follows the process state as it changes.
        return state.isRunning();
    }
}
