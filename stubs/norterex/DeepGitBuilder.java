// Stands in for the DeepGit tool (a separate product): its window for a file is the file's blame at the commit, scrolled to the line.
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DeepGitBuilder {
    private DeepGitBuilder() {
    }

    @Nullable
    static DeepGitWindow build(@NotNull RefKeyPath file, @Nullable Integer line, @Nullable CommitId commit, @NotNull com.miratra.norterex.GitContext git) throws GitException2 {
        try {
            return new DeepGitWindow(new GitLogRunner(file, line, commit, git, error -> {
            }).run(CommandResult.NONE, CancelFlag.NONE));
        }
        catch (CancellationChecker e) {
            return null;
        }
    }
}
