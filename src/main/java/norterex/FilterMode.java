package norterex;

/** What a path of a Mercurial changeset is: a file or a directory. */
public enum FilterMode {
    FILE, DIRECTORY
}
