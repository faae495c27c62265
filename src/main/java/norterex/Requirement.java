package norterex;

/** What a job needs before it can run. */
public enum Requirement {
    /** A working VCS executable. */
    EXECUTABLE
}
