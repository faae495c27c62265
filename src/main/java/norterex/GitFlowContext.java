package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the actions know of one repository: a snapshot of its HEAD, state and config, read when it was made. */
public class GitFlowContext extends RepoKey {

    private final RepoState state;
    @Nullable
    private final CommitId headCommit;
    @Nullable
    private final BranchName headBranch;
    private final ReadableConfig config;
    @Nullable
    private final String commitTemplate;
    private final boolean conflicts;

    protected GitFlowContext(@NotNull Path root, @NotNull RepoState state, @Nullable CommitId headCommit, @Nullable BranchName headBranch,
                             @NotNull ReadableConfig config, @Nullable String commitTemplate, boolean conflicts) {
        super(root);
        this.state = state;
        this.headCommit = headCommit;
        this.headBranch = headBranch;
        this.config = config;
        this.commitTemplate = commitTemplate;
        this.conflicts = conflicts;
    }

    /** Reads the snapshot of the repository at {@code root}, opened as {@code repo}. */
    @NotNull
    public static GitFlowContext create(@NotNull Path root, @NotNull RepoConfig repo) {
        Repository repository = repo.getRepository();
        RepoState state = RepoState.of(repository.getRepositoryState());
        boolean conflicts = false;
        if (!repository.isBare()) {
            try {
                conflicts = DirCache.read(repository).hasUnmergedPaths();
            }
            catch (IOException e) {
                throw new ConfigException("Cannot read the index of " + root + ": " + e.getMessage(), e);
            }
        }
        ConfigStore2 config = repo.getConfig();
        return new GitFlowContext(root, state, repo.getHeadCommit(), repo.getCurrentBranch(), config,
                readCommitTemplate(repo.getGitDir(), config), conflicts);
    }

    /** A fresh snapshot of the repository of {@code old}. */
    @NotNull
    public static GitFlowContext update(@NotNull GitFlowContext old, @NotNull RepoConfig repo) {
        return create(old.getPath(), repo);
    }

    /** The message a commit starts with: the prepared MERGE_MSG or SQUASH_MSG, else the commit.template file. */
    @Nullable
    private static String readCommitTemplate(@NotNull Path gitDir, @NotNull ReadableConfig config) {
        for (String name : new String[]{"MERGE_MSG", "SQUASH_MSG"}) {
            String message = readFile(gitDir.resolve(name));
            if (message != null) {
                return message;
            }
        }
        String template = config.getString("commit", null, "template");
        if (template == null) {
            return null;
        }
        if (template.startsWith("~/")) {
            template = System.getProperty("user.home") + template.substring(1);
        }
        return readFile(gitDir.getParent().resolve(template));
    }

    @Nullable
    private static String readFile(@NotNull Path file) {
        try {
            return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
        }
        catch (IOException e) {
            return null;
        }
    }

    @NotNull
    public RepoKey getRepoKey() {
        return new RepoKey(getPath());
    }

    @NotNull
    public RepoState getState() {
        return state;
    }

    @Nullable
    public CommitId getHeadCommit() {
        return headCommit;
    }

    /** The checked-out branch, null when HEAD is detached. */
    @Nullable
    public BranchName getHeadBranch() {
        return headBranch;
    }

    public boolean isDetachedHead() {
        return headBranch == null;
    }

    @NotNull
    public ReadableConfig getConfig() {
        return config;
    }

    @Nullable
    public String getCommitTemplate() {
        return commitTemplate;
    }

    /** Whether the index has unmerged (conflicting) entries. */
    public boolean hasConflicts() {
        return conflicts;
    }
}
