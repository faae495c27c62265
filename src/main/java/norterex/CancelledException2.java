package norterex;

/** The process was killed because its run was cancelled. */
public final class CancelledException2 extends ProcessException {
    public CancelledException2() {
        super("Cancelled");
    }
}
