/*
 * Lists the two kinds of version-control system a repository can be.
 */
package norterex;

public enum VcsType {
    GIT,
    HG
}
