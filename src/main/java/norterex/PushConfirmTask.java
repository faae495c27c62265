/*
 * Task that stores every argument of PushConfirmations.confirmBeforePush and replays that call
 * when executed, so a dialog can resume the confirmation chain later. The recursive-property
 * dialog is given one of these.
 */
package norterex;

import java.util.Set;

class PushConfirmTask extends AbstractTask {
    final boolean forced;
    final boolean overwriting;
    final PushPreferences pushState;
    final UiContext uiContext;
    final Runnable continuation;
    final boolean remoteReplaced;
    final boolean mergeRequired;
    final Set extraBranches;

    PushConfirmTask(boolean forced,
                    boolean overwriting,
                    PushPreferences pushState,
                    UiContext uiContext,
                    Runnable continuation,
                    boolean remoteReplaced,
                    boolean mergeRequired,
                    Set extraBranches) {
        this.forced = forced;
        this.overwriting = overwriting;
        this.pushState = pushState;
        this.uiContext = uiContext;
        this.continuation = continuation;
        this.remoteReplaced = remoteReplaced;
        this.mergeRequired = mergeRequired;
        this.extraBranches = extraBranches;
    }

    @Override
    protected void execute() {
        // Fields are passed by position: forced becomes the showDialog flag and overwriting the
        // localOnly flag.
        PushConfirmations.confirmBeforePush(forced, overwriting, pushState, uiContext,
                continuation, remoteReplaced, mergeRequired, extraBranches);
    }
}
