package norterex;

/** Working-tree state of a submodule or nested repository, as the status scan reports it. */
public enum StatusCode {
    UNCHANGED(' '),
    MODIFIED('M'),
    ADDED('A'),
    REMOVED('D'),
    MISSING('D'),
    UNINITIALIZED('-'),
    UNTRACKED_CONTENT('m'),
    MODIFIED_CONTENT('m'),
    NESTED_REPOSITORY('?'),
    SKIP_WORKTREE('S'),
    ASSUME_UNCHANGED('h'),
    ASSUME_UNCHANGED_ADDED_REMOVED('h');

    private final char code;

    StatusCode(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }
}
