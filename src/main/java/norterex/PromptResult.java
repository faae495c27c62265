package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Presents a command's output: in a dialog if {@code prompt}, otherwise only in the output view.
 */
final class PromptResult implements ResultHandler {

    private final boolean prompt;
    @NotNull
    private final QueryContext context;

    PromptResult(boolean prompt, @NotNull QueryContext context) {
        this.prompt = prompt;
        this.context = context;
    }

    @Override
    public boolean isPrompt() {
        return prompt;
    }

    @NotNull
    QueryContext getContext() {
        return context;
    }
}
