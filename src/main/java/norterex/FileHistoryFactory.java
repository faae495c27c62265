package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Show History (SHOW_HISTORY): the commits that changed the selected file, following its renames, in a window ("<commit>  <path then>" a line). */
public final class FileHistoryFactory extends FileJobFactory {
    /** Runs the query here, on the JGit repository the walker is given (its context carries nothing). */
    static final RepoQuery QUERY = query -> {
        try {
            query.run(new QueryContext() {
            });
        }
        catch (GitException2 e) {
            throw e instanceof AuthException auth ? auth : new AuthException(e);
        }
    };

    public FileHistoryFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Show History");
    }

    @Override
    protected boolean applies(@NotNull GitFileChange file) {
        return isTracked(file);
    }

    @Override
    protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
        final Range path = files.get(0).getPath();
        submit(repo, (env, monitor, result) -> {
            final CommitId head = env.getRepoConfig().getHeadCommit();
            final StringBuilder text = new StringBuilder();
            if (head != null) {
                result.setText("History of " + path.getPath());
                new LogRunner(QUERY, RepoOptions.DEFAULT).runLog(Set.of(head), path, true, false, 0, LogMode.DEFAULT, false, new ConfigFiles(env.getRepoConfig().getRepository()),
                        entry -> text.append(RevisionLabels.format(entry.getId())).append("  ").append(entry.getPath().getPath()).append('\n'), ProgressMonitor2.NONE);
            }
            return GitLogRunner.show("History - " + path.getPath(), text.toString(), null);
        });
    }
}
