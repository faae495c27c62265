/*
 * Holds four nullable values in public final fields; with no equals or hashCode of its own, two
 * tuples are equal only when they are the same object.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/** Four values kept together. */
public final class Tuple {
    public final @Nullable Object first;
    public final @Nullable Object second;
    public final @Nullable Object third;
    public final @Nullable Object fourth;

    public Tuple(@Nullable Object first, @Nullable Object second, @Nullable Object third, @Nullable Object fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public String toString() {
        // Null fields print as null, so the values 1, null, "a", 2 give (1, null, a, 2).
        return "(" + first + ", " + second + ", " + third + ", " + fourth + ")";
    }
}
