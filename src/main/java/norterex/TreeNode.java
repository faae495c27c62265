package norterex;

/**
 * How far a part of a repository's tree is scanned (NONE, SHALLOW, FULL, ...) and what changed in it
 * (CHANGED, REFRESH, BRANCHES, STASHES), as passed to scans and change listeners.
 */
public enum TreeNode {
    NONE,
    EMPTY,
    SHALLOW,
    DIRECTORY,
    FULL,
    ROOT,
    DEFAULT,
    CHANGED,
    REFRESH,
    BRANCHES,
    STASHES
}
