package norterex;

/** How a process's output reaches the caller's streams. */
public enum OutputMode {
    DEFAULT
}
