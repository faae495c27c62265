package norterex;

import org.jetbrains.annotations.NotNull;

/** One side of a change: the working tree/index, or a commit ({@link RevisionSide}). */
public abstract class Side2 {
    public static final Side2 WORKING_TREE = new Side2() {
        @Override
        public String toString() {
            return "Working Tree";
        }
    };

    protected Side2() {
    }
}
