/*
 * Self-rescheduling tick that shows the seconds left until endTime on the dialog's confirm button.
 * Once the deadline passes, it enables the dialog's two check boxes and its read-why link. It
 * stops rescheduling when the dialog is disposed or the time is up.
 */
package norterex;

class CountdownUpdater implements Runnable {
    final long endTime;
    final NonCommercialDialog dialog;

    CountdownUpdater(final NonCommercialDialog dialog, final long endTime) {
        this.dialog = dialog;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        if (this.dialog.isDisposed()) {
            return;
        }
        // remaining time, rounded up to whole seconds
        final long secondsLeft = (this.endTime - System.currentTimeMillis() + 999L) / 1000L;
        String label = this.dialog.useAlternateLabel ? ButtonLabels.getAlternateLabel() : ButtonLabels.getConfirmLabel();
        if (secondsLeft > 0L) {
            label = label + " (" + secondsLeft + ")";
        } else {
            this.dialog.confirmCheckBox.setEnabled(true);
            this.dialog.freeUseCheckBox.setEnabled(true);
            this.dialog.readWhyLink.setEnabled(true);
        }
        this.dialog.button.setText(label);
        if (secondsLeft > 0L) {
            // Re-runs every 100 ms so the label follows the second boundary closely; once the
            // count reaches zero, no further tick is scheduled.
            ImageLoader.timerExec(100, this);
        }
    }
}
