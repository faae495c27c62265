package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Connects to the GitLab API with the account that serves a session's project.
 */
public final class ClientFactory {
    private ClientFactory() {
    }

    public static boolean isSupported(@NotNull ApiSession session, @NotNull ConnectionSettings settings) {
        return MergeRequestQueries.loadProjects(session, settings, false, null) != null;
    }

    /**
     * @param interactive whether the user may be asked (GitLab's token needs no prompt)
     */
    @NotNull
    public static MergeClient createClient(boolean interactive, @NotNull ConnectionSettings settings, @NotNull ApiSession session, @NotNull Repository project, @NotNull UiContext ui) throws GitException2 {
        MergeRequestBatch batch = MergeRequestQueries.loadProjects(session, settings, false, ui);
        if (batch == null || !MergeRequestBatch.getRepositories(batch).contains(project)) {
            throw new GitException2("No GitLab account is configured for " + project.getDisplayName() + ".", "You can configure your GitLab account in the Preferences.");
        }
        GitLabApi api = new GitLabApi(batch.getConfig(), batch.getToken(), settings.getHttpConfig(), settings.getRequestLogger(), settings.getCertificateStore(), ui);
        return new MergeClient(api, project);
    }
}
