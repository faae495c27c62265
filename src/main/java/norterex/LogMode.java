package norterex;

/** How the log of a path walks through merges (see HistoryWalker). */
public enum LogMode {
    /**
     * Plain constants without fields; a log path uses exactly one of them.
     */
    DEFAULT, DEFERRED, NONE, FIRST, CHANGES
}
