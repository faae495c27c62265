package norterex;

/** How far a branch row is in sync with its counterpart: not at all, partly or fully. */
public enum SyncState {
    NONE, PARTIAL, FULL
}
