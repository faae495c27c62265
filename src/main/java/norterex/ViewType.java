package norterex;

/** The kinds of repository views: the Branches view and the view of a remote's hosted repositories. */
public enum ViewType {
    BRANCHES,
    REMOTE
}
