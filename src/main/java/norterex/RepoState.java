package norterex;

/** Whether a repository can be worked with (see {@link RepositoryStateType} for the operation it may be in the middle of). */
public enum RepoState {
    /** Ready, with a working tree. */
    READY,
    /** A bare repository: ready, with nothing going on in a working tree. */
    IDLE,
    /** Still being cloned. */
    CLONING;

    /** What identifies the state a history rewrite starts from: the HEAD commit (or HEAD's ref when unborn). */
    @org.jetbrains.annotations.NotNull
    public static Object keyOf(@org.jetbrains.annotations.NotNull RepoConfig repo) {
        CommitId head = repo.getHeadCommit();
        return head != null ? head : BranchName.HEAD;
    }
}
