package norterex;

/**
 * Two values kept together (a confirmation and its operation, a template title and its text, ...).
 */
public final class CommitPair<A, B> {

    public final A first;
    public final B second;

    public CommitPair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
