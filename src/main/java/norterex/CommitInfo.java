/*
 * Exposes a commit record through read-only getters that forward each call to the held record,
 * keeping no state of its own beyond that one reference.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable wrapper around a commit record.
 */
class CommitInfo {

    private final CommitRecord delegate;

    public CommitInfo(@NotNull final CommitRecord delegate) {
        this.delegate = delegate;
    }

    @Nullable
    public String getSummary() {
        return delegate.getSummary();
    }

    @Nullable
    public AuthorInfo getAuthor() {
        return delegate.getAuthor();
    }

    /** The id of the commit (its record's name is the full hash). */
    @NotNull
    public CommitId getId() {
        // Builds a new CommitId on every call, so repeated calls give distinct objects that wrap
        // the same name.
        return new CommitId(delegate.getName());
    }

    @NotNull
    public CommitId getCommitId() {
        // Gives the same result as getId, including a new object on each call.
        return getId();
    }

    @NotNull
    public String getName() {
        return delegate.getName();
    }

    @Nullable
    public Credentials2 getOwner() {
        return delegate.getOwner();
    }

    @Nullable
    public Credentials2 getUpstream() {
        return delegate.getUpstream();
    }

    /** When the commit was made (its committer's date). */
    @Nullable
    public java.util.Date getDate() {
        Credentials2 committer = delegate.getUpstream();
        // Yields null when the record has no upstream credentials; otherwise it returns that
        // credential's date.
        return committer != null ? committer.getDate() : null;
    }

    @NotNull
    public String getBody() {
        return delegate.getBody();
    }

    @NotNull
    public List getParents() {
        // The raw List type means callers receive the elements as Object.
        return delegate.getParents();
    }
}
