/*
 * Applies the choices that PullConfigDialog.okPressed stores: rebase goes to global scope when
 * remember-as-default is ticked, otherwise to local scope. The settings are then saved, and a save
 * failure is reported instead of running the callback.
 */
package norterex;

class PullConfigAction extends AbstractTask {
    final FetchSettings config;
    final PullConfigDialog dialog;
    final Runnable onSuccess;
    final UiContext owner;

    PullConfigAction(FetchSettings config, PullConfigDialog dialog, Runnable onSuccess, UiContext owner) {
        this.config = config;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
        this.owner = owner;
    }

    @Override
    protected void execute() {
        config.set(dialog.rebaseSelected, dialog.rememberAsDefault ? ConfigScope.GLOBAL : ConfigScope.LOCAL);

        try {
            config.save();
            onSuccess.run();
        } catch (GitException2 m) {
            ErrorReporter.report(m, false, owner);
        }
    }
}
