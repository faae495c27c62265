// Stands in for the svngitkit Git repository (GsGitRepository): a git-svn working tree opened with JGit, its svn remotes read from its config.
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitRepository {
    private static final Pattern GIT_SVN_ID = Pattern.compile("^git-svn-id: (\\S+)@(\\d+) \\S+", Pattern.MULTILINE);

    private final Repository repository;
    @Nullable
    private final PlatformSupport context;
    private final WorkTree workTree;

    private GitRepository(@NotNull Repository repository, @Nullable PlatformSupport context) {
        this.repository = repository;
        this.context = context;
        this.workTree = new WorkTree(repository.getWorkTree());
    }

    @NotNull
    public static GitRepository open(@NotNull File workTree, @Nullable SvnAuthProvider authProvider, @Nullable PlatformSupport context) throws GitException2 {
        try {
            return new GitRepository(new FileRepositoryBuilder().setWorkTree(workTree).setMustExist(true).build(), context);
        } catch (IOException | IllegalArgumentException e) {
            throw new GitException2("Not a Git repository: " + workTree, e);
        }
    }

    @NotNull
    public Repository getRepository() {
        return repository;
    }

    @NotNull
    public WorkTree getWorkTree() {
        return workTree;
    }

    @NotNull
    public PathFactory getPathFactory() {
        return PathFactory.INSTANCE;
    }

    @Nullable
    public PlatformSupport getContext() {
        return context;
    }

    @NotNull
    public Config getConfig() {
        return new Config();
    }

    @NotNull
    public SvnRemotes getSvnConfig() {
        return new SvnRemotes();
    }

    /** Whether HEAD is not on a local branch (an SVN submodule checked out at its revision). */
    @SneakyThrows
    public boolean isDetached() {
        Ref head = repository.exactRef(Constants.HEAD);
        return head != null && !head.isSymbolic();
    }

    /** The git-svn-id (URL, revision) of the newest SVN commit in the first-parent history of {@code start}, or null. */
    @Nullable
    String[] findSvnId(@NotNull String start) throws GitException2 {
        try (RevWalk walk = new RevWalk(repository)) {
            ObjectId id = repository.resolve(start);
            if (id == null) {
                return null;
            }
            for (RevCommit commit = walk.parseCommit(id); ; commit = walk.parseCommit(commit.getParent(0))) {
                Matcher m = GIT_SVN_ID.matcher(commit.getFullMessage());
                if (m.find()) {
                    return new String[]{m.group(1), m.group(2), commit.name()};
                }
                if (commit.getParentCount() == 0) {
                    return null;
                }
            }
        } catch (IOException e) {
            throw new GitException2(e);
        }
    }

    /** The number of commits on HEAD that are not in {@code commit}. */
    int countCommitsSince(@NotNull String commit) throws GitException2 {
        try (RevWalk walk = new RevWalk(repository)) {
            ObjectId head = repository.resolve(Constants.HEAD);
            if (head == null) {
                return 0;
            }
            walk.markStart(walk.parseCommit(head));
            walk.markUninteresting(walk.parseCommit(ObjectId.fromString(commit)));
            int count = 0;
            for (RevCommit ignored : walk) {
                count++;
            }
            return count;
        } catch (IOException e) {
            throw new GitException2(e);
        }
    }

    public void dispose() {
        repository.close();
    }

    public static final class WorkTree {
        private final File root;

        WorkTree(@NotNull File root) {
            this.root = root;
        }

        @NotNull
        public File getRootDir() {
            return root;
        }

        @NotNull
        public String getPathString() {
            return root.getPath();
        }

        /** The file at {@code relativePath}, or null when the path leads outside the working tree. */
        @Nullable
        public File toFile(@NotNull Path relativePath) {
            Path base = root.toPath().toAbsolutePath().normalize();
            Path file = base.resolve(relativePath).normalize();
            return file.startsWith(base) && !file.equals(base) ? file.toFile() : null;
        }
    }

    public static final class PathFactory {
        static final PathFactory INSTANCE = new PathFactory();

        @NotNull
        public Path createRelativePath(@NotNull String path) {
            return Paths.get(path.replace('\\', '/').replaceAll("^/+", ""));
        }
    }

    /** The repository's git config as the SVN engine reads it. */
    public final class Config {
        @NotNull
        public org.eclipse.jgit.lib.Config getGitConfig() {
            return repository.getConfig();
        }

        /** The branch of the SVN repository at {@code url} that the detached HEAD was checked out from, or null. */
        @Nullable
        @SneakyThrows
        public GitBranch getDetachedBranch(@NotNull SvnUrl url) {
            String[] id = findSvnId(Constants.HEAD);
            if (id == null) {
                return null;
            }
            SvnUrl headUrl = SvnUrl.parse(id[0]);
            if (!url.contains(headUrl)) {
                return null;
            }
            String path = headUrl.toString().substring(url.toString().length()).replaceAll("^/+", "");
            for (SvnRemote remote : getSvnConfig().getRemotes()) {
                GitBranch branch = remote.getLayout().toBranch(remote.getUrl(), headUrl);
                if (branch != null) {
                    return branch;
                }
            }
            return new GitBranch(path, Constants.HEAD);
        }
    }

    /** The svn-remote sections of the config. */
    public final class SvnRemotes {
        @NotNull
        public Collection<SvnRemote> getRemotes() {
            List<SvnRemote> remotes = new ArrayList<>();
            org.eclipse.jgit.lib.Config config = repository.getConfig();
            for (String id : config.getSubsections("svn-remote")) {
                String url = config.getString("svn-remote", id, "url");
                if (url != null) {
                    remotes.add(new SvnRemote(GitRepository.this, SvnUrl.parse(url), getConfig(), id));
                }
            }
            return remotes;
        }

        /** The remote whose URL is {@code url} or lies above it. */
        @Nullable
        public SvnRemote getRemote(@NotNull SvnUrl url) {
            for (SvnRemote remote : getRemotes()) {
                if (remote.getUrl().contains(url)) {
                    return remote;
                }
            }
            return null;
        }
    }
}
