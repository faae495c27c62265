/*
 * Merges one pull or merge request on the hosting server as an operation on a single repository.
 * The constructor keeps the request and its connection context. When the operation runs,
 * executeOnRepository sets the progress text, hands the request to the subclass's mergeInto and
 * logs the merge.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// merges a pull/merge request on the hosting server (mergeInto), as a job on the request's repository
abstract class AbstractMergeJob<T> extends SingleRepoOperation {
    private static final Logger log = LoggerFactory.getLogger("norterex.hosting");

    @NotNull
    private final T request;
    @NotNull
    private final ApiSession session;
    @NotNull
    private final RepoInfo info;
    @NotNull
    private final ConnectionSettings settings;
    @NotNull
    private final RepoContext2 repo;
    @NotNull
    private final RepositoryFormat terms;
    @NotNull
    private final UiContext ui;

    protected AbstractMergeJob(@NotNull T request, @NotNull ApiSession session, @NotNull RepoInfo info, @NotNull ConnectionSettings settings,
                               @NotNull RepoContext2 repo, @NotNull RepositoryFormat terms, @NotNull UiContext ui) {
        // The operation is bound to the session's repository.
        super(session.getRepository());
        this.request = request;
        this.session = session;
        this.info = info;
        this.settings = settings;
        this.repo = repo;
        this.terms = terms;
        this.ui = ui;
    }

    protected abstract void mergeInto(@NotNull T request, @NotNull ConnectionSettings settings, @NotNull ApiSession session, RepoContext4 repo,
                                      CancelFlag cancelFlag, @NotNull UiContext ui) throws GitException2;

    @Override
    @Nullable
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task,
                                          @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        result.setText("Merging the " + terms.getRequestName() + " on " + terms.getProviderName());
        // A GitException2 from mergeInto propagates before the log line is reached, so only merges
        // that returned normally are logged.
        mergeInto(request, settings, session, environment, cancelFlag, ui);
        log.info("Merged " + request + " on " + terms.getProviderName());
        // No task is handed back to the caller.
        return null;
    }
}
