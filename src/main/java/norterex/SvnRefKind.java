package norterex;

/** What an SVN ref's path names: a path inside the remote's layout (e.g. `/project/trunk`), or an SVN branch itself. */
public enum SvnRefKind {
    REMOTE_REF,
    SVN_REF
}
