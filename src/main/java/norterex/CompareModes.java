package norterex;

/** The tools of the Compare preferences: the file compare and the conflict solver. */
public final class CompareModes {
    public static final CompareMode PRIMARY = new CompareMode("compare", "File Compare");
    public static final CompareMode SECONDARY = new CompareMode("conflictSolver", "Conflict Solver");

    private CompareModes() {
    }
}
