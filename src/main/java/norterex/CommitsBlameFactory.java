package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Blame (BLAME) in the Log: the lines of the file selected in the Log's files table as the selected commit has them, with the commit, author and date that last changed each. */
public final class CommitsBlameFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;

    public CommitsBlameFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Blame";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final FileChange file = context instanceof SelectionModel model ? model.getSelectedFileChange() : null;
        if (file == null || file.getChangeKind() == ChangeKind.DELETED || context.getRepoRef() == null) {
            return null; // a file the commit deleted has no lines there
        }
        final SelectionModel selection = (SelectionModel) context;
        final List<?> commits = selection.getCommits(false, false);
        final CommitId commit = commits.size() == 1 ? ((TreeItem) commits.get(0)).getCommitId() : null;
        if (commit == null) {
            return null;
        }
        final RepoKey repo = new RepoKey(context.getRepoRef().getPath());
        return () -> environment.getGitContext().run(BlameFactory.blame(repo, file.getPath(), commit), new ActionLabel(getText()));
    }
}
