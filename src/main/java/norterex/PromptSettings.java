package norterex;

import org.jetbrains.annotations.NotNull;

/** Whether password prompts are suppressed for now (after the user cancelled one), and who wants to know when they are allowed again. */
public interface PromptSettings {
    boolean isPromptSuppressed();

    /** The listener runs when the suppression ends. */
    void addCloseListener(@NotNull Runnable listener);
}
