// Stands in for the svngitkit submodule lister: the entries of .gitsvnextmodules with the state of each submodule's clone.
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

public final class SubmoduleStatusCollector {
    private final GitRepository rootRepository;
    private boolean checkStatus;
    private CommandProgress progress = CommandProgress.NONE;
    private final List<SubmoduleEntry> entries = new ArrayList<>();

    public SubmoduleStatusCollector(@NotNull GitRepository rootRepository) {
        this.rootRepository = rootRepository;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setProgress(@NotNull CommandProgress progress) {
        this.progress = progress;
    }

    @NotNull
    @SneakyThrows
    public SubmoduleStatusCollector run() {
        entries.clear();
        File rootDir = rootRepository.getWorkTree().getRootDir();
        for (SvnSubmodule submodule : SvnSubmodulesConfig.load(rootDir).getEntries()) {
            progress.onMessage("Checking svn submodule " + submodule.getName());
            SvnTracking tracking = submodule.getTracking();
            TrackingOptions options = tracking == null ? null : new TrackingOptions(tracking.isFollowBranch());
            if (!checkStatus) {
                entries.add(new SubmoduleEntry(SubmoduleState.UNKNOWN, submodule, options, null, null, false, false));
                continue;
            }
            File dir = rootRepository.getWorkTree().toFile(rootRepository.getPathFactory().createRelativePath(submodule.getPath()));
            if (dir == null || !new File(dir, Constants.DOT_GIT).exists()) {
                entries.add(new SubmoduleEntry(SubmoduleState.NOT_INITIALIZED, submodule, options, null, null, false, false));
                continue;
            }
            GitRepository repository = GitRepository.open(dir, null, rootRepository.getContext());
            try {
                entries.add(describe(submodule, options, repository));
            } finally {
                repository.dispose();
            }
        }
        return this;
    }

    @NotNull
    public List getEntries() {
        return entries;
    }

    private static SubmoduleEntry describe(SvnSubmodule submodule, TrackingOptions options, GitRepository repository) throws GitException2, IOException {
        if (repository.getRepository().resolve(Constants.HEAD) == null) {
            return new SubmoduleEntry(SubmoduleState.NO_HEAD, submodule, options, null, null, false, false);
        }
        String[] svnId = repository.findSvnId(Constants.HEAD);
        SvnUrl url = submodule.getSvnUrl();
        SubmoduleState state;
        if (svnId == null || url == null || !url.contains(SvnUrl.parse(svnId[0]))) {
            state = SubmoduleState.URL_MISMATCH;
        } else {
            GitBranch branch = submodule.getBranch();
            state = branch == null || url.append(branch.getSvnPath()).equals(SvnUrl.parse(svnId[0])) ? SubmoduleState.OK : SubmoduleState.SWITCHED;
        }
        boolean localCommits = svnId != null && repository.countCommitsSince(svnId[2]) > 0;
        return new SubmoduleEntry(state, submodule, options, null, null, localCommits, false);
    }
}
