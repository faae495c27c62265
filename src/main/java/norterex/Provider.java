package norterex;

import java.io.IOException;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/** Reads the commits of one repository (with JGit) for a commit net. */
public final class Provider implements AutoCloseable {
    private final RepoSource source;
    private final Repository repository;
    private final CommitCache cache;

    public Provider(@NotNull RepoSource source) throws GitException2 {
        this.source = source;
        try {
            this.repository = new FileRepositoryBuilder().setGitDir(source.getGitDir().toFile()).setMustExist(true).build();
        } catch (IOException | IllegalArgumentException e) {
            throw new GitException2(e);
        }
        this.cache = new CommitCache(repository);
    }

    @NotNull
    public Repository getRepository() {
        return repository;
    }

    /**
     * Loads the commits the refs point at (resolved in the refs of {@code refSource}) into this provider, so that the
     * walks that follow start from loaded commits; fails if one of them is missing.
     */
    public void fetch(@NotNull Set refs, @NotNull Supplier<ConfigFiles> refSource, @NotNull LoadMode mode) {
        RefRange range = RefRange.of(refSource.get(), false);
        try (RevWalk walk = new RevWalk(repository)) {
            for (Object ref : refs) {
                CommitId commitId = range.getCommitId((BranchName)ref);
                if (commitId != null) {
                    walk.parseCommit(IdConverter.toObjectId(commitId));
                }
            }
        }
        catch (IOException e) {
            throw new ConfigException("Cannot read the commits of " + getName() + ": " + e.getMessage(), e);
        }
    }

    /** Reads the commits the refs of {@code heads} (commit to refs) point at, so that a missing one fails before the walk. */
    public void attach(@NotNull CommitGraph heads, @NotNull SourceSupplier sources, @NotNull CancelFlag cancel) throws GitException2 {
        if (!sources.get().getCommonDir().equals(source.getCommonDir())) {
            throw new GitException2("The commits of " + sources.get().getRoot() + " are not read by " + getName() + ".");
        }
        try (RevWalk walk = new RevWalk(repository)) {
            for (Object id : heads.getCommits()) {
                if (cancel.isCancelled()) {
                    return;
                }
                walk.parseCommit(IdConverter.toObjectId((CommitId) id));
            }
        }
        catch (IOException e) {
            throw new GitException2(e);
        }
    }

    @NotNull
    public CommitCache getCache() {
        return cache;
    }

    /** Runs the reader with the commit cache, which other readers do not use meanwhile. */
    public void read(@NotNull Consumer<CommitCache> reader) {
        synchronized (cache) {
            reader.accept(cache);
        }
    }

    @NotNull
    public String getName() {
        return source.getRoot().toString();
    }

    @Override
    public void close() {
        repository.close();
    }
}
