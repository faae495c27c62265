package norterex;

/** How thoroughly a repository was scanned. */
public enum ScanMode {
    FULL, QUICK
}
