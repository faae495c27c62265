package norterex;

/** A commit shown as a selected item: trusted when rewriting it needs no confirmation (no remote branch contains it yet). */
public interface CommitItemInfo {
    boolean isTrusted();
}
