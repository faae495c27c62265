package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What follows a checkout, made in the job once the ref is checked out: the step (on the UI thread) that shows it. */
interface CheckoutCallback {
    @Nullable
    EdtTask create(@NotNull Branch ref, @NotNull Repository repositoryProvider) throws GitException2;

    /** The repository the ref was checked out in. */
    interface Repository {
        @NotNull
        RepoConfig getEnvironment();
    }
}
