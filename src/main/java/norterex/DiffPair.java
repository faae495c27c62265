/*
 * Holds two nullable values with value equality: pairs are equal when both components match under
 * Objects.equals, so null matches null, and hashCode uses the same two components, so equal pairs
 * hash alike as map or set keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/** Two values that belong together (left and right, value and error, ...). */
public final class DiffPair<A, B> {
    public final @Nullable A first;
    public final @Nullable B second;

    public DiffPair(@Nullable A first, @Nullable B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        // Also rejects null; type arguments are not checked.
        if (!(obj instanceof DiffPair)) {
            return false;
        }
        DiffPair<?, ?> other = (DiffPair<?, ?>)obj;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
