package norterex;

/** How {@link RefFilterFactory} looks for the filter's refs that have a commit in their history. */
public final class RefFilterOptions {
    private final boolean allParents;
    private final boolean firstMatchOnly;

    /**
     * @param allParents     follow every parent (else only first parents) from a ref back to the commit
     * @param firstMatchOnly stop at the first ref found for a commit
     */
    public RefFilterOptions(boolean allParents, boolean firstMatchOnly) {
        this.allParents = allParents;
        this.firstMatchOnly = firstMatchOnly;
    }

    public boolean isAllParents() {
        return allParents;
    }

    public boolean isFirstMatchOnly() {
        return firstMatchOnly;
    }
}
