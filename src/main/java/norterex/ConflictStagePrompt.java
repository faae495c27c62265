package norterex;

import org.jetbrains.annotations.NotNull;

/** Asks the user whether to stage a file once its conflict has been solved. */
public interface ConflictStagePrompt {
    /** Asks after the built-in solver; {@code finishCallback} runs once the user has chosen (unless cancelled). */
    void askToStage(boolean isDeleteConflict, @NotNull Runnable finishCallback, @NotNull UiContext uiContext);

    /** Asks after the external conflict solver has been started. */
    void askToStageAfterExternalSolver(@NotNull UiContext uiContext);
}
