// Stands in for the svngitkit remote scanner: for each svn-remote of a git-svn repository, where its HEAD stands in SVN (optionally after `git svn fetch`).
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnRemoteScanner {
    private final GitRepository repository;
    private boolean resolveBranches;
    private boolean fetch;
    @Nullable
    private SvnRemoteHandler handler;

    public SvnRemoteScanner(@NotNull GitRepository repository) {
        this.repository = repository;
    }

    public void setResolveBranches(boolean resolveBranches) {
        this.resolveBranches = resolveBranches;
    }

    public void setFetch(boolean fetch) {
        this.fetch = fetch;
    }

    public void setHandler(@Nullable SvnRemoteHandler handler) {
        this.handler = handler;
    }

    public void run(@NotNull CommandProgress progress) throws GitException2 {
        for (SvnRemote remote : repository.getSvnConfig().getRemotes()) {
            String id = remote.getLocation().getId();
            if (fetch) {
                progress.onMessage("Fetching svn remote " + id);
                gitSvnFetch(id);
            }
            String[] svnId = repository.findSvnId(Constants.HEAD);
            if (svnId == null || !remote.getUrl().contains(SvnUrl.parse(svnId[0])) || handler == null) {
                continue;
            }
            long pushedOffset = repository.countCommitsSince(svnId[2]);
            GitBranch branch = resolveBranches ? remote.getLayout().toBranch(remote.getUrl(), SvnUrl.parse(svnId[0])) : null;
            handler.handle(remote.getUrl(), remote.getLocation(), null, pushedOffset, false, branch,
                    Long.parseLong(svnId[1]), pushedOffset > 0, false);
        }
    }

    private void gitSvnFetch(String id) throws GitException2 {
        try {
            Process process = new ProcessBuilder("git", "svn", "fetch", "--svn-remote=" + id)
                    .directory(repository.getWorkTree().getRootDir()).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new GitCommandException("git svn fetch failed", output, exitCode);
            }
        } catch (IOException e) {
            throw new GitException2(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new GitException2(e);
        }
    }
}
