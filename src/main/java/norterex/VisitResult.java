package norterex;

/** What an {@link EntryTree} visit does after a directory: go on, leave out its subdirectories, or stop. */
public enum VisitResult {
    continu,
    skipChildren,
    stop
}
