/*
 * Builds the stash confirmation dialog from a StashingOperation's texts and flags. After the user
 * answers, it turns on the auto-stash setting when Save Stash (option 8) was chosen with the
 * checkbox ticked. handleOption reads the dialog stored by createDialog, so it depends on that
 * call having happened first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StashDecisionHandler
extends OptionHandler {
    private StashConfirmationDialog dialog;
    final boolean warning;
    final String prompt;
    final boolean askBeforeStashing;
    final StashSettings settings;
    final StashingOperation operation;

    StashDecisionHandler(StashingOperation stashingOperation, boolean warning, String prompt, boolean askBeforeStashing, StashSettings stashSettings) {
        this.operation = stashingOperation;
        this.warning = warning;
        this.prompt = prompt;
        this.askBeforeStashing = askBeforeStashing;
        this.settings = stashSettings;
    }

    @Override
    @NotNull
    protected OptionPage createDialog() {
        this.dialog = new StashConfirmationDialog(this.warning, this.operation.operationName, this.prompt, this.operation.cleanTreeNote, this.operation.mayAutoStash, this.askBeforeStashing, this.operation.dialogParent);
        StashConfirmationDialog stashConfirmationDialog = this.dialog;
        if (stashConfirmationDialog == null) {
            StashDecisionHandler.throwNullCheckFailure(0);
        }
        return stashConfirmationDialog;
    }

    @Override
    public void handleOption(int option) {
        super.handleOption(option);
        // askBeforeStashing is checked first; it is also the flag that made the dialog show the
        // checkbox.
        if (this.askBeforeStashing && option == 8 && this.dialog.isAutoStashChecked()) {
            this.settings.setAutoStash(true);
        }
    }

    private static void throwNullCheckFailure(int index) {
        // Ignores the index and always throws IllegalStateException.
        String string = String.format("@NotNull method must not return null");
        throw new IllegalStateException(string);
    }
}
