/*
 * Event-bus listener that refreshes every command output in the Output view on each change
 * notification, and unsubscribes itself once the view is disposed.
 */
package norterex;

import java.util.List;

class OutputChangeListener
implements Listener2 {

    final ChangeListeners subscription;
    final OutputPanel panel;

    OutputChangeListener(OutputPanel panel, ChangeListeners subscription) {
        this.panel = panel;
        this.subscription = subscription;
    }

    @Override
    public void notifyChanged(Object data) {
        // A disposed view means the panel is gone, so the listener removes itself and later
        // notifications no longer reach it.
        if (this.panel.controller.outputView.isDisposed()) {
            this.subscription.removeListener(this);
        } else {
            // Refreshes are batched between beginUpdate and endUpdate; the finally block makes
            // endUpdate run even if a refresh throws.
            this.panel.controller.outputView.beginUpdate();
            try {
                for (CommandOutput output : (List<CommandOutput>) this.panel.controller.commandOutputs.getOutputs()) {
                    output.refresh();
                }
            }
            finally {
                this.panel.controller.outputView.endUpdate();
            }
        }
    }
}
