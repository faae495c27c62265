package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the user chose for a new merge request: its target, title and description, and the assignee (a user name, null for none). */
final class MergeRequestContext {
    @NotNull
    private final MergeTarget target;
    @NotNull
    private final String title;
    @Nullable
    private final String description;
    @Nullable
    private final String assignee;

    MergeRequestContext(@NotNull MergeTarget target, @NotNull String title, @Nullable String description, @Nullable String assignee) {
        this.target = target;
        this.title = title;
        this.description = description;
        this.assignee = assignee;
    }

    @NotNull
    public MergeTarget getMergeTarget() {
        return target;
    }

    /** The title and the description. */
    @NotNull
    public ConfirmActionPair<String, String> getConfirmAction() {
        return new ConfirmActionPair<>(title, description);
    }

    @Nullable
    public String getServerMessage() {
        return assignee;
    }
}
