package norterex;

import org.jetbrains.annotations.NotNull;

/** Closes a GitLab merge request that was integrated by other means, leaving a comment that says so. */
final class ManualCloseMessage {
    private final MergeRequest request;
    private final String comment;
    private final ConnectionSettings settings;

    ManualCloseMessage(@NotNull MergeRequest request, @NotNull String comment, @NotNull ConnectionSettings settings) {
        this.request = request;
        this.comment = comment;
        this.settings = settings;
    }

    void close(@NotNull ApiSession session, @NotNull Repository project, @NotNull UiContext ui) throws GitException2 {
        MergeClient client = ClientFactory.createClient(true, settings, session, project, ui);
        client.closeMergeRequest(request.getData(), comment);
    }

    @Override
    public String toString() {
        return String.valueOf(request);
    }
}
