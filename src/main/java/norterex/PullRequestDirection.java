package norterex;

/**
 * How a pull request relates to the repository it is listed for.
 */
public enum PullRequestDirection {
    /** into the repository, from another one */
    in,
    /** into the repository, from one of its own branches */
    inout,
    /** from the repository into the one it was forked from */
    out
}
