// Stands in for the svngitkit resets (GsReset, GsResetBranch): a branch back to its SVN ref, or git-svn's revision maps rebuilt.
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnResetOperation extends SvnOperation {
    @Nullable
    private final LogEntry2 branch;

    SvnResetOperation(@NotNull SvnWorkingCopy workingCopy, @Nullable LogEntry2 branch) {
        super(workingCopy);
        this.branch = branch;
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        Repository2 repository = workingCopy.getRepository();
        if (branch == null) {
            resetMapping(repository, progress);
            return;
        }
        LogEntry2 branch = repository.toLayoutEntry(this.branch);
        String local = repository.getLocalBranch(branch);
        String head;
        try {
            head = repository.getRepository().getFullBranch();
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
        if (local.equals(head)) {
            git(progress, "reset", "--hard", branch.getRefName());
        } else {
            git(progress, "branch", "-f", local.substring("refs/heads/".length()), branch.getRefName());
        }
    }

    /** Drops git-svn's revision maps; `git svn fetch` rebuilds them from the git-svn-id lines. */
    private void resetMapping(Repository2 repository, ProgressAdapter progress) throws VcsException {
        File svnDir = new File(repository.getGitDir(), "svn");
        if (svnDir.isDirectory()) {
            try (Stream<Path> files = Files.walk(svnDir.toPath())) {
                List<Path> maps = files.filter(p -> p.getFileName().toString().startsWith(".rev_map.")).collect(Collectors.toList());
                for (Path map : maps) {
                    Files.delete(map);
                }
            } catch (IOException e) {
                throw VcsException.wrap(e);
            }
        }
        gitSvn(progress, "fetch");
    }
}
