package norterex;

import org.jetbrains.annotations.NotNull;

/** Stages the file when the user confirms, after the external conflict solver has been started. */
final class ExternalSolverStageListener implements DialogCallback {
    private final @NotNull ConflictStageHandler owner;

    ExternalSolverStageListener(@NotNull ConflictStageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int choice) {
        if (choice == OptionPage.OK) {
            owner.stageFile();
        }
    }
}
