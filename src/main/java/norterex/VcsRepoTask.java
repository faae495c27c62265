/*
 * A RepoTask variant for a repository that is already known. resolve never searches or fails; it
 * wraps the given VCS, the key path's repository path and its range into a location.
 */
package norterex;

class VcsRepoTask extends RepoTask {
    final VcsType vcs;
    final RefKeyPath location;

    VcsRepoTask(final Integer n, final CommitId repository, final com.miratra.norterex.AppContext context, final DiffOptions options, final VcsType vcs, final RefKeyPath location) {
        super(n, repository, context, options);
        this.vcs = vcs;
        this.location = location;
    }

    @Override
    protected DiffPair resolve(final UiContext uiContext) {
        return new DiffPair(new RepoLocation2(this.vcs, this.location.getRepo().getPath(), this.location.getRange()), null);
    }
}
