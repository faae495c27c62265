package norterex;

/** How a background check runs: quietly ({@code DEFAULT}), reporting only what it finds. */
public enum ExecutionMode {
    DEFAULT
}
