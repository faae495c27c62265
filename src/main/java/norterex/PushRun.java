package norterex;

import org.jetbrains.annotations.NotNull;

/** One push as the user confirmed it, with the JIRA resolver that resolves the pushed issues afterwards. */
public final class PushRun {
    private final PushJiraResolver resolver;
    private PushRequest request;

    public PushRun(@NotNull PushJiraResolver resolver) {
        this.resolver = resolver;
    }

    /** Sets what is pushed; {@link PushOperation} runs it. */
    public void push(@NotNull PushRequest request) {
        this.request = request;
    }

    @NotNull
    public PushRequest getRequest() {
        if (request == null) {
            throw new IllegalStateException("nothing to push");
        }
        return request;
    }

    @NotNull
    public PushJiraResolver getResolver() {
        return resolver;
    }
}
