package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/** Reads the commits of one repository (with JGit) for a commit net. */
public final class Provider implements AutoCloseable {
    private final RepoSource source;
    private final Repository repository;

    public Provider(@NotNull RepoSource source) throws GitException2 {
        this.source = source;
        try {
            this.repository = new FileRepositoryBuilder().setGitDir(source.getGitDir().toFile()).setMustExist(true).build();
        } catch (IOException | IllegalArgumentException e) {
            throw new GitException2(e);
        }
    }

    @NotNull
    public Repository getRepository() {
        return repository;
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
