package norterex;

/**
 * The operation a repository is in the middle of, as git records it in the git directory.
 */
public enum RepositoryStateType {
    NONE,
    MERGING,
    REBASING,
    CHERRY_PICKING,
    REVERTING,
    BISECTING
}
