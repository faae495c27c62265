package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Open on the Log's files: the file as the selected commit has it, written to a read-only temporary file, in the built-in editor
public final class CommitsOpenFileAction extends ScopedAction {
    @NotNull
    private final RepoEnvironment environment;

    public CommitsOpenFileAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment) {
        super("Open", scope);
        this.environment = environment;
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        return openAtCommit(context, environment, (file, commit) -> OpenFileAction.show(file, file.getFileName() + " (" + Abbreviations.abbreviate(commit.getHash()) + ")", false, environment));
    }

    // the work that writes the selected file of a commit (not a deleted one) to a temporary file by a job, then opens it on
    // the UI thread; null without such a file
    @Nullable
    static Runnable openAtCommit(@NotNull ActionContext context, @NotNull RepoEnvironment environment, @NotNull Opener opener) {
        final RepoRef repo = context.getRepoRef();
        final List<FileChange> files = CopyPathFactory.getSelectedFiles(context);
        if (repo == null || files.size() != 1 || !(files.get(0).getSide() instanceof RevisionSide side) || files.get(0).getChangeKind() == ChangeKind.DELETED) {
            return null;
        }
        final Range path = files.get(0).getPath();
        return () -> environment.getGitContext().submit(new OpenAtCommitJob(repo, path, side.getCommitId(), environment, opener));
    }

    @FunctionalInterface
    interface Opener {
        void open(@NotNull Path file, @NotNull CommitId commit);
    }

    private static final class OpenAtCommitJob extends BackgroundJob {
        private final RepoKey repo;
        private final Range path;
        private final CommitId commit;
        private final RepoEnvironment environment;
        private final Opener opener;

        OpenAtCommitJob(@NotNull RepoKey repo, @NotNull Range path, @NotNull CommitId commit, @NotNull RepoEnvironment environment, @NotNull Opener opener) {
            this.repo = repo;
            this.path = path;
            this.commit = commit;
            this.environment = environment;
            this.opener = opener;
        }

        @Nullable
        @Override
        protected EdtTask perform(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
            final Path file;
            try (RepoContext4 context = environment.getEnvironment().createClientEnvironment(repo)) {
                file = RevisionFiles.materialize(path, SideKind.ofCommit(commit), true, context, null, true, true);
            }
            return ui -> opener.open(file, commit);
        }
    }
}
