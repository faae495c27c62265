package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The background poll of the open repositories ({@link BackgroundFetchScheduler}): `git ls-remote` of their remotes every
 * `background.poll.delay` seconds, and a fetch only of those that changed. It polls while `background.poll` is on or the
 * repositories' background fetch is ({@link OpenRepositories#isAutoFetchEnabled()}), and fetches only in the latter case.
 */
public final class BackgroundPoll implements BackgroundPolicy, PromptSettings {
    private final BackgroundSemaphore semaphore = new BackgroundSemaphore();
    private final OpenRepositories repositories;

    private BackgroundPoll(@NotNull OpenRepositories repositories) {
        this.repositories = repositories;
    }

    /** Starts the poll's timer (the first poll runs at once, in the background). */
    @NotNull
    public static BackgroundPoll start(@NotNull OpenRepositories repositories, @NotNull SharedClientEnvironmentFactory environments, @NotNull TrackingStore states) {
        final BackgroundPoll poll = new BackgroundPoll(repositories);
        final TaskRunner executor = new TaskRunner();
        executor.execute(() -> BackgroundFetchScheduler.start(repositories, states, poll, poll, environments, poll.semaphore, environments, null, repository -> true, executor));
        return poll;
    }

    /** No poll starts after this one. */
    public void stop() {
        semaphore.requestStop();
    }

    @Override
    public boolean isPollEnabled() {
        return Settings.getBoolean("background.poll", false) || isFetchEnabled();
    }

    @Override
    public boolean isFetchEnabled() {
        return repositories.isAutoFetchEnabled();
    }

    @Override
    public boolean isPromptSuppressed() {
        return false;
    }

    @Override
    public void addCloseListener(@NotNull Runnable listener) {
        // prompts are never suppressed, so they are never allowed again
    }
}
