/*
 * Holds two values that may each be null, compared by value so a pair can serve as a map key or
 * set element.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

// two values returned or kept together
public final class ConfirmActionPair<A, B> {
    @Nullable
    public final A first;
    @Nullable
    public final B second;

    public ConfirmActionPair(@Nullable A first, @Nullable B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another pair whose two members are each equal by Objects.equals, so two
        // pairs of nulls are equal; null or any other type gives false.
        return o instanceof ConfirmActionPair && Objects.equals(first, ((ConfirmActionPair<?, ?>)o).first)
                && Objects.equals(second, ((ConfirmActionPair<?, ?>)o).second);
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
