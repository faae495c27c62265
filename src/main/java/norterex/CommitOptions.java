package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a commit is made with: the message, the files it is prepared for, and the state (merging, cherry-picking, ...)
 * the repository was in when the commit dialog was opened.
 */
public final class CommitOptions {

    @Nullable
    private String message;
    @NotNull
    private RepositoryStateType repositoryState = RepositoryStateType.NONE;
    @Nullable
    private GitFlowContext session;
    @NotNull
    private List files = Collections.emptyList();
    private boolean mergeContext;

    public CommitOptions() {
    }

    public CommitOptions(@Nullable String message) {
        this.message = message;
    }

    public void init(@Nullable GitFlowContext session, @NotNull List files, boolean mergeContext) {
        this.session = session;
        this.files = files;
        this.mergeContext = mergeContext;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    @NotNull
    public RepositoryStateType getRepositoryState() {
        return repositoryState;
    }

    public void setRepositoryState(@NotNull RepositoryStateType repositoryState) {
        this.repositoryState = repositoryState;
    }

    @Nullable
    public GitFlowContext getSession() {
        return session;
    }

    @NotNull
    public List getFiles() {
        return files;
    }

    public boolean isMergeContext() {
        return mergeContext;
    }

    /** The message to commit with; null keeps the message of the amended commit. */
    @Nullable
    public String resolve(@NotNull RepoContext4 env, boolean amend) {
        if (message != null && !message.trim().isEmpty()) {
            return message;
        }
        if (amend) {
            return null;
        }
        throw new LogRuntimeException("The commit message is empty.", "Please enter a commit message.");
    }

    @Nullable
    public String resolve(@NotNull RepoContext4 env) {
        return message;
    }
}
