/*
 * Wraps the GitLab data of one merge request and takes equality, hash code and text from that
 * data, so two wrappers of equal data count as the same entry in sets and lists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A merge request as listed for a session, carrying the GitLab data.
 */
public final class MergeRequest {
    private final GitLabContext data;

    public MergeRequest(@NotNull GitLabContext data) {
        this.data = data;
    }

    @NotNull
    public GitLabContext getData() {
        return this.data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MergeRequest && ((MergeRequest) o).data.equals(this.data);
    }

    @Override
    public int hashCode() {
        return this.data.hashCode();
    }

    @Override
    public String toString() {
        return this.data.toString();
    }
}
