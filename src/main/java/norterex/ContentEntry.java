/*
 * Pairs a repository with a path range, identifying one part of the content a commit covers.
 * Equality uses the repository's key instead of the repository object, so entries built from
 * different context objects for the same repository compare equal.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A path of a repository that a commit covers.
 */
public final class ContentEntry {

    @NotNull
    private final GitFlowContext repository;
    @NotNull
    private final Range path;

    public ContentEntry(@NotNull GitFlowContext repository, @NotNull Range path) {
        this.repository = repository;
        this.path = path;
    }

    @NotNull
    public GitFlowContext getRepository() {
        return repository;
    }

    @NotNull
    public Range getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Compares repositories by getRepoKey(), matching hashCode, which hashes the same key with
        // the path.
        return o instanceof ContentEntry && ((ContentEntry) o).repository.getRepoKey().equals(repository.getRepoKey()) && ((ContentEntry) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repository.getRepoKey(), path);
    }
}
