package norterex;

/** A row of the repositories tree. */
public interface Node {
    /** Whether the row stands for an open repository. */
    boolean isAttached();
}
