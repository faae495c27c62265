package norterex;

/** The SVN revision a git-svn commit was made from. */
public final class RevisionInfo {
    private final long number;

    public RevisionInfo(long number) {
        this.number = number;
    }

    public Long getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "r" + number;
    }
}
