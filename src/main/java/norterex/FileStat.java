package norterex;

/** What a working-tree path is on disk. */
public enum FileStat {
    FILE,
    DIR,
    SYMLINK
}
