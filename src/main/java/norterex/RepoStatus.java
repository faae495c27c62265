package norterex;

/** Whether a repository can be used; shown next to it when not NORMAL. */
public enum RepoStatus {
    NORMAL, LOCKED, INVALID;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
