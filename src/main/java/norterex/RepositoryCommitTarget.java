/*
 * Names what one commit covers, a repository and the scope below it, for the CommitTarget base.
 * The static helpers gather the distinct repositories of selected files or of commit entries, in
 * the order first seen.
 */
package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of the changes of one repository below a path.
 */
public final class RepositoryCommitTarget extends CommitTarget {

    @NotNull
    private final GitFlowContext repository;
    @NotNull
    private final Range scope;

    public RepositoryCommitTarget(@NotNull GitFlowContext repository, @NotNull Range scope) {
        this.repository = repository;
        this.scope = scope;
    }

    /** The repositories of the selected files. */
    @NotNull
    public static Set collectRepositories(@NotNull Collection<SelectionNode> files) {
        // A LinkedHashSet drops repeats and keeps first-seen order: files from repositories r1,
        // r2, r1 give {r1, r2}.
        Set<GitFlowContext> repositories = new LinkedHashSet<>();
        for (SelectionNode file : files) {
            repositories.add(file.getRepository());
        }
        return repositories;
    }

    /** The repositories of the entries to commit. */
    @NotNull
    public static Set getRepositories(@NotNull Collection<ContentEntry> entries) {
        // Same de-duplication for commit entries, so each repository appears once.
        Set<GitFlowContext> repositories = new LinkedHashSet<>();
        for (ContentEntry entry : entries) {
            repositories.add(entry.getRepository());
        }
        return repositories;
    }

    @NotNull
    @Override
    public GitFlowContext getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public Range getScope() {
        return scope;
    }
}
